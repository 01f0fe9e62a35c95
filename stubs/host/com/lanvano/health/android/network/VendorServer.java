// Stand-in for the vendor's HTTP server (accounts, bands, firmware, weather, verification codes):
// a small working replacement on 127.0.0.1. Users, keys, bands, codes and uploads live in memory;
// firmware and weather come from the data folder it is given:
//   firmware/index.json  [{productCode, version, versionStr, file}] beside the files it names
//   weather.json         [{id, countryId, name, provinceName, lat, lon, pm25, currTemp, forecastDate, content:[..]}]
//   models.json          (optional) the band models, [{list:[{bloothname, code, suportwechatversion}]}]
package com.lanvano.health.android.network;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvofen.commcenter.DataServerStandIn;
import com.lanvofen.usermanage.AbUserManage;
import com.lanvofen.usermanage.utils.Md5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class VendorServer {
    static final long ACCESS_KEY_MILLIS = 2 * 60 * 60 * 1000L;

    static class User {
        int id;
        String deviceId;
        String appPackName;
        String password = "";
        String accessKey;
        String refreshKey;
        long accessExpiry;
        JsonObject profile = new JsonObject();
        JsonArray bands = new JsonArray();
    }

    private final HttpServer http;
    private final File dataDir;
    private final File uploadDir;
    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final Set<String> appTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> verified = new ConcurrentHashMap<>();
    /** The login accounts (phone number or e-mail) and their passwords, which the data server checks. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** The user of each login account. */
    private final Map<String, User> accountUsers = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1000);
    private final AtomicInteger nextSn = new AtomicInteger(1);
    private final AtomicInteger refreshes = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    private VendorServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        uploadDir = Files.createTempDirectory("vendor-upload").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, ret("500", e.toString()).toString());
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    /** Starts on a free port of 127.0.0.1 with the data of the folder. */
    public static VendorServer start(File dataDir) throws IOException {
        return new VendorServer(dataDir);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last sent to the account (the text or mail a person would get). */
    public String sentCode(String account) {
        return codes.get(account);
    }

    public void expireAccessKeys() {
        for (User u : users.values()) u.accessExpiry = 0;
    }

    public int refreshCount() {
        return refreshes.get();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/firmware/") || path.startsWith("/upload/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            File f = new File(path.startsWith("/upload/") ? uploadDir : new File(dataDir, "firmware"), name);
            if (!f.isFile()) {
                send(ex, 404, "");
                return;
            }
            ex.sendResponseHeaders(200, f.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(f.toPath(), out);
            }
            return;
        }
        switch (path) {
            case "/auth/config/oauth2": send(ex, 200, oauth2(q)); return;
            case "/service/user/refreshToken": send(ex, 200, refresh(q.get("refreshKey"))); return;
            case "/service/user/info": info(ex, form(body).get("curSn")); return;
            case "/service/userdevice/bind": send(ex, 200, bind(form(body))); return;
            case "/service/userdevice/unbind": send(ex, 200, unbind(form(body))); return;
            case "/service/user/update": send(ex, 200, update(form(body))); return;
            case "/service/user/updatePassword": send(ex, 200, password(form(body))); return;
            case "/service/file/upload": send(ex, 200, upload(q, body)); return;
            case "/service/verifyCode/send": send(ex, 200, sendCode(form(body))); return;
            case "/service/verifyCode/compare": send(ex, 200, compareCode(form(body))); return;
            case "/thrid/weather/city": send(ex, 200, cityWeather(form(body))); return;
            case "/thrid/weather/supportCity": send(ex, 200, supportCity(form(body))); return;
            default:
        }
        // The calls of the app's UserManager: JSON in, BaseResult out, signed with an app key
        if (!appTokens.contains(header(ex, "appsign"))) {
            send(ex, 401, "");
            return;
        }
        JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        switch (path) {
            case "/service/user/login": send(ex, 200, login(in)); return;
            case "/service/user/regiestr": send(ex, 200, register(in)); return;
            default:
        }
        User user = userByAccessKey(header(ex, "authsign"));
        if (user == null || user.accessExpiry < System.currentTimeMillis()) {
            send(ex, user == null ? 401 : 501, "");
            return;
        }
        switch (path) {
            case "/service/firmware/chechUpdate": send(ex, 200, checkUpdate(in)); return;
            case "/thrid/weather/query": send(ex, 200, weather(in)); return;
            default: send(ex, 404, "");
        }
    }

    private String oauth2(Map<String, String> q) {
        Map<String, String> signed = new HashMap<>();
        signed.put("app_key", q.get("app_key"));
        signed.put("timestamp", q.get("timestamp"));
        signed.put("v", q.get("v"));
        if (!AbUserManage.DEF_APK_KEY.equals(q.get("app_key"))
                || !Md5.MD5(signed, AbUserManage.DEF_APP_SECRET).equals(q.get("sign"))) {
            return result(10001, null, "bad app key or sign");
        }
        String token = UUID.randomUUID().toString();
        appTokens.add(token);
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token);
        data.addProperty("expires_in", 7200);
        return result(0, data, "");
    }

    private String refresh(String refreshKey) {
        for (User u : users.values()) {
            if (refreshKey != null && refreshKey.equals(u.refreshKey)) {
                refreshes.incrementAndGet();
                return result(0, issueKeys(u), "");
            }
        }
        return result(10004, null, "unknown refresh key");
    }

    private JsonObject issueKeys(User u) {
        u.accessKey = UUID.randomUUID().toString();
        u.refreshKey = UUID.randomUUID().toString();
        u.accessExpiry = System.currentTimeMillis() + ACCESS_KEY_MILLIS;
        JsonObject keys = new JsonObject();
        keys.addProperty("userId", u.id);
        keys.addProperty("accessKey", u.accessKey);
        keys.addProperty("accessKeyTime", u.accessExpiry);
        keys.addProperty("refreshKey", u.refreshKey);
        keys.addProperty("refreshKeyTime", u.accessExpiry + ACCESS_KEY_MILLIS);
        return keys;
    }

    private User userByDevice(JsonObject in) {
        for (User u : users.values()) {
            if (u.deviceId.equals(in.get("deviceId").getAsString())
                    && u.appPackName.equals(in.get("appPackName").getAsString())) {
                return u;
            }
        }
        return null;
    }

    private User userByAccessKey(String key) {
        for (User u : users.values()) {
            if (key != null && key.equals(u.accessKey)) return u;
        }
        return null;
    }

    private String login(JsonObject in) {
        User u = userByDevice(in);
        return u == null ? result(10003, null, "user not registered") : result(0, issueKeys(u), "");
    }

    /** A new user with an empty profile. */
    private User newUser(String deviceId, String appPackName) {
        User u = new User();
        u.id = nextId.getAndIncrement();
        u.deviceId = deviceId;
        u.appPackName = appPackName;
        for (String key : new String[]{"mobileNo", "email", "photoId", "cityId", "steplen", "signature",
                "nickName", "sex", "birthday", "height", "weight"}) {
            u.profile.addProperty(key, "");
        }
        users.put(u.id, u);
        return u;
    }

    /**
     * The user of the login account whose data-server SN is sn, made with the account as its phone
     * number or e-mail and nothing else (as registering gives it) when the account has none yet.
     */
    private User accountUser(String sn) {
        for (String account : accounts.keySet()) {
            if (DataServerStandIn.sn(account).equals(sn)) {
                return accountUsers.computeIfAbsent(account, a -> {
                    User u = newUser("", "");
                    u.profile.addProperty(a.contains("@") ? "email" : "mobileNo", a);
                    return u;
                });
            }
        }
        return null;
    }

    private String register(JsonObject in) {
        User u = userByDevice(in);
        if (u == null) {
            u = newUser(in.get("deviceId").getAsString(), in.get("appPackName").getAsString());
            u.profile.addProperty("nickName", in.get("nickName").getAsString());
            u.profile.addProperty("sex", in.get("gender").getAsString());
            u.profile.addProperty("birthday", in.get("britherDay").getAsString());
            u.profile.addProperty("height", in.get("height").getAsString());
            u.profile.addProperty("weight", in.get("weight").getAsString());
        }
        return result(0, issueKeys(u), "");
    }

    /** The profile of the account logged in as curSn, or else of the phone's own user. */
    private void info(HttpExchange ex, String curSn) throws IOException {
        User u = userByAccessKey(header(ex, "authsign"));
        if (u == null || u.accessExpiry < System.currentTimeMillis()) {
            send(ex, u == null ? 401 : 501, "");
            return;
        }
        User account = accountUser(curSn);
        if (account != null) u = account;
        JsonObject data = u.profile.deepCopy();
        data.addProperty("userId", String.valueOf(u.id));
        File models = new File(dataDir, "models.json");
        data.add("list", models.isFile() ? readJson(models) : new JsonArray());
        data.add("deviceList", u.bands);
        data.add("interestList", new JsonArray());
        data.add("userOauthList", new JsonArray());
        JsonObject reply = ret("0", "ok");
        reply.add("data", data);
        send(ex, 200, reply.toString());
    }

    private String bind(Map<String, String> f) {
        User u = users.get(toInt(f.get("userId")));
        if (u == null) return ret("10003", "unknown user").toString();
        for (User other : users.values()) {
            for (JsonElement band : other.bands) {
                if (band.getAsJsonObject().get("mac").getAsString().equalsIgnoreCase(f.get("mac"))) {
                    if (other != u) return ret("10010", "the band is bound to another account").toString();
                    return bound(band.getAsJsonObject());
                }
            }
        }
        JsonObject band = new JsonObject();
        band.addProperty("sn", String.valueOf(nextSn.getAndIncrement()));
        band.addProperty("mac", f.get("mac"));
        band.addProperty("androidonlymark", f.get("mac"));
        band.addProperty("bluetoothName", f.get("bluetoothName"));
        band.addProperty("code", f.get("braceletCode"));
        band.addProperty("wxqrcode", "");
        u.bands.add(band);
        return bound(band);
    }

    /** The bind's answer: the account's binding of the band, as a one-entry list. */
    private String bound(JsonObject band) {
        JsonArray bound = new JsonArray();
        bound.add(band);
        JsonObject reply = ret("0", "bound");
        reply.add("data", bound);
        return reply.toString();
    }

    private String unbind(Map<String, String> f) {
        User u = users.get(toInt(f.get("userId")));
        for (int i = 0; u != null && i < u.bands.size(); i++) {
            if (u.bands.get(i).getAsJsonObject().get("sn").getAsString().equals(f.get("sn"))) {
                u.bands.remove(i);
                return ret("0", "unbound").toString();
            }
        }
        return ret("10011", "no such band").toString();
    }

    private String update(Map<String, String> f) {
        User u = users.get(toInt(f.remove("userId")));
        if (u == null) return ret("10003", "unknown user").toString();
        f.remove("appPackName");
        f.forEach(u.profile::addProperty);
        return ret("0", "updated").toString();
    }

    /** Type "1": an account's password set by a verified code (a new account, or a reset one); else a user's, by the old one. */
    private String password(Map<String, String> f) {
        if ("1".equals(f.get("type"))) {
            if (f.get("account") == null || !verified.remove(f.get("account"), f.get("verifyCode"))) {
                return ret("10020", "wrong verification code").toString();
            }
            accounts.put(f.get("account"), f.get("newPassword"));
            return ret("0", "password set").toString();
        }
        User u = users.get(toInt(f.get("userId")));
        if (u == null) return ret("10003", "unknown user").toString();
        String phone = u.profile.get("mobileNo").getAsString();
        String account = phone.isEmpty() ? u.profile.get("email").getAsString() : phone;
        if (!accounts.getOrDefault(account, u.password).equals(f.get("oldPassword"))) {
            return ret("10012", "the old password is wrong").toString();
        }
        u.password = f.get("newPassword");
        if (!account.isEmpty()) accounts.put(account, u.password);
        return ret("0", "password changed").toString();
    }

    private String upload(Map<String, String> q, byte[] body) throws IOException {
        if (users.get(toInt(q.get("userId"))) == null) return ret("10003", "unknown user").toString();
        String name = UUID.randomUUID() + "_" + new File(q.get("fileName")).getName();
        Files.write(new File(uploadDir, name).toPath(), body);
        JsonObject reply = ret("0", "uploaded");
        reply.addProperty("url", url() + "/upload/" + name);
        return reply.toString();
    }

    private String sendCode(Map<String, String> f) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(f.get("account"), code);
        return ret("0", "code sent").toString();
    }

    private String compareCode(Map<String, String> f) {
        if (f.get("code") != null && f.get("code").equals(codes.get(f.get("account")))) {
            verified.put(f.get("account"), codes.remove(f.get("account")));
            return ret("0", "verified").toString();
        }
        return ret("10020", "wrong verification code").toString();
    }

    private JsonArray cities() throws IOException {
        File f = new File(dataDir, "weather.json");
        return f.isFile() ? readJson(f).getAsJsonArray() : new JsonArray();
    }

    /** The city's weather with its forecast list as JSON text, as the app reads it. */
    private static JsonObject cityData(JsonObject city) {
        JsonObject data = city.deepCopy();
        data.addProperty("cityName", city.get("name").getAsString());
        data.addProperty("content", city.get("content").toString());
        return data;
    }

    private String weather(JsonObject in) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : in.getAsJsonArray("query")) {
            double lat = e.getAsJsonObject().get("lat").getAsDouble();
            double lon = e.getAsJsonObject().get("lon").getAsDouble();
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement c : cities()) {
                JsonObject city = c.getAsJsonObject();
                double d = Math.pow(city.get("lat").getAsDouble() - lat, 2) + Math.pow(city.get("lon").getAsDouble() - lon, 2);
                if (d < best) {
                    best = d;
                    nearest = city;
                }
            }
            if (nearest == null) return result(10030, null, "no weather data");
            JsonObject item = new JsonObject();
            item.add("data", cityData(nearest));
            out.add(item);
        }
        return result(0, out, "");
    }

    private String cityWeather(Map<String, String> f) throws IOException {
        for (JsonElement c : cities()) {
            if (c.getAsJsonObject().get("id").getAsInt() == toInt(f.get("cityId"))) {
                JsonArray data = new JsonArray();
                data.add(cityData(c.getAsJsonObject()));
                JsonObject reply = ret("0", "success");
                reply.add("data", data);
                return reply.toString();
            }
        }
        return ret("404", "city not found").toString();
    }

    private String supportCity(Map<String, String> f) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement c : cities()) {
            JsonObject city = c.getAsJsonObject();
            if (city.get("countryId").getAsInt() == toInt(f.get("countryId"))) {
                JsonObject item = new JsonObject();
                item.add("id", city.get("id"));
                item.add("name", city.get("name"));
                item.add("provinceName", city.get("provinceName"));
                list.add(item);
            }
        }
        if (list.size() == 0) return ret("404", "country not found").toString();
        JsonObject reply = ret("0", "success");
        JsonObject data = new JsonObject();
        data.add(f.get("localCode"), list);
        reply.add("data", data);
        return reply.toString();
    }

    /** The product's firmware entries, newest first. */
    private String checkUpdate(JsonObject in) throws IOException {
        File index = new File(dataDir, "firmware/index.json");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : index.isFile() ? readJson(index).getAsJsonArray() : new JsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.get("productCode").getAsString().equals(in.get("productCode").getAsString())) {
                JsonObject item = new JsonObject();
                item.add("versionStr", entry.get("versionStr"));
                item.add("version", entry.get("version"));
                item.addProperty("fileUrl", url() + "/firmware/" + entry.get("file").getAsString());
                found.add(item);
            }
        }
        found.sort((a, b) -> b.get("version").getAsInt() - a.get("version").getAsInt());
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return result(0, out, "");
    }

    private static String result(int code, JsonElement data, String message) {
        JsonObject r = new JsonObject();
        r.add("data", data);
        r.addProperty("code", code);
        r.addProperty("success", code == 0);
        r.addProperty("message", message);
        r.addProperty("timestamp", System.currentTimeMillis());
        return new Gson().newBuilder().serializeNulls().create().toJson(r);
    }

    private static JsonObject ret(String retCode, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("retCode", retCode);
        r.addProperty("message", message);
        return r;
    }

    private static JsonElement readJson(File f) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String header(HttpExchange ex, String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    private static Map<String, String> form(byte[] body) {
        return form(new String(body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
