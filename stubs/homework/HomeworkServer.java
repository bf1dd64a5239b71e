package homework;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the homework server, which can't be had here: a small HTTP server on this machine
 * that does the work of each method the pen library calls, in memory, and answers JSON
 * {"code", "msg", "data"}. Its APK folder holds the app's releases as VERSION.apk, with their notes
 * in VERSION.txt; it serves them and the uploaded files under files/.
 * Run alone: java homework.HomeworkServer PORT APK_FOLDER
 */
public class HomeworkServer {
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private final HttpServer server;
    private final File apkDir;
    private final Gson gson = new Gson();
    private final Map<String, Map<String, String>> pens = new ConcurrentHashMap<>();
    private final List<Map<String, String>> works = new CopyOnWriteArrayList<>();
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public HomeworkServer(int port, File apkDir) throws IOException {
        this.apkDir = apkDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        HomeworkServer homeworkServer = new HomeworkServer(Integer.parseInt(args[0]), new File(args[1]));
        homeworkServer.start();
        System.out.println("homework server at " + homeworkServer.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (method.startsWith("files/")) {
            String name = method.substring("files/".length());
            File file = new File(apkDir, name);
            byte[] content = files.containsKey(name) ? files.get(name)
                    : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            reply(exchange, content == null ? 404 : 200, content == null ? new byte[0] : content);
            return;
        }
        Map<String, String> form = "application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))
                ? form(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
        Object data = null;
        switch (method) {
            case "getSoftVersionLastest":
                data = latestApk();
                break;
            case "bindPadAndPen":
                pens.put(form.get("userId") + "/" + form.get("penSource"), form);
                break;
            case "getPenByUserId":
                data = pens.get(form.get("userId") + "/" + form.get("penSource"));
                break;
            case "uploadPenWork":
                works.add(form);
                break;
            case "getPaveMainById":
                List<Map<String, String>> pageWorks = new ArrayList<>();
                for (Map<String, String> work : works) {
                    if (work.get("stuId").equals(form.get("stuId")) && work.get("bookPage").equals(form.get("bookPage"))) {
                        pageWorks.add(work);
                    }
                }
                data = pageWorks;
                break;
            case "commitStuWorkAnswer":
                answers.add(new String(body, StandardCharsets.UTF_8));
                data = answers.size();
                break;
            case "commitPicture":
            case "commitTxt":
                data = store(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                break;
            case "getWebPath":
                data = getUrl() + "web/";
                break;
            default:
                answer(exchange, 404, "no such method", null);
                return;
        }
        answer(exchange, 200, "success", data);
    }

    private Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * The newest VERSION.apk of the folder, by its numbered parts.
     */
    private Map<String, String> latestApk() throws IOException {
        String latest = null;
        String[] names = apkDir.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.endsWith(".apk") && (latest == null || compareVersions(name.replace(".apk", ""), latest) > 0)) {
                latest = name.replace(".apk", "");
            }
        }
        if (latest == null) {
            return null;
        }
        File notes = new File(apkDir, latest + ".txt");
        Map<String, String> apk = new HashMap<>();
        apk.put("versionName", latest);
        apk.put("versionInfo", notes.isFile() ? Files.readString(notes.toPath()) : "");
        apk.put("url", getUrl() + "files/" + latest + ".apk");
        return apk;
    }

    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    /**
     * Keeps the first file of a multipart body and answers its address.
     */
    private String store(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        Matcher matcher = FILE_NAME.matcher(text.substring(0, start));
        String name = files.size() + "_" + (matcher.find() ? matcher.group(1) : "file");
        files.put(name, text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        return getUrl() + "files/" + name;
    }

    private void answer(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void reply(HttpExchange exchange, int status, byte[] content) throws IOException {
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
