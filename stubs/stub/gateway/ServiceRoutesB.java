package stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The gateway stand-in's endpoints of e-services P21.01 to SR.14, answered from servicesB.json. */
final class ServiceRoutesB {

    /** The prefixes of this area, as a path group. */
    static final String P = "/e-services/(P2[125]\\.\\d\\d|P30\\.\\d\\d|P40\\.04|P50\\.11|P80\\.01|S001|SR\\.\\d\\d)";

    private ServiceRoutesB() {
    }

    static void install(Gateway g) {
        g.load("servicesB.json");
        g.route("POST", "/e-services/P21\\.01/rest/violations/by-(vehicle-info|blank-info|fio|iin|driver-license-number)", (call, m) -> {
            JsonObject q = Gateway.body(call);
            JsonArray found = new JsonArray();
            for (JsonElement e : g.records("violations")) {
                JsonObject v = e.getAsJsonObject();
                // The protocol's series comes as blankSeries and is kept as blankSerial; the middle name may be left out.
                boolean match = m.group(1).equals("vehicle-info")
                        ? same(v, q, "transportNumber") && same(v, q, "technicalPassportNumber")
                        : m.group(1).equals("blank-info") ? same(v, q, "blankId") && v.get("blankSerial").getAsString().equalsIgnoreCase(
                        q.get("blankSeries").getAsString()) && same(v, q, "blankNumber")
                        : m.group(1).equals("iin") ? same(v, q, "iin")
                        : m.group(1).equals("driver-license-number") ? v.get("driverLicense").getAsString().equalsIgnoreCase(q.get("driverLicenseNumber").getAsString())
                        : (v.get("fio").getAsString() + " ").toLowerCase().startsWith((q.get("lastName").getAsString() + " "
                        + q.get("firstName").getAsString() + " " + q.get("middleName").getAsString()).trim().toLowerCase() + " ");
                if (match) {
                    found.add(v);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("violations", found);
            return Gateway.json(reply);
        });
        g.route("POST", "/e-services/SR\\.07/rest/app/vehicle-inspections", (call, m) -> {
            JsonObject car = g.find("inspections", "vehicleNumber", Gateway.body(call).get("vehicleNumber").getAsString());
            return car == null ? Gateway.error(404, "no such vehicle") : Gateway.json(file(g, call, "SR.07", car));
        });
        g.route("POST", "/e-services/SR\\.03/rest/app/licenses", (call, m) -> {
            JsonObject q = Gateway.body(call);
            JsonArray found = new JsonArray();
            for (JsonElement e : g.records("licenses")) {
                JsonObject l = e.getAsJsonObject().deepCopy();
                if (l.get("uin").getAsString().equals(q.get("uin").getAsString())
                        && l.get("nicadNumber").getAsString().equalsIgnoreCase(q.get("nikadUindrNumber").getAsString())) {
                    l.addProperty("url", ResultFiles.url(g) + "/results/" + l.get("nicadNumber").getAsString());
                    found.add(l);
                }
            }
            JsonObject reply = file(g, call, "SR.03", new JsonObject());
            reply.add("licenses", found);
            return Gateway.json(reply);
        });
        g.route("POST", "/e-services/SR\\.05/rest/app/check-document", (call, m) -> {
            JsonObject q = Gateway.body(call);
            JsonObject doc = g.find("portalDocuments", "requestNumber", q.get("requestNumber").getAsString());
            if (doc == null || !doc.get("uin").getAsString().equals(q.get("uin").getAsString())) {
                return Gateway.error(404, "no such document");
            }
            JsonObject reply = doc.deepCopy();
            JsonArray urls = new JsonArray();
            for (JsonElement lang : doc.getAsJsonArray("languages")) {
                JsonObject url = new JsonObject();
                url.add("languageCode", lang);
                url.addProperty("url", ResultFiles.url(g) + "/results/" + doc.get("requestNumber").getAsString());
                urls.add(url);
            }
            reply.add("downloadUrls", urls);
            return Gateway.json(reply);
        });
        g.route("GET", "/e-services/SR\\.08/rest/app/get-medicines/(.+)", (call, m) -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : g.records("medicines")) {
                if (e.getAsJsonObject().get("name").getAsString().toLowerCase().contains(
                        java.net.URLDecoder.decode(m.group(1), java.nio.charset.StandardCharsets.UTF_8).toLowerCase())) {
                    found.add(e);
                }
            }
            return Gateway.json(found);
        });
        g.route("POST", "/e-services/SR\\.08/rest/app/get-pharmacies", (call, m) -> {
            JsonArray pharmacies = new JsonArray();
            for (JsonElement e : g.records("pharmacies")) {
                JsonObject prices = e.getAsJsonObject().getAsJsonObject("prices");
                JsonObject pharmacy = e.getAsJsonObject().deepCopy();
                JsonArray medicines = new JsonArray();
                double sum = 0;
                for (JsonElement id : Gateway.body(call).getAsJsonArray("medicineIds")) {
                    if (prices.has(id.getAsString())) {
                        JsonObject medicine = g.find("medicines", "id", id.getAsString()).deepCopy();
                        medicine.add("amount", prices.get(id.getAsString()));
                        medicines.add(medicine);
                        sum += prices.get(id.getAsString()).getAsDouble();
                    }
                }
                pharmacy.remove("prices");
                pharmacy.add("medicines", medicines);
                pharmacy.addProperty("summaryNumber", String.valueOf(medicines.size()));
                pharmacy.addProperty("summaryPrice", String.valueOf(sum));
                if (medicines.size() > 0) {
                    pharmacies.add(pharmacy);
                }
            }
            JsonObject reply = file(g, call, "SR.08", new JsonObject());
            reply.add("pharmacies", pharmacies);
            return Gateway.json(reply);
        });
        g.route("POST", "/e-services/SR\\.14/rest/app/send", (call, m) -> {
            JsonObject debts = g.find("departures", "iinOrBin", Gateway.body(call).get("requestedIinOrBin").getAsString());
            if (debts == null) {
                debts = new JsonObject();
                debts.addProperty("banCount", 0);
                debts.add("rows", new JsonArray());
            }
            return Gateway.json(file(g, call, "SR.14", debts));
        });
        g.route("GET", P + "/rest/dictionary/hierarchical/(?:HIERARCHICAL_)?PROVINCE", (call, m) ->
                Gateway.json(ServiceRoutesA.items(children(g, "provincesB", "parent", null))));
        g.route("GET", P + "/rest/dictionary/linear/(\\w+)", (call, m) -> {
            JsonElement items = g.store.getAsJsonObject("linearB").get(m.group(2));
            return items == null ? Gateway.error(404, "no such dictionary") : Gateway.json(ServiceRoutesA.items(items.getAsJsonArray()));
        });
        g.route("GET", P + "/rest/dictionary/hierarchical", (call, m) -> {
            boolean area = "HIERARCHICAL_PROVINCE".equals(Gateway.query(call).get("type"));
            return Gateway.json(ServiceRoutesA.items(children(g, area ? "provincesB" : "taxStructures", area ? "parent" : "parentId",
                    Gateway.query(call).get("parentId"))));
        });
        g.route("POST", "/e-services/S001/rest/akimat/kindergarden-info", (call, m) -> {
            JsonObject info = new JsonObject();
            info.add("studyLanguages", new JsonArray());
            info.add("priveleges", g.records("kindergartenPrivileges"));
            info.add("kindergardens", new JsonObject());
            for (JsonElement e : children(g, "kindergartens", "regionId", Gateway.body(call).get("regionId").getAsString())) {
                String language = e.getAsJsonObject().get("language").getAsString();
                if (!info.getAsJsonObject("kindergardens").has(language)) {
                    info.getAsJsonArray("studyLanguages").add(g.find("kindergartenLanguages", "code", language));
                    info.getAsJsonObject("kindergardens").add(language, new JsonArray());
                }
                info.getAsJsonObject("kindergardens").getAsJsonArray(language).add(e);
            }
            return Gateway.json(info);
        });
        g.route("GET", P + "/rest/dictionary/past-years", (call, m) -> {
            JsonArray years = new JsonArray();
            for (int i = 1; i <= Integer.parseInt(Gateway.query(call).get("limit")); i++) {
                years.add(java.time.Year.now().getValue() - i);
            }
            return Gateway.json(years);
        });
        g.route("GET", "/e-services/P21\\.04/rest/app/(payment-purposes|tax-types)", (call, m) -> Gateway.json(g.store.getAsJsonObject("linearB").get(m.group(1))));
        g.route("GET", P + "/rest/gbdfl/persons/(\\d+)", (call, m) -> {
            JsonObject citizen = g.find("citizens", "iin", m.group(2));
            if (g.iin(call) == null || citizen == null) {
                return Gateway.error(g.iin(call) == null ? 401 : 404, "no such person");
            }
            JsonObject person = ServiceRoutesA.person(citizen);
            // A portal user's short record also carries the user's roles.
            if (g.find("accounts", "iin", m.group(2)) != null) {
                person.add("info", person.deepCopy());
                person.addProperty("uin", m.group(2));
                person.add("roles", new JsonArray());
                person.getAsJsonArray("roles").add("USER_FL");
            }
            return Gateway.json(person);
        });
        g.route("POST", P + "/rest/gbdfl/persons", (call, m) -> {
            JsonObject q = Gateway.body(call);
            JsonArray persons = new JsonArray();
            for (JsonElement e : g.records("citizens")) {
                JsonObject c = e.getAsJsonObject();
                if (same(c, q, "lastName") && same(c, q, "firstName")) {
                    persons.add(ServiceRoutesA.person(c));
                }
            }
            JsonObject found = new JsonObject();
            found.add("persons", persons);
            return persons.size() == 0 ? Gateway.error(404, "no such person") : Gateway.json(found);
        });
        g.route("GET", P + "/rest/current-user", (call, m) -> {
            JsonObject citizen = g.find("citizens", "iin", String.valueOf(g.iin(call)));
            if (citizen == null) {
                return Gateway.error(401, "no session");
            }
            JsonObject person = ServiceRoutesA.person(citizen);
            person.addProperty("fullName", ServiceRoutesA.fio(g, g.iin(call)));
            JsonObject user = new JsonObject();
            user.addProperty("uin", g.iin(call));
            user.add("roles", new JsonArray());
            user.add("info", new JsonObject());
            user.getAsJsonObject("info").add("person", person);
            return Gateway.json(user);
        });
        g.route("GET", P + "/rest/zags/(child|spouse)/(\\d+)/(\\d+)", (call, m) -> {
            boolean child = m.group(2).equals("child");
            boolean related = false;
            for (JsonElement e : g.records(child ? "families" : "marriages")) {
                JsonObject r = e.getAsJsonObject();
                related |= child ? r.get("child").getAsString().equals(m.group(3)) && r.get("parent").getAsString().equals(m.group(4))
                        : r.toString().contains(m.group(3)) && r.toString().contains(m.group(4)) && !m.group(3).equals(m.group(4));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty(child ? "isChild" : "isMarried", related);
            return Gateway.json(reply);
        });
        g.route("GET", P + "/rest/gbdul/organizations/(\\d+)", (call, m) -> {
            JsonObject org = g.find("organizations", "bin", m.group(2));
            return org == null ? Gateway.error(404, "no such organization") : Gateway.json(org);
        });
        g.route("POST", P + "/rest/gbdul/organizations", (call, m) -> {
            JsonObject q = Gateway.body(call);
            JsonArray found = new JsonArray();
            for (JsonElement e : g.records("organizations")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("fullName").getAsString().toLowerCase().contains(q.get("organizationName").getAsString().toLowerCase())
                        && (!q.has("formOfOrganizationId") || same(o, q, "formOfOrganizationId"))) {
                    found.add(o);
                }
            }
            return Gateway.json(found);
        });
        g.route("POST", "/e-services/SR\\.0([12])/rest/app/queue-position", (call, m) -> {
            JsonObject q = Gateway.body(call);
            String iin = q.has("iin") ? q.get("iin").getAsString() : "";
            for (JsonElement e : g.records("citizens")) {
                JsonObject c = e.getAsJsonObject();
                if (iin.isEmpty() && same(c, q, "lastName") && same(c, q, "firstName")) {
                    iin = c.get("iin").getAsString();
                }
            }
            for (JsonElement e : g.records(m.group(1).equals("1") ? "queues" : "kindergartenQueues")) {
                JsonObject place = e.getAsJsonObject();
                if (place.get("iin").getAsString().equals(iin) && same(place, q, "regionCode")) {
                    return Gateway.json(file(g, call, "SR.0" + m.group(1), place));
                }
            }
            return Gateway.error(404, "not in a queue");
        });
        g.route("GET", "/e-services/P22\\.02/rest/ar/get-room-types", (call, m) -> Gateway.json(g.store.get("roomTypes")));
        // The address register, which P7.03's address change asks too.
        g.route("GET", "/e-services/(?:P22\\.02|P7\\.03)/rest/ar/find-(at-units/\\d+|geo)", (call, m) -> {
            JsonArray found = new JsonArray();
            java.util.Map<String, String> q = Gateway.query(call);
            for (JsonElement e : g.records(m.group(1).equals("geo") ? "geonims" : "atUnits")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("parentId").getAsString().equals(q.getOrDefault("at-unit-id", m.group(1).replace("at-units/", "")))
                        && String.valueOf(u.get("parentGeonimId")).equals(String.valueOf(q.get("parent-geonim-id")))) {
                    found.add(u);
                }
            }
            return Gateway.json(found);
        });
        g.route("POST", "/e-services/(?:P22\\.02|P7\\.03)/rest/ar/find-addressable-(room|building|lang)-object", (call, m) -> {
            JsonObject q = Gateway.body(call);
            for (JsonElement e : g.records("addressObjects")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("kind").getAsString().equals(m.group(1)) && same(o, q, "atUnitId") && same(o, q, "geonimId") && same(o, q, "number")
                        && (!o.has("roomNumber") || same(o, q, "roomNumber") && same(o, q, "roomCode"))) {
                    return Gateway.json(o);
                }
            }
            return Gateway.error(404, "no such address");
        });
        g.route("GET", "/e-services/(?:P22\\.02|P7\\.03)/rest/ar/get-address-text/(.+)", (call, m) -> {
            JsonObject o = g.find("addressObjects", "rca", m.group(1));
            return o == null ? Gateway.error(404, "no such address") : Gateway.json(o.get("text"));
        });
        g.route("GET", "/e-services/P25\\.01/rest/adgs/register-status", (call, m) -> {
            JsonObject status = new JsonObject();
            status.addProperty("allowed", adgsRegistration(g, Gateway.query(call).get("iin")) == null);
            return Gateway.json(status);
        });
        g.route("GET", "/e-services/P25\\.01/rest/adgs/(category-types|branches|categories|free-places2)", (call, m) -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : g.records("adgs-" + m.group(1))) {
                JsonObject r = e.getAsJsonObject();
                if (Gateway.query(call).isEmpty() || Gateway.query(call).containsValue(r.has("catType") ? r.get("catType").getAsString() : r.get("branchCode").getAsString())) {
                    found.add(r);
                }
            }
            return Gateway.json(found);
        });
        g.route("POST", "/e-services/P25\\.01/rest/app/send", (call, m) -> {
            if (g.iin(call) == null || adgsRegistration(g, g.iin(call)) != null) {
                return Gateway.error(g.iin(call) == null ? 401 : 400, "not allowed");
            }
            JsonObject reply = file(g, call, "P25.01", new JsonObject());
            JsonObject process = new JsonObject();
            process.addProperty("requestNumber", "ADGS-" + reply.get("requestNumber").getAsString());
            process.addProperty("status", "WAIT_FOR_APPROVAL");
            JsonObject request = g.find("serviceRequests", "requestNumber", reply.get("requestNumber").getAsString());
            request.add("approvalProcessInfos", new JsonArray());
            request.getAsJsonArray("approvalProcessInfos").add(process);
            return Gateway.json(reply);
        });
        g.route("POST", "/e-services/P25\\.01/rest/process/send/(\\d+)/([^/]+)", (call, m) -> {
            JsonObject request = adgsRegistration(g, g.iin(call));
            JsonObject process = request == null ? null : request.getAsJsonArray("approvalProcessInfos").get(0).getAsJsonObject();
            if (process == null || !request.get("requestNumber").getAsString().equals(m.group(1)) || !process.get("requestNumber").getAsString().equals(m.group(2))
                    || !Gateway.body(call).get("actionCode").getAsString().equals("REJECT")) {
                return Gateway.error(404, "no such registration");
            }
            process.addProperty("status", "CANCELED");
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            return Gateway.json(reply);
        });
        g.route("GET", "/e-services/P25\\.10/rest/app/(regions|programs)", (call, m) -> {
            JsonObject reply = new JsonObject();
            reply.add(m.group(1), g.store.get("test-" + m.group(1)));
            return Gateway.json(reply);
        });
        g.route("GET", "/e-services/P25\\.10/rest/app/test-availability", (call, m) -> {
            JsonObject booking = booking(g, g.iin(call), Gateway.query(call).get("programCode"));
            JsonObject result = new JsonObject();
            result.addProperty("razreshTest", booking == null);
            result.addProperty("codeOtv", booking == null ? "0" : "3");
            result.add("timeTest", booking == null ? null : booking.get("timeTest"));
            JsonObject reply = info(new JsonObject());
            reply.add("result", result);
            return Gateway.json(reply);
        });
        g.route("GET", "/e-services/P25\\.10/rest/app/schedule", (call, m) -> {
            JsonArray dates = new JsonArray();
            for (JsonElement e : g.records("test-schedules")) {
                if (e.getAsJsonObject().get("programCode").getAsString().equals(Gateway.query(call).get("programCode"))
                        && e.getAsJsonObject().get("regionCode").getAsString().equals(Gateway.query(call).get("regionCode"))) {
                    dates.add(e);
                }
            }
            JsonObject raspisanie = new JsonObject();
            raspisanie.addProperty("isRaspis", dates.size() > 0);
            raspisanie.add("dateRaspises", dates);
            JsonObject reply = info(new JsonObject());
            reply.add("raspisanie", raspisanie);
            return Gateway.json(reply);
        });
        g.route("POST", "/e-services/P25\\.10/rest/app/apply", (call, m) -> {
            JsonObject test = Gateway.body(call).getAsJsonObject("testirInfo");
            if (g.iin(call) == null || booking(g, g.iin(call), test.getAsJsonObject("kodProgramm").get("code").getAsString()) != null) {
                return Gateway.error(g.iin(call) == null ? 401 : 400, "not allowed");
            }
            JsonObject booking = new JsonObject();
            booking.addProperty("iin", g.iin(call));
            booking.add("programCode", test.getAsJsonObject("kodProgramm").get("code"));
            booking.add("timeTest", test.get("timeTest"));
            g.records("test-bookings").add(booking);
            return Gateway.json(file(g, call, "P25.10", new JsonObject()));
        });
        g.route("POST", "/e-services/P25\\.10/rest/app/cancel", (call, m) -> {
            JsonObject result = new JsonObject();
            result.addProperty("isOtmena", g.records("test-bookings").remove(booking(g, g.iin(call), Gateway.body(call).get("programCode").getAsString())));
            JsonObject reply = info(new JsonObject());
            reply.add("result", result);
            return Gateway.json(reply);
        });
    }

    /** The caller's P25.01 testing registration not yet canceled, or null. */
    static JsonObject adgsRegistration(Gateway g, String iin) {
        for (JsonElement e : g.records("serviceRequests")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("prefix").getAsString().equals("P25.01") && r.get("iin").getAsString().equals(iin) && r.has("approvalProcessInfos")
                    && !r.getAsJsonArray("approvalProcessInfos").get(0).getAsJsonObject().get("status").getAsString().equals("CANCELED")) {
                return r;
            }
        }
        return null;
    }

    /** The caller's P25.10 test booking of the programme, or null. */
    static JsonObject booking(Gateway g, String iin, String programCode) {
        for (JsonElement e : g.records("test-bookings")) {
            if (e.getAsJsonObject().get("iin").getAsString().equals(iin) && e.getAsJsonObject().get("programCode").getAsString().equals(programCode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds the P25.10 answer's success info to the reply. */
    static JsonObject info(JsonObject reply) {
        JsonObject info = new JsonObject();
        info.addProperty("code", "0");
        reply.add("info", info);
        return reply;
    }

    /** The records of a kind whose field holds the parent (null: the records without the field). */
    static JsonArray children(Gateway g, String kind, String field, String parent) {
        JsonArray items = new JsonArray();
        for (JsonElement e : g.records(kind)) {
            JsonElement p = e.getAsJsonObject().get(field);
            if (java.util.Objects.equals(parent, p == null ? null : p.getAsString())) {
                items.add(e);
            }
        }
        return items;
    }

    /** Whether the record and the query have the same value of the field, ignoring case. */
    static boolean same(JsonObject record, JsonObject query, String field) {
        return record.has(field) && query.has(field) && record.get(field).getAsString().equalsIgnoreCase(query.get(field).getAsString());
    }

    /** Files a look-up as a completed request of the caller (so it can be rated) and returns a copy of the answer with its number. */
    static JsonObject file(Gateway g, Gateway.Call call, String prefix, JsonObject answer) {
        JsonObject request = new JsonObject();
        request.addProperty("requestNumber", String.valueOf(300000000000L + g.records("serviceRequests").size()));
        request.addProperty("prefix", prefix);
        request.addProperty("iin", String.valueOf(g.iin(call)));
        request.addProperty("status", "APPROVED");
        request.addProperty("updatedDate", System.currentTimeMillis());
        request.add("body", Gateway.body(call));
        g.records("serviceRequests").add(request);
        JsonObject reply = answer.deepCopy();
        reply.add("requestNumber", request.get("requestNumber"));
        return reply;
    }
}
