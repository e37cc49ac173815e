/*
 * Keeps one dossier record per IIN in the gateway's dossiers list, which signed routes create on
 * first use with empty unsubscribed and locked lists and empty sections and synced objects; every
 * later handler relies on these being present. Routes registered through signed answer 401 without
 * a session, and otherwise they work on that record. The section GET routes are made in a loop
 * over SECTIONS and check, in this order, locked (103), unsubscribed (106), stored data (100), a
 * missing address section (an empty body) or else 101; the data and 101 replies carry the time of
 * the last synchronize-section call, or 0. Children and queue lists are created inside sections on
 * first use, and entries added there take ids from the record's nextId counter, which starts at
 * 100.
 */
package stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** The gateway stand-in's endpoints of the personal dossier, over dossier.json and store.json. */
final class DossierRoutes {

    /** Path of each section's endpoint, in the order of the subscription list. */
    static final Map<String, String> SECTIONS = new LinkedHashMap<String, String>();

    static {
        String[] pairs = {"PP_ADDRESS", "addresses", "PP_DOCUMENT", "documents", "PP_LEGAL_PARTICIPANT",
                "legal-entity-participants", "PP_MARRIAGE", "marriage", "PP_SOCIAL_STATUS", "social-statuses",
                "PP_REALTY", "realties", "PP_DRIVER_LICENSE", "driver-licenses", "PP_LICENSE", "licenses",
                "PP_TRANSPORT", "transports", "PP_TRANSPORT_PENALTY", "penalties", "PP_DEBTOR_REGISTER",
                "debtor-register", "PP_CLINIC_ATTACHMENT", "clinic-attachment", "PP_INDIVIDUAL_ENTREPRENEUR",
                "individual-entrepreneur", "PP_ACCOMMODATION_QUEUE", "accommodation-queue", "PP_CHILDREN",
                "children-info", "PP_PRESCHOOL_QUEUE", "preschool-queue", "PP_PROCESSING_KZ", "processing-user-cards",
                "PP_MSIGN", "msign", "PP_ADMINISTRATIVE_PENALTY", "administrative-penalty", "PP_GOVERNMENT_EMPLOYEE",
                "government-employee", "PP_RETIREMENT_SAVINGS", "retirement-savings"};
        for (int i = 0; i < pairs.length; i += 2) {
            SECTIONS.put(pairs[i], pairs[i + 1]);
        }
    }

    private DossierRoutes() {
    }

    static JsonObject info(int code, String message) {
        JsonObject info = new JsonObject();
        info.addProperty("code", code);
        info.addProperty("message", message);
        return info;
    }

    static Gateway.Reply answer(int code, String message) {
        return Gateway.json(info(code, message));
    }

    static JsonObject wrap(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.add("responseInfo", info(code, message));
        return reply;
    }

    /** The caller's dossier record, made empty on first use for a citizen without one. */
    static JsonObject dossier(Gateway gateway, String iin) {
        JsonObject record = gateway.find("dossiers", "iin", iin);
        if (record == null) {
            record = new JsonObject();
            record.addProperty("iin", iin);
            gateway.records("dossiers").add(record);
        }
        for (String list : new String[] {"unsubscribed", "locked"}) {
            if (!record.has(list)) {
                record.add(list, new JsonArray());
            }
        }
        for (String object : new String[] {"sections", "synced"}) {
            if (!record.has(object)) {
                record.add(object, new JsonObject());
            }
        }
        return record;
    }

    static boolean has(JsonArray list, String value) {
        for (JsonElement element : list) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static JsonArray list(JsonObject record, String section, String... path) {
        JsonObject data = record.getAsJsonObject("sections").getAsJsonObject(section);
        for (int i = 0; i < path.length - 1; i++) {
            data = data.getAsJsonObject(path[i]);
        }
        return data.getAsJsonArray(path[path.length - 1]);
    }

    /** The caller's e-mail contact: the one set here, else the registry's e-mail, else one of id 0 with no value. */
    static JsonObject contact(Gateway gateway, JsonObject d) {
        if (d.has("contact")) {
            return d.getAsJsonObject("contact");
        }
        JsonObject citizen = gateway.find("citizens", "iin", d.get("iin").getAsString());
        boolean none = citizen == null || citizen.get("email").getAsString().isEmpty();
        JsonObject contact = new JsonObject();
        contact.addProperty("id", none ? 0 : 1);
        contact.addProperty("type", "EMAIL");
        if (!none) {
            contact.addProperty("value", citizen.get("email").getAsString());
            contact.addProperty("tempValue", citizen.get("email").getAsString());
        }
        return contact;
    }

    /** The caller's children list, made on first use. */
    static JsonArray children(JsonObject d) {
        JsonObject sections = d.getAsJsonObject("sections");
        if (!sections.has("PP_CHILDREN")) {
            sections.add("PP_CHILDREN", com.google.gson.JsonParser.parseString("{\"children\":{\"childList\":[]}}"));
        }
        return list(d, "PP_CHILDREN", "children", "childList");
    }

    /** The caller's housing or preschool queue list, made on first use. */
    static JsonArray queue(JsonObject d, String path) {
        boolean housing = path.equals("accommodation-queue");
        String code = housing ? "PP_ACCOMMODATION_QUEUE" : "PP_PRESCHOOL_QUEUE";
        String set = housing ? "accommodationQueues" : "preschoolQueues";
        String items = housing ? "accommodationQueueList" : "preschoolQueueList";
        JsonObject sections = d.getAsJsonObject("sections");
        if (!sections.has(code)) {
            sections.add(code, com.google.gson.JsonParser.parseString("{\"" + set + "\":{\"" + items + "\":[]}}"));
        }
        return list(d, code, set, items);
    }

    /** A new id for an entry the caller adds. */
    static int next(JsonObject d) {
        int id = d.has("nextId") ? d.get("nextId").getAsInt() : 100;
        d.addProperty("nextId", id + 1);
        return id;
    }

    /** A handler that runs only for a signed-in caller, with the caller's dossier. */
    interface Signed {
        Gateway.Reply handle(Gateway.Call call, java.util.regex.Matcher path, JsonObject dossier);
    }

    static void signed(Gateway gateway, String method, String path, Signed handler) {
        gateway.route(method, path, (call, m) -> {
            String iin = gateway.iin(call);
            return iin == null ? Gateway.error(401, "no session") : handler.handle(call, m, dossier(gateway, iin));
        });
    }

    static void install(Gateway gateway) {
        gateway.load("dossier.json");
        signed(gateway, "GET", "/pc-v2-adapter/?", (call, m, d) -> {
            JsonObject citizen = gateway.find("citizens", "iin", d.get("iin").getAsString());
            if (citizen == null) {
                return Gateway.json(wrap(101, "not found"));
            }
            JsonObject profile = new JsonObject();
            profile.addProperty("iin", citizen.get("iin").getAsString());
            profile.addProperty("firstname", citizen.get("firstName").getAsString());
            profile.addProperty("lastname", citizen.get("lastName").getAsString());
            profile.addProperty("patronymic", citizen.get("middleName").getAsString());
            String[] date = citizen.get("birthDate").getAsString().split("-");
            profile.addProperty("birthDateStr", date[2] + "." + date[1] + "." + date[0]);
            boolean male = citizen.get("gender").getAsString().equals("MALE");
            profile.addProperty("genderCode", male ? "1" : "2");
            JsonObject gender = new JsonObject();
            for (String language : new String[] {"kkText", "ruText", "enText"}) {
                gender.addProperty(language, male ? "Male" : "Female");
            }
            profile.add("genderName", gender);
            profile.add("citizenshipName", d.get("citizenship"));
            profile.add("nationalityName", d.get("nationality"));
            JsonObject reply = wrap(100, "ok");
            reply.add("profile", profile);
            return Gateway.json(reply);
        });
        signed(gateway, "GET", "/pc-v2-adapter/subscriptions-info", (call, m, d) -> {
            JsonArray list = new JsonArray();
            for (String section : SECTIONS.keySet()) {
                JsonObject subscription = new JsonObject();
                subscription.addProperty("code", section);
                subscription.addProperty("sectionStatus", has(d.getAsJsonArray("locked"), section) ? "NO_PERMISSION"
                        : has(d.getAsJsonArray("unsubscribed"), section) ? "SUBSCRIPTION_NOT_FOUND" : "SUCCESS");
                list.add(subscription);
            }
            JsonObject reply = wrap(100, "ok");
            reply.add("subscriptionInfoList", list);
            return Gateway.json(reply);
        });
        signed(gateway, "POST", "/pc-v2-adapter/avatar", (call, m, d) -> {
            gateway.find("citizens", "iin", d.get("iin").getAsString()).add("avatar", Gateway.body(call).get("image"));
            return answer(100, "ok");
        });
        signed(gateway, "DELETE", "/pc-v2-adapter/avatar", (call, m, d) ->
                gateway.find("citizens", "iin", d.get("iin").getAsString()).remove("avatar") == null
                        ? answer(101, "no avatar") : answer(100, "ok"));
        signed(gateway, "GET", "/pc-v2-adapter/synchronize-section/(\\w+)", (call, m, d) -> {
            if (!SECTIONS.containsKey(m.group(1)) || has(d.getAsJsonArray("unsubscribed"), m.group(1))) {
                return answer(106, "Section " + m.group(1) + " is not subscribed");
            }
            d.getAsJsonObject("synced").addProperty(m.group(1), System.currentTimeMillis());
            return answer(100, "ok");
        });
        signed(gateway, "GET", "/pc-v2-settings/contact/mail/?", (call, m, d) -> {
            if (gateway.find("citizens", "iin", d.get("iin").getAsString()) == null) {
                return Gateway.json(wrap(101, "not found"));
            }
            JsonObject reply = wrap(100, "ok");
            reply.add("contact", contact(gateway, d));
            return Gateway.json(reply);
        });
        signed(gateway, "POST", "/pc-v2-settings/contact/mail/(?:(\\d+)/)?([^/]+)", (call, m, d) -> {
            JsonObject contact = contact(gateway, d);
            if (!m.group(2).matches("[^@\\s]+@[^@\\s]+\\.\\w+")
                    || (m.group(1) == null) != (contact.get("id").getAsLong() == 0)
                    || (m.group(1) != null && contact.get("id").getAsLong() != Long.parseLong(m.group(1)))) {
                return Gateway.json(wrap(101, "invalid e-mail contact"));
            }
            contact.addProperty("id", 1);
            contact.addProperty("tempValue", m.group(2));
            d.add("contact", contact);
            JsonObject reply = wrap(100, "ok");
            reply.add("contact", contact);
            return Gateway.json(reply);
        });
        signed(gateway, "PUT", "/pc-v2-adapter/(un)?subscribe/(\\w+)", (call, m, d) -> {
            String code = m.group(2).equals("PP_RECOMMENDER") ? "RECOMMENDER" : m.group(2);
            if (!SECTIONS.containsKey(code) && !code.equals("RECOMMENDER")) {
                return Gateway.error(400, "unknown section " + code);
            }
            JsonArray unsubscribed = d.getAsJsonArray("unsubscribed");
            unsubscribed.remove(new com.google.gson.JsonPrimitive(code));
            if (m.group(1) != null) {
                unsubscribed.add(code);
            }
            return answer(100, "ok");
        });
        signed(gateway, "GET", "/pc-v2-adapter/synchronize-all", (call, m, d) -> {
            d.add("unsubscribed", new JsonArray());
            return answer(100, "ok");
        });
        signed(gateway, "GET", "/pc-v2-adapter/disable-person-profile", (call, m, d) -> {
            // The person's own data stays; the sections are cleared and unsubscribed.
            JsonArray unsubscribed = new JsonArray();
            for (String section : SECTIONS.keySet()) {
                unsubscribed.add(section);
            }
            unsubscribed.add("RECOMMENDER");
            d.add("unsubscribed", unsubscribed);
            d.add("sections", new JsonObject());
            d.add("synced", new JsonObject());
            d.remove("recommenders");
            return answer(100, "ok");
        });
        signed(gateway, "GET", "/pc-v2-adapter/timeline", (call, m, d) -> {
            if (has(d.getAsJsonArray("locked"), "TIMELINE")) {
                return Gateway.json(wrap(103, "no permission"));
            }
            JsonArray events = new JsonArray();
            if (d.getAsJsonObject("sections").has("PP_CHILDREN")) {
                for (JsonElement child : list(d, "PP_CHILDREN", "children", "childList")) {
                    JsonObject c = child.getAsJsonObject(), event = new JsonObject();
                    event.addProperty("type", "USER_CHILDREN");
                    event.add("date", c.get("birthday"));
                    event.addProperty("childFullName", c.get("surname").getAsString() + " " + c.get("name").getAsString());
                    events.add(event);
                }
            }
            JsonObject reply = wrap(events.size() > 0 ? 100 : 101, events.size() > 0 ? "ok" : "not found");
            reply.add("timelineInfo", events);
            return Gateway.json(reply);
        });
        signed(gateway, "GET", "/pc-v2-adapter/recommender(-info)?", (call, m, d) -> {
            boolean off = has(d.getAsJsonArray("unsubscribed"), "RECOMMENDER");
            JsonObject reply = wrap(off ? 106 : d.has("recommenders") ? 100 : 101, off ? "unsubscribed" : "ok");
            if (m.group(1) == null) {
                JsonObject recommenders = new JsonObject();
                recommenders.add("recommenderList", d.has("recommenders") ? d.get("recommenders") : new JsonArray());
                reply.add("recommenders", recommenders);
            }
            return Gateway.json(reply);
        });
        signed(gateway, "PUT", "/pc-v2-adapter/children/(\\d{12})", (call, m, d) -> {
            JsonObject citizen = gateway.find("citizens", "iin", m.group(1));
            JsonObject child = new JsonObject(), reply = wrap(citizen == null ? 101 : 100, "child");
            child.addProperty("iin", m.group(1));
            reply.add("childInfo", child);
            if (citizen == null) {
                return Gateway.json(reply);
            }
            child.add("name", citizen.get("firstName"));
            child.add("surname", citizen.get("lastName"));
            child.add("patronymic", citizen.get("middleName"));
            child.addProperty("birthday", java.time.LocalDate.parse(citizen.get("birthDate").getAsString())
                    .atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli());
            return Gateway.json(reply);
        });
        signed(gateway, "POST", "/pc-v2-adapter/children", (call, m, d) -> {
            JsonObject child = Gateway.body(call);
            if (child.get("iin") == null || gateway.find("citizens", "iin", child.get("iin").getAsString()) == null) {
                return answer(101, "child not found");
            }
            JsonArray children = children(d);
            for (JsonElement known : children) {
                if (known.getAsJsonObject().get("iin").equals(child.get("iin"))) {
                    return answer(131, "duplicated");
                }
            }
            child.addProperty("id", next(d));
            // The list keeps each place as one name in the languages, where the check gave them apart.
            for (String place : new String[] {"birthCountry", "birthRegion", "birthDistrict", "zags"}) {
                JsonObject name = new JsonObject();
                name.add("kkText", child.remove(place + "NameKk"));
                name.add("ruText", child.remove(place + "NameRu"));
                child.add(place + "Name", name);
            }
            children.add(child);
            return answer(100, "ok");
        });
        signed(gateway, "DELETE", "/pc-v2-adapter/(children|accommodation-queue|preschool-queue)/(\\d+)", (call, m, d) -> {
            JsonArray items = m.group(1).equals("children") ? children(d) : queue(d, m.group(1));
            for (JsonElement item : items) {
                if (item.getAsJsonObject().get("id").getAsString().equals(m.group(2))) {
                    items.remove(item);
                    return answer(100, "ok");
                }
            }
            return answer(108, "not deleted");
        });
        signed(gateway, "POST", "/pc-v2-adapter/region-code", (call, m, d) -> {
            String parent = Gateway.body(call).has("regionCode") ? Gateway.body(call).get("regionCode").getAsString() : "";
            JsonArray regions = new JsonArray();
            for (JsonElement region : gateway.records("regions")) {
                if (region.getAsJsonObject().get("parent").getAsString().equals(parent)) {
                    regions.add(region);
                }
            }
            JsonObject list = new JsonObject(), reply = wrap(regions.size() > 0 ? 100 : 101, "ok");
            list.add("regionCodeRestList", regions);
            reply.add("regionCodeResponse", list);
            return Gateway.json(reply);
        });
        signed(gateway, "POST", "/pc-v2-adapter/(accommodation-queue|preschool-queue)", (call, m, d) -> {
            JsonObject body = Gateway.body(call);
            JsonObject region = gateway.find("regions", "code", body.get("regionCode").getAsString());
            if (region == null) {
                return answer(101, "region not found");
            }
            JsonArray queue = queue(d, m.group(1));
            for (JsonElement entry : queue) {
                if (entry.getAsJsonObject().get("regionCode").equals(body.get("regionCode"))
                        && (!body.has("childIin") || entry.getAsJsonObject().get("childIin").equals(body.get("childIin")))) {
                    return answer(131, "duplicated");
                }
            }
            // The registry's place of this person (or child) in the region's queue, if any.
            String who = body.has("childIin") ? body.get("childIin").getAsString() : d.get("iin").getAsString();
            JsonObject entry = new JsonObject(), name = new JsonObject();
            for (JsonElement place : gateway.records(m.group(1).equals("accommodation-queue") ? "housingQueues" : "preschoolQueues")) {
                if (place.getAsJsonObject().get("iin").getAsString().equals(who)
                        && place.getAsJsonObject().get("regionCode").equals(body.get("regionCode"))) {
                    entry = place.getAsJsonObject().deepCopy();
                    entry.remove("iin");
                }
            }
            entry.addProperty("queueExist", entry.size() > 0);
            entry.addProperty("requestProcessed", true);
            entry.addProperty("id", next(d));
            entry.add("regionCode", body.get("regionCode"));
            name.add("kkText", body.get("regionNameKk"));
            name.add("ruText", body.get("regionNameRu"));
            entry.add("regionName", name);
            entry.add("childIin", body.get("childIin"));
            queue.add(entry);
            return answer(100, "ok");
        });
        signed(gateway, "POST", "/pc-v2-adapter/msign-(alias|pin)", (call, m, d) -> {
            JsonObject body = Gateway.body(call), found = null;
            boolean taken = false;
            if (d.getAsJsonObject("sections").has("PP_MSIGN")) {
                for (JsonElement phone : list(d, "PP_MSIGN", "mSign", "phoneNumberWithCertificates")) {
                    for (JsonElement certificate : phone.getAsJsonObject().getAsJsonArray("certificate")) {
                        if (certificate.getAsJsonObject().get("body").equals(body.get("certificate"))) {
                            found = certificate.getAsJsonObject();
                        } else {
                            taken |= certificate.getAsJsonObject().get("alias").equals(body.get("alias"));
                        }
                    }
                }
            }
            if (found == null || taken) {
                return found == null ? answer(101, "certificate not found") : answer(148, "alias in use");
            } else if (m.group(1).equals("alias")) {
                found.add("alias", body.get("alias"));
            } else {
                found.addProperty("pinUnlocked", true);
            }
            return answer(100, "ok");
        });
        gateway.route("POST", "/forgot-password/changeUserPassword", (call, m) -> {
            JsonObject body = Gateway.body(call);
            JsonObject account = gateway.find("accounts", "iin", body.get("userName").getAsString());
            if (account == null || !account.get("password").equals(body.get("oldPassword"))) {
                return Gateway.json(com.google.gson.JsonParser.parseString(
                        "{\"error\":{\"code\":4,\"message\":{\"kz\":\"Wrong password\",\"ru\":\"Wrong password\"}}}"));
            }
            account.add("password", body.get("newPassword"));
            return Gateway.json(new JsonObject());
        });
        for (Map.Entry<String, String> section : SECTIONS.entrySet()) {
            signed(gateway, "GET", "/pc-v2-adapter/" + section.getValue(), (call, m, d) -> {
                String code = section.getKey();
                JsonObject reply;
                if (has(d.getAsJsonArray("locked"), code)) {
                    return Gateway.json(wrap(103, "no permission"));
                } else if (has(d.getAsJsonArray("unsubscribed"), code)) {
                    return Gateway.json(wrap(106, "unsubscribed"));
                } else if (d.getAsJsonObject("sections").has(code)) {
                    reply = d.getAsJsonObject("sections").getAsJsonObject(code).deepCopy();
                    reply.add("responseInfo", info(100, "ok"));
                } else if (code.equals("PP_ADDRESS")) {
                    return new Gateway.Reply(200, ""); // no addresses: an empty body, which the app reads as none found
                } else {
                    reply = wrap(101, "not found");
                }
                JsonObject update = new JsonObject();
                JsonElement synced = d.getAsJsonObject("synced").get(code);
                update.addProperty("status", "SUCCESS");
                update.addProperty("lastUpdateDate", synced == null ? 0 : synced.getAsLong());
                reply.add("updateInfo", update);
                return Gateway.json(reply);
            });
        }
    }
}
