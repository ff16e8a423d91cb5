// Stub shop server: the shop's state in memory (stands in for the real servers' database),
// seeded from /stubserver/seed.json on the class path.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The state of the stub shop: the seed's collections (top-level arrays of objects with an "id") and
 * objects, sessions and uploaded files. Every method locks the store; the server also holds the lock
 * while a handler runs, so a handler may read and change the live objects freely.
 * Image paths in the data are kept relative ("/img/..", "/uploads/..") and made absolute on the way
 * out ({@link #absolute(JsonElement)}, which {@link NativeApi} applies to every answer).
 */
public final class Store {

    public static final String SEED = "/stubserver/seed.json";

    /** The time the running command is answered as of (the app's developer time machine), or 0. */
    private static final ThreadLocal<Long> TIME_MACHINE = ThreadLocal.withInitial(() -> 0L);

    private final String baseUrl;
    private final JsonObject data;
    /** session token -> user id */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int uploadCount;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        try (InputStream in = Store.class.getResourceAsStream(SEED)) {
            if (in == null) {
                throw new IllegalStateException(SEED + " is not on the class path");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
        // A promotion lasts promote_hours from the server's start (so its countdown is always running).
        long now = now();
        for (JsonObject goods : all("goods")) {
            if (goods.has("promote_hours")) {
                goods.addProperty("promote_start", now - 3600);
                goods.addProperty("promote_end", now + goods.get("promote_hours").getAsLong() * 3600);
            }
        }
    }

    /** Answers this thread's commands as of the given Unix seconds; null or 0 for the clock's time. */
    static void timeMachine(String seconds) {
        TIME_MACHINE.set(seconds == null ? 0L : Long.parseLong(seconds));
    }

    /** Unix time in seconds: the clock's, or the time machine's while a command sets one. */
    public static long now() {
        return TIME_MACHINE.get() > 0 ? TIME_MACHINE.get() : System.currentTimeMillis() / 1000;
    }

    /** {@code http://127.0.0.1:PORT}, no trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    /** A path of this server ("/img/a.png") made absolute; absolute URLs, null and "" stay as they are. */
    public String url(String pathOrUrl) {
        if (pathOrUrl == null || !pathOrUrl.startsWith("/")) {
            return pathOrUrl;
        }
        return baseUrl + pathOrUrl;
    }

    /**
     * A deep copy in which every string that starts with "/img/" or "/uploads/" is made absolute.
     * The live data is left as it is.
     */
    public synchronized JsonElement absolute(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return element;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                copy.add(e.getKey(), absolute(e.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) {
                copy.add(absolute(e));
            }
            return copy;
        }
        JsonPrimitive p = element.getAsJsonPrimitive();
        if (p.isString() && (p.getAsString().startsWith("/img/") || p.getAsString().startsWith("/uploads/"))) {
            return new JsonPrimitive(url(p.getAsString()));
        }
        return p;
    }

    // ---- generic access ----

    /** The live top-level element of the seed (or one put later), or null. */
    public synchronized JsonElement get(String name) {
        return data.get(name);
    }

    /** The live top-level array; created empty when absent (e.g. "carts", "orders"). */
    public synchronized JsonArray list(String name) {
        JsonElement e = data.get(name);
        if (e == null || !e.isJsonArray()) {
            JsonArray array = new JsonArray();
            data.add(name, array);
            return array;
        }
        return e.getAsJsonArray();
    }

    /** The live top-level object (e.g. "startup", "home"); created empty when absent. */
    public synchronized JsonObject object(String name) {
        JsonElement e = data.get(name);
        if (e == null || !e.isJsonObject()) {
            JsonObject object = new JsonObject();
            data.add(name, object);
            return object;
        }
        return e.getAsJsonObject();
    }

    /** The objects of a collection, in order (live objects, new list). */
    public synchronized List<JsonObject> all(String collection) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : list(collection)) {
            if (e.isJsonObject()) {
                result.add(e.getAsJsonObject());
            }
        }
        return result;
    }

    /** The objects of a collection that pass the test. */
    public synchronized List<JsonObject> where(String collection, Predicate<JsonObject> test) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject o : all(collection)) {
            if (test.test(o)) {
                result.add(o);
            }
        }
        return result;
    }

    /** The objects whose field equals the value (compared as strings: 3 matches "3"). */
    public synchronized List<JsonObject> where(String collection, String field, Object value) {
        return where(collection, o -> matches(o, field, value));
    }

    /** The object of the collection with this id (1 or "1"), or null. */
    public synchronized JsonObject find(String collection, Object id) {
        return find(collection, "id", id);
    }

    /** The first object whose field equals the value (compared as strings), or null. */
    public synchronized JsonObject find(String collection, String field, Object value) {
        for (JsonObject o : all(collection)) {
            if (matches(o, field, value)) {
                return o;
            }
        }
        return null;
    }

    /** One more than the largest numeric "id" of the collection (1 when empty). */
    public synchronized int nextId(String collection) {
        int max = 0;
        for (JsonObject o : all(collection)) {
            try {
                max = Math.max(max, Integer.parseInt(str(o, "id")));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers do not count
            }
        }
        return max + 1;
    }

    /** Appends the object, giving it the next id when it has none; returns it. */
    public synchronized JsonObject insert(String collection, JsonObject item) {
        if (!item.has("id")) {
            item.addProperty("id", nextId(collection));
        }
        list(collection).add(item);
        return item;
    }

    /** Removes the object with this id; false when there was none. */
    public synchronized boolean remove(String collection, Object id) {
        return removeWhere(collection, o -> matches(o, "id", id)) > 0;
    }

    /** Removes every object that passes the test; returns how many. */
    public synchronized int removeWhere(String collection, Predicate<JsonObject> test) {
        int removed = 0;
        for (Iterator<JsonElement> it = list(collection).iterator(); it.hasNext(); ) {
            JsonElement e = it.next();
            if (e.isJsonObject() && test.test(e.getAsJsonObject())) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    // ---- field helpers ----

    /** Whether the field, read as a string, equals the value's string form. */
    public static boolean matches(JsonObject o, String field, Object value) {
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull() || value == null) {
            return (e == null || e.isJsonNull()) && value == null;
        }
        return e.isJsonPrimitive() && e.getAsString().equals(String.valueOf(value));
    }

    /** The field as a string; "" when absent or null. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    /** The field as an int; def when absent or not a number. */
    public static int intOf(JsonObject o, String field, int def) {
        try {
            return Integer.parseInt(str(o, field).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The field as a number (prices are kept as strings like "199.00"); 0 when absent. */
    public static double num(JsonObject o, String field) {
        try {
            return Double.parseDouble(str(o, field).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The field as a boolean (true, 1 and "1" count as true). */
    public static boolean bool(JsonObject o, String field) {
        String s = str(o, field);
        return s.equals("true") || s.equals("1");
    }

    /** A price as the shop writes it: two decimals. */
    public static String money(double amount) {
        return String.format(java.util.Locale.ROOT, "%.2f", amount);
    }

    /** Whether the array holds the value (as a string); false for no array. */
    public static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array == null ? new JsonArray() : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the goods' promotion runs now (is_promote, promote_start passed, promote_end not reached). */
    public static boolean promoting(JsonObject goods) {
        return bool(goods, "is_promote") && goods.has("promote_end") && goods.get("promote_end").getAsLong() > now()
                && goods.get("promote_start").getAsLong() <= now();
    }

    /** The url of the goods' first photo; "" when it has none. */
    public static String firstPhoto(JsonObject goods) {
        JsonArray photos = goods.getAsJsonArray("photos");
        return photos == null || photos.size() == 0 ? "" : photos.get(0).getAsString();
    }

    /** What a share sends, as the app reads it (SHARE). */
    public static JsonObject share(String url, String title, String description, String image) {
        JsonObject share = new JsonObject();
        share.addProperty("url", url);
        share.addProperty("title", title);
        share.addProperty("description", description);
        share.addProperty("image_url", image);
        return share;
    }

    /** A picture as the app reads it (PHOTO): url and thumb_url. */
    public static JsonObject image(String url) {
        JsonObject image = new JsonObject();
        image.addProperty("url", url);
        image.addProperty("thumb_url", url);
        return image;
    }

    // ---- users ----

    public synchronized JsonObject user(Object id) {
        return id == null ? null : find("users", id);
    }

    public synchronized JsonObject userByPhone(String phone) {
        return phone == null ? null : find("users", "phone", phone);
    }

    /** A new user with a default avatar and an invite code of its own. */
    public synchronized JsonObject createUser(String phone, String password, String nickname) {
        JsonObject user = new JsonObject();
        int id = nextId("users");
        user.addProperty("id", id);
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        user.addProperty("nickname", nickname == null || nickname.isEmpty() ? "用户" + phone.substring(Math.max(0, phone.length() - 4)) : nickname);
        user.addProperty("avatar", "/img/avatar_" + id + ".png");
        user.addProperty("intro", "");
        user.addProperty("sex", 0);
        user.addProperty("level", 1);
        user.addProperty("invite_code", "ZM" + (1000 + id));
        user.addProperty("inviter_id", 0);
        user.addProperty("created_at", now());
        return insert("users", user);
    }

    public synchronized boolean checkPassword(JsonObject user, String password) {
        return user != null && password != null && password.equals(str(user, "password"));
    }

    /** The user of this phone and password, or null. */
    public synchronized JsonObject login(String phone, String password) {
        JsonObject user = userByPhone(phone);
        return checkPassword(user, password) ? user : null;
    }

    /** A copy of the user without the password, for answers. */
    public synchronized JsonObject publicUser(JsonObject user) {
        if (user == null) {
            return null;
        }
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    // ---- sessions ----

    /** A new session token for the user. */
    public synchronized String newSession(Object userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, String.valueOf(userId));
        return token;
    }

    /** The user of a session token, or null (unknown, ended or empty token). */
    public synchronized JsonObject userOfToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        return user(sessions.get(token));
    }

    public synchronized void endSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    // ---- uploaded files ----

    /** Keeps the bytes and returns the absolute URL they are served at ({@code BASE/uploads/<name>}). */
    public synchronized String saveUpload(String fileName, byte[] bytes) {
        String clean = fileName == null ? "" : fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        if (clean.isEmpty() || clean.startsWith(".")) {
            clean = "file" + clean;
        }
        if (!clean.contains(".")) {
            clean += ".jpg";
        }
        String name = (++uploadCount) + "-" + clean;
        uploads.put(name, bytes);
        return url("/uploads/" + name);
    }

    /** The bytes of an uploaded file by its name under /uploads/, or null. */
    public synchronized byte[] upload(String name) {
        return uploads.get(name);
    }
}
