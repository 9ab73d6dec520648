package com.syvonix.lib.applet.api.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * request, downloadFile and uploadFile called from the service layer against a server on
 * 127.0.0.1 that the applet's domain lists (from the backend's appRuntimeDomain) allow; the same
 * server reached as "localhost" is outside the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkApisTest {

    private HttpServer server;
    private String allowed;
    private String outside;
    private AppletTestHarness h;
    private FinAppHomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Answers every path with the method, the X-Test header and the request body, as text.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("X-Reply", "yes");
            // A status of 201 rather than 200 shows that statusCode in the answer is the server's
            // own. A missing X-Test header prints as null in the echo.
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        allowed = "http://127.0.0.1:" + server.getAddress().getPort();
        outside = "http://localhost:" + server.getAddress().getPort();
        h = new AppletTestHarness();
        List<String> list = Collections.singletonList(allowed);
        // runtimeDomains maps the app id to a service entry holding one list per API kind; all
        // three kinds get the single allowed URL.
        h.backend.runtimeDomains.put("demo", Collections.singletonMap("service",
                Map.of("request", list, "download", list, "upload", list)));
        home = h.launch("demo");
    }

    @After
    public void tearDown() throws Exception {
        h.close();
        server.stop(0);
    }

    /** Calls the API as the service layer's script does and returns its answer. */
    private JSONObject call(String event, JSONObject params) throws Exception {
        return h.call(home, event, params);
    }

    @Test
    public void requestSendsMethodHeadersAndBodyAndAnswersStatusDataAndHeaders() throws Exception {
        JSONObject result = call("request", new JSONObject().put("url", allowed + "/api").put("method", "POST")
                .put("header", new JSONObject().put("content-type", "application/json").put("X-Test", "t1"))
                .put("data", new JSONObject().put("a", 1)));
        assertEquals("request:ok", result.getString("errMsg"));
        assertEquals(201, result.getInt("statusCode"));
        // The data object is sent as its JSON text and comes back in the echo after the method and
        // header.
        assertEquals("POST t1 {\"a\":1}", result.getString("data"));
        // The JDK server's Headers store names with only the first letter upper case, so X-Reply
        // goes out as X-reply.
        assertEquals("yes", result.getJSONObject("header").getString("X-reply"));
        // No method means GET, which sends no body; an arraybuffer answer comes as the byte list.
        assertEquals("[71, 69, 84, 32, 110, 117, 108, 108, 32]", call("request", new JSONObject().put("url", allowed + "/api")
                .put("data", "dropped").put("responseType", "arraybuffer")).getString("data"));
        // HEAD sends no body.
        server.createContext("/head", exchange -> {
            // A length of -1 tells HttpExchange that the response has no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        JSONObject head = call("request", new JSONObject().put("url", allowed + "/head").put("method", "HEAD"));
        assertEquals("request:ok", head.getString("errMsg"));
        assertEquals(204, head.getInt("statusCode"));

        // localhost is not on the domain lists, so the request fails even though it names the same
        // server.
        assertEquals("request:fail", call("request", new JSONObject().put("url", outside + "/api")).getString("errMsg"));
        // A body cut short of its length is a failure.
        server.createContext("/short", exchange -> {
            // Declares 100 bytes but writes only 5 before closing.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(new byte[5]);
            exchange.close();
        });
        assertEquals("request:fail", call("request", new JSONObject().put("url", allowed + "/short")).getString("errMsg"));
    }

    @Test
    public void downloadFileWritesTheBodyToATempFile() throws Exception {
        JSONObject result = call("downloadFile", new JSONObject().put("url", allowed + "/files/notes.txt")
                .put("header", new JSONObject().put("X-Test", "t2")));
        assertEquals("downloadFile:ok", result.getString("errMsg"));
        assertEquals(201, result.getInt("statusCode"));
        String path = result.getString("tempFilePath");
        assertTrue(path, path.matches("finfile://tmp_\\d+\\.txt"));
        File file = home.getAppletConfig().getLocalFile(home, path);
        // The file holds the echo: GET, header t2 and an empty body.
        assertEquals("GET t2 ", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        assertEquals("downloadFile:fail", call("downloadFile", new JSONObject().put("url", outside + "/a.txt")).getString("errMsg"));
    }

    @Test
    public void uploadFileSendsTheFileAndFormFieldsAsMultipart() throws Exception {
        File file = home.getAppletConfig().getLocalFile(home, "finfile://tmp_photo.jpg");
        Files.write(file.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        JSONObject params = new JSONObject().put("url", allowed + "/upload").put("filePath", "finfile://tmp_photo.jpg")
                .put("name", "photo").put("formData", new JSONObject().put("user", "ann"));
        JSONObject result = call("uploadFile", params);
        assertEquals("uploadFile:ok", result.getString("errMsg"));
        assertEquals(201, result.getInt("statusCode"));
        String data = result.getString("data");
        // No X-Test header is sent, and the echoed body begins with the multipart boundary.
        assertTrue(data, data.startsWith("POST null --"));
        // The file part carries the field name and the file's own name, followed by its contents.
        assertTrue(data, data.contains("name=\"photo\"; filename=\"tmp_photo.jpg\"") && data.contains("JPEGDATA"));
        assertTrue(data, data.contains("name=\"user\"") && data.contains("ann"));

        // put changes params itself, so the url is set back to the allowed server before the next
        // call.
        assertEquals("uploadFile:fail", call("uploadFile", params.put("url", outside + "/upload")).getString("errMsg"));
        // A file outside the applet's temp folder is not uploaded.
        File hostFile = new File(home.getFilesDir(), "host.txt");
        Files.write(hostFile.toPath(), "HOST".getBytes(StandardCharsets.UTF_8));
        // A file: path into the host app's files folder, which is outside the applet's temp
        // folder.
        params.put("url", allowed + "/upload").put("filePath", "file:" + hostFile);
        assertEquals("uploadFile:fail", call("uploadFile", params).getString("errMsg"));
    }
}
