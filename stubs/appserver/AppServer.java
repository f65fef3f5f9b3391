/*
 * Stand-in for the app's server (Common.apiBaseUrl), which can't be had here. It answers the two calls that
 * worker.NetworkWorker makes, POST {"Key": ...} at .../api/Product/CountSold/ and .../api/Product/GetProduct/,
 * with one JSON line each, worked out from a data file of products and their sold records (products.json
 * beside this file), and listens on loopback at the port that it is given.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=appserver.AppServer -Dexec.args=8080
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class AppServer {
    public static final Path DATA = Paths.get("stubs/appserver/products.json");

    public static HttpServer start(int port, Path data) throws IOException {
        JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean countSold = path.endsWith("/api/Product/CountSold/");
            if (!countSold && !path.endsWith("/api/Product/GetProduct/")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String key = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("Key").getAsString();
            JsonObject answer = new JsonObject();
            if (countSold) {
                boolean sold = find(db.getAsJsonArray("Sold"), key) != JsonNull.INSTANCE;
                answer.addProperty("ResponseCode", sold ? 9994 : 0);
                answer.addProperty("ResponseMessage", sold ? "Sold" : "");
                answer.addProperty("ResponseData", sold);
            } else {
                answer.addProperty("ResponseCode", 0);
                answer.add("ResponseData", find(db.getAsJsonArray("Products"), key));
            }
            byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static JsonElement find(JsonArray records, String barcode) {
        for (JsonElement record : records) {
            if (record.getAsJsonObject().get("Barcode").getAsString().equals(barcode)) {
                return record;
            }
        }
        return JsonNull.INSTANCE;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : DATA);
        System.out.println("Server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
