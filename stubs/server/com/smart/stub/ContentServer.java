/*
 * Stand-in for the app's content server, which can't be had. The tests and the launcher start it
 * in-process (ContentServer.start()) on a free local port and point the JVM's http.proxyHost /
 * http.proxyPort at it, so every request to the app's fixed hosts arrives here and is answered by
 * path, whatever the host. Seed content comes from seed.json beside this class; state lives in
 * memory for the run and every list is computed from it.
 */
package com.smart.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ContentServer {

    private static final String MEDIA = "http://www.media-portal.example/";
    private static final String FILES = "http://www.upload-server.example/files/";
    private static final int PAGE = 10;
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern INT = Pattern.compile("^-?\\d+");

    private record Reply(int code, String type, byte[] body) {}

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final List<JsonObject> news, activities, users, posts, comments;
    private final JsonObject version;
    private final Map<Integer, byte[]> files = new HashMap<>();

    private ContentServer() throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                ContentServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, JsonObject.class);
        }
        news = objects("news");
        activities = objects("activities");
        users = objects("users");
        posts = objects("posts");
        comments = objects("comments");
        version = seed.getAsJsonObject("version");
        version.addProperty("status", 1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Binds 127.0.0.1 on a free port, loads the seed and starts serving. */
    public static ContentServer start() {
        try {
            return new ContentServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Changes what version.php offers as the newest version. */
    public synchronized void setNewestVersion(int code, String name) {
        version.addProperty("code", code);
        version.addProperty("name", name);
    }

    public synchronized int postCount(int lmid) {
        return (int) posts.stream().filter(p -> num(p, "lmid") == lmid).count();
    }

    /** A copy of the stored user with this login name, or null. */
    public synchronized JsonObject user(String username) {
        JsonObject u = find(users, "name", username);
        return u == null ? null : u.deepCopy();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            byte[] file = null;
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    file = multipart(body, boundary(type), params);
                } else {
                    query(new String(body, StandardCharsets.UTF_8), params);
                }
            }
            query(ex.getRequestURI().getRawQuery(), params);
            Reply r = answer(ex.getRequestURI().getPath(), params, file);
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
            ex.getResponseBody().write(r.body());
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private synchronized Reply answer(String path, Map<String, String> p, byte[] file) {
        int last = num(p.get("id"));
        switch (path) {
            case "/do/myapi/startimg.php": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("startimg")) {
                    JsonObject o = new JsonObject();
                    o.add("picurl", e);
                    list.add(o);
                }
                return result(list);
            }
            case "/do/myapi/index.php": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("home")) {
                    JsonObject section = new JsonObject();
                    section.addProperty("name", colName(e.getAsInt()));
                    JsonArray items = new JsonArray();
                    // newest first: the first one is the large item
                    page(news, n -> num(n, "lmid") == e.getAsInt(), -1).stream().limit(4)
                            .forEach(n -> items.add(homeItem(n)));
                    section.add("listdata", items);
                    list.add(section);
                }
                return result(list);
            }
            case "/do/myapi/index_top.php": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonArray("top")) {
                    list.add(topImg(find(news, "id", e.getAsInt())));
                }
                return result(list);
            }
            case "/do/myapi/xwimg.php":
                return result(page(news, n -> num(n, "lmid") == num(p.get("id")), -1).stream().limit(3)
                        .map(this::topImg).collect(Collectors.toList()));
            case "/do/myapi/xwlm.php":
                return result(objects("newsCols"));
            case "/do/myapi/splm.php":
                return result(objects("videoCols"));
            case "/do/myapi/baoliaolm.php":
                return result(objects("talkCols"));
            case "/do/myapi/getsublmbyid.php": {
                JsonArray subs = seed.getAsJsonObject("subCols").getAsJsonArray(p.getOrDefault("lmid", ""));
                return result(subs == null ? List.of() : objects(subs));
            }
            case "/do/myapi/livelist.php":
                return result(objects("live"));
            case "/do/myapi/radiolist.php":
                return result(objects("radio"));
            case "/do/myapi/xwlist.php":
                return result(page(news, n -> num(n, "lmid") == num(p.get("lmid")), last).stream()
                        .map(this::newsItem).collect(Collectors.toList()));
            case "/do/myapi/hdlist.php":
                return result(page(activities, a -> true, last).stream()
                        .map(this::newsItem).collect(Collectors.toList()));
            case "/do/myapi/vodhow.php": {
                JsonObject item = item(num(p.get("id")));
                if (item == null) {
                    return fail("内容不存在");
                }
                JsonObject vod = new JsonObject();
                vod.addProperty("picurl", firstPic(item));
                vod.add("title", item.get("title"));
                vod.add("posttime", item.get("posttime"));
                String vodid = item.get("vodid").getAsString();
                vod.addProperty("ios", item.has("ios") ? item.get("ios").getAsString()
                        : vodid.isEmpty() ? "" : MEDIA + "vod/" + vodid + ".mp4");
                vod.addProperty("type", item.has("type") ? num(item, "type") : 0);
                return result(List.of(vod));
            }
            case "/do/myapi/conmmentlist.php":
                return result(page(comments, c -> num(c, "aid") == num(p.get("aid")), last).stream()
                        .map(c -> pick(c, "id", "content", "posttime", "username")).collect(Collectors.toList()));
            case "/do/myapi/conmment.php": {
                JsonObject u = find(users, "id", num(p.get("uid")));
                if (u == null) {
                    return fail("用户不存在");
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", nextId(comments));
                c.addProperty("aid", num(p.get("id")));
                c.addProperty("content", p.getOrDefault("content", ""));
                c.addProperty("posttime", System.currentTimeMillis() / 1000);
                c.add("username", u.get("name"));
                comments.add(c);
                return uploaded("评论成功", "");
            }
            case "/do/myapi/baoliao.php":
                return result(page(posts, b -> num(b, "lmid") == num(p.get("lmid")), last).stream()
                        .map(b -> pick(b, "id", "username", "icon", "message", "picurl", "type", "posttime"))
                        .collect(Collectors.toList()));
            case "/do/myapi/upload.php": {
                JsonObject u = find(users, "id", num(p.get("uid")));
                if (u == null) {
                    return fail("用户不存在");
                }
                JsonObject b = new JsonObject();
                b.addProperty("id", nextId(posts));
                b.addProperty("lmid", num(p.get("lmid")));
                b.add("username", u.get("name"));
                b.add("icon", u.get("icon"));
                b.addProperty("message", p.getOrDefault("message", ""));
                b.addProperty("picurl", file == null ? "" : FILES + store(file));
                b.addProperty("type", p.getOrDefault("type", "image"));
                b.addProperty("posttime", System.currentTimeMillis() / 1000);
                posts.add(b);
                return uploaded("上传成功", u.get("icon").getAsString());
            }
            case "/do/myapi/icon.php": {
                JsonObject u = find(users, "id", num(p.get("uid")));
                if (u == null) {
                    return fail("用户不存在");
                }
                if (file == null) {
                    return fail("没有收到图片");
                }
                u.addProperty("icon", FILES + store(file) + ".jpg");
                return uploaded("上传成功", u.get("icon").getAsString());
            }
            case "/do/myapi/reg.php": {
                if (find(users, "name", p.get("username")) != null) {
                    return fail("用户名已存在");
                }
                JsonObject u = new JsonObject();
                u.addProperty("id", nextId(users));
                u.addProperty("name", p.getOrDefault("username", ""));
                u.addProperty("password", p.getOrDefault("password", ""));
                u.addProperty("truename", p.getOrDefault("truename", ""));
                u.addProperty("sex", num(p.get("sex")));
                u.addProperty("email", p.getOrDefault("email", ""));
                u.addProperty("icon", "");
                u.addProperty("question", "");
                users.add(u);
                return userResult(u);
            }
            case "/do/myapi/login.php": {
                JsonObject u = find(users, "name", p.get("username"));
                if (u == null || !u.get("password").getAsString().equals(p.get("password"))) {
                    return fail("用户名或密码错误");
                }
                return userResult(u);
            }
            case "/do/myapi/member.php": {
                JsonObject u = find(users, "id", num(p.get("uid")));
                return u == null ? fail("用户不存在") : userResult(u);
            }
            case "/do/myapi/memberinfo.php": {
                JsonObject u = find(users, "id", num(p.get("uid")));
                if (u == null) {
                    return fail("用户不存在");
                }
                if (p.containsKey("oldpassword") && !u.get("password").getAsString().equals(p.get("oldpassword"))) {
                    return fail("原密码错误");
                }
                for (String key : new String[] {"sex", "password", "truename", "email", "question"}) {
                    if (p.containsKey(key)) {
                        if (key.equals("sex")) {
                            u.addProperty(key, num(p.get(key)));
                        } else {
                            u.addProperty(key, p.get(key));
                        }
                    }
                }
                JsonObject r = new JsonObject();
                r.addProperty("status", 1);
                r.addProperty("msg", "修改成功");
                return json(r);
            }
            case "/do/myapi/version.php":
                return json(version);
            case "/wap/showcontent.php":
            case "/wap/showcontentatc.php":
            case "/wap/showplay.php":
            case "/wap/showplayatc.php":
                return article(item(num(p.get("id"))));
            case "/bbs/discuz_login_api.php":
                return forum(p.get("username"), p.get("password"));
            default:
                break;
        }
        if (path.startsWith("/files/")) {
            byte[] data = files.get(num(path.substring("/files/".length()).replace(".jpg", "")));
            if (data != null) {
                return new Reply(200, path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", data);
            }
        } else if (path.startsWith("/pic/") || path.matches(".*\\.(png|jpg|jpeg)$")) {
            return new Reply(200, "image/png", png(path.hashCode(), 64, 36));
        }
        return new Reply(404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
    }

    // ---- answers ----

    private Reply json(JsonObject o) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private Reply result(List<JsonObject> list) {
        JsonObject r = new JsonObject();
        r.addProperty("status", list.isEmpty() ? 0 : 1);
        r.addProperty("msg", list.isEmpty() ? "暂无数据" : "");
        JsonArray a = new JsonArray();
        list.forEach(o -> a.add(o.deepCopy()));
        r.add("list", a);
        return json(r);
    }

    private Reply fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        r.addProperty("msg", msg);
        return json(r);
    }

    private Reply uploaded(String msg, String icon) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        r.addProperty("msg", msg);
        r.addProperty("icon", icon);
        return json(r);
    }

    private Reply userResult(JsonObject u) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        r.addProperty("msg", "");
        r.add("user", u.deepCopy());
        return json(r);
    }

    private Reply article(JsonObject item) {
        if (item == null) {
            return html(404, "<p>内容不存在</p>");
        }
        return html(200, "<h3>" + esc(item.get("title").getAsString()) + "</h3>\n<img src=\"" + firstPic(item)
                + "\" style=\"width:100%\">\n<p>" + esc(item.get("description").getAsString()) + "</p>");
    }

    private Reply forum(String username, String password) {
        JsonObject u = find(users, "name", username);
        String who = u != null && u.get("password").getAsString().equals(password)
                ? "欢迎, " + esc(u.get("truename").getAsString()) : "欢迎, 游客。登录后才能发帖";
        return html(200, "<h3>江油帮</h3>\n<p>" + who + "</p>\n<form method=\"post\" enctype=\"multipart/form-data\">"
                + "<textarea name=\"message\"></textarea><input type=\"file\" name=\"onefile\">"
                + "<input type=\"submit\" value=\"发帖\"></form>");
    }

    private Reply html(int code, String body) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head>\n<body>\n" + body + "\n</body></html>\n";
        return new Reply(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- state helpers ----

    private List<JsonObject> objects(String key) {
        return objects(seed.getAsJsonArray(key));
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        a.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    /** Items passing the filter, newest (highest id) first, the page after the id `last` (-1: first page). */
    private static List<JsonObject> page(List<JsonObject> all, Predicate<JsonObject> in, int last) {
        return all.stream().filter(in).filter(o -> last < 0 || num(o, "id") < last)
                .sorted(Comparator.comparingInt((JsonObject o) -> num(o, "id")).reversed())
                .limit(PAGE).collect(Collectors.toList());
    }

    private JsonObject item(int id) {
        JsonObject n = find(news, "id", id);
        return n != null ? n : find(activities, "id", id);
    }

    private static JsonObject find(List<JsonObject> list, String key, Object value) {
        for (JsonObject o : list) {
            if (value != null && o.get(key).getAsString().equals(value.toString())) {
                return o;
            }
        }
        return null;
    }

    private static int nextId(List<JsonObject> list) {
        return list.stream().mapToInt(o -> num(o, "id")).max().orElse(0) + 1;
    }

    private int store(byte[] data) {
        int n = files.size() + 1;
        files.put(n, data);
        return n;
    }

    private String colName(int lmid) {
        List<JsonObject> cols = objects("newsCols");
        seed.getAsJsonObject("subCols").entrySet().forEach(e -> cols.addAll(objects(e.getValue().getAsJsonArray())));
        JsonObject c = find(cols, "id", lmid);
        return c == null ? "" : c.get("name").getAsString();
    }

    private JsonObject newsItem(JsonObject n) {
        return pick(n, "id", "title", "picurl", "vodid", "posttime", "hits", "description", "ifvote");
    }

    private JsonObject homeItem(JsonObject n) {
        JsonObject o = pick(n, "id", "title", "vodid", "posttime");
        o.addProperty("picurl", firstPic(n));
        return o;
    }

    private JsonObject topImg(JsonObject n) {
        JsonObject o = pick(n, "id", "title", "description", "vodid", "posttime", "ifvote");
        o.addProperty("picurl", firstPic(n));
        return o;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.add(k, from.get(k).deepCopy());
        }
        return o;
    }

    private static String firstPic(JsonObject item) {
        JsonArray pics = item.getAsJsonArray("picurl");
        return pics.isEmpty() ? "" : pics.get(0).getAsString();
    }

    private static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    /** Leading integer of a parameter, -1 when there is none. */
    private static int num(String s) {
        Matcher m = INT.matcher(s == null ? "" : s.trim());
        return m.find() ? Integer.parseInt(m.group()) : -1;
    }

    // ---- request parsing ----

    /** Adds the pairs of a query or form body. */
    private static void query(String raw, Map<String, String> into) {
        if (raw == null) {
            return;
        }
        for (String kv : raw.split("&")) {
            if (!kv.isEmpty()) {
                int eq = kv.indexOf('=');
                into.putIfAbsent(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String boundary(String contentType) {
        String b = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        b = b.contains(";") ? b.substring(0, b.indexOf(';')) : b;
        return b.trim().replace("\"", "");
    }

    /** Puts the text fields into `into` and returns the bytes of the "onefile" part (null when absent). */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> into) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int head = indexOf(body, headEnd, start);
            int next = head < 0 ? -1 : indexOf(body, delim, head + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            Matcher m = NAME.matcher(headers);
            String name = m.find() ? m.group(1) : "";
            if (headers.contains("filename=")) {
                if (name.equals("onefile") && content.length > 0) {
                    file = content;
                }
            } else {
                into.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return file;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- pictures ----

    /** A w x h PNG of one colour taken from `seed` (kept light enough to tell apart). */
    private static byte[] png(int seed, int w, int h) {
        byte[] rgb = {(byte) (0x50 + (seed & 0x9f)), (byte) (0x50 + ((seed >> 8) & 0x9f)), (byte) (0x50 + ((seed >> 16) & 0x9f))};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                raw.writeBytes(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
