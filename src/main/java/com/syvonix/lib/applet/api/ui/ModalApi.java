/*
 * Shows a modal dialog or a bottom action sheet for the showModal and showActionSheet events and
 * reports the user's choice through the callback. showModal reuses one ModalDialog held in the
 * dialog field and reapplies title, content, button texts, colors and click handlers on each call.
 * showActionSheet builds a BottomSheet from the itemList strings plus a trailing cancel entry. It
 * reports the chosen index as tapIndex, or calls onCancel when the sheet closes without a pick.
 * invoke does no null checks and ignores unknown events.
 */
package com.syvonix.lib.applet.api.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheet;
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheetListener;
import com.syvonix.lib.applet.externallib.bottomsheet.menu.BottomSheetItem;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.widget.ModalDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModalApi extends BaseApi {

    /**
     * Created by the first showModal call and kept, so later calls restyle the same dialog instead
     * of building a new one.
     */
    public ModalDialog dialog;

    public ModalApi(final Context context) {
        super(context);
    }

    private void showActionSheet(final JSONObject params, final ICallback callback) {
        final Context context = getContext();
        List items = new ArrayList<>();
        JSONArray itemList = params.optJSONArray("itemList");
        if (itemList != null) {
            for (int i = 0, len = itemList.length(); i < len; i++) {
                // Empty elements are skipped, but each kept item keeps its itemList index as its
                // id, so ids can have gaps: for ["A", "", "B"] the ids are 0 and 2, and cancel
                // gets 3.
                String item = itemList.optString(i);
                if (!TextUtils.isEmpty(item)) {
                    items.add(new BottomSheetItem(context, i, item, null));
                }
            }
            // The cancel entry is added whenever itemList exists, even if every element was empty.
            // Its id is the length of itemList, past every real id: three non-empty items get ids
            // 0, 1, 2 and cancel gets 3.
            items.add(new BottomSheetItem(context, itemList.length(),
                    context.getString(R.string.fin_applet_cancel), null));
        }
        // Without itemList the list stays empty, so no sheet is shown and the callback is never
        // called.
        if (!items.isEmpty()) {
            new BottomSheet.Builder(context)
                    .setMenuItems(items)
                    .setListener(new BottomSheetListener() {
                        // Set once a real item was chosen, so dismissing does not report a cancel.
                        public boolean tapped = false;

                        @Override
                        public void onSheetDismissed(BottomSheet bottomSheet, Object object,
                                      int dismissEvent) {
                            if (!tapped) {
                                callback.onCancel();
                            }
                        }

                        @Override
                        public void onSheetShown(BottomSheet bottomSheet, Object object) {

                        }

                        @Override
                        public void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item,
                                      Object object) {
                            JSONObject result = new JSONObject();
                            // In the example above itemList has length 3, so id 3 (cancel)
                            // sends no success. tapped stays false, and the dismiss callback then
                            // reports onCancel.
                            if (item.getItemId() != itemList.length()) {
                                try {
                                    result.put("tapIndex", item.getItemId());
                                } catch (JSONException e) {
                                    // A failed put is only logged; success is still reported,
                                    // possibly without tapIndex.
                                    e.printStackTrace();
                                }
                                tapped = true;
                                callback.onSuccess(result);
                            }
                        }
                    }).show();
        }
    }

    private void showModal(final JSONObject params, final ICallback callback) {
        String title = params.optString("title");
        String content = params.optString("content");
        // showCancel defaults to true, so the cancel button appears unless the caller sets it to
        // false.
        boolean isShowCancel = params.optBoolean("showCancel", true);
        // Missing button texts fall back to the localized cancel and confirm strings, and missing
        // colors fall back to the hex values given on the next lines.
        String cancelText = params.optString("cancelText", getContext().getString(R.string.fin_applet_cancel));
        String cancelColor = params.optString("cancelColor", "#000000");
        String confirmText = params.optString("confirmText", getContext().getString(R.string.fin_applet_confirm));
        String confirmColor = params.optString("confirmColor", "#3CC51F");
        // The two cancel settings stop the back key and taps outside from closing the dialog, so
        // its buttons are the way to answer it.
        if (dialog == null) {
            dialog = new ModalDialog(getContext());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        // These setters run on every call, so title and content from an earlier modal are always
        // replaced, with an empty string when the key is missing.
        dialog.setTitleText(title);
        dialog.setContentText(content);
        if (isShowCancel) {
            dialog.setCancelColor(cancelColor);
            // Cancel and confirm both report through onSuccess and are told apart by a cancel or
            // confirm flag set to true; onCancel is never used by the modal.
            dialog.setCancelButton(cancelText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("cancel", true);
                    } catch (JSONException ignored) {
                    }
                    callback.onSuccess(object);
                }
            });
        } else {
            dialog.hideCancelButton();
        }
        dialog.setConfirmColor(confirmColor);
        dialog.setConfirmButton(confirmText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject object = new JSONObject();
                try {
                    object.put("confirm", true);
                } catch (JSONException ignored) {
                }
                callback.onSuccess(object);
            }
        });
        dialog.show();
    }

    @Override
    public String[] apis() {
        return new String[]{"showModal", "showActionSheet"};
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        // A null event matches neither name and is ignored; param is passed on without a null
        // check.
        if ("showModal".equals(event)) {
            showModal(param, callback);
        } else if ("showActionSheet".equals(event)) {
            showActionSheet(param, callback);
        }
    }
}
