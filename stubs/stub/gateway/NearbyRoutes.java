package stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The gateway stand-in's endpoints of nearby offices: the places of nearby.json in the
 * caller's language, the category icons, and the directions the map draws (when the directions
 * host is pointed here).
 */
final class NearbyRoutes {

    private NearbyRoutes() {
    }

    static void install(Gateway gateway) {
        gateway.load("nearby.json");
        // A signed-in caller needs a valid ticket; a guest sends "passthrough".
        gateway.route("GET", "/geo/place/(kz|ru)", (call, m) -> {
            if (!"passthrough".equals(call.headers.getFirst("code")) && gateway.iin(call) == null) {
                return Gateway.error(401, "Unauthorized");
            }
            String lang = m.group(1).equals("kz") ? "Kz" : "Ru";
            JsonArray types = new JsonArray();
            for (JsonElement t : gateway.records("placeTypes")) {
                JsonObject type = t.getAsJsonObject(), out = new JsonObject();
                for (String key : new String[] {"placeTypeId", "name", "searchKey", "statusId"}) {
                    out.add(key, type.get(key));
                }
                out.add("displayNameRu", type.get("nameRu"));
                out.add("displayNameKz", type.get("nameKz"));
                JsonArray places = new JsonArray();
                for (JsonElement p : gateway.records("places")) {
                    JsonObject place = p.getAsJsonObject().deepCopy();
                    if (place.get("placeTypeId").equals(type.get("placeTypeId"))) {
                        place.add("displayName", place.get("name" + lang));
                        place.add("name", place.get("name" + lang));
                        place.add("displayAddress", place.get("address" + lang));
                        place.add("displayCity", place.get("city" + lang));
                        places.add(place);
                    }
                }
                out.add("places", places);
                types.add(out);
            }
            return Gateway.json(types);
        });
        // The icon of a known category is served by the path this answer names.
        gateway.route("GET", "/geo/placetypeicon/path/([A-Z]+)/android/(\\w+)", (call, m) -> {
            if (gateway.find("placeTypes", "searchKey", m.group(1)) == null) {
                return Gateway.error(404, "No icon");
            }
            JsonObject icon = new JsonObject();
            icon.addProperty("iconPath", gateway.url() + "/geo/placetypeicon/" + m.group(1) + "/" + m.group(2) + ".gif");
            return Gateway.json(icon);
        });
        gateway.route("GET", "/geo/placetypeicon/[A-Z]+/\\w+\\.gif", (call, m) -> new Gateway.Reply(200, GIF));
        // One step straight from origin to destination, its line in the encoded polyline form.
        gateway.route("GET", "/maps/api/directions/xml", (call, m) -> {
            Map<String, String> q = Gateway.query(call);
            String[] from = q.get("origin").split(","), to = q.get("destination").split(",");
            return new Gateway.Reply(200, "<DirectionsResponse><status>OK</status><route><leg><step>"
                    + "<start_location><lat>" + from[0] + "</lat><lng>" + from[1] + "</lng></start_location>"
                    + "<polyline><points>" + encode(from, to) + "</points></polyline>"
                    + "<end_location><lat>" + to[0] + "</lat><lng>" + to[1] + "</lng></end_location>"
                    + "</step></leg></route></DirectionsResponse>");
        });
    }

    /** A 1x1 GIF whose bytes are all ASCII (no colour table), so it passes through a text reply. */
    private static final String GIF = "GIF89a\u0001\u0000\u0001\u0000\u0000\u0000\u0000,\u0000\u0000\u0000\u0000"
            + "\u0001\u0000\u0001\u0000\u0000\u0002\u0002D\u0001\u0000;";

    private static String encode(String[]... points) {
        StringBuilder out = new StringBuilder();
        long[] last = new long[2];
        for (String[] point : points) {
            for (int i = 0; i < 2; i++) {
                long e5 = Math.round(Double.parseDouble(point[i]) * 1e5), v = e5 - last[i];
                last[i] = e5;
                for (v = v < 0 ? ~(v << 1) : v << 1; v >= 0x20; v >>= 5) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                }
                out.append((char) (v + 63));
            }
        }
        return out.toString();
    }
}
