// Part of a stand-in for the app's backend server, which can't be had here; written from the
// app's callers. Every call the app makes (the list in the project's API notes) is routed here and
// answered from the in-memory Store; the JSON shapes are the ones the callers read.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class Api {

    static final class Response {
        final int status;
        final JsonElement json;
        final byte[] bytes;
        final String type;

        Response(int status, JsonElement json) {
            this.status = status;
            this.json = json;
            this.bytes = null;
            this.type = "application/json; charset=utf-8";
        }

        Response(byte[] bytes, String type) {
            this.status = 200;
            this.json = null;
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** Thrown by handlers to answer an error with {message}. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final int PLACES_PAGE = 10, PEOPLE_PAGE = 10, NOTIFICATIONS_PAGE = 20, CHAT_PAGE = 20, EVENTS_PAGE = 10;
    static final String[] MONTHS = {"ENE", "FEB", "MAR", "ABR", "MAY", "JUN", "JUL", "AGO", "SEP", "OCT", "NOV", "DIC"};
    /** A 16x16 JPEG served for pictures that have no uploaded bytes (seeded photos, logos, covers). */
    static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
            "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/"
            + "2wBDAQkJCQwLDBgNDRgyIRwhMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjL/wAARCAAQABADASIAAhEBAxEB/8QA"
            + "HwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkK"
            + "FhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXG"
            + "x8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAEC"
            + "AxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOE"
            + "hYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwDn6KKK8Q+9"
            + "P//Z");

    private final Store store;
    private final String base;

    Api(Store store, String baseUrl) {
        this.store = store;
        this.base = baseUrl;
    }

    Response handle(Request r) {
        try {
            JsonElement out = route(r);
            if (out == null) {
                return new Response(404, message("Ruta no encontrada: " + r.method + " /" + String.join("/", r.segs)));
            }
            return new Response(200, out);
        } catch (Fail f) {
            return new Response(f.status, message(f.getMessage()));
        } catch (ImageAnswer img) {
            return new Response(img.bytes, "image/jpeg");
        }
    }

    /** Carries an image answer out of route(), which otherwise answers JSON. */
    static final class ImageAnswer extends RuntimeException {
        final byte[] bytes;

        ImageAnswer(byte[] bytes) {
            super(null, null, false, false);
            this.bytes = bytes;
        }
    }

    private JsonElement route(Request r) {
        int n = r.size();
        String a = r.seg(0), b = r.seg(1), c = r.seg(2);
        switch (a) {
            case "user":
                if (n == 1 && r.is("POST")) {
                    return signIn(r);
                }
                if (n == 3 && b.equals("gender") && c.equals("update")) {
                    return genderUpdate(r);
                }
                if (n == 2 && b.equals("update_device_token")) {
                    return token(r, "device_token");
                }
                if (n == 2 && b.equals("facebook_token")) {
                    return token(r, "fbDeviceToken");
                }
                if (n == 2) {
                    return one(ownUser(need(b)));
                }
                if (n == 3) {
                    JsonObject viewer = need(c);
                    return one(seenBy(need(b), str(viewer, "id"), Store.location(viewer)));
                }
                if (n == 5 && r.seg(3).equals("event") && r.is("GET")) {
                    return eventDetail(r, b, c, r.seg(4));
                }
                return null;
            case "user_update":
                return n == 2 ? userUpdate(r, b) : null;
            case "upload_photo":
                return uploadPhoto(r);
            case "delete_photo":
                return n == 2 ? deletePhoto(b) : null;
            case "update_pos_images":
                return updatePositions(r);
            case "register_buy_shot":
                return buyShots(r);
            case "bloquear":
                return n == 3 ? relation(store.blocks, b, c, "Usuario bloqueado") : null;
            case "hide":
                return n == 3 ? relation(store.hides, b, c, "Usuario oculto") : null;
            case "desbloquear":
                return n == 2 || n == 3 ? unblock(b, n == 3 ? c : null) : null;
            case "reportar":
                return report(r);
            case "borrar_usuario":
                return n == 2 ? deleteUser(b) : null;
            case "request_site":
                return requestSite(r);
            case "list_places":
                return listPlaces(r);
            case "user_sites_interested":
                return sitesInterested(r);
            case "sites_virtual_cover":
                return store.virtualCover.deepCopy();
            case "place":
                if (n == 2 && b.equals("set_interested")) {
                    return setInterested(r);
                }
                return n == 2 && b.equals("remove_interested") ? removeInterested(r) : null;
            case "user_place_interest":
                return n == 3 ? placePeople(r, b, c) : null;
            case "user_common_interest":
                return n == 2 ? commonInterest(r, b) : null;
            case "user_close":
                return n == 2 ? closePeople(r, b) : null;
            case "estuve":
                return checkOut(r);
            case "pending_notification":
                return n == 2 ? pendingNotifications(b) : null;
            case "list_notification":
                return n == 2 ? listNotifications(r, b) : null;
            case "update_notification":
                return n == 2 ? updateNotification(r, b) : null;
            case "see_notification":
                return n == 3 ? seeNotifications(b, c) : null;
            case "send_shot":
                return n >= 3 ? sendShot(b, c) : null;
            case "status_shot":
                return n == 3 ? statusShot(r, b, c) : null;
            case "create_chat":
                return n == 3 ? createChat(b, c) : null;
            case "chat_list":
                return n == 2 ? chatList(b) : null;
            case "chat_history":
                return n == 3 ? chatHistory(r, b, c) : null;
            case "send_message":
                return n == 3 ? sendMessage(r, b, c) : null;
            case "message":
                return n == 2 ? readMessage(r, b) : null;
            case "clear_chat":
                return n == 3 ? clearChat(b, c) : null;
            case "events":
                if (n == 2 && b.equals("verifyCodeEvent")) {
                    return verifyCode(r);
                }
                if (n == 3 && b.equals("event") && c.equals("delete_user")) {
                    return eventLeave(r);
                }
                if (n == 3 && b.equals("event") && c.equals("user")) {
                    return eventJoin(r);
                }
                if (n == 5 && r.is("GET")) {
                    return eventList(r, b, c, r.seg(3), r.seg(4));
                }
                return null;
            case "like":
                return like(r, true);
            case "unlike":
                return like(r, false);
            case "site_count":
                return siteCount(r);
            case "photos":
            case "images":
                if (n == 2 && r.is("GET")) {
                    throw new ImageAnswer(image(a, b));
                }
                return null;
            default:
                return null;
        }
    }

    // ================================================================ helpers

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static JsonObject ok() {
        return message("ok");
    }

    private static JsonArray one(JsonObject o) {
        JsonArray arr = new JsonArray();
        arr.add(o);
        return arr;
    }

    private static String str(JsonObject o, String k) {
        return Store.str(o, k);
    }

    private JsonObject need(String userId) {
        JsonObject u = store.user(userId);
        if (u == null) {
            throw new Fail(404, "Usuario no encontrado: " + userId);
        }
        return u;
    }

    private Store.Place needPlace(String siteId) {
        Store.Place place = store.place(siteId);
        if (place == null) {
            throw new Fail(404, "Sitio no encontrado");
        }
        return place;
    }

    private Store.Event needEvent(String eventId) {
        Store.Event event = store.event(eventId);
        if (event == null) {
            throw new Fail(404, "Evento no encontrado");
        }
        return event;
    }

    private static String required(Request r, String name) {
        String v = r.param(name, "");
        if (v.isEmpty()) {
            throw new Fail(400, "Falta el campo " + name);
        }
        return v;
    }

    /** A full URL for a stored picture path ("" stays ""). */
    String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** Inserts a suffix before the extension: x/12.jpg -> x/12_medium.jpg. */
    private static String sized(String url, String suffix) {
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        return dot > slash ? url.substring(0, dot) + suffix + url.substring(dot) : url;
    }

    /** Bytes for photos/NAME or images/NAME: an uploaded photo's bytes, else the placeholder. */
    private byte[] image(String folder, String name) {
        if (folder.equals("photos")) {
            String id = name.replaceAll("\\..*$", "").replaceAll("_(small|medium|big|large)$", "");
            Store.Photo p = store.photo(id);
            if (p != null && p.bytes != null) {
                return p.bytes;
            }
        }
        return PLACEHOLDER;
    }

    /** The query's position, else the user's stored one; NaN when neither is known. */
    private static double[] position(Request r, JsonObject viewer) {
        double lat = r.doubleParam("lat", Double.NaN);
        double lon = r.doubleParam("lon", Double.NaN);
        return Double.isNaN(lat) || Double.isNaN(lon) ? Store.location(viewer) : new double[]{lat, lon};
    }

    private static double metres(double lat, double lon, double lat2, double lon2) {
        if (Double.isNaN(lat) || Double.isNaN(lon) || Double.isNaN(lat2) || Double.isNaN(lon2)) {
            return 0;
        }
        return Store.distance(lat, lon, lat2, lon2);
    }

    private static String metresText(double m) {
        return String.format(Locale.US, "%.1f", m);
    }

    /** {total, lastPage, currentPage, hasMorePages, items} for one page of the list. */
    private static JsonObject page(List<? extends JsonElement> all, int page, int size) {
        int total = all.size();
        int lastPage = Math.max(1, (total + size - 1) / size);
        int current = Math.max(1, page);
        JsonArray items = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(total, current * size); i++) {
            items.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.addProperty("lastPage", lastPage);
        o.addProperty("currentPage", current);
        o.addProperty("hasMorePages", current < lastPage);
        o.add("items", items);
        return o;
    }

    /** looking_for is a User.getSex code (1-4) or a letter M/F; anything else matches everyone. */
    private static boolean matches(JsonObject person, String lookingFor) {
        if (lookingFor == null || lookingFor.isEmpty()) {
            return true;
        }
        if (lookingFor.equals("M") || lookingFor.equals("F")) {
            return lookingFor.equals(str(person, "sexo"));
        }
        try {
            int code = Integer.parseInt(lookingFor.trim());
            return code < 1 || code > 4 || Store.sexCode(person) == code;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** The viewer's age range, when the person's age is known. */
    private static boolean inAgeRange(JsonObject viewer, JsonObject person) {
        double age = Store.num(str(person, "edad"), Double.NaN);
        if (Double.isNaN(age)) {
            return true;
        }
        double min = Store.num(str(viewer, "rango_min"), 0), max = Store.num(str(viewer, "rango_max"), 1000);
        return age >= min && age <= max;
    }

    // ================================================================ user views

    private JsonArray fotos(String userId) {
        JsonArray arr = new JsonArray();
        for (Store.Photo p : store.photosOf(userId)) {
            arr.add(photoJson(p));
        }
        return arr;
    }

    private JsonObject photoJson(Store.Photo p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("user_id", p.userId);
        o.addProperty("foto", url(p.path));
        o.addProperty("foto_pos", String.valueOf(p.pos));
        return o;
    }

    private String firstPhoto(String userId) {
        return firstPhoto(fotos(userId));
    }

    private static String firstPhoto(JsonArray fotos) {
        return fotos.size() == 0 ? "" : str(fotos.get(0).getAsJsonObject(), "foto");
    }

    private int iAm(JsonObject u) {
        Store.Interest last = null;
        for (Store.Interest i : store.interests()) {
            if (i.userId.equals(str(u, "id")) && (last == null || i.at >= last.at)) {
                last = i;
            }
        }
        return last != null && last.iAm >= 1 && last.iAm <= 4 ? last.iAm : Store.sexCode(u);
    }

    /** Fields everyone may see, with photos; no tokens, email or shot balance. */
    private JsonObject publicUser(JsonObject u) {
        JsonObject o = u.deepCopy();
        for (String k : new String[]{"device_token", "fbDeviceToken", "email", "shots", "banned", "remember_token"}) {
            o.remove(k);
        }
        String id = str(u, "id");
        JsonArray fotos = fotos(id);
        String picture = firstPhoto(fotos);
        o.add("fotos", fotos);
        o.addProperty("picture", picture);
        JsonObject full = new JsonObject();
        full.addProperty("foto", picture);
        full.addProperty("foto_small", picture.isEmpty() ? "" : sized(picture, "_small"));
        full.addProperty("foto_medium", picture.isEmpty() ? "" : sized(picture, "_medium"));
        o.add("picturefull", full);
        o.addProperty("looking_for", str(u, "gender_look_for"));
        o.addProperty("i_am", iAm(u));
        o.addProperty("last_location", Store.hasLocation(u) ? "1" : "0");
        return o;
    }

    /** The signed-in user's own record: every field, photos and the cheers count. */
    private JsonObject ownUser(JsonObject u) {
        JsonObject o = u.deepCopy();
        String id = str(u, "id");
        JsonArray fotos = fotos(id);
        o.add("fotos", fotos);
        o.addProperty("picture", firstPhoto(fotos));
        o.addProperty("cheers", String.valueOf(store.cheersWith(id).size()));
        o.addProperty("sites", siteNames(id));
        o.add("shot", new JsonArray());
        return o;
    }

    private String siteNames(String userId) {
        StringBuilder sb = new StringBuilder();
        for (String siteId : store.sitesOf(userId)) {
            sb.append(sb.length() == 0 ? "" : ", ").append(store.place(siteId).name);
        }
        return sb.toString();
    }

    private JsonObject friendJson(String id) {
        JsonObject u = store.user(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", (str(u, "nombre") + " " + str(u, "apellido")).trim());
        o.addProperty("foto", firstPhoto(id));
        return o;
    }

    private JsonObject shotJson(Store.Shot s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("user_p", s.from);
        o.addProperty("user_s", s.to);
        o.addProperty("estado", s.estado);
        o.addProperty("created_at", Store.format(s.at));
        o.addProperty("updated_at", Store.format(s.updatedAt));
        addSender(o, s.from);
        return o;
    }

    /** The user's names (nombres: [{nombre, apellido}]) and photos (foto). */
    private void addSender(JsonObject o, String userId) {
        JsonObject u = store.user(userId);
        JsonArray names = new JsonArray();
        JsonObject name = new JsonObject();
        name.addProperty("nombre", str(u, "nombre"));
        name.addProperty("apellido", str(u, "apellido"));
        names.add(name);
        o.add("nombres", names);
        o.add("foto", fotos(userId));
    }

    /**
     * The person as the viewer sees them: public fields plus hasLike, hasCheers, cheers, shot
     * (the newest shot between them, as a 0/1 element array), sendShot, mutual, amigos_comun,
     * sites and distancia (metres from lat/lon, else from the viewer's stored position).
     */
    private JsonObject seenBy(JsonObject u, String viewerId, double[] pos) {
        JsonObject o = publicUser(u);
        String id = str(u, "id");
        boolean cheers = store.cheers(viewerId, id);
        o.addProperty("hasLike", store.likes(viewerId, id));
        o.addProperty("hasCheers", cheers);
        o.addProperty("cheers", cheers ? "1" : "0");
        Store.Shot last = store.lastShot(viewerId, id);
        JsonArray shot = new JsonArray();
        if (last != null) {
            shot.add(shotJson(last));
        }
        o.add("shot", shot);
        o.addProperty("sendShot", last != null && last.from.equals(viewerId) && "0".equals(last.estado));
        Set<String> common = new LinkedHashSet<>(store.cheersWith(id));
        common.retainAll(store.cheersWith(viewerId));
        JsonArray friends = new JsonArray();
        for (String f : common) {
            friends.add(friendJson(f));
        }
        JsonObject mutual = new JsonObject();
        mutual.addProperty("mutual", friends.size());
        mutual.add("amigos_comun", friends);
        mutual.addProperty("are_friends", cheers);
        o.add("mutual", mutual);
        o.add("amigos_comun", friends.deepCopy());
        o.addProperty("sites", siteNames(id));
        double[] at = Store.location(u);
        double d = metres(pos[0], pos[1], at[0], at[1]);
        o.addProperty("distancia", metresText(d));
        return o;
    }

    /** People the viewer may see from the given ids, matching looking_for and the age range, nearest first. */
    private List<JsonObject> people(List<String> ids, String viewerId, String lookingFor, double[] pos, boolean ageFilter,
                                    boolean requireLocation) {
        JsonObject viewer = store.user(viewerId);
        List<JsonObject> out = new ArrayList<>();
        for (String id : new LinkedHashSet<>(ids)) {
            JsonObject u = store.user(id);
            if (!store.visible(viewerId, id) || !matches(u, lookingFor) || (ageFilter && viewer != null && !inAgeRange(viewer, u))
                    || (requireLocation && !Store.hasLocation(u))) {
                continue;
            }
            out.add(seenBy(u, viewerId, pos));
        }
        out.sort((x, y) -> Double.compare(Store.num(str(x, "distancia"), 0), Store.num(str(y, "distancia"), 0)));
        return out;
    }

    // ================================================================ users

    /** POST user: sign in by idfacebook, creating the user on the first sign-in. */
    private JsonElement signIn(Request r) {
        String fb = r.param("idfacebook", "");
        if (fb.isEmpty()) {
            return one(message("No se pudo identificar la cuenta de Facebook"));
        }
        String id = store.userIdByFacebook(fb);
        if (id == null) {
            JsonObject fields = r.json.deepCopy();
            for (String k : new String[]{"is_android", "onboarding_completed", "set_code", "shots", "rockstar", "is_vip", "codigo_usuario"}) {
                fields.remove(k);
            }
            id = store.addUser(fields);
            return one(ownUser(store.user(id)));
        }
        JsonObject u = store.user(id);
        if (u.has("banned") && u.get("banned").getAsBoolean()) {
            return one(message("Tu cuenta ha sido suspendida por denuncias de otros usuarios"));
        }
        if (!r.param("fbDeviceToken", "").isEmpty()) {
            u.addProperty("fbDeviceToken", r.param("fbDeviceToken"));
        }
        JsonObject o = ownUser(u);
        o.addProperty("error", "Usuario duplicado");
        return one(o);
    }

    private JsonElement userUpdate(Request r, String id) {
        JsonObject u = need(id);
        JsonObject fields = r.json.deepCopy();
        for (String k : r.fields.keySet()) {
            fields.addProperty(k, r.fields.get(k));
        }
        String friendCode = Store.str(fields, "friend_code");
        if (!friendCode.isEmpty()) {
            JsonObject friend = null;
            for (String other : store.userIds()) {
                if (!other.equals(id) && friendCode.equalsIgnoreCase(str(store.user(other), "codigo_usuario"))) {
                    friend = store.user(other);
                }
            }
            if (friend == null) {
                throw new Fail(404, "Código no válido");
            }
            u.addProperty("invited_by", str(friend, "id"));
            u.addProperty("set_code", "1");
        }
        Store.merge(u, fields);
        return ownUser(u);
    }

    private JsonElement genderUpdate(Request r) {
        JsonObject u = need(required(r, "id"));
        String g = required(r, "gender").toUpperCase(Locale.US);
        u.addProperty("sexo", g.startsWith("F") ? "F" : "M");
        return ownUser(u);
    }

    private JsonElement token(Request r, String field) {
        JsonObject u = need(required(r, "id"));
        u.addProperty(field, r.param(field, ""));
        return ok();
    }

    private JsonElement uploadPhoto(Request r) {
        String userId = required(r, "idusuario");
        need(userId);
        Multipart.Part image = r.files.get("image");
        String link = r.param("link", "");
        if ((image == null || image.data.length == 0) && link.isEmpty()) {
            throw new Fail(400, "Falta la imagen");
        }
        Store.Photo p = store.addPhoto(userId, image != null ? null : link, image != null ? image.data : null);
        int position = r.intParam("position", -1);
        if (position > 0) {
            p.pos = position;
        }
        return one(photoJson(p));
    }

    private JsonElement deletePhoto(String photoId) {
        Store.Photo p = store.photo(photoId);
        if (p == null) {
            throw new Fail(404, "Foto no encontrada");
        }
        store.photos.remove(photoId);
        JsonObject o = ok();
        o.add("fotos", fotos(p.userId));
        return o;
    }

    private JsonElement updatePositions(Request r) {
        String ids = required(r, "images_ids").replaceAll("[\\[\\]\"\\s]", "");
        int pos = 1;
        String owner = null;
        for (String id : ids.split(",")) {
            Store.Photo p = store.photo(id);
            if (p != null && (owner == null || owner.equals(p.userId))) {
                owner = p.userId;
                p.pos = pos++;
            }
        }
        if (owner == null) {
            throw new Fail(404, "Fotos no encontradas");
        }
        JsonObject o = ok();
        o.add("fotos", fotos(owner));
        return o;
    }

    private JsonElement buyShots(Request r) {
        JsonObject u = need(required(r, "idusuario"));
        int quantity = r.intParam("quantity", 0);
        if (quantity <= 0) {
            throw new Fail(400, "Cantidad no válida");
        }
        int shots = (int) Store.num(str(u, "shots"), 0) + quantity;
        u.addProperty("shots", String.valueOf(shots));
        JsonObject o = ok();
        o.addProperty("shots", String.valueOf(shots));
        return o;
    }

    private JsonElement relation(Set<String> set, String me, String other, String text) {
        need(me);
        need(other);
        set.add(Store.pair(me, other));
        return message(text);
    }

    private JsonElement unblock(String me, String other) {
        need(me);
        int before = store.blocks.size() + store.hides.size();
        if (other != null) {
            store.blocks.remove(Store.pair(me, other));
            store.hides.remove(Store.pair(me, other));
        } else {
            store.blocks.removeIf(k -> k.startsWith(me + "|"));
            store.hides.removeIf(k -> k.startsWith(me + "|"));
        }
        JsonObject o = message("Usuario desbloqueado");
        o.addProperty("removed", before - store.blocks.size() - store.hides.size());
        return o;
    }

    private JsonElement report(Request r) {
        String from = required(r, "id_user");
        String reported = required(r, "id_user_reported");
        need(from);
        JsonObject target = need(reported);
        JsonObject rep = new JsonObject();
        rep.addProperty("id_user", from);
        rep.addProperty("id_user_reported", reported);
        rep.addProperty("message", r.param("message", ""));
        rep.addProperty("report_type", r.param("report_type", ""));
        rep.addProperty("created_at", Store.now());
        store.reports.add(rep);
        if (store.reportsAgainst(reported) >= Store.REPORTS_TO_BAN) {
            target.addProperty("banned", true);
        }
        return message("Denuncia registrada");
    }

    private JsonElement deleteUser(String id) {
        need(id);
        store.deleteUser(id);
        return message("Usuario eliminado");
    }

    private JsonElement requestSite(Request r) {
        String site = required(r, "sitio");
        JsonObject o = new JsonObject();
        o.addProperty("id", store.nextId("site_request"));
        o.addProperty("sitio", site);
        o.addProperty("ciudad", r.param("ciudad", ""));
        o.addProperty("idusuario", r.param("id", ""));
        o.addProperty("email", r.param("email", ""));
        o.addProperty("date", r.param("date", Store.now()));
        store.siteRequests.add(o);
        JsonObject answer = message("Solicitud recibida");
        answer.addProperty("id", Store.str(o, "id"));
        return answer;
    }

    // ================================================================ places and events

    private int[] counts(String siteId) {
        int[] c = new int[5];
        for (Store.Interest i : store.interests()) {
            JsonObject u = store.user(i.userId);
            if (!i.siteId.equals(siteId) || u == null) {
                continue;
            }
            int code = i.iAm >= 1 && i.iAm <= 4 ? i.iAm : Store.sexCode(u);
            c[code]++;
        }
        return c;
    }

    private JsonObject eventJson(Store.Event e, String userId, double lat, double lon) {
        JsonObject o = new JsonObject();
        Store.Place site = store.place(e.siteId);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(e.date);
        o.addProperty("id", e.id);
        o.addProperty("name", e.name);
        o.addProperty("picture", url(e.picture));
        o.addProperty("date", Store.format(e.date));
        o.addProperty("day", String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        o.addProperty("month", MONTHS[cal.get(Calendar.MONTH)]);
        o.addProperty("place_type", "2");
        o.addProperty("site_id", e.siteId == null ? "" : e.siteId);
        o.addProperty("bar_name", site != null ? site.name : e.organizer);
        o.addProperty("address", e.address);
        o.addProperty("city", e.city);
        o.addProperty("latitude", String.valueOf(e.lat));
        o.addProperty("longitude", String.valueOf(e.lon));
        o.addProperty("distance", metresText(metres(lat, lon, e.lat, e.lon)));
        o.addProperty("is_private", e.isPrivate() ? "1" : "0");
        o.addProperty("is_without_bar", site == null ? "1" : "0");
        List<String> people = store.eventPeople(e.id);
        o.addProperty("people_count", String.valueOf(people.size()));
        JsonArray display = new JsonArray();
        for (String id : people) {
            if (display.size() == 4) {
                break;
            }
            JsonObject d = new JsonObject();
            d.addProperty("picture", firstPhoto(id));
            d.add("pivot", store.eventPivot(e.id, id).deepCopy());
            display.add(d);
        }
        o.add("people_display", display);
        o.addProperty("interested", userId != null && people.contains(userId));
        return o;
    }

    private JsonObject placeJson(Store.Place p, String userId, double distance, List<Store.Event> events, double lat, double lon) {
        JsonObject o = new JsonObject();
        int[] c = counts(p.id);
        o.addProperty("id", p.id);
        o.addProperty("nombre", p.name);
        o.addProperty("ciudad", p.city);
        o.addProperty("idciudad", p.cityId);
        o.addProperty("direccion", p.address);
        o.addProperty("logo", url(p.logo));
        o.addProperty("cover", url(p.cover));
        o.addProperty("distancia", metresText(distance));
        o.addProperty("lat", p.lat);
        o.addProperty("long", p.lon);
        o.addProperty("place_type", p.placeType);
        o.addProperty("men_count", String.valueOf(c[1]));
        o.addProperty("women_count", String.valueOf(c[2]));
        o.addProperty("gay_count", String.valueOf(c[3]));
        o.addProperty("lesbian_count", String.valueOf(c[4]));
        o.addProperty("fb_men_count", String.valueOf(c[1] + c[3]));
        o.addProperty("fb_ladies_count", String.valueOf(c[2] + c[4]));
        o.addProperty("interested", userId != null && store.interest(userId, p.id) != null);
        o.addProperty("RESERVADO", p.reserved);
        boolean was = false;
        for (JsonObject v : store.visits) {
            was |= p.id.equals(str(v, "idsitio")) && str(v, "idusuario").equals(userId);
        }
        o.addProperty("ESTUVE", was ? "si" : "no");
        o.addProperty("habilitado", "si");
        JsonArray evs = new JsonArray();
        for (Store.Event e : events) {
            evs.add(eventJson(e, userId, lat, lon));
        }
        o.add("events", evs);
        return o;
    }

    private List<Store.Event> eventsOf(String siteId) {
        List<Store.Event> out = new ArrayList<>();
        for (Store.Event e : store.events()) {
            if (siteId.equals(e.siteId)) {
                out.add(e);
            }
        }
        out.sort((x, y) -> Long.compare(x.date, y.date));
        return out;
    }

    private static boolean termMatches(String term, String... texts) {
        if (term.isEmpty()) {
            return true;
        }
        String t = term.toLowerCase(Locale.ROOT);
        for (String s : texts) {
            if (s != null && s.toLowerCase(Locale.ROOT).contains(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * GET list_places. filter (enums/BarFilterType): 0 all, 1 events, 2 bars (place_type "0"),
     * 3 discos (place_type "1"). Events sit inside their place's item; an event without a place
     * is an item of its own with is_without_bar "1".
     */
    private JsonElement listPlaces(Request r) {
        String userId = r.param("idusuario", "");
        JsonObject viewer = store.user(userId);
        double[] pos = position(r, viewer);
        String term = r.param("termino", "");
        int filter = r.intParam("filter", 0);
        double area = r.doubleParam("area", Double.NaN);
        final List<Object[]> rows = new ArrayList<>();
        for (Store.Place p : store.places()) {
            if ((filter == 2 && !p.placeType.equals("0")) || (filter == 3 && !p.placeType.equals("1"))) {
                continue;
            }
            List<Store.Event> evs = eventsOf(p.id);
            if (filter == 1 && evs.isEmpty()) {
                continue;
            }
            boolean eventHit = false;
            for (Store.Event e : evs) {
                eventHit |= termMatches(term, e.name);
            }
            if (!termMatches(term, p.name, p.city) && !eventHit) {
                continue;
            }
            double d = metres(pos[0], pos[1], p.lat, p.lon);
            if (!Double.isNaN(area) && area > 0 && d > area) {
                continue;
            }
            rows.add(new Object[]{d, placeJson(p, userId, d, evs, pos[0], pos[1])});
        }
        if (filter == 0 || filter == 1) {
            for (Store.Event e : store.events()) {
                if (e.siteId != null && store.place(e.siteId) != null) {
                    continue;
                }
                double d = metres(pos[0], pos[1], e.lat, e.lon);
                if (!termMatches(term, e.name, e.city, e.organizer) || (!Double.isNaN(area) && area > 0 && d > area)) {
                    continue;
                }
                rows.add(new Object[]{d, eventJson(e, userId, pos[0], pos[1])});
            }
        }
        boolean desc = "desc".equalsIgnoreCase(r.param("asc_desc", "asc"));
        rows.sort((x, y) -> desc ? Double.compare((Double) y[0], (Double) x[0]) : Double.compare((Double) x[0], (Double) y[0]));
        List<JsonObject> items = new ArrayList<>();
        for (Object[] row : rows) {
            items.add((JsonObject) row[1]);
        }
        return page(items, r.intParam("page", 1), PLACES_PAGE);
    }

    /**
     * GET user_sites_interested: with place_type 0/1 the places of that type the user marked,
     * with 2 the events the user joined, else every marked place. Always {places:[{site_id}]}.
     */
    private JsonElement sitesInterested(Request r) {
        String userId = r.param("idusuario", "");
        String type = r.param("place_type", "");
        JsonArray places = new JsonArray();
        if (type.equals("2")) {
            for (Store.Event e : store.events()) {
                if (store.eventPeople(e.id).contains(userId)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("site_id", e.siteId == null ? e.id : e.siteId);
                    o.addProperty("event_id", e.id);
                    o.addProperty("place_type", "2");
                    places.add(o);
                }
            }
        } else {
            for (String siteId : store.sitesOf(userId)) {
                Store.Place p = store.place(siteId);
                if (type.isEmpty() || p.placeType.equals(type)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("site_id", p.id);
                    o.addProperty("nombre", p.name);
                    o.addProperty("place_type", p.placeType);
                    places.add(o);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("places", places);
        return o;
    }

    private JsonElement setInterested(Request r) {
        String userId = required(r, "idusuario");
        String siteId = required(r, "idsitio");
        JsonObject u = need(userId);
        needPlace(siteId);
        store.setInterest(userId, siteId, r.intParam("i_am", Store.sexCode(u)));
        JsonObject o = ok();
        o.addProperty("site_id", siteId);
        o.addProperty("total", store.interestedUsers(siteId).size());
        return o;
    }

    private JsonElement removeInterested(Request r) {
        String userId = required(r, "idusuario");
        String siteId = required(r, "idsitio");
        if (!store.removeInterest(userId, siteId)) {
            throw new Fail(404, "El usuario no estaba interesado en el sitio");
        }
        JsonObject o = ok();
        o.addProperty("site_id", siteId);
        o.addProperty("total", store.interestedUsers(siteId).size());
        return o;
    }

    /** GET user_place_interest/{site}/{user}: Person items of everyone interested in the place. */
    private JsonElement placePeople(Request r, String siteId, String userId) {
        needPlace(siteId);
        double[] pos = position(r, store.user(userId));
        List<JsonObject> list = people(store.interestedUsers(siteId), userId, null, pos, false, false);
        for (JsonObject p : list) {
            Store.Interest i = store.interest(str(p, "id"), siteId);
            JsonObject pivot = new JsonObject();
            pivot.addProperty("user_id", str(p, "id"));
            pivot.addProperty("site_id", siteId);
            pivot.addProperty("i_am", String.valueOf(i.iAm));
            pivot.addProperty("created_at", Store.format(i.at));
            p.add("pivot", pivot);
        }
        return page(list, r.intParam("page", 1), PEOPLE_PAGE);
    }

    /** GET user_common_interest/{id}?sites=[..]: people interested in those places (else in the user's). */
    private JsonElement commonInterest(Request r, String userId) {
        need(userId);
        List<String> sites = new ArrayList<>();
        for (String s : r.param("sites", "").replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!s.isEmpty() && store.place(s) != null) {
                sites.add(s);
            }
        }
        if (r.param("sites") == null) {
            sites = store.sitesOf(userId);
        }
        List<String> ids = new ArrayList<>();
        for (String s : sites) {
            ids.addAll(store.interestedUsers(s));
        }
        List<JsonObject> list = people(ids, userId, r.param("looking_for", ""), position(r, store.user(userId)), true, false);
        return page(list, r.intParam("page", 1), PEOPLE_PAGE);
    }

    /** GET user_close/{id}: people with a known position, nearest first; buy=N asks page N. */
    private JsonElement closePeople(Request r, String userId) {
        need(userId);
        List<JsonObject> list = people(store.userIds(), userId, r.param("looking_for", ""), position(r, store.user(userId)), true, true);
        JsonObject p = page(list, r.intParam("buy", 1), PEOPLE_PAGE);
        JsonObject o = new JsonObject();
        o.addProperty("morePeople", p.get("hasMorePages").getAsBoolean() ? 1 : 0);
        o.addProperty("total", p.get("total").getAsInt());
        o.addProperty("currentPage", p.get("currentPage").getAsInt());
        o.add("items", p.get("items"));
        return o;
    }

    private JsonElement checkOut(Request r) {
        String userId = required(r, "idusuario");
        String siteId = required(r, "idsitio");
        need(userId);
        needPlace(siteId);
        JsonObject v = new JsonObject();
        v.addProperty("idsitio", siteId);
        v.addProperty("idusuario", userId);
        v.addProperty("created_at", Store.now());
        store.visits.add(v);
        return message("Salida registrada");
    }

    private JsonElement siteCount(Request r) {
        String userId = required(r, "idusuario");
        String siteId = required(r, "idsitio");
        needPlace(siteId);
        String lf = r.param("looking_for", "");
        int count = 0, reserved = 0;
        for (String id : store.interestedUsers(siteId)) {
            JsonObject u = store.user(id);
            if (!id.equals(userId) && matches(u, lf)) {
                count++;
                if (u.has("rockstar") && u.get("rockstar").isJsonPrimitive() && u.get("rockstar").getAsString().equals("true")) {
                    reserved++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("site_count", count);
        o.addProperty("reserve_count", reserved);
        return o;
    }

    // ================================================================ events (Retrofit and OkHttp)

    /** GET events/{user}/{looking_for}/{lat}/{lon}?page=: every event, nearest first. */
    private JsonElement eventList(Request r, String userId, String lookingFor, String lat, String lon) {
        double la = Store.num(lat, Double.NaN), lo = Store.num(lon, Double.NaN);
        List<Object[]> rows = new ArrayList<>();
        for (Store.Event e : store.events()) {
            rows.add(new Object[]{metres(la, lo, e.lat, e.lon), eventJson(e, userId, la, lo)});
        }
        rows.sort((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        List<JsonObject> items = new ArrayList<>();
        for (Object[] row : rows) {
            items.add((JsonObject) row[1]);
        }
        return page(items, r.intParam("page", 1), EVENTS_PAGE);
    }

    /** GET user/{user}/{looking_for}/event/{event}: {event: EventInfo, people: page of Person}. */
    private JsonElement eventDetail(Request r, String userId, String lookingFor, String eventId) {
        Store.Event e = needEvent(eventId);
        Store.Place site = store.place(e.siteId);
        double[] pos = position(r, store.user(userId));
        JsonObject info = eventJson(e, userId, pos[0], pos[1]);
        info.remove("people_display");
        info.addProperty("picture_bar", url(site != null ? site.logo : e.organizerPicture));
        if (site != null) {
            JsonObject s = new JsonObject();
            s.addProperty("id", site.id);
            s.addProperty("name", site.name);
            s.addProperty("url_photo", url(site.logo));
            s.addProperty("place_type", site.placeType);
            info.add("site", s);
        }
        List<JsonObject> list = people(store.eventPeople(eventId), userId, null, pos, false, false);
        List<JsonObject> ordered = new ArrayList<>();
        for (JsonObject p : list) {
            if (matches(store.user(str(p, "id")), lookingFor)) {
                ordered.add(p);
            }
        }
        for (JsonObject p : list) {
            if (!ordered.contains(p)) {
                ordered.add(p);
            }
        }
        for (JsonObject p : ordered) {
            p.add("pivot", store.eventPivot(eventId, str(p, "id")).deepCopy());
        }
        JsonObject o = new JsonObject();
        o.add("event", info);
        o.add("people", page(ordered, r.intParam("page", 1), PEOPLE_PAGE));
        return o;
    }

    private JsonElement eventJoin(Request r) {
        String userId = required(r, "user_id");
        String eventId = required(r, "event_id");
        need(userId);
        needEvent(eventId);
        JsonObject pivot = new JsonObject();
        pivot.addProperty("picture", r.param("picture", ""));
        pivot.addProperty("lat", r.param("lat", ""));
        pivot.addProperty("long", r.param("long", ""));
        store.registerEvent(userId, eventId, pivot);
        JsonObject o = ok();
        o.addProperty("people_count", store.eventPeople(eventId).size());
        return o;
    }

    private JsonElement eventLeave(Request r) {
        String userId = required(r, "user_id");
        String eventId = required(r, "event_id");
        if (!store.unregisterEvent(userId, eventId)) {
            throw new Fail(404, "El usuario no estaba en el evento");
        }
        JsonObject o = ok();
        o.addProperty("people_count", store.eventPeople(eventId).size());
        return o;
    }

    /** POST events/verifyCodeEvent {code, event_id}: the code of that private event (or of any, without event_id). */
    private JsonElement verifyCode(Request r) {
        String code = r.param("code", "");
        String eventId = r.param("event_id", "");
        Store.Event found = null;
        for (Store.Event e : store.events()) {
            if (e.isPrivate() && e.code.equalsIgnoreCase(code) && (eventId.isEmpty() || e.id.equals(eventId))) {
                found = e;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("isValid", found != null);
        if (found != null) {
            o.addProperty("event_id", found.id);
        }
        return o;
    }

    // ================================================================ likes, shots, notifications

    private JsonElement like(Request r, boolean like) {
        String from = required(r, "sender_id");
        String to = required(r, "receiver_id");
        JsonObject sender = need(from);
        need(to);
        if (from.equals(to)) {
            throw new Fail(400, "No puedes darte like a ti mismo");
        }
        if (like) {
            if (store.likes.add(Store.pair(from, to)) && !store.blocked(from, to)) {
                store.notify("LIKE", from, to, str(sender, "nombre") + " te ha dado like");
            }
        } else {
            store.likes.remove(Store.pair(from, to));
        }
        JsonObject o = ok();
        o.addProperty("hasLike", store.likes(from, to));
        return o;
    }

    private JsonElement sendShot(String from, String to) {
        JsonObject sender = need(from);
        need(to);
        if (from.equals(to)) {
            throw new Fail(400, "No puedes enviarte un shot");
        }
        if (store.blocked(from, to)) {
            throw new Fail(403, "Usuario bloqueado");
        }
        Store.Shot last = store.lastShot(from, to);
        if (last != null && !"2".equals(last.estado)) {
            JsonObject o = shotJson(last);
            o.addProperty("shots", str(sender, "shots"));
            return o;
        }
        boolean rockstar = sender.has("rockstar") && sender.get("rockstar").isJsonPrimitive()
                && sender.get("rockstar").getAsString().equals("true");
        int left = (int) Store.num(str(sender, "shots"), 0);
        if (!rockstar) {
            if (left <= 0) {
                throw new Fail(402, "No te quedan shots");
            }
            sender.addProperty("shots", String.valueOf(left - 1));
        }
        Store.Shot s = store.addShot(from, to);
        store.notify("SHOT", from, to, str(sender, "nombre") + " te ha enviado un shot");
        JsonObject o = shotJson(s);
        o.addProperty("shots", str(sender, "shots"));
        return o;
    }

    /** POST status_shot/{sender}/{me} {estado}: 1 accepts (CHEERS for the sender), 2 ignores. */
    private JsonElement statusShot(Request r, String from, String me) {
        need(from);
        JsonObject receiver = need(me);
        String estado = r.param("estado", "");
        if (!estado.equals("1") && !estado.equals("2")) {
            throw new Fail(400, "Estado no válido");
        }
        Store.Shot pending = null;
        for (Store.Shot s : store.shots) {
            if (s.from.equals(from) && s.to.equals(me) && "0".equals(s.estado)) {
                pending = s;
            }
        }
        if (pending == null) {
            throw new Fail(404, "No hay un shot pendiente de este usuario");
        }
        pending.estado = estado;
        pending.updatedAt = System.currentTimeMillis();
        if (estado.equals("1")) {
            store.chats.add(Store.chatKey(from, me));
            store.notify("CHEERS", me, from, str(receiver, "nombre") + " ha aceptado tu shot");
        }
        return shotJson(pending);
    }

    private JsonObject notificationJson(Store.Notification n) {
        JsonObject actor = store.user(n.from);
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("mensaje", n.mensaje);
        o.addProperty("accion", n.accion);
        o.addProperty("visto", n.visto);
        o.addProperty("visto_mensaje", n.vistoMensaje);
        o.addProperty("created_at", Store.format(n.at));
        o.addProperty("user_p", n.from);
        o.addProperty("user_s", n.to);
        String photo = firstPhoto(n.from);
        JsonObject info = new JsonObject();
        info.addProperty("user_id", n.from);
        info.addProperty("nombre", str(actor, "nombre"));
        info.addProperty("apellido", str(actor, "apellido"));
        info.addProperty("foto", photo);
        o.add("user_info", info);
        o.addProperty("foto", photo);
        o.addProperty("senderID", n.from);
        o.addProperty("senderName", str(actor, "nombre"));
        o.addProperty("senderPicture", photo);
        return o;
    }

    private JsonElement pendingNotifications(String userId) {
        need(userId);
        JsonArray last = new JsonArray();
        int total = 0;
        for (Store.Notification n : store.notifications(userId)) {
            if (!"1".equals(n.visto)) {
                total++;
                if (last.size() < 10) {
                    last.add(notificationJson(n));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", String.valueOf(total));
        o.add("last", last);
        return o;
    }

    private JsonElement listNotifications(Request r, String userId) {
        need(userId);
        List<JsonObject> items = new ArrayList<>();
        for (Store.Notification n : store.notifications(userId, r.param("accion", ""))) {
            items.add(notificationJson(n));
        }
        if (items.isEmpty()) {
            return one(message("Sin notificaciones"));
        }
        return one(page(items, r.intParam("page", 1), NOTIFICATIONS_PAGE));
    }

    private JsonElement updateNotification(Request r, String id) {
        Store.Notification n = store.notification(id);
        if (n == null) {
            throw new Fail(404, "Notificación no encontrada");
        }
        String visto = r.param("visto", "1");
        n.visto = visto;
        n.vistoMensaje = r.param("visto_mensaje", visto);
        return notificationJson(n);
    }

    /** POST see_notification/{p}/{s}: p has seen the chat with s, so s's CHAT notifications to p are seen. */
    private JsonElement seeNotifications(String p, String s) {
        need(p);
        int updated = 0;
        for (Store.Notification n : store.notifications(p, "CHAT")) {
            if (n.from.equals(s) && (!"1".equals(n.visto) || !"1".equals(n.vistoMensaje))) {
                n.visto = "1";
                n.vistoMensaje = "1";
                updated++;
            }
        }
        JsonObject o = ok();
        o.addProperty("updated", updated);
        return o;
    }

    // ================================================================ chat

    private JsonElement createChat(String me, String other) {
        need(me);
        need(other);
        if (store.blocked(me, other)) {
            throw new Fail(403, "Usuario bloqueado");
        }
        store.chats.add(Store.chatKey(me, other));
        JsonObject o = ok();
        o.addProperty("user_p", me);
        o.addProperty("user_s", other);
        return o;
    }

    private JsonObject messageJson(Store.Message m, String shownUser) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("mensaje", m.mensaje);
        o.addProperty("user_p", m.from);
        o.addProperty("user_s", m.to);
        o.addProperty("visto", m.visto);
        o.addProperty("created_at", Store.format(m.at));
        o.addProperty("updated_at", Store.format(m.at));
        addSender(o, shownUser);
        return o;
    }

    /** GET chat_list/{id}: one entry per conversation (its newest message), newest first. */
    private JsonElement chatList(String userId) {
        need(userId);
        List<Object[]> rows = new ArrayList<>();
        for (String other : store.chatPartners(userId)) {
            if (store.blocked(userId, other)) {
                continue;
            }
            List<Store.Message> conv = store.conversation(userId, other);
            JsonObject o;
            long at;
            if (conv.isEmpty()) {
                Store.Message empty = new Store.Message();
                empty.id = "";
                empty.from = userId;
                empty.to = other;
                empty.mensaje = "";
                empty.visto = "1";
                empty.at = System.currentTimeMillis();
                o = messageJson(empty, other);
                at = 0;
            } else {
                Store.Message last = conv.get(conv.size() - 1);
                o = messageJson(last, other);
                at = last.at;
            }
            o.addProperty("other_id", other);
            rows.add(new Object[]{at, o});
        }
        rows.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
        JsonArray arr = new JsonArray();
        for (Object[] row : rows) {
            arr.add((JsonObject) row[1]);
        }
        return arr;
    }

    /** GET chat_history/{p}/{s}?page=: page 1 holds the newest messages; each page oldest first. */
    private JsonElement chatHistory(Request r, String p, String s) {
        need(p);
        need(s);
        List<Store.Message> conv = store.conversation(p, s);
        int page = Math.max(1, r.intParam("page", 1));
        int end = conv.size() - (page - 1) * CHAT_PAGE;
        int start = Math.max(0, end - CHAT_PAGE);
        JsonArray arr = new JsonArray();
        for (int i = start; i < end; i++) {
            Store.Message m = conv.get(i);
            arr.add(messageJson(m, m.from));
        }
        return arr;
    }

    private JsonElement sendMessage(Request r, String p, String s) {
        need(p);
        need(s);
        String text = r.param("mensaje");
        if (text == null || text.trim().isEmpty()) {
            throw new Fail(400, "Mensaje vacío");
        }
        if (store.blocked(p, s)) {
            throw new Fail(403, "Usuario bloqueado");
        }
        Store.Message m = store.addMessage(p, s, text);
        Store.Notification unseen = null;
        for (Store.Notification n : store.notifications(s, "CHAT")) {
            if (n.from.equals(p) && !"1".equals(n.vistoMensaje)) {
                unseen = n;
            }
        }
        if (unseen != null) {
            unseen.mensaje = text;
            unseen.at = m.at;
            unseen.visto = "0";
        } else {
            store.notify("CHAT", p, s, text);
        }
        return messageJson(m, p);
    }

    private JsonElement readMessage(Request r, String id) {
        Store.Message m = store.message(id);
        if (m == null) {
            throw new Fail(404, "Mensaje no encontrado");
        }
        m.visto = r.param("visto", "1");
        return messageJson(m, m.from);
    }

    private JsonElement clearChat(String p, String s) {
        need(p);
        need(s);
        store.clearConversation(p, s);
        return message("Chat borrado");
    }
}
