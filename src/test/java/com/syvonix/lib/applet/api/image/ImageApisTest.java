/*
 * Tests the image APIs through the service web view's bridge. chooseImage is driven through the
 * source sheet dialog and a result handed back to the home activity, and previewImage through the
 * media viewer's pager. compressImage, getImageInfo, saveImageToPhotosAlbum and getLocalImgData
 * are run on files in the applet's folders, on a local HTTP server and on a host file. The static
 * helpers at the end are shared with FinstoreApisTest and VideoModuleTest. invoke sends an event
 * under a callback id and idles, and answer waits for the script evaluated for that id and parses
 * its JSON. pick taps an item in the latest dialog's list, and image writes a blank PNG of a given
 * size.
 */
package com.syvonix.lib.applet.api.image;

import static com.syvonix.lib.applet.AppletTestHarness.bridge;
import static com.syvonix.lib.applet.AppletTestHarness.evaluated;
import static com.syvonix.lib.applet.AppletTestHarness.serviceWebView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.utils.FileUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The image APIs called from the applet's logic layer: chooseImage through the source sheet and
 * the picked result, previewImage into the media viewer, and the file based calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageApisTest {

    @Test
    public void chooseImageCopiesTheAlbumPickOrTheCameraShotAndACancelIsCancelled() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            // The camera and storage permissions are granted so that neither source is held back.
            shadowOf(h.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A 40x20 PNG in the host's cache serves as the album pick.
            File picked = image(new File(h.app.getCacheDir(), "picked.png"), 40, 20);

            // The assertions that follow bear out the sheet's items: 0 is the album, 1 is the
            // camera and 2 is the sheet's Cancel item.
            ShadowActivity.IntentForResult pick = chooseImage(h, home, "1", 0);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // The album pick comes back as the data Uri of the result intent.
            shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            String path = answer(h, home, "1").getJSONArray("tempFilePaths").getString(0);
            // The temp copy has the same byte length as the picked file.
            assertEquals(picked.length(), home.getAppletConfig().getLocalFile(home, path).length());

            // The camera app's part: it writes the shot where the SDK's media store entry points.
            ShadowActivity.IntentForResult shot = chooseImage(h, home, "2", 1);
            // A camera pick starts an image capture intent.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
            // EXTRA_OUTPUT is the Uri the SDK created for the shot. Writing 3 bytes there gives it
            // a size to check.
            try (OutputStream out = h.app.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(new byte[3]);
            }
            // The camera result carries no intent, so the SDK must read the shot from its own
            // output Uri.
            shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, null);
            // 3 matches the bytes written to the output Uri.
            assertEquals(3, answer(h, home, "2").getJSONArray("tempFiles").getJSONObject(0).getInt("size"));

            // A cancelled album picker answers chooseImage:cancel.
            shadowOf(home).receiveResult(chooseImage(h, home, "3", 0).intent, Activity.RESULT_CANCELED, null);
            assertEquals("chooseImage:cancel", answer(h, home, "3").getString("errMsg"));
            // The sheet's Cancel item, and the sheet dismissed without a pick.
            chooseImage(h, home, "4", 2);
            // Choosing the sheet's Cancel item answers cancel as well.
            assertEquals("chooseImage:cancel", answer(h, home, "4").getString("errMsg"));
            invoke(h, home, "chooseImage", "{\"sourceType\":[\"album\"]}", "5");
            // Even with only "album" given, a sheet is shown. Cancelling that dialog answers
            // cancel.
            ShadowDialog.getLatestDialog().cancel();
            assertEquals("chooseImage:cancel", answer(h, home, "5").getString("errMsg"));
        }
    }

    @Test
    public void previewImageShowsTheImagesInTheMediaViewer() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            image(new File(home.getAppletConfig().getMiniAppTempPath(home), "tmp_a.png"), 40, 20);
            image(new File(home.getAppletConfig().getMiniAppTempPath(home), "tmp_b.png"), 30, 60);
            // current names the second url, so the pager starts at index 1.
            invoke(h, home, "previewImage", "{\"urls\":[\"finfile://tmp_a.png\",\"finfile://tmp_b.png\"],\"current\":\"finfile://tmp_b.png\"}", "1");
            Activity viewer = h.nextActivity();
            ViewPager pager = viewer.findViewById(R.id.view_pager);
            assertEquals(1, pager.getCurrentItem());
            // Waits until pages show loaded images of source widths 40 and 30, the widths that
            // tell tmp_a from tmp_b.
            h.idleUntil("the images", () -> shown(pager, 40) && shown(pager, 30));
            // The ok answer is read only once the viewer shows both images.
            assertEquals("previewImage:ok", answer(h, home, "1").getString("errMsg"));

            // An empty url is left out, and the position counts only the images shown.
            viewer.finish();
            // With the empty first url dropped, tmp_a is at index 0, not 1.
            invoke(h, home, "previewImage", "{\"urls\":[\"\",\"finfile://tmp_a.png\",\"finfile://tmp_b.png\"],\"current\":\"finfile://tmp_a.png\"}", "2");
            assertEquals(0, ((ViewPager) h.nextActivity().findViewById(R.id.view_pager)).getCurrentItem());
        }
    }

    @Test
    public void fileCallsGiveTheirResultsAndRefuseWhatTheyCheck() throws Exception {
        // Binding to loopback with port 0 gives a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            shadowOf(h.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A 40x20 PNG under img/ in the source folder. Its bytes are kept to serve over HTTP
            // and to compare against.
            byte[] png = Files.readAllBytes(image(new File(home.getAppletConfig().getMiniAppSourcePath(home), "img/a.png"), 40, 20).toPath());
            // /b.png answers 200 with exactly the PNG's bytes and length.
            server.createContext("/b.png", exchange -> {
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                exchange.close();
            });
            server.start();

            // Scaled to half, as a PNG cannot lose quality; sources outside the applet are refused.
            invoke(h, home, "compressImage", "{\"src\":\"/img/a.png\"}", "1");
            // The 40x20 PNG is halved to 20x10. getImageInfo on this path reports width 20 below.
            String compressed = answer(h, home, "1").getString("tempFilePath");
            // A src that climbs out of the applet with ../ makes compressImage fail.
            invoke(h, home, "compressImage", "{\"src\":\"/../../a.png\"}", "2");
            assertEquals("compressImage:fail", answer(h, home, "2").getString("errMsg"));
            // A JPEG is re-encoded at quality 80 unless the call gives another.
            FileUtils.saveBitmap(new File(home.getAppletConfig().getMiniAppSourcePath(home), "img/c.jpg"),
                    Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG, 100);
            // The JPEG source was written at quality 100. An explicit quality of 80 and no quality
            // at all must give the same bytes, which shows 80 is the default.
            invoke(h, home, "compressImage", "{\"src\":\"/img/c.jpg\",\"quality\":80}", "9");
            byte[] at80 = Files.readAllBytes(home.getAppletConfig().getLocalFile(home, answer(h, home, "9").getString("tempFilePath")).toPath());
            invoke(h, home, "compressImage", "{\"src\":\"/img/c.jpg\"}", "10");
            // The two outputs are compared byte for byte.
            assertArrayEquals(at80, Files.readAllBytes(home.getAppletConfig().getLocalFile(home, answer(h, home, "10").getString("tempFilePath")).toPath()));

            invoke(h, home, "getImageInfo", "{\"src\":\"" + compressed + "\"}", "3");
            // 20 is half of the original 40.
            assertEquals(20, answer(h, home, "3").getInt("width"));
            // A remote src is downloaded. path names a local file with the served byte count.
            invoke(h, home, "getImageInfo", "{\"src\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/b.png\"}", "4");
            JSONObject network = answer(h, home, "4");
            assertEquals(40, network.getInt("width"));
            assertEquals(png.length, new File(network.getString("path")).length());

            // A PNG in the source folder saves to the album.
            invoke(h, home, "saveImageToPhotosAlbum", "{\"filePath\":\"/img/a.png\"}", "5");
            assertEquals("saveImageToPhotosAlbum:ok", answer(h, home, "5").getString("errMsg"));
            invoke(h, home, "saveImageToPhotosAlbum", "{\"filePath\":\"/app.json\"}", "6");
            assertEquals("saveImageToPhotosAlbum:fail", answer(h, home, "6").getString("errMsg"));

            // getLocalImgData is reached through invokeMiniProgramAPI by name and arg. It answers
            // a data URL whose base64 uses Base64.DEFAULT, line breaks included.
            invoke(h, home, "invokeMiniProgramAPI", "{\"name\":\"getLocalImgData\",\"arg\":{\"path\":\"/img/a.png\"}}", "7");
            assertEquals("data:image/png;base64," + Base64.encodeToString(png, Base64.DEFAULT), answer(h, home, "7").getString("localData"));
            // A path with no file behind it fails with a message that ends with that path.
            invoke(h, home, "invokeMiniProgramAPI", "{\"name\":\"getLocalImgData\",\"arg\":{\"path\":\"/img/b.png\"}}", "8");
            assertEquals("invokeMiniProgramAPI:fail 图片不存在, path:/img/b.png", answer(h, home, "8").getString("errMsg"));
            // An image among the host's own files is not the applet's to read.
            File hostImage = image(new File(h.app.getFilesDir(), "host.png"), 4, 4);
            // A file: url into the host's files folder is refused.
            invoke(h, home, "invokeMiniProgramAPI", "{\"name\":\"getLocalImgData\",\"arg\":{\"path\":\"file:" + hostImage + "\"}}", "11");
            assertEquals("invokeMiniProgramAPI:fail", answer(h, home, "11").getString("errMsg"));
        } finally {
            // stop(0) shuts the server at once, and the finally block runs it even when an
            // assertion failed.
            server.stop(0);
        }
    }

    /** Calls chooseImage for the album and the camera and picks an item of the sheet. */
    static ShadowActivity.IntentForResult chooseImage(AppletTestHarness h, FinAppHomeActivity home, String id, int item) {
        // count 1 with both sources, so the sheet offers album and camera.
        invoke(h, home, "chooseImage", "{\"count\":1,\"sourceType\":[\"album\",\"camera\"]}", id);
        return pick(h, home, item);
    }

    /** Picks an item of the source sheet; the activity it starts for a result. */
    public static ShadowActivity.IntentForResult pick(AppletTestHarness h, FinAppHomeActivity home, int item) {
        // The sheet is the latest dialog. Its content's first child is the ListView of choices.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // performItemClick fires the item's listener as a tap would.
        shadowOf((ListView) content.getChildAt(0)).performItemClick(item);
        // Idling lets any activity the item starts be recorded.
        h.idle();
        // This is null when the item started nothing, as with the sheet's Cancel item.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /**
     * Searches only the pager's current child views for a page whose image is loaded with a source
     * width of width.
     */
    static boolean shown(ViewPager pager, int width) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            SubsamplingScaleImageView image = pager.getChildAt(i).findViewById(R.id.image);
            // hasImage stays false until decoding is done. getSWidth is the source width, not the
            // view width.
            if (image.hasImage() && image.getSWidth() == width) {
                return true;
            }
        }
        return false;
    }

    public static File image(File file, int width, int height) {
        // A blank ARGB bitmap saved as PNG. The file is returned so calls can chain on it.
        FileUtils.saveBitmap(file, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, 100);
        return file;
    }

    /** The logic layer calls event; its answer is evaluated back under callback id. */
    public static void invoke(AppletTestHarness h, FinAppHomeActivity home, String event, String params, String id) {
        // The event goes through the service web view's bridge. Its answer comes back under id.
        bridge(serviceWebView(home)).invokeHandler(event, params, id);
        // Idling runs the work the call queued.
        h.idle();
    }

    public static JSONObject answer(AppletTestHarness h, FinAppHomeActivity home, String id) throws Exception {
        String prefix = "javascript:FinChatJSBridge.invokeCallbackHandler(" + id + ",";
        // Waits until some evaluated script carries this id's callback prefix.
        h.idleUntil("the answer to " + id, () -> evaluated(serviceWebView(home)).stream().anyMatch(s -> s.startsWith(prefix)));
        // Only the first script for this id is read.
        String script = evaluated(serviceWebView(home)).stream().filter(s -> s.startsWith(prefix)).findFirst().get();
        // Cutting off the prefix and the trailing ")" leaves the answer object.
        return new JSONObject(script.substring(prefix.length(), script.length() - 1));
    }
}
