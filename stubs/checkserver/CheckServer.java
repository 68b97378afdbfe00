package checkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the cloud check and report service, which can't be had: a server on this machine
 * that answers Qrcode.index, Qrcode.report and Dd.index with errno 0 and a data object holding the
 * form fields it got, the checked url decoded from Base64; the Qrcode.index answer also lists that url
 * as its one detail row, labelled 内容. Point ApiClient at it with the system
 * property safescanner.server=http://127.0.0.1:PORT.
 */
public final class CheckServer {

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/intf.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String method = exchange.getRequestURI().getQuery().replaceFirst("^method=", "");
                JsonObject data = new JsonObject();
                InputStream in = exchange.getRequestBody();
                for (String field : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] pair = field.split("=", 2);
                    if (pair.length == 2) {
                        data.addProperty(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
                    }
                }
                if (method.startsWith("Qrcode.index") && data.has("url")) {
                    data.addProperty("url", new String(Base64.getDecoder().decode(data.get("url").getAsString()),
                            StandardCharsets.UTF_8));
                    JsonObject row = new JsonObject();
                    row.addProperty("label", "内容");
                    row.addProperty("value", data.get("url").getAsString());
                    JsonArray detailRows = new JsonArray();
                    detailRows.add(row);
                    data.add("detailRows", detailRows);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("errno", method.matches("(Qrcode\\.index|Qrcode\\.report|Dd\\.index).*") ? 0 : 1);
                answer.add("data", data);
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }
}
