// Replacement of the management-center server: database instances per data center on loopback, from mc-instances.json.
package mc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

public class McServer {
    /** Starts the server on a free loopback port and returns its URL. */
    public static String start() throws IOException {
        JSONObject instances = JSONObject.parseObject(read(McServer.class.getResourceAsStream("/mc-instances.json")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/kapi/app/mc/GetDbInstanceListService", exchange -> {
            String dataCenterId = JSONObject.parseObject(read(exchange.getRequestBody())).getString("dataCenterId");
            JSONArray data = instances.getJSONArray(dataCenterId);
            JSONObject response = new JSONObject();
            response.put("errorcode", data == null ? 404 : 100);
            response.put("data", data == null ? new JSONArray() : data);
            byte[] body = response.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
