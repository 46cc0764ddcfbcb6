// Stand-in for the scale vendor's HTTP API (ApiUrl.BASE_URL), which can't be reached here.
package com.scalevendor.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class VendorApiServer {

    private static final Gson GSON = new Gson();
    private static final int OK = 0, BAD_TOKEN = 1, SERVER_ERROR = 2, BAD_SIGNATURE = 99, NO_LICENCE = 3;
    private static final int RECORD_POINTS = 10, LOGIN_POINTS = 5;
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Set<String> OPEN = Set.of("User.Register", "User.Login", "User.ResetPassword",
            "User.GetAgreement", "WeChat.Login");
    // Tip bands of MainActivity: below low is "low", up to high is "normal", above is "high".
    private static final Map<String, float[]> BANDS = Map.of("fat", new float[]{10, 21},
            "muscle", new float[]{31, 40}, "water", new float[]{40, 60}, "bone", new float[]{1.7f, 3});
    private static final Map<String, String> TYPE_NAMES = Map.of("fat", "Body fat", "muscle", "Muscle",
            "water", "Body water", "bone", "Bone mass");
    private static final Map<String, Integer> TAG_COLOURS = Map.of("low", 0x3F7FD0, "normal", 0x3FA34D, "high", 0xD9534F);
    // AnalystFragment's BMI bands: < 16.5, < 25, < 30, else.
    private static final float[] BMI_LIMITS = {16.5f, 25, 30};
    private static final String[] BMI_NAMES = {"underweight", "normal", "overweight", "obese"};
    private static final String[][] DIET = {
            {"Eat three full meals and a snack between them.", "Add protein: eggs, fish, beans, milk.", "Choose whole grains and nuts for energy."},
            {"Keep your balanced diet of grains, vegetables and protein.", "Drink water instead of sweet drinks."},
            {"Cut down on fried food and sugar.", "Fill half the plate with vegetables.", "Eat slowly and stop before you are full."},
            {"Ask a doctor or dietitian for a plan.", "Avoid sweet drinks, snacks and late meals.", "Keep portions small and regular."}};
    private static final String[][] SPORT = {
            {"Light strength training twice a week builds muscle.", "Walk 30 minutes a day."},
            {"Keep 150 minutes of moderate exercise a week.", "Mix running or cycling with some strength work."},
            {"Brisk walking or cycling 45 minutes, five days a week.", "Add two strength sessions a week."},
            {"Start with gentle walking or swimming every day.", "Raise the time slowly; protect your knees."}};

    private static class User {
        int uid;
        String email, password, avatar;
        JsonObject profile = new JsonObject();
        TreeMap<String, JsonObject> records = new TreeMap<>();
        Set<String> loginDays = new HashSet<>();
    }

    private static class Part {
        String filename;
        byte[] data;
    }

    private final HttpServer mServer;
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private int mNextId;

    private VendorApiServer(HttpServer server) {
        mServer = server;
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    public static VendorApiServer start(int port) {
        try {
            return new VendorApiServer(HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized void reset() {
        mUsers.clear();
        mTokens.clear();
        mFiles.clear();
        mNextId = 0;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = null;
            String type = "application/json; charset=utf-8";
            if ("GET".equals(ex.getRequestMethod())) {
                if (path.startsWith("/files/")) {
                    body = file(path.substring(7));
                    type = URLConnection.guessContentTypeFromName(path);
                    if (type == null) type = "image/jpeg";
                } else if (path.startsWith("/tags/") && path.endsWith(".png")) {
                    body = tagPng(path.substring(6, path.length() - 4));
                    type = "image/png";
                }
            } else {
                JsonObject rep = handle(path, parts(ex));
                if (rep != null) {
                    JsonObject root = new JsonObject();
                    root.add("rep", rep);
                    body = GSON.toJson(root).getBytes(StandardCharsets.UTF_8);
                }
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private synchronized byte[] file(String name) {
        return mFiles.get(name);
    }

    private static Map<String, Part> parts(HttpExchange ex) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String all = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        for (String chunk : all.split(Pattern.quote(boundary))) {
            int head = chunk.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(head < 0 ? "" : chunk.substring(0, head));
            if (!name.find()) continue;
            Part p = new Part();
            Matcher file = FILENAME.matcher(chunk.substring(0, head));
            p.filename = file.find() ? file.group(1) : null;
            p.data = chunk.substring(head + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name.group(1), p);
        }
        return parts;
    }

    private synchronized JsonObject handle(String path, Map<String, Part> parts) {
        try {
            JsonObject req = JsonParser.parseString(new String(parts.get("req").data, StandardCharsets.UTF_8)).getAsJsonObject();
            String ts = str(req, "timestamp");
            if (ts == null || !md5(ts).equals(str(req, "signature"))) return rep(BAD_SIGNATURE, null);
            String call = str(req, "object") + "." + str(req, "action");
            JsonObject d = req.has("data") ? req.getAsJsonObject("data") : new JsonObject();
            if (path.startsWith("/airscale")) {
                // A licence server that grants nothing: only ActivateFragment's built-in codes activate.
                return call.equals("System.GetActivationCode") ? rep(NO_LICENCE, null) : null;
            }
            String token = str(d, "token");
            User u = token == null ? null : mTokens.get(token);
            if (u == null && (token != null || !OPEN.contains(call))) return rep(BAD_TOKEN, null);
            switch (call) {
                case "User.Register": return register(d);
                case "User.Login": return login(d);
                case "WeChat.Login": return weChatLogin(d);
                case "User.ResetPassword": return resetPassword(d);
                case "User.GetAgreement": return rep(OK, GSON.toJsonTree(agreement(str(d, "language"))));
                case "User.ChangePassword":
                    if (u.password == null || !u.password.equals(str(d, "oldpassword"))) return rep(2, null);
                    u.password = str(d, "newpassword");
                    return rep(OK, null);
                case "User.CheckToken": return rep(OK, null);
                case "User.GetInfo": return rep(OK, u.profile);
                case "User.SetInfo": return setInfo(u, d);
                case "User.GetAvatar": return rep(OK, obj("url", u.avatar));
                case "User.SetAvatar": return setAvatar(u, parts.get("file"));
                case "User.SetLoginLog":
                    u.loginDays.add(LocalDate.now().toString());
                    return rep(OK, null);
                case "User.GetUserIndexTag": return tag(str(d, "type"), str(d, "percent"), str(d, "gender"), str(d, "age"));
                case "User.GetUserIndexBoneTag": return tag("bone", str(d, "percent"), str(d, "gender"), null);
                case "User.GetUserAnalyzeInfo": return analyze(d);
                case "User.GetPointRules": return pointRules(str(d, "language"));
                case "User.GetWorldFriends": return ranks(mUsers.values());
                case "User.GetAllFriends": return ranks(List.of(u));
                case "User.GetFilterFriends":
                    String text = str(d, "text") == null ? "" : str(d, "text").toLowerCase();
                    return ranks(mUsers.values().stream().filter(x -> nameOf(x).toLowerCase().contains(text))
                            .collect(Collectors.toList()));
                case "Record.SetRecord":
                    addRecord(u, d.getAsJsonObject("record"));
                    return rep(OK, null);
                case "Record.SetRecords":
                    for (JsonElement r : d.getAsJsonArray("records")) addRecord(u, r.getAsJsonObject());
                    return rep(OK, null);
                case "Record.GetRecordSince": return recordsSince(u, str(d, "since"));
                default: return null;
            }
        } catch (RuntimeException | IOException e) {
            return rep(SERVER_ERROR, null);
        }
    }

    private JsonObject register(JsonObject d) {
        String email = str(d, "email");
        if (email == null || !EMAIL.matcher(email).matches()) return rep(3, null);
        if (mUsers.containsKey(email)) return rep(1, null);
        newUser(email).password = str(d, "password");
        return rep(OK, null);
    }

    private JsonObject login(JsonObject d) {
        User u = mUsers.get(str(d, "email"));
        if (u == null) return rep(2, null);
        if (u.password == null || !u.password.equals(md5(str(d, "password")))) return rep(3, null);
        return signIn(u, null);
    }

    private JsonObject weChatLogin(JsonObject d) {
        // WeChat's code-to-openid exchange is not rebuilt: the same code always gives the same openid.
        String openid = md5(str(d, "code"));
        // The same code can be sent any number of times here, while WeChat accepts each code for
        // one exchange only.
        User u = mUsers.get("_wx" + openid);
        return signIn(u != null ? u : newUser("_wx" + openid), openid);
    }

    private JsonObject resetPassword(JsonObject d) {
        User u = mUsers.get(str(d, "email"));
        if (u == null) return rep(2, null);
        String pas = UUID.randomUUID().toString().substring(0, 8);
        u.password = md5(pas);
        System.out.println("[vendor api] mail to " + u.email + ": your new password is " + pas);
        return rep(OK, null);
    }

    private User newUser(String email) {
        User u = new User();
        u.uid = ++mNextId;
        u.email = email;
        mUsers.put(email, u);
        return u;
    }

    private JsonObject signIn(User u, String openid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, u);
        return rep(OK, obj("openid", openid, "token", token));
    }

    private JsonObject setInfo(User u, JsonObject d) {
        JsonObject p = u.profile.deepCopy();
        for (String k : new String[]{"name", "gender", "birthday", "height", "goalWeight", "language"}) {
            String v = str(d, k);
            if (v == null) continue;
            if (k.equals("gender")) p.addProperty(k, Integer.parseInt(v));
            else if (k.equals("height") || k.equals("goalWeight")) p.addProperty(k, Float.parseFloat(v));
            else p.addProperty(k, k.equals("birthday") ? LocalDate.parse(v).toString() : v);
        }
        u.profile = p;
        return rep(OK, null);
    }

    private JsonObject setAvatar(User u, Part file) {
        String ext = file.filename != null && file.filename.contains(".")
                ? file.filename.substring(file.filename.lastIndexOf('.')) : "";
        String name = "avatar_" + u.uid + "_" + (mFiles.size() + 1) + ext;
        mFiles.put(name, file.data);
        u.avatar = baseUrl() + "/files/" + name;
        return rep(OK, obj("url", u.avatar));
    }

    /** The app's bands are a man's under 40; a woman's fat band lies 10 points higher, and 2 more from 40 on. */
    private static float[] band(String type, String gender, String age) {
        float[] band = BANDS.get(type).clone();
        if (type.equals("fat")) {
            float shift = ("1".equals(gender) ? 0 : 10) + (age != null && Integer.parseInt(age) >= 40 ? 2 : 0);
            band[0] += shift;
            band[1] += shift;
        }
        return band;
    }

    private JsonObject tag(String type, String value, String gender, String age) {
        float v = Float.parseFloat(value);
        float[] band = band(type, gender, age);
        String tag = v < band[0] ? "low" : v <= band[1] ? "normal" : "high";
        JsonObject rep = rep(OK, obj("title", TYPE_NAMES.get(type) + ": " + tag));
        rep.addProperty("url", baseUrl() + "/tags/" + tag + ".png");
        return rep;
    }

    private static JsonObject analyze(JsonObject d) {
        float h = Float.parseFloat(str(d, "height")) / 100, w = Float.parseFloat(str(d, "weight"));
        if (h <= 0 || w <= 0) return rep(SERVER_ERROR, null);
        float bmi = w / (h * h);
        int band = 0;
        while (band < BMI_LIMITS.length && bmi >= BMI_LIMITS[band]) band++;
        List<List<String>> diet = new ArrayList<>();
        diet.add(Arrays.asList(DIET[band]));
        String fat = str(d, "fat");
        if (fat != null) {
            float f = Float.parseFloat(fat);
            float[] b = band("fat", str(d, "gender"), str(d, "age"));
            diet.add(List.of(f < b[0] ? "Body fat is low: add healthy fats such as olive oil and nuts."
                    : f <= b[1] ? "Body fat is normal: keep your present habits."
                    : "Body fat is high: less fat and sugar, more vegetables and lean protein."));
        }
        JsonObject content = obj("sport", Arrays.asList(SPORT[band]), "diet", diet,
                "bmi", obj("content", String.format("BMI %.1f: %s", bmi, BMI_NAMES[band])));
        return rep(OK, obj("content", content));
    }

    private static JsonObject pointRules(String language) {
        boolean zh = zh(language);
        return rep(OK, obj("rules", List.of(
                obj("content", zh ? "每条称重记录" : "Each weigh-in record", "point", String.valueOf(RECORD_POINTS)),
                obj("content", zh ? "每个登录日" : "Each day you log in", "point", String.valueOf(LOGIN_POINTS)))));
    }

    private static int points(User u) {
        int n = (int) u.records.values().stream().filter(VendorApiServer::live).count();
        return n * RECORD_POINTS + u.loginDays.size() * LOGIN_POINTS;
    }

    private static JsonObject ranks(Collection<User> users) {
        List<User> list = new ArrayList<>(users);
        list.sort(Comparator.comparingInt(VendorApiServer::points).reversed().thenComparingInt(x -> x.uid));
        JsonArray content = new JsonArray();
        int rank = 0, prev = -1;
        for (int i = 0; i < list.size(); i++) {
            User u = list.get(i);
            int p = points(u);
            if (p != prev) rank = i + 1;
            prev = p;
            content.add(obj("uid", String.valueOf(u.uid), "name", nameOf(u), "email", u.email,
                    "url", u.avatar, "rank", rank, "point", String.valueOf(p)));
        }
        return rep(OK, obj("content", content));
    }

    private static void addRecord(User u, JsonObject record) {
        u.records.put(record.get("time").getAsString(), record);
    }

    private static JsonObject recordsSince(User u, String since) {
        JsonArray records = new JsonArray();
        // Times are "yyyy-MM-dd HH:mm:ss", so text order is time order.
        for (JsonObject r : (since == null ? u.records : u.records.tailMap(since, false)).values()) {
            if (live(r)) records.add(r);
        }
        return rep(OK, obj("records", records));
    }

    private static boolean live(JsonObject record) {
        return !record.has("isRemoved") || record.get("isRemoved").getAsInt() == 0;
    }

    private static String nameOf(User u) {
        return u.profile.has("name") ? u.profile.get("name").getAsString() : "";
    }

    private static boolean zh(String language) {
        return language != null && language.toLowerCase().startsWith("zh");
    }

    private static String agreement(String language) throws IOException {
        String file = "/vendorapi/agreement_" + (zh(language) ? "zh" : "en") + ".html";
        try (InputStream in = VendorApiServer.class.getResourceAsStream(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static byte[] tagPng(String tag) throws IOException {
        Integer rgb = TAG_COLOURS.get(tag);
        if (rgb == null) return null;
        int[] pixels = new int[48 * 48];
        Arrays.fill(pixels, rgb);
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 48, 48, pixels, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static JsonObject rep(int code, JsonElement data) {
        long ts = System.currentTimeMillis() / 1000;
        JsonObject r = obj("success", code == OK ? 1 : 0, "code", code, "timestamp", ts, "signature", md5(String.valueOf(ts)));
        if (data != null) r.add("data", data);
        return r;
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
