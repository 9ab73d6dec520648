/*
 * Applies tab bar changes to the host activity's current page: badges, red dots, visibility, style
 * and item content. invoke checks its arguments, looks up the current PageView once, and switches
 * on the event's hash, confirming the name with equals in each case. Badge events go through
 * setBadge and removeBadge on the activity. The other events act on the PageView and need it to be
 * non-null. Red dot and item events also need an index read through IndexProvider, which reports
 * its own failure so the caller never reports a second one.
 */
package com.syvonix.lib.applet.api.ui;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.pagehost.PageView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches eight tab bar events. Every event reports its result to the callback.
 */
public final class TabBarApi extends BaseApi {

    public final FinAppHomeActivity activity;

    static {
        new Companion(null);
    }

    @Override
    public String[] apis() {
        return new String[]{"setTabBarBadge", "removeTabBarBadge", "showTabBarRedDot", "hideTabBarRedDot", "showTabBar", "hideTabBar", "setTabBarStyle", "setTabBarItem"};
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        if (event == null) {
            Intrinsics.checkParameterIsNotNull(event, "event");
        }
        if (param == null) {
            Intrinsics.checkParameterIsNotNull(param, "param");
        }
        if (callback == null) {
            Intrinsics.checkParameterIsNotNull(callback, "callback");
        }
        // Read once before dispatch. When it is null, every event except the badge ones does
        // nothing and reports a failure.
        PageView pageView = this.activity.getPageManager().getCurrentPageView();
        // Reads "index" only for the events that need it; reports a failure when it is missing.
        IndexProvider indexProvider = new IndexProvider(param, callback);
        // Each case compares the hash first and then equals, so an unknown name, or one sharing a
        // case's hash, falls through with no callback.
        switch (event.hashCode()) {
            case -822886285:
                if (event.equals("showTabBarRedDot")) {
                    Integer index = indexProvider.invoke();
                    if (index != null && pageView != null) {
                        pageView.setTabBarRedDot(index.intValue(), true);
                        callback.onSuccess(null);
                    } else if (index != null) {
                        callback.onFail();
                    }
                }
                break;
            case -746243005:
                if (event.equals("setTabBarBadge")) {
                    this.setBadge(param, callback);
                }
                break;
            case -729956783:
                // The four style strings are passed on as read; a missing key reads as an empty
                // string.
                if (event.equals("setTabBarStyle") && pageView != null) {
                    String textColorStr = param.optString("color");
                    String selectedColorStr = param.optString("selectedColor");
                    String backgroundColorStr = param.optString("backgroundColor");
                    String borderStyleStr = param.optString("borderStyle");
                    pageView.setTabBarStyle(textColorStr, selectedColorStr, backgroundColorStr, borderStyleStr);
                    callback.onSuccess(null);
                } else if (event.equals("setTabBarStyle")) {
                    callback.onFail();
                }
                break;
            case -604604703:
                if (event.equals("removeTabBarBadge")) {
                    this.removeBadge(param, callback);
                }
                break;
            case -36928712:
                if (event.equals("hideTabBarRedDot")) {
                    Integer index = indexProvider.invoke();
                    if (index != null && pageView != null) {
                        pageView.setTabBarRedDot(index.intValue(), false);
                        callback.onSuccess(null);
                    } else if (index != null) {
                        callback.onFail();
                    }
                }
                break;
            case 253249139:
                if (event.equals("setTabBarItem")) {
                    Integer index = indexProvider.invoke();
                    if (index != null && pageView != null) {
                        String text = param.optString("text");
                        String iconPath = param.optString("iconPath");
                        String selectedIconPath = param.optString("selectedIconPath");
                        pageView.setTabBarItem(index.intValue(), text, iconPath, selectedIconPath);
                        callback.onSuccess(null);
                    } else if (index != null) {
                        callback.onFail();
                    }
                }
                break;
            case 361623584:
                if (event.equals("hideTabBar") && pageView != null) {
                    // animation defaults to false when the key is missing.
                    pageView.setTabBarVisible(false, param.optBoolean("animation"));
                    callback.onSuccess(null);
                } else if (event.equals("hideTabBar")) {
                    callback.onFail();
                }
                break;
            case 793671067:
                if (event.equals("showTabBar") && pageView != null) {
                    pageView.setTabBarVisible(true, param.optBoolean("animation"));
                    callback.onSuccess(null);
                } else if (event.equals("showTabBar")) {
                    callback.onFail();
                }
                break;
        }
    }

    private final void removeBadge(JSONObject param, ICallback callback) {
        // Only an empty object fails; a missing index reads as 0 through optInt, so the badge at
        // index 0 is cleared.
        if (param.length() < 1)  {
            callback.onFail();
        } else {
            int index = param.optInt("index");
            // Passing null text is what removes the badge; setBadge passes the given text instead.
            this.activity.setTabBarBadge(index, null);
            callback.onSuccess(null);
        }
    }

    private final void setBadge(JSONObject param, ICallback callback) {
        if (param.length() < 1) {
            callback.onFail();
        } else {
            int index = param.optInt("index");
            // A missing text reads as an empty string, which is still passed to setTabBarBadge
            // rather than null.
            String text = param.optString("text");
            this.activity.setTabBarBadge(index, text);
            callback.onSuccess(null);
        }
    }

    public TabBarApi(FinAppHomeActivity activity) {
        super(activity);

        if (activity == null) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
        }
        this.activity = activity;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Reads the index for the red dot and item events; a null result means onFail has already been
     * sent.
     */
    public static final class IndexProvider extends Lambda<Integer>
            implements Function0<Integer> {

        public final JSONObject object;
        public final ICallback callback;

        public IndexProvider(final JSONObject object, final ICallback callback) {
            super(0);
            this.object = object;
            this.callback = callback;
        }

        @Override
        public final Integer invoke() {
            try {
                Integer index;
                // A key mapped to JSON null still counts as present here. getInt below converts
                // numbers and numeric strings, so 2.7 becomes 2 and "3" becomes 3.
                if (this.object.has("index")) {
                    // getInt throws for a value it cannot convert to int. That JSONException
                    // reports onFail and returns null.
                    index = this.object.getInt("index");
                } else {
                    this.callback.onFail();
                    index = null;
                }
                return index;
            } catch (JSONException e) {
                this.callback.onFail();
                return null;
            } catch (Throwable t) {
                // Any other throwable is rethrown unchanged instead of being reported through
                // onFail.
                throw sneakyThrow(t);
            }
        }

        // Rethrows a checked exception without declaring it.
        private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
            throw (E) thrown;
        }
    }
}
