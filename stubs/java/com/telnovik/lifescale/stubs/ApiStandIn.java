package com.telnovik.lifescale.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's HTTP JSON API server, which can't be had here. It runs in-process on
 * 127.0.0.1 with a free port, keeps members, readings and settings in memory, seeded from
 * stubs/api-seed.json, and computes every answer from them: auth keys, reading ids, duplicates,
 * points, reports, and charts, barcodes and icons drawn as plain PNGs. Status 1 is OK; anything
 * else carries errorCode and errorMessage.
 */
public final class ApiStandIn {

    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ssZ";

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<Long, Member> members = new LinkedHashMap<>();
    private final Map<String, Member> byAuthKey = new HashMap<>();
    private long nextAccountId = 5000;
    private long nextEntryId = 70000;
    private long nextDataId = 90000;

    /** A member as the server holds it; entries are its readings, oldest first. */
    public static final class Member {
        public long accountId;
        public String email, password, firstName, lastName, gender, birthDate, barcodeId, cellNumber, signupCode;
        public Float height;
        public Boolean weeklyEmail, athlete;
        public final List<Entry> entries = new ArrayList<>();
    }

    /** One reading group: a measurement's values at one date, with an id per data type. */
    public static final class Entry {
        public long userDataEntryId;
        public String name;
        public Date date;
        public long received;
        public final Map<String, String> values = new LinkedHashMap<>();
        public final Map<String, Long> ids = new LinkedHashMap<>();
    }

    private ApiStandIn() throws IOException {
        try (Reader reader = new InputStreamReader(ApiStandIn.class.getResourceAsStream("/api-seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            Member member = new Gson().fromJson(m, Member.class);
            members.put(member.accountId, member);
            for (JsonElement r : m.getAsJsonArray("readings")) {
                JsonObject reading = r.getAsJsonObject();
                Map<String, String> values = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> v : reading.getAsJsonObject("data").entrySet()) {
                    values.put(v.getKey(), v.getValue().getAsString());
                }
                addEntry(member, reading.get("name").getAsString(),
                        new Date((now - TimeUnit.DAYS.toMillis(reading.get("daysAgo").getAsLong())) / 1000 * 1000), values, 0);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a stand-in with the seed data on a free loopback port. */
    public static ApiStandIn start() throws IOException {
        ApiStandIn server = new ApiStandIn();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized Member member(String email) {
        for (Member m : members.values()) {
            if (email.equalsIgnoreCase(m.email)) {
                return m;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            synchronized (this) {
                answer = route(exchange);
            }
        } catch (RuntimeException e) {
            answer = error(400, "bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject body = "POST".equals(method) ? readBody(exchange) : new JsonObject();

        // the three calls made without an Authorization header
        if (path.equals("/authenticate")) {
            return authenticate(body);
        } else if (path.equals("/account/signup")) {
            return signup(body);
        } else if (path.equals("/cellMeta")) {
            return cellMeta(body);
        }

        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Member member = auth != null && auth.startsWith("GDClient ") ? byAuthKey.get(auth.substring(9)) : null;
        if (member == null) {
            return error(401, "Not authorized, please log in again");
        }

        JsonObject answer = ok();
        answer.addProperty("accountId", member.accountId);
        String route = method + " " + path;
        if (route.equals("GET /account/info")) {
            answer.add("accountInfo", accountInfo(member));
            answer.addProperty("serverConfigVersion", seed.get("configVersion").getAsString());
        } else if (route.equals("POST /account/info")) {
            String error = updateAccount(member, body);
            if (error != null) {
                return error(409, error);
            }
            answer.add("accountInfo", accountInfo(member));
        } else if (route.equals("GET /config")) {
            config(answer);
        } else if (route.equals("GET /account/barcode")) {
            answer.addProperty("barcodeImage", barcode(member.barcodeId));
        } else if (route.equals("GET /graph/all")) {
            answer.add("graphs", graphs(member));
        } else if (route.equals("GET /reports/all")) {
            answer.add("reports", reports(member));
        } else if (route.equals("GET /rewards")) {
            answer.add("rewards", rewards(member));
        } else if (route.equals("GET /timeline")) {
            answer.add("timeline", timeline());
        } else if (route.equals("POST /readings/")) {
            answer.add("readingChanges", storeReadings(member, body.getAsJsonArray("readings")));
        } else if (method.equals("GET") && path.startsWith("/readings/")) {
            int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
            answer.add("readings", readings(member, path.substring("/readings/".length()), 0, limit));
        } else if (route.equals("GET /update")) {
            long since = query.containsKey("dataSince") ? parseDate(query.get("dataSince")).getTime() : 0;
            answer.add("accountInfo", accountInfo(member));
            answer.addProperty("serverConfigVersion", seed.get("configVersion").getAsString());
            answer.add("readings", readings(member, null, since, Integer.MAX_VALUE));
            answer.add("rewards", rewards(member));
        } else {
            return error(404, "Unknown request " + route);
        }
        return answer;
    }

    private JsonObject authenticate(JsonObject body) {
        Member member = member(str(body, "username"));
        if (member == null || !member.password.equals(str(body, "password"))) {
            return error(401, "invalid username or password");
        }
        return loggedIn(member);
    }

    private JsonObject loggedIn(Member member) {
        String authKey = UUID.randomUUID().toString().replace("-", "");
        byAuthKey.put(authKey, member);
        JsonObject answer = ok();
        answer.addProperty("accountId", member.accountId);
        answer.addProperty("authKey", authKey);
        return answer;
    }

    private JsonObject signup(JsonObject body) {
        String email = str(body, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(422, "Please enter a valid e-mail address.");
        }
        if (member(email) != null) {
            return error(409, "An account already exists for " + email + ".");
        }
        String password = str(body, "password");
        if (password == null || password.length() < 4) {
            return error(422, "Please choose a password of at least 4 characters.");
        }
        Member member = new Member();
        member.accountId = nextAccountId++;
        member.email = email;
        member.password = password;
        String fullName = str(body, "fullName") == null ? "" : str(body, "fullName").trim();
        int space = fullName.lastIndexOf(' ');
        member.firstName = space < 0 ? fullName : fullName.substring(0, space);
        member.lastName = space < 0 ? "" : fullName.substring(space + 1);
        member.signupCode = str(body, "signupCode");
        member.barcodeId = String.format(Locale.US, "%013d", member.accountId * 7919);
        members.put(member.accountId, member);
        JsonObject answer = loggedIn(member);
        answer.add("accountInfo", accountInfo(member));
        return answer;
    }

    private JsonObject cellMeta(JsonObject body) {
        String digits = str(body, "cellNumber") == null ? "" : str(body, "cellNumber").replaceAll("[^0-9]", "");
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        if (digits.length() != 10) {
            return error(422, "That is not a valid cell phone number.");
        }
        JsonObject answer = ok();
        JsonObject meta = new JsonObject();
        JsonObject invited = seed.getAsJsonObject("invitedNumbers").getAsJsonObject(digits);
        if (invited != null) {
            meta.addProperty("signupCode", invited.get("signupCode").getAsString());
            meta.addProperty("compUrl", baseUrl() + invited.get("compPath").getAsString());
        }
        answer.add("cellMeta", meta);
        return answer;
    }

    private JsonObject accountInfo(Member m) {
        JsonObject info = new JsonObject();
        info.addProperty("email", m.email);
        info.addProperty("username", m.email);
        info.addProperty("firstName", m.firstName);
        info.addProperty("lastName", m.lastName);
        info.addProperty("gender", m.gender);
        info.addProperty("athlete", m.athlete);
        info.addProperty("weeklyEmail", m.weeklyEmail);
        info.addProperty("height", m.height);
        info.addProperty("barcodeId", m.barcodeId);
        info.addProperty("fullBarcodeId", m.barcodeId == null ? null : "LS" + m.barcodeId);
        info.addProperty("birthDate", m.birthDate);
        return info;
    }

    /** Applies an AccountRequest; returns the refusal message, or null when it was taken. */
    private String updateAccount(Member m, JsonObject request) {
        String email = str(request, "email");
        if (email != null && !email.equalsIgnoreCase(m.email)) {
            Member holder = member(email);
            if (holder != null) {
                return "The e-mail address " + email + " is already in use.";
            }
            m.email = email;
        }
        if (request.has("firstName")) m.firstName = str(request, "firstName");
        if (request.has("lastName")) m.lastName = str(request, "lastName");
        if (request.has("birthDate")) m.birthDate = str(request, "birthDate");
        if (request.has("gender")) m.gender = str(request, "gender");
        if (request.has("cellNumber")) m.cellNumber = str(request, "cellNumber");
        if (request.has("height")) m.height = request.get("height").getAsFloat();
        if (request.has("weeklyEmail")) m.weeklyEmail = request.get("weeklyEmail").getAsBoolean();
        if (request.has("athlete")) m.athlete = request.get("athlete").getAsBoolean();
        return null;
    }

    private void config(JsonObject answer) {
        answer.addProperty("configVersion", seed.get("configVersion").getAsString());
        JsonArray features = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("features")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            if (f.has("path")) {
                f.addProperty("url", baseUrl() + f.remove("path").getAsString());
            }
            f.addProperty("icon", solidPng(32, 32, new Color(f.get("name").getAsString().hashCode() & 0xFFFFFF)));
            features.add(f);
        }
        answer.add("features", features);
        answer.add("measurements", seed.getAsJsonArray("measurements"));
        JsonObject seeded = seed.getAsJsonObject("customization");
        JsonObject customization = new JsonObject();
        customization.addProperty("primaryColor", seeded.get("primaryColor").getAsString());
        customization.addProperty("primaryColorText", seeded.get("primaryColorText").getAsString());
        customization.addProperty("mainLogo", solidPng(96, 32, Color.decode(seeded.get("mainLogoColor").getAsString())));
        customization.addProperty("mainLogoType", "png");
        customization.addProperty("companyLogo", solidPng(32, 32, Color.decode(seeded.get("companyLogoColor").getAsString())));
        customization.addProperty("companyLogoType", "png");
        answer.add("customization", customization);
    }

    private JsonObject timeline() {
        JsonObject seeded = seed.getAsJsonObject("timeline");
        JsonObject timeline = new JsonObject();
        timeline.addProperty("enabled", seeded.get("enabled").getAsBoolean());
        timeline.addProperty("title", seeded.get("title").getAsString());
        timeline.addProperty("appFeature", str(seeded, "appFeature"));
        timeline.addProperty("appFeatureUrl", str(seeded, "appFeatureUrl"));
        timeline.addProperty("image", solidPng(300, 60, Color.decode(seeded.get("color").getAsString())));
        return timeline;
    }

    private int points(Member m) {
        return Math.min(m.entries.size() * seed.get("pointsPerReading").getAsInt(), seed.get("maxPoints").getAsInt());
    }

    private JsonObject rewards(Member m) {
        JsonObject rewards = new JsonObject();
        rewards.addProperty("userPoints", points(m));
        rewards.addProperty("maxPoints", seed.get("maxPoints").getAsInt());
        rewards.addProperty("hasPointsProgram", true);
        rewards.add("rewardList", seed.getAsJsonArray("rewards"));
        return rewards;
    }

    private Entry addEntry(Member m, String name, Date date, Map<String, String> values, long received) {
        Entry entry = new Entry();
        entry.userDataEntryId = nextEntryId++;
        entry.name = name;
        entry.date = date;
        entry.received = received;
        for (Map.Entry<String, String> v : values.entrySet()) {
            entry.values.put(v.getKey(), v.getValue());
            entry.ids.put(v.getKey(), nextDataId++);
        }
        m.entries.add(entry);
        return entry;
    }

    /** One change per group in request order; a group the member already holds is a duplicate. */
    private JsonArray storeReadings(Member m, JsonArray groups) {
        JsonArray changes = new JsonArray();
        for (JsonElement e : groups) {
            JsonObject group = e.getAsJsonObject();
            Map<String, String> values = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> v : group.getAsJsonObject("data").entrySet()) {
                values.put(v.getKey(), v.getValue().getAsString());
            }
            String name = str(group, "type");
            Date date = parseDate(str(group, "date"));
            JsonObject change = new JsonObject();
            if (measurement(name) == null) {
                change.addProperty("status", 0);
                change.addProperty("errorCode", 422);
                change.addProperty("errorMessage", "Unknown measurement " + name);
                changes.add(change);
                continue;
            }
            Entry entry = null;
            for (Entry held : m.entries) {
                if (held.name.equals(name) && held.date.equals(date) && held.values.equals(values)) {
                    entry = held;
                    change.addProperty("duplicate", true);
                }
            }
            if (entry == null) {
                entry = addEntry(m, name, date, values, System.currentTimeMillis());
            }
            change.addProperty("status", 1);
            change.addProperty("userDataEntryId", entry.userDataEntryId);
            change.add("dataIds", new Gson().toJsonTree(entry.ids));
            changes.add(change);
        }
        return changes;
    }

    /** Readings of one measurement (or all when name is null) received after since, newest first. */
    private JsonArray readings(Member m, String name, long since, int limit) {
        List<Entry> entries = new ArrayList<>();
        for (Entry entry : m.entries) {
            if ((name == null || entry.name.equals(name)) && entry.received >= since) {
                entries.add(entry);
            }
        }
        entries.sort((a, b) -> b.date.compareTo(a.date));
        JsonArray readings = new JsonArray();
        for (Entry entry : entries.subList(0, Math.min(limit, entries.size()))) {
            JsonObject reading = new JsonObject();
            reading.addProperty("name", entry.name);
            reading.addProperty("date", formatDate(entry.date));
            reading.addProperty("userDataEntryId", entry.userDataEntryId);
            JsonArray data = new JsonArray();
            for (Map.Entry<String, String> v : entry.values.entrySet()) {
                JsonObject value = new JsonObject();
                value.addProperty("id", entry.ids.get(v.getKey()));
                value.addProperty("dataType", v.getKey());
                value.addProperty("value", v.getValue());
                data.add(value);
            }
            reading.add("data", data);
            readings.add(reading);
        }
        return readings;
    }

    /** Entries of one measurement that hold its first data type, the charted one, oldest first. */
    private List<Entry> entries(Member m, String name) {
        String dataType = mainDataType(name).get("dataType").getAsString();
        List<Entry> entries = new ArrayList<>();
        for (Entry entry : m.entries) {
            if (entry.name.equals(name) && entry.values.get(dataType) != null) {
                entries.add(entry);
            }
        }
        entries.sort((a, b) -> a.date.compareTo(b.date));
        return entries;
    }

    private JsonObject measurement(String name) {
        for (JsonElement e : seed.getAsJsonArray("measurements")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The first data type of a measurement, the one its chart and report follow. */
    private JsonObject mainDataType(String name) {
        return measurement(name).getAsJsonArray("dataTypes").get(0).getAsJsonObject();
    }

    private JsonObject graphs(Member m) {
        JsonObject graphs = new JsonObject();
        for (JsonElement e : seed.getAsJsonArray("measurements")) {
            String name = e.getAsJsonObject().get("name").getAsString();
            List<Entry> entries = entries(m, name);
            if (!entries.isEmpty()) {
                graphs.addProperty(name, chart(entries, mainDataType(name).get("dataType").getAsString()));
            }
        }
        return graphs;
    }

    private JsonObject reports(Member m) {
        JsonObject text = new JsonObject();
        JsonObject data = new JsonObject();
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("measurements")) {
            String name = e.getAsJsonObject().get("name").getAsString();
            List<Entry> entries = entries(m, name);
            if (entries.isEmpty()) {
                continue;
            }
            JsonObject type = mainDataType(name);
            String dataType = type.get("dataType").getAsString();
            String units = str(type, "units") == null ? "" : " " + str(type, "units");
            Entry first = entries.get(0);
            Entry last = entries.get(entries.size() - 1);
            float change = Float.parseFloat(last.values.get(dataType)) - Float.parseFloat(first.values.get(dataType));
            int days = (int) Math.max(1, TimeUnit.MILLISECONDS.toDays(now - first.date.getTime()));
            text.addProperty(name, String.format(Locale.US, "%s: %d readings in %d days. Latest %s%s, %+.0f%s since the first.",
                    type.get("title").getAsString(), entries.size(), days, last.values.get(dataType), units, change, units));
            JsonObject report = new JsonObject();
            report.addProperty("dataType", name);
            report.addProperty("reportGenerated", formatDate(new Date(now)));
            report.addProperty("firstActive", formatDate(first.date));
            report.addProperty("lastActive", formatDate(last.date));
            report.addProperty("daysBack", 90);
            report.addProperty("actualDaysBack", days);
            report.addProperty("firstReading", first.values.get(dataType));
            report.addProperty("lastReading", last.values.get(dataType));
            report.addProperty("msrPerWeek", entries.size() * 7f / days);
            report.addProperty("chgSinceFirst", String.format(Locale.US, "%+.0f", change));
            data.add(name, report);
        }
        JsonObject reports = new JsonObject();
        reports.add("text", text);
        reports.add("data", data);
        return reports;
    }

    /** A polyline of the data type's values, oldest on the left, on a white 300 x 150 chart. */
    private static String chart(List<Entry> entries, String dataType) {
        BufferedImage image = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 150);
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (Entry entry : entries) {
            float v = Float.parseFloat(entry.values.get(dataType));
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        int[] xs = new int[entries.size()], ys = new int[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            float v = Float.parseFloat(entries.get(i).values.get(dataType));
            xs[i] = entries.size() == 1 ? 150 : 10 + i * 280 / (entries.size() - 1);
            ys[i] = max == min ? 75 : 140 - (int) ((v - min) * 130 / (max - min));
        }
        g.setColor(new Color(0x1565C0));
        g.setStroke(new BasicStroke(3));
        g.drawPolyline(xs, ys, xs.length);
        g.dispose();
        return png(image);
    }

    /** Solid bars, one per character of the id, their width from its value. */
    private static String barcode(String id) {
        BufferedImage image = new BufferedImage(20 + id.length() * 12, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), 60);
        g.setColor(Color.BLACK);
        int x = 10;
        for (char c : id.toCharArray()) {
            int width = 2 + (c % 4) * 2;
            g.fillRect(x, 5, width, 50);
            x += 12;
        }
        g.dispose();
        return png(image);
    }

    private static String solidPng(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return png(image);
    }

    private static String png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("errorCode", code);
        answer.addProperty("errorMessage", message);
        return answer;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static Date parseDate(String value) {
        try {
            return new SimpleDateFormat(ISO, Locale.US).parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException("unreadable date " + value);
        }
    }

    private static String formatDate(Date date) {
        return new SimpleDateFormat(ISO, Locale.US).format(date);
    }
}
