/*
 * STAND-IN for the game's online ranking server, which is not part of this project: a small HTTP
 * server on 127.0.0.1 that registers players by name, hands out their codes, keeps each player's
 * best score and answers with the ranks, in the binary protocol that z.NetworkTask speaks. All
 * data lives in memory for as long as it runs.
 *
 * Run: java stubs/RankingServer.java [port]   (default 8642; 0 picks a free port)
 * It prints "listening on 127.0.0.1:<port>" once it accepts requests.
 *
 * A POST body is a type byte, then:
 *   3 sync      session                          -> 4 + code when the session's pending code is a
 *                                                    registered player's, else 0
 *   2 register  session, the pending code bytes   -> 2 name missing or taken, 3 + a new pending
 *                                                    code, 0 registered (or already), 5 wrong code
 *   0 ranking   request byte (1 around the player, 3 top ten), session, byte 5, game code,
 *               version, int score, byte 0        -> 1 unknown player, or 0 + byte count,
 *               int the player's rank, count * {int rank, name, 3-byte game code, long score,
 *               int day}
 *   others                                       -> 6 + the type
 * A session is name, registered code, pending code (strings: two-byte length and UTF-8, as
 * DataOutputStream.writeUTF), long, int, int, int, long. A GET (the platform link) gets a page.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {

    static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static class Player {
        final String name;
        final String code;
        int best;
        String game = "---";
        int day;

        Player(String name, String code) {
            this.name = name;
            this.code = code;
        }
    }

    final List<Player> players = new ArrayList<>();
    final Map<String, String> pending = new HashMap<>();
    final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        RankingServer ranking = new RankingServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ranking::handle);
        server.start();
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        if ("GET".equals(exchange.getRequestMethod())) {
            reply = ("platform link received: " + exchange.getRequestURI().getQuery() + "\n")
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                synchronized (this) {
                    answer(in, out);
                }
            } catch (IOException e) {
                bytes.reset();
                out.writeByte(6);
                out.writeByte(-1);
            }
            reply = bytes.toByteArray();
        }
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    void answer(DataInputStream in, DataOutputStream out) throws IOException {
        int type = in.readByte();
        if (type == 3) {
            String[] session = readSession(in);
            Player player = byCode(session[2]);
            if (player != null && player.name.equals(session[0])) {
                out.writeByte(4);
                out.writeUTF(player.code);
            } else {
                out.writeByte(0);
            }
        } else if (type == 2) {
            String[] session = readSession(in);
            String name = session[0].trim();
            String code = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code.isEmpty()) {
                if (name.length() < 3 || byName(name) != null) {
                    out.writeByte(2);
                } else {
                    String fresh = newCode();
                    pending.put(name, fresh);
                    out.writeByte(3);
                    out.writeUTF(fresh);
                }
            } else if (code.equals(pending.get(name)) && byName(name) == null) {
                pending.remove(name);
                players.add(new Player(name, code));
                out.writeByte(0);
            } else if (byCode(code) != null && byCode(code).name.equals(name)) {
                // asked again after the player got registered: still registered
                out.writeByte(0);
            } else {
                out.writeByte(5);
            }
        } else if (type == 0) {
            int request = in.readByte();
            String[] session = readSession(in);
            in.readByte();
            String game = in.readUTF();
            in.readUTF();
            int score = in.readInt();
            Player player = byCode(session[1]);
            if (player == null) {
                out.writeByte(1);
                return;
            }
            if (score > player.best) {
                player.best = score;
                player.game = (game + "   ").substring(0, 3);
                player.day = (int) (System.currentTimeMillis() / 86400000L);
            }
            players.sort((a, b) -> b.best - a.best);
            int rank = players.indexOf(player);
            int first = request == 3 ? 0 : Math.max(0, Math.min(rank - 4, players.size() - 10));
            int last = Math.min(players.size(), first + 10);
            out.writeByte(0);
            out.writeByte(last - first);
            out.writeInt(rank + 1);
            for (int i = first; i < last; i++) {
                Player entry = players.get(i);
                out.writeInt(i + 1);
                out.writeUTF(entry.name);
                out.write(entry.game.getBytes(StandardCharsets.US_ASCII));
                out.writeLong(entry.best);
                out.writeInt(entry.day);
            }
        } else {
            out.writeByte(6);
            out.writeByte(type);
        }
    }

    // name, registered code, pending code; the session's numbers are read past
    static String[] readSession(DataInputStream in) throws IOException {
        String[] session = { in.readUTF(), in.readUTF(), in.readUTF() };
        in.readLong();
        in.readInt();
        in.readInt();
        in.readInt();
        in.readLong();
        return session;
    }

    Player byName(String name) {
        for (Player player : players) {
            if (player.name.equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    Player byCode(String code) {
        for (Player player : players) {
            if (!code.isEmpty() && player.code.equals(code)) {
                return player;
            }
        }
        return null;
    }

    String newCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
        }
        return code.toString();
    }
}
