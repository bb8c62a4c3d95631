// Stand-in for the game's online server, which can't be had: a plain HTTP server on loopback
// that keeps accounts in memory and answers the game's requests (login, horses, race, hall of
// fame, name and password change, logout). Start it with: java stubs/GameServer.java [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServer {
    public static final int PORT = 18095;
    // the game's payout table, by the ranks of the first two horses
    static final int[] PAYOUTS = {3, 4, 5, 8, 10, 20, 30, 40, 60, 80, 100, 125, 250, 500, 1000};

    static class Account {
        String password, name;
        int coins = 200;
        int races;
        int[] ranking = new int[6];
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    final Random random = new Random();
    HttpServer http;

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("game server stand-in on port " + server.http.getAddress().getPort());
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    void exchange(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(body);
        byte[] reply = answer(body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    // q=CODE|account|gid|player|password|platform|token|...
    synchronized String answer(String body) {
        String[] f = (body.startsWith("q=") ? body.substring(2) : body).split("\\|", -1);
        if (f.length < 7) {
            return f[0] + "|400|Bad request|";
        }
        String code = f[0];
        Account account = accounts.get(f[1]);
        if (code.equals("101")) {
            if (f[1].isEmpty()) {
                return "101|401|Please enter your phone number|";
            }
            if (account == null) {
                account = new Account();
                account.name = f[1];
                account.password = f[4];
                accounts.put(f[1], account);
            }
        }
        if (account == null || !account.password.equals(f[4])) {
            return code + "|403|Wrong phone number or password|";
        }
        switch (code) {
            case "101":
            case "102":
                return code + "|200|";
            case "1001":
                return deal(account);
            case "1002":
                return race(account, f);
            case "1003":
                return hallOfFame(account);
            case "1004":
                if (f.length < 9 || f[8].isEmpty()) {
                    return "1004|400|Please enter a password|";
                }
                account.name = f[7];
                account.password = f[8];
                return "1004|200|";
            default:
                return code + "|400|Unknown request|";
        }
    }

    String deal(Account account) {
        List<Integer> ranks = new ArrayList<>(List.of(0, 1, 2, 3, 4, 5));
        Collections.shuffle(ranks, random);
        StringBuilder s = new StringBuilder("1001|200|" + (1 + account.races / 10) + "|");
        for (int h = 0; h < 6; h++) {
            account.ranking[h] = ranks.get(h);
            s.append(ranks.get(h)).append('|');
        }
        return s.append(account.coins).append('|').append(account.name).append('|').toString();
    }

    // f[7] is the level, then the 15 bets: box (row r, column c) holds the pair of horses r and 5 - c
    String race(Account account, String[] f) {
        int[][] bets = new int[5][5];
        int total = 0;
        int k = 8;
        try {
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 5 - r; c++) {
                    bets[r][c] = Integer.parseInt(f[k++]);
                    if (bets[r][c] < 0) {
                        return "1002|400|Invalid bet|";
                    }
                    total += bets[r][c];
                }
            }
        } catch (RuntimeException e) {
            return "1002|400|Invalid bet|";
        }
        if (total > account.coins) {
            return "1002|402|Not enough coins|";
        }
        List<Integer> order = new ArrayList<>(List.of(0, 1, 2, 3, 4, 5));
        Collections.shuffle(order, random);
        int first = Math.min(order.get(0), order.get(1));
        int second = Math.max(order.get(0), order.get(1));
        int lower = Math.min(account.ranking[first], account.ranking[second]);
        int upper = Math.max(account.ranking[first], account.ranking[second]);
        int odds = PAYOUTS[upper * (upper - 1) / 2 + lower];
        account.coins += bets[first][5 - second] * odds - total;
        account.races++;
        StringBuilder s = new StringBuilder("1002|200|");
        for (int h : order) {
            s.append(h).append('|');
        }
        return s.append(account.coins).append('|').append(odds).append('|').toString();
    }

    String hallOfFame(Account account) {
        List<Account> ranked = new ArrayList<>(accounts.values());
        ranked.sort((a, b) -> b.coins - a.coins);
        StringBuilder s = new StringBuilder("1003|200|" + (ranked.indexOf(account) + 1) + "|");
        for (Account a : ranked.subList(0, Math.min(5, ranked.size()))) {
            s.append(a.name).append('|').append(a.coins).append('|');
        }
        return s.toString();
    }
}
