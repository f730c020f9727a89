package com.elvalio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the profile-picture server, run in-process on 127.0.0.1. It knows the accounts a
 * run or test gives it; PUT /pictures/USER with USER's login (HTTP Basic) stores the body as
 * USER's picture (401 for a wrong login, 403 for another user's picture); GET /pictures/USER serves
 * the stored picture back (404 when there is none). The app reaches it through
 * SIPProvider.getInstance().profilePictureBaseUrl = baseUrl().
 */
public final class ProfilePictureServer {
    private final HttpServer server;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    private ProfilePictureServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pictures/", this::handle);
        server.start();
    }

    public static ProfilePictureServer start() throws IOException {
        return new ProfilePictureServer();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pictures";
    }

    public void addAccount(String user, String password) {
        accounts.put(user, password);
    }

    /** The picture stored for the user, or null. */
    public byte[] picture(String user) {
        return pictures.get(user);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String user = exchange.getRequestURI().getPath().substring("/pictures/".length());
        byte[] body = new byte[0];
        int status;
        if (exchange.getRequestMethod().equals("GET")) {
            byte[] picture = pictures.get(user);
            status = picture == null ? 404 : 200;
            body = picture == null ? body : picture;
        } else if (exchange.getRequestMethod().equals("PUT")) {
            String login = loginOf(exchange);
            if (login == null || !login.contains(":")
                    || !login.substring(login.indexOf(':') + 1).equals(accounts.get(login.substring(0, login.indexOf(':'))))) {
                status = 401;
            } else if (!login.substring(0, login.indexOf(':')).equals(user)) {
                status = 403;
            } else {
                pictures.put(user, readAll(exchange.getRequestBody()));
                status = 200;
            }
        } else {
            status = 405;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String loginOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic "))
            return null;
        return new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
