package stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The gateway stand-in's endpoints of e-services SR.04, SR.06, SR.09 and P30.10, answered from servicesC.json. */
final class ServiceRoutesC {

    private ServiceRoutesC() {
    }

    static void install(Gateway g) {
        g.load("servicesC.json");
        g.route("POST", "/e-services/SR\\.04/rest/app/check-receipt", (call, m) -> {
            JsonObject q = Gateway.body(call);
            JsonObject receipt = g.find("receipts", "receiptId", q.get("receiptId").getAsString());
            if (receipt == null || !receipt.get("uin").getAsString().equals(q.get("uin").getAsString())) {
                return Gateway.error(400, "no such receipt");
            }
            JsonObject reply = ServiceRoutesB.file(g, call, "SR.04", receipt);
            reply.addProperty("downloadUrl", ResultFiles.url(g) + "/results/" + reply.get("requestNumber").getAsString());
            return Gateway.json(reply);
        });
        g.route("GET", "/e-services/SR\\.06/rest/dictionary/hierarchical(/KATO)?", (call, m) -> {
            String parent = m.group(1) == null ? Gateway.query(call).get("parentId") : "";
            JsonArray items = new JsonArray();
            for (JsonElement e : g.records("kato")) {
                if ((e.getAsJsonObject().has("parent") ? e.getAsJsonObject().get("parent").getAsString() : "").equals(parent)) {
                    items.add(e);
                }
            }
            return Gateway.json(ServiceRoutesA.items(items));
        });
        g.route("GET", "/e-services/SR\\.06/rest/dictionary/linear/POPULATION_SERVICE_CENTER(S|_SERVICE)", (call, m) -> {
            String value = Gateway.query(call).get("value");
            JsonArray items = new JsonArray();
            for (JsonElement e : g.records(m.group(1).equals("S") ? "serviceCentres" : "centreServices")) {
                JsonObject centre = m.group(1).equals("S") ? e.getAsJsonObject() : g.find("serviceCentres", "code", value);
                if (m.group(1).equals("S") ? centre.get("kato").getAsString().equals(value)
                        : centre != null && centre.getAsJsonArray("services").contains(e.getAsJsonObject().get("id"))) {
                    items.add(e);
                }
            }
            return Gateway.json(ServiceRoutesA.items(items));
        });
        g.route("POST", "/e-services/SR\\.06/rest/app/get-available-dates", (call, m) -> {
            JsonElement code = Gateway.body(call).get("populationServiceCenterCode");
            if (code == null || g.find("serviceCentres", "code", code.getAsString()) == null) {
                return Gateway.error(404, "no such service centre");
            }
            JsonArray dates = new JsonArray();
            for (int day = 1; day <= 5; day++) {
                dates.add(java.time.LocalDate.now().plusDays(day).atTime(9, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
            }
            return Gateway.json(dates);
        });
        g.route("POST", "/e-services/SR\\.06/rest/app/reserve-queue-con", (call, m) -> {
            JsonObject q = Gateway.body(call);
            JsonObject centre = g.find("serviceCentres", "code", q.get("populationServiceCenterCode").getAsString());
            if (centre == null || g.find("citizens", "iin", q.get("iin").getAsString()) == null
                    || !centre.getAsJsonArray("services").contains(q.get("purposeOfVisitId"))) {
                return Gateway.error(404, "no such centre, person or service");
            }
            for (JsonElement e : g.records("reservations")) {
                if (ServiceRoutesB.same(e.getAsJsonObject(), q, "populationServiceCenterCode") && ServiceRoutesB.same(e.getAsJsonObject(), q, "startDate")) {
                    return Gateway.error(400, "the time is taken");
                }
            }
            g.records("reservations").add(q);
            JsonObject reservation = new JsonObject();
            reservation.add("reservationStartDate", q.get("startDate"));
            reservation.add("reservationEndDate", q.get("endDate"));
            reservation.add("addressRu", centre.get("addressRu"));
            reservation.add("addressKz", centre.get("addressKz"));
            JsonObject reply = ServiceRoutesB.file(g, call, "SR.06", reservation);
            reply.add("reservationNumber", reply.get("requestNumber"));
            return Gateway.json(reply);
        });
        g.route("GET", "/e-services/SR\\.09/rest/dictionary/linear/ORGANIZATION", (call, m) ->
                Gateway.json(ServiceRoutesA.items(g.records("appealRecipients"))));
        g.route("POST", "/e-services/SR\\.09/rest/documents/upload(-hashed-file)?", (call, m) -> {
            Matcher part = Pattern.compile("name=\"(file|document-name)\"\r\nContent-Type: [^\r]*\r\n\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(call.body);
            String file = part.find() ? part.group(2) : null;
            String name = part.find() ? part.group(2) : null;
            if (g.iin(call) == null || name == null || m.group(1) != null && !g.iin(call).equals(Gateway.signer(file))) {
                return Gateway.error(400, "document not accepted");
            }
            JsonObject document = new JsonObject();
            document.addProperty("documentId", "DOC-" + g.records("appealDocuments").size());
            document.addProperty("iin", g.iin(call));
            document.addProperty("signed", m.group(1) != null);
            g.records("appealDocuments").add(document);
            JsonObject reply = document.deepCopy();
            reply.addProperty("hashXml", "<document><name>" + name + "</name><hash>" + Integer.toHexString(file.hashCode()) + "</hash></document>");
            return Gateway.json(reply);
        });
        g.route("POST", "/e-services/SR\\.09/rest/app/send-eds", (call, m) -> {
            JsonObject q = Gateway.body(call);
            boolean known = true;
            for (JsonElement f : q.getAsJsonArray("files")) {
                JsonObject plain = g.find("appealDocuments", "documentId", f.getAsJsonObject().get("fileIdentifier").getAsString());
                JsonObject signed = g.find("appealDocuments", "documentId", f.getAsJsonObject().get("singFileIdentifier").getAsString());
                known &= plain != null && signed != null && signed.get("signed").getAsBoolean() && signed.get("iin").getAsString().equals(g.iin(call));
            }
            if (!known || q.get("signedXml").isJsonNull() || !q.get("declarantUin").getAsString().equals(Gateway.signer(q.get("signedXml").getAsString()))) {
                return Gateway.error(400, "signature not accepted");
            }
            return Gateway.json(ServiceRoutesB.file(g, call, "SR.09", new JsonObject()));
        });
        g.route("POST", "/e-services/P30\\.10/rest/app/send", (call, m) -> {
            JsonObject q = Gateway.body(call);
            JsonArray found = new JsonArray();
            for (JsonElement e : g.records("legalNames")) {
                JsonObject name = e.getAsJsonObject();
                if (!q.get("nameRu").getAsString().isBlank() && name.get("nameRu").getAsString().toLowerCase().contains(q.get("nameRu").getAsString().trim().toLowerCase())
                        || !q.get("nameKz").getAsString().isBlank() && name.get("nameKz").getAsString().toLowerCase().contains(q.get("nameKz").getAsString().trim().toLowerCase())) {
                    JsonObject organization = new JsonObject();
                    organization.add("orgName", name.get("orgName"));
                    organization.add("orgType", name.get("orgType"));
                    found.add(organization);
                }
            }
            return Gateway.json(found);
        });
    }
}
