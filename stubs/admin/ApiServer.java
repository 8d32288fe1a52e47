// Stand-in for the product's admin API, a server that can't be had here: answers GET
// /admin/api.php on 127.0.0.1 with the domain that the admin set, or with failure while none is.
package admin;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;

public class ApiServer {
    public final HttpServer server;

    public ApiServer(String domain) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/admin/api.php", exchange -> {
            byte[] body = (domain == null ? "{\"success\":false}"
                    : "{\"success\":true,\"domain\":\"" + domain + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/admin/api.php";
    }
}
