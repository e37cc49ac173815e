package stub.gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The gateway stand-in's endpoints of home, catalog, favourites, drawer and push (J20-J31). */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void install(Gateway gateway) {
        gateway.load("home.json");
        // A service passport in the asked language, from the passports of home.json.
        gateway.route("GET", "/service-info/([^/]+)/([^/]+)", (call, m) -> {
            for (JsonElement record : gateway.records("servicePassports")) {
                JsonObject passport = record.getAsJsonObject();
                if (passport.get("code").getAsString().equals(m.group(2)) && passport.has(m.group(1))) {
                    JsonObject info = passport.getAsJsonObject(m.group(1)).deepCopy();
                    info.addProperty("code", m.group(2));
                    info.add("publicationDate", passport.get("publicationDate"));
                    return Gateway.json(info);
                }
            }
            return Gateway.error(404, "passport not found");
        });
    }
}
