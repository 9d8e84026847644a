/*
* Stand-in for the SDK-details api server, which can't be had here. It serves the RP and TP base
* paths (/rp/ and /tp/), each with its own outlets read from a data file (stubs/outlets.json), and
* answers from the request: statuscode 0 with a message for an unknown outlet, a wrong PIN or a
* service the outlet lacks; statuscode 1 with the outlet's data for that service on a match. A body
* it can't read gets HTTP 400, an unknown path 404.
* */
package sdkserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SdkDetailsServer {

    /**
     * Starts on a free loopback port. The data file holds {"rp": {outletID: outlet}, "tp": {...}},
     * an outlet being {"pin": .., "services": {serviceID: data}}.
     */
    public static HttpServer start(String outletsFile) throws IOException {
        JsonObject bases;
        try (Reader reader = new FileReader(outletsFile)) {
            bases = new JsonParser().parse(reader).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String base : bases.keySet()) {
            JsonObject outlets = bases.getAsJsonObject(base);
            server.createContext("/" + base + "/", exchange -> answer(exchange, "/" + base + "/SDKDetails", outlets));
        }
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String path, JsonObject outlets) throws IOException {
        int code = 200;
        JsonObject reply = new JsonObject();
        if (!exchange.getRequestURI().getPath().equals(path)) {
            code = 404;
        } else {
            try {
                JsonObject request = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject outlet = outlets.getAsJsonObject(request.get("outletID").getAsString());
                String service = request.get("serviceID").getAsString();
                reply.addProperty("statuscode", 0);
                if (outlet == null) {
                    reply.addProperty("msg", "Outlet not found");
                } else if (!outlet.get("pin").getAsString().equals(request.get("pin").getAsString())) {
                    reply.addProperty("msg", "Wrong PIN");
                } else if (!outlet.getAsJsonObject("services").has(service)) {
                    reply.addProperty("msg", "Service " + service + " not available for this outlet");
                } else {
                    reply.addProperty("statuscode", 1);
                    reply.addProperty("msg", "Success");
                    reply.add("data", outlet.getAsJsonObject("services").get(service));
                }
            } catch (RuntimeException e) {
                code = 400;
            }
        }
        byte[] body = (code == 200 ? reply.toString() : "").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
