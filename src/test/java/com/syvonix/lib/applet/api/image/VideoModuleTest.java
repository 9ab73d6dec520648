/*
 * Tests the video APIs on the "demo" applet. chooseVideo describes an album pick using metadata
 * and a frame registered on the shadow MediaMetadataRetriever. previewVideo hands a local temp
 * file to the viewer's VideoView, and a failed download leaves it without a path.
 * saveVideoToPhotosAlbum accepts the picked video but not a PNG. ImageApisTest's invoke, answer,
 * pick and image helpers drive the calls, and a local HTTP server with no contexts serves the
 * remote preview.
 */
package com.syvonix.lib.applet.api.image;

import static com.syvonix.lib.applet.api.image.ImageApisTest.answer;
import static com.syvonix.lib.applet.api.image.ImageApisTest.image;
import static com.syvonix.lib.applet.api.image.ImageApisTest.invoke;
import static com.syvonix.lib.applet.api.image.ImageApisTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The video APIs called from the applet's logic layer: chooseVideo through the source sheet and
 * the picked result, previewVideo into the media viewer's player, saveVideoToPhotosAlbum.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoModuleTest {

    @Test
    public void chooseVideoDescribesThePickAndPreviewAndSaveTakeOnlyVideos() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            shadowOf(h.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            File picked = new File(h.app.getCacheDir(), "picked.mp4");
            // 1000 zero bytes give the reported size. The duration and width come from what is
            // registered on the retriever's shadow.
            Files.write(picked.toPath(), new byte[1000]);
            // The media framework's part: what the retriever reads from the picked file.
            DataSource source = DataSource.toDataSource(picked.getAbsolutePath());
            // The duration registered as "1500" is reported back as 1500.
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
            // The 80x40 frame is where the reported width of 80 comes from.
            ShadowMediaMetadataRetriever.addFrame(source, -1, Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888));

            invoke(h, home, "chooseVideo", "{\"sourceType\":[\"album\",\"camera\"]}", "1");
            // Item 0 of the sheet is the album, which for video starts an open document intent.
            ShadowActivity.IntentForResult pick = pick(h, home, 0);
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
            shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            JSONObject video = answer(h, home, "1");
            assertEquals(1500, video.getInt("duration"));
            assertEquals(1000, video.getInt("size"));
            assertEquals(80, video.getInt("width"));
            String tempFilePath = video.getString("tempFilePath");

            // The temp path from chooseVideo is previewed.
            invoke(h, home, "previewVideo", "{\"url\":\"" + tempFilePath + "\"}", "2");
            Activity viewer = h.nextActivity();
            ViewPager pager = viewer.findViewById(R.id.view_pager);
            // The first page's video player must be visible.
            View player = pager.getChildAt(0).findViewById(R.id.video_Player);
            assertEquals(View.VISIBLE, player.getVisibility());
            VideoView videoView = player.findViewById(R.id.videoView);
            // The VideoView is given the absolute path of the temp file.
            assertEquals(home.getAppletConfig().getLocalFileAbsolutePath(home, tempFilePath), shadowOf(videoView).getVideoPath());
            // The mp4 mapping is registered before saving, so the video's extension has a MIME
            // type.
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
            invoke(h, home, "saveVideoToPhotosAlbum", "{\"filePath\":\"" + tempFilePath + "\"}", "3");
            assertEquals("saveVideoToPhotosAlbum:ok", answer(h, home, "3").getString("errMsg"));
            image(new File(home.getAppletConfig().getMiniAppTempPath(home), "tmp_a.png"), 4, 4);
            // A PNG in the temp folder makes saveVideoToPhotosAlbum fail.
            invoke(h, home, "saveVideoToPhotosAlbum", "{\"filePath\":\"finfile://tmp_a.png\"}", "4");
            assertEquals("saveVideoToPhotosAlbum:fail", answer(h, home, "4").getString("errMsg"));
            // A server without the video answers 404 with its error page (no context is found).
            viewer.finish();
            // The server starts only now and has no contexts, so /a.mp4 answers 404.
            server.start();
            invoke(h, home, "previewVideo", "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/a.mp4\"}", "5");
            // The VideoView on the new viewer's first page.
            VideoView missing = ((ViewPager) h.nextActivity().findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.videoView);
            String failed = h.app.getString(R.string.fin_applet_get_video_failed);
            // Either outcome ends the wait: the failure toast or a video path. The assertions
            // below tell which one happened.
            h.idleUntil("the download", () -> failed.equals(ShadowToast.getTextOfLatestToast()) || shadowOf(missing).getVideoPath() != null);
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
            // A failed download leaves the VideoView without a path.
            assertNull(shadowOf(missing).getVideoPath());
        } finally {
            // stop(0) shuts the server at once, and the finally block runs it even when an
            // assertion failed.
            server.stop(0);
        }
    }
}
