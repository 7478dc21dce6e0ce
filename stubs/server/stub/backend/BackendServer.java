/*
 * Stand-in for the app's backend (Constants.BASE_URL, the "/WMHand/app/..." and
 * "/FileUpload/app/..." services), which cannot be reached from here. A small working server on
 * the loopback address: it answers the calls the app's RetrofitService makes (see README.md), keeps
 * its data in memory and computes every answer from the requests it has seen. No SMS is sent and
 * no payment is taken; it seeds reference data only (see Seeds).
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/** HTTP side: routing, query and multipart parsing, JSON and file answers. */
public class BackendServer {

    public static final int DEFAULT_PORT = 18731;
    private static final int MAX_BODY = 20 * 1024 * 1024;
    private static final Pattern FILE_PART = Pattern.compile("content-disposition:.*[;\\s]name=\"file\"");

    /** One endpoint: turns a request into the object written back as JSON. */
    interface Endpoint {
        Object answer(Request request);
    }

    /** What an endpoint sees of a request. */
    static class Request {
        final Map<String, String> params;
        final String host;
        final byte[] file;

        Request(Map<String, String> params, String host, byte[] file) {
            this.params = params;
            this.host = host;
            this.file = file;
        }

        String text(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        /** Lenient: "20", "20.0" and " 20 " all give 20; missing or unreadable gives fallback. */
        int number(String name, int fallback) {
            double value = decimal(name, Double.NaN);
            return Double.isNaN(value) ? fallback : (int) value;
        }

        double decimal(String name, double fallback) {
            String value = text(name);
            if (value.isEmpty()) {
                return fallback;
            }
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Store store = new Store();
    private final HttpServer http;
    private final ExecutorService workers;

    private BackendServer(int port) throws IOException {
        addRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        workers = Executors.newFixedThreadPool(4, runnable -> {
            Thread t = new Thread(runnable, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", exchange -> {
            try {
                serve(exchange);
            } finally {
                exchange.close();
            }
        });
    }

    /** Starts the stand-in on 127.0.0.1:port. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) {
        int port = DEFAULT_PORT;
        String given = args.length > 0 ? args[0] : System.getProperty("fta.backend.port");
        if (given != null && !given.trim().isEmpty()) {
            port = Integer.parseInt(given.trim());
        }
        BackendServer server = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.port());
    }

    private void addRoutes() {
        String c = "/WMHand/app/common/";
        String q = "/WMHand/app/requirement/";
        routes.put(c + "fileUpload.do", store::fileUpload);
        routes.put(c + "register.do", store::register);
        routes.put(c + "login.do", store::login);
        routes.put(c + "forgetPasswdByPhone.do", store::forgetPasswd);
        routes.put(c + "updatePasswd.do", store::updatePasswd);
        routes.put(c + "edit.do", store::edit);
        routes.put(c + "queryMyMessage.do", store::queryMyMessage);
        routes.put(c + "isRead.do", store::isRead);
        routes.put(c + "deleteMes.do", store::deleteMes);
        routes.put(c + "queryIsReply.do", store::queryIsReply);
        routes.put(c + "share.do", store::share);
        routes.put(c + "feedback.do", store::feedback);
        routes.put(c + "parities.do", store::parities);
        routes.put(q + "queryUserMes.do", store::queryUserMes);
        routes.put(q + "queryRequirement.do", store::queryRequirement);
        routes.put(q + "addRequirement.do", store::addRequirement);
        routes.put(q + "queryRequirementDetail.do", r -> store.requirementDetail(r, "requirementExtra"));
        routes.put(q + "queryMyRequirementCommentDetail.do", r -> store.requirementDetail(r, "requirementExtras"));
        routes.put(q + "queryMyRequirement.do", store::queryMyRequirement);
        routes.put(q + "queryMyRequirementComment.do", store::queryMyRequirementComment);
        routes.put(q + "addComment.do", store::addComment);
        routes.put(q + "satisfied.do", store::satisfied);
        routes.put(q + "report.do", store::report);
        routes.put(q + "addCollection.do", store::addCollection);
        routes.put(q + "queryCollection.do", store::queryCollection);
        routes.put(q + "delCollection.do", store::delCollection);
        routes.put("/WMHand/app/reqtype/queryReqTypeList.do", store::reqTypeList);
        routes.put("/WMHand/app/indtype/queryIndTypeList.do", store::indTypeList);
        routes.put("/WMHand/app/signLog/sign.do", store::sign);
        routes.put("/WMHand/app/signLog/selectSignLogList.do", store::signLogList);
        routes.put("/WMHand/app/payment/paymentId.do", store::paymentId);
        routes.put("/WMHand/app/payment/eidtState.do", store::eidtState);
        routes.put("/WMHand/app/payment/score.do", store::score);
        routes.put("/FileUpload/app/weather/getWeatherByCity.do", store::weather);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.startsWith("/files/")) {
            byte[] image = "GET".equals(method) ? store.upload(path.substring(7)) : null;
            if (image == null) {
                sendJson(exchange, 404, Store.fail("文件不存在"));
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                send(exchange, 200, image);
            }
            return;
        }
        Endpoint endpoint = routes.get(path);
        if (endpoint == null) {
            sendJson(exchange, 404, Store.fail("没有该接口: " + path));
            return;
        }
        if (!"POST".equals(method)) {
            exchange.getResponseHeaders().set("Allow", "POST");
            sendJson(exchange, 405, Store.fail("请使用 POST"));
            return;
        }
        byte[] body = readBody(exchange.getRequestBody());
        if (body == null) {
            sendJson(exchange, 413, Store.fail("上传内容过大"));
            return;
        }
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8)).forEach(params::putIfAbsent);
        }
        byte[] file = contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")
                ? filePart(body, contentType) : null;
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + port();
        }
        Object answer;
        try {
            answer = endpoint.answer(new Request(params, host, file));
        } catch (Store.Refusal refusal) {
            answer = Store.fail(refusal.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, Store.fail("服务器错误"));
            return;
        }
        sendJson(exchange, 200, answer);
    }

    private void sendJson(HttpExchange exchange, int status, Object answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /** The whole body, or null when it is larger than MAX_BODY. */
    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            if (out.size() > MAX_BODY) {
                return null;
            }
        }
        return out.toByteArray();
    }

    /** Query (or form body) parameters, URL-decoded as UTF-8; a repeated name keeps its first value. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * The bytes of the multipart part named "file" (the app's part header reads
     * name="file"; filename="file"), or null when there is none.
     */
    static byte[] filePart(byte[] body, String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null || boundary.isEmpty()) {
            return null;
        }
        // ISO-8859-1 maps each byte to one char, so string positions are byte positions.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int headersStart = text.indexOf("\r\n", at);
            if (headersStart < 0) {
                return null;
            }
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (headersEnd < 0) {
                return null;
            }
            int next = text.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (next < 0) {
                return null;
            }
            String headers = text.substring(headersStart, headersEnd).toLowerCase();
            if (FILE_PART.matcher(headers).find()) {
                byte[] part = new byte[next - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, part, 0, part.length);
                return part;
            }
            at = next + 2;
        }
        return null;
    }
}
