package io.supportvector.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's backend, which cannot be had here. It serves the few routes the app
 * calls on 127.0.0.1 through OkHttp's MockWebServer:
 * <ul>
 * <li>GET /app/homepage: the products of the products file, read again on every request;</li>
 * <li>POST /app/customer/connection and /app/expert/connection: call credentials for the codes
 * given with addCode (the expert's appointment_id is taken as the code), 404 for others;</li>
 * <li>GET /app/signal?code=...: a WebSocket relaying every broadcast of one client to the other
 * clients of the same code.</li>
 * </ul>
 * Errors answer with an ErrorResp body, {"error":...,"message":...}.
 */
public final class BackendStub {
    private final MockWebServer server = new MockWebServer();
    private final Path productsFile;
    private final Map<String, CodeState> codes = new ConcurrentHashMap<>();
    private final Map<String, Set<WebSocket>> rooms = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean failing;

    public BackendStub(Path productsFile) {
        this.productsFile = productsFile;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return route(request);
            }
        });
    }

    /**
     * Lets the connection routes and the socket accept this code. The code's channel is fixed
     * here, so every grant for one code names the same channel.
     */
    public void addCode(String code) {
        codes.computeIfAbsent(code, c -> new CodeState("sv-" + UUID.randomUUID()));
    }

    /**
     * While set, every HTTP route answers 500; open sockets keep relaying.
     */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /**
     * Starts on a free port and returns the base URL, e.g. http://127.0.0.1:40123.
     */
    public String start() throws IOException {
        return start(0);
    }

    /**
     * Starts on the given port (0 picks a free one) and returns the base URL.
     */
    public String start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return "http://127.0.0.1:" + server.getPort();
    }

    public void shutdown() throws IOException {
        for (Set<WebSocket> room : rooms.values()) {
            for (WebSocket socket : room) {
                socket.close(1001, "server shutdown");
            }
        }
        rooms.clear();
        server.shutdown();
    }

    private MockResponse route(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        if (url == null) {
            return error(400, "bad_request", "malformed request line");
        }
        String path = url.encodedPath();
        String method = request.getMethod();
        if (path.equals("/app/signal")) {
            return signal(request, url.queryParameter("code"));
        }
        if (!path.equals("/app/homepage") && !path.equals("/app/customer/connection")
                && !path.equals("/app/expert/connection")) {
            return error(404, "not_found", "no route for " + path);
        }
        String expected = path.equals("/app/homepage") ? "GET" : "POST";
        if (!expected.equals(method)) {
            return error(405, "method_not_allowed", path + " takes " + expected);
        }
        if (failing) {
            return error(500, "internal_error", "backend is set to fail");
        }
        if (path.equals("/app/homepage")) {
            return homepage();
        }
        JsonObject body;
        try {
            JsonElement element = JsonParser.parseString(request.getBody().readUtf8());
            if (!element.isJsonObject()) {
                return error(400, "bad_request", "body must be a JSON object");
            }
            body = element.getAsJsonObject();
        } catch (JsonParseException e) {
            return error(400, "bad_request", "body is not JSON: " + e.getMessage());
        }
        if (path.equals("/app/customer/connection")) {
            String code = string(body, "code");
            if (code == null) {
                return error(400, "bad_request", "code is required");
            }
            JsonElement screen = body.get("screen");
            boolean isScreen = screen != null && screen.isJsonPrimitive()
                    && screen.getAsJsonPrimitive().isBoolean() && screen.getAsBoolean();
            return connection(code, isScreen);
        }
        String appointmentId = string(body, "appointment_id");
        if (appointmentId == null) {
            return error(400, "bad_request", "appointment_id is required");
        }
        return connection(appointmentId, false);
    }

    /**
     * Serves the products of the file as they stand in it. A missing or malformed file is the
     * server's fault, so it answers 500.
     */
    private MockResponse homepage() {
        JsonElement products;
        try {
            JsonElement root = JsonParser.parseString(new String(Files.readAllBytes(productsFile), StandardCharsets.UTF_8));
            products = root.isJsonObject() ? root.getAsJsonObject().get("products") : null;
        } catch (IOException | JsonParseException e) {
            return error(500, "internal_error", "cannot read products file " + productsFile + ": " + e.getMessage());
        }
        if (products == null || !products.isJsonArray()) {
            return error(500, "internal_error", "products file holds no products array");
        }
        JsonObject response = new JsonObject();
        response.add("products", products);
        return json(200, response);
    }

    /**
     * Grants a fresh token and the next uid of the code: screen streams get 10, 20, 30..., other
     * participants 1, 2, ... 9, 11, ..., so only screen uids are multiples of 10.
     */
    private MockResponse connection(String code, boolean screen) {
        CodeState state = codes.get(code);
        if (state == null) {
            return error(404, "not_found", "unknown code " + code);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        JsonObject response = new JsonObject();
        response.addProperty("channel", state.channel);
        response.addProperty("code", code);
        response.addProperty("token", token.toString());
        response.addProperty("uid", state.nextUid(screen));
        return json(200, response);
    }

    private MockResponse signal(RecordedRequest request, String code) {
        if (!"GET".equals(request.getMethod()) || !"websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return error(400, "bad_request", "/app/signal takes a WebSocket upgrade");
        }
        if (code == null || !codes.containsKey(code)) {
            return error(404, "not_found", "unknown code " + code);
        }
        // Answered after a network's latency, as a real server is: Scarlet 0.1.12 opens a socket
        // before it subscribes to the socket's events and loses an open that comes first.
        return new MockResponse().withWebSocketUpgrade(new Relay(code)).setHeadersDelay(200, TimeUnit.MILLISECONDS);
    }

    /**
     * One per socket. A text frame {"action":"broadcast","data":{"name":...,"data":...}} goes on as
     * {"name":...,"data":...} to every other socket of the same code; other frames are dropped.
     */
    private final class Relay extends WebSocketListener {
        private final String code;

        Relay(String code) {
            this.code = code;
        }

        @Override
        public void onOpen(WebSocket webSocket, okhttp3.Response response) {
            rooms.computeIfAbsent(code, c -> ConcurrentHashMap.newKeySet()).add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject message;
            try {
                JsonElement element = JsonParser.parseString(text);
                if (!element.isJsonObject() || !"broadcast".equals(string(element.getAsJsonObject(), "action"))) {
                    return;
                }
                JsonElement data = element.getAsJsonObject().get("data");
                if (data == null || !data.isJsonObject() || string(data.getAsJsonObject(), "name") == null
                        || !data.getAsJsonObject().has("data")) {
                    return;
                }
                message = new JsonObject();
                message.addProperty("name", string(data.getAsJsonObject(), "name"));
                message.add("data", data.getAsJsonObject().get("data"));
            } catch (JsonParseException e) {
                return;
            }
            String out = message.toString();
            for (WebSocket other : rooms.getOrDefault(code, Set.of())) {
                if (other != webSocket) {
                    other.send(out);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            leave(webSocket);
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            leave(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
            leave(webSocket);
        }

        private void leave(WebSocket webSocket) {
            Set<WebSocket> room = rooms.get(code);
            if (room != null) {
                room.remove(webSocket);
            }
        }
    }

    private static final class CodeState {
        final String channel;
        private int participants;
        private int screens;

        CodeState(String channel) {
            this.channel = channel;
        }

        synchronized int nextUid(boolean screen) {
            if (screen) {
                return ++screens * 10;
            }
            // The n-th positive number that is no multiple of 10.
            participants++;
            return participants + (participants - 1) / 9;
        }
    }

    private static String string(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                ? value.getAsString() : null;
    }

    private static MockResponse error(int status, String error, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("message", message);
        return json(status, body);
    }

    private static MockResponse json(int status, JsonObject body) {
        return new MockResponse()
                .setStatus("HTTP/1.1 " + status + " " + reason(status))
                .setHeader("Content-Type", "application/json; charset=UTF-8")
                .setBody(body.toString());
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return "Internal Server Error";
        }
    }

    /**
     * Usage: BackendStub &lt;products.json&gt; [--port N] [code ...]. Prints the base URL and serves
     * until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: BackendStub <products.json> [--port N] [code ...]");
            System.exit(2);
        }
        BackendStub stub = new BackendStub(Paths.get(args[0]));
        int port = 0;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else {
                stub.addCode(args[i]);
            }
        }
        String url = stub.start(port);
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                stub.shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }
            stopped.countDown();
        }));
        System.out.println(url);
        stopped.await();
    }
}
