/*
 * Registers inbox, approval, billing and survey endpoints on the gateway, answering from the
 * records that inbox.json loads into its store, keyed to the caller's IIN. At install, the service
 * requests of that file are moved into the serviceRequests records, so approval and vacancy routes
 * find them there. The inbox list filters a table by section key and search text, then pages it.
 * The approval, vacancy, read-flag, vote, answer and comment routes change those shared records in
 * place. Survey likes, comment counts, answer counts and the caller's finished state are
 * recomputed from those records each time a survey is read.
 */
package stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The gateway stand-in's endpoints of the inbox: the one inbox (requests, notifications,
 * payments), SMS billing and surveys, answered from inbox.json per IIN and what the app posts; the approval
 * processes of service requests (approvalProcessInfos in "serviceRequests"), and the decision on an offered P25.07 vacancy.
 */
final class InboxRoutes {

    /** Section name, store kind and id field of each inbox table. */
    private static final String[][] TABLES = {{"REQUEST_HISTORY", "inboxRequests", "id"},
            {"NOTIFICATION", "inboxNotifications", "addressId"}, {"PAYMENT_HISTORY", "inboxPayments", "id"}};

    private InboxRoutes() {
    }

    static void install(Gateway g) {
        g.load("inbox.json");
        g.records("serviceRequests").addAll(g.store.remove("inboxServiceRequests").getAsJsonArray());
        g.route("GET", "/oinbox-v2-read/inbox", (call, m) -> {
            String iin = g.iin(call);
            if (iin == null) {
                return Gateway.error(401, "no ticket");
            }
            Map<String, String> q = Gateway.query(call);
            String[] tt = q.get("tableTypes").split(":");
            String[] table = table(tt[0].replace("_ALL", ""));
            String query = q.get("queryText");
            int size = Integer.parseInt(q.get("offset")), page = Integer.parseInt(q.get("page"));
            JsonArray all = new JsonArray();
            int unread = 0;
            for (JsonElement e : g.records(table[1])) {
                JsonObject r = e.getAsJsonObject();
                if (!iin.equals(r.get("iin").getAsString())) {
                    continue;
                }
                if (!r.get("read").getAsBoolean()) {
                    unread++;
                }
                JsonObject content = content(g, table[0], r);
                if ((tt.length < 2 || tt[1].equals(filterKey(g, table[0], r, "id")) || tt[1].equals(filterKey(g, table[0], r, "code")))
                        && (query == null || content.toString().toLowerCase().contains(query.toLowerCase()))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", r.get(table[2]).getAsLong());
                    item.addProperty("inboxType", table[0]);
                    item.add("read", r.get("read"));
                    item.add("content", content);
                    all.add(item);
                }
            }
            JsonArray list = new JsonArray();
            for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
                list.add(all.get(i));
            }
            JsonObject c = new JsonObject();
            c.addProperty("offset", size);
            c.addProperty("allItemCount", all.size());
            c.addProperty("maxPage", (all.size() + size - 1) / size);
            c.addProperty("currentPage", page);
            c.addProperty("unreadItemCount", unread);
            c.addProperty("today", System.currentTimeMillis());
            c.add("inboxList", list);
            JsonObject reply = info(100);
            reply.add("inboxContainer", c);
            return Gateway.json(reply);
        });
        g.route("GET", "/oinbox-read/?", (call, m) -> {
            String iin = g.iin(call);
            if (iin == null) {
                return Gateway.error(401, "no ticket");
            }
            int unread = 0;
            for (String[] t : TABLES) {
                for (JsonElement e : g.records(t[1])) {
                    unread += iin.equals(e.getAsJsonObject().get("iin").getAsString()) && !e.getAsJsonObject().get("read").getAsBoolean() ? 1 : 0;
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("unreadItemCount", unread);
            return Gateway.json(reply);
        });
        g.route("GET", "/oinbox-v2-read/source-systems", (call, m) -> filters(g, call, "sourceSystemList", "inboxSourceSystems"));
        g.route("GET", "/oinbox-v2-read/categories", (call, m) -> filters(g, call, "categoryList", "inboxCategories"));
        g.route("GET", "/oinbox-v2-(requests|notification|payments)/(\\d+)", (call, m) -> {
            int t = "requests".equals(m.group(1)) ? 0 : "notification".equals(m.group(1)) ? 1 : 2;
            JsonObject r = own(g, call, t, m.group(2));
            if (g.iin(call) == null) {
                return Gateway.error(401, "no ticket");
            }
            JsonObject reply = info(r == null ? 101 : 100);
            if (r != null) {
                JsonObject record = linked(g, r.deepCopy()).getAsJsonObject();
                if (t == 0) {
                    JsonObject system = system(g, r);
                    record.add("sourceSystem", system);
                    record.add("displaySystem", system);
                    for (JsonElement h : record.getAsJsonArray("messageHistory")) {
                        h.getAsJsonObject().add("displaySystem", system);
                    }
                } else if (t == 1) {
                    record.add("id", r.get("addressId"));
                    record.add("category", g.find("inboxCategories", "id", r.get("categoryId").getAsString()));
                }
                reply.add(new String[]{"requestHistory", "notification", "paymentHistory"}[t], record);
            }
            return Gateway.json(reply);
        });
        // The files the records link to (attachments, results, receipts): a PDF written from the record.
        g.route("GET", "/files/[^/]+", (call, m) -> {
            for (String[] t : new String[][] {{"inboxRequests", "number"}, {"inboxPayments", "orderNumber"}}) {
                for (JsonElement r : g.records(t[0])) {
                    JsonObject f = file(r, call.path);
                    if (f != null) {
                        JsonObject name = f.getAsJsonObject(f.has("name") ? "name" : "resourceName");
                        return new Gateway.Reply(200, ResultFiles.pdf(name.get("kkText").getAsString() + " "
                                + r.getAsJsonObject().get(t[1]).getAsString()));
                    }
                }
            }
            return Gateway.error(404, "no such file");
        });
        g.route("PUT", "/oinbox-v2-(requests|notification|payments)/(\\d+)", (call, m) -> {
            JsonObject r = own(g, call, "requests".equals(m.group(1)) ? 0 : "notification".equals(m.group(1)) ? 1 : 2, m.group(2));
            if (g.iin(call) == null) {
                return Gateway.error(401, "no ticket");
            }
            if (r != null) {
                r.addProperty("read", Boolean.parseBoolean(Gateway.query(call).get("read")));
            }
            return Gateway.json(info(r == null ? 101 : 100));
        });
        g.route("GET", "/e-services/[^/]+/rest/process/info/([^/]+)/([^/]+)/MOBILE", (call, m) -> {
            JsonObject request = g.find("serviceRequests", "requestNumber", m.group(1));
            JsonObject process = process(request, m.group(2));
            JsonObject approval = approval(process, g.iin(call));
            if (process == null || approval == null && !request.get("iin").getAsString().equals(g.iin(call))) {
                return Gateway.error(404, "no such process");
            }
            JsonArray actions = new JsonArray();
            for (JsonElement code : approval != null && "WAITING".equals(approval.get("status").getAsString()) ? process.getAsJsonArray("actions") : new JsonArray()) {
                JsonObject action = new JsonObject();
                action.add("action", g.find("approvalActions", "code", code.getAsString()));
                action.add("confirmTypes", new JsonArray());
                for (JsonElement type : process.getAsJsonArray("confirmTypes")) {
                    action.getAsJsonArray("confirmTypes").add(g.find("approvalConfirmTypes", "code", type.getAsString()));
                }
                JsonObject xml = new JsonObject();
                xml.addProperty("id", m.group(2));
                xml.addProperty("xml", "<approval><request>" + m.group(1) + "</request><process>" + m.group(2) + "</process><uin>"
                        + g.iin(call) + "</uin><action>" + code.getAsString() + "</action></approval>");
                action.add("xmlForSigns", new JsonArray());
                action.getAsJsonArray("xmlForSigns").add(xml);
                actions.add(action);
            }
            JsonObject info = new JsonObject();
            info.add("declarantUin", request.get("iin"));
            info.add("status", process.get("status"));
            info.add("availableActions", actions);
            return Gateway.json(info);
        });
        g.route("GET", "/e-services/[^/]+/rest/process/user-phones", (call, m) -> {
            JsonObject own = g.find("msignPhones", "iin", g.iin(call));
            if (g.iin(call) == null) {
                return Gateway.error(401, "no ticket");
            }
            JsonArray phones = new JsonArray();
            for (JsonElement e : own == null ? new JsonArray() : own.getAsJsonArray("phones")) {
                JsonObject phone = new JsonObject();
                phone.add("phone_number", e.getAsJsonObject().get("phone_number"));
                phone.add("certificate_data", new JsonArray());
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("certificates")) {
                    JsonObject data = c.getAsJsonObject().getAsJsonObject("subject").deepCopy();
                    data.add("alias", c.getAsJsonObject().get("alias"));
                    phone.getAsJsonArray("certificate_data").add(data);
                }
                phones.add(phone);
            }
            JsonObject reply = new JsonObject();
            reply.add("phones", phones);
            return Gateway.json(reply);
        });
        g.route("POST", "/e-services/[^/]+/rest/process/send/([^/]+)/([^/]+)", (call, m) -> {
            JsonObject request = g.find("serviceRequests", "requestNumber", m.group(1));
            JsonObject process = process(request, m.group(2));
            JsonObject approval = approval(process, g.iin(call));
            JsonObject body = Gateway.body(call);
            String type = body.get("confirmTypeCode").getAsString();
            if (approval == null || !"WAITING".equals(approval.get("status").getAsString())
                    || !process.getAsJsonArray("confirmTypes").contains(body.get("confirmTypeCode"))) {
                return Gateway.error(approval == null ? 404 : 400, "no action waits for you");
            }
            if (!confirmed(g, g.iin(call), type, body)) {
                return Gateway.error(400, "signature not accepted");
            }
            approval.addProperty("status", "REJECT".equals(body.get("actionCode").getAsString()) ? "REJECTED" : "AGREED");
            boolean all = true;
            for (JsonElement a : process.getAsJsonArray("approvals")) {
                all &= "AGREED".equals(a.getAsJsonObject().get("status").getAsString());
            }
            boolean rejected = "REJECTED".equals(approval.get("status").getAsString());
            process.addProperty("status", rejected ? "CANCELED" : all ? "APPROVED" : "WAIT_FOR_APPROVAL");
            if (rejected || all) {
                request.addProperty("status", rejected ? "REJECTED" : "APPROVED");
                request.addProperty("updatedDate", System.currentTimeMillis());
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            reply.addProperty("code", "OK");
            return Gateway.json(reply);
        });
        g.route("POST", "/e-services/P25\\.07/rest/app/(vacancyForApproval|userDecisionYes|userDecisionNo)", (call, m) -> {
            Map<String, String> q = Gateway.query(call);
            JsonObject request = g.find("serviceRequests", "requestNumber", q.get("requestNumber"));
            if (request == null || !request.get("iin").getAsString().equals(g.iin(call)) || !"WAITING_FOR_APPROVAL".equals(request.get("status").getAsString())
                    || !"vacancyForApproval".equals(m.group(1)) && !request.get("vacancy").getAsString().equals(q.get("vacancyCode"))) {
                return Gateway.error(404, "no vacancy waits for a decision");
            }
            JsonObject reply = new JsonObject();
            if ("vacancyForApproval".equals(m.group(1))) {
                reply.add("vacancy", request.get("vacancy"));
                reply.add("notificationText", request.get("notificationText"));
            } else {
                request.addProperty("decision", "userDecisionYes".equals(m.group(1)));
                request.addProperty("status", "IN_PROCESSING");
                reply.add("requestNumber", request.get("requestNumber"));
            }
            return Gateway.json(reply);
        });
        g.route("GET", "/pc-v2-billing/billing-history", (call, m) -> {
            String iin = g.iin(call);
            if (iin == null) {
                return Gateway.error(401, "no ticket");
            }
            String type = Gateway.query(call).get("type");
            JsonObject account = g.find("smsBilling", "iin", iin);
            JsonObject citizen = g.find("citizens", "iin", iin);
            JsonObject billingInfo = new JsonObject();
            billingInfo.addProperty("phoneNumber", citizen.get("phone").getAsString());
            JsonArray records = new JsonArray();
            if (account != null) {
                billingInfo.add("operator", account.get("operator"));
                billingInfo.add("notificationCost", account.get("notificationCost"));
                for (JsonElement e : account.getAsJsonArray("records")) {
                    if ("ALL".equals(type) || type.equals(e.getAsJsonObject().getAsJsonObject("serviceDescription").get("serviceType").getAsString())) {
                        records.add(e);
                    }
                }
            }
            JsonObject history = new JsonObject();
            history.add("billingInfo", billingInfo);
            history.add("recordList", records);
            JsonObject reply = info(100);
            reply.add("billingHistory", history);
            return Gateway.json(reply);
        });
        g.route("GET", "/poll/v1/\\w+/(categories|gov-agencies)", (call, m) ->
                Gateway.json(g.records("categories".equals(m.group(1)) ? "surveyCategories" : "surveyAgencies")));
        g.route("GET", "/poll/v1/\\w+/surveys/(list|my)", (call, m) -> {
            String iin = g.iin(call);
            if (iin == null) {
                return Gateway.error(401, "no ticket");
            }
            Map<String, String> q = Gateway.query(call);
            int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1, limit = 10;
            JsonArray all = new JsonArray();
            for (JsonElement e : g.records("surveys")) {
                JsonObject s = survey(g, e.getAsJsonObject(), iin);
                if (("my".equals(m.group(1)) ? "FINISHED".equals(s.get("actionType").getAsString()) : s.get("status").getAsString().equals(q.get("status")))
                        && (!q.containsKey("category") || q.get("category").equals(s.getAsJsonObject("category").get("id").getAsString()))
                        && (!q.containsKey("govAgency") || q.get("govAgency").equals(s.getAsJsonObject("govAgency").get("id").getAsString()))) {
                    all.add(s);
                }
            }
            JsonArray surveys = new JsonArray();
            for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
                surveys.add(all.get(i));
            }
            JsonObject reply = new JsonObject();
            reply.add("surveys", surveys);
            reply.addProperty("surveyCount", all.size());
            reply.addProperty("pageCount", (all.size() + limit - 1) / limit);
            reply.addProperty("limit", limit);
            reply.addProperty("page", page);
            return Gateway.json(reply);
        });
        g.route("GET", "/poll/v1/\\w+/surveys/(\\d+)", (call, m) -> {
            JsonObject s = g.find("surveys", "id", m.group(1));
            return g.iin(call) == null ? Gateway.error(401, "no ticket")
                    : s == null ? Gateway.error(404, "no survey") : Gateway.json(survey(g, s, g.iin(call)));
        });
        g.route("POST", "/poll/v1/\\w+/surveys/(\\d+)/(like|dislike)", (call, m) -> {
            String iin = g.iin(call);
            if (iin == null || g.find("surveys", "id", m.group(1)) == null) {
                return Gateway.error(iin == null ? 401 : 404, "no survey");
            }
            for (JsonElement e : g.records("surveyVotes")) {
                if (e.getAsJsonObject().get("iin").getAsString().equals(iin) && e.getAsJsonObject().get("surveyId").getAsString().equals(m.group(1))) {
                    return Gateway.error(405, "already voted");
                }
            }
            JsonObject vote = new JsonObject();
            vote.addProperty("iin", iin);
            vote.addProperty("surveyId", m.group(1));
            vote.addProperty("vote", m.group(2));
            g.records("surveyVotes").add(vote);
            JsonObject s = survey(g, g.find("surveys", "id", m.group(1)), iin);
            JsonObject reply = new JsonObject();
            reply.add("likes", s.get("likes"));
            reply.add("dislikes", s.get("dislikes"));
            return Gateway.json(reply);
        });
        g.route("POST", "/poll/v1/\\w+/results", (call, m) -> {
            String iin = g.iin(call);
            JsonObject body = Gateway.body(call);
            JsonObject s = g.find("surveys", "id", body.get("surveyId").getAsString());
            if (iin == null || s == null || "FINISHED".equals(survey(g, s, iin).get("actionType").getAsString())) {
                return Gateway.error(iin == null ? 401 : 400, "cannot vote");
            }
            for (JsonElement a : body.getAsJsonArray("userAnswers")) {
                JsonObject result = new JsonObject();
                result.addProperty("iin", iin);
                result.add("surveyId", body.get("surveyId"));
                result.add("answerId", a.getAsJsonObject().get("answerId"));
                g.records("surveyResults").add(result);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("result", "OK");
            return Gateway.json(reply);
        });
        g.route("GET", "/poll/v1/\\w+/surveys/(\\d+)/comments", (call, m) -> {
            JsonArray comments = new JsonArray();
            for (JsonElement e : g.records("surveyComments")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("surveyId").getAsString().equals(m.group(1)) && c.get("parentId").getAsLong() == 0) {
                    JsonObject top = c.deepCopy();
                    JsonArray replies = new JsonArray();
                    for (JsonElement r : g.records("surveyComments")) {
                        if (r.getAsJsonObject().get("parentId").getAsLong() == c.get("id").getAsLong()) {
                            replies.add(r);
                        }
                    }
                    top.add("comments", replies);
                    comments.add(top);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("comments", comments);
            reply.addProperty("commentCount", comments.size());
            reply.addProperty("page", 1);
            reply.addProperty("pageCount", 1);
            return Gateway.json(reply);
        });
        g.route("POST", "/poll/v1/\\w+/surveys/(\\d+)/comments", (call, m) -> {
            String iin = g.iin(call);
            JsonObject citizen = g.find("citizens", "iin", String.valueOf(iin));
            JsonObject body = Gateway.body(call);
            if (citizen == null || !body.has("name")) {
                return Gateway.error(citizen == null ? 401 : 400, "no comment");
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", 100 + g.records("surveyComments").size());
            c.addProperty("surveyId", Long.parseLong(m.group(1)));
            c.add("parentId", body.get("parentId"));
            c.addProperty("iin", iin);
            c.addProperty("fullName", citizen.get("lastName").getAsString() + " " + citizen.get("firstName").getAsString());
            c.add("content", body.get("name"));
            c.addProperty("createdDate", System.currentTimeMillis());
            c.addProperty("status", body.has("status") ? body.get("status").getAsString() : "PUBLISHED");
            g.records("surveyComments").add(c);
            return Gateway.json(c);
        });
    }

    private static String[] table(String name) {
        for (String[] t : TABLES) {
            if (t[0].equals(name)) {
                return t;
            }
        }
        return TABLES[2];
    }

    private static JsonObject info(int code) {
        JsonObject info = new JsonObject();
        info.addProperty("code", code);
        JsonObject reply = new JsonObject();
        reply.add("responseInfo", info);
        return reply;
    }

    private static JsonObject system(Gateway g, JsonObject request) {
        return g.find("inboxSourceSystems", "id", request.get("sourceSystemId").getAsString());
    }

    /** The value a section filter names a row by: its source system (requests) or category (notifications). */
    private static String filterKey(Gateway g, String section, JsonObject r, String field) {
        if ("REQUEST_HISTORY".equals(section)) {
            return system(g, r).get(field).getAsString();
        }
        return "NOTIFICATION".equals(section) ? r.get("categoryId").getAsString() : null;
    }

    /** A row's content as the list shows it; a request shows its latest status. */
    private static JsonObject content(Gateway g, String section, JsonObject r) {
        JsonObject c = linked(g, r.deepCopy()).getAsJsonObject();
        if ("REQUEST_HISTORY".equals(section)) {
            JsonArray history = r.getAsJsonArray("messageHistory");
            JsonObject last = history.get(history.size() - 1).getAsJsonObject();
            c.add("sourceSystem", system(g, r).get("name"));
            c.add("status", last.get("status"));
            c.add("unifiedStatus", last.get("unifiedStatus"));
        } else if ("NOTIFICATION".equals(section)) {
            c.add("category", g.find("inboxCategories", "id", r.get("categoryId").getAsString()));
        }
        return c;
    }

    /** The links of a record's files as a server gives them: absolute, at the stand-in's own address. */
    private static JsonElement linked(Gateway g, JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                linked(g, x);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (f.getKey().matches("resourceLink|link") && f.getValue().getAsString().startsWith("/")) {
                    f.setValue(new com.google.gson.JsonPrimitive(g.url() + f.getValue().getAsString()));
                } else {
                    linked(g, f.getValue());
                }
            }
        }
        return e;
    }

    /** The file entry of a record (attachment, message resource or receipt) with the link path, or null. */
    private static JsonObject file(JsonElement e, String link) {
        JsonObject found = null;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                found = found == null ? file(x, link) : found;
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                found = found != null ? found : f.getKey().matches("resourceLink|link") && f.getValue().getAsString().equals(link)
                        ? e.getAsJsonObject() : file(f.getValue(), link);
            }
        }
        return found;
    }

    /** The approval process of a service request with the id, or null. */
    private static JsonObject process(JsonObject request, String id) {
        for (JsonElement p : request == null || !request.has("approvalProcessInfos") ? new JsonArray() : request.getAsJsonArray("approvalProcessInfos")) {
            if (p.getAsJsonObject().get("requestNumber").getAsString().equals(id)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    /** The caller's approval in a process, or null. */
    private static JsonObject approval(JsonObject process, String iin) {
        for (JsonElement a : process == null ? new JsonArray() : process.getAsJsonArray("approvals")) {
            if (a.getAsJsonObject().get("uin").getAsString().equals(iin)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the caller confirmed an action the way it says: its mobile signature certificate, or its own EDS on every XML. */
    private static boolean confirmed(Gateway g, String iin, String type, JsonObject body) {
        if ("mSign".equals(type)) {
            JsonObject own = g.find("msignPhones", "iin", iin);
            JsonObject info = body.getAsJsonObject("phoneInfo");
            for (JsonElement phone : own == null ? new JsonArray() : own.getAsJsonArray("phones")) {
                for (JsonElement c : phone.getAsJsonObject().getAsJsonArray("certificates")) {
                    if (phone.getAsJsonObject().get("phone_number").equals(info.get("phone_number"))
                            && c.getAsJsonObject().getAsJsonObject("subject").get("certificateSerialNumber").getAsBigInteger().equals(info.get("certificateSerialNumber").getAsBigInteger())) {
                        return true;
                    }
                }
            }
            return false;
        }
        boolean signed = "WITHOUT_EDS".equals(type);
        for (JsonElement x : "EDS".equals(type) ? body.getAsJsonArray("signedXmls") : new JsonArray()) {
            signed = iin.equals(Gateway.signer(x.getAsJsonObject().get("signedXml").getAsString()));
            if (!signed) {
                break;
            }
        }
        return signed;
    }

    /** The caller's record of a table with the id, or null. */
    private static JsonObject own(Gateway g, Gateway.Call call, int table, String id) {
        JsonObject r = g.find(TABLES[table][1], TABLES[table][2], id);
        return r != null && r.get("iin").getAsString().equals(g.iin(call)) ? r : null;
    }

    private static Gateway.Reply filters(Gateway g, Gateway.Call call, String key, String kind) {
        if (g.iin(call) == null) {
            return Gateway.error(401, "no ticket");
        }
        JsonObject reply = info(100);
        reply.add(key, g.records(kind));
        return Gateway.json(reply);
    }

    /** A survey as the caller sees it: votes, answers and comments counted from the store. */
    private static JsonObject survey(Gateway g, JsonObject stored, String iin) {
        JsonObject s = stored.deepCopy();
        String id = s.get("id").getAsString();
        int likes = 0, dislikes = 0, comments = 0;
        for (JsonElement e : g.records("surveyVotes")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("surveyId").getAsString().equals(id)) {
                boolean like = "like".equals(v.get("vote").getAsString());
                likes += like ? 1 : 0;
                dislikes += like ? 0 : 1;
                if (v.get("iin").getAsString().equals(iin)) {
                    s.addProperty(like ? "liked" : "disliked", true);
                }
            }
        }
        for (JsonElement e : g.records("surveyComments")) {
            comments += e.getAsJsonObject().get("surveyId").getAsString().equals(id) ? 1 : 0;
        }
        String action = "PREVIEWED";
        JsonArray questions = s.getAsJsonArray("questions");
        for (JsonElement q : questions) {
            for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answers")) {
                int count = 0;
                for (JsonElement e : g.records("surveyResults")) {
                    JsonObject r = e.getAsJsonObject();
                    if (r.get("answerId").getAsString().equals(a.getAsJsonObject().get("id").getAsString())) {
                        count++;
                        action = r.get("iin").getAsString().equals(iin) ? "FINISHED" : action;
                    }
                }
                a.getAsJsonObject().addProperty("resultCount", count);
            }
        }
        s.addProperty("likes", likes);
        s.addProperty("dislikes", dislikes);
        s.addProperty("commentCount", comments);
        s.addProperty("questionCount", questions.size());
        s.addProperty("actionType", action);
        return s;
    }
}
