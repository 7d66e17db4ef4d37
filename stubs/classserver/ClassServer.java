package classserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN for the class API server, which can't be had. A small working HTTP server on 127.0.0.1
 * that answers the six requests of hjclasstv's API.kt (free classes, my classes by token, lessons of
 * my class by POST class_lesson_list with status 10, lessons of a free class, study record, update
 * info) and serves class icons, lesson packages (zips made from the lesson folders it holds) and the
 * update package. Every answer is computed from the data files in its data folder
 * (stubs/classserver/data: users.json, classes.json, version.json, records.json which it updates,
 * icons/, lessons/, update/). An unknown token is refused with status 401; the free lists need none.
 * Start: java -cp target/classes:gson.jar classserver.ClassServer [port] [dataDir]; it prints the
 * base URLs to hand to API's setBASE_URL_* setters.
 */
public class ClassServer {
    public static final int STATUS_TOKEN_REFUSED = 401;
    public static final int STATUS_NOT_FOUND = 404;

    private final File dataDir;
    private final HttpServer server;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public ClassServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String token = ex.getRequestHeaders().getFirst("Access-Token");
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            JsonObject answer;
            if (path.equals("/mobile/4.0/class/FreeClass")) {
                answer = classList(null, base);
            } else if (path.equals("/mobile/4.0/class/myclass")) {
                JsonObject user = user(token);
                answer = user == null ? refused() : classList(user, base);
            } else if (path.equals("/mobile/4.0/class/GetExperienceLesson")) {
                JsonObject cls = findClass(parseLong(query.get("classId")));
                JsonObject user = user(token);
                answer = user == null && token != null && !token.isEmpty() ? refused()
                        : cls == null || !cls.get("free").getAsBoolean() ? status(STATUS_NOT_FOUND, "no such free class")
                        : lessonList(cls, user, 0, base);
            } else if (path.equals("/mobile/3.0/")) {
                JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject data = req.getAsJsonObject("data");
                JsonObject user = user(data.has("token") ? data.get("token").getAsString() : null);
                String action = req.get("action").getAsString();
                if (user == null) {
                    answer = refused();
                } else if (action.equals("class_lesson_list")) {
                    long classId = data.get("class_id").getAsLong();
                    JsonObject cls = findClass(classId);
                    answer = cls == null || !hasClass(user, classId) ? status(STATUS_NOT_FOUND, "not your class")
                            : lessonList(cls, user, 10, base);
                } else if (action.equals("lesson_record")) {
                    answer = record(user, data.getAsJsonArray("syn_data"));
                } else {
                    answer = status(STATUS_NOT_FOUND, "unknown action");
                }
            } else if (path.equals("/mobileapp/appUpmobile.ashx")) {
                JsonObject v = read("version.json").getAsJsonObject();
                JsonObject d = new JsonObject();
                d.addProperty("ver", v.get("ver").getAsInt());
                d.addProperty("url", base + "files/update/" + v.get("package").getAsString() + ".apk");
                for (String k : new String[]{"desc", "title", "dateadded", "force_upgrade"}) d.add(k, v.get(k));
                answer = status(0, "ok");
                answer.add("data", d);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private JsonObject refused() {
        return status(STATUS_TOKEN_REFUSED, "token refused");
    }

    private JsonObject user(String token) throws IOException {
        if (token == null || token.isEmpty()) return null;
        for (JsonElement e : read("users.json").getAsJsonArray()) {
            if (token.equals(e.getAsJsonObject().get("token").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private boolean hasClass(JsonObject user, long classId) {
        for (JsonElement e : user.getAsJsonArray("classes")) if (e.getAsLong() == classId) return true;
        return false;
    }

    private JsonObject findClass(long classId) throws IOException {
        for (JsonElement e : read("classes.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("class_id").getAsLong() == classId) return e.getAsJsonObject();
        }
        return null;
    }

    /** Free classes when user is null, else the user's classes. */
    private JsonObject classList(JsonObject user, String base) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : read("classes.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            long id = c.get("class_id").getAsLong();
            if (user == null ? !c.get("free").getAsBoolean() : !hasClass(user, id)) continue;
            int lessons = 0;
            for (JsonElement u : c.getAsJsonArray("units")) lessons += u.getAsJsonObject().getAsJsonArray("lessons").size();
            JsonObject o = new JsonObject();
            o.addProperty("class_id", id);
            o.addProperty("class_name", c.get("class_name").getAsString());
            o.addProperty("class_big_icon_url", base + "files/icons/" + c.get("icon").getAsString());
            o.add("class_open_time", c.get("open_time"));
            o.add("class_end_time", c.get("end_time"));
            o.add("class_valid_date", c.get("valid_date"));
            o.addProperty("total_lesson_num", lessons);
            list.add(o);
        }
        JsonObject content = new JsonObject();
        content.add("class_list", list);
        JsonObject answer = status(0, "ok");
        answer.add("content", content);
        return answer;
    }

    private JsonObject lessonList(JsonObject cls, JsonObject user, int okStatus, String base) throws IOException {
        JsonObject studied = user == null ? new JsonObject()
                : read("records.json").getAsJsonObject().getAsJsonObject(user.get("user_id").getAsString());
        if (studied == null) studied = new JsonObject();
        JsonArray units = new JsonArray();
        int num = 0;
        for (JsonElement ue : cls.getAsJsonArray("units")) {
            JsonArray lessons = new JsonArray();
            for (JsonElement le : ue.getAsJsonObject().getAsJsonArray("lessons")) {
                JsonObject l = le.getAsJsonObject();
                String id = l.get("lesson_id").getAsString();
                JsonObject rec = studied.getAsJsonObject(id);
                JsonObject o = new JsonObject();
                o.addProperty("lesson_id", l.get("lesson_id").getAsLong());
                o.add("lesson_name", l.get("lesson_name"));
                o.addProperty("lesson_score", 0);
                o.addProperty("lesson_correct_rate", 0);
                o.addProperty("lesson_study_time", rec == null ? 0 : rec.get("study_time").getAsInt());
                o.add("lesson_play_time", l.get("play_time"));
                o.addProperty("lesson_download_path", base + "files/lessons/" + id + ".zip");
                o.addProperty("isonline_play", false);
                o.addProperty("lesson_type", cls.get("free").getAsBoolean() ? 1 : 0);
                o.add("media_type", l.get("media_type"));
                o.addProperty("is_study", rec != null);
                o.add("is_lock", l.get("is_lock"));
                o.addProperty("is_clearance_lock", false);
                o.addProperty("is_draft", false);
                o.add("lesson_version", l.get("lesson_version"));
                o.addProperty("lesson_num", ++num);
                o.addProperty("is_captions", false);
                o.add("encryptkey", cls.get("encryptkey"));
                o.add("publish_date", l.get("publish_date"));
                lessons.add(o);
            }
            JsonObject u = new JsonObject();
            u.add("unit_name", ue.getAsJsonObject().get("unit_name"));
            u.add("lesson_list", lessons);
            units.add(u);
        }
        JsonObject content = new JsonObject();
        content.add("unit_list", units);
        JsonObject answer = status(okStatus, "ok");
        answer.add("content", content);
        return answer;
    }

    private synchronized JsonObject record(JsonObject user, JsonArray syn) throws IOException {
        JsonObject all = read("records.json").getAsJsonObject();
        String uid = user.get("user_id").getAsString();
        JsonObject mine = all.getAsJsonObject(uid);
        if (mine == null) {
            mine = new JsonObject();
            all.add(uid, mine);
        }
        for (JsonElement e : syn) {
            JsonObject s = e.getAsJsonObject();
            if (findClass(s.get("class_id").getAsLong()) == null) return status(STATUS_NOT_FOUND, "no such class");
            String lessonId = s.get("lesson_id").getAsString();
            JsonObject rec = mine.getAsJsonObject(lessonId);
            int total = (rec == null ? 0 : rec.get("study_time").getAsInt()) + s.get("study_time").getAsInt();
            rec = new JsonObject();
            rec.add("class_id", s.get("class_id"));
            rec.addProperty("study_time", total);
            mine.add(lessonId, rec);
        }
        Files.write(new File(dataDir, "records.json").toPath(), gson.toJson(all).getBytes(StandardCharsets.UTF_8));
        return status(0, "recorded");
    }

    /** icons/<name>, lessons/<lessonId>.zip (zipped lesson folder), update/<package>.apk (zipped folder). */
    private void serveFile(HttpExchange ex, String rel) throws IOException {
        byte[] data = null;
        if (rel.startsWith("icons/") && !rel.contains("..")) {
            File f = new File(dataDir, rel);
            if (f.isFile()) data = Files.readAllBytes(f.toPath());
        } else if (rel.startsWith("lessons/") && rel.endsWith(".zip")) {
            String id = rel.substring("lessons/".length(), rel.length() - 4);
            String folder = lessonFolder(id);
            if (folder != null) data = zip(new File(dataDir, "lessons/" + folder));
        } else if (rel.startsWith("update/") && rel.endsWith(".apk")) {
            String pkg = read("version.json").getAsJsonObject().get("package").getAsString();
            if (rel.equals("update/" + pkg + ".apk")) data = zip(new File(dataDir, "update/" + pkg));
        }
        if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "application/octet-stream", data);
    }

    private String lessonFolder(String lessonId) throws IOException {
        for (JsonElement c : read("classes.json").getAsJsonArray())
            for (JsonElement u : c.getAsJsonObject().getAsJsonArray("units"))
                for (JsonElement l : u.getAsJsonObject().getAsJsonArray("lessons"))
                    if (l.getAsJsonObject().get("lesson_id").getAsString().equals(lessonId))
                        return l.getAsJsonObject().get("folder").getAsString();
        return null;
    }

    private static byte[] zip(File dir) throws IOException {
        if (!dir.isDirectory()) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            addToZip(zos, dir, "");
        }
        return bos.toByteArray();
    }

    private static void addToZip(ZipOutputStream zos, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(zos, f, prefix + f.getName() + "/");
            } else {
                zos.putNextEntry(new ZipEntry(prefix + f.getName()));
                zos.write(Files.readAllBytes(f.toPath()));
                zos.closeEntry();
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static Map<String, String> parseQuery(String q) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (q == null) return m;
        for (String p : q.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return -1;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "stubs/classserver/data");
        ClassServer s = new ClassServer(dir, port);
        s.start();
        String b = s.base();
        System.out.println("class server on " + b + " (data " + dir + ")");
        System.out.println("BASE_URL_4=" + b + "mobile/4.0/");
        System.out.println("BASE_URL_3=" + b + "mobile/3.0/");
        System.out.println("BASE_URL_APP=" + b + "mobileapp/");
        System.out.println("BASE_URL_QRCODE=" + b + "app/qrcode?ipHost=");
    }
}
