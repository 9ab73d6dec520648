package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syvonix.lib.applet.utils.HexDigestUtils;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the applet backend (not served): a small HTTP server on 127.0.0.1 answering the paths
 * of network.api.AppletApi under apiPrefix, computed from the applet folders and the framework-pack
 * folder it is given. Each folder is one published release, version 1.0.0, sequence 1; its zip is
 * built once, on first use, and served under apiPrefix + "files/...": the applet zip encrypted with
 * zip4j under the SDK's password md5("miniprogram" + appId) (download.SyncManager), the framework zip
 * plain (framework.FrameworkManager reads it with ZipInputStream). A folder's logo.png is served
 * under apiPrefix + "files/applets/{appId}/logo.png", the path its info gives as logo. The licence
 * config is a cipher text made at start. Report bodies are kept in privateReports/commonReports. An
 * unknown applet or sequence gets 404 with Response{errcode, error}; any other path a bare 404.
 */
public final class BackendStub {

    static final String VERSION = "1.0.0";
    static final int SEQUENCE = 1;

    public final List<String> privateReports = Collections.synchronizedList(new ArrayList<>());
    public final List<String> commonReports = Collections.synchronizedList(new ArrayList<>());
    /** Per appId, the customData.appRuntimeDomain its info carries (service/business/whitelist lists). */
    public final Map<String, Object> runtimeDomains = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final String apiPrefix;
    private final Map<String, File> applets;
    private final File frameworkDir;
    private final String configCipherText;
    private final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    /**
     * Binds 127.0.0.1:port (0 for a free port); apiPrefix as FinAppConfig.Builder.setApiPrefix
     * keeps it ("/api/v1/mop/"); applets maps appId to its folder. start() begins serving.
     */
    public BackendStub(int port, String apiPrefix, Map<String, File> applets, File frameworkDir) throws IOException {
        this.apiPrefix = apiPrefix;
        this.applets = applets;
        this.frameworkDir = frameworkDir;
        byte[] cipher = new byte[48];
        new SecureRandom().nextBytes(cipher);
        this.configCipherText = Base64.getEncoder().encodeToString(cipher);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public BackendStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** What FinAppConfig.apiUrl is set to. */
    public String getApiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getApiPrefix() {
        return apiPrefix;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean post = "POST".equals(exchange.getRequestMethod());
        String route = path.startsWith(apiPrefix) ? path.substring(apiPrefix.length()) : "";
        String[] parts = route.split("/");
        if (!post && route.matches("runtime/app/[^/]+/-?\\d+")) {
            int sequence = Integer.parseInt(parts[3]);
            if (applets.containsKey(parts[2]) && sequence == SEQUENCE) {
                ok(exchange, appInfo(parts[2]));
            } else {
                error(exchange);
            }
        } else if (post && route.equals("runtime/gray-release/app")) {
            String appId = gson.fromJson(body, JsonObject.class).get("appId").getAsString();
            if (applets.containsKey(appId)) {
                ok(exchange, appInfo(appId));
            } else {
                error(exchange);
            }
        } else if (post && route.equals("runtime/gray-release/batch/app")) {
            List<Object> found = new ArrayList<>();
            for (JsonElement item : gson.fromJson(body, JsonObject.class).getAsJsonArray("reqList")) {
                String appId = item.getAsJsonObject().get("appId").getAsString();
                if (applets.containsKey(appId)) {
                    found.add(appInfo(appId));
                }
            }
            ok(exchange, Collections.singletonMap("succDataList", found));
        } else if (!post && route.equals("runtime/control/config-info")) {
            ok(exchange, Collections.singletonMap("configCiphertext", configCipherText));
        } else if (!post && route.equals("runtime/latest-basic-pack")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("sdkVer", query.get("sdkVer"));
            info.put("sdkPlat", query.get("sdkPlat"));
            info.put("version", VERSION);
            info.put("downUrl", apiPrefix + "files/framework.zip");
            info.put("sequence", SEQUENCE);
            ok(exchange, info);
        } else if (post && route.equals("runtime/data-report/apm/private")) {
            privateReports.add(body);
            ok(exchange, new LinkedHashMap<>());
        } else if (post && route.equals("runtime/data-report/apm/common")) {
            commonReports.add(body);
            ok(exchange, new LinkedHashMap<>());
        } else if (!post && route.equals("files/framework.zip")) {
            send(exchange, 200, "application/zip", zip("framework", frameworkDir, null));
        } else if (!post && route.matches("files/applets/[^/]+\\.zip") && applets.containsKey(stripZip(parts[2]))) {
            String appId = stripZip(parts[2]);
            send(exchange, 200, "application/zip", zip("applets/" + appId, applets.get(appId), "miniprogram" + appId));
        } else if (!post && route.matches("files/applets/[^/]+/logo\\.png") && applets.containsKey(parts[2])
                && new File(applets.get(parts[2]), "logo.png").isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(applets.get(parts[2]), "logo.png").toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The FinStoreApp JSON of the folder's release. */
    private Map<String, Object> appInfo(String appId) throws IOException {
        byte[] zip = zip("applets/" + appId, applets.get(appId), "miniprogram" + appId);
        Map<String, Object> sourceFile = new LinkedHashMap<>();
        sourceFile.put("name", appId + ".zip");
        sourceFile.put("url", apiPrefix + "files/applets/" + appId + ".zip");
        sourceFile.put("uploadDate", applets.get(appId).lastModified());
        sourceFile.put("fileMd5", md5(zip));
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("appId", appId);
        app.put("name", applets.get(appId).getName());
        if (new File(applets.get(appId), "logo.png").isFile()) {
            app.put("logo", apiPrefix + "files/applets/" + appId + "/logo.png");
        }
        app.put("version", VERSION);
        app.put("sequence", SEQUENCE);
        app.put("status", Collections.singletonMap("value", "Published"));
        Map<String, Object> customData = new LinkedHashMap<>();
        customData.put("sourceFile", Collections.singletonList(sourceFile));
        customData.put("appRuntimeDomain", runtimeDomains.get(appId));
        app.put("customData", customData);
        app.put("inGrayRelease", false);
        return app;
    }

    /**
     * The folder's files zipped with paths relative to it, built once per key. With a password
     * (the plain text md5 is taken of) the entries are encrypted, else directories get entries too.
     */
    private byte[] zip(String key, File folder, String password) throws IOException {
        byte[] cached = zips.get(key);
        if (cached != null) {
            return cached;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(folder.toPath())) {
            paths = walk.sorted().collect(Collectors.toList());
        }
        Path root = folder.toPath();
        if (password != null) {
            try (net.lingala.zip4j.io.outputstream.ZipOutputStream zip =
                         new net.lingala.zip4j.io.outputstream.ZipOutputStream(out, HexDigestUtils.md5(password).toCharArray())) {
                for (Path path : paths) {
                    if (Files.isRegularFile(path)) {
                        ZipParameters parameters = new ZipParameters();
                        parameters.setEncryptFiles(true);
                        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                        parameters.setFileNameInZip(root.relativize(path).toString().replace(File.separatorChar, '/'));
                        zip.putNextEntry(parameters);
                        zip.write(Files.readAllBytes(path));
                        zip.closeEntry();
                    }
                }
            }
        } else {
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Path path : paths) {
                    String name = root.relativize(path).toString().replace(File.separatorChar, '/');
                    if (name.isEmpty()) {
                        continue;
                    }
                    boolean directory = Files.isDirectory(path);
                    zip.putNextEntry(new ZipEntry(directory ? name + "/" : name));
                    if (!directory) {
                        zip.write(Files.readAllBytes(path));
                    }
                    zip.closeEntry();
                }
            }
        }
        zips.putIfAbsent(key, out.toByteArray());
        return zips.get(key);
    }

    private static String stripZip(String name) {
        return name.substring(0, name.length() - ".zip".length());
    }

    private static String md5(byte[] data) {
        try {
            return HexDigestUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int index = pair.indexOf('=');
                if (index > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private void ok(HttpExchange exchange, Object data) throws IOException {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("errcode", "OK");
        response.put("error", "");
        response.put("data", data);
        send(exchange, 200, "application/json", gson.toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    /** The answer FinAppManager reads through HttpException: errcode for a 403, error otherwise. */
    private void error(HttpExchange exchange) throws IOException {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("errcode", "FS_APP_ID_NOT_FOUND");
        response.put("error", "FS_APP_ID_NOT_FOUND");
        response.put("data", null);
        send(exchange, 404, "application/json", gson.toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
