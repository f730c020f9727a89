package com.elvalio.stubs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the money-transfer server (mobile money screens). Listens on 127.0.0.1; a request is
 * one line of tab-separated fields: command, username, password, arguments. It checks the login
 * against its accounts, serves countries and transaction types with their accounts from
 * money-transfer-data.txt, quotes the cost (fixed fee plus a share of the amount), records transfers
 * under a reference and answers with it. Answers: "OK" or "ERROR" first, then the fields; then it closes.
 */
public final class MoneyTransferServer implements Runnable {

    private final ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    private final Map<String, String> accounts = new LinkedHashMap<>();
    private final Map<String, String> countries = new LinkedHashMap<>();
    private final List<String[]> types = new ArrayList<>();
    private final List<String> transfers = Collections.synchronizedList(new ArrayList<>());

    private MoneyTransferServer(File data) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] f = line.split("\t");
                if (f[0].equals("account"))
                    accounts.put(f[1], f[2]);
                else if (f[0].equals("country"))
                    countries.put(f[1], f[2]);
                else if (f[0].equals("type"))
                    types.add(Arrays.copyOfRange(f, 1, f.length));
            }
        }
    }

    /**
     * Starts the server and points the app's setting (prefs "MobileDialer": money_server_host,
     * money_server_port) at it; with no login saved yet (the dialer saves it), saves its first account's.
     */
    public static MoneyTransferServer start(Context context) throws IOException {
        MoneyTransferServer server = new MoneyTransferServer(new File("stubs/com/elvalio/stubs/money-transfer-data.txt"));
        SharedPreferences prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit().putString("money_server_host", "127.0.0.1")
                .putInt("money_server_port", server.serverSocket.getLocalPort());
        if (!prefs.contains("username")) {
            Map.Entry<String, String> account = server.accounts.entrySet().iterator().next();
            editor.putString("username", account.getKey()).putString("password", account.getValue());
        }
        editor.commit();
        Thread thread = new Thread(server, "money-transfer-server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /** The transfers done, one line each: reference, country, type, account, number, amount, cost, notification number. */
    public List<String> transfers() {
        return new ArrayList<>(transfers);
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                out.write(line == null ? "" : answer(line.split("\t", -1)));
                out.flush();
            } catch (IOException e) {
                // closed by stop(), or the client went away
            }
        }
    }

    private String answer(String[] f) {
        if (f.length < 3 || !f[2].equals(accounts.get(f[1])))
            return "ERROR\tLogin refused\n";
        StringBuilder out = new StringBuilder("OK\n");
        switch (f[0]) {
            case "LOGIN":
                return out.toString();
            case "COUNTRIES":
                for (Map.Entry<String, String> country : countries.entrySet())
                    out.append(country.getKey()).append('\t').append(country.getValue()).append('\n');
                return out.toString();
            case "TYPES":
                for (String[] type : types)
                    if (f.length > 3 && type[0].equals(f[3]))
                        out.append(type[1]).append('\t').append(type[2]).append('\n');
                return out.toString();
            case "QUOTE":
            case "TRANSFER":
                return transfer(f, f[0].equals("TRANSFER"));
            default:
                return "ERROR\tUnknown request\n";
        }
    }

    // fields after the login: country id, type, account, number, amount, notification number
    private String transfer(String[] f, boolean perform) {
        if (f.length < 9 || !countries.containsKey(f[3]))
            return "ERROR\tUnknown country\n";
        String[] type = null;
        for (String[] t : types)
            if (t[0].equals(f[3]) && t[1].equals(f[4]))
                type = t;
        if (type == null || !Arrays.asList(type[2].split(",")).contains(f[5]))
            return "ERROR\tThis service is not offered in " + countries.get(f[3]) + "\n";
        double amount;
        try {
            amount = Double.parseDouble(f[7]);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0 || f[6].isEmpty())
            return "ERROR\tEnter a number and an amount above 0\n";
        String cost = String.format(Locale.US, "%.2f", Double.parseDouble(type[3]) + amount * Double.parseDouble(type[4]) / 100);
        String what = String.format(Locale.US, "%.2f to %s by %s (%s) in %s", amount, f[6], f[5], f[4], countries.get(f[3]));
        if (!perform)
            return "OK\t" + cost + "\tSend " + what + " for a cost of " + cost + "\n";
        synchronized (transfers) {
            String reference = String.format(Locale.US, "MT%06d", transfers.size() + 1);
            transfers.add(String.join("\t", reference, f[3], f[4], f[5], f[6], f[7], cost, f[8]));
            return "OK\t" + reference + "\tSent " + what + ", reference " + reference + "\n";
        }
    }
}
