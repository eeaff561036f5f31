// Stand-in for the NeuChild backend, which is not in this repository: a small HTTP server
// (JDK com.sun.net.httpserver) that loads stubs/server/data.json and answers the endpoints the app
// calls with real logic over that data. Each part of the app registers its endpoints in its own class
// (AccountApi, RecordApi, ...). Start: StubServer.start(port); from a shell: main [port] (default 8090).
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    /** One endpoint: request parameters (query and form body) in, JSON out. */
    public interface Handler {
        JsonElement handle(Map<String, String> params) throws Exception;
    }

    /** The parameter that holds the request body as it came (a JSON body is not parsed as a form). */
    static final String JSON_BODY = "_body";

    /** The data file, as loaded; endpoints read and change it in memory. */
    final JsonObject data;
    private final HttpServer http;

    StubServer(int port, File dataFile) throws Exception {
        Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), "UTF-8");
        data = JsonParser.parseReader(reader).getAsJsonObject();
        reader.close();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AccountApi.register(this);
        RecordApi.register(this);
        BookApi.register(this);
        JdApi.register(this);
        XApiApi.register(this);
        XuetangApi.register(this);
        XtTeacherApi.register(this);
        XtStudentApi.register(this);
        XtMomentApi.register(this);
        XtLessonApi.register(this);
        XtCompositionApi.register(this);
        StoreApi.register(this);
        StoreTabsApi.register(this);
        ShelfApi.register(this);
        DownloadApi.register(this);
        TaskApi.register(this);
        SearchApi.register(this);
        SeriesApi.register(this);
        BuyApi.register(this);
        serveFiles(new File(dataFile.getParentFile(), "files"));
        http.start();
    }

    /** Starts the server on the port (0 = a free one) over stubs/server/data.json or -Dneuchild.data. */
    public static StubServer start(int port) throws Exception {
        return new StubServer(port, new File(System.getProperty("neuchild.data", "stubs/server/data.json")));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The named list of the data file (users, goods, coupons, ...), created when absent. */
    synchronized JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first item of a list whose field has the value, or null. */
    synchronized JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** A goods item as the app gets it: its picture and file paths as URLs of this server's files/. */
    JsonObject withUrls(JsonObject goods) {
        JsonObject copy = goods.deepCopy();
        String base = "http://127.0.0.1:" + getPort() + "/files/";
        for (String field : new String[]{"img_original", "file"}) {
            if (copy.has(field)) {
                copy.addProperty(field, base + copy.get(field).getAsString());
            }
        }
        return copy;
    }

    /** Serves the files under stubs/server/files/ (book files, covers) at /files/. */
    private void serveFiles(final File root) {
        http.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    File file = new File(root, exchange.getRequestURI().getPath().substring("/files/".length()));
                    if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        byte[] bytes = Files.readAllBytes(file.toPath());
                        exchange.sendResponseHeaders(200, bytes.length);
                        exchange.getResponseBody().write(bytes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                exchange.close();
            }
        });
    }

    void route(String path, final Handler handler) {
        http.createContext("/" + path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                String body;
                byte[] image = null;
                int status = 200;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    parse(exchange.getRequestURI().getRawQuery(), params);
                    String raw = read(exchange.getRequestBody());
                    params.put("_path", exchange.getRequestURI().getRawPath());
                    params.put(JSON_BODY, raw);
                    if (!raw.startsWith("{")) {
                        parse(raw, params);
                    }
                    synchronized (StubServer.this) {
                        JsonElement result = handler.handle(params);
                        // 图片结果（_image 为 base64）按图片字节返回
                        if (result.isJsonObject() && result.getAsJsonObject().has("_image")) {
                            image = java.util.Base64.getDecoder().decode(result.getAsJsonObject().get("_image").getAsString());
                        }
                        // 文本结果（如版本XML）原样返回
                        body = result.isJsonPrimitive() ? result.getAsString() : result.toString();
                    }
                } catch (Exception e) {
                    status = 400;
                    JsonObject error = new JsonObject();
                    error.addProperty("code", "-1");
                    error.addProperty("error", String.valueOf(e.getMessage()));
                    body = error.toString();
                }
                try {
                    byte[] bytes = image != null ? image : body.getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", image != null ? "image/*" : "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(status, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                } catch (Exception e) {
                    exchange.close();
                }
            }
        });
    }

    static JsonObject code(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    static int intParam(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return Integer.parseInt(value.trim());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static void parse(String raw, Map<String, String> params) throws Exception {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("stub server on http://127.0.0.1:" + server.getPort() + "/");
    }
}
