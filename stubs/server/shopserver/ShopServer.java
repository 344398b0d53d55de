// A small working stand-in for the shop's PHP backend, for development and tests: a plain JDK HTTP server
// on localhost (a ServerSocket: com.sun.net.httpserver rejects the app's "//x.php" paths before any
// handler runs) whose state lives in memory, seeded from stubs/server/seed.txt; every reply is computed
// from that state and the request, in the formats the app parses.
package shopserver;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    static final int PAGE_SIZE = 20;

    final Map<String, String> settings = new LinkedHashMap<>(), texts = new HashMap<>();
    final Map<String, String[]> users = new HashMap<>();   // id, name, mobile, balance
    final List<String[]> faqs = new ArrayList<>();         // id, question, answer
    final List<String[]> msgs = new ArrayList<>();         // id, uid ("0" = everyone), onvan, dates, text, img, link, link_type
    final List<String[]> tickets = new ArrayList<>();      // id, uid, onvan, dates
    final List<String[]> ticketMsgs = new ArrayList<>();   // id, ticket id, from_admin, dates, msg
    /** Records written "kind|key=value|…", by kind and id; a later record of the same kind and id adds its fields. */
    final Map<String, Map<String, Map<String, String>>> tables = new HashMap<>();
    /** The other parts of the backend, each answering its own paths (null: not mine). */
    final List<Api> apis = List.of(new CatalogApi(), new CartApi(), new ShopsApi(), new AccountApi(), new ContentApi());
    long lastId;
    /** Set by a test to stand for a backend that can't be reached: each connection is closed unanswered. */
    public static volatile boolean failing;

    interface Api {
        String reply(ShopServer s, String path, Map<String, String> p);
    }

    ShopServer(Path seed) throws IOException {
        List<String> lines = new ArrayList<>(Files.readAllLines(seed, UTF_8));
        List<Path> more = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(seed.getParent(), "seed-*.txt")) {
            files.forEach(more::add);
        }
        Collections.sort(more);
        for (Path file : more) lines.addAll(Files.readAllLines(file, UTF_8));
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            String[] r = Arrays.copyOfRange(f, 1, f.length);
            if (r.length > 0 && r[0].startsWith("id=")) {
                Map<String, String> row = new LinkedHashMap<>();
                for (String kv : r) row.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                table(f[0]).computeIfAbsent(row.get("id"), k -> new LinkedHashMap<>()).putAll(row);
                lastId = Math.max(lastId, Long.parseLong(row.get("id")));
                continue;
            }
            switch (f[0]) {
                case "set": settings.put(r[0], r[1]); continue;
                case "text": texts.put(r[0], r[1]); continue;
                case "user": users.put(r[0], r); continue;
                case "faq": faqs.add(r); break;
                case "msg": msgs.add(r); break;
                case "ticket": tickets.add(r); break;
                case "tmsg": ticketMsgs.add(r); break;
                default: throw new IOException("bad seed line: " + line);
            }
            lastId = Math.max(lastId, Long.parseLong(r[0]));
        }
    }

    synchronized String reply(String path, Map<String, String> p) {
        String uid = p.getOrDefault("uid", "0"), id = p.getOrDefault("id", "");
        switch (path) {
            case "/faq.php":
                return list("FaqActItems", faqs,
                        r -> obj("id", r[0], "question", r[1], "answer", r[2]));
            case "/getNotifications.php":
                return list("contacts", newest(msgs, r -> r[1].equals(uid) || r[1].equals("0"), 0, Integer.MAX_VALUE),
                        r -> obj("id", r[0], "onvan", r[2], "dates", r[3], "text", r[4], "uid", r[1], "img", r[5], "link", r[6], "link_type", r[7]));
            case "/getDelMsg.php":
                return !uid.equals("0") && msgs.removeIf(r -> r[0].equals(id) && r[1].equals(uid)) ? "ok" : "err";
            case "/getTickets.php":
                return list("TicketsItems", newest(tickets, r -> r[1].equals(uid), page(p), PAGE_SIZE),
                        r -> obj("id", r[0], "onvan", r[2], "dates", r[3], "residegi", status(r[0])));
            case "/newTicket.php": {
                String title = p.getOrDefault("title", "").trim(), body = p.getOrDefault("tozih", "").trim();
                if (title.isEmpty()) return "@@" + texts.get("notitle");
                String tid = String.valueOf(++lastId);
                tickets.add(new String[]{tid, uid, title, now()});
                if (!body.isEmpty()) ticketMsgs.add(new String[]{String.valueOf(++lastId), tid, "0", now(), body});
                return "ok";
            }
            case "/getTicketsDetails.php":
                return list("TicketsDetailsItems", newest(ticketMsgs, r -> r[1].equals(id), page(p), PAGE_SIZE),
                        r -> obj("id", r[0], "msg", r[4], "dates", r[3], "from_admin", Integer.valueOf(r[2])));
            case "/sendMsgTicket.php": {
                String tid = p.getOrDefault("rowid", "");
                if (tickets.stream().noneMatch(r -> r[0].equals(tid) && r[1].equals(uid))) return "err";
                ticketMsgs.add(new String[]{String.valueOf(++lastId), tid, "0", now(), p.getOrDefault("commentTxt", "")});
                return "ok";
            }
            case "/getSettings.php": {
                List<Object> kv = new ArrayList<>();
                settings.forEach((k, v) -> Collections.addAll(kv, k, v.matches("-?\\d+") ? (Object) Long.valueOf(v) : v));
                String[] user = users.get(uid);
                Collections.addAll(kv, "kif", user == null ? "0" : user[3]);
                return obj(kv.toArray());
            }
            default:
                for (Api api : apis) {
                    String out = api.reply(this, path, p);
                    if (out != null) return out;
                }
                return null;
        }
    }

    Map<String, Map<String, String>> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    /** The rows of a kind that pass the filter, in seed and insertion order. */
    List<Map<String, String>> rows(String kind, Predicate<Map<String, String>> filter) {
        return table(kind).values().stream().filter(filter).collect(Collectors.toList());
    }

    /** Adds a row under a new id and returns it. */
    Map<String, String> insert(String kind, Object... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(++lastId));
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], String.valueOf(kv[i + 1]));
        table(kind).put(row.get("id"), row);
        return row;
    }

    /** A row as a JSON object (every value a string; the app reads numbers with optInt). */
    static String json(Map<String, String> row) {
        List<Object> kv = new ArrayList<>();
        row.forEach((k, v) -> Collections.addAll(kv, k, v));
        return obj(kv.toArray());
    }

    static String jsonList(String key, List<Map<String, String>> rows) {
        return "{" + quote(key) + ":" + array(rows) + "}";
    }

    static String array(List<Map<String, String>> rows) {
        return rows.stream().map(ShopServer::json).collect(Collectors.joining(",", "[", "]"));
    }

    /** A ticket whose latest message is the admin's is answered; otherwise it waits for a check. */
    String status(String ticketId) {
        List<String[]> last = newest(ticketMsgs, r -> r[1].equals(ticketId), 0, 1);
        return texts.get(!last.isEmpty() && !last.get(0)[2].equals("0") ? "answered" : "unchecked");
    }

    static List<String[]> newest(List<String[]> rows, Predicate<String[]> filter, int page, int size) {
        return rows.stream().filter(filter)
                .sorted(Comparator.comparingLong((String[] r) -> Long.parseLong(r[0])).reversed())
                .skip((long) page * size).limit(size).collect(Collectors.toList());
    }

    static int page(Map<String, String> p) {
        try {
            return Math.max(0, Integer.parseInt(p.getOrDefault("page", "0")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
    }

    static String list(String key, List<String[]> rows, Function<String[], String> toJson) {
        return "{" + quote(key) + ":[" + rows.stream().map(toJson).collect(Collectors.joining(",")) + "]}";
    }

    /** Key/value pairs as a JSON object: String values are quoted, numbers written as they are. */
    static String obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2)
            b.append(i > 0 ? "," : "").append(quote((String) kv[i])).append(':')
                    .append(kv[i + 1] instanceof String ? quote((String) kv[i + 1]) : kv[i + 1]);
        return b.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static void parse(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Answers one request a connection (HTTP/1.1, Content-Length bodies, then close). */
    void serve(ServerSocket listener) {
        while (!listener.isClosed()) {
            try (Socket s = listener.accept()) {
                if (failing) continue;
                InputStream in = new BufferedInputStream(s.getInputStream());
                String[] request = readLine(in).split(" ");
                int length = 0;
                for (String h; !(h = readLine(in)).isEmpty(); )
                    if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
                String target = request.length > 1 ? request[1] : "/";
                int q = target.indexOf('?');
                Map<String, String> p = new HashMap<>();
                parse(q < 0 ? null : target.substring(q + 1), p);
                parse(new String(in.readNBytes(length), UTF_8), p);
                String out = reply((q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/"), p);
                byte[] b = (out == null ? "not found" : out).getBytes(UTF_8);
                String type = out != null && out.startsWith("{") ? "application/json" : "text/plain";
                s.getOutputStream().write(("HTTP/1.1 " + (out == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: " + type
                        + "; charset=utf-8\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
                s.getOutputStream().write(b);
            } catch (Exception e) {
                if (!listener.isClosed()) e.printStackTrace();
            }
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; )
            if (c != '\r') b.append((char) c);
        return b.toString();
    }

    static ServerSocket listen(int port) throws IOException {
        return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    static ShopServer load() throws IOException {
        return new ShopServer(Paths.get("stubs/server/seed.txt"));
    }

    /** Starts the server in this process on a daemon thread, unless something already holds the port. */
    public static synchronized void ensureStarted(int port) {
        try {
            ShopServer state = load();
            ServerSocket listener = listen(port);
            Thread t = new Thread(() -> state.serve(listener), "shop-server");
            t.setDaemon(true);
            t.start();
        } catch (BindException e) {
            // the port is taken: a server is already there
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ShopServer state = load();
        ServerSocket listener = listen(port);
        System.out.println("Shop server stand-in on http://localhost:" + port + "/");
        state.serve(listener);
    }
}
