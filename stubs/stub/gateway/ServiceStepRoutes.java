package stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The gateway stand-in's endpoints of the steps every e-service shares: sign, status, rate, pay, contracts.
 * A signed or paid application becomes a record of "serviceRequests" (requestNumber, prefix, iin, status, ...):
 * a known declarant gets APPROVED with a result document, an unknown one REJECTED; a payment waits until its page
 * (the bank's, served here) is paid. Other areas may add their requests there; request-states reads them, also
 * for an approver named in the request's approvalProcessInfos.
 */
final class ServiceStepRoutes {

    private static final String SB = "/e-services/([^/]+)/rest";

    private ServiceStepRoutes() {
    }

    static void install(Gateway g) {
        g.load("steps.json");
        g.route("GET", SB + "/app/verification-types", (call, m) -> {
            JsonObject citizen = g.find("citizens", "iin", Gateway.query(call).get("uin"));
            if (g.iin(call) == null || citizen == null) {
                return g.iin(call) == null ? Gateway.error(401, "no session") : Gateway.error(404, "person not found");
            }
            JsonArray types = new JsonArray();
            types.add("EDS");
            if (!citizen.get("phone").getAsString().isEmpty()) {
                types.add("OTP");
            }
            if (g.find("msignPhones", "iin", g.iin(call)) != null) {
                types.add("M_EDS");
            }
            JsonObject reply = new JsonObject();
            reply.add("verificationTypes", types);
            return Gateway.json(reply);
        });
        g.route("POST", SB + "/app/xml", (call, m) -> {
            if (g.iin(call) == null) {
                return Gateway.error(401, "no session");
            }
            JsonObject pending = pending(g, "signingXml", m.group(1), g.iin(call), Gateway.body(call));
            pending.addProperty("nonce", UUID.randomUUID().toString());
            JsonObject reply = new JsonObject();
            reply.addProperty("xml", "<application><service>" + m.group(1) + "</service><declarant>" + g.iin(call)
                    + "</declarant><nonce>" + pending.get("nonce").getAsString() + "</nonce></application>");
            return Gateway.json(reply);
        });
        g.route("POST", SB + "/app/send-eds", (call, m) -> {
            String xml = Gateway.body(call).get("xml").getAsString();
            Matcher nonce = Pattern.compile("<nonce>([^<]+)</nonce>").matcher(xml);
            JsonObject pending = nonce.find() ? g.find("signingXml", "nonce", nonce.group(1)) : null;
            String signer = Gateway.signer(xml);
            if (pending == null || signer == null || !signer.equals(g.iin(call)) || !signer.equals(pending.get("iin").getAsString())) {
                return Gateway.error(400, "signature not accepted");
            }
            g.records("signingXml").remove(pending);
            return Gateway.json(create(g, pending));
        });
        g.route("POST", SB + "/app/gen-otp", (call, m) -> {
            JsonObject citizen = g.find("citizens", "iin", g.iin(call));
            if (citizen == null || citizen.get("phone").getAsString().isEmpty()) {
                return Gateway.error(citizen == null ? 401 : 400, "no phone to send the code to");
            }
            g.records("serviceOtps").remove(g.find("serviceOtps", "iin", g.iin(call)));
            JsonObject sms = pending(g, "serviceOtps", m.group(1), g.iin(call), Gateway.body(call));
            sms.addProperty("phone", citizen.get("phone").getAsString());
            sms.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
            return Gateway.json(new JsonObject());
        });
        g.route("POST", SB + "/app/send-otp", (call, m) -> {
            JsonObject sms = g.iin(call) == null ? null : g.find("serviceOtps", "iin", g.iin(call));
            if (sms == null || !sms.get("prefix").getAsString().equals(m.group(1))
                    || !sms.get("code").getAsString().equals(Gateway.query(call).get("code"))) {
                return Gateway.error(400, "invalid code");
            }
            g.records("serviceOtps").remove(sms);
            return Gateway.json(create(g, sms));
        });
        g.route("GET", SB + "/app/current-user-phones", (call, m) -> {
            JsonObject phones = g.find("msignPhones", "iin", g.iin(call));
            if (g.iin(call) == null) {
                return Gateway.error(401, "no session");
            }
            JsonObject reply = new JsonObject();
            reply.add("phones", phones == null ? new JsonArray() : phones.get("phones"));
            return Gateway.json(reply);
        });
        g.route("POST", SB + "/app/send-msign", (call, m) -> {
            JsonObject phones = g.find("msignPhones", "iin", g.iin(call));
            for (JsonElement phone : phones == null ? new JsonArray() : phones.getAsJsonArray("phones")) {
                for (JsonElement certificate : phone.getAsJsonObject().getAsJsonArray("certificates")) {
                    if (phone.getAsJsonObject().get("phone_number").getAsString().equals(Gateway.query(call).get("phoneNumber"))
                            && certificate.getAsJsonObject().getAsJsonObject("subject").get("certificateSerialNumber")
                            .getAsBigDecimal().toPlainString().equals(Gateway.query(call).get("serialNumber"))) {
                        JsonObject request = create(g, pending(g, "msignSigned", m.group(1), g.iin(call), Gateway.body(call)));
                        // A payable application (paymentData in the body) goes on to the bank's page.
                        if (Gateway.body(call).has("paymentData")) {
                            request.add("transaction", awaitPayment(g, request.get("requestNumber").getAsString()));
                        }
                        return Gateway.json(request);
                    }
                }
            }
            return Gateway.error(400, "no such certificate on this phone");
        });
        g.route("GET", SB + "/request-states/([^/]+)", (call, m) -> {
            JsonObject request = g.find("serviceRequests", "requestNumber", m.group(2));
            if (request == null || !request.get("iin").getAsString().equals(g.iin(call))
                    && !String.valueOf(request.get("approvalProcessInfos")).contains("\"uin\":\"" + g.iin(call) + "\"")) {
                return Gateway.error(404, "no such request");
            }
            JsonObject state = request.deepCopy();
            if (state.get("status").getAsString().matches("APPROVED|PAID")) {
                JsonObject result = new JsonObject();
                result.addProperty("url", ResultFiles.url(g) + "/results/" + m.group(2));
                result.addProperty("name", request.get("prefix").getAsString() + " " + m.group(2) + ".pdf");
                state.add("resultsForDownload", new JsonArray());
                state.getAsJsonArray("resultsForDownload").add(result);
            }
            return Gateway.json(state);
        });
        g.route("GET", SB + "/like/([^/]+)/([^/]+)", (call, m) -> Gateway.json(vote(voteState(g, m.group(2), m.group(3)))));
        g.route("POST", SB + "/like/vote", (call, m) -> {
            JsonObject vote = Gateway.body(call);
            String state = voteState(g, vote.get("requestNumber").getAsString(), vote.get("uin").getAsString());
            if (state.equals("NOT_FOUND") || !vote.get("uin").getAsString().equals(g.iin(call))) {
                return Gateway.error(state.equals("NOT_FOUND") ? 404 : 405, "no vote");
            }
            if (state.equals("AVAILABLE")) {
                g.records("votes").add(vote);
                state = "VOTED";
            }
            return Gateway.json(vote(state));
        });
        g.route("POST", SB + "/app/send", (call, m) -> {
            if (g.iin(call) == null) {
                return Gateway.error(401, "no session");
            }
            JsonObject request = create(g, pending(g, "payments", m.group(1), g.iin(call), Gateway.body(call)));
            return Gateway.json(awaitPayment(g, request.get("requestNumber").getAsString()));
        });
        // The bank's payment page: shows the amount; its form posts back, which pays the request.
        Gateway.Handler page = (call, m) -> {
            for (JsonElement r : g.records("serviceRequests")) {
                JsonObject request = r.getAsJsonObject();
                if (request.has("paymentInformation") && request.getAsJsonObject("paymentInformation")
                        .get("transactionId").getAsString().equals(m.group(1))) {
                    if (call.method.equals("POST")) {
                        request.addProperty("status", "PAID");
                        request.addProperty("updatedDate", System.currentTimeMillis());
                        return new Gateway.Reply(200, "<html><body>Paid</body></html>");
                    }
                    JsonObject body = request.getAsJsonObject("body");
                    JsonElement amount = body.has("paymentData") ? body.getAsJsonObject("paymentData").get("amount") : body.get("amount");
                    return new Gateway.Reply(200, "<html><body><form method=\"post\">Amount: " + (amount == null ? "" : amount.getAsString())
                            + " <input type=\"submit\" value=\"Pay\"></form></body></html>");
                }
            }
            return Gateway.error(404, "no such transaction");
        };
        g.route("GET", "/payment-page/([^/]+)", page);
        g.route("POST", "/payment-page/([^/]+)", page);
        Gateway.Handler contracts = (call, m) -> {
            if (!m.group(2).equals(g.iin(call))) {
                return Gateway.error(401, "no session");
            }
            JsonArray list = new JsonArray();
            for (JsonElement c : g.records("contracts").deepCopy()) {
                JsonObject contract = c.getAsJsonObject();
                if (contract.get("prefix").getAsString().equals(m.group(1)) && contract.get("iin").getAsString().equals(m.group(2))) {
                    if (call.method.equals("DELETE") && (m.group(3).isEmpty() || m.group(3).equals(contract.get("id").getAsString()))) {
                        g.records("contracts").remove(c);
                    } else {
                        list.add(contract);
                    }
                }
            }
            if (call.method.equals("POST")) {
                JsonObject contract = pending(g, "contracts", m.group(1), m.group(2), null);
                // Numbered from a counter of the store, so that no id comes back after a delete.
                int id = g.store.has("lastContractId") ? g.store.get("lastContractId").getAsInt() + 1 : 1001;
                g.store.addProperty("lastContractId", id);
                contract.addProperty("id", id);
                contract.add("contractNumber", Gateway.body(call).get("contractValue"));
                contract.add("name", Gateway.body(call).get("name"));
                contract.add("provider", Gateway.body(call).get("provider"));
            }
            JsonObject reply = new JsonObject();
            reply.add("contracts", list);
            return Gateway.json(reply);
        };
        for (String method : new String[] {"GET", "POST", "DELETE"}) {
            g.route(method, SB + "/user/([^/]+)/data/contracts/?([^/]*)", contracts);
        }
    }

    /** A new record of the kind: what a caller posted for a service, kept until it is used. */
    private static JsonObject pending(Gateway g, String kind, String prefix, String iin, JsonObject body) {
        JsonObject record = new JsonObject();
        record.addProperty("prefix", prefix);
        record.addProperty("iin", iin);
        record.add("body", body);
        g.records(kind).add(record);
        return record;
    }

    /** Sets the filed request waiting for payment on the bank's page; returns the transaction that leads there. */
    private static JsonObject awaitPayment(Gateway g, String requestNumber) {
        JsonObject payment = new JsonObject();
        payment.addProperty("status", "NOT_INITIALIZED");
        payment.addProperty("transactionId", UUID.randomUUID().toString());
        payment.addProperty("paymentUrl", g.url() + "/payment-page/" + payment.get("transactionId").getAsString());
        JsonObject stored = g.find("serviceRequests", "requestNumber", requestNumber);
        stored.addProperty("status", "WAITING_FOR_PAYMENT");
        stored.add("paymentInformation", payment);
        JsonObject transaction = new JsonObject();
        transaction.addProperty("requestNumber", requestNumber);
        transaction.add("transactionNumber", payment.get("transactionId"));
        transaction.add("transactionCompletingUrl", payment.get("paymentUrl"));
        return transaction;
    }

    /** Files a signed application; returns its number. */
    private static JsonObject create(Gateway g, JsonObject application) {
        JsonObject body = application.getAsJsonObject("body");
        String declarant = body.has("declarantUin") ? body.get("declarantUin").getAsString() : application.get("iin").getAsString();
        JsonObject citizen = g.find("citizens", "iin", declarant);
        JsonObject request = pending(g, "serviceRequests", application.get("prefix").getAsString(), application.get("iin").getAsString(), body);
        request.addProperty("requestNumber", String.valueOf(100000000000L + g.records("serviceRequests").size()));
        request.addProperty("status", citizen == null ? "REJECTED" : "APPROVED");
        request.addProperty("updatedDate", System.currentTimeMillis());
        request.addProperty("declarantIdentificationNumber", declarant);
        if (citizen != null) {
            request.addProperty("declarantName", citizen.get("lastName").getAsString() + " " + citizen.get("firstName").getAsString());
        }
        JsonObject reply = new JsonObject();
        reply.add("requestNumber", request.get("requestNumber"));
        return reply;
    }

    private static String voteState(Gateway g, String requestNumber, String iin) {
        JsonObject request = g.find("serviceRequests", "requestNumber", requestNumber);
        if (request == null) {
            return "NOT_FOUND";
        }
        for (JsonElement vote : g.records("votes")) {
            if (vote.getAsJsonObject().get("requestNumber").getAsString().equals(requestNumber)) {
                return "VOTED";
            }
        }
        return request.get("iin").getAsString().equals(iin) && request.get("status").getAsString().matches("APPROVED|REJECTED|PAID")
                ? "AVAILABLE" : "DENIED";
    }

    private static JsonObject vote(String state) {
        JsonObject reply = new JsonObject();
        reply.addProperty("voteState", state);
        return reply;
    }
}
