package com.syvonix.lib.applet.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.utils.ColorUtils;

/**
 * The dialog of showModal: a title, a content text and a cancel and a confirm button. Either
 * button closes the dialog before its listener runs. One instance may be shown again with new
 * texts and listeners.
 */
public class ModalDialog extends Dialog {

    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelButton;
    private final View buttonDivider;
    private final TextView confirmButton;

    public ModalDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fin_applet_modal_dialog);
        titleView = findViewById(R.id.modal_title);
        contentView = findViewById(R.id.modal_content);
        cancelButton = findViewById(R.id.modal_cancel);
        buttonDivider = findViewById(R.id.modal_button_divider);
        confirmButton = findViewById(R.id.modal_confirm);
    }

    /**
     * An empty title hides the title line.
     */
    public void setTitleText(String title) {
        setText(titleView, title);
    }

    /**
     * An empty content hides the content line.
     */
    public void setContentText(String content) {
        setText(contentView, content);
    }

    /**
     * A colour Color.parseColor cannot read leaves the text black.
     */
    public void setCancelColor(String color) {
        cancelButton.setTextColor(ColorUtils.parseColor(color, Color.BLACK));
    }

    public void setConfirmColor(String color) {
        confirmButton.setTextColor(ColorUtils.parseColor(color, Color.BLACK));
    }

    /**
     * Also shows the cancel button again after hideCancelButton.
     */
    public void setCancelButton(String text, View.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        buttonDivider.setVisibility(View.VISIBLE);
        setButton(cancelButton, text, listener);
    }

    public void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
        buttonDivider.setVisibility(View.GONE);
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        setButton(confirmButton, text, listener);
    }

    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
