package stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

/** The gateway stand-in's endpoints of electronic document storage and settings. */
final class StorageRoutes {

    private static final int PAGE_SIZE = 5;

    private StorageRoutes() {
    }

    /** An endpoint of a signed-in caller. */
    private interface Signed {
        Gateway.Reply handle(Gateway.Call call, Matcher path, String iin);
    }

    static void install(Gateway g) {
        g.load("storage.json");
        signed(g, "GET", "/store-docs/storage", (call, m, iin) -> {
            int used = 0;
            for (JsonObject d : documents(g, iin)) {
                used += content(d).length;
            }
            JsonObject storage = new JsonObject();
            storage.addProperty("used", used);
            storage.addProperty("free", g.store.get("storageQuota").getAsInt() - used);
            storage.addProperty("maxDocumentSize", g.store.get("storageMaxDocumentSize").getAsInt());
            JsonObject reply = reply(100);
            reply.add("storage", storage);
            return Gateway.json(reply);
        });
        signed(g, "GET", "/store-docs/document-search", (call, m, iin) -> {
            Map<String, String> q = Gateway.query(call);
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject d : documents(g, iin)) {
                long date = d.get("dateSaving").getAsLong();
                if (("GENERATED".equals(q.get("attribute")) && !d.get("generated").getAsBoolean())
                        || ("UPLOAD".equals(q.get("attribute")) && !d.get("uploadedByUser").getAsBoolean())
                        || (q.containsKey("start") && date < Long.parseLong(q.get("start")))
                        || (q.containsKey("end") && date > Long.parseLong(q.get("end")))
                        || (q.containsKey("type") && !within(g, d.get("type").getAsString(), q.get("type")))) {
                    continue;
                }
                found.add(d);
            }
            if (found.isEmpty()) {
                return Gateway.json(reply(101));
            }
            found.sort(Comparator.comparingLong((JsonObject d) -> d.get("dateSaving").getAsLong()).reversed());
            int page = Integer.parseInt(q.get("page"));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), page * PAGE_SIZE); i++) {
                list.add(record(g, found.get(i)));
            }
            JsonObject documents = new JsonObject();
            documents.addProperty("total", found.size());
            documents.addProperty("page", page - 1);
            documents.addProperty("maxPage", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            documents.add("documentRecordList", list);
            JsonObject reply = reply(100);
            reply.add("myDocuments", documents);
            return Gateway.json(reply);
        });
        signed(g, "GET", "/store-docs/(upload-)?document-types", (call, m, iin) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : g.records("storageDocumentTypes")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("parent").getAsString().equals(Gateway.query(call).get("type"))
                        && (m.group(1) == null || t.get("upload").getAsBoolean())) {
                    JsonObject type = new JsonObject();
                    type.add("code", t.get("code"));
                    type.add("name", t.get("name"));
                    type.addProperty("hasChildren", g.find("storageDocumentTypes", "parent", t.get("code").getAsString()) != null);
                    list.add(type);
                }
            }
            JsonObject reply = reply(list.size() == 0 ? 101 : 100);
            reply.add("documentTypeList", list);
            return Gateway.json(reply);
        });
        signed(g, "POST", "/store-docs/upload-file", (call, m, iin) -> {
            JsonObject upload = Gateway.body(call);
            JsonObject type = g.find("storageDocumentTypes", "code", upload.get("documentType").getAsString());
            if (type == null || !type.get("upload").getAsBoolean()
                    || g.find("storageDocumentTypes", "parent", type.get("code").getAsString()) != null) {
                return Gateway.error(400, "Unknown document type");
            }
            byte[] content = Base64.getDecoder().decode(upload.get("content").getAsString());
            int used = 0;
            for (JsonObject d : documents(g, iin)) {
                used += content(d).length;
            }
            if (content.length == 0 || content.length > g.store.get("storageMaxDocumentSize").getAsInt()
                    || used + content.length > g.store.get("storageQuota").getAsInt()) {
                return Gateway.error(413, "Document too large");
            }
            JsonObject d = new JsonObject();
            d.addProperty("iin", iin);
            d.addProperty("documentId", UUID.randomUUID().toString());
            d.addProperty("version", 1);
            d.add("documentName", upload.get("documentName"));
            d.add("type", type.get("code"));
            d.addProperty("dateSaving", System.currentTimeMillis());
            d.addProperty("generated", false);
            d.addProperty("uploadedByUser", true);
            d.addProperty("usedInService", false);
            d.add("content", upload.get("content"));
            g.records("storedDocuments").add(d);
            return info(100);
        });
        signed(g, "GET", "/store-docs/document", (call, m, iin) -> {
            JsonObject d = document(g, iin, Gateway.query(call));
            JsonObject reply = reply(d == null ? 109 : 100);
            if (d != null) {
                reply.addProperty("path", record(g, d).get("url").getAsString());
            }
            return Gateway.json(reply);
        });
        signed(g, "DELETE", "/store-docs/document", (call, m, iin) -> {
            JsonObject d = document(g, iin, Gateway.query(call));
            if (d == null) {
                return info(108);
            }
            g.records("storedDocuments").remove(d);
            return info(100);
        });
        // The document's file, as its url (with ?ticket= and no other header) fetches it.
        g.route("GET", "/store-docs/file/([^/]+)", (call, m) -> {
            String iin = g.tickets.get(Gateway.query(call).get("ticket"));
            for (JsonObject d : documents(g, iin)) {
                if (d.get("documentId").getAsString().equals(m.group(1))) {
                    return new Gateway.Reply(200, new String(content(d), StandardCharsets.UTF_8));
                }
            }
            return Gateway.error(404, "No such document");
        });

        signed(g, "GET", "/pc-v2-settings/property", (call, m, iin) -> property(g, iin, Gateway.query(call), false));
        signed(g, "PUT", "/pc-v2-settings/property", (call, m, iin) -> property(g, iin, Gateway.query(call), true));
        signed(g, "GET", "/pc-v2-subscription/channels", (call, m, iin) -> {
            JsonObject reply = reply(100);
            reply.add("channelList", g.records("notificationChannels"));
            return Gateway.json(reply);
        });
        signed(g, "GET", "/pc-v2-subscription/global-subscribes", (call, m, iin) -> {
            JsonArray list = new JsonArray();
            for (JsonObject s : owned(g, "globalSubscriptions", iin)) {
                JsonObject state = new JsonObject();
                state.add("channelId", s.get("channelId"));
                list.add(state);
            }
            JsonObject reply = reply(100);
            reply.add("globalSubscriptionList", list);
            return Gateway.json(reply);
        });
        signed(g, "GET", "/pc-v2-subscription/notification-category", (call, m, iin) -> {
            JsonArray holders = new JsonArray();
            for (JsonElement c : g.records("notificationCategories")) {
                JsonArray types = new JsonArray();
                for (JsonElement t : g.records("notificationTypes")) {
                    if (t.getAsJsonObject().get("category").equals(c.getAsJsonObject().get("code"))) {
                        types.add(type(g, t.getAsJsonObject()));
                    }
                }
                JsonObject holder = new JsonObject();
                holder.add("category", c);
                holder.add("notificationTypeList", types);
                holders.add(holder);
            }
            JsonObject reply = reply(100);
            reply.add("notificationCategories", holders);
            return Gateway.json(reply);
        });
        signed(g, "GET", "/pc-v2-subscription/subscribes", (call, m, iin) -> {
            JsonArray list = new JsonArray();
            for (JsonObject s : owned(g, "notificationSubscriptions", iin)) {
                JsonObject subscribe = new JsonObject();
                subscribe.addProperty("notificationTypeId", s.get("notificationTypeId").getAsString());
                subscribe.add("notificationTypeCode", g.find("notificationTypes", "id", s.get("notificationTypeId").getAsString()).get("code"));
                subscribe.addProperty("channelId", s.get("channelId").getAsString());
                subscribe.add("channelType", g.find("notificationChannels", "id", s.get("channelId").getAsString()).get("channelType"));
                list.add(subscribe);
            }
            JsonObject reply = reply(100);
            reply.add("subscriptionList", list);
            return Gateway.json(reply);
        });
        signed(g, "GET", "/pc-v2-subscription/notification/([^/]+)", (call, m, iin) -> {
            JsonObject t = g.find("notificationTypes", "code", m.group(1));
            JsonObject reply = reply(t == null ? 101 : 100);
            if (t != null) {
                reply.add("notificationType", type(g, t));
            }
            return Gateway.json(reply);
        });
        signed(g, "PUT", "/pc-v2-subscription/(un)?subscribe", (call, m, iin) -> {
            Map<String, String> q = Gateway.query(call);
            JsonObject t = g.find("notificationTypes", "id", q.get("notificationTypeId"));
            JsonObject channel = g.find("notificationChannels", "id", q.get("channelId"));
            if (t == null || channel == null || !t.getAsJsonArray("channels").contains(channel.get("id"))) {
                return info(101);
            }
            JsonObject s = new JsonObject();
            s.addProperty("iin", iin);
            s.add("notificationTypeId", t.get("id"));
            s.add("channelId", channel.get("id"));
            return change(g, "notificationSubscriptions", s, m.group(1) == null, channel, iin);
        });
        signed(g, "PUT", "/pc-v2-subscription/channel-(un)?subscribe", (call, m, iin) -> {
            JsonObject channel = g.find("notificationChannels", "id", Gateway.query(call).get("channelId"));
            if (channel == null) {
                return info(101);
            }
            JsonObject s = new JsonObject();
            s.addProperty("iin", iin);
            s.add("channelId", channel.get("id"));
            return change(g, "globalSubscriptions", s, m.group(1) == null, channel, iin);
        });
        signed(g, "GET", "/pc-v2-billing/billing-limitations", (call, m, iin) -> {
            JsonObject reply = reply(100);
            reply.add("billingLimitationList", g.records("billingLimits"));
            return Gateway.json(reply);
        });
        signed(g, "GET", "/pc-v2-billing/billing-limit-info", (call, m, iin) -> limitInfo(g, iin));
        signed(g, "PUT", "/pc-v2-billing/billing-limit/(\\d+)", (call, m, iin) -> {
            if (g.find("billingLimits", "limitId", m.group(1)) == null) {
                return Gateway.error(404, "Unknown limit");
            }
            List<JsonObject> choices = owned(g, "billingLimitChoices", iin);
            JsonObject choice = choices.isEmpty() ? new JsonObject() : choices.get(0);
            if (choices.isEmpty()) {
                choice.addProperty("iin", iin);
                choice.addProperty("sentMessageCount", 0);
                g.records("billingLimitChoices").add(choice);
            }
            choice.addProperty("limitId", Integer.parseInt(m.group(1)));
            return limitInfo(g, iin);
        });
    }

    private static void signed(Gateway g, String method, String path, Signed handler) {
        g.route(method, path, (call, m) -> {
            String iin = g.iin(call);
            return iin == null ? Gateway.error(401, "Not signed in") : handler.handle(call, m, iin);
        });
    }

    private static JsonObject reply(int code) {
        JsonObject info = new JsonObject();
        info.addProperty("code", code);
        JsonObject reply = new JsonObject();
        reply.add("responseInfo", info);
        return reply;
    }

    /** A bare ResponseInfo, as endpoints answer whose reply is one. */
    private static Gateway.Reply info(int code) {
        return Gateway.json(reply(code).get("responseInfo"));
    }

    /** The records of a kind that belong to the IIN. */
    private static List<JsonObject> owned(Gateway g, String kind, String iin) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : g.records(kind)) {
            if (e.getAsJsonObject().get("iin").getAsString().equals(iin)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static List<JsonObject> documents(Gateway g, String iin) {
        return owned(g, "storedDocuments", iin);
    }

    private static byte[] content(JsonObject document) {
        return Base64.getDecoder().decode(document.get("content").getAsString());
    }

    /** The IIN's document named by documentId and version of the query, or null. */
    private static JsonObject document(Gateway g, String iin, Map<String, String> q) {
        for (JsonObject d : documents(g, iin)) {
            if (d.get("documentId").getAsString().equals(q.get("documentId"))
                    && d.get("version").getAsString().equals(q.get("version"))) {
                return d;
            }
        }
        return null;
    }

    /** Whether the document type is the given type or lies under it. */
    private static boolean within(Gateway g, String type, String ancestor) {
        for (JsonObject t = g.find("storageDocumentTypes", "code", type); t != null;
                t = g.find("storageDocumentTypes", "code", t.get("parent").getAsString())) {
            if (t.get("code").getAsString().equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject record(Gateway g, JsonObject d) {
        JsonObject r = new JsonObject();
        for (String field : new String[] {"documentId", "documentName", "version", "dateSaving", "generated", "uploadedByUser", "usedInService"}) {
            r.add(field, d.get(field));
        }
        r.add("nameDocumentType", g.find("storageDocumentTypes", "code", d.get("type").getAsString()).get("name"));
        r.addProperty("size", content(d).length);
        r.addProperty("url", g.url() + "/store-docs/file/" + d.get("documentId").getAsString());
        return r;
    }

    /** Reads, or with put sets, one settings property of the IIN. */
    private static Gateway.Reply property(Gateway g, String iin, Map<String, String> q, boolean put) {
        JsonObject defaults = g.store.getAsJsonObject("settingDefaults");
        String key = q.get("key");
        if (!defaults.has(key)) {
            return Gateway.json(reply(101));
        }
        JsonObject property = null;
        for (JsonObject p : owned(g, "settingProperties", iin)) {
            if (p.get("key").getAsString().equals(key)) {
                property = p;
            }
        }
        if (property == null) {
            property = new JsonObject();
            property.addProperty("iin", iin);
            property.addProperty("key", key);
            property.add("value", defaults.get(key));
            if (put) {
                g.records("settingProperties").add(property);
            }
        }
        if (put) {
            property.addProperty("value", q.get("value"));
        }
        JsonObject shown = new JsonObject();
        shown.addProperty("id", iin + "-" + key);
        shown.addProperty("ref", iin);
        shown.addProperty("key", key);
        shown.add("value", property.get("value"));
        JsonObject reply = reply(100);
        reply.add("property", shown);
        return Gateway.json(reply);
    }

    /** A notification type as the app reads it, its channel ids replaced by the channels. */
    private static JsonObject type(Gateway g, JsonObject t) {
        JsonObject type = t.deepCopy();
        JsonArray channels = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("channels")) {
            channels.add(g.find("notificationChannels", "id", id.getAsString()));
        }
        type.add("channels", channels);
        return type;
    }

    /** Adds or removes a subscription; an SMS one needs the citizen's confirmed phone (code 120). */
    private static Gateway.Reply change(Gateway g, String kind, JsonObject subscription, boolean add, JsonObject channel, String iin) {
        JsonObject citizen = g.find("citizens", "iin", iin);
        if (add && channel.get("channelType").getAsString().equals("SMS")
                && (citizen == null || citizen.get("phone").getAsString().isEmpty())) {
            return info(120);
        }
        g.records(kind).remove(subscription);
        if (add) {
            g.records(kind).add(subscription);
        }
        return info(100);
    }

    private static Gateway.Reply limitInfo(Gateway g, String iin) {
        List<JsonObject> choices = owned(g, "billingLimitChoices", iin);
        if (choices.isEmpty()) {
            return Gateway.json(reply(101));
        }
        JsonObject limit = g.find("billingLimits", "limitId", choices.get(0).get("limitId").getAsString()).deepCopy();
        limit.add("sentMessageCount", choices.get(0).get("sentMessageCount"));
        JsonObject information = new JsonObject();
        information.add("limitationInfo", limit);
        JsonObject reply = reply(100);
        reply.add("billingInformation", information);
        return Gateway.json(reply);
    }
}
