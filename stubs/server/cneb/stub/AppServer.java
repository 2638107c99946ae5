/*
 * Stand-in for the app's server: a small working replacement of the one server the app reaches
 * under many host names on port 8080 (stubs/hosts points them all at 127.0.0.1). JDK only.
 * Its content (news, warnings, kepu articles, cities) comes from data.tsv beside this file; users,
 * comments, uploads and help messages live in memory. Every reply is computed from the request
 * (query and form or multipart body, the body winning) in the shapes that JsonAPI,
 * NetUtil.StringToType and the activities parse. start() runs it once per JVM on 127.0.0.1:8080.
 */
package cneb.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {
    static final String BASE = "http://uc.alerts.example:8080";
    static final String[] BAD_WORDS = {"fuck", "shit"};
    static final String PHONE = "1\\d{10}", EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    /** Content rows, newest first: kind, id, group, publishdate, title, brief, img. */
    static final List<String[]> rows = new ArrayList<>();
    static final Map<String, String> cities = new LinkedHashMap<>();
    static final List<Map<String, String>> users = new ArrayList<>();
    static final List<Map<String, String>> comments = new ArrayList<>();
    static final List<Map<String, String>> helps = new ArrayList<>();
    static final Map<String, byte[]> uploads = new HashMap<>();

    /** Starts the server once per JVM (the guard is a system property, shared by all class loaders). */
    public static synchronized void start() {
        if (System.getProperty("cneb.stub.server") != null) {
            return;
        }
        InputStream resource = AppServer.class.getResourceAsStream("data.tsv");
        try (InputStream in = resource != null ? resource : new FileInputStream("stubs/server/cneb/stub/data.tsv")) {
            for (String line : new String(in.readAllBytes(), UTF_8).split("\n")) {
                String[] c = line.split("\t", -1);
                if (line.startsWith("#") || c.length < 3) {
                    continue;
                }
                if (c[0].equals("city")) {
                    cities.put(c[2], c[1]);
                } else {
                    rows.add(c);
                }
            }
            rows.sort((a, b) -> b[3].compareTo(a[3]));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
            server.createContext("/", AppServer::handle);
            server.start();
            System.setProperty("cneb.stub.server", BASE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("App server stand-in on http://127.0.0.1:8080/");
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            byte[] body = x.getRequestBody().readAllBytes();
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (ct != null && ct.startsWith("multipart/")) {
                file = multipart(body, ct, p);
            } else {
                form(new String(body, UTF_8), p);
            }
            String path = x.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/img/")) {
                send(x, 200, "image/png", png(name));
            } else if (path.startsWith("/upload/") && uploads.containsKey(name)) {
                String type = URLConnection.guessContentTypeFromName(name);
                send(x, 200, type == null ? "application/octet-stream" : type, uploads.get(name));
            } else if (path.startsWith("/page/") && row(name.replace(".html", "")) != null) {
                String[] r = row(name.replace(".html", ""));
                html(x, "<h1>" + esc(r[4]) + "</h1><p>" + r[3] + "</p><p>" + esc(r[5]) + "</p>");
            } else {
                String reply = reply(name, p, file);
                if (reply == null) {
                    send(x, 404, "text/plain", "not found".getBytes(UTF_8));
                } else {
                    send(x, 200, "application/json;charset=UTF-8", reply.getBytes(UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    static String reply(String name, Map<String, String> p, byte[] file) {
        Map<String, String> u = user("userId", p.get("user_id"));
        switch (name) {
        case "getHomePageNew":
            return docs(page(content(r -> true), p, 30, false), true);
        case "getBreakingNews":
            String kind = "1".equals(p.get("pagetype")) ? "world" : "home";
            return docs(page(content(r -> r[0].equals(kind)), p, 10, false), false);
        case "getWarningMessages":
            String city = city(dec(p.getOrDefault("keyword", "")));
            return "(" + docs(page(content(r -> r[0].equals("warn") && city(r[2]).equals(city)), p, 10, false), false) + ")";
        case "getKpInfo":
            String type = p.getOrDefault("type", "") + "/";
            List<String> keys = Arrays.stream(p.getOrDefault("keyword", "").split(","))
                    .filter(k -> !k.isEmpty()).collect(Collectors.toList());
            return docs(page(content(r -> r[0].equals("kepu") && r[2].startsWith(type)
                    && (keys.isEmpty() || keys.contains(r[2].substring(type.length())))), p, 5, true), false);
        case "GetJsonServlet":
            String mc = city(p.getOrDefault("mc", ""));
            return cities.containsKey(mc + "市") ? json(obj("mc", obj("id", cities.get(mc + "市"), "name", mc + "市"))) : "{}";
        case "appRegist":
            return json(obj("result", regist(p)));
        case "appLogin":
            Map<String, String> l = user("username", p.get("loginname"));
            l = l != null ? l : user("mobile", p.get("loginname"));
            if (l == null || !l.get("password").equals(p.get("password"))) {
                return json(obj("result", l == null ? "3" : "4"));
            }
            return json(obj("result", "0", "loginId", l.get("userId"), "name", l.get("name"), "userId", l.get("userId")));
        case "personalInfo":
            return json(obj("personalInfo", u == null ? List.of() : List.of(obj("name", u.get("name"),
                    "mobile", u.get("mobile"), "email", u.get("email"), "headPhoto", u.get("head"), "headPhotohead", u.get("head")))));
        case "UpdateUserInfoServlet":
            return json(obj("result", update(u, p)));
        case "UploadPhotoServlet":
            if (file == null) {
                return json(obj("images", List.of()));
            }
            String key = keep(file, p);
            Map<String, Object> img = obj("path", "/upload/" + key, "url", BASE + "/upload/" + key,
                    "s_path", "/upload/" + key, "s_url", BASE + "/upload/" + key);
            return json(obj("images", List.of(img)));
        case "LiuYanServlet":
            if (u == null) {
                return json(obj("result", "-1"));
            }
            comments.add(0, Map.of("pageid", p.getOrDefault("pageid", ""), "userId", u.get("userId"), "creator", u.get("name"),
                    "creatime", now(), "content", p.getOrDefault("content", ""), "photo", u.get("head")));
            return json(obj("result", "0"));
        case "GetLiuYansServlet":
            List<Object> list = comments.stream().filter(c -> c.get("pageid").equals(p.get("pageid")))
                    .map(c -> obj("creator", c.get("creator"), "creatime", c.get("creatime"), "content", c.get("content"), "photo", c.get("photo")))
                    .collect(Collectors.toList());
            return json(obj("docs", page(list, p, 10, false)));
        case "getWordsByNew":
            List<String> ids = comments.stream().filter(c -> u != null && c.get("userId").equals(u.get("userId")))
                    .map(c -> c.get("pageid")).distinct().collect(Collectors.toList());
            return docs(ids.stream().map(AppServer::row).filter(r -> r != null).collect(Collectors.toList()), true);
        case "GetUploadFileServlet":
            if (u == null) {
                return json(obj("result", -6));
            }
            helps.add(0, Map.of("userId", u.get("userId"), "title", "求助：" + p.getOrDefault("userAddress", ""),
                    "city", p.getOrDefault("city", ""), "content", p.getOrDefault("infoDesc", ""), "time", now(),
                    "voice", file == null ? "" : BASE + "/upload/" + keep(file, p)));
            return json(obj("result", 0));
        case "getPublishByUserid":
            return json(obj("publishInfo", helps.stream().filter(h -> u != null && h.get("userId").equals(u.get("userId")))
                    .map(h -> obj("title", h.get("title"), "city", h.get("city"), "content", h.get("content"), "time", h.get("time"),
                            "voice", h.get("voice")))
                    .collect(Collectors.toList())));
        default:
            return null;
        }
    }

    /** Keeps an uploaded file under a new name with the upload's extension (.jpg when it has none); returns the name. */
    static String keep(byte[] file, Map<String, String> p) {
        String fn = p.getOrDefault("filename", "");
        String key = (uploads.size() + 1) + (fn.lastIndexOf('.') < 0 ? ".jpg" : fn.substring(fn.lastIndexOf('.')));
        uploads.put(key, file);
        return key;
    }

    /** Checks and stores a new user; the codes are those RegistActivity maps to its messages. */
    static String regist(Map<String, String> p) {
        String n = p.getOrDefault("username", ""), pw = p.getOrDefault("password", "");
        String ph = p.getOrDefault("phone", ""), em = p.getOrDefault("email", "");
        String c = n.isEmpty() ? "3" : n.length() > 20 ? "14" : !n.matches("[A-Za-z0-9_]+") ? "15" : bad(n) ? "1"
                : user("username", n) != null ? "2" : pw.isEmpty() ? "5" : pw.length() > 16 ? "4"
                : ph.isEmpty() ? "8" : !ph.matches(PHONE) ? "6" : user("mobile", ph) != null ? "7"
                : em.isEmpty() ? "11" : !em.matches(EMAIL) ? "9" : user("email", em) != null ? "10" : "0";
        if (c.equals("0")) {
            users.add(new HashMap<>(Map.of("userId", String.valueOf(10001 + users.size()), "username", n, "name", n,
                    "password", pw, "mobile", ph, "email", em, "head", "")));
        }
        return c;
    }

    /** Changes a user: "" on success, else a change_tips code of ChangeUserinfoActivity. */
    static String update(Map<String, String> u, Map<String, String> p) {
        String pw = p.get("password"), old = p.get("oldPassword"), n = p.get("name"), ph = p.get("mobile"), em = p.get("email");
        Map<String, String> o;
        String c = u == null ? "-1" : pw != null && old == null ? "-3" : pw != null && !old.equals(u.get("password")) ? "-2"
                : pw != null && pw.length() > 16 ? "-4" : n != null && bad(n) ? "1" : n != null && n.length() > 20 ? "-6"
                : ph != null && !ph.matches(PHONE) ? "6" : ph != null && (o = user("mobile", ph)) != null && o != u ? "7"
                : em != null && !em.matches(EMAIL) ? "9"
                : em != null && (o = user("email", em)) != null && o != u ? "10" : "";
        if (c.isEmpty()) {
            String[][] set = {{"password", pw}, {"name", n}, {"mobile", ph}, {"email", em}, {"head", p.get("headimgurl")}};
            for (String[] s : set) {
                if (s[1] != null) {
                    u.put(s[0], s[1]);
                }
            }
        }
        return c;
    }

    static boolean bad(String s) {
        return Arrays.stream(BAD_WORDS).anyMatch(w -> s.toLowerCase().contains(w));
    }

    static Map<String, String> user(String key, String value) {
        return users.stream().filter(u -> u.get(key).equals(value)).findFirst().orElse(null);
    }

    static String[] row(String id) {
        return rows.stream().filter(r -> r[1].equals(id)).findFirst().orElse(null);
    }

    static List<String[]> content(Predicate<String[]> f) {
        return rows.stream().filter(f).collect(Collectors.toList());
    }

    /** The page of rows from start (counted from 1 when oneBased, 0 there meaning the first). */
    static <T> List<T> page(List<T> all, Map<String, String> p, int rows, boolean oneBased) {
        int start = num(p.get("start"), 0);
        start = Math.min(all.size(), Math.max(0, oneBased && start > 0 ? start - 1 : start));
        return all.subList(start, Math.min(all.size(), start + num(p.get("rows"), rows)));
    }

    /** {"docs":[...]}; feed items carry the kind as type "1" warning, "2" breaking, "3" kepu. */
    static String docs(List<String[]> list, boolean feed) {
        return json(obj("docs", list.stream().map(r -> obj("id", r[1], "title", r[4], "brief", r[5], "publishdate", r[3],
                "type", r[0].equals("warn") ? "1" : !r[0].equals("kepu") ? "2" : feed ? "3" : r[2].substring(r[2].indexOf('/') + 1),
                "url", BASE + "/page/" + r[1] + ".html", "imgUrl", r[6].isEmpty() ? "" : BASE + "/img/" + r[6]))
                .collect(Collectors.toList())));
    }

    static String city(String s) {
        return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
    }

    static int num(String s, int d) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return d;
        }
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static void form(String s, Map<String, String> p) {
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) {
                p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }
    }

    /** Puts the text parts into p (and the file name as "filename"); returns the file part. */
    static byte[] multipart(byte[] b, String ct, Map<String, String> p) {
        byte[] sep = ("--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1")).getBytes(ISO_8859_1);
        byte[] file = null;
        for (int i = find(b, sep, 0), e, n; i >= 0; i = n) {
            e = find(b, "\r\n\r\n".getBytes(ISO_8859_1), i);
            n = e < 0 ? -1 : find(b, sep, e);
            if (n < 0) {
                break;
            }
            String head = new String(b, i, e - i, UTF_8);
            byte[] data = Arrays.copyOfRange(b, e + 4, n - 2);
            if (head.contains("filename=\"")) {
                file = data;
                p.put("filename", head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                p.put(head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1"), new String(data, UTF_8));
            }
        }
        return file;
    }

    static int find(byte[] b, byte[] s, int from) {
        outer:
        for (int i = from; i <= b.length - s.length; i++) {
            for (int j = 0; j < s.length; j++) {
                if (b[i + j] != s[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A small one-colour PNG, the colour taken from the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage im = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 120 * 80; i++) {
            im.setRGB(i % 120, i / 120, name.hashCode() & 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    static void html(HttpExchange x, String body) throws IOException {
        send(x, 200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + body
                + "</body></html>").getBytes(UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String json(Object o) {
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof List<?> l) {
            return l.stream().map(AppServer::json).collect(Collectors.joining(",", "[", "]"));
        }
        if (o == null || o instanceof Number) {
            return String.valueOf(o);
        }
        StringBuilder s = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return s.append('"').toString();
    }
}
