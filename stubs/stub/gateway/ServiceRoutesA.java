package stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The gateway stand-in's endpoints of e-services K10.01 to P20.50. */
final class ServiceRoutesA {

    /** The prefixes of this area, as a path group. */
    static final String P = "/e-services/(K10\\.0[1-4]|P1\\.(?:10|21|27)|P2\\.(?:03|04|30)|P3\\.(?:05|061|08|14)|P5\\.1[14]"
            + "|P6\\.(?:04|08|24|31)|P7\\.0[1-3]|P10\\.01|P20\\.(?:30|45p?|46|47|50))";

    private ServiceRoutesA() {
    }

    static void install(Gateway g) {
        g.load("servicesA.json");
        g.route("GET", "/e-services/K10\\.01/rest/payment-center/cities", (call, m) -> {
            JsonArray cities = new JsonArray();
            for (JsonElement city : g.records("paymentCities")) {
                JsonObject c = city.getAsJsonObject().deepCopy();
                c.remove("centres");
                cities.add(c);
            }
            return Gateway.json(cities);
        });
        g.route("GET", "/e-services/K10\\.01/rest/payment-center/city/([^/]+)", (call, m) -> {
            JsonObject city = g.find("paymentCities", "code", m.group(1));
            return city == null ? Gateway.error(404, "no such city") : Gateway.json(city.get("centres"));
        });
        g.route("POST", "/e-services/K10\\.01/rest/payment-center/get-receipts", (call, m) -> {
            JsonObject q = Gateway.body(call);
            JsonObject account = g.find("paymentAccounts", "customerId", q.get("customerId").getAsString());
            if (account == null || !account.get("paymentCenterType").equals(q.get("paymentCenterType"))) {
                return Gateway.error(404, "no such account");
            }
            JsonObject receipts = account.deepCopy();
            receipts.addProperty("customerFio", fio(g, account.get("iin").getAsString()));
            return Gateway.json(receipts);
        });
        g.route("GET", P + "/rest/dictionary/(?:linear|hierarchical)/(\\w+)", (call, m) -> {
            JsonElement all = g.store.getAsJsonObject("linearA").get(m.group(2));
            String attribute = Gateway.query(call).get("attribute");
            JsonArray items = new JsonArray();
            for (JsonElement e : all == null ? new JsonArray() : all.getAsJsonArray()) {
                if (attribute == null || String.valueOf(Gateway.query(call).get("value")).equals(
                        e.getAsJsonObject().has(attribute) ? e.getAsJsonObject().get(attribute).getAsString() : null)) {
                    items.add(e);
                }
            }
            return all == null ? Gateway.error(404, "no such dictionary") : Gateway.json(items(items));
        });
        g.route("GET", "/e-services/P2\\.30/rest/dictionary/knp-p230", (call, m) -> Gateway.json(g.records("knpA")));
        g.route("GET", P + "/rest/dictionary/hierarchical", (call, m) -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : g.records("taxStructures")) {
                if (e.getAsJsonObject().get("parentId").getAsString().equals(Gateway.query(call).get("parentId"))) {
                    items.add(e);
                }
            }
            return Gateway.json(items(items));
        });
        g.route("GET", P + "/rest/dictionary-knp/hierarchical/(\\d+)", (call, m) -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : g.records("knpA")) {
                if (e.getAsJsonObject().get("parentId").getAsString().equals(m.group(2))) {
                    items.add(e);
                }
            }
            return Gateway.json(items);
        });
        g.route("GET", P + "/rest/dictionary/static-cost-data", (call, m) -> {
            JsonObject cost = new JsonObject();
            cost.add("data", g.store.getAsJsonObject("staticCostA").get(m.group(1)));
            // add() keeps a missing fee as a JSON null, which the former null check let through as {"data":null}.
            return cost.get("data").isJsonNull() ? Gateway.error(404, "no fee") : Gateway.json(cost);
        });
        g.route("GET", P + "/rest/service-provider/name", (call, m) -> {
            JsonElement provider = g.store.getAsJsonObject("providersA").get(m.group(1).replaceAll("p$", ""));
            return provider == null ? Gateway.error(404, "no provider") : Gateway.json(provider);
        });
        g.route("GET", P + "/rest/gbdfl/persons/(\\d+)", (call, m) -> {
            JsonObject citizen = g.find("citizens", "iin", m.group(2));
            return g.iin(call) == null ? Gateway.error(401, "no ticket")
                    : citizen == null ? Gateway.error(404, "no such person") : Gateway.json(person(citizen));
        });
        g.route("POST", P + "/rest/gbdfl/persons", (call, m) -> {
            JsonObject q = Gateway.body(call);
            JsonArray persons = new JsonArray();
            for (JsonElement e : g.records("citizens")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("lastName").getAsString().equalsIgnoreCase(q.get("lastName").getAsString())
                        && c.get("firstName").getAsString().equalsIgnoreCase(q.get("firstName").getAsString())) {
                    persons.add(person(c));
                }
            }
            JsonObject found = new JsonObject();
            found.add("persons", persons);
            return persons.size() == 0 ? Gateway.error(404, "no such person") : Gateway.json(found);
        });
        g.route("POST", "/e-services/(P1\\.2[17])/rest/app/send", (call, m) -> lookup(g, call, m.group(1)));
        g.route("GET", "/e-services/P20\\.50/rest/rn/real-estate/payment-info/([^/]+)", (call, m) -> {
            JsonObject order = g.find("realEstatePayments", "orderNumber", m.group(1));
            if (order == null) {
                return Gateway.error(404, "no such order");
            }
            JsonObject info = order.deepCopy();
            info.addProperty("fio", fio(g, order.get("iin").getAsString()));
            return Gateway.json(info);
        });
        g.route("GET", "/e-services/P5\\.11/rest/ais-gzk/cadastral/([^/]+)/(\\d+)", (call, m) -> {
            JsonObject land = g.find("cadastres", "cadastralNumber", m.group(1));
            return land == null || !land.get("iin").getAsString().equals(m.group(2))
                    ? Gateway.error(404, "no such land plot") : Gateway.json(land);
        });
        g.route("GET", "/e-services/P7\\.0[12]/rest/mz/(patient-address|health-profiles)/(\\d+)", (call, m) -> {
            JsonObject patient = g.find("patients", "iin", m.group(2));
            return patient == null ? Gateway.error(404, "not a patient") : Gateway.json(patient);
        });
        g.route("GET", P + "/rest/rn/dictionary/address/?(\\d*)", (call, m) -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : g.records("addressesA")) {
                if (e.getAsJsonObject().get("parent").getAsString().equals(m.group(2).isEmpty() ? "0" : m.group(2))) {
                    items.add(e);
                }
            }
            return Gateway.json(items(items));
        });
        g.route("GET", P + "/rest/zags/child/(\\d+)/(\\d+)", (call, m) -> {
            boolean child = false;
            for (JsonElement e : g.records("childrenA")) {
                child |= e.getAsJsonObject().get("childIin").getAsString().equals(m.group(2))
                        && e.getAsJsonObject().get("parentIin").getAsString().equals(m.group(3));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("isChild", child);
            return Gateway.json(reply);
        });
        g.route("POST", "/e-services/(P2\\.0[34])/rest/app/app-details", (call, m) -> {
            JsonObject spouse = Gateway.body(call).getAsJsonObject("spouseFio");
            int records = 0;
            for (JsonElement e : g.records("citizens")) {
                records += e.getAsJsonObject().get("lastName").getAsString().equalsIgnoreCase(spouse.get("surname").getAsString())
                        && e.getAsJsonObject().get("firstName").getAsString().equalsIgnoreCase(spouse.get("name").getAsString()) ? 1 : 0;
            }
            JsonObject details = new JsonObject();
            details.addProperty("appType", g.store.getAsJsonObject("staticCostA").has(m.group(1)) ? "PAYABLE" : "FREE");
            details.addProperty("birthRecords", records);
            return Gateway.json(details);
        });
        g.route("GET", "/e-services/K10\\.03/rest/telecom/receipt-by-phone/(\\d+)", (call, m) -> {
            JsonObject receipt = g.find("telecomReceipts", "phoneNumber", m.group(1));
            return receipt == null ? Gateway.error(404, "no bill for this number") : Gateway.json(receipt);
        });
        g.route("GET", "/e-services/P2\\.30/rest/request-states/([^/]+)/application", (call, m) -> {
            JsonObject request = g.find("serviceRequests", "requestNumber", m.group(1));
            JsonObject body = request == null ? null : request.getAsJsonObject("body");
            if (body == null || !g.iin(call).equals(body.get("futureSpouseUin").getAsString())) {
                return Gateway.error(404, "no such application");
            }
            JsonObject first = new JsonObject();
            first.add("requestNumber", request.get("requestNumber"));
            first.add("declarantUin", body.get("declarantUin"));
            first.add("recipientUin", body.get("futureSpouseUin"));
            first.add("requestP230", new JsonObject());
            first.getAsJsonObject("requestP230").add("zagsCode", body.get("zagsCode"));
            JsonObject state = request.deepCopy();
            state.addProperty("serializedApplication", first.toString());
            return Gateway.json(state);
        });
        // The days the registry office offers the future spouse of a P2.30 application to the caller: a month after it was filed, and the day after.
        g.route("GET", "/marriage-dates", (call, m) -> {
            JsonObject application = null;
            for (JsonElement e : g.records("serviceRequests")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("prefix").getAsString().equals("P2.30") && r.has("body") && r.getAsJsonObject("body").has("futureSpouseUin")
                        && r.getAsJsonObject("body").get("futureSpouseUin").getAsString().equals(g.iin(call))) {
                    application = r;
                }
            }
            if (application == null) {
                return Gateway.error(404, "no marriage application to you");
            }
            long filed = application.has("appCreationDate") ? application.get("appCreationDate").getAsLong()
                    : application.has("updatedDate") ? application.get("updatedDate").getAsLong() : System.currentTimeMillis();
            java.time.LocalDate first = java.time.Instant.ofEpochMilli(filed).atZone(java.time.ZoneId.systemDefault()).toLocalDate().plusMonths(1);
            JsonArray dates = new JsonArray();
            for (java.time.LocalDate day : new java.time.LocalDate[] {first, first.plusDays(1)}) {
                dates.add(day.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
            }
            JsonObject reply = new JsonObject();
            reply.add("marriageDates", dates);
            return Gateway.json(reply);
        });
        g.route("GET", "/e-services/P7\\.02/rest/mz/(medical-service|doctors|reception-intervals)", (call, m) -> {
            java.util.Map<String, String> q = Gateway.query(call);
            JsonObject clinic = g.find("clinicSchedules", "moId", q.get("mo_id"));
            JsonArray found = new JsonArray();
            String kind = m.group(1).equals("medical-service") ? "services" : m.group(1).equals("doctors") ? "doctors" : "intervals";
            for (JsonElement e : clinic == null ? new JsonArray() : clinic.getAsJsonArray(kind)) {
                JsonObject o = e.getAsJsonObject();
                if ((!o.has("serviceId") || o.get("serviceId").getAsString().equals(q.get("service_id")))
                        && (!o.has("doctorId") || o.get("doctorId").getAsString().equals(q.get("doctor_id")))) {
                    found.add(o);
                }
            }
            return Gateway.json(found);
        });
        g.route("POST", "/e-services/P7\\.02/rest/app/send", (call, m) -> {
            JsonObject q = Gateway.body(call);
            JsonObject clinic = g.find("clinicSchedules", "moId", q.get("moId").getAsString());
            for (JsonElement e : g.iin(call) == null || clinic == null ? new JsonArray() : clinic.getAsJsonArray("intervals")) {
                JsonObject interval = e.getAsJsonObject();
                if (interval.get("id").getAsString().equals(q.get("receptionIntervalId").getAsString()) && interval.get("freely").getAsBoolean()) {
                    interval.addProperty("freely", false);
                    JsonObject request = new JsonObject();
                    request.addProperty("requestNumber", "A" + (100000 + g.records("requestsA").size()));
                    g.records("requestsA").add(q);
                    request.addProperty("prefix", "P7.02");
                    request.addProperty("iin", g.iin(call));
                    request.addProperty("status", "APPROVED");
                    request.add("body", q);
                    g.records("serviceRequests").add(request);
                    JsonObject reply = new JsonObject();
                    reply.add("requestNumber", request.get("requestNumber"));
                    return Gateway.json(reply);
                }
            }
            return Gateway.error(400, "the time is not free");
        });
        g.route("GET", P + "/rest/current-user", (call, m) -> {
            JsonObject citizen = g.find("citizens", "iin", g.iin(call));
            if (citizen == null) {
                return Gateway.error(401, "no ticket");
            }
            JsonObject person = person(citizen);
            person.addProperty("fullName", fio(g, g.iin(call)));
            person.add("registryAddress", g.find("registryAddresses", "iin", g.iin(call)));
            JsonObject user = new JsonObject();
            user.add("uin", citizen.get("iin"));
            user.add("availability", new JsonObject());
            user.getAsJsonObject("availability").addProperty("available", true);
            user.add("info", new JsonObject());
            user.getAsJsonObject("info").add("person", person);
            return Gateway.json(user);
        });
        g.route("GET", "/e-services/P7\\.03/rest/mz/territory-states", (call, m) -> Gateway.json(g.records("territoryStates")));
        g.route("GET", "/e-services/P7\\.03/rest/mz/attachment-causes", (call, m) -> Gateway.json(g.records("attachmentCauses")));
        g.route("GET", "/e-services/P7\\.03/rest/mz/health-care-orgs/(\\d+)", (call, m) -> {
            JsonArray orgs = new JsonArray();
            for (JsonElement e : g.records("healthCareOrgs")) {
                if (e.getAsJsonObject().get("territory").getAsString().equals(m.group(1))) {
                    orgs.add(e);
                }
            }
            return Gateway.json(orgs);
        });
    }

    /** A look-up sent as a request (P1.21 entrepreneur data, P1.27 tax arrears): kept, answered from the registry. */
    private static Gateway.Reply lookup(Gateway g, Gateway.Call call, String prefix) {
        if (g.iin(call) == null) {
            return Gateway.error(401, "no ticket");
        }
        JsonObject q = Gateway.body(call);
        q.addProperty("prefix", prefix);
        q.addProperty("requestNumber", "A" + (100000 + g.records("requestsA").size()));
        g.records("requestsA").add(q);
        JsonObject reply = new JsonObject();
        reply.add("requestNumber", q.get("requestNumber"));
        JsonObject data = g.find(prefix.equals("P1.21") ? "entrepreneurs" : "taxArrears", "iin", q.get("requestedIin").getAsString());
        if (data == null) {
            reply.addProperty("errorCode", "err.code.006");
            return new Gateway.Reply(400, reply.toString());
        }
        reply.add("businessData", data);
        return Gateway.json(reply);
    }

    static JsonObject items(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    static String fio(Gateway g, String iin) {
        JsonObject c = g.find("citizens", "iin", iin);
        return c.get("lastName").getAsString() + " " + c.get("firstName").getAsString() + " " + c.get("middleName").getAsString();
    }

    /** A registry citizen as the short person record. */
    static JsonObject person(JsonObject c) {
        JsonObject name = new JsonObject();
        name.add("firstName", c.get("firstName"));
        name.add("lastName", c.get("lastName"));
        name.add("middleName", c.get("middleName"));
        JsonObject p = new JsonObject();
        p.add("iin", c.get("iin"));
        p.add("name", name);
        p.add("gender", c.get("gender"));
        p.addProperty("dateOfBirth", java.time.LocalDate.parse(c.get("birthDate").getAsString()).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli());
        p.addProperty("status", "ALIVE");
        p.addProperty("capable", true);
        p.addProperty("hasActualDocuments", true);
        return p;
    }
}
