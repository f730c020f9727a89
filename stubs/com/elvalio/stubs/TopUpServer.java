package com.elvalio.stubs;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the top-up server (which cannot be had): listens on 127.0.0.1, greets each
 * connection with a session id, checks the login and serves countries, operators and services
 * from topup-server.txt, quotes amounts, records top-ups (pending, done once asked about after
 * deliver_after_ms) and reports their status by id. Lines of ';'-ended fields; answers are
 * TYPE;code;message;token;items...;
 */
public final class TopUpServer {

    private final ServerSocket server;
    private final List<String[]> data = new ArrayList<>();
    private final Map<String, String[]> quotes = new HashMap<>();
    private final Map<Long, Object[]> topUps = new HashMap<>();
    private long deliverAfter;
    private int lastId;

    /** Starts the server and points the app's settings (prefs MobileDialer) at it, with a known login. */
    public static TopUpServer start(Context context) throws Exception {
        TopUpServer topUp = new TopUpServer();
        String[] user = topUp.find("user", null).get(0);
        context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                .putString("topup_host", "127.0.0.1").putInt("topup_port", topUp.server.getLocalPort())
                .putString("username", user[1]).putString("password", user[2]).commit();
        return topUp;
    }

    private TopUpServer() throws Exception {
        for (String line : Files.readAllLines(new File("stubs/com/elvalio/stubs/topup-server.txt").toPath())) {
            if (line.startsWith("deliver_after_ms"))
                deliverAfter = Long.parseLong(line.split(" ")[1]);
            else if (!line.startsWith("#") && line.trim().length() > 0)
                data.add(line.split(" ", line.startsWith("user") ? 3 : line.startsWith("country") ? 6 : 5));
        }
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    Thread serve = new Thread(() -> serve(client));
                    serve.setDaemon(true);
                    serve.start();
                }
            } catch (Exception closed) {
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws Exception {
        server.close();
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            String session;
            synchronized (this) {
                session = "S" + (++lastId);
            }
            out.write("SESSION;0;;" + session + ";\n");
            out.flush();
            boolean loggedIn = false;
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split(";", -1);
                String answer;
                if (f.length < 3 || !f[1].equals(session))
                    answer = f[0] + ";3;Unknown session;;";
                else if (f[0].equals("LOGIN")) {
                    loggedIn = false;
                    for (String[] user : find("user", null))
                        loggedIn |= f.length > 4 && user[1].equals(f[2]) && user[2].equals(f[3]);
                    answer = loggedIn ? "LOGIN;0;Logged in as " + f[2] + ";;" + pairs(find("country", null), 5) : "LOGIN;1;Wrong user name or password;;";
                } else if (!loggedIn)
                    answer = f[0] + ";3;Please log in;;";
                else
                    answer = answer(f);
                out.write(answer + "\n");
                out.flush();
            }
        } catch (Exception closed) {
        }
    }

    private synchronized String answer(String[] f) {
        if (f[0].equals("OPERATORS")) {
            List<String[]> operators = find("operator", f[2]);
            return "OPERATORS;0;;;" + operators.size() + ";" + pairs(operators, 4) + pairs(find("service", f[2]), 4);
        }
        if (f[0].equals("AMOUNT")) {
            String[] operator = byId("operator", f[2]), service = byId("service", f[3]);
            if (operator == null || service == null || !operator[2].equals(service[2]))
                return "AMOUNT;2;Unknown operator or service;;";
            String[] country = byId("country", operator[2]);
            String number = f[4].replaceAll("\\D", "");
            if (!number.startsWith(country[2]) || number.length() != country[2].length() + Integer.parseInt(country[3]))
                return "AMOUNT;2;" + f[4] + " is not a " + country[5] + " mobile number;;";
            double usd = Double.parseDouble(service[3]) / Double.parseDouble(country[4])
                    * (1 + Double.parseDouble(operator[3]) / 100);
            String token = "Q" + (++lastId);
            String amount = service[4] + " (" + String.format(Locale.US, "%.2f", usd) + " USD)";
            quotes.put(token, new String[]{operator[1], number, amount});
            return "AMOUNT;0;" + service[4] + " to " + number + " costs " + String.format(Locale.US, "%.2f", usd) + " USD;" + token + ";";
        }
        if (f[0].equals("TOPUP")) {
            String[] quote = quotes.remove(f[3]);
            if (quote == null || !quote[0].equals(f[2]))
                return "TOPUP;4;This quote is not valid any more;;";
            long id = ++lastId;
            topUps.put(id, new Object[]{System.currentTimeMillis(), 2});
            return "TOPUP;0;Top-up of " + quote[2] + " to " + quote[1] + " accepted;" + id + ";" + id + ";" + quote[1] + ";" + quote[2] + ";2;";
        }
        if (f[0].equals("STATUS")) {
            StringBuilder answer = new StringBuilder("STATUS;0;;;");
            for (int i = 2; i < f.length && f[i].length() > 0; i++) {
                Object[] topUp = topUps.get(Long.parseLong(f[i]));
                if (topUp == null)
                    continue;
                if ((Integer) topUp[1] == 2 && System.currentTimeMillis() - (Long) topUp[0] >= deliverAfter)
                    topUp[1] = 1;
                answer.append(f[i]).append(';').append(topUp[1]).append(';');
            }
            return answer.toString();
        }
        return f[0] + ";9;Unknown request;;";
    }

    /** The data lines of a type, of one country (all when country is null). */
    private List<String[]> find(String type, String country) {
        List<String[]> found = new ArrayList<>();
        for (String[] line : data)
            if (line[0].equals(type) && (country == null || line[2].equals(country) || type.equals("country")))
                found.add(line);
        return found;
    }

    private String[] byId(String type, String id) {
        for (String[] line : find(type, null))
            if (line[1].equals(id))
                return line;
        return null;
    }

    private static String pairs(List<String[]> lines, int name) {
        StringBuilder pairs = new StringBuilder();
        for (String[] line : lines)
            pairs.append(line[1]).append(';').append(line[name]).append(';');
        return pairs.toString();
    }
}
