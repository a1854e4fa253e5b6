/*
 * Stand-in for the maker's issue-report server, which cannot be had: it takes each report posted
 * as JSON to /report, stores it and answers with a new report id. Runs point the app's report_url
 * setting at it.
 */
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportServer {
    private final HttpServer server;
    private final Map<String, String> reports = new LinkedHashMap<>();

    /**
     * Listens on loopback; port 0 takes a free one.
     */
    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/report", this::receive);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
    }

    /**
     * The stored reports by id, in the order they came.
     */
    public synchronized Map<String, String> getReports() {
        return new LinkedHashMap<>(reports);
    }

    public void stop() {
        server.stop(0);
    }

    private void receive(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String report;
        try (InputStream in = exchange.getRequestBody()) {
            report = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String id;
        synchronized (this) {
            id = "report-" + (reports.size() + 1);
            reports.put(id, report);
        }
        byte[] answer = id.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
