// STAND-IN for the app's API server: a local test server, not part of the app and not a copy of any real service (see the class comment).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the app's API server, not part of the app and not a copy of any real service.
 * A small HTTP server (JDK com.sun.net.httpserver + Gson) that answers every method of the app's
 * Retrofit interface (study.pedagogy.partner.api.ApiInterface) on 127.0.0.1. Its data lives in memory,
 * loaded at start from stubs/server/data.json; every answer is computed from that data and the request,
 * and the calls that create, change or delete things change it. JSON shapes follow the app's Retrofit
 * interface (src/main/java/study/pedagogy/partner/api/ApiInterface.kt) and its response models under
 * src/main/java/study/pedagogy/partner/api/model/: envelope {responseCode, responseMessage, responseObject, responseValue},
 * OAuth-style token endpoint, 401 without a valid bearer token.
 * Questions flagged enct are sent inside tests and attempts encrypted with the app's own key rule
 * (EncryptionUtil: AES/ECB/PKCS5 with the first 16 characters of "pt#<test or attempt id>#<email>"); an attempt's
 * typed answer stays plain.
 * Start: {@code StubServer.start(0)} (a free port) or {@code java stubserver.StubServer [port] [data.json]}.
 */
public final class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String UTC = "yyyy-MM-dd HH:mm:ss";
    private static final String SCHED = "yyyy-MM-dd@HH:mm:ss.SSSZ";

    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;
    private final JsonObject db;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Integer> accessTokens = new HashMap<>();
    private final Map<String, Long> accessExpiry = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private int nextId = 1000;

    // ---------------------------------------------------------------- start / stop

    /** Starts on 127.0.0.1 at the given port (0 = a free one) with stubs/server/data.json. */
    public static StubServer start(int port) throws IOException {
        return start(port, defaultDataFile());
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        return new StubServer(port, new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
    }

    /** The data file: system property stubserver.data, else stubs/server/data.json under the working directory. */
    public static Path defaultDataFile() {
        String p = System.getProperty("stubserver.data");
        if (p != null && !p.isEmpty()) return Paths.get(p);
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path f = dir.resolve("stubs/server/data.json");
            if (Files.exists(f)) return f;
            dir = dir.getParent();
        }
        return Paths.get("stubs/server/data.json");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = args.length > 1 ? Paths.get(args[1]) : defaultDataFile();
        StubServer s = start(port, data);
        System.out.println("Stub API server (stand-in) at " + s.baseUrl() + "  data: " + data.toAbsolutePath());
        System.out.println("oEmbed: " + s.url() + "/oembed   Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    private StubServer(int port, String dataText) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        db = JsonParser.parseString(dataText.replace("${server}", url)).getAsJsonObject();
        resolveTimes(db, System.currentTimeMillis() / 3600000L * 3600000L);
        for (Map.Entry<String, JsonElement> f : obj(db, "files").entrySet()) {
            JsonObject o = f.getValue().getAsJsonObject();
            files.put(f.getKey(), Base64.getDecoder().decode(str(o, "base64")));
            fileTypes.put(f.getKey(), str(o, "type"));
        }
        for (JsonElement c : arr(db, "contents")) {
            JsonObject o = c.getAsJsonObject();
            if (!o.has("url")) o.addProperty("url", url + "/files/" + str(o, "id"));
            if ("video".equals(str(o, "type")) && !o.has("videoId")) o.addProperty("videoId", str(o, "id"));
        }
        for (JsonElement t : arr(db, "tests")) {
            int order = 0;
            for (JsonElement s : arr(t.getAsJsonObject(), "sections")) s.getAsJsonObject().addProperty("sectionOrder", ++order);
        }
        defineRoutes();
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    /** http://127.0.0.1:port (no trailing slash). */
    public String url() { return url; }

    /** The app's base URL: url() + "/". */
    public String baseUrl() { return url + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Makes every issued access token invalid (the refresh tokens stay valid). */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
        accessExpiry.clear();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private interface Handler { Resp handle(Req r) throws Exception; }

    private static final class Route {
        final String method; final Pattern path; final boolean auth; final Handler h;
        Route(String method, String path, boolean auth, Handler h) {
            this.method = method; this.auth = auth; this.h = h;
            this.path = Pattern.compile(path.replace("{}", "([^/]+)"));
        }
    }

    private static final class Req {
        String method, path; Matcher m; Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>(); byte[] body; String contentType; String auth;
        JsonObject acc;
        String p(int i) { return m.group(i); }
        String q(String k) { return query.get(k); }
        JsonElement json() { return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)); }
        JsonObject obj() { JsonElement e = json(); if (!e.isJsonObject()) throw new Fail(400, "A JSON object is expected"); return e.getAsJsonObject(); }
        JsonArray array() { JsonElement e = json(); if (!e.isJsonArray()) throw new Fail(400, "A JSON array is expected"); return e.getAsJsonArray(); }
    }

    private static final class Resp {
        final int code; final String type; final byte[] body;
        Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    /** An application-level refusal: HTTP 200 with the envelope's responseCode and message. */
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private void route(String method, String path, Handler h) { routes.add(new Route(method, path, true, h)); }

    private void open(String method, String path, Handler h) { routes.add(new Route(method, path, false, h)); }

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String raw = ex.getRequestURI().getRawPath();
            StringBuilder p = new StringBuilder();
            for (String seg : raw.split("/")) if (!seg.isEmpty()) p.append(p.length() > 0 ? "/" : "").append(URLDecoder.decode(seg.replace("+", "%2B"), "UTF-8"));
            r.path = p.toString();
            parseForm(ex.getRequestURI().getRawQuery(), r.query);
            r.body = readAll(ex.getRequestBody());
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded"))
                parseForm(new String(r.body, StandardCharsets.UTF_8), r.form);
            resp = dispatch(r);
        } catch (Exception e) {
            resp = error(400, "bad_request", e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
        if (resp.body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(resp.body); }
        ex.close();
    }

    private synchronized Resp dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route rt : routes) {
            Matcher m = rt.path.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!rt.method.equals(r.method)) continue;
            r.m = m;
            if (rt.auth) {
                String token = bearer(r.auth);
                // Both 401 answers here carry only a JSON error body. A bearer-token resource
                // server under OAuth 2.0 must also send a WWW-Authenticate header naming the
                // Bearer scheme, and this server never sets one.
                if (token == null) return error(401, "unauthorized", "Full authentication is required to access this resource");
                Integer id = accessTokens.get(token);
                if (id == null || accessExpiry.get(token) < System.currentTimeMillis())
                    return error(401, "invalid_token", "Invalid access token: " + token);
                r.acc = account(id);
            }
            try {
                return rt.h.handle(r);
            } catch (Fail f) {
                return envelope(f.code, f.getMessage(), null, null);
            } catch (com.google.gson.JsonParseException | IllegalStateException | NumberFormatException e) {
                return error(400, "bad_request", "Malformed request: " + e.getMessage());
            }
        }
        // This 405 answer comes without an Allow header. HTTP requires a 405 to list the methods
        // the resource supports, so a client learns them here only from the message text.
        return pathKnown ? error(405, "method_not_allowed", r.method + " is not supported on /" + r.path)
                : error(404, "not_found", "No such endpoint: " + r.method + " /" + r.path);
    }

    private static String bearer(String header) {
        if (header == null) return null;
        String h = header.trim();
        if (h.regionMatches(true, 0, "Bearer ", 0, 7)) h = h.substring(7).trim();
        else return null;
        return h.isEmpty() ? null : h;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static Resp json(int code, JsonElement e) {
        return new Resp(code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp error(int httpCode, String error, String description) {
        return json(httpCode, O("error", error, "error_description", description));
    }

    private static Resp envelope(int code, String message, Object payload, String value) {
        JsonObject o = O("responseCode", code, "responseMessage", message, "responseValue", value);
        if (payload != null) o.add("responseObject", toJson(payload));
        return json(200, o);
    }

    private static Resp ok(Object payload) { return envelope(200, "Done", payload, null); }

    private static Resp ok(Object payload, String message) { return envelope(200, message, payload, null); }

    // ---------------------------------------------------------------- routes

    private void defineRoutes() {
        open("POST", "oauth/token", this::token);
        open("POST", "auth/social", this::socialLogin);
        open("GET", "oembed", this::oembed);
        open("PUT", "upload/{}", this::upload);
        open("POST", "upload/{}", this::upload);
        open("GET", "files/{}", this::file);
        route("GET", "partner/role", r -> { if (!r.acc.has("myRole")) throw new Fail(403, "This account has no partner role"); return ok(r.acc.get("myRole")); });
        route("GET", "app/version", this::appVersion);
        route("GET", "accounts/{}/brand", this::brand);
        route("GET", "partner/courses", r -> ok(mapList(myCourses(r.acc), this::courseSummary)));
        route("GET", "partner/courses/feature", this::coursesWithFeature);
        route("GET", "partner/test-courses", r -> ok(mapList(filter(myCourses(r.acc), c -> arr(c, "subjects").size() > 0), this::apiCourse)));
        route("GET", "courses/{}", this::courseDetail);
        route("GET", "courses/{}/question-banks", this::questionBanks);
        route("GET", "courses/{}/indexes", this::courseIndexes);
        route("POST", "questions/pick", r -> ok(pickQuestions(r.obj(), true)));
        route("POST", "questions/search", r -> ok(pickQuestions(r.obj(), false)));
        route("POST", "questions/report", this::reportQuestion);
        route("POST", "tests", this::createTest);
        route("PUT", "tests", this::updateTest);
        route("GET", "tests/{}", r -> ok(testModel(test(r.p(1)), r.acc)));
        route("POST", "tests/{}/publish", this::publishTest);
        route("DELETE", "tests/{}", this::deleteTest);
        route("POST", "tests/search", this::testsOfCourses);
        route("POST", "tests/attempts", this::attemptsOfTest);
        route("GET", "attempts/{}", this::attemptDetail);
        route("POST", "sections", r -> saveSection(r, false));
        route("PUT", "sections", r -> saveSection(r, true));
        route("DELETE", "sections/{}", this::deleteSection);
        route("POST", "sections/questions", this::saveTestQuestions);
        route("PUT", "sections/order", this::sectionOrder);
        route("POST", "students/{}/section-tests", r -> studentTests(r, false));
        route("POST", "students/{}/custom-tests", r -> studentTests(r, true));
        route("PUT", "students/status", this::studentStatus);
        route("GET", "courses/{}/students", this::courseStudents);
        route("GET", "courses/{}/group-students", this::groupStudents);
        route("GET", "courses/{}/groups", r -> ok(mapList(filter(arr(db, "groups"), g -> r.p(1).equals(str(g, "mappingid"))), this::groupJson)));
        route("POST", "groups/by-courses", this::groupsOfCourses);
        route("POST", "groups", this::saveGroup);
        route("DELETE", "groups/{}", this::deleteGroup);
        route("POST", "contents/search", this::contentsSearch);
        route("GET", "contents/video-url", this::videoUrl);
        route("GET", "contents/{}", r -> ok(str(content(r.p(1), r.q("courseid")), "url")));
        route("DELETE", "contents", this::deleteContent);
        route("DELETE", "videos/{}", this::deleteVideo);
        route("POST", "videos", this::createVideo);
        route("PUT", "videos", this::updateVideo);
        route("POST", "contents/youtube", this::addYoutube);
        route("POST", "contents/pdf", this::addPdf);
        route("POST", "notifications", this::addNotification);
        route("GET", "notifications", this::notifications);
        route("GET", "live-classes", this::liveClasses);
        route("POST", "live-classes", r -> saveLiveClass(r, null));
        route("PUT", "live-classes/{}", r -> saveLiveClass(r, r.p(1)));
        route("DELETE", "live-classes/{}", this::deleteLiveClass);
    }

    // ---------------------------------------------------------------- auth

    private Resp token(Req r) {
        JsonObject client = obj(db, "client");
        String expected = "Basic " + Base64.getEncoder().encodeToString((str(client, "id") + ":" + str(client, "secret")).getBytes(StandardCharsets.UTF_8));
        // A failed Basic client check is answered with 401 and a JSON body alone. The OAuth 2.0
        // token endpoint also sends a WWW-Authenticate header with such a 401.
        if (r.auth == null || !r.auth.trim().equals(expected)) return error(401, "invalid_client", "Bad client credentials");
        String grant = r.form.get("grant_type");
        if ("password".equals(grant)) {
            JsonObject a = find(arr(db, "accounts"), x -> eqi(str(x, "email"), r.form.get("username")));
            if (a == null || !a.has("password") || !str(a, "password").equals(r.form.get("password")))
                return error(400, "invalid_grant", "Bad credentials");
            if (!bool(a, "enabled", true)) return error(400, "invalid_grant", "User is disabled");
            return json(200, loginModel(a, null));
        }
        if ("refresh_token".equals(grant)) {
            String rt = r.form.get("refresh_token");
            Integer id = rt == null ? null : refreshTokens.get(rt);
            if (id == null) return error(400, "invalid_grant", "Invalid refresh token: " + rt);
            JsonObject a = account(id);
            if (!bool(a, "enabled", true)) return error(400, "invalid_grant", "User is disabled");
            return json(200, loginModel(a, rt));
        }
        return error(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
    }

    private Resp socialLogin(Req r) {
        String email = r.form.get("emailId"), sid = r.form.get("socialAccountId"), idToken = r.form.get("idTokenString");
        if (!"google".equalsIgnoreCase(r.form.get("socialMediaType"))) throw new Fail(400, "Only Google sign-in is supported");
        // The ID token is accepted by a plain string comparison with a fixed prefix plus the
        // e-mail address. Real Google ID tokens are signed JWTs, and the signature, audience and
        // expiry that would be verified on them are not checked here.
        JsonObject a = find(arr(db, "accounts"), x -> eqi(str(x, "email"), email));
        // The Google Sign-In stand-in's ID token is "stub-google-token:" + the account's e-mail address.
        if (a == null || sid == null || !sid.equals(str(a, "google")) || !("stub-google-token:" + email).equals(idToken))
            throw new Fail(401, "This Google account is not linked to any account");
        if (!bool(a, "enabled", true)) throw new Fail(403, "User is disabled");
        return ok(loginModel(a, null), "Login successful");
    }

    /** The update prompt's data when the app's versionCode is older than the latest version, else no data. */
    private Resp appVersion(Req r) {
        JsonObject v = obj(db, "appVersion");
        String code = r.q("versionCode");
        if (code != null && Integer.parseInt(code) >= num(v, "latestappversion", 0)) return ok(null, "The app is up to date");
        return ok(v, str(v, "updateMessage"));
    }

    private JsonObject loginModel(JsonObject a, String refresh) {
        int id = num(a, "accountid", 0);
        String access = UUID.randomUUID().toString();
        long life = num(db, "tokenLifetimeSeconds", 3600);
        accessTokens.put(access, id);
        accessExpiry.put(access, System.currentTimeMillis() + life * 1000);
        if (refresh == null) {
            refresh = UUID.randomUUID().toString();
            refreshTokens.put(refresh, id);
        }
        return O("access_token", access, "token_type", "bearer", "refresh_token", refresh, "expires_in", life,
                "scope", "read write", "jti", UUID.randomUUID().toString(), "createdtime", System.currentTimeMillis(),
                "responseCode", 200, "role", num(a, "role", 0), "instituteId", str(a, "instituteId"),
                "subpartner_information", 0, "account_information", accountInfo(a));
    }

    private static JsonObject accountInfo(JsonObject a) {
        return O("accountid", a.get("accountid"), "countrycode", a.get("countrycode"), "email", str(a, "email"),
                "enabled", bool(a, "enabled", true), "firstname", str(a, "firstname"), "lastname", str(a, "lastname"),
                "gender", str(a, "gender"), "instituteId", a.get("instituteId"), "mobilenumber", str(a, "mobilenumber"),
                "mobileverified", "true", "profilePictureUploadDone", false, "roleId", a.get("roleId"),
                "studentStandard", a.get("studentStandard"), "subdomain", str(a, "subdomain"), "targetYear", a.get("targetYear"));
    }

    private JsonObject account(int id) {
        JsonObject a = find(arr(db, "accounts"), x -> num(x, "accountid", -1) == id);
        if (a == null) throw new Fail(404, "Account not found: " + id);
        return a;
    }

    private JsonObject student(String id) {
        JsonObject a = find(arr(db, "accounts"), x -> String.valueOf(num(x, "accountid", -1)).equals(id) && num(x, "role", 0) == 3);
        if (a == null) throw new Fail(404, "Student not found: " + id);
        return a;
    }

    private static String fullName(JsonObject a) { return (str(a, "firstname") + " " + str(a, "lastname")).trim(); }

    // ---------------------------------------------------------------- role, brand, courses

    private static boolean allowed(JsonObject acc, String feature, String courseId) {
        JsonObject role = obj(acc, "myRole");
        if (bool(role, "allCourseAccessible", false)) return contains(arr(role, "allowedItems"), feature);
        return contains(arr(obj(role, "courseWiseAllowedItems"), courseId), feature);
    }

    private Resp brand(Req r) {
        JsonObject a = find(arr(db, "accounts"), x -> String.valueOf(num(x, "accountid", -1)).equals(r.p(1)));
        if (a == null) throw new Fail(404, "Account not found: " + r.p(1));
        JsonObject b = obj(obj(db, "brands"), String.valueOf(num(a, "instituteId", -1)));
        if (!b.has("imageUrl")) throw new Fail(404, "No brand information for this account");
        return ok(str(b, "imageUrl"));
    }

    private List<JsonObject> myCourses(JsonObject acc) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : arr(acc, "courseIds")) {
            JsonObject c = find(arr(db, "courses"), x -> id.getAsString().equals(str(x, "id")));
            if (c != null && bool(c, "listed", true)) out.add(c);
        }
        return out;
    }

    private Resp coursesWithFeature(Req r) {
        String feature = r.q("feature"), search = r.q("search");
        if (feature == null) throw new Fail(400, "feature is required");
        return ok(mapList(filter(myCourses(r.acc), c -> allowed(r.acc, feature, str(c, "id"))
                && (search == null || str(c, "name").toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))), this::courseSummary));
    }

    private JsonObject course(String id) {
        JsonObject c = find(arr(db, "courses"), x -> str(x, "id").equals(id));
        if (c == null) throw new Fail(404, "Course not found: " + id);
        return c;
    }

    private int countContents(String courseId, String... types) {
        return filter(arr(db, "contents"), x -> courseId.equals(str(x, "courseId")) && !bool(x, "deleted", false)
                && contains(GSON.toJsonTree(types).getAsJsonArray(), str(x, "type"))).size();
    }

    private List<JsonObject> questionsOf(String courseId) {
        return filter(arr(db, "questions"), q -> courseId.equals(str(q, "courseId")));
    }

    private JsonObject courseSummary(JsonObject c) {
        String id = str(c, "id");
        return O("id", id, "name", str(c, "name"), "type", c.get("type"), "publisher", str(c, "publisher"), "logo", str(c, "logo"),
                "status", str(c, "status"), "books", countContents(id, "pdf"), "videos", countContents(id, "video", "refvideo"),
                "questions", questionsOf(id).size(), "flashCardCount", num(c, "flashCardCount", 0),
                "testCount", filter(arr(db, "tests"), t -> id.equals(str(t, "courseId")) && !"DELETE".equals(str(t, "status"))).size());
    }

    private JsonObject apiCourse(JsonObject c) {
        JsonArray subjectIds = new JsonArray();
        for (JsonElement s : arr(c, "subjects")) subjectIds.add(str(s.getAsJsonObject(), "id"));
        return O("id", str(c, "id"), "name", str(c, "name"), "courseName", str(c, "name"), "subjectIds", subjectIds,
                "logo", str(c, "logo"), "publisher", str(c, "publisher"), "questions", questionsOf(str(c, "id")).size());
    }

    private Resp courseDetail(Req r) {
        JsonObject c = course(r.p(1));
        JsonArray subjects = new JsonArray();
        for (JsonElement s : arr(c, "subjects")) subjects.add(subjectJson(c, s.getAsJsonObject(), false));
        return ok(O("course", apiCourse(c), "subjects", subjects));
    }

    private JsonObject subjectJson(JsonObject c, JsonObject s, boolean forQuestions) {
        JsonArray idx = new JsonArray();
        Set<String> standIns = new LinkedHashSet<>();
        for (JsonElement e : arr(s, "indexes")) {
            JsonArray ch = arr(e.getAsJsonObject(), "childIndexes");
            if (ch.size() > 0) standIns.add(ch.get(0).getAsString());
        }
        for (JsonElement e : arr(s, "indexes")) {
            JsonObject i = e.getAsJsonObject();
            if (forQuestions && standIns.contains(str(i, "indexId"))) continue;
            JsonObject o = indexJson(i), parent = find(arr(s, "indexes"), x -> str(x, "indexId").equals(str(i, "parentId")));
            if (forQuestions && !o.has("unit") && parent != null && parent.has("unit")) o.add("unit", parent.get("unit"));
            idx.add(o);
        }
        long created = lng(c, "createdDate", 0);
        return O("id", str(s, "id"), "subjectId", str(s, "id"), "subjectName", str(s, "subjectName"), "description", str(s, "description"),
                "created", fmt(created, UTC), "createdDate", created, "lastModified", fmt(created, UTC), "lastModifiedDate", created, "indexes", idx);
    }

    private JsonObject indexJson(JsonObject i) {
        String id = str(i, "indexId");
        JsonArray videos = new JsonArray(), books = new JsonArray();
        int order = 0;
        for (JsonObject ct : filter(arr(db, "contents"), x -> id.equals(str(x, "indexId")) && !bool(x, "deleted", false))) {
            JsonObject unit = O("contentType", str(ct, "type"), "mappingId", str(ct, "id"), "name", str(ct, "title"),
                    "mappingDate", lng(ct, "createdDate", 0), "order", ++order, "recommended", 0, "visible", 1);
            ("pdf".equals(str(ct, "type")) ? books : videos).add(unit);
        }
        List<JsonObject> qs = filter(arr(db, "questions"), q -> id.equals(str(q, "indexId")));
        int[][] n = new int[3][3];
        for (JsonObject q : qs) n[kind(q)][Math.max(0, Math.min(2, num(q, "difficultyLevel", 0)))]++;
        JsonObject o = O("indexId", id, "title", str(i, "title"), "indexName", str(i, "title"), "indexLevel", str(i, "indexLevel"),
                "parentId", str(i, "parentId"), "unit", i.get("unit"), "childIndexes", arr(i, "childIndexes"), "preview", false,
                "contentUnits", O("videoIds", videos, "bookIds", books, "checkPointIds", new JsonArray(), "questionGroupIds", new JsonArray()),
                "contentUnitCount", O("questions", qs.size(), "flashCards", 0), "qCount", qs.size(),
                "singleQueCount", n[0][0] + n[0][1] + n[0][2], "multiQueCount", n[1][0] + n[1][1] + n[1][2], "typeInQueCount", n[2][0] + n[2][1] + n[2][2],
                "easyQueCount", n[0][0] + n[1][0] + n[2][0], "mediumQueCount", n[0][1] + n[1][1] + n[2][1], "hardQueCount", n[0][2] + n[1][2] + n[2][2]);
        String[] kinds = {"single", "multi", "typeIn"}, levels = {"Easy", "Medium", "Hard"};
        for (int k = 0; k < 3; k++) for (int d = 0; d < 3; d++) o.addProperty(kinds[k] + levels[d], n[k][d]);
        return o;
    }

    /** 0 single choice, 1 multiple choice, 2 typed answer. */
    private static int kind(JsonObject q) {
        String t = str(q, "type");
        return t.startsWith("FILL-BLANK") ? 2 : "MULTIPLE".equals(t) ? 1 : 0;
    }

    private Resp questionBanks(Req r) {
        String courseId = r.p(1);
        course(courseId);
        JsonArray list = new JsonArray();
        for (JsonObject c : filter(arr(db, "courses"), x -> contains(arr(obj(x, "questionBank"), "forCourses"), courseId))) {
            JsonObject qb = obj(c, "questionBank");
            list.add(O("id", str(c, "id"), "courseName", str(c, "name"), "publisher", str(c, "publisher"), "coverImg", str(c, "logo"),
                    "questions", questionsOf(str(c, "id")).size(), "infinityPassList", arr(qb, "infinityPassList"),
                    "showCourseSelection", true, "tags", qb.has("tags") ? qb.get("tags") : new JsonObject()));
        }
        return ok(O("courses", list, "showCourseSelectionFlag", list.size() > 1));
    }

    private Resp courseIndexes(Req r) {
        JsonObject c = course(r.p(1));
        JsonArray subjects = new JsonArray();
        for (JsonElement s : arr(c, "subjects")) subjects.add(subjectJson(c, s.getAsJsonObject(), true));
        return ok(O("courseId", str(c, "id"), "cfi", false, "subjects", subjects));
    }

    // ---------------------------------------------------------------- questions

    private JsonObject bankQuestion(String id) {
        JsonObject q = find(arr(db, "questions"), x -> str(x, "id").equals(id));
        if (q == null) throw new Fail(404, "Question not found: " + id);
        return q;
    }

    /** A question as the app's Question model, text in plain; sectionId/testId set for questions of a test. */
    private JsonObject questionJson(JsonObject q, String sectionId, String testId) {
        boolean typed = kind(q) == 2;
        JsonArray choices = new JsonArray();
        for (JsonElement ch : arr(q, "choices")) choices.add(O("id", ch.getAsJsonObject().get("id"), "text", str(ch.getAsJsonObject(), "text")));
        String rightString = typed ? str(q, "answer") : join(arr(q, "rightAnswers"));
        return O("id", str(q, "id"), "question", str(q, "question"), "type", str(q, "type"), "difficultyLevel", num(q, "difficultyLevel", 0),
                "choices", choices, "rightAnswers", typed ? null : arr(q, "rightAnswers"), "answer", str(q, "answer"),
                "rightAnswerString", rightString, "explanation", str(q, "explanation"), "multiAnswer", kind(q) == 1, "enct", false,
                "status", "PUBLISH", "reported", bool(q, "reported", false), "availableForTest", true, "availableForPractice", true,
                "jumblingAllowed", false, "flag", false, "testId", testId, "pastExams", new JsonArray(),
                "courses", GSON.toJsonTree(new JsonObject[]{O("mappingId", str(q, "courseId"), "subjectid", str(q, "subjectId"),
                        "indexid", str(q, "indexId"), "sectionId", sectionId)}));
    }

    /**
     * Encrypts the texts of an enct question with the app's key rule, keyed by the id of the test or attempt that carries it.
     * A typed answer is encrypted only with {@code withAnswer} (tests); attempts send it plain, as the review and paper read it.
     */
    private static JsonObject encryptIfFlagged(JsonObject bank, JsonObject q, String keyId, String email, boolean withAnswer) {
        if (!bool(bank, "enct", false)) return q;
        String key = "pt#" + keyId + "#" + email;
        if (key.length() < 16) return q;
        key = key.substring(0, 16);
        q.addProperty("question", encrypt(str(q, "question"), key));
        if (str(q, "explanation") != null && !str(q, "explanation").isEmpty()) q.addProperty("explanation", encrypt(str(q, "explanation"), key));
        if (kind(bank) == 2) {
            if (withAnswer) {
                q.addProperty("answer", encrypt(str(q, "answer"), key));
                q.remove("rightAnswerString");
            }
        } else {
            for (JsonElement ch : arr(q, "choices")) ch.getAsJsonObject().addProperty("text", encrypt(str(ch.getAsJsonObject(), "text"), key));
        }
        q.addProperty("enct", true);
        return q;
    }

    private static String encrypt(String text, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal((text == null ? "" : text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** questions/search (all matching) and questions/pick (the requested count per index, leaving out those already in the test). */
    private JsonArray pickQuestions(JsonObject req, boolean pick) {
        String courseId = str(req, "courseId");
        int type = num(req, "questionType", 0), level = num(req, "difficultyLevel", 0);
        JsonObject t = str(req, "testId") == null ? null : find(arr(db, "tests"), x -> str(x, "id").equals(str(req, "testId")));
        Set<String> inTest = new LinkedHashSet<>();
        if (t != null) for (JsonElement e : arr(t, "questions")) inTest.add(str(e.getAsJsonObject(), "id"));
        JsonArray out = new JsonArray();
        for (JsonElement s : arr(req, "subjects")) for (JsonElement ie : arr(s.getAsJsonObject(), "indexes")) {
            JsonObject ix = ie.getAsJsonObject();
            String indexId = str(ix, "indexId");
            int want = num(ix, "count", 0), got = 0;
            for (JsonObject q : filter(arr(db, "questions"), q -> str(q, "indexId").equals(indexId)
                    && (courseId == null || courseId.equals(str(q, "courseId")))
                    && (type == 0 || kind(q) == type - 1) && (level == 0 || num(q, "difficultyLevel", 0) == level - 1))) {
                if (pick && (got >= want || inTest.contains(str(q, "id")))) continue;
                got++;
                out.add(questionJson(q, null, t == null ? null : str(t, "id")));
            }
        }
        return out;
    }

    private Resp reportQuestion(Req r) {
        JsonObject q = bankQuestion(r.form.getOrDefault("questionId", ""));
        String reason = r.form.get("reason");
        if (reason == null || reason.trim().isEmpty()) throw new Fail(400, "Choose a reason for the report");
        JsonObject rep = new JsonObject();
        for (Map.Entry<String, String> e : r.form.entrySet()) rep.addProperty(e.getKey(), e.getValue());
        rep.addProperty("reportedBy", num(r.acc, "accountid", 0));
        rep.addProperty("createdDate", System.currentTimeMillis());
        list(db, "reports").add(rep);
        q.addProperty("reported", true);
        return ok("Reported", "Thank you, the question has been reported.");
    }

    // ---------------------------------------------------------------- tests and sections

    private JsonObject test(String id) {
        JsonObject t = find(arr(db, "tests"), x -> str(x, "id").equals(id));
        if (t == null) throw new Fail(404, "Test not found: " + id);
        return t;
    }

    private static List<JsonObject> sections(JsonObject t) {
        List<JsonObject> s = filter(arr(t, "sections"), x -> true);
        s.sort((a, b) -> Integer.compare(num(a, "sectionOrder", 0), num(b, "sectionOrder", 0)));
        return s;
    }

    private JsonObject sectionJson(JsonObject s, JsonObject t) {
        long now = lng(t, "lastModifiedDate", 0);
        int allowedQ = num(s, "allowedQuestions", 0);
        return O("id", str(s, "id"), "name", str(s, "name"), "right", str(s, "right"), "wrong", str(s, "wrong"), "partial", str(s, "partial"),
                "unAnswered", str(s, "unAnswered"), "instruction", str(s, "instruction"), "instructionDelta", str(s, "instruction"),
                "status", "PUBLISH", "testId", str(t, "id"), "created", fmt(lng(t, "createdDate", 0), UTC), "createdDate", lng(t, "createdDate", 0),
                "lastModified", fmt(now, UTC), "lastModifiedDate", now, "sectionOrder", num(s, "sectionOrder", 0),
                "totalQues", filter(arr(t, "questions"), q -> str(s, "id").equals(str(q, "sectionId"))).size(),
                "allowedQuestions", allowedQ > 0 ? allowedQ : null, "hasAllowedQuestions", allowedQ > 0);
    }

    private JsonArray testCourses(JsonObject t) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(t, "courses")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonObject course = find(arr(db, "courses"), x -> str(x, "id").equals(str(c, "mappingId")));
            if (course != null) c.addProperty("mappingName", str(course, "name"));
            c.addProperty("count", arr(t, "questions").size());
            out.add(c);
        }
        return out;
    }

    private JsonObject testModel(JsonObject t, JsonObject acc) {
        JsonArray secs = new JsonArray(), qs = new JsonArray();
        for (JsonObject s : sections(t)) secs.add(sectionJson(s, t));
        for (JsonElement e : arr(t, "questions")) {
            JsonObject tq = e.getAsJsonObject(), bank = bankQuestion(str(tq, "id"));
            qs.add(encryptIfFlagged(bank, questionJson(bank, str(tq, "sectionId"), str(t, "id")), str(t, "id"), str(acc, "email"), true));
        }
        return O("id", str(t, "id"), "testName", str(t, "testName"), "status", str(t, "status"), "duration", num(t, "duration", 0),
                "type", "PARTNER", "instruction", str(t, "instruction"), "messageForResultDisplay", str(t, "messageForResultDisplay"),
                "showResultToStudents", bool(t, "showResultToStudents", false), "allowResume", bool(t, "allowResume", false),
                "retakeAttempt", num(t, "retakeAttempt", 1), "showAnswer", true, "courses", testCourses(t),
                "created", fmt(lng(t, "createdDate", 0), UTC), "createdDate", lng(t, "createdDate", 0),
                "lastModified", fmt(lng(t, "lastModifiedDate", 0), UTC), "lastModifiedDate", lng(t, "lastModifiedDate", 0),
                "sections", secs, "questions", qs, "studentGroupPublish", arr(t, "studentGroupPublish"));
    }

    private Resp createTest(Req r) {
        JsonObject req = r.obj();
        String name = trim(str(req, "testName"));
        int duration = parseInt(str(req, "duration"));
        JsonArray courses = arr(req, "courses");
        if (name.isEmpty()) throw new Fail(400, "Test name is required");
        if (duration <= 0) throw new Fail(400, "Duration must be a positive number of minutes");
        if (courses.size() == 0) throw new Fail(400, "A course is required");
        String courseId = str(courses.get(0).getAsJsonObject(), "mappingId");
        ownCourse(r.acc, courseId);
        if (!allowed(r.acc, "createTest", courseId)) throw new Fail(403, "You may not create tests in this course");
        long now = System.currentTimeMillis();
        JsonObject t = O("id", newId("test"), "testName", name, "courseId", courseId, "status", "DRAFT", "duration", duration,
                "showResultToStudents", true, "allowResume", false, "retakeAttempt", 1, "createdDate", now, "lastModifiedDate", now,
                "createdBy", num(r.acc, "accountid", 0), "courses", courses, "sections", new JsonArray(), "questions", new JsonArray());
        list(db, "tests").add(t);
        return ok(testModel(t, r.acc), "Test created");
    }

    private Resp updateTest(Req r) {
        JsonObject req = r.obj(), t = test(str(req, "id"));
        if ("DELETE".equals(str(t, "status"))) throw new Fail(400, "A deleted test cannot be changed");
        String name = trim(str(req, "testName"));
        if (name.isEmpty()) throw new Fail(400, "Test name is required");
        if (num(req, "duration", 0) <= 0) throw new Fail(400, "Duration must be a positive number of minutes");
        JsonArray schedules = arr(req, "studentGroupPublish");
        for (JsonElement e : schedules) {
            JsonObject s = e.getAsJsonObject();
            JsonObject g = find(arr(db, "groups"), x -> num(x, "groupid", -2) == num(s, "groupid", -3));
            // groupid -1 is the app's "All" (every student of the course)
            if (num(s, "groupid", -3) != -1 && (g == null || !str(g, "mappingid").equals(str(t, "courseId")))) throw new Fail(400, "Unknown group for this course: " + s.get("groupid"));
            Long start = parseTime(str(s, "startTime"), SCHED), end = parseTime(str(s, "endTime"), SCHED);
            if (start == null || end == null || end <= start) throw new Fail(400, "The end time must be after the start time");
        }
        t.addProperty("testName", name);
        t.addProperty("duration", num(req, "duration", 0));
        t.addProperty("allowResume", bool(req, "allowResume", false));
        t.addProperty("showResultToStudents", bool(req, "showResultToStudents", false));
        t.addProperty("retakeAttempt", num(req, "retakeAttempt", 1));
        setOrRemove(t, "instruction", str(req, "instruction"));
        setOrRemove(t, "messageForResultDisplay", str(req, "messageForResultDisplay"));
        t.add("studentGroupPublish", schedules);
        t.addProperty("lastModifiedDate", System.currentTimeMillis());
        return ok(testModel(t, r.acc), "Test updated");
    }

    private Resp publishTest(Req r) {
        JsonObject t = test(r.p(1));
        if ("DELETE".equals(str(t, "status"))) throw new Fail(400, "A deleted test cannot be published");
        if (arr(t, "questions").size() == 0) throw new Fail(400, "Add at least one question before publishing the test");
        t.addProperty("status", "PARTNER_PUBLISH");
        t.addProperty("lastModifiedDate", System.currentTimeMillis());
        return ok(testModel(t, r.acc), "Test published");
    }

    private Resp deleteTest(Req r) {
        JsonObject t = test(r.p(1));
        String status = str(t, "status");
        if ("DELETE".equals(status)) throw new Fail(400, "The test is already deleted");
        if ("PARTNER_PUBLISH".equals(status)) {
            t.addProperty("status", "DELETE");
            t.addProperty("lastModifiedDate", System.currentTimeMillis());
        } else {
            remove(arr(db, "tests"), t);
        }
        return ok(str(t, "id"), "Test deleted");
    }

    private JsonObject section(String id) {
        for (JsonElement t : arr(db, "tests")) for (JsonElement s : arr(t.getAsJsonObject(), "sections"))
            if (str(s.getAsJsonObject(), "id").equals(id)) return s.getAsJsonObject();
        throw new Fail(404, "Section not found: " + id);
    }

    private JsonObject testOfSection(String sectionId) {
        return find(arr(db, "tests"), t -> find(arr(t, "sections"), s -> str(s, "id").equals(sectionId)) != null);
    }

    private Resp saveSection(Req r, boolean edit) {
        JsonObject req = r.obj();
        String name = trim(str(req, "name"));
        if (name.isEmpty()) throw new Fail(400, "Section name is required");
        for (String k : new String[]{"right", "wrong", "partial", "unAnswered"}) {
            String v = str(req, k);
            if (v != null && !v.trim().isEmpty()) try { Double.parseDouble(v.trim()); } catch (NumberFormatException e) { throw new Fail(400, "Marks must be numbers: " + k); }
        }
        JsonObject s, t;
        if (edit) {
            String id = str(req, "id") != null ? str(req, "id") : str(req, "sectionId");
            s = section(id);
            t = testOfSection(id);
        } else {
            t = test(str(req, "testId"));
            s = O("id", newId("sec"), "sectionOrder", arr(t, "sections").size() + 1);
            list(t, "sections").add(s);
        }
        if (find(arr(t, "sections"), x -> x != s && eqi(str(x, "name"), name)) != null) {
            if (!edit) remove(arr(t, "sections"), s);
            throw new Fail(409, "A section with this name already exists in the test");
        }
        s.addProperty("name", name);
        for (String k : new String[]{"right", "wrong", "partial", "unAnswered"})
            s.addProperty(k, str(req, k) == null || str(req, k).trim().isEmpty() ? "0" : str(req, k).trim());
        setOrRemove(s, "instruction", str(req, "instruction"));
        if (req.has("allowedQuestions") && !req.get("allowedQuestions").isJsonNull()) s.addProperty("allowedQuestions", num(req, "allowedQuestions", 0));
        else s.remove("allowedQuestions");
        t.addProperty("lastModifiedDate", System.currentTimeMillis());
        return ok(sectionJson(s, t), edit ? "Section updated" : "Section added");
    }

    private Resp deleteSection(Req r) {
        section(r.p(1));
        JsonObject t = testOfSection(r.p(1));
        remove(arr(t, "sections"), section(r.p(1)));
        JsonArray keep = new JsonArray();
        for (JsonElement q : arr(t, "questions")) if (!r.p(1).equals(str(q.getAsJsonObject(), "sectionId"))) keep.add(q);
        t.add("questions", keep);
        int order = 0;
        for (JsonObject s : sections(t)) s.addProperty("sectionOrder", ++order);
        t.addProperty("lastModifiedDate", System.currentTimeMillis());
        return ok(r.p(1), "Section deleted");
    }

    /** The app sends the whole question list of a test; entries with status DELETE leave it. */
    private Resp saveTestQuestions(Req r) {
        Map<String, JsonArray> byTest = new LinkedHashMap<>();
        for (JsonElement e : r.array()) {
            JsonObject q = e.getAsJsonObject();
            String testId = str(q, "testId");
            if (testId == null) throw new Fail(400, "Question " + str(q, "id") + " has no testId");
            JsonObject t = test(testId);
            JsonArray list = byTest.computeIfAbsent(testId, k -> new JsonArray());
            if ("DELETE".equals(str(q, "status"))) continue;
            bankQuestion(str(q, "id"));
            JsonArray cs = arr(q, "courses");
            String sectionId = cs.size() > 0 ? str(cs.get(0).getAsJsonObject(), "sectionId") : null;
            if (sectionId == null || find(arr(t, "sections"), s -> str(s, "id").equals(sectionId)) == null)
                throw new Fail(400, "Question " + str(q, "id") + " names no section of the test");
            if (find(list, x -> str(x, "id").equals(str(q, "id"))) == null) list.add(O("id", str(q, "id"), "sectionId", sectionId));
        }
        if (byTest.isEmpty()) throw new Fail(400, "No questions were sent");
        int n = 0;
        for (Map.Entry<String, JsonArray> e : byTest.entrySet()) {
            JsonObject t = test(e.getKey());
            t.add("questions", e.getValue());
            t.addProperty("lastModifiedDate", System.currentTimeMillis());
            n += e.getValue().size();
        }
        return ok(n + " questions saved", "Questions saved");
    }

    private Resp sectionOrder(Req r) {
        JsonArray req = r.array();
        for (JsonElement e : req) section(str(e.getAsJsonObject(), "id")).addProperty("sectionOrder", num(e.getAsJsonObject(), "sectionOrder", 0));
        if (req.size() > 0) {
            JsonObject t = testOfSection(str(req.get(0).getAsJsonObject(), "id"));
            t.addProperty("lastModifiedDate", System.currentTimeMillis());
        }
        return ok("Done", "Section order updated");
    }

    // ---------------------------------------------------------------- test lists, attempts, scoring

    private static Set<String> requestedCourses(JsonObject testRequest) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : arr(testRequest, "courses")) if (str(e.getAsJsonObject(), "mappingId") != null) ids.add(str(e.getAsJsonObject(), "mappingId"));
        return ids;
    }

    private static JsonObject page(JsonArray content) {
        return O("content", content, "first", true, "last", true, "number", 0, "numberOfElements", content.size(), "size", Math.max(20, content.size()),
                "totalElements", content.size(), "totalPages", 1);
    }

    private Resp testsOfCourses(Req r) {
        Set<String> ids = requestedCourses(r.obj());
        JsonArray out = new JsonArray();
        for (JsonObject t : filter(arr(db, "tests"), x -> ids.isEmpty() || ids.contains(str(x, "courseId")))) out.add(testContent(t));
        return ok(page(out));
    }

    private JsonObject testContent(JsonObject t) {
        List<JsonObject> atts = filter(arr(db, "attempts"), a -> str(t, "id").equals(str(a, "testId")));
        boolean ended = false;
        for (JsonElement s : arr(t, "studentGroupPublish")) {
            Long end = parseTime(str(s.getAsJsonObject(), "endTime"), SCHED);
            if (end != null && end < System.currentTimeMillis()) ended = true;
        }
        int allowedQ = 0;
        for (JsonObject s : sections(t)) allowedQ += num(s, "allowedQuestions", 0);
        JsonObject o = O("id", str(t, "id"), "testName", str(t, "testName"), "status", str(t, "status"), "duration", num(t, "duration", 0),
                "type", "PARTNER", "instruction", str(t, "instruction"), "createdDate", lng(t, "createdDate", 0),
                "lastModifiedDate", lng(t, "lastModifiedDate", 0), "courses", testCourses(t), "queCount", arr(t, "questions").size(),
                "retakeAttempt", num(t, "retakeAttempt", 1), "showResultToStudents", bool(t, "showResultToStudents", false),
                "noOfStudentsStartedTest", atts.size(), "noOfStudentsFinishedTest", filter(atts, a -> "FINISH".equals(str(a, "status"))).size(),
                "saveTestForUncomplateTest", ended,
                "historyData", O("total", arr(t, "questions").size(), "allowedQuestions", allowedQ, "hasAllowedQuestions", allowedQ > 0));
        if (arr(t, "studentGroupPublish").size() > 0) o.add("studentGroupPublish", arr(t, "studentGroupPublish"));
        return o;
    }

    private JsonObject attempt(String id) {
        JsonObject a = find(arr(db, "attempts"), x -> str(x, "id").equals(id));
        if (a == null) throw new Fail(404, "Attempt not found: " + id);
        return a;
    }

    /** Scores one attempt: per question its status and mark, per section and in total. */
    private final class Score {
        final JsonObject a, t;
        final List<String> qIds = new ArrayList<>(), qSection = new ArrayList<>();
        final Map<String, JsonObject> answers = new HashMap<>();
        final Map<String, String> status = new HashMap<>();
        final Map<String, Double> mark = new HashMap<>();

        Score(JsonObject a) {
            this.a = a;
            this.t = bool(a, "custom", false) ? null : test(str(a, "testId"));
            for (JsonElement e : arr(a, "answers")) answers.put(str(e.getAsJsonObject(), "q"), e.getAsJsonObject());
            if (t != null) for (JsonElement e : arr(t, "questions")) { qIds.add(str(e.getAsJsonObject(), "id")); qSection.add(str(e.getAsJsonObject(), "sectionId")); }
            else for (JsonElement e : arr(a, "answers")) { qIds.add(str(e.getAsJsonObject(), "q")); qSection.add(null); }
            for (int i = 0; i < qIds.size(); i++) {
                String st = judge(bankQuestion(qIds.get(i)), answers.get(qIds.get(i)));
                status.put(qIds.get(i), st);
                JsonObject sec = qSection.get(i) == null ? null : section(qSection.get(i));
                String key = "unattended".equals(st) ? "unAnswered" : st;
                mark.put(qIds.get(i), sec == null ? ("right".equals(st) ? 1.0 : 0.0) : parseDouble(str(sec, key)));
            }
        }

        int count(String st, String sectionId) {
            int n = 0;
            for (int i = 0; i < qIds.size(); i++) if (status.get(qIds.get(i)).equals(st) && (sectionId == null || sectionId.equals(qSection.get(i)))) n++;
            return n;
        }

        double marks(String sectionId) {
            double m = 0;
            for (int i = 0; i < qIds.size(); i++) if (sectionId == null || sectionId.equals(qSection.get(i))) m += mark.get(qIds.get(i));
            return m;
        }

        JsonObject history() {
            int allowedQ = 0;
            if (t != null) for (JsonObject s : sections(t)) allowedQ += num(s, "allowedQuestions", 0);
            return O("right", count("right", null), "wrong", count("wrong", null), "partial", count("partial", null),
                    "unattended", count("unattended", null), "total", qIds.size(), "totalMark", marks(null),
                    "allowedQuestions", allowedQ, "hasAllowedQuestions", allowedQ > 0);
        }

        JsonArray sectionHistory() {
            JsonArray out = new JsonArray();
            if (t != null) for (JsonObject s : sections(t)) {
                String id = str(s, "id");
                out.add(O("sectionId", id, "sectionName", str(s, "name"), "rightCount", count("right", id), "wrongCount", count("wrong", id),
                        "partialCount", count("partial", id), "unattendedCount", count("unattended", id), "totalMarks", marks(id)));
            }
            return out;
        }

        int timeTaken() {
            int sum = 0;
            for (JsonObject ans : answers.values()) sum += num(ans, "t", 0);
            return sum;
        }
    }

    private static String judge(JsonObject q, JsonObject ans) {
        if (ans == null) return "unattended";
        if (kind(q) == 2) {
            String given = trim(str(ans, "s")), right = trim(str(q, "answer"));
            if (given.isEmpty()) return "unattended";
            if ("FILL-BLANK-NUMBER".equals(str(q, "type"))) {
                try { return Math.abs(Double.parseDouble(given) - Double.parseDouble(right)) < 1e-9 ? "right" : "wrong"; }
                catch (NumberFormatException e) { return "wrong"; }
            }
            return given.equalsIgnoreCase(right) ? "right" : "wrong";
        }
        Set<String> given = new LinkedHashSet<>(), right = new LinkedHashSet<>();
        for (JsonElement e : arr(ans, "a")) given.add(e.getAsString());
        for (JsonElement e : arr(q, "rightAnswers")) right.add(e.getAsString());
        if (given.isEmpty()) return "unattended";
        if (given.equals(right)) return "right";
        return kind(q) == 1 && right.containsAll(given) ? "partial" : "wrong";
    }

    /** One attempt as an item of a test list (response.Content). */
    private JsonObject attemptContent(JsonObject a) {
        Score sc = new Score(a);
        JsonObject st = account(num(a, "studentId", 0));
        boolean custom = sc.t == null;
        String courseId = custom ? str(a, "courseId") : str(sc.t, "courseId");
        return O("id", str(a, "id"), "studentTestId", str(a, "id"), "partnerTestId", custom ? null : str(sc.t, "id"),
                "testName", custom ? str(a, "testName") : str(sc.t, "testName"), "status", str(a, "status"), "type", custom ? "CUSTOM" : "PARTNER",
                "firstName", str(st, "firstname"), "lastName", str(st, "lastname"), "email", str(st, "email"), "mobile", str(st, "mobilenumber"),
                "createdDate", lng(a, "createdDate", 0), "lastModifiedDate", lng(a, "createdDate", 0), "timeTaken", sc.timeTaken(),
                "duration", custom ? 0 : num(sc.t, "duration", 0), "queCount", sc.qIds.size(), "totalQuestion", sc.qIds.size(),
                "courses", GSON.toJsonTree(new JsonObject[]{O("mappingId", courseId, "mappingName", str(course(courseId), "name"))}),
                "historyData", sc.history(), "sectionHistoryData", sc.sectionHistory());
    }

    private Resp attemptsOfTest(Req r) {
        JsonObject t = test(str(r.obj(), "partnerTestId"));
        JsonArray out = new JsonArray();
        for (JsonObject a : filter(arr(db, "attempts"), x -> str(t, "id").equals(str(x, "testId")))) out.add(attemptContent(a));
        return ok(page(out));
    }

    private Set<Integer> groupsOfStudent(int studentId) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonObject g : filter(arr(db, "groups"), g -> contains(arr(g, "members"), String.valueOf(studentId)))) ids.add(num(g, "groupid", 0));
        return ids;
    }

    /** students/{id}/section-tests (the student's tests from the teacher: attempts, or scheduled ones not yet taken) and custom-tests. */
    private Resp studentTests(Req r, boolean custom) {
        JsonObject st = student(r.p(1));
        int sid = num(st, "accountid", 0);
        Set<String> courses = requestedCourses(r.obj());
        JsonArray out = new JsonArray();
        if (custom) {
            for (JsonObject a : filter(arr(db, "attempts"), a -> bool(a, "custom", false) && num(a, "studentId", 0) == sid
                    && (courses.isEmpty() || courses.contains(str(a, "courseId"))))) out.add(attemptContent(a));
            return ok(page(out));
        }
        Set<Integer> groups = groupsOfStudent(sid);
        for (JsonObject t : filter(arr(db, "tests"), t -> courses.isEmpty() || courses.contains(str(t, "courseId")))) {
            JsonObject a = find(arr(db, "attempts"), x -> str(t, "id").equals(str(x, "testId")) && num(x, "studentId", 0) == sid);
            if (a != null) { out.add(attemptContent(a)); continue; }
            if (!"PARTNER_PUBLISH".equals(str(t, "status"))) continue;
            JsonArray mine = new JsonArray();
            for (JsonElement s : arr(t, "studentGroupPublish")) if (groups.contains(num(s.getAsJsonObject(), "groupid", 0))) mine.add(s);
            if (mine.size() == 0) continue;
            out.add(O("id", str(t, "id"), "partnerTestId", str(t, "id"), "testName", str(t, "testName"), "status", "NOT_STARTED",
                    "type", "PARTNER", "createdDate", lng(t, "createdDate", 0), "duration", num(t, "duration", 0), "studentGroupPublish", mine,
                    "courses", testCourses(t), "queCount", arr(t, "questions").size()));
        }
        return ok(page(out));
    }

    /** A question's statistics over every attempt that answers it (partial counts as wrong); difficulty E/M/H from its level. */
    private JsonArray questionStats(JsonObject bank) {
        int right = 0, wrong = 0, skipped = 0, rightT = 0, wrongT = 0, skippedT = 0;
        for (JsonElement ae : arr(db, "attempts")) for (JsonElement e : arr(ae.getAsJsonObject(), "answers")) {
            JsonObject ans = e.getAsJsonObject();
            if (!str(bank, "id").equals(str(ans, "q"))) continue;
            String st = judge(bank, ans);
            int t = num(ans, "t", 0);
            if ("right".equals(st)) { right++; rightT += t; } else if ("unattended".equals(st)) { skipped++; skippedT += t; } else { wrong++; wrongT += t; }
        }
        JsonArray out = new JsonArray();
        out.add(O("numRight", right, "numWrong", wrong, "numSkipped", skipped, "sumRightTime", rightT, "sumWrongTime", wrongT,
                "sumSkippedTime", skippedT, "questionDifficulty", new String[]{"E", "M", "H"}[Math.max(0, Math.min(2, num(bank, "difficultyLevel", 0)))]));
        return out;
    }

    /** attempts/{id}: one attempt with its questions (enct ones encrypted with the attempt id), answers, events and marks. */
    private Resp attemptDetail(Req r) {
        JsonObject a = attempt(r.p(1));
        Score sc = new Score(a);
        JsonObject base = attemptContent(a);
        String email = str(r.acc, "email");
        JsonArray questions = new JsonArray(), info = new JsonArray(), events = new JsonArray(), secs = new JsonArray();
        double running = 0;
        for (int i = 0; i < sc.qIds.size(); i++) {
            String qid = sc.qIds.get(i), secId = sc.qSection.get(i);
            JsonObject bank = bankQuestion(qid), ans = sc.answers.get(qid);
            JsonObject q = encryptIfFlagged(bank, questionJson(bank, secId, str(a, "id")), str(a, "id"), email, false);
            q.add("overAllStatistics", questionStats(bank));
            questions.add(q);
            JsonObject qi = O("questionId", qid, "accountId", String.valueOf(num(a, "studentId", 0)), "status", sc.status.get(qid),
                    "timeTaken", ans == null ? 0 : num(ans, "t", 0), "lastAnswer", true, "practiceByBook", false, "courses", q.get("courses"));
            if (ans != null && ans.has("a")) qi.add("userAnswers", ans.get("a"));
            if (ans != null && ans.has("s")) qi.addProperty("userAnswerString", str(ans, "s"));
            info.add(qi);
            if (ans != null) {
                running += sc.mark.get(qid);
                events.add(O("questionid", qid, "sectionid", secId, "answerstatus", sc.status.get(qid), "mark", fmtNum(sc.mark.get(qid)),
                        "partialcount", "partial".equals(sc.status.get(qid)) ? 1.0 : 0.0, "runningtotal", running, "time", num(ans, "t", 0)));
            }
        }
        if (sc.t != null) for (JsonObject s : sections(sc.t))
            secs.add(O("id", str(s, "id"), "name", str(s, "name"), "testId", str(sc.t, "id"), "status", "PUBLISH", "instruction", str(s, "instruction"),
                    "right", parseDouble(str(s, "right")), "wrong", parseDouble(str(s, "wrong")), "partial", parseDouble(str(s, "partial")),
                    "unAnswered", parseDouble(str(s, "unAnswered"))));
        JsonObject o = O("id", str(a, "id"), "studentTestId", str(a, "id"), "partnerTestId", base.get("partnerTestId"), "testName", base.get("testName"),
                "status", str(a, "status"), "type", base.get("type"), "firstName", base.get("firstName"), "lastName", base.get("lastName"),
                "email", base.get("email"), "mobile", base.get("mobile"), "createdDate", lng(a, "createdDate", 0),
                "lastModifiedDate", lng(a, "createdDate", 0), "duration", base.get("duration"), "timeTaken", sc.timeTaken(),
                "totalQuestion", sc.qIds.size(), "queCount", sc.qIds.size(), "showAnswer", true, "allowResume", sc.t != null && bool(sc.t, "allowResume", false),
                "showResultToStudents", sc.t == null || bool(sc.t, "showResultToStudents", false), "instruction", sc.t == null ? null : str(sc.t, "instruction"),
                "retakeAttempt", sc.t == null ? 1 : num(sc.t, "retakeAttempt", 1), "courses", base.get("courses"),
                "sections", secs, "questions", questions, "questionInfo", info, "events", events,
                "historyData", sc.history(), "sectionHistoryData", sc.sectionHistory());
        if (sc.t != null) o.add("studentGroupPublish", arr(sc.t, "studentGroupPublish"));
        return ok(o);
    }

    // ---------------------------------------------------------------- students and groups

    private List<JsonObject> studentsOf(String courseId) {
        return filter(arr(db, "accounts"), a -> num(a, "role", 0) == 3 && contains(arr(a, "courseIds"), courseId));
    }

    private Resp courseStudents(Req r) {
        String courseId = r.p(1);
        course(courseId);
        JsonArray out = new JsonArray();
        for (JsonObject s : studentsOf(courseId)) {
            JsonObject stats = obj(obj(s, "stats"), courseId);
            int id = num(s, "accountid", 0);
            out.add(O("studentid", String.valueOf(id), "firstname", str(s, "firstname"), "lastname", str(s, "lastname"), "email", str(s, "email"),
                    "createdDate", lng(s, "createdDate", 0), "enabled", bool(s, "enabled", true),
                    "customCount", filter(arr(db, "attempts"), a -> bool(a, "custom", false) && num(a, "studentId", 0) == id && courseId.equals(str(a, "courseId"))).size(),
                    "practiceCount", num(stats, "practiceCount", 0), "adaptiveQuestionAttempt", num(stats, "adaptiveQuestionAttempt", 0),
                    "timeSpentInAttempt", num(stats, "timeSpentInAttempt", 0)));
        }
        return ok(out);
    }

    private Resp groupStudents(Req r) {
        course(r.p(1));
        JsonArray out = new JsonArray();
        for (JsonObject s : studentsOf(r.p(1)))
            out.add(O("accountid", num(s, "accountid", 0), "firstname", str(s, "firstname"), "lastname", str(s, "lastname"), "email", str(s, "email")));
        return ok(out);
    }

    private Resp studentStatus(Req r) {
        JsonObject s = student(r.q("accountId"));
        if (filter(myCourses(r.acc), c -> contains(arr(s, "courseIds"), str(c, "id"))).isEmpty())
            throw new Fail(403, "This student is not in any of your courses");
        String v = r.q("enabled");
        if (v == null || !(v.equals("true") || v.equals("false"))) throw new Fail(400, "enabled must be true or false");
        s.addProperty("enabled", Boolean.parseBoolean(v));
        return ok(v, Boolean.parseBoolean(v) ? "Student activated" : "Student deactivated");
    }

    private JsonObject groupJson(JsonObject g) {
        JsonArray members = new JsonArray();
        int i = 0;
        for (JsonElement m : arr(g, "members"))
            members.add(O("accountid", m.getAsString(), "groupid", num(g, "groupid", 0), "id", num(g, "groupid", 0) * 1000 + (++i)));
        long created = lng(g, "createdDate", 0);
        return O("groupid", num(g, "groupid", 0), "groupName", str(g, "groupName"), "mappingid", str(g, "mappingid"),
                "deleted", bool(g, "deleted", false), "studentMappingTbl", members, "created", fmt(created, UTC), "createdDate", created,
                "lastModified", fmt(lng(g, "lastModifiedDate", created), UTC), "lastModifiedDate", lng(g, "lastModifiedDate", created),
                "instituteId", 501, "createdBy", str(g, "createdBy"));
    }

    private Resp groupsOfCourses(Req r) {
        JsonArray ids = r.array();
        return ok(mapList(filter(arr(db, "groups"), g -> contains(ids, str(g, "mappingid"))), this::groupJson));
    }

    private JsonObject group(String id) {
        JsonObject g = find(arr(db, "groups"), x -> String.valueOf(num(x, "groupid", -1)).equals(id));
        if (g == null) throw new Fail(404, "Group not found: " + id);
        return g;
    }

    private Resp saveGroup(Req r) {
        JsonObject req = r.obj();
        String name = trim(str(req, "groupName")), courseId = str(req, "mappingid");
        int id = num(req, "groupid", 0);
        if (name.isEmpty()) throw new Fail(400, "Group name is required");
        ownCourse(r.acc, courseId);
        JsonArray members = new JsonArray();
        for (JsonElement m : arr(req, "accountid")) {
            JsonObject s = student(m.getAsString());
            if (!contains(arr(s, "courseIds"), courseId)) throw new Fail(400, fullName(s) + " is not a student of this course");
            if (!contains(members, m.getAsString())) members.add(num(s, "accountid", 0));
        }
        if (members.size() == 0) throw new Fail(400, "Add at least one student to the group");
        if (find(arr(db, "groups"), g -> num(g, "groupid", 0) != id && courseId.equals(str(g, "mappingid")) && !bool(g, "deleted", false)
                && eqi(str(g, "groupName"), name)) != null) throw new Fail(409, "A group with this name already exists");
        JsonObject g;
        if (id == 0) {
            int max = 0;
            for (JsonElement e : arr(db, "groups")) max = Math.max(max, num(e.getAsJsonObject(), "groupid", 0));
            g = O("groupid", max + 1, "mappingid", courseId, "deleted", false, "createdDate", System.currentTimeMillis(),
                    "createdBy", String.valueOf(num(r.acc, "accountid", 0)));
            list(db, "groups").add(g);
        } else {
            g = group(String.valueOf(id));
            if (bool(g, "deleted", false)) throw new Fail(400, "A deleted group cannot be changed");
        }
        g.addProperty("groupName", name);
        g.add("members", members);
        g.addProperty("lastModifiedDate", System.currentTimeMillis());
        return envelope(200, id == 0 ? "Group created" : "Group updated", id == 0 ? "Group created" : "Group updated", String.valueOf(num(g, "groupid", 0)));
    }

    private Resp deleteGroup(Req r) {
        JsonObject g = group(r.p(1));
        int id = num(g, "groupid", 0);
        boolean used = find(arr(db, "tests"), t -> find(arr(t, "studentGroupPublish"), s -> num(s, "groupid", 0) == id) != null) != null
                || find(arr(db, "liveClasses"), l -> find(arr(l, "courseStudentGrpRels"), c -> contains(arr(c, "studentGroupIds"), String.valueOf(id))) != null) != null
                || find(arr(db, "notifications"), n -> find(arr(n, "audienceDetails"), c -> contains(arr(c, "groupId"), String.valueOf(id))) != null) != null;
        if (used) g.addProperty("deleted", true);
        else remove(arr(db, "groups"), g);
        return ok(r.p(1), "Group deleted");
    }

    // ---------------------------------------------------------------- contents, videos, files, oEmbed

    private JsonObject content(String id, String courseId) {
        JsonObject c = find(arr(db, "contents"), x -> str(x, "id").equals(id) && !bool(x, "deleted", false));
        if (c == null || (courseId != null && !courseId.equals(str(c, "courseId")))) throw new Fail(404, "Content not found: " + id);
        return c;
    }

    private Resp contentsSearch(Req r) {
        JsonObject out = new JsonObject();
        for (JsonElement e : r.array()) {
            if (e.isJsonNull()) continue;
            JsonObject item = e.getAsJsonObject();
            String indexId = str(item, "indexid");
            JsonArray ids = arr(item, "contentids");
            Set<String> indexes = new LinkedHashSet<>();
            indexes.add(indexId);
            for (JsonElement c : arr(db, "courses")) for (JsonElement s : arr(c.getAsJsonObject(), "subjects")) for (JsonElement i : arr(s.getAsJsonObject(), "indexes"))
                if (str(i.getAsJsonObject(), "indexId").equals(indexId) && arr(i.getAsJsonObject(), "childIndexes").size() > 0)
                    indexes.add(arr(i.getAsJsonObject(), "childIndexes").get(0).getAsString());
            JsonArray list = new JsonArray();
            for (JsonObject c : filter(arr(db, "contents"), c -> !bool(c, "deleted", false) && (contains(ids, str(c, "id")) || indexes.contains(str(c, "indexId")))))
                list.add(O("id", str(c, "id"), "title", str(c, "title"), "type", str(c, "type"), "status", str(c, "status"),
                        "description", str(c, "description"), "duration", num(c, "duration", 0), "url", str(c, "url"), "refType", str(c, "refType"),
                        "thumbnailKeyNameInBucket", str(c, "thumbnailUrl")));
            out.add(indexId == null ? "null" : indexId, list);
        }
        return ok(out);
    }

    private Resp deleteContent(Req r) {
        JsonObject c = content(r.q("contentid"), r.q("courseid"));
        String type = r.q("contenttype");
        if (type != null && !type.equals(str(c, "type"))) throw new Fail(400, "The content is a " + str(c, "type") + ", not a " + type);
        c.addProperty("deleted", true);
        files.remove(str(c, "id"));
        return ok(str(c, "id"), "Content removed");
    }

    private Resp videoUrl(Req r) {
        JsonObject c = content(r.q("contentid"), r.q("courseid"));
        if (!"video".equals(str(c, "type"))) throw new Fail(400, "The content is not a hosted video");
        return ok(O("url", url + "/videos/" + str(c, "videoId"), "vimeo", true));
    }

    private Resp deleteVideo(Req r) {
        String videoId = r.p(1);
        JsonObject c = find(arr(db, "contents"), x -> videoId.equals(str(x, "videoId")) && !bool(x, "videoDeleted", false));
        if (c == null) throw new Fail(404, "Video not found: " + videoId);
        c.addProperty("videoDeleted", true);
        files.remove(str(c, "id"));
        return ok(videoId, "Video deleted");
    }

    /** A course of the caller's own (the ones it teaches), else a refusal. */
    private JsonObject ownCourse(JsonObject acc, String courseId) {
        JsonObject c = course(courseId);
        if (!contains(arr(acc, "courseIds"), courseId)) throw new Fail(403, "You do not teach this course");
        return c;
    }

    private JsonObject checkIndex(JsonObject acc, String courseId, String subjectId, String indexId) {
        JsonObject c = ownCourse(acc, courseId);
        JsonObject s = find(arr(c, "subjects"), x -> str(x, "id").equals(subjectId));
        if (s == null) throw new Fail(404, "Subject not found: " + subjectId);
        if (find(arr(s, "indexes"), x -> str(x, "indexId").equals(indexId)) == null) throw new Fail(404, "Index not found: " + indexId);
        return c;
    }

    private JsonObject newContent(JsonObject acc, String type, String title, String courseId, String subjectId, String indexId, String status) {
        if (trim(title).isEmpty()) throw new Fail(400, "A title is required");
        checkIndex(acc, courseId, subjectId, indexId);
        String id = newId("cnt");
        JsonObject c = O("id", id, "type", type, "title", trim(title), "courseId", courseId, "subjectId", subjectId, "indexId", indexId,
                "status", status, "createdDate", System.currentTimeMillis(), "url", url + "/files/" + id);
        list(db, "contents").add(c);
        return c;
    }

    private Resp createVideo(Req r) {
        JsonObject req = r.obj();
        JsonObject c = newContent(r.acc, "video", str(req, "name"), str(req, "courseId"), str(req, "subjectId"), str(req, "indexId"), "UPLOAD_PENDING");
        setOrRemove(c, "description", str(req, "description"));
        c.addProperty("size", lng(req, "size", 0));
        c.addProperty("videoId", str(c, "id"));
        return ok(videoObj(c), "Upload the video to the upload link");
    }

    private JsonObject videoObj(JsonObject c) {
        long created = lng(c, "createdDate", 0);
        return O("_id", str(c, "id"), "uniqueid", str(c, "id"), "title", str(c, "title"), "description", str(c, "description"), "type", str(c, "type"),
                "status", str(c, "status"), "uploadLink", url + "/upload/" + str(c, "id"), "videoLink", str(c, "url"),
                "size", (int) Math.min(Integer.MAX_VALUE, lng(c, "size", 0)), "deleted", false, "isDeleted", false, "isSliced", false, "sliced", false,
                "created", fmt(created, UTC), "createdDate", created, "lastModified", fmt(created, UTC), "lastModifiedDate", created,
                "courses", GSON.toJsonTree(new JsonObject[]{O("mappingId", str(c, "courseId"), "subjectid", str(c, "subjectId"), "indexid", str(c, "indexId"))}));
    }

    private Resp upload(Req r) {
        JsonObject c = find(arr(db, "contents"), x -> str(x, "id").equals(r.p(1)) && "video".equals(str(x, "type")) && !bool(x, "deleted", false));
        if (c == null) return error(404, "not_found", "No upload is waiting for " + r.p(1));
        if (r.body.length == 0) return error(400, "bad_request", "The upload is empty");
        files.put(str(c, "id"), r.body);
        fileTypes.put(str(c, "id"), r.contentType == null ? "application/octet-stream" : r.contentType);
        c.addProperty("size", r.body.length);
        c.addProperty("uploaded", true);
        return json(200, O("id", str(c, "id"), "size", r.body.length));
    }

    private Resp updateVideo(Req r) {
        JsonObject req = r.obj();
        JsonObject c = content(str(req, "_id"), null);
        String status = str(req, "status");
        if ("UPLOAD_SUCCESS".equals(status)) {
            if (!bool(c, "uploaded", false)) throw new Fail(400, "No file has been uploaded for this video");
            c.addProperty("status", "PUBLISH");
        } else if (status != null) c.addProperty("status", status);
        if (str(req, "title") != null) c.addProperty("title", str(req, "title"));
        return ok(courseBrief(str(c, "courseId")), "Content updated");
    }

    private JsonObject courseBrief(String courseId) {
        JsonObject c = course(courseId);
        return O("id", str(c, "id"), "courseName", str(c, "name"), "description", str(c, "description"), "lastModifiedDate", System.currentTimeMillis());
    }

    private Resp addYoutube(Req r) {
        JsonObject req = r.obj();
        JsonArray data = arr(req, "data");
        if (data.size() == 0) throw new Fail(400, "No video was sent");
        for (JsonElement e : data) {
            JsonObject d = e.getAsJsonObject();
            String link = str(d, "fileName") != null && !str(d, "fileName").isEmpty() ? str(d, "fileName") : str(d, "embed");
            if (youtubeId(link) == null) throw new Fail(400, "Not a YouTube link: " + link);
            JsonObject c = newContent(r.acc, str(d, "fileType") == null ? "refvideo" : str(d, "fileType"), str(d, "title"),
                    str(req, "courseId"), str(req, "subjectId"), str(req, "indexId"), "PUBLISH");
            c.addProperty("url", link);
            c.addProperty("refType", str(d, "refType") == null ? "youtube" : str(d, "refType"));
            setOrRemove(c, "description", str(d, "description"));
            setOrRemove(c, "thumbnailUrl", str(d, "thumbnailUrl"));
            c.addProperty("duration", num(d, "duration", 0));
        }
        return ok(courseBrief(str(req, "courseId")), "Video added");
    }

    private Resp addPdf(Req r) {
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        multipart(r, parts, names);
        String courseId = text(parts.get("courseId")), indexId = text(parts.get("indexId")), subjectId = text(parts.get("subjectId"));
        byte[] pdf = parts.get("file");
        if (pdf == null || pdf.length == 0) throw new Fail(400, "The PDF file is missing");
        JsonObject d = new JsonObject();
        if (parts.containsKey("data")) {
            JsonElement e = JsonParser.parseString(text(parts.get("data")));
            if (e.isJsonArray() && e.getAsJsonArray().size() > 0) e = e.getAsJsonArray().get(0);
            if (e.isJsonObject()) d = e.getAsJsonObject();
        }
        String title = str(d, "title") != null && !str(d, "title").isEmpty() ? str(d, "title") : names.get("file");
        JsonObject c = newContent(r.acc, "pdf", title, courseId, subjectId, indexId, "PUBLISH");
        setOrRemove(c, "description", str(d, "description"));
        c.addProperty("fileName", names.get("file"));
        files.put(str(c, "id"), pdf);
        fileTypes.put(str(c, "id"), "application/pdf");
        return ok(courseBrief(courseId), "PDF uploaded");
    }

    private static void multipart(Req r, Map<String, byte[]> parts, Map<String, String> names) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.contentType == null ? "" : r.contentType);
        if (!bm.find()) throw new Fail(400, "A multipart request is expected");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), body = r.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head), fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (nm.find()) {
                String name = fm.find() ? "file" : nm.group(1);
                if (name.equals("file")) { fm.reset(); if (fm.find()) names.put("file", fm.group(1)); }
                parts.put(name, value);
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String text(byte[] b) { return b == null ? null : new String(b, StandardCharsets.UTF_8).trim(); }

    private Resp file(Req r) {
        byte[] b = files.get(r.p(1));
        if (b == null) return error(404, "not_found", "No file " + r.p(1));
        return new Resp(200, fileTypes.getOrDefault(r.p(1), "application/octet-stream"), b);
    }

    private static String youtubeId(String link) {
        if (link == null) return null;
        // Any run of six or more letters, digits, underscores or hyphens counts as a video id.
        // YouTube video ids are exactly eleven characters, so this accepts links that YouTube
        // would not resolve.
        Matcher m = Pattern.compile("(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{6,})").matcher(link);
        return m.find() ? m.group(1) : null;
    }

    /** noembed-like oEmbed answer for a YouTube link, from the data's "youtube" list. */
    private Resp oembed(Req r) {
        String link = r.q("url"), id = youtubeId(link);
        JsonObject v = id == null ? null : find(arr(db, "youtube"), x -> id.equals(str(x, "videoId")));
        if (v == null) return json(200, O("error", id == null ? "no matching providers found" : "404 Not Found", "url", link));
        // The thumbnail, its 24 by 24 size, the 480 by 270 player size and the author link are
        // fixed values pointing at this server. YouTube's oEmbed answer instead gives the video's
        // own thumbnail with its real dimensions and a link to the uploader's channel.
        return json(200, O("title", str(v, "title"), "author_name", str(v, "author_name"), "author_url", url + "/channel/" + id,
                "provider_name", "YouTube", "provider_url", "https://www.youtube.com/", "type", "video", "version", "1.0", "url", link,
                "thumbnail_url", url + "/files/brand-logo.png", "thumbnail_width", 24, "thumbnail_height", 24, "width", 480, "height", 270,
                "html", "<iframe width=\"480\" height=\"270\" src=\"https://www.youtube.com/embed/" + id + "\"></iframe>"));
    }

    // ---------------------------------------------------------------- notifications

    private Set<String> recipients(JsonArray audience) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : audience) {
            JsonObject ad = e.getAsJsonObject();
            String courseId = str(ad, "courseId");
            if (contains(arr(ad, "groupId"), "-1") || arr(ad, "groupId").size() == 0)
                for (JsonObject s : studentsOf(courseId)) ids.add(String.valueOf(num(s, "accountid", 0)));
            else for (JsonElement g : arr(ad, "groupId")) {
                JsonObject grp = find(arr(db, "groups"), x -> String.valueOf(num(x, "groupid", -9)).equals(g.getAsString()));
                if (grp != null) for (JsonElement m : arr(grp, "members")) ids.add(m.getAsString());
            }
        }
        return ids;
    }

    private JsonObject notificationJson(JsonObject n) {
        JsonArray details = new JsonArray();
        for (JsonElement e : arr(n, "audienceDetails")) {
            JsonObject ad = e.getAsJsonObject();
            JsonObject c = find(arr(db, "courses"), x -> str(x, "id").equals(str(ad, "courseId")));
            List<String> names = new ArrayList<>();
            for (JsonElement g : arr(ad, "groupId")) {
                if (g.getAsInt() == -1) { names.add("All"); continue; }
                JsonObject grp = find(arr(db, "groups"), x -> num(x, "groupid", -9) == g.getAsInt());
                if (grp != null) names.add(str(grp, "groupName"));
            }
            details.add(O("courseId", str(ad, "courseId"), "courseName", c == null ? null : str(c, "name"), "groupId", arr(ad, "groupId"),
                    "groupNames", String.join(", ", names)));
        }
        JsonObject sender = find(arr(db, "accounts"), a -> num(a, "accountid", -1) == num(n, "senderId", -2));
        return O("id", num(n, "id", 0), "title", str(n, "title"), "message", str(n, "message"), "status", num(n, "status", 0),
                "createdDate", lng(n, "createdDate", 0), "sender", sender == null ? null : fullName(sender),
                "recipientCount", recipients(arr(n, "audienceDetails")).size(), "contentDetail", details);
    }

    private Resp notifications(Req r) {
        List<JsonObject> list = filter(arr(db, "notifications"), n -> true);
        list.sort((a, b) -> Long.compare(lng(b, "createdDate", 0), lng(a, "createdDate", 0)));
        return ok(mapList(list, this::notificationJson));
    }

    private Resp addNotification(Req r) {
        JsonObject req = r.obj();
        String title = trim(str(req, "title")), message = trim(str(req, "message"));
        JsonArray audience = arr(req, "audienceDetails");
        if (title.isEmpty() || message.isEmpty()) throw new Fail(400, "Title and message are required");
        if (audience.size() == 0) throw new Fail(400, "Choose at least one course");
        for (JsonElement e : audience) {
            String courseId = str(e.getAsJsonObject(), "courseId");
            ownCourse(r.acc, courseId);
            if (!allowed(r.acc, "appNotification", courseId)) throw new Fail(403, "You may not send notifications in this course");
        }
        int max = 0;
        for (JsonElement e : arr(db, "notifications")) max = Math.max(max, num(e.getAsJsonObject(), "id", 0));
        long now = System.currentTimeMillis();
        JsonObject n = O("id", max + 1, "title", title, "message", message, "senderId", num(r.acc, "accountid", 0), "status", 1,
                "createdDate", now, "audienceDetails", audience);
        list(db, "notifications").add(n);
        int count = recipients(audience).size();
        return envelope(200, "Notification sent to " + count + " students", O("id", max + 1, "title", title, "message", message,
                "senderId", num(r.acc, "accountid", 0), "instituteId", r.acc.get("instituteId"), "status", 1, "recipientCount", count,
                "created", fmt(now, UTC), "createdDate", now, "lastModified", fmt(now, UTC), "lastModifiedDate", now), String.valueOf(max + 1));
    }

    // ---------------------------------------------------------------- live classes

    private JsonObject liveJson(JsonObject l, boolean full) {
        Long start = parseTime(str(l, "startTime"), UTC), end = parseTime(str(l, "endTime"), UTC);
        long now = System.currentTimeMillis();
        String status = end != null && end < now ? "COMPLETED" : start != null && start <= now ? "LIVE" : "SCHEDULED";
        List<String> groupNames = new ArrayList<>();
        JsonArray rels = arr(l, "courseStudentGrpRels");
        for (JsonElement e : rels) for (JsonElement g : arr(e.getAsJsonObject(), "studentGroupIds")) {
            JsonObject grp = find(arr(db, "groups"), x -> num(x, "groupid", -9) == g.getAsInt());
            if (grp != null) groupNames.add(str(grp, "groupName"));
        }
        JsonObject o = O("id", str(l, "id"), "topic", str(l, "topic"), "startTime", str(l, "startTime"), "endTime", str(l, "endTime"),
                "courseId", rels.size() > 0 ? str(rels.get(0).getAsJsonObject(), "courseId") : null, "courseStudentGrpRels", rels,
                "zoomMeetingId", l.has("zoomMeetingId") ? l.get("zoomMeetingId").getAsLong() : null, "zoomMeetingPassword", str(l, "zoomMeetingPassword"),
                "zoomJoinUrl", str(l, "zoomJoinUrl"), "configuredOnZoom", bool(l, "configuredOnZoom", true), "accountId", num(l, "accountId", 0),
                "liveClassType", 1, "status", status, "currentTime", fmt(now, UTC), "studentGroups", String.join(", ", groupNames),
                "meetingId", l.has("zoomMeetingId") ? l.get("zoomMeetingId").getAsString() : null);
        if (full) {
            long created = lng(l, "createdDate", now);
            o.addProperty("created", fmt(created, UTC));
            o.addProperty("createdDate", created);
            o.addProperty("lastModified", fmt(lng(l, "lastModifiedDate", created), UTC));
            o.addProperty("lastModifiedDate", lng(l, "lastModifiedDate", created));
            o.addProperty("groups", String.join(", ", groupNames));
            o.addProperty("meetingStatusOnLocal", status);
        }
        return o;
    }

    private Resp liveClasses(Req r) {
        List<JsonObject> list = filter(arr(db, "liveClasses"), l -> true);
        list.sort((a, b) -> String.valueOf(str(a, "startTime")).compareTo(String.valueOf(str(b, "startTime"))));
        return ok(mapList(list, l -> liveJson(l, false)));
    }

    private static String localToUtc(String local) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            in.setLenient(false);
            return fmt(in.parse(local.trim()).getTime(), UTC);
        } catch (Exception e) {
            throw new Fail(400, "Times must look like yyyy-MM-dd HH:mm:ss: " + local);
        }
    }

    private Resp saveLiveClass(Req r, String classId) {
        JsonObject req = r.obj();
        String topic = trim(str(req, "topic"));
        if (topic.isEmpty()) throw new Fail(400, "Topic is required");
        if (str(req, "startTime") == null || str(req, "endTime") == null) throw new Fail(400, "Start and end times are required");
        String start = localToUtc(str(req, "startTime")), end = localToUtc(str(req, "endTime"));
        if (end.compareTo(start) <= 0) throw new Fail(400, "The class must end after it starts");
        JsonArray rels = arr(req, "courseStudentGrpRels");
        if (rels.size() == 0) throw new Fail(400, "Choose at least one course");
        for (JsonElement e : rels) {
            JsonObject rel = e.getAsJsonObject();
            String courseId = str(rel, "courseId");
            ownCourse(r.acc, courseId);
            if (!allowed(r.acc, "liveClass", courseId)) throw new Fail(403, "You may not hold live classes in this course");
            for (JsonElement g : arr(rel, "studentGroupIds"))
                if (g.getAsInt() != -1 && find(arr(db, "groups"), x -> num(x, "groupid", -9) == g.getAsInt() && courseId.equals(str(x, "mappingid"))) == null)
                    throw new Fail(400, "Unknown group for this course: " + g.getAsString());
        }
        String invitation = trim(str(req, "zoomMeetingUrl"));
        String meeting = trim(str(req, "zoomMeetingId")).replaceAll("[\\s-]", ""), pwd = trim(str(req, "zoomMeetingPassword"));
        String join = null;
        Matcher m;
        if (meeting.isEmpty() && (m = Pattern.compile("Meeting ID:\\s*([\\d ]+)").matcher(invitation)).find()) meeting = m.group(1).replace(" ", "");
        if (pwd.isEmpty() && (m = Pattern.compile("Pass(?:code|word):\\s*(\\S+)").matcher(invitation)).find()) pwd = m.group(1);
        if ((m = Pattern.compile("https://\\S*zoom\\.us/j/\\S+").matcher(invitation)).find()) join = m.group();
        if (meeting.isEmpty() && join == null) throw new Fail(400, "Give a Zoom meeting id or the invitation");
        if (!meeting.isEmpty() && !meeting.matches("\\d{9,11}")) throw new Fail(400, "A Zoom meeting id has 9 to 11 digits");
        JsonObject l;
        long now = System.currentTimeMillis();
        if (classId == null) {
            l = O("id", newId("live"), "accountId", num(r.acc, "accountid", 0), "createdDate", now);
            list(db, "liveClasses").add(l);
        } else {
            l = find(arr(db, "liveClasses"), x -> str(x, "id").equals(classId));
            if (l == null) throw new Fail(404, "Live class not found: " + classId);
        }
        l.addProperty("topic", topic);
        l.addProperty("startTime", start);
        l.addProperty("endTime", end);
        l.add("courseStudentGrpRels", rels);
        if (!meeting.isEmpty()) l.addProperty("zoomMeetingId", Long.parseLong(meeting)); else l.remove("zoomMeetingId");
        setOrRemove(l, "zoomMeetingPassword", pwd.isEmpty() ? null : pwd);
        setOrRemove(l, "zoomJoinUrl", join != null ? join : "https://zoom.us/j/" + meeting);
        if (!invitation.isEmpty()) l.addProperty("invitation", invitation);
        l.addProperty("configuredOnZoom", true);
        l.addProperty("lastModifiedDate", now);
        if (classId == null) return ok(str(l, "id"), "Live class created");
        return ok(liveJson(l, true), "Live class updated");
    }

    private Resp deleteLiveClass(Req r) {
        JsonObject l = find(arr(db, "liveClasses"), x -> str(x, "id").equals(r.p(1)));
        if (l == null) throw new Fail(404, "Live class not found: " + r.p(1));
        remove(arr(db, "liveClasses"), l);
        return ok(r.p(1), "Live class deleted");
    }

    // ---------------------------------------------------------------- JSON and time helpers

    /** Builds an object from key/value pairs; null values are left out. */
    private static JsonObject O(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], toJson(kv[i + 1]));
        return o;
    }

    private static JsonElement toJson(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return GSON.toJsonTree(v);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String k, int def) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return def;
        try { return e.getAsInt(); } catch (RuntimeException x) { throw new Fail(400, k + " must be a number"); }
    }

    private static long lng(JsonObject o, String k, long def) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsLong();
    }

    private static boolean bool(JsonObject o, String k, boolean def) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsBoolean();
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The array under k, created when missing, so that additions stay in the data. */
    private static JsonArray list(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (!e.isJsonNull() && e.getAsString().equals(v)) return true;
        return false;
    }

    private static JsonObject find(JsonArray a, Predicate<JsonObject> p) {
        for (JsonElement e : a) if (e.isJsonObject() && p.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    private static List<JsonObject> filter(Iterable<?> a, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (Object e : a) {
            JsonObject o = e instanceof JsonObject ? (JsonObject) e : e instanceof JsonElement && ((JsonElement) e).isJsonObject() ? ((JsonElement) e).getAsJsonObject() : null;
            if (o != null && p.test(o)) out.add(o);
        }
        return out;
    }

    private static JsonArray mapList(List<JsonObject> list, java.util.function.Function<JsonObject, JsonObject> f) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(f.apply(o));
        return out;
    }

    private static void remove(JsonArray a, JsonObject o) {
        for (int i = 0; i < a.size(); i++) if (a.get(i) == o) { a.remove(i); return; }
    }

    private static void setOrRemove(JsonObject o, String k, String v) {
        if (v == null || v.trim().isEmpty()) o.remove(k); else o.addProperty(k, v.trim());
    }

    private static boolean eqi(String a, String b) { return a != null && b != null && a.trim().equalsIgnoreCase(b.trim()); }

    private static String trim(String s) { return s == null ? "" : s.trim(); }

    private static int parseInt(String s) {
        try { return Integer.parseInt(trim(s)); } catch (NumberFormatException e) { return -1; }
    }

    private static double parseDouble(String s) {
        try { return Double.parseDouble(trim(s)); } catch (NumberFormatException e) { return 0; }
    }

    private static String fmtNum(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

    private static String join(JsonArray a) {
        List<String> s = new ArrayList<>();
        for (JsonElement e : a) s.add(e.getAsString());
        return String.join(",", s);
    }

    private String newId(String prefix) { return prefix + "-" + (++nextId); }

    private static String fmt(long ms, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static Long parseTime(String s, String pattern) {
        if (s == null) return null;
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s).getTime();
        } catch (Exception e) {
            return null;
        }
    }

    /** Replaces "@ms:", "@utc:" and "@sched:" strings of the data file by times relative to base. */
    private static void resolveTimes(JsonElement e, long base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("@")) en.setValue(time(v.getAsString(), base));
                else resolveTimes(v, base);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) resolveTimes(v, base);
        }
    }

    private static JsonElement time(String spec, long base) {
        int colon = spec.indexOf(':');
        String kind = spec.substring(1, colon);
        long ms = base;
        Matcher m = Pattern.compile("([+-]\\d+)([dhm])").matcher(spec.substring(colon + 1));
        while (m.find()) ms += Long.parseLong(m.group(1)) * ("d".equals(m.group(2)) ? 86400000L : "h".equals(m.group(2)) ? 3600000L : 60000L);
        switch (kind) {
            case "ms": return new JsonPrimitive(ms);
            case "utc": return new JsonPrimitive(fmt(ms, UTC));
            case "sched": return new JsonPrimitive(fmt(ms, SCHED));
            default: throw new IllegalArgumentException("Unknown time in data: " + spec);
        }
    }
}
