/*
 * Checks end to end that the backend stub serves an applet's info and its zip, and records
 * reports. The info's first sourceFile entry gives the zip's URL and MD5. The downloaded bytes
 * must hash to that MD5, open as an encrypted zip and unpack to the same app.json as the demo
 * directory. A posted private report must then appear in privateReports, and an unknown app id
 * must answer 404.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonix.lib.applet.utils.HexDigestUtils;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;

public class BackendStubTest {

    @Test
    public void servesAppletInfoAndItsZipAndKeepsReports() throws Exception {
        File demo = new File("example/applets/demo");
        BackendStub backend = new BackendStub(0, "/api/v1/mop/", Collections.singletonMap("demo", demo),
                new File("stubs/framework")).start();
        try {
            String base = backend.getApiUrl() + backend.getApiPrefix();
            JsonObject info = new JsonParser().parse(new String(fetch(base + "runtime/app/demo/1", null), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            assertEquals("OK", info.get("errcode").getAsString());
            JsonObject sourceFile = info.getAsJsonObject("data").getAsJsonObject("customData")
                    .getAsJsonArray("sourceFile").get(0).getAsJsonObject();
            // The zip's url is joined to the API URL alone, without the API prefix.
            byte[] zip = fetch(backend.getApiUrl() + sourceFile.get("url").getAsString(), null);
            assertEquals(sourceFile.get("fileMd5").getAsString(),
                    HexDigestUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(zip)));

            File dir = Files.createTempDirectory("applet").toFile();
            File file = new File(dir, "demo.zip");
            Files.write(file.toPath(), zip);
            // The zip password is the MD5 hex of "miniprogram" followed by the app id.
            ZipFile zipFile = new ZipFile(file, HexDigestUtils.md5("miniprogram" + "demo").toCharArray());
            assertTrue(zipFile.isEncrypted());
            zipFile.extractAll(new File(dir, "source").getPath());
            assertEquals(new String(Files.readAllBytes(new File(demo, "app.json").toPath()), StandardCharsets.UTF_8),
                    new String(Files.readAllBytes(new File(dir, "source/app.json").toPath()), StandardCharsets.UTF_8));

            fetch(base + "runtime/data-report/apm/private", "{\"data\":{}}");
            assertEquals(Collections.singletonList("{\"data\":{}}"), backend.privateReports);
            // Opened directly rather than through fetch, which would fail on anything but 200.
            assertEquals(404, ((HttpURLConnection) new URL(base + "runtime/app/unknown/1").openConnection()).getResponseCode());
        } finally {
            backend.stop();
        }
    }

    private static byte[] fetch(String url, String post) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Setting doOutput makes HttpURLConnection send a POST; with a null body the request stays
        // a GET.
        if (post != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
        }
        // Checked before reading, since getInputStream throws for error status codes.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
