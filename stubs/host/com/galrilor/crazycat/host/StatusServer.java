// Stand-in for the game's status server (a host): HTTP on loopback serving the latest notification and
// sponsor from the JSON files in a folder. Runs reach it as http://status.example through the JVM's
// http.proxyHost / http.proxyPort, so StatusService is unchanged.
package com.galrilor.crazycat.host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StatusServer {
    private final HttpServer server;

    /** Serves folder/notification.json at /api/notifications and folder/sponsor.json at /api/sponsor. */
    public StatusServer(final File folder) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("/api/notifications", new File(folder, "notification.json"));
        serve("/api/sponsor", new File(folder, "sponsor.json"));
        this.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(this.server.getAddress().getPort()));
    }

    private void serve(final String path, final File file) {
        this.server.createContext(path, exchange -> {
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                final byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
    }

    public void stop() {
        this.server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
