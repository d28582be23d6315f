package com.weltaria.common.net;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the report and statistics servers: a local HTTP server on 127.0.0.1 that prints
 * every request it gets (method, path, query, body), keeps it in requests, and answers 200.
 * Run: java -cp target/classes com.weltaria.common.net.StubServer [port]
 */
public class StubServer {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + " query=" + exchange.getRequestURI().getRawQuery() + " body=" + body;
            System.out.println(line);
            requests.add(line);
            byte[] ok = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        server.start();
    }

    /**
     * The base to set as the BackupUrl meta-data.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on " + stub.getUrl());
    }
}
