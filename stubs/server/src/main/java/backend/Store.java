// Part of a stand-in for the app's backend server, which can't be had here; written from the
// app's callers (service/HttpService users and the Retrofit services in data/net).
// The whole state of the server, kept in memory. Every answer is computed from it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Store {

    /** A bar (place_type "0") or a disco ("1"). */
    public static final class Place {
        public String id, name, city = "", cityId = "", address = "", logo = "", cover = "", placeType = "0";
        public double lat, lon;
        public boolean reserved;
    }

    /** An event, inside a place (siteId set) or on its own (siteId null). A code makes it private. */
    public static final class Event {
        public String id, siteId, name, picture = "", address = "", city = "", organizer = "", organizerPicture = "", code;
        public double lat, lon;
        public long date;

        public boolean isPrivate() {
            return code != null && !code.isEmpty();
        }
    }

    /** A user's photo. path is relative to the server (or a full URL); bytes null means placeholder. */
    public static final class Photo {
        public String id, userId, path;
        public int pos;
        public byte[] bytes;
    }

    public static final class Interest {
        public String userId, siteId;
        public int iAm;
        public long at;
    }

    /** estado: "0" pending, "1" accepted (cheers), "2" ignored. */
    public static final class Shot {
        public String id, from, to, estado = "0";
        public long at, updatedAt;
    }

    /** accion SHOT / CHAT / CHEERS / LIKE; from is the actor, to the receiver. */
    public static final class Notification {
        public String id, accion, from, to, mensaje = "", visto = "0", vistoMensaje = "0";
        public long at;
    }

    public static final class Message {
        public String id, from, to, mensaje, visto = "0";
        public long at;
    }

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, Photo> photos = new LinkedHashMap<>();
    final Map<String, Place> places = new LinkedHashMap<>();
    final Map<String, Event> events = new LinkedHashMap<>();
    final List<Interest> interests = new ArrayList<>();
    /** event id -> user id -> pivot data of the registration. */
    final Map<String, Map<String, JsonObject>> eventUsers = new LinkedHashMap<>();
    final Set<String> likes = new LinkedHashSet<>();
    final Set<String> blocks = new LinkedHashSet<>();
    final Set<String> hides = new LinkedHashSet<>();
    final List<Shot> shots = new ArrayList<>();
    final List<Notification> notifications = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Set<String> chats = new LinkedHashSet<>();
    /** viewer|other -> highest message number the viewer cleared. */
    final Map<String, Long> cleared = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    final List<JsonObject> siteRequests = new ArrayList<>();
    final List<JsonObject> visits = new ArrayList<>();
    JsonObject virtualCover = new JsonObject();
    JsonObject newUserDefaults = new JsonObject();
    private final Map<String, Long> sequences = new HashMap<>();

    static final int REPORTS_TO_BAN = 3;

    // ---------------------------------------------------------------- ids, time, helpers

    synchronized String nextId(String kind) {
        long start = kind.equals("user") ? 200 : kind.equals("photo") ? 500 : 1;
        long next = sequences.containsKey(kind) ? sequences.get(kind) : start;
        sequences.put(kind, next + 1);
        return String.valueOf(next);
    }

    private void seenId(String kind, String id) {
        try {
            long n = Long.parseLong(id);
            Long cur = sequences.get(kind);
            if (cur == null || cur <= n) {
                sequences.put(kind, n + 1);
            }
        } catch (NumberFormatException ignored) {
            // non-numeric ids never collide with generated ones
        }
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(JsonObject o, String key) {
        String s = o == null ? null : str(o.get(key));
        return s == null ? "" : s;
    }

    static double num(String s, double def) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (Exception e) {
            return def;
        }
    }

    static String pair(String a, String b) {
        return a + "|" + b;
    }

    static String chatKey(String a, String b) {
        return a.compareTo(b) < 0 ? pair(a, b) : pair(b, a);
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The app's User.getSex codes: 1 man, 2 woman, 3 gay man, 4 lesbian woman. */
    public static int sexCode(JsonObject u) {
        boolean female = "F".equals(str(u, "sexo"));
        String lf = str(u, "gender_look_for");
        if (female) {
            return "F".equals(lf) ? 4 : 2;
        }
        return "M".equals(lf) ? 3 : 1;
    }

    static boolean hasLocation(JsonObject u) {
        double[] at = location(u);
        return !Double.isNaN(at[0]) && !Double.isNaN(at[1]);
    }

    /** The user's stored latitude and longitude; NaN where unknown. */
    static double[] location(JsonObject u) {
        return new double[]{num(str(u, "latitude"), Double.NaN), num(str(u, "longitude"), Double.NaN)};
    }

    // ---------------------------------------------------------------- seed

    synchronized void load(Reader reader) {
        JsonObject seed = parse(reader).getAsJsonObject();
        if (seed.has("virtual_cover")) {
            virtualCover = seed.getAsJsonObject("virtual_cover");
        }
        if (seed.has("new_user")) {
            newUserDefaults = seed.getAsJsonObject("new_user");
        }
        for (JsonElement e : array(seed, "places")) {
            JsonObject o = e.getAsJsonObject();
            Place p = new Place();
            p.id = str(o, "id");
            p.name = str(o, "nombre");
            p.city = str(o, "ciudad");
            p.cityId = str(o, "idciudad");
            p.address = str(o, "direccion");
            p.logo = str(o, "logo");
            p.cover = str(o, "cover");
            p.placeType = o.has("place_type") ? str(o, "place_type") : "0";
            p.lat = num(str(o, "lat"), 0);
            p.lon = num(str(o, "long"), 0);
            p.reserved = o.has("reservado") && o.get("reservado").getAsBoolean();
            places.put(p.id, p);
            seenId("place", p.id);
        }
        for (JsonElement e : array(seed, "events")) {
            JsonObject o = e.getAsJsonObject();
            Event ev = new Event();
            ev.id = str(o, "id");
            ev.siteId = str(o, "site_id").isEmpty() ? null : str(o, "site_id");
            ev.name = str(o, "name");
            ev.picture = str(o, "picture");
            ev.address = str(o, "address");
            ev.city = str(o, "city");
            ev.organizer = str(o, "organizer");
            ev.organizerPicture = str(o, "organizer_picture");
            ev.code = str(o, "code").isEmpty() ? null : str(o, "code");
            Place site = ev.siteId == null ? null : places.get(ev.siteId);
            ev.lat = site != null ? site.lat : num(str(o, "lat"), 0);
            ev.lon = site != null ? site.lon : num(str(o, "long"), 0);
            if (site != null && ev.address.isEmpty()) {
                ev.address = site.address;
            }
            if (site != null && ev.city.isEmpty()) {
                ev.city = site.city;
            }
            ev.date = eventDate(o);
            events.put(ev.id, ev);
            seenId("event", ev.id);
        }
        for (JsonElement e : array(seed, "users")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonArray fotos = o.has("fotos") ? o.remove("fotos").getAsJsonArray() : new JsonArray();
            JsonArray sites = o.has("interested") ? o.remove("interested").getAsJsonArray() : new JsonArray();
            JsonArray evs = o.has("events") ? o.remove("events").getAsJsonArray() : new JsonArray();
            String id = addUser(o);
            for (JsonElement f : fotos) {
                addPhoto(id, str(f), null);
            }
            for (JsonElement s : sites) {
                setInterest(id, str(s), sexCode(users.get(id)));
            }
            for (JsonElement s : evs) {
                registerEvent(id, str(s), null);
            }
        }
    }

    /** The instance parser works with every Gson 2.8.x the app's class path may bring. */
    @SuppressWarnings("deprecation")
    static JsonElement parse(Reader reader) {
        return new JsonParser().parse(reader);
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static long eventDate(JsonObject o) {
        if (o.has("date")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(str(o, "date")).getTime();
            } catch (Exception ignored) {
                // fall through to the relative date
            }
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, o.has("in_days") ? o.get("in_days").getAsInt() : 1);
        String[] hm = (o.has("time") ? str(o, "time") : "22:00").split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, hm.length > 1 ? Integer.parseInt(hm[1]) : 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---------------------------------------------------------------- users

    /**
     * Adds a person. Missing fields get the defaults a first sign-in gets; an "id" in fields is
     * kept (else one is generated). Numbers are stored as strings, as the app reads them. Returns
     * the id.
     */
    public synchronized String addUser(JsonObject fields) {
        JsonObject u = new JsonObject();
        String id = str(fields, "id");
        if (id.isEmpty() || users.containsKey(id)) {
            id = nextId("user");
        } else {
            seenId("user", id);
        }
        u.addProperty("id", id);
        String sexo = "F".equals(str(fields, "sexo")) ? "F" : "M";
        u.addProperty("idfacebook", "");
        u.addProperty("nombre", "");
        u.addProperty("apellido", "");
        u.addProperty("email", "");
        u.addProperty("sexo", sexo);
        u.addProperty("gender_look_for", sexo.equals("F") ? "M" : "F");
        u.addProperty("edad", "");
        u.addProperty("birthday", "");
        u.addProperty("bio", "");
        u.addProperty("trabajo", "");
        u.addProperty("universidad", "");
        u.addProperty("idioma", "ES");
        u.addProperty("id_ciudad", "");
        u.addProperty("onboarding_completed", "0");
        u.addProperty("set_code", "0");
        u.addProperty("shots", "3");
        u.addProperty("rango_min", "18");
        u.addProperty("rango_max", "50");
        u.addProperty("rockstar", false);
        u.addProperty("is_vip", "0");
        u.addProperty("latitude", "");
        u.addProperty("longitude", "");
        u.addProperty("messages_notification_enabled", "1");
        u.addProperty("shots_notification_enabled", "1");
        u.addProperty("cheers_notification_enabled", "1");
        u.addProperty("device_token", "");
        u.addProperty("fbDeviceToken", "");
        for (Map.Entry<String, JsonElement> e : newUserDefaults.entrySet()) {
            u.add(e.getKey(), e.getValue().deepCopy());
        }
        merge(u, fields);
        u.addProperty("id", id);
        if (str(u, "codigo_usuario").isEmpty()) {
            u.addProperty("codigo_usuario", "CG" + Long.toString(Long.parseLong(id.replaceAll("\\D", "0")) * 7919 + 1000, 36).toUpperCase(Locale.US));
        }
        u.addProperty("created_at", now());
        users.put(id, u);
        return id;
    }

    /** Keys never taken from a client: they belong to the server or are seen-by-someone fields. */
    static final Set<String> NOT_MERGED = new LinkedHashSet<>(java.util.Arrays.asList(
            "id", "fotos", "picture", "picturefull", "hasLike", "hasCheers", "cheers", "shot", "sendShot", "mutual",
            "amigos_comun", "sites", "i_am", "distancia", "error", "message", "created_at", "banned", "looking_for",
            "last_location", "is_edit_user_cache"));

    /** Copies the fields into the user; numbers become strings, booleans stay booleans. */
    static void merge(JsonObject u, JsonObject fields) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            if (NOT_MERGED.contains(e.getKey()) || e.getValue().isJsonNull()) {
                continue;
            }
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                v = new JsonPrimitive(v.getAsString());
            }
            u.add(e.getKey(), v.deepCopy());
        }
    }

    /** The stored user (live object), or null. */
    public synchronized JsonObject user(String id) {
        return id == null ? null : users.get(id);
    }

    public synchronized List<String> userIds() {
        return new ArrayList<>(users.keySet());
    }

    public synchronized String userIdByFacebook(String idfacebook) {
        for (JsonObject u : users.values()) {
            if (!idfacebook.isEmpty() && idfacebook.equals(str(u, "idfacebook"))) {
                return str(u, "id");
            }
        }
        return null;
    }

    synchronized void deleteUser(String id) {
        users.remove(id);
        photos.values().removeIf(p -> id.equals(p.userId));
        interests.removeIf(i -> id.equals(i.userId));
        for (Map<String, JsonObject> m : eventUsers.values()) {
            m.remove(id);
        }
        likes.removeIf(k -> involves(k, id));
        blocks.removeIf(k -> involves(k, id));
        hides.removeIf(k -> involves(k, id));
        chats.removeIf(k -> involves(k, id));
        shots.removeIf(s -> id.equals(s.from) || id.equals(s.to));
        notifications.removeIf(n -> id.equals(n.from) || id.equals(n.to));
        messages.removeIf(m -> id.equals(m.from) || id.equals(m.to));
    }

    private static boolean involves(String key, String id) {
        String[] p = key.split("\\|");
        return p[0].equals(id) || (p.length > 1 && p[1].equals(id));
    }

    // ---------------------------------------------------------------- photos

    public synchronized Photo addPhoto(String userId, String path, byte[] bytes) {
        Photo p = new Photo();
        p.id = nextId("photo");
        p.userId = userId;
        p.bytes = bytes;
        p.path = path != null ? path : "photos/" + p.id + ".jpg";
        int max = 0;
        for (Photo o : photosOf(userId)) {
            max = Math.max(max, o.pos);
        }
        p.pos = max + 1;
        photos.put(p.id, p);
        return p;
    }

    /** The user's photos by foto_pos. */
    public synchronized List<Photo> photosOf(String userId) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos.values()) {
            if (p.userId.equals(userId)) {
                list.add(p);
            }
        }
        list.sort((a, b) -> a.pos != b.pos ? Integer.compare(a.pos, b.pos) : Long.compare(Long.parseLong(a.id), Long.parseLong(b.id)));
        return list;
    }

    public synchronized Photo photo(String id) {
        return photos.get(id);
    }

    // ---------------------------------------------------------------- places, events, interests

    public synchronized Place place(String id) {
        return id == null ? null : places.get(id);
    }

    public synchronized Event event(String id) {
        return id == null ? null : events.get(id);
    }

    public synchronized List<Place> places() {
        return new ArrayList<>(places.values());
    }

    /** Adds a place (an id already taken, or none, gets a new one) and returns its id. */
    public synchronized String addPlace(Place p) {
        if (p.id == null || p.id.isEmpty() || places.containsKey(p.id)) {
            p.id = nextId("place");
        }
        places.put(p.id, p);
        seenId("place", p.id);
        return p.id;
    }

    public synchronized List<Event> events() {
        return new ArrayList<>(events.values());
    }

    /** Marks (or refreshes) the user's interest in a place. */
    public synchronized void setInterest(String userId, String siteId, int iAm) {
        Interest i = interest(userId, siteId);
        if (i == null) {
            i = new Interest();
            i.userId = userId;
            i.siteId = siteId;
            interests.add(i);
        }
        i.iAm = iAm;
        i.at = System.currentTimeMillis();
    }

    public synchronized boolean removeInterest(String userId, String siteId) {
        return interests.removeIf(i -> i.userId.equals(userId) && i.siteId.equals(siteId));
    }

    public synchronized Interest interest(String userId, String siteId) {
        for (Interest i : interests) {
            if (i.userId.equals(userId) && i.siteId.equals(siteId)) {
                return i;
            }
        }
        return null;
    }

    public synchronized List<Interest> interests() {
        return new ArrayList<>(interests);
    }

    public synchronized List<String> interestedUsers(String siteId) {
        List<String> ids = new ArrayList<>();
        for (Interest i : interests) {
            if (i.siteId.equals(siteId) && users.containsKey(i.userId)) {
                ids.add(i.userId);
            }
        }
        return ids;
    }

    public synchronized List<String> sitesOf(String userId) {
        List<String> ids = new ArrayList<>();
        for (Interest i : interests) {
            if (i.userId.equals(userId) && places.containsKey(i.siteId)) {
                ids.add(i.siteId);
            }
        }
        return ids;
    }

    /** Registers the user in the event; pivot holds what the app sent (picture, lat, long). */
    public synchronized void registerEvent(String userId, String eventId, JsonObject pivot) {
        JsonObject p = pivot == null ? new JsonObject() : pivot.deepCopy();
        p.addProperty("user_id", userId);
        p.addProperty("event_id", eventId);
        p.addProperty("created_at", now());
        eventUsers.computeIfAbsent(eventId, k -> new LinkedHashMap<>()).put(userId, p);
    }

    public synchronized boolean unregisterEvent(String userId, String eventId) {
        Map<String, JsonObject> m = eventUsers.get(eventId);
        return m != null && m.remove(userId) != null;
    }

    /** Registered user ids of the event, in registration order. */
    public synchronized List<String> eventPeople(String eventId) {
        List<String> ids = new ArrayList<>();
        Map<String, JsonObject> m = eventUsers.get(eventId);
        if (m != null) {
            for (String id : m.keySet()) {
                if (users.containsKey(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    synchronized JsonObject eventPivot(String eventId, String userId) {
        Map<String, JsonObject> m = eventUsers.get(eventId);
        return m == null ? null : m.get(userId);
    }

    // ---------------------------------------------------------------- likes, blocks, hides

    public synchronized boolean likes(String from, String to) {
        return likes.contains(pair(from, to));
    }

    public synchronized boolean blocked(String a, String b) {
        return blocks.contains(pair(a, b)) || blocks.contains(pair(b, a));
    }

    public synchronized boolean hidden(String viewer, String other) {
        return hides.contains(pair(viewer, other));
    }

    /** True when viewer may see other in people lists. */
    synchronized boolean visible(String viewer, String other) {
        JsonObject u = users.get(other);
        return u != null && !other.equals(viewer) && !blocked(viewer, other) && !hidden(viewer, other)
                && !(u.has("banned") && u.get("banned").getAsBoolean());
    }

    // ---------------------------------------------------------------- shots, chats, notifications

    public synchronized List<Shot> shots() {
        return new ArrayList<>(shots);
    }

    /** The newest shot between the two, either way, or null. */
    synchronized Shot lastShot(String a, String b) {
        Shot last = null;
        for (Shot s : shots) {
            if ((s.from.equals(a) && s.to.equals(b)) || (s.from.equals(b) && s.to.equals(a))) {
                last = s;
            }
        }
        return last;
    }

    synchronized boolean cheers(String a, String b) {
        for (Shot s : shots) {
            if ("1".equals(s.estado) && ((s.from.equals(a) && s.to.equals(b)) || (s.from.equals(b) && s.to.equals(a)))) {
                return true;
            }
        }
        return false;
    }

    /** Ids of everyone the user has cheers with. */
    synchronized Set<String> cheersWith(String id) {
        Set<String> out = new LinkedHashSet<>();
        for (Shot s : shots) {
            if ("1".equals(s.estado)) {
                if (s.from.equals(id)) {
                    out.add(s.to);
                } else if (s.to.equals(id)) {
                    out.add(s.from);
                }
            }
        }
        out.retainAll(users.keySet());
        return out;
    }

    synchronized Shot addShot(String from, String to) {
        Shot s = new Shot();
        s.id = nextId("shot");
        s.from = from;
        s.to = to;
        s.at = s.updatedAt = System.currentTimeMillis();
        shots.add(s);
        return s;
    }

    public synchronized Notification notify(String accion, String from, String to, String mensaje) {
        Notification n = new Notification();
        n.id = nextId("notification");
        n.accion = accion;
        n.from = from;
        n.to = to;
        n.mensaje = mensaje == null ? "" : mensaje;
        n.at = System.currentTimeMillis();
        notifications.add(n);
        return n;
    }

    /** The user's notifications, newest first; accion null means all kinds. */
    public synchronized List<Notification> notifications(String userId, String accion) {
        List<Notification> out = new ArrayList<>();
        for (Notification n : notifications) {
            if (n.to.equals(userId) && (accion == null || accion.isEmpty() || accion.equalsIgnoreCase(n.accion))
                    && users.containsKey(n.from)) {
                out.add(n);
            }
        }
        out.sort((a, b) -> a.at != b.at ? Long.compare(b.at, a.at) : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id)));
        return out;
    }

    public synchronized List<Notification> notifications(String userId) {
        return notifications(userId, null);
    }

    synchronized Notification notification(String id) {
        for (Notification n : notifications) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    synchronized Message addMessage(String from, String to, String text) {
        Message m = new Message();
        m.id = nextId("message");
        m.from = from;
        m.to = to;
        m.mensaje = text;
        m.at = System.currentTimeMillis();
        messages.add(m);
        chats.add(chatKey(from, to));
        return m;
    }

    /** Messages between the two that the viewer has not cleared, oldest first. */
    synchronized List<Message> conversation(String viewer, String other) {
        long clearedUpTo = cleared.containsKey(pair(viewer, other)) ? cleared.get(pair(viewer, other)) : 0;
        List<Message> out = new ArrayList<>();
        for (Message m : messages) {
            boolean between = (m.from.equals(viewer) && m.to.equals(other)) || (m.from.equals(other) && m.to.equals(viewer));
            if (between && Long.parseLong(m.id) > clearedUpTo) {
                out.add(m);
            }
        }
        return out;
    }

    synchronized void clearConversation(String viewer, String other) {
        long max = 0;
        for (Message m : messages) {
            max = Math.max(max, Long.parseLong(m.id));
        }
        cleared.put(pair(viewer, other), max);
    }

    synchronized Message message(String id) {
        for (Message m : messages) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Everyone the user has a chat with (created or with messages), excluding deleted users. */
    synchronized List<String> chatPartners(String id) {
        List<String> out = new ArrayList<>();
        for (String key : chats) {
            String[] p = key.split("\\|");
            String other = p[0].equals(id) ? p[1] : p[1].equals(id) ? p[0] : null;
            if (other != null && users.containsKey(other) && !out.contains(other)) {
                out.add(other);
            }
        }
        return out;
    }

    synchronized int reportsAgainst(String id) {
        Set<String> by = new LinkedHashSet<>();
        for (JsonObject r : reports) {
            if (id.equals(str(r, "id_user_reported"))) {
                by.add(str(r, "id_user"));
            }
        }
        return by.size();
    }

    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<JsonObject> siteRequests() {
        return new ArrayList<>(siteRequests);
    }

    public synchronized List<JsonObject> visits() {
        return new ArrayList<>(visits);
    }
}
