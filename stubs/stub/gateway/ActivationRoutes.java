/*
 * Registers handlers on the gateway after activation.json is loaded, and these handlers read and
 * change its shared record lists: accounts, citizens, loginXml, otps, mobileCitizens and
 * loginStatistics. An EDS login must follow a GET of xmlgen for the same IIN, because the posted
 * certificate text has to contain that challenge's nonce and the signer must be a known citizen;
 * the challenge record is removed once the login succeeds. Device register or update accepts a
 * number that differs from the stored device's number, or any number for a new device, only after
 * generate-pin and then validate-pin have marked that number's otps record as validated for the
 * same IIN. The session-bound routes take the caller's IIN from g.iin(call).
 */
package stub.gateway;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The gateway stand-in's endpoints of activation, login and session: SSO tickets by password or by
 * an XML signed with an EDS key, the device registry (mobileCitizens of activation.json), SMS PINs, new accounts.
 */
final class ActivationRoutes {

    private ActivationRoutes() {
    }

    static void install(Gateway g) {
        g.load("activation.json");
        g.route("POST", "/mobilev2sso/login/(password|eds)", (call, m) -> {
            Map<String, String> form = Gateway.form(call.body);
            if (form.containsKey("ticket")) {
                // Prolongation: the ticket must still be known and belong to the user.
                if (!form.get("username").equals(g.tickets.get(form.get("ticket")))) {
                    return Gateway.error(401, "session expired");
                }
                return Gateway.json(login(100, null, form.get("username")));
            }
            String iin;
            if (m.group(1).equals("eds")) {
                iin = Gateway.signer(form.get("certificate"));
                JsonObject xml = iin == null ? null : g.find("loginXml", "iin", iin);
                if (xml == null || g.find("citizens", "iin", iin) == null || !form.get("certificate").contains(xml.get("nonce").getAsString())) {
                    return Gateway.json(login(400, "signature not accepted", iin));
                }
                g.records("loginXml").remove(xml);
            } else {
                iin = form.get("username");
                JsonObject account = g.find("accounts", "iin", iin);
                if (account == null || !account.get("password").getAsString().equals(form.get("password"))) {
                    // The older login form (with a session header) reads the status; the newer one the code.
                    return call.headers.containsKey("X-egov-mobile-sso") ? Gateway.error(401, "invalid")
                            : Gateway.json(login(104, "invalid IIN or password", iin));
                }
            }
            JsonObject login = login(100, null, iin);
            login.addProperty("ticket", g.issueTicket(iin));
            login.addProperty("lvl", m.group(1).equals("eds") ? "2" : "1");
            return Gateway.json(login);
        });
        g.route("GET", "/mobilev2sso/login/xmlgen", (call, m) -> {
            String iin = new String(java.util.Base64.getDecoder().decode(call.headers.getFirst("code")));
            // A new challenge replaces the one the user left unsigned.
            JsonObject earlier = g.find("loginXml", "iin", iin);
            if (earlier != null) {
                g.records("loginXml").remove(earlier);
            }
            JsonObject issued = new JsonObject();
            issued.addProperty("iin", iin);
            issued.addProperty("nonce", UUID.randomUUID().toString());
            g.records("loginXml").add(issued);
            JsonObject reply = new JsonObject();
            reply.addProperty("xml", "<login><iin>" + iin + "</iin><nonce>" + issued.get("nonce").getAsString() + "</nonce></login>");
            return Gateway.json(reply);
        });
        g.route("POST", "/login-statistic", (call, m) -> {
            g.records("loginStatistics").add(Gateway.body(call));
            JsonObject reply = new JsonObject();
            reply.addProperty("statusCode", "200");
            reply.addProperty("statusMessage", "saved");
            return Gateway.json(reply);
        });
        g.route("GET", "/cdb-adapter/mobilecitizen/getinfobyiin/(\\d+)", (call, m) -> {
            if (!m.group(1).equals(g.iin(call))) {
                return Gateway.error(401, "unauthorized");
            }
            JsonObject device = g.find("mobileCitizens", "iin", m.group(1));
            if (device == null) {
                return new Gateway.Reply(204, "");
            }
            JsonObject info = new JsonObject();
            info.addProperty("isExists", true);
            info.addProperty("isEnabled", device.get("enabled").getAsBoolean());
            info.addProperty("iin", m.group(1));
            info.addProperty("msisdn", device.get("msisdn").getAsString());
            JsonObject deviceInfo = new JsonObject();
            for (String field : new String[] {"appId", "dateOfInstallation", "imei", "osVersion", "smsChannel", "pushChannel"}) {
                deviceInfo.add(field, device.get(field));
            }
            info.add("deviceInfo", deviceInfo);
            JsonObject confirmation = new JsonObject();
            confirmation.addProperty("isConfirmed", device.get("confirmed").getAsBoolean());
            info.add("confirmationInfo", confirmation);
            return Gateway.json(info);
        });
        g.route("POST", "/cdb-adapter/mobilecitizen/(register|update)", (call, m) -> {
            JsonObject request = Gateway.body(call);
            String iin = g.iin(call);
            String xml = request.get("requestXml").getAsString();
            if (iin == null || !request.has("msisdn")) {
                return Gateway.error(iin == null ? 401 : 400, "not accepted");
            }
            JsonObject device = g.find("mobileCitizens", "iin", iin);
            boolean signed = xml.contains("Signature>");
            JsonObject pin = g.find("otps", "msisdn", request.get("msisdn").getAsString());
            boolean confirmed = pin != null && pin.get("iin").getAsString().equals(iin) && pin.has("validated");
            JsonObject reply = new JsonObject();
            if (!iin.equals(request.get("iin").getAsString()) || signed && !iin.equals(Gateway.signer(xml)) || !xml.contains("<iin>" + iin + "</iin>")
                    || (device == null) != m.group(1).equals("register")
                    || !confirmed && (device == null || !device.get("msisdn").equals(request.get("msisdn")))) {
                reply.addProperty("error", true);
                reply.addProperty("errorCode", 500);
                reply.addProperty("errorMessage", "request not accepted");
                return Gateway.json(reply);
            }
            if (device == null) {
                device = new JsonObject();
                device.addProperty("iin", iin);
                device.addProperty("enabled", true);
                device.addProperty("dateOfInstallation", System.currentTimeMillis());
                g.records("mobileCitizens").add(device);
            }
            device.add("msisdn", request.get("msisdn"));
            device.addProperty("confirmed", confirmed || device.has("confirmed") && device.get("confirmed").getAsBoolean());
            device.addProperty("certified", signed || device.has("certified") && device.get("certified").getAsBoolean());
            for (String field : new String[] {"appId", "imei", "osVersion", "smsChannel", "pushChannel"}) {
                Matcher value = Pattern.compile("<" + field + ">([^<]*)<").matcher(xml);
                if (value.find()) {
                    device.addProperty(field, value.group(1));
                }
            }
            reply.addProperty("iin", iin);
            reply.add("msisdn", request.get("msisdn"));
            if (m.group(1).equals("register")) {
                reply.addProperty("error", false);
                reply.addProperty("errorCode", 201);
            }
            return Gateway.json(reply);
        });
        g.route("POST", "/security/otp/(generate|validate)-pin", (call, m) -> {
            JsonObject otp = Gateway.body(call);
            String msisdn = otp.get("msisdn").getAsString();
            if (!otp.get("iin").getAsString().equals(g.iin(call))) {
                return Gateway.error(403, "not signed in");
            }
            if (!msisdn.matches("77\\d{9}")) {
                return Gateway.error(404, "no operator");
            }
            JsonObject sent = g.find("otps", "msisdn", msisdn);
            if (m.group(1).equals("generate")) {
                g.records("otps").remove(sent);
                sent = otp.deepCopy();
                sent.addProperty("pin", String.format("%04d", new java.util.Random().nextInt(10000)));
                g.records("otps").add(sent);
            } else if (sent == null || !sent.get("iin").equals(otp.get("iin")) || !sent.get("pin").equals(otp.get("pin"))) {
                return Gateway.error(400, "invalid pin");
            } else {
                sent.addProperty("validated", true);
            }
            otp.remove("pin");
            return Gateway.json(otp);
        });
        // The text of the SMS that the PIN's number receives.
        g.route("GET", "/security/otp/(\\d+)/(\\d+)", (call, m) -> {
            JsonObject sent = g.find("otps", "msisdn", m.group(2));
            return sent == null || !sent.get("iin").getAsString().equals(g.iin(call)) ? Gateway.error(404, "no pin")
                    : new Gateway.Reply(200, sent.get("pin").getAsString());
        });
        g.route("GET", "/pc-v2-adapter/?", (call, m) -> {
            JsonObject citizen = g.find("citizens", "iin", g.iin(call));
            if (citizen == null) {
                return Gateway.error(401, "unauthorized");
            }
            JsonObject profile = new JsonObject();
            profile.add("iin", citizen.get("iin"));
            profile.add("firstname", citizen.get("firstName"));
            profile.add("lastname", citizen.get("lastName"));
            profile.add("patronymic", citizen.get("middleName"));
            profile.add("birthDateStr", citizen.get("birthDate"));
            profile.add("genderCode", citizen.get("gender"));
            JsonObject reply = new JsonObject();
            reply.add("responseInfo", info(100));
            reply.add("profile", profile);
            return Gateway.json(reply);
        });
        g.route("GET", "/pc-v2-adapter/avatar", (call, m) -> {
            JsonObject citizen = g.find("citizens", "iin", g.iin(call));
            JsonObject reply = new JsonObject();
            reply.add("responseInfo", info(citizen == null ? 103 : citizen.has("avatar") ? 100 : 101));
            if (citizen != null && citizen.has("avatar")) {
                reply.add("imageBase64", citizen.get("avatar"));
            }
            return Gateway.json(reply);
        });
        g.route("POST", "/forgot-password/registerNewUser", (call, m) -> {
            JsonObject user = Gateway.body(call);
            String iin = user.get("userName").getAsString();
            int code = g.find("citizens", "iin", iin) == null ? 3 : g.find("accounts", "iin", iin) != null ? 2 : 0;
            if (code == 0) {
                JsonObject account = new JsonObject();
                account.addProperty("iin", iin);
                account.add("password", user.get("password"));
                account.add("email", user.getAsJsonObject("userProfile").get("email"));
                g.records("accounts").add(account);
            }
            JsonObject message = new JsonObject();
            message.addProperty("ru", code == 3 ? "ИИН не найден" : code == 2 ? "Учетная запись уже есть" : "");
            message.add("kz", message.get("ru"));
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.add("message", message);
            user.remove("password");
            user.add("error", error);
            return Gateway.json(user);
        });
        g.route("GET", "/remindPassword", (call, m) -> {
            JsonObject account = g.find("accounts", "iin", Gateway.query(call).get("userName"));
            if (account == null) {
                return Gateway.error(404, "user not found");
            }
            account.addProperty("resetRequested", true);
            return new Gateway.Reply(200, "sent");
        });
    }

    private static JsonObject info(int code) {
        JsonObject info = new JsonObject();
        info.addProperty("code", code);
        return info;
    }

    private static JsonObject login(int code, String message, String iin) {
        JsonObject login = new JsonObject();
        login.addProperty("code", code);
        login.addProperty("message", message);
        login.addProperty("iinbin", iin);
        return login;
    }
}
