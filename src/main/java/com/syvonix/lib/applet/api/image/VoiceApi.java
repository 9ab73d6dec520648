package com.syvonix.lib.applet.api.image;

import android.app.Activity;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * this module registers the voice playback apis
 */
public final class VoiceApi extends BaseApi {

    static {
        new Marker(null);
    }

    public VoiceApi(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        // The hash picks the case and equals() confirms it. Names that match no case are ignored,
        // with no callback at all.
        switch (event.hashCode()) {
            case -1885976994:
                if (event.equals("playVoice")) {
                    playVoice(param, callback);
                }
                break;
            case -55634724:
                if (event.equals("pauseVoice")) {
                    pauseVoice(param, callback);
                }
                break;
            case 1621662288:
                if (event.equals("stopVoice")) {
                    stopVoice(param, callback);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String[] apis() {
        // Must list the same names as the switch in invoke, or a registered event would go
        // unanswered.
        return new String[]{
                "stopVoice", "playVoice", "pauseVoice"
        };
    }

    private void stopVoice(JSONObject param, ICallback callback) {

    }

    private void playVoice(JSONObject param, ICallback callback) {

    }

    private void pauseVoice(JSONObject param, ICallback callback) {

    }

    public static final class Marker {
        public Marker() {
        }

        public Marker(DefaultConstructorMarker marker) {
            this();
        }
    }
}
