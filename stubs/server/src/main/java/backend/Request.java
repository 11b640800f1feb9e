// Part of a stand-in for the app's backend server, which can't be had here; written from the
// app's callers. One parsed HTTP request: path segments, query string, and a body that is JSON
// (OkHttp calls), a form (Retrofit @FormUrlEncoded calls) or multipart/form-data (photo upload).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Request {

    final String method;
    final List<String> segs = new ArrayList<>();
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, Multipart.Part> files = new LinkedHashMap<>();
    JsonObject json = new JsonObject();

    Request(String method, String rawPath, String rawQuery, String contentType, byte[] body) {
        this.method = method.toUpperCase();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) {
                segs.add(decode(s, false));
            }
        }
        parsePairs(rawQuery, query);
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (body.length == 0) {
            return;
        }
        if (type.startsWith("multipart/form-data")) {
            for (Multipart.Part p : Multipart.parse(body, contentType)) {
                if (p.filename != null) {
                    files.put(p.name, p);
                } else {
                    fields.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                }
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parsePairs(new String(body, StandardCharsets.UTF_8), fields);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            try {
                JsonElement e = Store.parse(new StringReader(text));
                if (e.isJsonObject()) {
                    json = e.getAsJsonObject();
                }
            } catch (Exception notJson) {
                if (text.contains("=")) {
                    parsePairs(text, fields);
                }
            }
        }
    }

    boolean is(String m) {
        return method.equals(m);
    }

    String seg(int i) {
        return i < segs.size() ? segs.get(i) : "";
    }

    int size() {
        return segs.size();
    }

    /** A value from the JSON body, the form or multipart fields, or the query; null when absent. */
    String param(String name) {
        if (json.has(name) && !json.get(name).isJsonNull()) {
            return Store.str(json.get(name));
        }
        if (fields.containsKey(name)) {
            return fields.get(name);
        }
        return query.get(name);
    }

    String param(String name, String def) {
        String v = param(name);
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    int intParam(String name, int def) {
        try {
            return (int) Double.parseDouble(param(name, "").trim());
        } catch (Exception e) {
            return def;
        }
    }

    double doubleParam(String name, double def) {
        return Store.num(param(name, ""), def);
    }

    private static void parsePairs(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k, true), decode(v, true));
        }
    }

    private static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }
}
