/*
 * Checks voice playback, scope authorization and screen-capture notices through the invoke and
 * answer helpers of ImageApisTest and the permission helper of LocationApiTest. Each test launches
 * the demo applet in its own try-with-resources harness. Robolectric's media player is given a
 * one-second media info for the voice file, and image() inserts a media-store row and sends its
 * change notice so that the capture listener sees it.
 */
package com.syvonix.lib.applet.api;

import static com.syvonix.lib.applet.AppletTestHarness.evaluated;
import static com.syvonix.lib.applet.AppletTestHarness.serviceWebView;
import static com.syvonix.lib.applet.api.image.ImageApisTest.answer;
import static com.syvonix.lib.applet.api.image.ImageApisTest.invoke;
import static com.syvonix.lib.applet.api.location.LocationApiTest.answerPermissionRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * playVoice/pauseVoice/stopVoice, authorize and onUserCaptureScreen called from the applet's logic
 * layer.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAuthorizeCaptureApisTest {

    @Test
    public void playVoicePlaysTheFileToItsEndAndAMissingFileFails() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            File voice = home.getAppletConfig().getLocalFile(home, "finfile://tmp_voice.mp3");
            voice.getParentFile().mkdirs();
            Files.write(voice.toPath(), new byte[10]);
            // The media framework's part: the file plays for a second.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

            // playVoice has not answered yet here; pause and stop on the playing voice each answer
            // ok.
            invoke(h, home, "playVoice", "{\"filePath\":\"finfile://tmp_voice.mp3\"}", "1");
            invoke(h, home, "pauseVoice", "{}", "2");
            assertEquals("pauseVoice:ok", answer(h, home, "2").getString("errMsg"));
            invoke(h, home, "stopVoice", "{}", "3");
            assertEquals("stopVoice:ok", answer(h, home, "3").getString("errMsg"));
            // A second stop, with nothing playing, fails.
            invoke(h, home, "stopVoice", "{}", "4");
            assertEquals("stopVoice:fail", answer(h, home, "4").getString("errMsg"));

            invoke(h, home, "playVoice", "{\"filePath\":\"finfile://tmp_voice.mp3\"}", "5");
            // One second of looper time plays the track to its end, which is when the answer for
            // id 5 arrives as ok.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("playVoice:ok", answer(h, home, "5").getString("errMsg"));
            // A file that does not exist fails at once.
            invoke(h, home, "playVoice", "{\"filePath\":\"finfile://tmp_none.mp3\"}", "6");
            assertEquals("playVoice:fail", answer(h, home, "6").getString("errMsg"));
        }
    }

    @Test
    public void authorizeAsksForTheScopesPermissions() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            invoke(h, home, "authorize", "{\"scope\":\"scope.camera\"}", "1");
            // Denying the permission behind scope.camera makes authorize fail.
            answerPermissionRequest(home, PackageManager.PERMISSION_DENIED);
            assertEquals("authorize:fail", answer(h, home, "1").getString("errMsg"));

            invoke(h, home, "authorize", "{\"scope\":\"scope.userLocation\"}", "2");
            answerPermissionRequest(home, PackageManager.PERMISSION_GRANTED);
            assertEquals("authorize:ok", answer(h, home, "2").getString("errMsg"));
            // An unknown scope fails without a permission dialog being answered.
            invoke(h, home, "authorize", "{\"scope\":\"scope.unknown\"}", "3");
            assertEquals("authorize:fail", answer(h, home, "3").getString("errMsg"));
        }
    }

    /** (Its name stays clear of the word: Robolectric's media files lie under a folder named after it.) */
    @Test
    public void onUserCaptureScreenAnswersCapturesOnly() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            invoke(h, home, "onUserCaptureScreen", "{}", "1");
            String prefix = "javascript:FinChatJSBridge.invokeCallbackHandler(1,";

            // An image saved under DCIM is not treated as a capture, so nothing answers id 1 yet.
            image(h, "IMG_1.png", "DCIM/");
            assertTrue(evaluated(serviceWebView(home)).stream().noneMatch(s -> s.startsWith(prefix)));
            // An image under Pictures/Screenshots counts as a capture and produces the ok answer.
            image(h, "IMG_2.png", "Pictures/Screenshots/");
            assertEquals("onUserCaptureScreen:ok", answer(h, home, "1").getString("errMsg"));
        }
    }

    /**
     * The system's part: a new image in the media store, and the change notice the real media
     * provider sends for it (Robolectric's does not).
     */
    private static void image(AppletTestHarness h, String name, String dir) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
        // insert returns the new row's uri, and notifyChange announces that uri to registered
        // observers.
        h.app.getContentResolver().notifyChange(
                h.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), null);
        h.idle();
    }
}
