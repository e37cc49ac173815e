package stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The gateway stand-in's endpoints of the job-search service P25.07: dictionaries, vacancy search and
 * subscription from vacancy.json, document uploads, and the application, filed in "serviceRequests" with its
 * generated document; after a decision on an offered vacancy (InboxRoutes) the recruiting document too.
 */
final class VacancyRoutes {

    private static final String APP = "/e-services/P25\\.07/rest/app/";

    private VacancyRoutes() {
    }

    static void install(Gateway gateway) {
        Gateway g = gateway;
        g.load("vacancy.json");
        g.route("GET", APP + "dictionary", (call, m) -> {
            Map<String, String> q = Gateway.query(call);
            JsonArray value = new JsonArray();
            for (JsonElement e : g.records("vacancyDictionary")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("dictionaryCode").getAsString().equals(q.get("dictionaryCode"))
                        && Objects.equals(q.get("argument"), item.has("parent") ? item.get("parent").getAsString() : null)) {
                    value.add(item);
                }
            }
            return value.size() == 0 && q.get("argument") == null ? Gateway.error(400, "no such dictionary") : Gateway.json(items(value));
        });
        g.route("GET", APP + "experience", (call, m) -> {
            JsonObject experience = g.find("vacancyExperience", "iin", g.iin(call));
            if (g.iin(call) == null) {
                return Gateway.error(401, "no session");
            }
            JsonObject reply = new JsonObject();
            reply.add("processingResult", new JsonObject());
            reply.getAsJsonObject("processingResult").addProperty("code", experience == null ? "1" : "0");
            reply.add("personalData", experience == null ? null : experience.get("personalData"));
            return Gateway.json(reply);
        });
        g.route("POST", APP + "search_vacancy", (call, m) -> {
            JsonObject q = Gateway.body(call);
            if (g.iin(call) == null || !g.iin(call).equals(q.get("iin").getAsString())) {
                return Gateway.error(401, "no session");
            }
            JsonArray found = new JsonArray();
            for (JsonElement e : g.records("vacancies")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("codeOfKATO").equals(q.get("codeOfKATO")) && q.getAsJsonArray("codeOfOrg").contains(v.get("codeOfOrg"))
                        && (q.getAsJsonArray("codeOfPozition").isEmpty() || q.getAsJsonArray("codeOfPozition").contains(v.get("codeOfPozition")))
                        && (!q.has("codeOfEducation") || v.get("codeOfEducation").equals(q.get("codeOfEducation")))
                        && (!q.has("codeOfSpeciality") || v.get("codeOfSpeciality").equals(q.get("codeOfSpeciality")))
                        && (!q.has("workExperienceGeneral") || v.get("workExperienceGeneral").getAsInt() <= q.get("workExperienceGeneral").getAsInt())) {
                    found.add(v);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("vacancyData", found);
            return Gateway.json(reply);
        });
        g.route("POST", APP + "subscription", (call, m) -> {
            JsonObject n = Gateway.body(call).getAsJsonObject("notificationData");
            JsonObject vacancy = g.find("vacancies", "codeOfVacancy", n.get("codeVacancy").getAsString());
            if (!n.get("iin").getAsString().equals(g.iin(call)) || vacancy == null || !vacancy.get("subscribeIsPossible").getAsBoolean()
                    || !vacancy.get("codeOfOrg").equals(n.get("codeGO")) || !n.has("codeKato")) {
                return Gateway.error(400, "no subscription to this vacancy");
            }
            JsonObject reply = new JsonObject();
            reply.add("status", new JsonObject());
            reply.getAsJsonObject("status").addProperty("code", g.records("vacancySubscriptions").contains(n) ? "2" : "1");
            if (!g.records("vacancySubscriptions").contains(n)) {
                g.records("vacancySubscriptions").add(n);
            }
            return Gateway.json(reply);
        });
        // A multipart upload: its parts "file", "document-name" and "document-type"; an empty file is refused.
        g.route("POST", "/e-services/P25\\.07/rest/hed/upload", (call, m) -> {
            if (g.iin(call) == null) {
                return Gateway.error(401, "no session");
            }
            JsonObject document = new JsonObject();
            String boundary = call.headers.getFirst("Content-Type").replaceFirst(".*boundary=", "");
            for (String part : call.body.split("--" + Pattern.quote(boundary))) {
                Matcher p = Pattern.compile("(?s)\r\nContent-Disposition: form-data; name=\"([^\"]+)\".*?\r\n\r\n(.*)\r\n").matcher(part);
                if (p.matches()) {
                    document.addProperty(p.group(1), p.group(2));
                }
            }
            JsonObject reply = new JsonObject();
            if (document.has("file") && !document.get("file").getAsString().isEmpty()) {
                document.addProperty("iin", g.iin(call));
                document.addProperty("documentId", "DOC-" + (1000 + g.records("vacancyDocuments").size()));
                g.records("vacancyDocuments").add(document);
                reply.add("documentId", document.get("documentId"));
            } else {
                reply.add("processStatus", new JsonObject());
                reply.getAsJsonObject("processStatus").addProperty("code", "EMPTY_FILE");
            }
            return Gateway.json(reply);
        });
        // Files an application (request1, every document the caller's upload) or the answer on an offered vacancy (request2).
        g.route("POST", APP + "startProcess", (call, m) -> {
            JsonObject q = Gateway.body(call);
            JsonObject request;
            if (q.has("request1")) {
                for (Matcher id = Pattern.compile("\"fileID\":\"([^\"]*)\"").matcher(q.getAsJsonObject("request1").get("zayavlenieData").toString()); id.find(); ) {
                    JsonObject document = g.find("vacancyDocuments", "documentId", id.group(1));
                    if (document == null || !document.get("iin").getAsString().equals(g.iin(call))) {
                        return Gateway.error(400, "unknown document " + id.group(1));
                    }
                }
                request = new JsonObject();
                request.addProperty("requestNumber", String.valueOf(250700000000L + g.records("serviceRequests").size()));
                request.addProperty("prefix", "P25.07");
                request.addProperty("iin", g.iin(call));
                request.addProperty("status", "IN_PROCESSING");
                request.add("body", q);
                g.records("serviceRequests").add(request);
            } else {
                request = own(g, call, q.get("requestNumber").getAsString());
                if (request == null || !request.has("decision")) {
                    return Gateway.error(404, "no decision on this request");
                }
                request.add("recruiting", q.getAsJsonObject("request2").get("applicationAboutRecruiting"));
            }
            JsonObject reply = new JsonObject();
            reply.add("requestNumber", request.get("requestNumber"));
            reply.addProperty("processId", "P25.07-" + request.get("requestNumber").getAsString());
            return Gateway.json(reply);
        });
        // 1: the application of a filed request; 2: the recruiting document once the offered vacancy is decided on.
        g.route("GET", APP + "getGeneratedDocument/([12])", (call, m) -> {
            JsonObject request = own(g, call, Gateway.query(call).get("requestNumber"));
            if (request == null || !request.has(m.group(1).equals("1") ? "body" : "decision")) {
                return Gateway.error(404, "no such request");
            }
            String name = (m.group(1).equals("1") ? "Application " : "Recruiting ") + request.get("requestNumber").getAsString() + ".pdf";
            JsonObject document = new JsonObject();
            document.addProperty("id", "GEN-" + m.group(1) + "-" + request.get("requestNumber").getAsString());
            document.addProperty("nameRu", name);
            document.addProperty("nameKk", name);
            document.addProperty("urlRu", ResultFiles.url(g) + "/results/" + request.get("requestNumber").getAsString());
            document.add("urlKk", document.get("urlRu"));
            return Gateway.json(document);
        });
    }

    /** The caller's P25.07 request of the number, or null. */
    private static JsonObject own(Gateway g, Gateway.Call call, String requestNumber) {
        JsonObject request = g.find("serviceRequests", "requestNumber", requestNumber);
        return request != null && request.get("prefix").getAsString().equals("P25.07") && request.get("iin").getAsString().equals(g.iin(call))
                ? request : null;
    }

    private static JsonObject items(JsonArray value) {
        JsonObject o = new JsonObject();
        o.add("value", value);
        return o;
    }
}
