/*
 * Stand-in for the provincial platform, the outside server that LocationOpenApi reports to: an HTTP
 * server on 127.0.0.1 that accepts one appId and secret and keeps shipping notes in memory.
 */
package platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProvincialPlatform {
    private final String appId;
    private final String secret;
    private final HttpServer server;
    /** accessToken by uniqueId, as auth last recorded it. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Notes by uniqueId, then by shippingNoteNumber: number and last position. */
    private final Map<String, Map<String, JSONObject>> notes = new HashMap<>();
    /** "running", "paused" or "stopped", by uniqueId, then by shippingNoteNumber. */
    private final Map<String, Map<String, String>> states = new HashMap<>();

    public ProvincialPlatform(int port, String appId, String secret) throws IOException {
        this.appId = appId;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] answer;
            try (InputStream in = exchange.getRequestBody()) {
                JSONObject request = JSON.parseObject(in, JSONObject.class);
                synchronized (this) {
                    answer = JSON.toJSONBytes(answer(exchange.getRequestURI().getPath().substring(1), request));
                }
            }
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject answer(String call, JSONObject request) {
        String uniqueId = request.getString("uniqueId");
        String token = request.getString("accessToken");
        if (!appId.equals(request.getString("appId")) || !secret.equals(request.getString("secret"))
                || !call.equals("auth") && (token == null || !token.equals(tokens.get(uniqueId)))) {
            return reply("1", "refused: appId, secret or accessToken is wrong", new ArrayList<>());
        }
        Map<String, JSONObject> held = notes.computeIfAbsent(uniqueId, k -> new LinkedHashMap<>());
        Map<String, String> state = states.computeIfAbsent(uniqueId, k -> new HashMap<>());
        List<JSONObject> data = new ArrayList<>();
        if (call.equals("auth")) {
            tokens.put(uniqueId, token);
            held.forEach((number, note) -> {
                if (!"stopped".equals(state.get(number))) {
                    data.add(note);
                }
            });
            return reply("0", "success", data);
        }
        List<String> from;
        String to;
        switch (call) {
            case "start": from = Arrays.asList(null, "stopped"); to = "running"; break;
            case "pause": from = Arrays.asList("running"); to = "paused"; break;
            case "restart": from = Arrays.asList("paused"); to = "running"; break;
            case "stop": from = Arrays.asList("running", "paused"); to = "stopped"; break;
            default: from = Arrays.asList("running"); to = "running"; // send
        }
        List<JSONObject> given = request.getJSONArray("notes").toJavaList(JSONObject.class);
        for (JSONObject note : given) {
            if (!from.contains(state.get(note.getString("shippingNoteNumber")))) {
                data.add(note);
            }
        }
        if (!data.isEmpty()) {
            return reply("2", "note " + data.get(0).getString("shippingNoteNumber") + " cannot " + call,
                    call.equals("send") ? data : new ArrayList<>());
        }
        for (JSONObject note : given) {
            String number = note.getString("shippingNoteNumber");
            JSONObject kept = held.computeIfAbsent(number, k -> new JSONObject().fluentPut("shippingNoteNumber", k));
            if (!call.equals("pause") && !call.equals("restart")) {
                kept.put("longitude", note.get("longitude"));
                kept.put("latitude", note.get("latitude"));
            }
            state.put(number, to);
            data.add(kept);
        }
        return reply("0", "success", data);
    }

    private static JSONObject reply(String code, String msg, List<JSONObject> data) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", data);
    }
}
