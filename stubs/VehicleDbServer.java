package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the vehicle database server, which can't be had here. A loopback HTTP server that
 * serves, under the two paths the app fetches, the vehicle table (stubs/vehicles.json, a JSON array)
 * and the database version (stubs/version.txt). The app's URLs stay as written: start() points them
 * here with the JVM's proxy setting (http.proxyHost, http.proxyPort). Used by the tests and StartApp.
 */
public final class VehicleDbServer {

    private static final String PATH = "/sites/evaluation/app/evaluation_android/";

    private VehicleDbServer() {
    }

    /** Starts the server on a free loopback port and routes the JVM's HTTP requests to it. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve(server, PATH + "free/v01_1_free_EV_dbconnect.php", "vehicles.json", "application/json");
        serve(server, PATH + "version.php", "version.txt", "text/plain");
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        return server;
    }

    private static void serve(HttpServer server, String path, String file, String type) {
        server.createContext(path, exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("stubs", file));
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=iso-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
