/*
 * Stand-in for the app's REST backend, which is not in this repository: a small working server on
 * the JDK's HttpServer with Gson, data in memory, written from the app's own calls. Every answer is
 * the envelope {code, msg, data}; the logged-in user's token comes in the X-Token header.
 * Start it alone: see README.md (127.0.0.1, port 8080 unless a port is given).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class BackendStub {

    public static final String ADMIN_PHONE = "13800000000";
    public static final String ADMIN_PASSWORD = "admin123";
    private static final String[] STATUS_NAMES = {"待审核", "已发布", "已下架", "未通过"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new Gson();
    /** Most recently created or updated first. */
    private static final Comparator<WorkRec> NEWEST_FIRST = Comparator.comparingLong((WorkRec w) -> w.touched).reversed();

    static class UserRec {
        long id;
        String phone, name, role, gender, bio, createTime;
        transient String password;
    }

    static class WorkRec {
        long id, userId, viewCount, flowerCount;
        String title, content, type, imageUrl, createTime, updateTime;
        int status;
        transient long touched;
        transient Set<Long> likes = new LinkedHashSet<>();
    }

    static class CommentRec {
        long id, userId;
        transient long workId;
        String userName, content, createTime;
    }

    static class FeedbackRec {
        long id, userId;
        int status;
        String writerName, content, statusName = "待回复", reply, createTime, replyTime;
    }

    static class Order {
        long workId, userId;
        int flowers;
        boolean paid;
    }

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    /** One request: path groups, query, JSON body and the caller (null for a guest). */
    static class Req {
        Matcher path;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw;
        String contentType, token;
        UserRec user;

        long id() { return Long.parseLong(path.group(1)); }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    interface Handler { Object handle(Req r); }

    private final HttpServer server;
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<Long, UserRec> users = new LinkedHashMap<>();
    private final Map<Long, WorkRec> works = new LinkedHashMap<>();
    private final List<CommentRec> comments = new ArrayList<>();
    private final List<FeedbackRec> feedback = new ArrayList<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long seq;

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://127.0.0.1:" + stub.port()
                + " (admin " + ADMIN_PHONE + " / " + ADMIN_PASSWORD + ")");
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private BackendStub(int port) throws IOException {
        newUser(ADMIN_PHONE, "管理员", "男", ADMIN_PASSWORD, "ADMIN");
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    private void route(String method, String regex, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(regex), h});
    }

    private void routes() {
        route("POST", "/api/auth/register", r -> {
            String phone = r.str("phone");
            phoneFree(phone, 0);
            boolean writer = r.body.has("isWriter") && r.body.get("isWriter").getAsBoolean();
            return newUser(phone, r.str("name"), r.str("gender"), r.str("password"), writer ? "WRITER" : "USER");
        });
        route("POST", "/api/auth/login", r -> {
            UserRec u = users.values().stream().filter(x -> x.phone.equals(r.str("phone"))
                    && x.password.equals(r.str("password"))).findFirst()
                    .orElseThrow(() -> new Fail(400, "手机号或密码错误"));
            String token = UUID.randomUUID().toString();
            tokens.put(token, u.id);
            Map<String, Object> m = new HashMap<>();
            m.put("token", token);
            m.put("user", u);
            return m;
        });
        route("POST", "/api/auth/logout", r -> {
            tokens.remove(r.token);
            return null;
        });
        route("PUT", "/api/users/me", r -> {
            UserRec u = login(r);
            phoneFree(r.str("phone"), u.id);
            u.phone = r.str("phone");
            u.name = r.str("name");
            u.gender = r.str("gender");
            if ("WRITER".equals(u.role) && r.body.has("bio")) u.bio = r.str("bio");
            return u;
        });
        route("PUT", "/api/users/me/password", r -> {
            UserRec u = login(r);
            if (!u.password.equals(r.str("oldPassword"))) throw new Fail(400, "原密码错误");
            u.password = r.str("newPassword");
            return null;
        });

        route("GET", "/api/works/latest", r -> views(r, works.values().stream().filter(w -> w.status == 1)
                .sorted(NEWEST_FIRST)));
        route("GET", "/api/works/my", r -> {
            UserRec u = role(r, "WRITER");
            return views(r, works.values().stream().filter(w -> w.userId == u.id)
                    .sorted(NEWEST_FIRST));
        });
        route("POST", "/api/works", r -> {
            UserRec u = role(r, "WRITER");
            WorkRec w = new WorkRec();
            w.id = ++seq;
            w.userId = u.id;
            w.createTime = now();
            fill(w, r);
            works.put(w.id, w);
            return view(w, u);
        });
        route("GET", "/api/works/(\\d+)", r -> {
            WorkRec w = work(r.id());
            if (w.status != 1 && !(r.user != null && (r.user.id == w.userId || isAdmin(r.user)))) {
                throw new Fail(404, "作品不存在或未发布");
            }
            w.viewCount++;
            return view(w, r.user);
        });
        route("PUT", "/api/works/(\\d+)", r -> {
            WorkRec w = manage(r);
            fill(w, r);
            return view(w, r.user);
        });
        route("DELETE", "/api/works/(\\d+)", r -> {
            removeWork(manage(r));
            return null;
        });
        route("POST", "/api/works/(\\d+)/like", r -> {
            UserRec u = login(r);
            WorkRec w = work(r.id());
            boolean liked = !w.likes.remove(u.id);
            if (liked) w.likes.add(u.id);
            Map<String, Object> m = new HashMap<>();
            m.put("liked", liked);
            m.put("likeCount", w.likes.size());
            return m;
        });
        route("GET", "/api/works/(\\d+)/engagement", r -> {
            WorkRec w = work(r.id());
            Map<String, Object> m = new HashMap<>();
            m.put("likeCount", w.likes.size());
            m.put("liked", r.user != null && w.likes.contains(r.user.id));
            m.put("flowerCount", w.flowerCount);
            m.put("likers", people(w.likes));
            m.put("flowerSenders", people(orders.values().stream().filter(o -> o.paid && o.workId == w.id)
                    .map(o -> o.userId).collect(Collectors.toCollection(LinkedHashSet::new))));
            return m;
        });
        route("POST", "/api/works/(\\d+)/flowers", r -> {
            UserRec u = login(r);
            WorkRec w = work(r.id());
            int flowers = r.body.has("flowers") ? r.body.get("flowers").getAsInt() : 0;
            if (flowers != 3 && flowers != 5 && flowers != 7) throw new Fail(400, "请选择 3、5 或 7 朵的套餐");
            Order o = new Order();
            o.workId = w.id;
            o.userId = u.id;
            o.flowers = flowers;
            String no = "F" + System.currentTimeMillis() + (++seq);
            orders.put(no, o);
            return Map.of("outTradeNo", no);
        });
        route("POST", "/api/works/(\\d+)/flowers/pay", r -> {
            login(r);
            WorkRec w = work(r.id());
            Order o = orders.get(String.valueOf(r.str("outTradeNo")));
            if (o == null || o.workId != w.id) throw new Fail(400, "订单不存在");
            if (o.paid) throw new Fail(400, "订单已支付");
            o.paid = true;
            w.flowerCount += o.flowers;
            return Map.of("flowerCount", w.flowerCount);
        });
        route("GET", "/api/works/(\\d+)/comments", r -> {
            long id = work(r.id()).id;
            List<CommentRec> list = comments.stream().filter(c -> c.workId == id).collect(Collectors.toList());
            Collections.reverse(list);
            return list;
        });
        route("POST", "/api/works/(\\d+)/comments", r -> {
            UserRec u = login(r);
            WorkRec w = work(r.id());
            String content = required(r, "content", "评论内容不能为空");
            CommentRec c = new CommentRec();
            c.id = ++seq;
            c.workId = w.id;
            c.userId = u.id;
            c.userName = u.name;
            c.content = content;
            c.createTime = now();
            comments.add(c);
            return c;
        });
        route("GET", "/api/writers", r -> users.values().stream().filter(u -> "WRITER".equals(u.role)).map(u -> {
            List<WorkRec> own = works.values().stream().filter(w -> w.userId == u.id && w.status == 1)
                    .sorted(NEWEST_FIRST)
                    .collect(Collectors.toList());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", u.id);
            m.put("name", u.name);
            m.put("bio", u.bio);
            m.put("worksCount", own.size());
            if (!own.isEmpty()) {
                m.put("latestWorkId", own.get(0).id);
                m.put("latestWorkTitle", own.get(0).title);
            }
            return m;
        }).collect(Collectors.toList()));

        route("POST", "/api/feedback", r -> {
            UserRec u = role(r, "WRITER");
            String content = required(r, "content", "反馈内容不能为空");
            FeedbackRec f = new FeedbackRec();
            f.id = ++seq;
            f.userId = u.id;
            f.writerName = u.name;
            f.content = content;
            f.createTime = now();
            feedback.add(0, f);
            return f;
        });
        route("GET", "/api/feedback/my", r -> {
            UserRec u = role(r, "WRITER");
            return feedback.stream().filter(f -> f.userId == u.id).collect(Collectors.toList());
        });
        route("GET", "/api/admin/feedback", r -> {
            String st = r.query.get("status");
            return feedback.stream().filter(f -> st == null || String.valueOf(f.status).equals(st))
                    .collect(Collectors.toList());
        });
        route("PUT", "/api/admin/feedback/(\\d+)/reply", r -> {
            FeedbackRec f = feedback.stream().filter(x -> x.id == r.id()).findFirst()
                    .orElseThrow(() -> new Fail(404, "反馈不存在"));
            String content = required(r, "content", "回信内容不能为空");
            f.reply = content;
            f.status = 1;
            f.statusName = "已回复";
            f.replyTime = now();
            return f;
        });

        route("GET", "/api/admin/works", r -> {
            String st = r.query.get("status");
            return views(r, works.values().stream().filter(w -> st == null || String.valueOf(w.status).equals(st))
                    .sorted(NEWEST_FIRST));
        });
        route("PUT", "/api/admin/works/(\\d+)/review", r -> {
            WorkRec w = work(r.id());
            if (w.status != 0) throw new Fail(400, "该作品不在待审核状态");
            String action = r.str("action");
            if (!"approve".equals(action) && !"reject".equals(action)) throw new Fail(400, "未知的审核操作");
            return setStatus(w, "approve".equals(action) ? 1 : 3, r);
        });
        route("PUT", "/api/admin/works/(\\d+)/take-down", r -> {
            WorkRec w = work(r.id());
            if (w.status != 1) throw new Fail(400, "只有已发布的作品可以下架");
            return setStatus(w, 2, r);
        });
        route("PUT", "/api/admin/works/(\\d+)/publish", r -> {
            WorkRec w = work(r.id());
            if (w.status != 2 && w.status != 3) throw new Fail(400, "只有已下架或未通过的作品可以重新上架");
            return setStatus(w, 1, r);
        });

        route("GET", "/api/admin/users", r -> {
            String k = r.query.getOrDefault("keyword", "");
            return users.values().stream().filter(u -> u.name.contains(k) || u.phone.contains(k))
                    .collect(Collectors.toList());
        });
        route("POST", "/api/admin/users", r -> {
            phoneFree(r.str("phone"), 0);
            UserRec u = newUser(r.str("phone"), r.str("name"), r.str("gender"), r.str("password"), roleOf(r));
            u.bio = r.str("bio");
            return u;
        });
        route("PUT", "/api/admin/users/(\\d+)", r -> {
            UserRec u = user(r.id());
            phoneFree(r.str("phone"), u.id);
            u.phone = r.str("phone");
            u.name = r.str("name");
            u.gender = r.str("gender");
            u.role = roleOf(r);
            u.bio = r.str("bio");
            return u;
        });
        route("PUT", "/api/admin/users/(\\d+)/password-reset", r -> {
            user(r.id()).password = "666666";
            return "密码已重置为 666666";
        });
        route("DELETE", "/api/admin/users/(\\d+)", r -> {
            UserRec u = user(r.id());
            new ArrayList<>(works.values()).stream().filter(w -> w.userId == u.id).forEach(this::removeWork);
            comments.removeIf(c -> c.userId == u.id);
            works.values().forEach(w -> w.likes.remove(u.id));
            tokens.values().removeIf(id -> id == u.id);
            users.remove(u.id);
            return null;
        });

        route("POST", "/api/files/upload", r -> {
            login(r);
            String name = "f" + (++seq) + "_" + UUID.randomUUID().toString().substring(0, 8);
            files.put(name, filePart(r));
            return Map.of("url", "/files/" + name);
        });
    }

    // ---------------- rules ----------------

    private UserRec newUser(String phone, String name, String gender, String password, String role) {
        UserRec u = new UserRec();
        u.id = ++seq;
        u.phone = phone;
        u.name = name;
        u.gender = gender;
        u.password = password;
        u.role = role;
        u.createTime = now();
        users.put(u.id, u);
        return u;
    }

    private void phoneFree(String phone, long self) {
        if (users.values().stream().anyMatch(u -> u.phone.equals(phone) && u.id != self)) {
            throw new Fail(400, "该手机号已被注册");
        }
    }

    /** The trimmed text of a field that must not be blank. */
    private static String required(Req r, String key, String msg) {
        String v = r.str(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, msg);
        return v.trim();
    }

    private static String roleOf(Req r) {
        String role = r.str("role");
        return "WRITER".equals(role) || "ADMIN".equals(role) ? role : "USER";
    }

    private static boolean isAdmin(UserRec u) { return "ADMIN".equals(u.role); }

    private static UserRec login(Req r) {
        if (r.user == null) throw new Fail(401, "请先登录");
        return r.user;
    }

    private static UserRec role(Req r, String role) {
        UserRec u = login(r);
        if (!role.equals(u.role)) throw new Fail(403, "ADMIN".equals(role) ? "仅管理员可用" : "仅作家可用");
        return u;
    }

    private UserRec user(long id) {
        UserRec u = users.get(id);
        if (u == null) throw new Fail(404, "用户不存在");
        return u;
    }

    private WorkRec work(long id) {
        WorkRec w = works.get(id);
        if (w == null) throw new Fail(404, "作品不存在");
        return w;
    }

    /** The work's owner or an admin. */
    private WorkRec manage(Req r) {
        UserRec u = login(r);
        WorkRec w = work(r.id());
        if (w.userId != u.id && !isAdmin(u)) throw new Fail(403, "只能管理自己的作品");
        return w;
    }

    private void fill(WorkRec w, Req r) {
        w.type = r.str("type");
        w.title = required(r, "title", "标题不能为空");
        w.content = r.str("content");
        w.imageUrl = r.str("imageUrl");
        touch(w);
    }

    private Object setStatus(WorkRec w, int status, Req r) {
        w.status = status;
        touch(w);
        return view(w, r.user);
    }

    private void touch(WorkRec w) {
        w.updateTime = now();
        w.touched = ++seq;
    }

    private void removeWork(WorkRec w) {
        works.remove(w.id);
        comments.removeIf(c -> c.workId == w.id);
        orders.values().removeIf(o -> o.workId == w.id);
    }

    private List<Object> views(Req r, java.util.stream.Stream<WorkRec> s) {
        return s.map(w -> view(w, r.user)).collect(Collectors.toList());
    }

    private JsonObject view(WorkRec w, UserRec caller) {
        JsonObject o = GSON.toJsonTree(w).getAsJsonObject();
        UserRec author = users.get(w.userId);
        o.addProperty("authorName", author == null ? null : author.name);
        o.addProperty("statusName", STATUS_NAMES[w.status]);
        o.addProperty("likeCount", w.likes.size());
        o.addProperty("commentCount", comments.stream().filter(c -> c.workId == w.id).count());
        o.addProperty("liked", caller != null && w.likes.contains(caller.id));
        return o;
    }

    private List<Map<String, Object>> people(Set<Long> ids) {
        return ids.stream().map(users::get).filter(u -> u != null).map(u -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", u.id);
            m.put("name", u.name);
            m.put("initial", u.name == null || u.name.isEmpty() ? "" : u.name.substring(0, 1));
            return m;
        }).collect(Collectors.toList());
    }

    private static String now() { return LocalDateTime.now().format(TIME); }

    /** The bytes of the multipart part named "file". */
    private static byte[] filePart(Req r) {
        String ct = r.contentType == null ? "" : r.contentType;
        int b = ct.indexOf("boundary=");
        if (b < 0) throw new Fail(400, "请上传文件");
        String boundary = "--" + ct.substring(b + 9).replace("\"", "");
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"file\"")) {
                String data = part.substring(head + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                return data.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        throw new Fail(400, "请上传文件");
    }

    // ---------------- HTTP ----------------

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                byte[] data = files.get(path.substring(7));
                if (data == null) throw new Fail(404, "文件不存在");
                String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
                send(ex, 200, type == null ? "application/octet-stream" : type, data);
                return;
            }
            Req r = new Req();
            r.raw = ex.getRequestBody().readAllBytes();
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.token = ex.getRequestHeaders().getFirst("X-Token");
            Long uid = r.token == null ? null : tokens.get(r.token);
            r.user = uid == null ? null : users.get(uid);
            String q = ex.getRequestURI().getRawQuery();
            for (String kv : q == null ? new String[0] : q.split("&")) {
                String[] p = kv.split("=", 2);
                r.query.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
                        p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
            if (r.contentType != null && r.contentType.startsWith("application/json") && r.raw.length > 0) {
                JsonElement e = JsonParser.parseString(new String(r.raw, StandardCharsets.UTF_8));
                if (e.isJsonObject()) r.body = e.getAsJsonObject();
            }
            if (path.startsWith("/api/admin/")) role(r, "ADMIN");
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(path);
                if (route[0].equals(ex.getRequestMethod()) && m.matches()) {
                    r.path = m;
                    reply(ex, 200, "ok", ((Handler) route[2]).handle(r));
                    return;
                }
            }
            throw new Fail(404, "接口不存在");
        } catch (Fail f) {
            reply(ex, f.status, f.getMessage(), null);
        } catch (RuntimeException e) {
            reply(ex, 400, "请求有误：" + e.getMessage(), null);
        }
    }

    private static void reply(HttpExchange ex, int status, String msg, Object data) throws IOException {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("code", status);
        env.put("msg", msg);
        env.put("data", data);
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
