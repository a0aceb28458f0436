/**
 * Stand-in for the Fog account cloud (not the real service): a small in-memory sign-in server on
 * 127.0.0.1, answering the endpoints of io.synevia.sdk.fog.helper.Configuration as the app's
 * beans and screens read them. SMS codes are "sent" by printing them; lastSms(phone) reads them.
 */
package stubs.fog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FogServer {

    // meta.code values of the replies (HTTP 200; a wrong verification code comes with 400); 0 is success.
    private static final int OK = 0;
    private static final int MISSING_PARAMETER = 10001;
    private static final int UNKNOWN_ACCOUNT = 10250;
    private static final int WRONG_PASSWORD = 10251;
    private static final int UNKNOWN_TOKEN = 10252;
    private static final int PASSWORDS_DIFFER = 10253;
    private static final int WRONG_VERCODE = 10260;
    private static final int UNKNOWN_FIELD = 10270;
    private static final int BAD_IMAGE = 10280;

    /** Fields of a user that updateuserinfo may change (phone is the account's own, fixed). */
    private static final List<String> UPDATABLE_FIELDS =
            Arrays.asList("nickname", "avatar", "age", "gender", "city");

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    // All state below is guarded by "this".
    private final Map<String, String> pendingCodes = new HashMap<>();  // phone -> unused code
    private final Map<String, String> sentCodes = new HashMap<>();     // phone -> latest code sent
    private final Map<String, Account> accounts = new HashMap<>();     // phone -> account
    private final Map<String, String> tokens = new HashMap<>();        // token -> phone
    private final Map<String, byte[]> images = new HashMap<>();        // id -> PNG bytes
    private int nextImageId = 1;

    private static class Account {
        final String phone;
        final String clientid;
        String password;
        String nickname;
        String avatar;
        String age;
        String gender;
        String city;

        Account(String phone, String clientid) {
            this.phone = phone;
            this.clientid = clientid;
        }
    }

    /** What a handler answers: status, content type and body. */
    private static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private FogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "fog-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Reply reply;
                    try {
                        reply = dispatch(exchange);
                    } catch (Exception e) {
                        e.printStackTrace();
                        reply = text(500, "internal error: " + e);
                    }
                    send(exchange, reply);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /**
     * Starts a server on 127.0.0.1 at the port (0 = any free port).
     */
    public static FogServer start(int port) {
        try {
            FogServer fogServer = new FogServer(port);
            fogServer.server.start();
            return fogServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Base URL to put in the system property fog.server.url, e.g. http://127.0.0.1:41234.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The latest code "sent" to the phone (also after it was used), or null when none was.
     */
    public synchronized String lastSms(String phone) {
        return sentCodes.get(phone);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- routing

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            return image(path.substring("/img/".length()));
        }
        switch (path) {
            case "/getvercode":
                return getVerCode(parseForm(readBody(exchange)));
            case "/checkvercode":
                return checkVerCode(parseForm(readBody(exchange)));
            case "/login":
                return login(parseForm(readBody(exchange)));
            case "/refreshtoken":
                return refreshToken(parseForm(readBody(exchange)));
            case "/verifytoken":
                return verifyToken(parseForm(readBody(exchange)));
            case "/uploadimg":
                return uploadImg(parseForm(readBody(exchange)));
            case "/getareainfo":
                return areaInfo();
            case "/resetpassword":
            case "/getuserinfo":
            case "/updateuserinfo":
            case "/feedback":
                break;
            default:
                return text(404, "not found: " + path);
        }
        // The endpoints below need "Authorization: JWT <token>".
        String phone = authorizedPhone(exchange);
        if (phone == null) {
            return unauthorized();
        }
        switch (path) {
            case "/resetpassword":
                return resetPassword(phone, parseForm(readBody(exchange)));
            case "/getuserinfo":
                return getUserInfo(phone);
            case "/updateuserinfo":
                return updateUserInfo(phone, parseForm(readBody(exchange)));
            default:
                return feedback(phone, parseMultipart(readBody(exchange),
                        exchange.getRequestHeaders().getFirst("Content-Type")));
        }
    }

    // ---------------------------------------------------------------- endpoints

    private synchronized Reply getVerCode(Map<String, String> form) {
        String phone = form.get("loginname");
        if (isEmpty(phone) || isEmpty(form.get("appid"))) {
            return meta(MISSING_PARAMETER, "参数不完整");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(phone, code);
        sentCodes.put(phone, code);
        System.out.println("[Fog SMS] " + phone + ": " + code);
        return meta(OK, "验证码已发送");
    }

    private synchronized Reply checkVerCode(Map<String, String> form) {
        String phone = form.get("loginname");
        String code = form.get("vercode");
        if (isEmpty(phone) || isEmpty(code) || isEmpty(form.get("appid"))) {
            return meta(MISSING_PARAMETER, "参数不完整");
        }
        if (!code.equals(pendingCodes.get(phone))) {
            // An HTTP error, which the app's failure path reports to the user.
            Reply wrong = meta(WRONG_VERCODE, "验证码错误");
            return new Reply(400, wrong.contentType, wrong.body);
        }
        pendingCodes.remove(phone);
        JSONObject data = new JSONObject(true);
        data.put("token", newToken(phone));
        return reply(OK, "验证成功", data);
    }

    private synchronized Reply resetPassword(String phone, Map<String, String> form) {
        String password1 = form.get("password1");
        String password2 = form.get("password2");
        if (isEmpty(password1) || isEmpty(password2)) {
            return meta(MISSING_PARAMETER, "参数不完整");
        }
        if (!password1.equals(password2)) {
            return meta(PASSWORDS_DIFFER, "两次输入的密码不一致");
        }
        Account account = accounts.get(phone);
        if (account == null) {
            account = new Account(phone, newClientId());
            accounts.put(phone, account);
        }
        account.password = password1;
        return meta(OK, "密码设置成功");
    }

    private synchronized Reply login(Map<String, String> form) {
        String phone = form.get("loginname");
        String password = form.get("password");
        if (isEmpty(phone) || isEmpty(password) || isEmpty(form.get("appid"))) {
            return meta(MISSING_PARAMETER, "参数不完整");
        }
        Account account = accounts.get(phone);
        if (account == null || account.password == null) {
            return meta(UNKNOWN_ACCOUNT, "账号不存在");
        }
        if (!account.password.equals(password)) {
            return meta(WRONG_PASSWORD, "密码错误");
        }
        JSONObject data = new JSONObject(true);
        data.put("token", newToken(phone));
        data.put("clientid", account.clientid);
        return reply(OK, "登录成功", data);
    }

    private synchronized Reply refreshToken(Map<String, String> form) {
        String token = form.get("token");
        if (isEmpty(token)) {
            return meta(MISSING_PARAMETER, "参数不完整");
        }
        String phone = tokens.get(token);
        if (phone == null) {
            return meta(UNKNOWN_TOKEN, "token无效");
        }
        JSONObject data = new JSONObject(true);
        data.put("token", newToken(phone));
        return reply(OK, "刷新成功", data);
    }

    private synchronized Reply verifyToken(Map<String, String> form) {
        String token = form.get("token");
        if (isEmpty(token)) {
            return meta(MISSING_PARAMETER, "参数不完整");
        }
        if (!tokens.containsKey(token)) {
            return meta(UNKNOWN_TOKEN, "token无效");
        }
        return meta(OK, "token有效");
    }

    private synchronized Reply getUserInfo(String phone) {
        Account account = accounts.get(phone);
        if (account == null) {
            return meta(UNKNOWN_ACCOUNT, "账号不存在");
        }
        return reply(OK, "获取成功", userJson(account));
    }

    private synchronized Reply updateUserInfo(String phone, Map<String, String> form) {
        Account account = accounts.get(phone);
        if (account == null) {
            return meta(UNKNOWN_ACCOUNT, "账号不存在");
        }
        if (form.isEmpty()) {
            return meta(MISSING_PARAMETER, "参数不完整");
        }
        for (String key : form.keySet()) {
            if (!UPDATABLE_FIELDS.contains(key)) {
                return meta(UNKNOWN_FIELD, "不支持修改的字段: " + key);
            }
        }
        for (Map.Entry<String, String> entry : form.entrySet()) {
            String value = entry.getValue();
            switch (entry.getKey()) {
                case "nickname":
                    account.nickname = value;
                    break;
                case "avatar":
                    account.avatar = value;
                    break;
                case "age":
                    account.age = value;
                    break;
                case "gender":
                    account.gender = value;
                    break;
                case "city":
                    account.city = value;
                    break;
                default:
                    break;
            }
        }
        return reply(OK, "修改成功", userJson(account));
    }

    private Reply uploadImg(Map<String, String> form) {
        String img = form.get("img");
        if (isEmpty(img)) {
            return meta(MISSING_PARAMETER, "参数不完整");
        }
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(img.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return meta(BAD_IMAGE, "图片数据无效");
        }
        if (bytes.length == 0) {
            return meta(BAD_IMAGE, "图片数据无效");
        }
        String id;
        synchronized (this) {
            id = String.valueOf(nextImageId++);
            images.put(id, bytes);
        }
        JSONObject data = new JSONObject(true);
        data.put("url", url() + "/img/" + id + ".png");
        return reply(OK, "上传成功", data);
    }

    private Reply image(String fileName) {
        if (!fileName.endsWith(".png")) {
            return text(404, "not found");
        }
        byte[] bytes;
        synchronized (this) {
            bytes = images.get(fileName.substring(0, fileName.length() - ".png".length()));
        }
        if (bytes == null) {
            return text(404, "not found");
        }
        return new Reply(200, "image/png", bytes);
    }

    private Reply feedback(String tokenPhone, Map<String, String> parts) {
        if (parts == null) {
            return meta(MISSING_PARAMETER, "需要multipart/form-data");
        }
        for (String name : new String[]{"phone", "content", "problem", "device"}) {
            if (isEmpty(parts.get(name))) {
                return meta(MISSING_PARAMETER, "参数不完整");
            }
        }
        System.out.println("[Fog feedback] account=" + tokenPhone
                + " phone=" + oneLine(parts.get("phone"))
                + " problem=" + oneLine(parts.get("problem"))
                + " device=" + oneLine(parts.get("device"))
                + " content=" + oneLine(parts.get("content")));
        return meta(OK, "提交成功");
    }

    private Reply areaInfo() throws IOException {
        InputStream in = FogServer.class.getResourceAsStream("/fog/areas.json");
        if (in == null) {
            return text(500, "fog/areas.json not on the class path");
        }
        JSONObject country;
        try {
            country = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
        } finally {
            in.close();
        }
        withDistricts(country);
        JSONArray roots = new JSONArray();
        roots.add(country);
        JSONObject message = new JSONObject(true);
        message.put("districts", roots);
        JSONObject body = new JSONObject(true);
        body.put("message", message);
        return json(body);
    }

    /** Gives every area an empty "districts" list where the data file has none. */
    private static void withDistricts(JSONObject area) {
        JSONArray districts = area.getJSONArray("districts");
        if (districts == null) {
            area.put("districts", new JSONArray());
            return;
        }
        for (int i = 0; i < districts.size(); i++) {
            withDistricts(districts.getJSONObject(i));
        }
    }

    // ---------------------------------------------------------------- helpers

    private String newToken(String phone) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, phone);
        return token;
    }

    private String newClientId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static JSONObject userJson(Account account) {
        JSONObject user = new JSONObject(true);
        user.put("avatar", account.avatar);
        user.put("nickname", account.nickname);
        user.put("phone", account.phone);
        user.put("age", account.age);
        user.put("gender", account.gender);
        user.put("city", account.city);
        return user;
    }

    /** The phone of a known "Authorization: JWT <token>", or null. */
    private synchronized String authorizedPhone(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            return null;
        }
        header = header.trim();
        if (!header.regionMatches(true, 0, "JWT ", 0, 4)) {
            return null;
        }
        return tokens.get(header.substring(4).trim());
    }

    /** The text with its line breaks written as \n, so a log entry stays on one line. */
    private static String oneLine(String text) {
        return text.replace("\r", "").replace("\n", "\\n");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Reply meta(int code, String message) {
        return reply(code, message, null);
    }

    private static Reply reply(int code, String message, Object data) {
        JSONObject meta = new JSONObject(true);
        meta.put("code", code);
        meta.put("message", message);
        JSONObject body = new JSONObject(true);
        body.put("meta", meta);
        if (data != null) {
            body.put("data", data);
        }
        return json(body);
    }

    private static Reply json(JSONObject body) {
        return new Reply(200, "application/json; charset=utf-8",
                JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply unauthorized() {
        JSONObject meta = new JSONObject(true);
        meta.put("code", 401);
        meta.put("message", "未登录或token无效");
        JSONObject body = new JSONObject(true);
        body.put("meta", meta);
        return new Reply(401, "application/json; charset=utf-8",
                JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }


    private static Reply text(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /** An application/x-www-form-urlencoded body as name -> value (UTF-8, in body order). */
    private static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = urlDecode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : urlDecode(pair.substring(eq + 1));
            form.put(name, value);
        }
        return form;
    }

    private static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A multipart/form-data body as part name -> value (UTF-8), or null when the content type is
     * not multipart or names no boundary.
     */
    private static Map<String, String> parseMultipart(byte[] body, String contentType) {
        String boundary = boundaryOf(contentType);
        if (boundary == null) {
            return null;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new LinkedHashMap<>();

        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--boundary--" closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            // The CRLF before the next delimiter belongs to the delimiter.
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd >= 0 && headersEnd + headerEnd.length <= end) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                String name = partName(headers);
                if (name != null) {
                    int valueStart = headersEnd + headerEnd.length;
                    parts.put(name, new String(body, valueStart, end - valueStart, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
        return parts;
    }

    private static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.trim().toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                return unquote(p.substring("boundary=".length()));
            }
        }
        return null;
    }

    /** The name="..." of a part's Content-Disposition header, or null. */
    private static String partName(String headers) {
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0 || !line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                continue;
            }
            for (String param : line.substring(colon + 1).split(";")) {
                String p = param.trim();
                if (p.toLowerCase().startsWith("name=")) {
                    return unquote(p.substring("name=".length()));
                }
            }
        }
        return null;
    }

    private static String unquote(String value) {
        String v = value.trim();
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            return v.substring(1, v.length() - 1);
        }
        return v;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
