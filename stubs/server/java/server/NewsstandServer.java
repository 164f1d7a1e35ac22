// Stand-in for the newsstand's REST backend and its file host (contract: shared SERVER.md).
// Plain JDK HttpServer + Gson. Catalogue, news, rules, codes and spots come from the data folder;
// accounts, sessions, used codes, purchases and events live in memory.
package server;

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
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the newsstand REST routes and the files under data/files from one JDK HttpServer. handle
 * splits and URL-decodes the path, sends /files requests to file() without a lock, and runs every
 * other request in api() while holding the server's monitor. api() picks a handler from the
 * lower-cased segments and the method. Handlers build a Reply from the catalogue loaded once in
 * the constructor and from the in-memory accounts, sessions and device spots. Shelf versions
 * combine data-file times with per-device and per-account change times, so a spot entry or a
 * profile edit turns a HEAD version check into 205.
 */
public class NewsstandServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern MAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final long ACCESS_TOKEN_LIFETIME = 24L * 60 * 60 * 1000;
    private static final String[] USER_FIELDS = {"name", "surname", "nip", "companyName",
            "companyAddress", "street", "houseNumber", "apartmentNumber", "zipCode", "city", "phone"};

    private final HttpServer http;
    private final ExecutorService executor;
    private final File dataDir;
    private final File filesDir;
    private final long dataVersion;
    private final String newsstandId;
    private final String newsstandName;
    private final JsonArray shelfs;
    private final Map<String, JsonObject> newspapers = new LinkedHashMap<>();
    private final JsonObject news;
    private final JsonArray codes;
    private final JsonArray spots;
    private final String tos;
    private final String privacyPolicy;
    private final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    // In-memory state, guarded by this.
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, DeviceSpot> deviceSpots = new HashMap<>();
    private final Map<String, String> resetPasswords = new HashMap<>();
    private final List<String> openedArticles = new ArrayList<>();
    private final List<String> purchaseConfirmations = new ArrayList<>();
    private final List<String> tosConfirmations = new ArrayList<>();
    private int nextAccountId = 1;

    private static class Account {
        String id;
        String mail;
        String salt;
        String hash;
        Map<String, String> fields = new HashMap<>();
        long changed = System.currentTimeMillis();
        Set<String> purchases = new LinkedHashSet<>();
        List<JsonObject> usedCodes = new ArrayList<>();
    }

    private static class Session {
        String accountId;
        String refreshToken;
        long expires;
    }

    private static class DeviceSpot {
        JsonObject spot;
        boolean beacon;
        long changed;
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public NewsstandServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.filesDir = new File(dataDir, "files");
        // Newest modification time of any file under the data folder, read once here. Files
        // changed later do not raise it until the server restarts.
        this.dataVersion = newestModification(dataDir);
        JsonObject catalogue = readJson("newsstand.json").getAsJsonObject();
        newsstandId = catalogue.get("id").getAsString();
        newsstandName = catalogue.get("name").getAsString();
        shelfs = catalogue.getAsJsonArray("shelfs");
        for (JsonElement n : catalogue.getAsJsonArray("newspapers")) {
            newspapers.put(n.getAsJsonObject().get("id").getAsString(), n.getAsJsonObject());
        }
        news = readJson("news.json").getAsJsonObject();
        codes = readJson("promocodes.json").getAsJsonArray();
        spots = readJson("spots.json").getAsJsonArray();
        tos = readText("rules/tos.html");
        privacyPolicy = readText("rules/privacy.html");
        // Seeded accounts get salted hashes like registered ones but keep only name and surname.
        // Their ids count up from 1 in file order.
        for (JsonElement e : readJson("accounts.json").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            Account account = createAccount(str(a, "mail"), str(a, "password"));
            account.fields.put("name", str(a, "name"));
            account.fields.put("surname", str(a, "surname"));
        }
        // Bound to the loopback address, so only local clients can connect. Port 0 lets the system
        // choose a port, which port() then reports.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts on the port (0 = any free one) with the data folder from the system property
     * newsstand.server.data, by default stubs/server/data under the working directory. */
    public static NewsstandServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("newsstand.server.data", "stubs/server/data")));
    }

    public static NewsstandServer start(int port, File dataDir) throws IOException {
        NewsstandServer server = new NewsstandServer(port, dataDir);
        server.http.start();
        log("newsstand server on http://127.0.0.1:" + server.port() + "/ data " + dataDir.getAbsolutePath());
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("newsstand.server.port", "8080"));
        start(port);
    }

    // ---------------------------------------------------------------- test-only accessors

    /** Test code only: records a bought edition for the account (no HTTP path does this). */
    public synchronized void grantPurchase(String mail, String editionName) {
        Account account = accountByMail(mail);
        if (account == null) throw new IllegalArgumentException("no account " + mail);
        account.purchases.add(editionName);
        account.changed = System.currentTimeMillis();
    }

    /** Article ids of the PUT /api/Article/{id}/Event/Open calls, in order. */
    public synchronized List<String> openedArticles() {
        return new ArrayList<>(openedArticles);
    }

    /** Bodies of the refused POST /api/AndroidPurchaseConfirm calls. */
    public synchronized List<String> purchaseConfirmations() {
        return new ArrayList<>(purchaseConfirmations);
    }

    /** "beacon|wifi device idPromotion" per promotion ToS confirmation. */
    public synchronized List<String> tosConfirmations() {
        return new ArrayList<>(tosConfirmations);
    }

    /** The password last set by a reset for this mail (also printed to the log), or null. */
    public synchronized String lastResetPassword(String mail) {
        return resetPasswords.get(mail.toLowerCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        Reply reply;
        try {
            List<String> seg = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) seg.add(decode(s));
            }
            byte[] body = readAll(ex.getRequestBody());
            // File requests take no lock: they read only the data folder and the zip cache, which
            // is a ConcurrentHashMap.
            if (!seg.isEmpty() && seg.get(0).equalsIgnoreCase("files")) {
                reply = file(ex, seg);
            } else {
                synchronized (this) {
                    reply = api(ex, method, seg, body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "unknown_server_error");
        }
        // Empty bodies and every HEAD reply are sent with length -1, which HttpExchange takes as
        // no response body.
        if (reply.body == null || reply.body.length == 0 || method.equals("HEAD")) {
            if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length);
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
        log(method + " " + ex.getRequestURI() + " -> " + reply.status
                + (reply.body != null ? " (" + reply.body.length + " B)" : ""));
    }

    private Reply api(HttpExchange ex, String method, List<String> seg, byte[] rawBody) {
        String[] p = new String[seg.size()];
        for (int i = 0; i < p.length; i++) p[i] = seg.get(i).toLowerCase(Locale.ROOT);
        JsonObject body = parseBody(rawBody);
        int n = p.length;
        if (n < 2 || !p[0].equals("api")) return error(404, "unknown_server_error");
        String m = method;
        // /api/v2/multinewsstand/{id}/newspaper[/{newspaperId}]
        if (n >= 5 && p[1].equals("v2") && p[2].equals("multinewsstand") && p[4].equals("newspaper")) {
            // The newsstand id is compared with the segment's original case, while the route names
            // are matched lower-cased.
            if (!newsstandId.equals(seg.get(3))) return error(404, "unknown_server_error");
            if (n == 5 && m.equals("HEAD")) return checkVersion(ex, version(ex));
            if (n == 5 && (m.equals("POST") || m.equals("GET"))) return multiShelf(ex, body);
            if (n == 6 && m.equals("HEAD")) return newspapers.containsKey(seg.get(5))
                    ? checkVersion(ex, version(ex)) : error(404, "unknown_server_error");
            if (n == 6 && m.equals("POST")) return newspaperShelf(ex, seg.get(5), body);
        }
        if (p[1].equals("multinewsstand")) {
            if (n == 4 && p[2].equals("promotion") && p[3].equals("verifycode") && m.equals("POST")) {
                return verifyCode(ex, body);
            }
            if (n >= 4 && !newsstandId.equals(seg.get(2))) return error(404, "unknown_server_error");
            if (n == 5 && p[4].equals("tos") && m.equals("POST")) return confirmTos(ex, p[3], body);
            if (n == 5 && p[3].equals("beacon") && p[4].equals("entry") && m.equals("POST")) {
                return beaconEntry(ex, body);
            }
            if (n == 5 && p[3].equals("wifi") && p[4].equals("entry") && m.equals("POST")) {
                return wifiEntry(ex, body);
            }
            if (n == 5 && p[3].equals("promotion") && p[4].equals("getusedcodes") && m.equals("GET")) {
                return usedCodes(ex);
            }
            if (n == 4 && p[3].equals("user") && m.equals("GET")) return userData(ex);
        }
        if (n == 3 && p[1].equals("purchasededitions") && m.equals("GET")) return purchased(ex, seg.get(2));
        if (n == 2 && p[1].equals("androidpurchaseconfirm") && m.equals("POST")) {
            return purchaseConfirm(ex, rawBody);
        }
        if (n == 5 && p[1].equals("article") && p[3].equals("event") && p[4].equals("open") && m.equals("PUT")) {
            openedArticles.add(seg.get(2));
            return ok();
        }
        if (n == 3 && p[1].equals("news") && m.equals("GET")) return news(ex, seg.get(2));
        if (n == 4 && p[1].equals("newspaper") && p[3].equals("getinformation") && m.equals("GET")) {
            if (!newsstandId.equals(seg.get(2))) return error(404, "unknown_server_error");
            JsonObject rules = new JsonObject();
            rules.addProperty("tos", tos);
            rules.addProperty("privacyPolicy", privacyPolicy);
            return json(200, rules);
        }
        if (n == 2 && p[1].equals("password") && m.equals("POST")) return resetPassword(body);
        if (p[1].equals("user")) {
            if (n == 2 && m.equals("POST")) return register(body);
            if (n == 3 && p[2].equals("login") && m.equals("POST")) return login(body);
            if (n == 3 && p[2].equals("login") && m.equals("GET")) return refresh(ex);
            if (n == 4 && p[2].equals("login") && p[3].equals("fb") && m.equals("POST")) {
                return socialLogin("fb:" + str(body, "access_token"), "facebook");
            }
            if (n == 4 && p[2].equals("login") && p[3].equals("google") && m.equals("POST")) {
                return socialLogin("google:" + str(body, "idToken"), "google");
            }
            if (n == 3 && p[2].equals("password") && m.equals("PUT")) return changePassword(ex, body);
            if (n == 3 && p[2].equals("mail") && m.equals("PUT")) return changeMail(ex, body);
            if (n == 3 && p[2].equals("delete") && m.equals("DELETE")) return deleteAccount(ex);
            if (n == 3 && m.equals("PUT")) return updateUser(ex, seg.get(2), body);
        }
        return error(404, "unknown_server_error");
    }

    // ---------------------------------------------------------------- shelves

    private Reply multiShelf(HttpExchange ex, JsonObject body) {
        JsonObject spot = matchSpot(ex, body);
        String base = base(ex);
        JsonArray outShelfs = new JsonArray();
        for (JsonElement e : shelfs) {
            JsonObject shelf = e.getAsJsonObject();
            JsonArray magazines = new JsonArray();
            for (JsonElement id : shelf.getAsJsonArray("magazines")) {
                JsonObject np = newspapers.get(id.getAsString());
                JsonObject m = new JsonObject();
                m.addProperty("id", np.get("id").getAsInt());
                m.addProperty("magazineId", np.get("id").getAsInt());
                m.addProperty("magazineName", str(np, "name"));
                m.addProperty("coverUrl", base + "/files/" + str(np, "cover"));
                m.addProperty("type", str(np, "type"));
                m.addProperty("newsUrl", str(np, "newsUrl"));
                m.addProperty("promotion", inPromotion(spot, np));
                magazines.add(m);
            }
            JsonObject out = new JsonObject();
            out.addProperty("id", shelf.get("id").getAsInt());
            out.addProperty("name", str(shelf, "name"));
            out.add("magazines", magazines);
            outShelfs.add(out);
        }
        JsonObject multi = new JsonObject();
        multi.addProperty("timestamp", version(ex));
        multi.add("shelfs", outShelfs);
        return json(200, multi);
    }

    private Reply newspaperShelf(HttpExchange ex, String newspaperId, JsonObject body) {
        JsonObject np = newspapers.get(newspaperId);
        if (np == null) return error(404, "unknown_server_error");
        JsonObject spot = matchSpot(ex, body);
        boolean inPromotion = inPromotion(spot, np);
        String base = base(ex);
        List<JsonObject> editions = new ArrayList<>();
        for (JsonElement e : np.getAsJsonArray("editions")) {
            JsonObject src = e.getAsJsonObject();
            if (bool(src, "promotionOnly") && !inPromotion) continue;
            editions.add(edition(src, np, base));
        }
        // Newest first by plain string comparison of date, which follows date order for
        // fixed-width year-first text such as yyyy-MM-dd.
        editions.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonArray list = new JsonArray();
        for (JsonObject e : editions) list.add(e);
        JsonObject shelf = new JsonObject();
        shelf.addProperty("id", np.get("id").getAsLong());
        shelf.addProperty("timestamp", version(ex));
        shelf.add("editionList", list);
        shelf.addProperty("adult", bool(np, "adult"));
        // -2 marks a shelf requested with no matching promotion spot.
        shelf.addProperty("promotionId", spot != null ? spot.get("idPromotion").getAsInt() : -2);
        return json(200, shelf);
    }

    private JsonObject edition(JsonObject src, JsonObject np, String base) {
        JsonObject e = src.deepCopy();
        e.remove("pdf");
        e.remove("promotionOnly");
        String name = str(src, "name");
        int type = src.get("editionType").getAsInt();
        String cover = base + "/files/" + str(src, "cover");
        e.addProperty("cover", cover);
        e.addProperty("bigCover", cover);
        if (!e.has("description")) e.addProperty("description", "");
        if (!e.has("google_product_id")) e.addProperty("google_product_id", "");
        // editionType 1 gets a zip package, 3 a PDF whose size also fills packageSize, and 2 both.
        // Other types get no download URL.
        if (type == 1 || type == 2) {
            e.addProperty("url", base + "/files/packages/" + name + ".zip");
            e.addProperty("packageSize", zip(name).length);
        }
        if (type == 2 || type == 3) {
            String pdf = str(src, "pdf");
            int size = (int) new File(filesDir, "pdf/" + pdf).length();
            e.addProperty("url_pdf", base + "/files/pdf/" + pdf);
            e.addProperty("pdfSize", size);
            if (type == 3) e.addProperty("packageSize", size);
        }
        e.addProperty("magazineId", np.get("id").getAsString());
        e.addProperty("magazineTitle", str(np, "name"));
        return e;
    }

    private Reply checkVersion(HttpExchange ex, long version) {
        long stamp = 0;
        try {
            stamp = Long.parseLong(ex.getRequestHeaders().getFirst("x-timestamp").trim());
        } catch (RuntimeException ignored) {
            // missing or not a number: counts as older
        }
        // For example, an x-timestamp of 1000 against version 1500 gives 205 and one of 1500 gives
        // 204. A missing header fails to parse and counts as 0.
        return new Reply(stamp < version ? 205 : 204, null, null);
    }

    /** Version seen by this request: data files, this device's spot change, the bearer's account. */
    private long version(HttpExchange ex) {
        long version = dataVersion;
        // String.valueOf turns a missing header into the text "null", which matches only a spot
        // that device() stored under that same text.
        DeviceSpot ds = deviceSpots.get(String.valueOf(ex.getRequestHeaders().getFirst("x-deviceUuid")));
        if (ds != null) version = Math.max(version, ds.changed);
        Account account = bearer(ex);
        if (account != null) version = Math.max(version, account.changed);
        return version;
    }

    private static boolean inPromotion(JsonObject spot, JsonObject np) {
        if (spot == null) return false;
        for (JsonElement id : spot.getAsJsonArray("newspapersInPromotion")) {
            if (id.getAsString().equals(np.get("id").getAsString())) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- promotion spots

    /** Spot of the shelf request: from the body (BeaconData / WiFiData), else the promotion headers. */
    private JsonObject matchSpot(HttpExchange ex, JsonObject body) {
        // Body data wins over headers, and beacon data wins over Wi-Fi. A major or minor that does
        // not parse becomes -1 and so matches no listed beacon.
        if (str(body, "beaconUUID") != null) {
            return beaconSpot(str(body, "beaconUUID"), intOf(str(body, "beaconMajor")), intOf(str(body, "beaconMinor")));
        }
        if (str(body, "wifiMAC") != null || str(body, "wifiSSID") != null) {
            return wifiSpot(str(body, "wifiSSID"), str(body, "wifiMAC"));
        }
        String beaconUuid = ex.getRequestHeaders().getFirst("x-beaconMAC");
        if (beaconUuid != null) {
            return beaconSpot(beaconUuid, intOf(ex.getRequestHeaders().getFirst("x-beaconMajor")),
                    intOf(ex.getRequestHeaders().getFirst("x-beaconMinor")));
        }
        String ssid = ex.getRequestHeaders().getFirst("x-wifiSSID");
        String bssid = ex.getRequestHeaders().getFirst("x-wifiMAC");
        return ssid != null || bssid != null ? wifiSpot(ssid, bssid) : null;
    }

    private JsonObject beaconSpot(String uuid, int major, int minor) {
        for (JsonElement s : spots) {
            for (JsonElement b : s.getAsJsonObject().getAsJsonArray("beacons")) {
                JsonObject beacon = b.getAsJsonObject();
                if (str(beacon, "uuid").equalsIgnoreCase(uuid.trim()) && beacon.get("major").getAsInt() == major
                        && beacon.get("minor").getAsInt() == minor) {
                    return s.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject wifiSpot(String ssid, String bssid) {
        for (String key : new String[]{"bssid", "ssid"}) {
            String value = key.equals("bssid") ? bssid : ssid;
            // These listed values are skipped. BSSID is tried against every spot before SSID, and
            // it is compared ignoring case while SSID must match exactly.
            if (value == null || value.equals("null") || value.equals("<unknown ssid>")
                    || value.equals("02:00:00:00:00:00")) continue;
            for (JsonElement s : spots) {
                for (JsonElement w : s.getAsJsonObject().getAsJsonArray("wifi")) {
                    String known = str(w.getAsJsonObject(), key);
                    if (key.equals("bssid") ? known.equalsIgnoreCase(value) : known.equals(value)) {
                        return s.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private Reply beaconEntry(HttpExchange ex, JsonObject body) {
        String device = device(ex, body);
        String uuid = str(body, "beaconUUID");
        if (uuid == null) {
            // disconnect: the device leaves its beacon spot
            DeviceSpot ds = deviceSpots.get(device);
            // A request without a beacon UUID clears only a spot that came from a beacon; a Wi-Fi
            // spot stays.
            if (ds != null && ds.beacon && ds.spot != null) setDeviceSpot(device, null, true);
            return json(200, new JsonObject());
        }
        JsonObject spot = beaconSpot(uuid, intOf(str(body, "beaconMajor")), intOf(str(body, "beaconMinor")));
        if (spot == null) return json(200, new JsonObject());
        setDeviceSpot(device, spot, true);
        return json(200, promotion(spot));
    }

    private Reply wifiEntry(HttpExchange ex, JsonObject body) {
        JsonObject spot = wifiSpot(str(body, "wifiSSID"), str(body, "wifiMAC"));
        if (spot == null) return json(200, new JsonObject());
        setDeviceSpot(device(ex, body), spot, false);
        return json(200, promotion(spot));
    }

    private void setDeviceSpot(String device, JsonObject spot, boolean beacon) {
        DeviceSpot ds = deviceSpots.get(device);
        // Spots are compared by identity, so entering the same spot again keeps the old change
        // time and does not raise the version.
        if (ds != null && ds.spot == spot) return;
        ds = new DeviceSpot();
        ds.spot = spot;
        ds.beacon = beacon;
        ds.changed = System.currentTimeMillis();
        deviceSpots.put(device, ds);
        log("device " + device + " -> spot " + (spot == null ? "none" : str(spot, "idPromotion")));
    }

    private static JsonObject promotion(JsonObject spot) {
        JsonObject r = spot.deepCopy();
        r.remove("beacons");
        r.remove("wifi");
        return r;
    }

    private Reply confirmTos(HttpExchange ex, String kind, JsonObject body) {
        // Any kind other than "beacon" is looked up as Wi-Fi, and the confirmation is recorded
        // even when no spot matches.
        JsonObject spot = kind.equals("beacon")
                ? (str(body, "beaconUUID") == null ? null
                : beaconSpot(str(body, "beaconUUID"), intOf(str(body, "beaconMajor")), intOf(str(body, "beaconMinor"))))
                : wifiSpot(str(body, "wifiSSID"), str(body, "wifiMAC"));
        tosConfirmations.add(kind + " " + device(ex, body) + " " + (spot == null ? "none" : str(spot, "idPromotion")));
        return ok();
    }

    private static String device(HttpExchange ex, JsonObject body) {
        String uuid = str(body, "UUID");
        return uuid != null ? uuid : String.valueOf(ex.getRequestHeaders().getFirst("x-deviceUuid"));
    }

    // ---------------------------------------------------------------- purchases, codes, news

    private Reply purchased(HttpExchange ex, String newspaperId) {
        Account account = bearer(ex);
        if (account == null) return error(401, "e_unauthorized");
        JsonObject np = newspapers.get(newspaperId);
        if (np == null) return error(404, "unknown_server_error");
        JsonArray list = new JsonArray();
        for (JsonElement e : np.getAsJsonArray("editions")) {
            String name = str(e.getAsJsonObject(), "name");
            if (account.purchases.contains(name)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", name);
                list.add(item);
            }
        }
        return json(200, list);
    }

    private Reply purchaseConfirm(HttpExchange ex, byte[] rawBody) {
        Account account = bearer(ex);
        purchaseConfirmations.add(new String(rawBody, StandardCharsets.UTF_8));
        log("purchase confirmation refused (not verifiable) for "
                + (account == null ? "anonymous" : account.mail) + ": " + new String(rawBody, StandardCharsets.UTF_8));
        return error(403, "e_purchase_not_verified");
    }

    private Reply verifyCode(HttpExchange ex, JsonObject body) {
        Account account = bearer(ex);
        if (account == null) return errors(401, "e_unauthorized");
        String typed = str(body, "promoCode");
        if (!newsstandId.equals(str(body, "multinewsstandId")) || typed == null || typed.trim().isEmpty()) {
            return errors(400, "e_promo_not_valid");
        }
        JsonObject code = null;
        for (JsonElement e : codes) {
            // Codes are compared ignoring case and the last match wins. The stored spelling is
            // what gets recorded as used.
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(typed.trim())) code = e.getAsJsonObject();
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        // validUntil is compared as yyyy-MM-dd text, so a code valid until today still passes.
        if (code == null || (code.has("validUntil") && str(code, "validUntil").compareTo(today) < 0)) {
            return errors(400, "e_promo_not_valid");
        }
        for (JsonObject used : account.usedCodes) {
            if (str(used, "code").equals(str(code, "code"))) return errors(409, "e_promo_used");
        }
        JsonObject used = new JsonObject();
        used.addProperty("code", str(code, "code"));
        used.addProperty("product", str(code, "product"));
        used.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        account.usedCodes.add(used);
        return ok();
    }

    private Reply usedCodes(HttpExchange ex) {
        Account account = bearer(ex);
        if (account == null) return errors(401, "e_unauthorized");
        JsonArray list = new JsonArray();
        for (JsonObject used : account.usedCodes) list.add(used);
        JsonObject r = new JsonObject();
        r.add("codes", list);
        return json(200, r);
    }

    private Reply news(HttpExchange ex, String provider) {
        JsonArray items = null;
        for (Map.Entry<String, JsonElement> e : news.entrySet()) {
            if (e.getKey().equalsIgnoreCase(provider)) items = e.getValue().getAsJsonArray();
        }
        if (items == null) return error(404, "unknown_server_error");
        String base = base(ex);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            for (String key : new String[]{"image", "url"}) {
                String v = str(item, key);
                if (v != null && !v.startsWith("http")) item.addProperty(key, base + "/files/" + v);
            }
            list.add(item);
        }
        list.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonArray out = new JsonArray();
        for (JsonObject item : list) out.add(item);
        return json(200, out);
    }

    // ---------------------------------------------------------------- accounts

    private Reply register(JsonObject body) {
        String mail = str(body, "mail");
        String password = str(body, "password");
        if (mail == null || !MAIL.matcher(mail.trim()).matches()) return error(400, "e_mail_not_valid");
        if (password == null || !password.equals(str(body, "rpassword"))) {
            return error(400, "e_passwords_not_match_valid");
        }
        if (password.length() < 6) return error(400, "e_password_wrong");
        if (!bool(body, "tos") || !bool(body, "agreements")) return error(400, "e_unauthorized");
        if (accountByMail(mail.trim()) != null) {
            JsonObject err = new JsonObject();
            err.addProperty("message", "e_mail_taken");
            JsonArray list = new JsonArray();
            list.add(newsstandName);
            err.add("newspaperList", list);
            JsonArray errs = new JsonArray();
            errs.add(err);
            JsonObject r = new JsonObject();
            r.add("errors", errs);
            return json(409, r);
        }
        Account account = createAccount(mail.trim(), password);
        account.fields.put("country", str(body, "country"));
        return json(200, loginData(account, newSession(account)));
    }

    private Reply login(JsonObject body) {
        Account account = accountByMail(String.valueOf(str(body, "mail")).trim());
        String password = str(body, "password");
        if (account == null || account.hash == null || password == null
                || !account.hash.equals(hash(account.salt, password))) {
            return error(401, "e_wrong_credentials");
        }
        return json(200, loginData(account, newSession(account)));
    }

    private Reply socialLogin(String key, String provider) {
        Account account = null;
        for (Account a : accounts.values()) {
            if (key.equals(a.fields.get("provider"))) account = a;
        }
        if (account == null) {
            // The token is never checked: the same token text always returns the same account, and
            // a new one creates an account named after the provider and the next id.
            account = createAccount(provider + "-user-" + nextAccountId + "@example.com", null);
            account.fields.put("provider", key);
            account.fields.put("name", provider.equals("google") ? "Google" : "Facebook");
            account.fields.put("surname", "User");
        }
        return json(200, loginData(account, newSession(account)));
    }

    private Reply refresh(HttpExchange ex) {
        String refreshToken = ex.getRequestHeaders().getFirst("Refresh_Token");
        String accountId = refreshToken == null ? null : refreshTokens.get(refreshToken);
        Account account = accountId == null ? null : accounts.get(accountId);
        if (account == null) return error(401, "e_unauthorized");
        Session session = new Session();
        session.accountId = account.id;
        // The refresh token is reused, and access tokens handed out earlier stay valid until they
        // expire.
        session.refreshToken = refreshToken;
        session.expires = System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME;
        String accessToken = token();
        accessTokens.put(accessToken, session);
        JsonObject r = loginData(account, accessToken);
        return json(200, r);
    }

    private Reply resetPassword(JsonObject body) {
        Account account = accountByMail(String.valueOf(str(body, "mail")).trim());
        if (account == null) return error(404, "e_user_not_found");
        // The new password is the first 10 hex characters of a fresh 48-character token, and the
        // salt is replaced too.
        String password = token().substring(0, 10);
        account.salt = token();
        account.hash = hash(account.salt, password);
        resetPasswords.put(account.mail.toLowerCase(Locale.ROOT), password);
        log("password reset for " + account.mail + ": new password " + password);
        return ok();
    }

    private Reply userData(HttpExchange ex) {
        Account account = bearer(ex);
        if (account == null) return error(401, "e_unauthorized");
        JsonObject r = new JsonObject();
        r.addProperty("id", account.id);
        for (String f : USER_FIELDS) {
            String v = account.fields.get(f);
            r.addProperty(f, v == null ? "" : v);
        }
        r.addProperty("mail", account.mail);
        return json(200, r);
    }

    private Reply updateUser(HttpExchange ex, String userId, JsonObject body) {
        Account account = bearer(ex);
        if (account == null) return error(401, "e_unauthorized");
        if (!account.id.equals(userId)) return error(403, "e_unauthorized");
        for (String f : USER_FIELDS) {
            if (body.has(f)) account.fields.put(f, str(body, f));
        }
        account.changed = System.currentTimeMillis();
        return ok();
    }

    private Reply changePassword(HttpExchange ex, JsonObject body) {
        Account account = bearer(ex);
        if (account == null) return error(401, "e_unauthorized");
        String current = str(body, "currentPassword");
        if (account.hash == null || current == null || !account.hash.equals(hash(account.salt, current))) {
            return error(400, "e_password_wrong");
        }
        String password = str(body, "newPassword");
        if (password == null || password.length() < 6 || !password.equals(str(body, "repeatPassword"))) {
            return error(400, "e_passwords_not_match_valid");
        }
        account.salt = token();
        account.hash = hash(account.salt, password);
        return ok();
    }

    private Reply changeMail(HttpExchange ex, JsonObject body) {
        Account account = bearer(ex);
        if (account == null) return error(401, "e_unauthorized");
        String mail = str(body, "mail");
        if (mail == null || !MAIL.matcher(mail.trim()).matches()) return error(400, "e_mail_not_valid");
        Account other = accountByMail(mail.trim());
        if (other != null && other != account) return error(409, "e_mail_taken");
        account.mail = mail.trim();
        account.changed = System.currentTimeMillis();
        return ok();
    }

    private Reply deleteAccount(HttpExchange ex) {
        Account account = bearer(ex);
        if (account == null) return error(401, "e_unauthorized");
        accounts.remove(account.id);
        // Removes every access and refresh token of the account, so its old tokens turn anonymous
        // at once.
        accessTokens.values().removeIf(s -> s.accountId.equals(account.id));
        refreshTokens.values().removeIf(id -> id.equals(account.id));
        return ok();
    }

    private Account createAccount(String mail, String password) {
        Account account = new Account();
        account.id = String.valueOf(nextAccountId++);
        account.mail = mail;
        if (password != null) {
            account.salt = token();
            account.hash = hash(account.salt, password);
        }
        accounts.put(account.id, account);
        return account;
    }

    private Account accountByMail(String mail) {
        for (Account a : accounts.values()) {
            if (a.mail.equalsIgnoreCase(mail)) return a;
        }
        return null;
    }

    /** New session: returns its access token; the refresh token stays the same across refreshes. */
    private String newSession(Account account) {
        Session session = new Session();
        session.accountId = account.id;
        session.refreshToken = token();
        session.expires = System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME;
        String accessToken = token();
        accessTokens.put(accessToken, session);
        refreshTokens.put(session.refreshToken, account.id);
        return accessToken;
    }

    private JsonObject loginData(Account account, String accessToken) {
        Session session = accessTokens.get(accessToken);
        JsonObject r = new JsonObject();
        r.addProperty("id", account.id);
        r.addProperty("access_token", accessToken);
        r.addProperty("refresh_token", session.refreshToken);
        r.addProperty(".expire", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(new Date(session.expires).toInstant(), ZoneOffset.UTC)));
        r.addProperty("name", account.fields.get("name"));
        r.addProperty("surname", account.fields.get("surname"));
        r.addProperty("parentNewspaperId", newsstandId);
        r.addProperty("mail", account.mail);
        r.addProperty("adult", false);
        return r;
    }

    /** Account of a valid bearer token; unknown, expired or "null" tokens are anonymous. */
    private Account bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null) return null;
        // The "Bearer " prefix is optional and matched ignoring case. Expired sessions stay in the
        // map but are refused here.
        String token = header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : header.trim();
        Session session = accessTokens.get(token);
        if (session == null || session.expires < System.currentTimeMillis()) return null;
        return accounts.get(session.accountId);
    }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- files

    private Reply file(HttpExchange ex, List<String> seg) throws IOException {
        if (!ex.getRequestMethod().equalsIgnoreCase("GET") && !ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            return error(405, "unknown_server_error");
        }
        String rel = String.join("/", seg.subList(1, seg.size()));
        if (seg.size() == 3 && seg.get(1).equals("packages") && rel.endsWith(".zip")) {
            String name = seg.get(2).substring(0, seg.get(2).length() - 4);
            // Only plain names with an existing packages folder are zipped; anything else gets
            // 404.
            if (!name.matches("[A-Za-z0-9_-]+") || !new File(dataDir, "packages/" + name).isDirectory()) {
                return error(404, "unknown_server_error");
            }
            return new Reply(200, "application/zip", zip(name));
        }
        File f = new File(filesDir, rel);
        // The canonical path must lie under the files folder, so a path whose ".." segments lead
        // out of it gets 404.
        if (rel.isEmpty() || !f.isFile()
                || !f.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator)) {
            return error(404, "unknown_server_error");
        }
        return new Reply(200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    /** The edition folder packages/<name>/ zipped, entries at the archive root, DEFLATED. */
    private byte[] zip(String name) {
        // Each package is zipped once and kept for the life of the server. Its entries follow the
        // sorted file order from collect, so repeated builds give the same layout.
        return zips.computeIfAbsent(name, k -> {
            File root = new File(dataDir, "packages/" + k);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                List<File> files = new ArrayList<>();
                collect(root, files);
                for (File f : files) {
                    String entry = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
                    ZipEntry ze = new ZipEntry(entry);
                    ze.setMethod(ZipEntry.DEFLATED);
                    zip.putNextEntry(ze);
                    zip.write(Files.readAllBytes(f.toPath()));
                    zip.closeEntry();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    private static void collect(File dir, List<File> into) {
        File[] list = dir.listFiles();
        if (list == null) return;
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) collect(f, into);
            else into.add(f);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Reply ok() {
        return new Reply(200, null, null);
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** {"error":{"message":name}}: name is an app string resource. */
    private static Reply error(int status, String name) {
        JsonObject message = new JsonObject();
        message.addProperty("message", name);
        JsonObject r = new JsonObject();
        r.add("error", message);
        return json(status, r);
    }

    /** {"errors":[{"message":name}]}: the shape verifyCode parses. */
    private static Reply errors(int status, String name) {
        JsonObject message = new JsonObject();
        message.addProperty("message", name);
        JsonArray list = new JsonArray();
        list.add(message);
        JsonObject r = new JsonObject();
        r.add("errors", list);
        return json(status, r);
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + port());
    }

    private static JsonObject parseBody(byte[] raw) {
        try {
            JsonElement e = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8));
            if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // not JSON: treated as an empty body
        }
        return new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /**
     * A null or non-numeric value gives -1.
     */
    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String decode(String segment) throws UnsupportedEncodingException {
        // A literal + is escaped first so that URLDecoder keeps it instead of turning it into a
        // space.
        return URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private JsonElement readJson(String name) throws IOException {
        return new JsonParser().parse(readText(name));
    }

    private String readText(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static long newestModification(File dir) {
        long newest = 0;
        File[] list = dir.listFiles();
        if (list == null) return newest;
        for (File f : list) newest = Math.max(newest, f.isDirectory() ? newestModification(f) : f.lastModified());
        return newest;
    }

    private static void log(String line) {
        System.out.println("[server] " + line);
    }
}
