package stub.gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** The gateway stand-in's endpoints of home, catalog, favourites, drawer and push. */
final class HomeRoutes {

    /** The app's catalog (read from the working directory, the project's root), whose services have passports. */
    static final String CATALOG = "src/main/res/raw/json_production.json";

    private HomeRoutes() {
    }

    static void install(Gateway gateway) {
        gateway.load("home.json");
        // Each service of the catalog, by code: its name and passport text in the languages.
        Map<String, JsonObject> services = new HashMap<String, JsonObject>();
        try (Reader in = Files.newBufferedReader(Paths.get(CATALOG), StandardCharsets.UTF_8)) {
            for (JsonElement group : JsonParser.parseReader(in).getAsJsonArray()) {
                for (JsonElement section : group.getAsJsonObject().getAsJsonArray("subCategories")) {
                    for (JsonElement content : section.getAsJsonObject().getAsJsonArray("content")) {
                        for (Map.Entry<String, JsonElement> kind : content.getAsJsonObject().entrySet()) {
                            for (JsonElement service : kind.getValue().getAsJsonArray()) {
                                services.put(service.getAsJsonObject().get("serverId").getAsString(), service.getAsJsonObject());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A service passport in the asked language: the catalog's name and text of the service, with what the
        // passports of home.json add to it (authority, recipients, places, terms).
        gateway.route("GET", "/service-info/([^/]+)/([^/]+)", (call, m) -> {
            JsonObject service = services.get(m.group(2));
            if (service == null || !service.getAsJsonObject("name").has(m.group(1))) {
                return Gateway.error(404, "passport not found");
            }
            JsonObject info = new JsonObject();
            info.add("title", service.getAsJsonObject("name").get(m.group(1)));
            info.add("fullTitle", service.getAsJsonObject("name").get(m.group(1)));
            info.add("mobileDescription", service.getAsJsonObject("passport").get(m.group(1)));
            info.addProperty("url", gateway.store.getAsJsonObject("passportPages").get(m.group(1)).getAsString() + m.group(2));
            info.add("publicationDate", gateway.store.get("catalogPublicationDate"));
            JsonObject passport = gateway.find("servicePassports", "code", m.group(2));
            if (passport != null && passport.has(m.group(1))) {
                for (Map.Entry<String, JsonElement> field : passport.getAsJsonObject(m.group(1)).entrySet()) {
                    info.add(field.getKey(), field.getValue().deepCopy());
                }
                info.add("publicationDate", passport.get("publicationDate"));
            }
            info.addProperty("code", m.group(2));
            return Gateway.json(info);
        });
    }
}
