/*
 * Plays one local audio file at a time for the voice apis, through the single MediaPlayer held in
 * player. playVoice replaces any current player, pauseVoice pauses it, and stopVoice or onDestroy
 * releases it. Completion, errors, a failed prepare, stop and destroy all clear player through
 * release(). A playVoice call answers when playback completes or errors, not when it starts.
 */
package com.syvonix.lib.applet.api.image;

import android.app.Activity;
import android.media.MediaPlayer;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * this module registers the voice playback apis
 */
public final class VoiceApi extends BaseApi {

    static {
        // A Marker is created once at class load and not kept.
        new Marker(null);
    }

    private final ApiListener listener;

    /**
     * The voice playVoice started, until it ends, fails or is stopped.
     */
    private MediaPlayer player;

    public VoiceApi(Activity mActivity, ApiListener listener) {
        super(mActivity);
        this.listener = listener;
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        // Switches on the hash and confirms with equals, since distinct strings can share a hash.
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
        return new String[]{
                "stopVoice", "playVoice", "pauseVoice"
        };
    }

    private void stopVoice(JSONObject param, ICallback callback) {
        // Fails when nothing was played or the last voice already ended, because completion and
        // errors clear player.
        if (player == null) {
            callback.onFail();
            return;
        }
        release();
        callback.onSuccess(null);
    }

    /**
     * Plays "filePath" (a finfile:// or package path) in place of any voice before it; answers
     * when playback ends.
     */
    private void playVoice(JSONObject param, final ICallback callback) {
        // The filePath resolves to a File here; a missing path or a directory answers onFail
        // before the current voice is touched.
        File file = listener.getAppConfig().getLocalFile(getContext(), param.optString("filePath"));
        if (!file.isFile()) {
            callback.onFail();
            return;
        }
        // Stops and drops any earlier voice before the new one is set up.
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            // prepare() is synchronous, so the source is fully set up before the listeners are
            // attached and start() runs.
            player.prepare();
        } catch (IOException e) {
            // On a bad source the new player is released and nulled, so later pause or stop calls
            // fail at the null check.
            release();
            callback.onFail();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
                callback.onSuccess(null);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                callback.onFail();
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        player.start();
    }

    private void pauseVoice(JSONObject param, ICallback callback) {
        // Pausing a voice that is already paused or has ended answers onFail. A paused voice is
        // never resumed; a new playVoice starts the file again from the beginning.
        if (player == null || !player.isPlaying()) {
            callback.onFail();
            return;
        }
        player.pause();
        callback.onSuccess(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Does nothing when player is already null, so repeated calls from completion, stop and
     * destroy are harmless.
     */
    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public static final class Marker {
        public Marker() {
        }

        public Marker(DefaultConstructorMarker marker) {
            this();
        }
    }
}
