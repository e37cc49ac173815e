/*
 * Opens each listed e-service from its catalog intent, fills its form through pickers, dialogs and
 * text fields, and checks what the screen shows or what the service sent to the Gateway. open
 * stores the Gateway's call count in the static mark before logging in. sent and last search only
 * calls made after that point, so open, or setting mark by hand, must come before them. choose
 * finds list items in whichever shown dialog holds them, find locates a view of a type within a
 * hierarchy, and signByCode joins a button press, the OTP choice, the gen-otp body and the wait
 * for the code field.
 */
package com.prilaro.kazakhstan.egov.fragment;

import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.dialogText;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilaro.kazakhstan.egov.Host;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.gateway.Gateway;

/** The e-services K10.01 to P20.50, each opened from the catalog by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ServicesAJobsTest {

    /**
     * Runs after each test and hands teardown to Host.forget, undoing what open set up through
     * Host.
     */
    @After
    public void forget() {
        Host.forget();
    }

    /**
     * The IIN every service is opened with; many tests check that it comes back in the request
     * body as the declarant field.
     */
    static final String IIN = "870101300123";

    /** The number of requests the stand-in had received when the service was opened. */
    static int mark;

    /** Opens the service as the catalog does, for a logged-in user. */
    static Activity open(String code) {
        // mark is taken before login, so requests made while logging in also count as after it.
        mark = Host.gateway().calls.size();
        Host.login(RuntimeEnvironment.getApplication(), IIN);
        return Host.launch(ServiceListManager.getServiceIntentInternal(RuntimeEnvironment.getApplication(), code));
    }

    /** Opens a picker's list and clicks the item showing the label. */
    static void pick(Activity a, int picker, String label) {
        pick(a.findViewById(picker), label);
    }

    static void pick(View picker, String label) {
        // Waits until the picker is both enabled and shown before clicking it, then lets choose
        // find the label in the dialog that opens.
        Host.until(() -> picker.isEnabled() && picker.isShown());
        picker.performClick();
        choose(label);
    }

    /** Clicks the item showing the label in the list of the newest open dialog holding it (a late reply to an earlier test may open another on top). */
    static void choose(String label) {
        ListView[] list = new ListView[1];
        // Holder arrays let the waiting lambda report back which list and row it found; -1 means
        // nothing found yet.
        int[] at = {-1};
        Host.until(() -> {
            // Scans every dialog Robolectric recorded and skips those no longer showing. In each
            // dialog, only the first ListView in the decor view hierarchy is searched. Later
            // matches overwrite earlier ones, so the last matching row of the last matching dialog
            // in getShownDialogs order is clicked.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                ListView l = d.isShowing() ? find(d.getWindow().getDecorView(), ListView.class) : null;
                for (int i = 0; l != null && i < l.getAdapter().getCount(); i++) {
                    // Matching is by substring of String.valueOf of the adapter item, so a label
                    // can be part of a longer row; for example, the label " - " used for the
                    // appointment time matches any row containing that separator.
                    if (String.valueOf(l.getAdapter().getItem(i)).contains(label)) {
                        list[0] = l;
                        at[0] = i;
                    }
                }
            }
            return at[0] >= 0;
        });
        // Clicks through the ListView's shadow, which fires the item-click handling for that
        // position.
        shadowOf(list[0]).performItemClick(at[0]);
    }

    /** Signs the service's request by SMS code: returns what the service sent to have the code made, once the code is asked for. */
    static JsonObject signByCode(Activity a, int button, String prefix) {
        // The id may name a container rather than the button, so find takes the view itself if it
        // is a Button, or else the first Button inside it.
        View b = find(a.findViewById(button), android.widget.Button.class);
        Host.until(() -> b.isEnabled());
        b.performClick();
        choose("OTP");
        // Waits for the gen-otp request under the service's prefix and keeps its body for the
        // caller's assertions; only after that does the code field get awaited.
        JsonObject sent = sent(prefix + "/rest/app/gen-otp");
        Host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etPassword) != null);
        return sent;
    }

    /**
     * Depth-first search: returns the view itself when it is of the type, otherwise the first
     * match among its children in child order, and null if nothing in the subtree matches.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Sets text on any TextView by id, EditText included, without waiting, so the view must
     * already exist.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The body of the last request the stand-in received on a path ending so since the service was opened. */
    static JsonObject sent(String pathEnd) {
        // Waits for a call ending in pathEnd, then parses that call's body as a JSON object; last
        // is called again, so a newer matching call arriving in between is the one parsed.
        Host.until(() -> last(pathEnd) != null);
        return JsonParser.parseString(last(pathEnd).body).getAsJsonObject();
    }

    static Gateway.Call last(String pathEnd) {
        Gateway g = Host.gateway();
        synchronized (g) {
            // Walks from the newest call down to mark under the gateway's monitor, so the most
            // recent match wins; calls before mark are never returned.
            for (int i = g.calls.size() - 1; i >= mark; i--) {
                if (g.calls.get(i).path.endsWith(pathEnd)) {
                    return g.calls.get(i);
                }
            }
        }
        return null;
    }

    @Test
    public void paymentCentreReceiptsByAccount() {
        // City is picked before payment centre, and the account must produce a receipt showing
        // 2300.5.
        Activity a = open("K10.01");
        pick(a, R.id.city_picker, "Almaty");
        pick(a, R.id.city_payment_center, "Alseco");
        type(a, R.id.account_number, "1002003");
        a.findViewById(R.id.show_receipt_button).performClick();
        shows(a, "2300.5");
    }

    @Test
    public void unknownAccountIsNotFound() {
        // Same path with account 999, which must end in the bill_number_info_not_found message.
        Activity a = open("K10.01");
        pick(a, R.id.city_picker, "Almaty");
        pick(a, R.id.city_payment_center, "Alseco");
        type(a, R.id.account_number, "999");
        a.findViewById(R.id.show_receipt_button).performClick();
        shows(a, a.getString(R.string.bill_number_info_not_found));
    }

    @Test
    public void mobileTopUp() {
        Activity a = open("K10.02");
        pick(a, R.id.select_operator_button, "Kcell");
        type(a, R.id.mobile_edittext, "(701) 234-56-78");
        type(a, R.id.price_edittext, "500");
        a.findViewById(R.id.pay_button).performClick();
        // The masked number (701) 234-56-78 must go out as the ten digits 7012345678, with
        // operator id 2 and the logged-in IIN as debtorIin.
        JsonObject sent = sent("K10.02/rest/app/send");
        assertEquals(2, sent.get("mobileOperatorId").getAsInt());
        assertEquals("7012345678", sent.get("phoneNumber").getAsString());
        assertEquals(IIN, sent.get("debtorIin").getAsString());
    }

    @Test
    public void telecomBillByPhone() {
        Activity a = open("K10.03");
        type(a, R.id.phone_edittext, "(7272) 50-12-34");
        a.findViewById(R.id.send_button).performClick();
        shows(a, "TC-7788");
    }

    @Test
    public void contributionsFromMinimumAmount() {
        // 4999 is below the minimum, so the screen must show bad_value_cost_minimum formatted with
        // 5000.0. Retyping 5000 passes, and the send then carries contribution type 10 and the
        // account code.
        Activity a = open("K10.04");
        pick(a, R.id.select_operation_type, "Pension");
        type(a, R.id.account_code_edittext, "KZ12345");
        type(a, R.id.amount_edittext, "4999");
        a.findViewById(R.id.pay_button).performClick();
        shows(a, String.format(a.getString(R.string.bad_value_cost_minimum), 5000.0));
        type(a, R.id.amount_edittext, "5000");
        a.findViewById(R.id.pay_button).performClick();
        JsonObject sent = sent("K10.04/rest/app/send");
        assertEquals(10, sent.get("contributionTypeId").getAsInt());
        assertEquals("KZ12345", sent.get("accountNumber").getAsString());
    }

    @Test
    public void taxStatementByAuthorityAndKbk() {
        Activity a = open("P1.10");
        // The authority is chosen in two dialogs, the department and then its Bostandyk office.
        // The wait on the picker text confirms the office took effect, and the period label is
        // read from the string array so it follows the resources.
        pick(a, R.id.tax_authorities_picker, "Almaty tax department");
        choose("Bostandyk");
        Host.until(() -> ((TextView) a.findViewById(R.id.tax_authorities_picker)).getText().toString().contains("Bostandyk"));
        pick(a, R.id.period_type_picker, a.getResources().getStringArray(R.array.service_p1_10_period_type_label_set)[0]);
        pick(a, R.id.kbk_picker, "JTS");
        JsonObject sent = signByCode(a, R.id.next_button, "P1.10");
        assertEquals("6002", sent.get("kno").getAsString());
        assertEquals(IIN, sent.get("declarantUin").getAsString());
    }

    @Test
    public void entrepreneurDataByIin() {
        // The entrepreneur's name must appear on screen, and the send must carry the typed IIN as
        // requestedIin.
        Activity a = open("P1.21");
        type(a, R.id.editTextIIN, IIN);
        a.findViewById(R.id.next_button).performClick();
        shows(a, "ИП Сейтқали");
        assertEquals(IIN, sent("P1.21/rest/app/send").get("requestedIin").getAsString());
    }

    @Test
    public void taxArrearsPerAuthority() {
        // Both payer fields take the same IIN, and the arrears list must name an office.
        Activity a = open("P1.27");
        type(a, R.id.iin_tax_payer, IIN);
        type(a, R.id.iin_payer, IIN);
        a.findViewById(R.id.next_button).performClick();
        shows(a, "Almaly tax office");
    }

    @Test
    public void registryApplicationWithSpouseAndFee() throws Exception {
        // Typing the spouse's IIN must show the spouse's surname before Next, and app-details
        // sends it inside spouseFio. The fee dialog showing 1134.5 is then closed, and the loop
        // answers six dialogs in order: department, office, fee type, signing method, phone,
        // certificate.
        Activity a = open("P2.03");
        type(a, R.id.iin_partner_edtitext, "900215400456");
        shows(a, "Omarova");
        a.findViewById(R.id.next_button).performClick();
        assertEquals("Omarova", sent("P2.03/rest/app/app-details").getAsJsonObject("spouseFio").get("surname").getAsString());
        shows(a, "1134.5");
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        for (String item : new String[] {"Almaty tax department", "Bostandyk", "State fee", "M_EDS", "77011234567", "Seitkali Aidar (sign)"}) {
            choose(item);
        }
        // Signed by mobile signature, the payable application goes on to the bank's page and is paid there.
        android.webkit.WebView[] page = new android.webkit.WebView[1];
        // As in the top-up flow, the test posts to the loaded bank URL itself, then expects
        // status_paid and the fee 1134.5 in paymentData of send-msign.
        Host.until(() -> (page[0] = a.findViewById(R.id.webview)) != null && shadowOf(page[0]).getLastLoadedUrl() != null);
        java.net.HttpURLConnection bank = (java.net.HttpURLConnection) new java.net.URL(shadowOf(page[0]).getLastLoadedUrl()).openConnection();
        bank.setRequestMethod("POST");
        assertEquals(200, bank.getResponseCode());
        shows(a, a.getString(R.string.status_paid));
        assertEquals("1134.5", sent("P2.03/rest/app/send-msign").getAsJsonObject("paymentData").get("amount").getAsString());
    }

    @Test
    public void secondRegistryServiceUsesTheSameForm() {
        // P2.04 runs through the same spouse lookup as P2.03, and its app-details carries the
        // logged-in IIN as declarantIin.
        Activity a = open("P2.04");
        type(a, R.id.iin_partner_edtitext, "900215400456");
        shows(a, "Omarova");
        a.findViewById(R.id.next_button).performClick();
        assertEquals(IIN, sent("P2.04/rest/app/app-details").get("declarantIin").getAsString());
    }

    /** Fills what the P2.30 form asks of the person beside the office, the spouse and the date. */
    static void marriageForm(Activity a) {
        // Fills only the applicant's own fields and ticks the confirmation; callers supply the
        // office, the spouse or the date.
        type(a, R.id.workplace_edittext, "Bright Road");
        type(a, R.id.contant_textview, "(701) 234-56-78");
        pick(a, R.id.education_picker, "Higher");
        pick(a, R.id.income_picker, "Salary");
        ((android.widget.CheckBox) a.findViewById(R.id.confirm_checkbox)).setChecked(true);
    }

    @Test
    public void marriageRegistryOfficeByDistrict() {
        Activity a = open("P2.30");
        // The district pick must query the ZAGSES dictionary with exactly the query
        // attribute=DistrictCode&value=752, and the office is then chosen from a second dialog.
        // Next leads to a signing choice, after which the xml request carries zagsCode 9002.
        pick(a, R.id.zags_picker, "Bostandyk district");
        choose("Bostandyk registry office");
        shows(a, "Bostandyk registry office");
        assertEquals("attribute=DistrictCode&value=752", last("/dictionary/linear/ZAGSES").query);
        marriageForm(a);
        type(a, R.id.spouse_iin_textview, "900215400456");
        a.findViewById(R.id.next_button).performClick();
        choose("OTP");
        assertEquals("9002", sent("P2.30/rest/app/xml").get("zagsCode").getAsString());
    }

    @Test
    public void otherSpouseContinuesTheApplication() {
        // Seeds a P2.30 request whose approval process waits on the second spouse and offers
        // CONTINUE_WITH_PAYMENT, then logs in as that spouse.
        Host.gateway().records("serviceRequests").add(JsonParser.parseString("{requestNumber:'P230-1',prefix:'P2.30',iin:'" + IIN
                + "',status:'ON_APPROVAL',declarantIdentificationNumber:'" + IIN + "',declarantName:'SEITKALI AIDAR',appCreationDate:1699963200000,"
                + "body:{declarantUin:'" + IIN + "',futureSpouseUin:'900215400456',zagsCode:'9002'},approvalProcessInfos:[{requestNumber:'PR-230',"
                + "status:'WAIT_FOR_APPROVAL',actions:['CONTINUE_WITH_PAYMENT','REJECT'],confirmTypes:['EDS','mSign'],approvals:[{uin:'900215400456',status:'WAITING'}]}]}"));
        // Set by hand because the service is launched directly rather than through open.
        mark = Host.gateway().calls.size();
        Host.login(RuntimeEnvironment.getApplication(), "900215400456");
        // The bundle names the service, request number, process id and action, and
        // BasePaymentActivity is started with it as a CONTINUATION.
        android.os.Bundle b = new android.os.Bundle();
        b.putString(com.prilaro.kazakhstan.egov.utils.ExtrasUtils.EXTRA_SERVICE_PREFIX, "P2.30");
        b.putString(com.prilaro.kazakhstan.egov.utils.ExtrasUtils.EXTRA_REQUEST_NUMBER, "P230-1");
        b.putString(com.prilaro.kazakhstan.egov.utils.ExtrasUtils.DATA_PROCESS_ID, "PR-230");
        b.putSerializable(com.prilaro.kazakhstan.egov.utils.ExtrasUtils.DATA_ACTION_CODE,
                com.prilaro.kazakhstan.egov.model.approval.Action.ActionCode.CONTINUE_WITH_PAYMENT);
        Activity a = Host.launch(new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.prilaro.kazakhstan.egov.activity.BasePaymentActivity.class)
                .putExtra(com.prilaro.kazakhstan.egov.utils.ExtrasUtils.EXTRA_ACTION,
                        com.prilaro.kazakhstan.egov.activity.BaseServiceActivity.StartActivityFrom.CONTINUATION)
                .putExtra(com.prilaro.kazakhstan.egov.utils.ExtrasUtils.EXTRA_ACTIVITY_BUNDLE, b));
        shows(a, "Bostandyk registry office");
        // The payment notice must carry 2269.0; button1 accepts it before the form is filled.
        shows(a, String.format(a.getString(R.string.message_p2_30_payment_info), "2269.0"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        marriageForm(a);
        pick(a, R.id.knp_picker, "Госпошлина");
        pick(a, R.id.kno_picker, "Бостандыкский");
        // The office offers the days a month after the first spouse filed (14.11.2023).
        pick(a, R.id.registration_date_picker, "14.12.2023");
        // The time field opens an AlertDialog whose positive button accepts the time it offers.
        a.findViewById(R.id.registration_time).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        a.findViewById(R.id.next_button).performClick();
        choose("Mobile signature");
        // Signing by mobile signature must send the existing request number, P230-1, in the xml
        // body.
        assertEquals("P230-1", sent("P2.30/rest/app/xml").get("requestNumber").getAsString());
    }

    @Test
    public void realEstateCertificateByCadastralNumber() {
        Activity a = open("P3.05");
        pick(a, R.id.object_type_picker, "Apartment");
        a.findViewById(R.id.radioCadastralNumber).performClick();
        type(a, R.id.cadastralNumber, "20-311-004-123");
        // The cadastral radio switches the form to the number field, and gen-otp then carries
        // objectTypeId 1 and the typed number.
        JsonObject sent = signByCode(a, R.id.continue_button, "P3.05");
        assertEquals("1", sent.get("objectTypeId").getAsString());
        assertEquals("20-311-004-123", sent.get("cadastralNumber").getAsString());
    }

    @Test
    public void certificateForChildByRegion() {
        Activity a = open("P3.061");
        pick(a, R.id.region_picker, "Akmola region");
        ((android.widget.CheckBox) a.findViewById(R.id.sign_for_child)).setChecked(true);
        // Ticking sign_for_child and typing the child's IIN must trigger a /zags/child/ lookup
        // with the child's IIN and then the user's. The test waits for that call before signing,
        // and the body then carries relationship CHILD and region 2.
        type(a, R.id.child_iin_edittext, "150310500789");
        Host.until(() -> last("/zags/child/150310500789/" + IIN) != null);
        JsonObject sent = signByCode(a, R.id.get_certificate_button, "P3.061");
        assertEquals("CHILD", sent.get("relationship").getAsString());
        assertEquals("2", sent.get("region").getAsString());
    }

    @Test
    public void realEstateRegistrationByAddress() {
        Activity a = open("P3.08");
        pick(a, R.id.object_type_picker, "House");
        a.findViewById(R.id.radioAddress).performClick();
        // The address is chosen as a city and then a district in a second dialog; the send carries
        // the resulting address id 11.
        pick(a, R.id.address, "Almaty city");
        choose("Bostandyk");
        type(a, R.id.house, "12");
        JsonObject sent = signByCode(a, R.id.next_button, "P3.08");
        assertEquals("11", sent.get("address").getAsString());
    }

    @Test
    public void requestByIinFillsNames() {
        Activity a = open("P3.14");
        type(a, R.id.iin_edittext, "900215400456");
        // find_person must fill in the surname before signing, and the typed IIN is sent as uin.
        a.findViewById(R.id.find_person).performClick();
        shows(a, "Omarova");
        assertEquals("900215400456", signByCode(a, R.id.get_certificate_button, "P3.14").get("uin").getAsString());
    }

    @Test
    public void landCadastralDeclaration() {
        Activity a = open("P5.11");
        type(a, R.id.cadastral_edittext, "20-311-004-123");
        JsonObject sent = signByCode(a, R.id.button_get_cadastral_number, "P5.11");
        assertEquals("20-311-004-123", sent.get("cadastralNumber").getAsString());
    }

    @Test
    public void certificateForIin() {
        assertEquals(IIN, signByCode(open("P5.14"), R.id.button_get_certificate, "P5.14").get("declarantUin").getAsString());
    }

    @Test
    public void requestForOwnIinP604() {
        // P6.04 and P6.08 share the sign_button id and the same check, the logged-in IIN as
        // declarantUin.
        assertEquals(IIN, signByCode(open("P6.04"), R.id.sign_button, "P6.04").get("declarantUin").getAsString());
    }

    @Test
    public void requestForOwnIinP608() {
        assertEquals(IIN, signByCode(open("P6.08"), R.id.sign_button, "P6.08").get("declarantUin").getAsString());
    }

    @Test
    public void requestForAnIin() {
        assertEquals(IIN, signByCode(open("P6.24"), R.id.continue_button, "P6.24").get("declarantUin").getAsString());
    }

    @Test
    public void statementWithHistory() {
        Activity a = open("P6.31");
        pick(a, R.id.year_picker_view, "2020");
        pick(a, R.id.quarter_picker_view, "Second quarter");
        ((android.widget.CheckBox) a.findViewById(R.id.check_box)).setChecked(true);
        JsonObject sent = signByCode(a, R.id.send_request, "P6.31");
        assertTrue(sent.get("needHistory").getAsBoolean());
        // periodDate is epoch milliseconds, read here in the default time zone. It must fall in
        // 2020, and MONTH/3 must be 1, that is months 3 to 5 (April is month 3, and 3/3 = 1), the
        // second quarter.
        java.util.Calendar period = java.util.Calendar.getInstance();
        period.setTimeInMillis(sent.get("periodDate").getAsLong());
        assertEquals(2020, period.get(java.util.Calendar.YEAR));
        assertEquals(1, period.get(java.util.Calendar.MONTH) / 3);
    }

    @Test
    public void doctorHomeVisit() {
        Activity a = open("P7.01");
        // Clinic name and address are shown without any input, before the reason is typed.
        shows(a, "City polyclinic No. 5");
        shows(a, "Abay ave 10");
        type(a, R.id.callReason, "Fever");
        assertEquals("Fever", signByCode(a, R.id.continue_button, "P7.01").get("callDoctorReason").getAsString());
    }

    @Test
    public void doctorAppointmentAtTheAttachedClinic() {
        Activity a = open("P7.02");
        shows(a, "City polyclinic No. 5");
        // The test waits for the date field to be enabled before opening it, and closeButton
        // accepts the date. The service, doctor and slot picks are then sent as moId 501, doctorId
        // 77 and receptionIntervalId 9101.
        Host.until(() -> a.findViewById(R.id.dateReceipt_textView).isEnabled());
        a.findViewById(R.id.dateReceipt_textView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        pick(a, R.id.medicalServices_textView, "Therapist");
        pick(a, R.id.doctor_textView, "Nurova");
        pick(a, R.id.timeAppoitment_textView, " - ");
        a.findViewById(R.id.send_request).performClick();
        JsonObject sent = sent("P7.02/rest/app/send");
        assertEquals("501", sent.get("moId").getAsString());
        assertEquals("77", sent.get("doctorId").getAsString());
        assertEquals("9101", sent.get("receptionIntervalId").getAsString());
    }

    @Test
    public void clinicAttachment() {
        Activity first = open("P7.03");
        shows(first, "Abay ave");
        // The user opens the address change, the screen is turned, and the new address is completed.
        first.findViewById(R.id.change_address_button).performClick();
        // Reads Robolectric's ActivityController from the shadow's controller field by reflection
        // and recreates the activity, as a screen turn does. Every later lookup must use the new
        // instance a and the fragment it holds in R.id.container, not first.
        org.robolectric.android.controller.ActivityController<?> screen = org.robolectric.util.ReflectionHelpers.getField(shadowOf(first), "controller");
        screen.recreate();
        Activity a = (Activity) screen.get();
        View change = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container).getView();
        pick(change.findViewById(R.id.change_adress_picker), "Almaty");
        choose("Abai avenue");
        ((TextView) change.findViewById(R.id.house_picker)).setText("10");
        ((TextView) change.findViewById(R.id.apartment_picker)).setText("25");
        change.findViewById(R.id.continue_button).performClick();
        // The completed address must reach the form as one line, and later the same text must
        // appear in fullAddress.
        shows(a, "Almaty, Abai avenue 10, 25");
        pick(a, R.id.state_button, "Almaty city");
        pick(a, R.id.medical_picker, "No. 12");
        pick(a, R.id.reason_picker, "Free choice");
        type(a, R.id.contact_number_edittext, "(701) 234-56-78");
        JsonObject sent = signByCode(a, R.id.continue_button, "P7.03");
        assertEquals("502", sent.get("healthCareOrganizationId").getAsString());
        assertEquals("2", sent.get("attachmentCauseId").getAsString());
        assertTrue(sent.get("fullAddress").getAsString().contains("Almaty, Abai avenue 10, 25"));
    }

    @Test
    public void requestForOwnIinP1001() {
        assertEquals(IIN, signByCode(open("P10.01"), R.id.continue_button, "P10.01").get("declarantUin").getAsString());
    }

    @Test
    public void payTaxToDepartment() {
        Activity a = open("P20.30");
        // taxDepartment chooses the Almaly office, which the send must carry as taxDepartmentId 2.
        taxDepartment(a, "Almaly");
        type(a, R.id.price_edittext, "1500");
        a.findViewById(R.id.pay_button).performClick();
        assertEquals(2, sent("P20.30/rest/app/send").get("taxDepartmentId").getAsInt());
    }

    @Test
    public void stateFeeWithKnp() {
        Activity a = open("P20.45");
        shows(a, "МЮ РК");
        shows(a, "2269");
        taxDepartment(a, "Bostandyk");
        // The KNP picker is the first child of knp_view. The send must carry the amount with two
        // decimals, 2269.00, office id 3 and knp id 1.
        TextView knp = (TextView) ((ViewGroup) a.findViewById(R.id.knp_view)).getChildAt(0);
        pick(knp, "State fee");
        Host.until(() -> knp.getText().toString().contains("State fee"));
        a.findViewById(R.id.pay_button).performClick();
        JsonObject sent = sent("P20.45/rest/app/send");
        assertEquals("2269.00", sent.get("amount").getAsString());
        assertEquals(3, sent.get("taxDepartmentId").getAsInt());
        assertEquals(1, sent.get("knpId").getAsInt());
    }

    /** Picks a tax office under the Almaty department in the service's tax authority view. */
    static void taxDepartment(Activity a, String office) {
        // The picker is the first child of tax_entity_component. The office comes from a second
        // dialog after the department, and waiting on the picker text makes sure the choice is
        // applied before the caller goes on.
        TextView picker = (TextView) ((ViewGroup) a.findViewById(R.id.tax_entity_component)).getChildAt(0);
        pick(picker, "Almaty tax department");
        choose(office);
        Host.until(() -> picker.getText().toString().contains(office));
    }

    @Test
    public void realEstatePaymentByOrderNumber() {
        Activity a = open("P20.50");
        type(a, R.id.order_number_edittext, "RN-5501");
        // Finding the order must show its amount and payer; paying then sends the same order
        // number.
        a.findViewById(R.id.find_button).performClick();
        shows(a, "12500.00");
        shows(a, "Seitkali Aidar");
        a.findViewById(R.id.pay_button).performClick();
        assertEquals("RN-5501", sent("P20.50/rest/app/send").get("orderNumber").getAsString());
    }
    @Test
    public void unknownRegistryRecordsAreRefused() {
        // Four services are opened in turn with records expected to fail. Each open resets mark,
        // and each activity is checked only against its own message; the unfound order must also
        // leave payment_info_layout GONE.
        Activity order = open("P20.50");
        type(order, R.id.order_number_edittext, "RN-0000");
        order.findViewById(R.id.find_button).performClick();
        shows(order, order.getString(R.string.server_fault));
        assertEquals(View.GONE, order.findViewById(R.id.payment_info_layout).getVisibility());

        Activity land = open("P5.11");
        type(land, R.id.cadastral_edittext, "00-000-000-000");
        land.findViewById(R.id.button_get_cadastral_number).performClick();
        shows(land, land.getString(R.string.server_fault));

        Activity lookup = open("P1.21");
        type(lookup, R.id.editTextIIN, "900215400456");
        lookup.findViewById(R.id.next_button).performClick();
        shows(lookup, lookup.getString(R.string.service_p1_21_error_data));

        // For P3.061, typing an IIN that is not the user's child must show not_child with no
        // button pressed.
        Activity child = open("P3.061");
        ((android.widget.CheckBox) child.findViewById(R.id.sign_for_child)).setChecked(true);
        type(child, R.id.child_iin_edittext, "900215400456");
        shows(child, child.getString(R.string.not_child));
    }
}
