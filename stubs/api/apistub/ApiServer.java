/*
 * Stand-in for the shop's API server, which can't be had here. On loopback it answers act=api&ctrl=NAME
 * with {"success":1,"msg":"","data":...} from the data file (system property api.data), once the sign
 * (MD5 of the sorted params) checks; getgoods filters by cid ("0" for all) and pages by p/num, and
 * checkversion compares version with the latest. Every .png gets stubs/api/placeholder.png.
 */
package apistub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvonex.hry.utils.Sign;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * start binds handle to every path and sets the JVM's HTTP proxy, so plain-HTTP requests reach
 * this server. handle rereads the data file on each request, takes ctrl from the query and the
 * fields from the form body, and answer checks the sign before shaping the reply. Because the data
 * is parsed afresh each time, edits such as is_new never outlive one request.
 */
public class ApiServer {

    /** Starts the stand-in on a free loopback port and points the JVM's HTTP proxy at it. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        if (exchange.getRequestURI().getPath().endsWith(".png")) {
            body = Files.readAllBytes(Paths.get("stubs/api/placeholder.png"));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            Path dataFile = Paths.get(System.getProperty("api.data", "stubs/api/data.json"));
            JSONObject data = JSON.parseObject(Files.readString(dataFile));
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String ctrl = parse(exchange.getRequestURI().getRawQuery()).get("ctrl");
            body = answer(data, ctrl, form).toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static JSONObject answer(JSONObject data, String ctrl, Map<String, String> form) {
        JSONObject reply = new JSONObject();
        String sign = form.remove("sign");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(form).entrySet()) {
            signed.append(entry.getKey()).append(entry.getValue());
        }
        if (!Sign.getSign(signed.toString()).equals(sign)) {
            reply.put("success", 0);
            reply.put("msg", "签名错误");
            return reply;
        }
        Object out = data.get(ctrl);
        if (ctrl.equals("getgoods")) {
            JSONArray goods = new JSONArray();
            String cid = form.getOrDefault("cid", "0");
            for (Object item : data.getJSONArray(ctrl)) {
                if (cid.equals("0") || cid.equals(((JSONObject) item).getString("cid"))) {
                    goods.add(item);
                }
            }
            int num = Integer.parseInt(form.getOrDefault("num", "20"));
            int from = Math.min(goods.size(), (Integer.parseInt(form.getOrDefault("p", "1")) - 1) * num);
            out = goods.subList(from, Math.min(goods.size(), from + num));
        } else if (ctrl.equals("checkversion")) {
            JSONObject latest = data.getJSONObject(ctrl);
            boolean isNew = latest.getIntValue("version") > Integer.parseInt(form.get("version"));
            latest.put("is_new", isNew ? "1" : "0");
        }
        reply.put("success", 1);
        reply.put("msg", "");
        reply.put("data", out);
        return reply;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }
}
