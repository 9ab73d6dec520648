package com.syvonix.lib.applet.api.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.documentviewer.DocumentViewerActivity;
import com.syvonix.lib.applet.page.view.webview.FinWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The file APIs called from the service layer on the applet's temp and store files. */
@RunWith(RobolectricTestRunner.class)
public class FileApisTest {

    /**
     * The harness for one test. It is built in setUp and closed in tearDown, so no two tests share
     * it.
     */
    private AppletTestHarness h;
    private FinAppHomeActivity home;

    @Before
    public void setUp() throws Exception {
        h = new AppletTestHarness();
        home = h.launch("demo");
    }

    @After
    public void tearDown() throws Exception {
        h.close();
    }

    /** A temp file of the applet, as downloadFile or chooseImage leave them. */
    private File tempFile(String name, String text) throws Exception {
        File file = home.getAppletConfig().getLocalFile(home, "finfile://" + name);
        // The text is written as UTF-8, so "hello" is 5 bytes, the size the tests expect back.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Calls the API as the service layer's script does and returns its answer. */
    private JSONObject call(String event, JSONObject params) throws Exception {
        // h.call hands back the answer directly. Bridge calls instead have to wait for an
        // evaluated callback script.
        return h.call(home, event, params);
    }

    @Test
    public void savedFilesAreStoredListedDescribedAndRemoved() throws Exception {
        // Saving turns a temp file into a store file. The stored name carries the same hex string
        // that getFileInfo reports for "hello" when no digestAlgorithm is given, and it keeps the
        // .txt extension.
        tempFile("tmp_1.txt", "hello");
        JSONObject saved = call("saveFile", new JSONObject().put("tempFilePath", "finfile://tmp_1.txt"));
        assertEquals("saveFile:ok", saved.getString("errMsg"));
        String path = saved.getString("savedFilePath");
        assertEquals("finfile://store_5d41402abc4b2a76b9719d911017c592.txt", path);

        // The list holds the one saved path at index 0.
        assertEquals(path, call("getSavedFileList", new JSONObject()).getJSONArray("fileList").getString(0));
        JSONObject info = call("getSavedFileInfo", new JSONObject().put("filePath", path));
        // 5 is the byte length of "hello". createTime must fall within the last 60 000 ms, so it
        // is set at save time.
        assertEquals(5, info.getInt("size"));
        assertTrue(System.currentTimeMillis() - info.getLong("createTime") < 60_000);

        assertEquals("removeSavedFile:ok", call("removeSavedFile", new JSONObject().put("filePath", path)).getString("errMsg"));
        assertEquals(0, call("getSavedFileList", new JSONObject()).getJSONArray("fileList").length());
        // Removing the same path a second time fails, since the first remove already took the file
        // away.
        assertEquals("removeSavedFile:fail", call("removeSavedFile", new JSONObject().put("filePath", path)).getString("errMsg"));

        // A temp path with no file behind it makes saveFile fail.
        assertEquals("saveFile:fail", call("saveFile", new JSONObject().put("tempFilePath", "finfile://tmp_none.txt")).getString("errMsg"));
    }

    @Test
    public void getFileInfoGivesSizeAndDigest() throws Exception {
        tempFile("tmp_2.txt", "hello");
        JSONObject md5 = call("getFileInfo", new JSONObject().put("filePath", "finfile://tmp_2.txt"));
        assertEquals(5, md5.getInt("size"));
        // With no digestAlgorithm, the digest is the same hex string found in the saved name for
        // this content. With "sha1", a 40-digit hex digest comes back instead.
        assertEquals("5d41402abc4b2a76b9719d911017c592", md5.getString("digest"));
        JSONObject sha1 = call("getFileInfo", new JSONObject().put("filePath", "finfile://tmp_2.txt").put("digestAlgorithm", "sha1"));
        assertEquals("aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d", sha1.getString("digest"));

        assertEquals("getFileInfo:fail", call("getFileInfo", new JSONObject().put("filePath", "finfile://tmp_none.txt")).getString("errMsg"));
    }

    @Test
    public void openDocumentOpensTheViewerOnALocalFile() throws Exception {
        // Only the .pdf name and the path matter here. The viewer is checked for the path it
        // received, not for what it renders.
        File file = tempFile("tmp_3.pdf", "%PDF");
        FinWebView service = AppletTestHarness.serviceWebView(home);
        // This goes through the service web view's bridge with callback id "1", leaving the viewer
        // as the next started activity.
        AppletTestHarness.bridge(service).invokeHandler("openDocument", new JSONObject().put("filePath", "finfile://tmp_3.pdf").toString(), "1");
        Activity viewer = h.nextActivity();
        assertTrue(viewer instanceof DocumentViewerActivity);
        assertEquals(file.getAbsolutePath(), viewer.getIntent().getStringExtra("filePath"));
        // With TBS off (as the tests run) the viewer says so instead of opening its reader.
        assertEquals(viewer.getString(R.string.fin_applet_tbs_plugin_is_disabled),
                ((TextView) viewer.findViewById(R.id.tvDownloadingTbs)).getText().toString());

        assertEquals("openDocument:fail", call("openDocument", new JSONObject().put("filePath", "finfile://tmp_none.pdf")).getString("errMsg"));
    }

    @Test
    public void chooseMessageFileCopiesEachPickedFileToItsOwnTempFile() throws Exception {
        // Storage permissions are granted up front, so they do not stand between the call and the
        // picker.
        shadowOf(h.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow MimeTypeMap is given the txt mapping, so the copies can carry the .txt
        // extension that the path pattern below requires.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        File picked = new File(h.app.getCacheDir(), "notes.txt");
        Files.write(picked.toPath(), "picked".getBytes(StandardCharsets.UTF_8));
        File other = new File(h.app.getCacheDir(), "more.txt");
        Files.write(other.toPath(), "more".getBytes(StandardCharsets.UTF_8));
        FinWebView service = AppletTestHarness.serviceWebView(home);
        AppletTestHarness.bridge(service).invokeHandler("chooseMessageFile", new JSONObject().put("count", 2).put("type", "file").toString(), "1");
        // Idling lets the API start the picker before it is looked up.
        h.idle();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("application/*", picker.intent.getType());
        Intent result = new Intent();
        // Both picks come back as ClipData items, one item per file.
        result.setClipData(ClipData.newRawUri(null, Uri.fromFile(picked)));
        result.getClipData().addItem(new ClipData.Item(Uri.fromFile(other)));
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, result);
        // The answer is a script evaluated in the service web view. Its JSON argument sits between
        // this prefix and the closing parenthesis.
        String prefix = "javascript:FinChatJSBridge.invokeCallbackHandler(1,";
        List<String> answers = new ArrayList<>();
        // The wait stops on the first pass that finds a matching script, so answers ends up
        // holding the matches of that pass. The assertion below then checks that exactly one
        // answer was sent.
        h.idleUntil("chooseMessageFile answered", () -> AppletTestHarness.evaluated(service).stream()
                .filter(s -> s.startsWith(prefix)).peek(answers::add).count() > 0);
        // One answer with both files, each copied to a temp file of its own.
        assertEquals(1, answers.size());
        // Cutting off the prefix and the trailing ")" leaves the result object.
        JSONArray files = new JSONObject(answers.get(0).substring(prefix.length(), answers.get(0).length() - 1)).getJSONArray("tempFiles");
        assertEquals(2, files.length());
        JSONObject file = files.getJSONObject(0);
        assertEquals("notes.txt", file.getString("name"));
        assertEquals("file", file.getString("type"));
        // 6 is the byte length of "picked".
        assertEquals(6, file.getInt("size"));
        File copy = home.getAppletConfig().getLocalFile(home, file.getString("path"));
        // Copies are named tmp_<digits>_<digits>.txt. The second copy is read separately below to
        // show it holds the other file's text.
        assertTrue(file.getString("path"), file.getString("path").matches("finfile://tmp_\\d+_\\d+\\.txt"));
        assertEquals("picked", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        File copy2 = home.getAppletConfig().getLocalFile(home, files.getJSONObject(1).getString("path"));
        assertEquals("more", new String(Files.readAllBytes(copy2.toPath()), StandardCharsets.UTF_8));

        // A second call, with id "2" and count 1 but no type.
        AppletTestHarness.bridge(service).invokeHandler("chooseMessageFile", new JSONObject().put("count", 1).toString(), "2");
        h.idle();
        // A RESULT_CANCELED with no data must produce a failure answer under id "2".
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        h.idle();
        // assertFalse on noneMatch means at least one evaluated script is the id-2 callback whose
        // errMsg starts with chooseMessageFile:fail.
        assertFalse(AppletTestHarness.evaluated(service).stream().noneMatch(
                s -> s.startsWith("javascript:FinChatJSBridge.invokeCallbackHandler(2,{\"errMsg\":\"chooseMessageFile:fail\"")));
    }
}
