/*
 * Drives the e-service screens end to end under Robolectric. Each test logs a user in, opens a
 * service by its code through ServiceListManager, and fills the screen with shared helpers. It
 * then checks text on the screen, or the JSON body that Host.gateway() recorded. The helpers find
 * views, pick items from the latest dialog's list, type, click once a view is usable, and wait
 * through Host.until. open sets the static mark, and sent reads only requests from that point on.
 * scan feeds a generated QR image to the reader's camera and returns its result to the form;
 * signed stops once the SMS code field appears.
 */
package com.prilaro.kazakhstan.egov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilaro.kazakhstan.egov.Host;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.QRCodeReaderActivity;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.gateway.Gateway;

/** The e-services P21.01 to SR.14, each opened from the catalog by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ServicesBJobsTest {

    @After
    public void forget() {
        Host.forget();
    }

    /**
     * The default user for open, and the value several tests expect in request fields such as iin,
     * uin or debtorIin.
     */
    static final String IIN = "870101300123";

    /** The number of requests the stand-in had received when the service was opened. */
    static int mark;

    /** Opens the service as the catalog does for a logged-in user, once the catalog has read the service's group. */
    static Activity open(String code) {
        return open(code, IIN);
    }

    /**
     * mark is read before the login, so sent also sees requests made by the login and the catalog.
     * It does not see requests from an earlier open in the same test, which matters where finesBy
     * or registerForTesting opens a screen more than once.
     */
    static Activity open(String code, String iin) {
        mark = Host.gateway().calls.size();
        Host.login(RuntimeEnvironment.getApplication(), iin);
        // Both parse calls run before the intent is built. A checked IOException becomes an
        // AssertionError, so helpers and tests need no throws clause.
        try {
            ServiceListManager.getInstance(RuntimeEnvironment.getApplication()).parseSubCategories(RuntimeEnvironment.getApplication(), 0);
            ServiceListManager.getInstance(RuntimeEnvironment.getApplication()).parseServices(RuntimeEnvironment.getApplication(), 0, 0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return Host.launch(ServiceListManager.getServiceIntentInternal(RuntimeEnvironment.getApplication(), code));
    }

    /** Opens a picker's list and clicks the item at the position. */
    static void pick(Activity a, int picker, int position) {
        // The picker may be added to the layout after the screen starts, so this waits for the
        // view to exist before the other overload waits for it to be usable.
        Host.until(() -> a.findViewById(picker) != null);
        pick(a.findViewById(picker), position);
    }

    static void pick(View picker, int position) {
        // Waits until the picker is both enabled and shown, so the click happens only when a
        // person could make it.
        Host.until(() -> picker.isEnabled() && picker.isShown());
        picker.performClick();
        // The click opens the picker's dialog, and choose reads that dialog as the latest one.
        choose(position);
    }

    /** Clicks the item at the position in the list of the dialog on top. */
    static void choose(int position) {
        // The dialog is fixed once, before the wait, so a dialog that opens later is not searched.
        // For example, position 2 needs an adapter count above 2, that is, at least three items.
        Dialog d = ShadowDialog.getLatestDialog();
        // A one-element array lets the lambda store the list it found, because a lambda can only
        // capture effectively final locals.
        ListView[] list = new ListView[1];
        Host.until(() -> (list[0] = find(d.getWindow().getDecorView(), ListView.class)) != null
                && list[0].getAdapter().getCount() > position);
        // Goes through the shadow so the list's item-click listener receives the position, as a
        // tap would.
        shadowOf(list[0]).performItemClick(position);
    }

    /**
     * Searches depth first in child order and returns the first view of the type, which may be v
     * itself. Returns null when nothing matches; for example, a Button inside a FrameLayout is
     * returned, and a layout without one yields null.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks the view once a person could: shown and enabled (a button with loader is enabled through its inner button). */
    static void click(Activity a, int id) {
        // If the view is a Button or holds one, the first such Button's enabled state decides;
        // otherwise the view's own state does. The click still goes to the outer view.
        Host.until(() -> a.findViewById(id) != null && a.findViewById(id).isShown()
                && (find(a.findViewById(id), android.widget.Button.class) == null ? a.findViewById(id) : find(a.findViewById(id), android.widget.Button.class)).isEnabled());
        a.findViewById(id).performClick();
    }

    /** Waits for the text on the screen or in the latest dialog. */
    static void shows(Activity a, String text) {
        // Matches a substring, so "137" is found inside any longer text. Either the activity's
        // texts or the texts of the showing dialog can satisfy it.
        Host.until(() -> Host.texts(a).toString().contains(text) || dialogText().contains(text));
    }

    /**
     * Returns an empty string when there is no dialog or it is not showing, so a contains check
     * fails instead of throwing.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder b = new StringBuilder();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), b);
        }
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) {
            // The '|' after each text stops two neighbouring texts from running together into a
            // false match, such as "Ab" and "ai" reading as "Abai".
            b.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** The body of the last request the stand-in received on a path ending so. */
    static JsonObject sent(String pathEnd) {
        Gateway.Call[] last = new Gateway.Call[1];
        Host.until(() -> {
            // The calls recorded since mark are read while holding the gateway's monitor.
            synchronized (Host.gateway()) {
                for (Gateway.Call c : Host.gateway().calls.subList(mark, Host.gateway().calls.size())) {
                    // Each match replaces the one before, so the last matching call wins. For
                    // calls on a/x, b/y and c/x with the end "/x", the result is c.
                    last[0] = c.path.endsWith(pathEnd) ? c : last[0];
                }
            }
            return last[0] != null;
        });
        // getAsJsonObject throws IllegalStateException if the body is JSON but not an object.
        return JsonParser.parseString(last[0].body).getAsJsonObject();
    }

    /** Scans a QR code with the text through the form's reader button and hands the reader's result back to the form. */
    static void scan(Activity form, int button, String text) throws Exception {
        click(form, button);
        // The reader button starts the reader for a result, and that same intent is later used to
        // send the result back.
        Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
        QRCodeReaderActivity reader = Host.launch(intent);
        SurfaceView preview = (SurfaceView) ((FrameLayout) reader.findViewById(R.id.cameraPreview)).getChildAt(0);
        // A proxy SurfaceHolder that answers only getSurface, with a Surface over a new
        // SurfaceTexture, and returns null for every other method.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(ServicesBJobsTest.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (p, m, a) -> m.getName().equals("getSurface") ? new Surface(new SurfaceTexture(0)) : null);
        // Every callback registered on the preview's fake holder is told the surface now has
        // format 0 and size 480 by 640, which should lead the reader to set up its camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(holder, 0, 480, 640);
        }
        // The reader's camera is read by reflection from the mCamera field, so its preview size
        // can size the frame.
        Camera camera = ReflectionHelpers.getField(reader, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is encoded at exactly the preview size, so each matrix cell maps to one
        // frame pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // A brightness plane of width times height bytes followed by half as many colour bytes,
        // the 4:2:0 layout of camera preview frames. A 640 by 480 preview gives 307200 brightness
        // bytes and 460800 in all.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Row-major: i % width is the column and i / width the row. Dark cells get brightness
            // 0 and light cells 255, and the colour bytes stay zero.
            frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        // Hands the frame to the reader's preview callback, where it is expected to decode the
        // code and set its result.
        shadowOf(camera).invokePreviewCallback(frame);
        // Delivers the reader's result code and intent to the form, as the system would when the
        // reader finishes.
        shadowOf(form).receiveResult(intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
    }

    @Test
    public void findTrafficFinesByVehicle() {
        Activity a = open("P21.01");
        // Position 0 of the search-type list leads to the VIN and technical passport fields.
        ListView types = find(a.findViewById(R.id.container), ListView.class);
        shadowOf(types).performItemClick(0);
        Host.until(() -> a.findViewById(R.id.vin_edittext) != null);
        type(a, R.id.vin_edittext, "777abc02");
        type(a, R.id.tecnical_passport_edittext, "AA00112233");
        click(a, R.id.find_button);
        shows(a, "Speeding over 20 km/h");
        // Opening the first violation shows its details, including the place and the police unit.
        shadowOf((ListView) a.findViewById(R.id.violations_listview)).performItemClick(0);
        shows(a, "Abai ave 10");
        assertTrue(Host.texts(a).contains("Almaty traffic police"));
    }

    /** Searches fines on the P21.01 screen of the type at the position, filled in, and waits for the fine found. */
    static void finesBy(int type, java.util.function.Consumer<Activity> fill, int button) {
        // Each call opens P21.01 again, which moves mark, so every search is checked on its own
        // screen.
        Activity a = open("P21.01");
        shadowOf(find(a.findViewById(R.id.container), ListView.class)).performItemClick(type);
        Host.until(() -> a.findViewById(button) != null);
        fill.accept(a);
        click(a, button);
        shows(a, "Speeding over 20 km/h");
    }

    @Test
    public void findTrafficFinesByLicenceProtocolIinAndName() {
        // Positions 1 to 4 of the type list are tried in turn, each with its own fields and
        // button.
        finesBy(1, a -> type(a, R.id.search_edittext, "KZ123456"), R.id.find_button);
        finesBy(2, a -> {
            pick(a, R.id.choose_protocol_type_button, 1);
            type(a, R.id.protocol_serial_number_edittext, "AB");
            type(a, R.id.protocol_number_edittext, "1234567");
        }, R.id.find_button);
        // The offence day is sent from its midnight, not from noon.
        assertTrue(Host.gateway().calls.stream().filter(c -> c.body != null && c.body.contains("offenceDate"))
                .reduce((first, last) -> last).get().body.contains("T00:00:00"));
        finesBy(3, a -> type(a, R.id.search_edittext, IIN), R.id.find_button);
        // The middle name is optional.
        finesBy(4, a -> {
            type(a, R.id.last_name_edittext, "Seitkali");
            type(a, R.id.first_name_edittext, "Aidar");
        }, R.id.search_button);
    }

    @Test
    public void queuePositionByIin() {
        Activity a = open("SR.01");
        pick(a, R.id.region_choose, 0);
        click(a, R.id.find_queue_button);
        shows(a, "137");
        // Region position 0 must be sent as this region code.
        assertEquals("750000000", sent("/queue-position").get("regionCode").getAsString());
    }

    @Test
    @Config(instrumentedPackages = "com.prilaro.kazakhstan.egov.activity.QRCodeReaderActivity")
    public void scannedLicenceIsFoundAndOpened() throws Exception {
        Activity a = open("SR.03");
        // The scanned text holds the IIN on its first line and the licence number on its second.
        // The search must send that IIN as uin.
        scan(a, R.id.iin_qrcode_reader_button, IIN + "\nLIC-2020-0042\nX");
        click(a, R.id.iin_search_button);
        shows(a, "Pharmaceutical activity");
        assertEquals(IIN, sent("/licenses").get("uin").getAsString());
    }

    @Test
    public void licenceSearchWithoutAResult() {
        Activity a = open("SR.03");
        type(a, R.id.iin_edittext, IIN);
        type(a, R.id.license_edittext, "LIC-1999-0001");
        click(a, R.id.iin_search_button);
        // A licence number the gateway has no data for must bring up the not-found message.
        shows(a, a.getString(R.string.not_found_license_information));
    }

    @Test
    @Config(instrumentedPackages = "com.prilaro.kazakhstan.egov.activity.QRCodeReaderActivity")
    public void scannedPortalDocumentIsVerified() throws Exception {
        Activity a = open("SR.05");
        // The document number is on the second line of the scanned text; a successful check shows
        // the owner's name.
        scan(a, R.id.qrcode_reader_button, IIN + "\n200000000042\nX");
        click(a, R.id.iin_search_button);
        shows(a, "Seitkali Aidar");
    }

    @Test
    public void inspectionStatusByPlate() {
        Activity a = open("SR.07");
        type(a, R.id.editTextLicencePlate, "777ABC02");
        click(a, R.id.searchButton);
        shows(a, "Toyota Camry");
    }
    /** Presses the service's sign button, takes the SMS code and returns what the service handed to the signing step, once the code is asked for. */
    static JsonObject signed(Activity a, int button) {
        click(a, button);
        ListView[] list = new ListView[1];
        // The signing dialog's list is looked up by id 1. The wait needs more than one entry, so
        // the list is filled before it is searched.
        Host.until(() -> ShadowDialog.getLatestDialog() != null && (list[0] = ShadowDialog.getLatestDialog().findViewById(1)) != null
                && list[0].getCount() > 1);
        for (int i = 0; i < list[0].getCount(); i++) {
            // String.valueOf also turns a null item into text, so a null entry is skipped rather
            // than throwing.
            if ("OTP".equals(String.valueOf(list[0].getItemAtPosition(i)))) {
                list[0].performItemClick(null, i, i);
            }
        }
        // The body sent to gen-otp is read first, then the wait holds until the password field of
        // the code dialog appears. No code is entered.
        JsonObject sent = sent("/gen-otp");
        Host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etPassword) != null);
        return sent;
    }

    @Test
    public void legalEntityByBin() {
        Activity a = open("P30.01");
        type(a, R.id.bin_edittext, "990140000123");
        click(a, R.id.find_button);
        shows(a, "Bright Road LLP");
    }

    @Test
    public void requestForAnIinIsSigned() {
        Activity a = open("P30.04");
        assertEquals(IIN, signed(a, R.id.request_button).get("iin").getAsString());
    }

    @Test
    public void certificateForSpouseChecksTheMarriage() {
        Activity a = open("P40.04");
        // Type position 2 asks for the partner's IIN. The first IIN typed must bring up the
        // invalid-spouse dialog, which the test dismisses.
        pick(a, R.id.type_button, 2);
        type(a, R.id.inn_partner_edittext, "150310500789");
        Host.until(() -> dialogText().contains(a.getString(R.string.spouse_iins_not_valids)));
        ShadowDialog.getLatestDialog().dismiss();
        // With the rejected IIN still in place, continuing must leave the partner warning visible.
        click(a, R.id.continue_button);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iin_partner_warning_text_view).getVisibility());
        // A second partner IIN must pass the check, and the signed body must carry it with
        // relationship SPOUSE.
        type(a, R.id.inn_partner_edittext, "900215400456");
        JsonObject body = signed(a, R.id.continue_button);
        assertEquals("SPOUSE", body.get("relationship").getAsString());
        assertEquals("900215400456", body.get("iin").getAsString());
    }

    @Test
    public void requestForAPeriodIsSigned() {
        Activity a = open("P80.01");
        JsonObject body = signed(a, R.id.search_button);
        assertEquals(IIN, body.get("declarantUin").getAsString());
        assertEquals(false, body.get("selectedPeriod").getAsBoolean());
    }

    @Test
    public void enrolAChildInAKindergarten() {
        Activity a = open("S001");
        // The area is picked before the child is typed: a new area text re-checks a child not yet verified.
        pick(a, R.id.region_choose, 0);
        // Picking a region opens a second list, the area, and choose takes its first item.
        choose(0);
        // Waits until the chosen area shows on the picker before typing the child's IIN.
        Host.until(() -> ((TextView) a.findViewById(R.id.region_choose)).getText().length() > 0);
        type(a, R.id.child_iin, "150310500789");
        pick(a, R.id.choose_language, 0);
        pick(a, R.id.choose_kindergarden, 0);
        // The signed body must carry the kindergarten, the region and the child's first name,
        // which are not typed on the screen.
        JsonObject body = signed(a, R.id.next_button);
        assertEquals("KG-7", body.getAsJsonArray("kindergardenCodes").get(0).getAsString());
        assertEquals("751010000", body.get("regionCode").getAsString());
        assertEquals("Arman", body.getAsJsonObject("child").get("firstName").getAsString());
    }

    @Test
    public void childQueuePositionByIin() {
        Activity a = open("SR.02");
        pick(a, R.id.region_choose, 0);
        type(a, R.id.child_iin, "150310500789");
        click(a, R.id.find_queue_button);
        shows(a, "Kindergarten No 5");
    }
    /** Picks the second-level tax office through the form's tax department pickers. */
    static void taxOffice(Activity a) {
        // The first child of the tax entity component is the upper-level picker. Choosing its
        // first item opens a second list, and the wait holds until "Almaly" shows in it.
        pick(((ViewGroup) a.findViewById(R.id.tax_entity_component)).getChildAt(0), 0);
        Host.until(() -> dialogText().contains("Almaly"));
        choose(0);
        shows(a, "Almaly tax office");
    }

    @Test
    public void payVehicleTax() {
        Activity a = open("P21.02");
        shows(a, "Seitkali");
        pick(a, R.id.transport_type_picker, 1);
        shows(a, "Truck");
        pick(a, R.id.tax_period_picker, 0);
        type(a, R.id.vin_edittext, "JT123456789");
        type(a, R.id.price_edittext, "7500");
        taxOffice(a);
        click(a, R.id.pay_button);
        JsonObject body = sent("P21.02/rest/app/send");
        // Period position 0 must be the year before the current one, read from the system clock at
        // run time.
        assertEquals(java.time.Year.now().getValue() - 1, body.get("taxPeriod").getAsInt());
        // Transport position 1 must be sent as id 2, and the tax office chosen through taxOffice
        // as department 2.
        assertEquals(2, body.get("transportTypeId").getAsInt());
        assertEquals(2, body.get("taxDepartmentId").getAsInt());
    }

    @Test
    public void payATax() {
        Activity a = open("P21.03");
        shows(a, "Seitkali");
        type(a, R.id.amount_edittext, "3000");
        taxOffice(a);
        click(a, R.id.pay_button);
        assertEquals(IIN, sent("P21.03/rest/app/send").get("debtorIin").getAsString());
    }

    @Test
    public void payATaxByType() {
        Activity a = open("P21.04");
        pick(a, R.id.tax_type_btn, 1);
        pick(a, R.id.purpose_button, 0);
        pick(a, R.id.tax_period_button, 0);
        type(a, R.id.price_edittext, "4000");
        taxOffice(a);
        click(a, R.id.pay_button);
        JsonObject body = sent("P21.04/rest/app/send");
        // Tax type position 1 must be sent as id 2, and purpose position 0 as id 1.
        assertEquals(2, body.get("taxTypeId").getAsInt());
        assertEquals(1, body.get("paymentPurposeId").getAsInt());
    }
    @Test
    public void medicinesInPharmacies() {
        // A stored location, as a JSON text with latitude, longitude and a time in milliseconds,
        // is set before the screen opens.
        com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils.setLocationDate(RuntimeEnvironment.getApplication(),
                "{\"latitude\":43.238,\"longitude\":76.945,\"date\":1700000000000}");
        Activity a = open("SR.08");
        type(a, R.id.medicine_name_edittext, "paracetamol");
        click(a, R.id.search_button);
        // The medicine search opens a list of matches, and the first is chosen.
        choose(0);
        click(a, R.id.search_pharmachies_button);
        shows(a, "Pharmacy No 1");
        // The first chosen medicine must be sent as id 11.
        assertEquals(11, sent("/get-pharmacies").getAsJsonArray("medicineIds").get(0).getAsInt());
        shadowOf((ListView) a.findViewById(R.id.listViewPharmacies)).performItemClick(0);
        shows(a, "Abai ave 21");
    }
    @Test
    public void medicinesWithoutAStoredLocation() {
        // The same search without setting a stored location must still reach the pharmacy list.
        Activity a = open("SR.08");
        type(a, R.id.medicine_name_edittext, "paracetamol");
        click(a, R.id.search_button);
        choose(0);
        click(a, R.id.search_pharmachies_button);
        shows(a, "Pharmacy No 1");
    }
    @Test
    public void addressReferenceForARoom() {
        Activity a = open("P22.02");
        pick(a, R.id.room_type_picker, 0);
        // The first picker opens a street list; the wait holds until "Abai avenue" shows in it,
        // and then the street appears on the screen.
        Host.until(() -> dialogText().contains("Abai avenue"));
        choose(0);
        Host.until(() -> Host.texts(a).toString().contains("Abai avenue"));
        // room_layout holds its own room_type_picker. Looking it up inside that layout avoids the
        // first match in the whole activity.
        pick(a.findViewById(R.id.room_layout).findViewById(R.id.room_type_picker), 0);
        type(a, R.id.house_number_edit_text, "10");
        type(a, R.id.room_number_edit_text, "25");
        click(a, R.id.next_button);
        shows(a, "Almaty, Abai avenue 10, apt 25");
        // The signed body must carry the address shown before signing and its registration code.
        JsonObject body = signed(a, R.id.sign_button);
        assertEquals("0201100000123", body.get("rca").getAsString());
        assertEquals("Almaty, Abai avenue 10, apt 25", body.get("oldAddressRu").getAsString());
    }

    /** Fills the P25.01 testing registration form and sends it. */
    static Activity registerForTesting(String iin) {
        // The IIN is a parameter so the cancel test can register as a different user from the
        // default one.
        Activity a = open("P25.01", iin);
        pick(a, R.id.type_of_category_picker, 0);
        pick(a, R.id.category_picker, 0);
        pick(a, R.id.region_picker, 0);
        pick(a, R.id.date_of_testing_picker, 0);
        pick(a, R.id.time_of_testing_picker, 0);
        type(a, R.id.phone_number_edittext, "7011234567");
        click(a, R.id.next_button);
        return a;
    }

    @Test
    public void registerForATestingSlot() {
        Activity a = registerForTesting(IIN);
        shows(a, a.getString(R.string.approved));
        JsonObject body = sent("P25.01/rest/app/send");
        assertEquals("AL1", body.getAsJsonObject("branch").get("code").getAsString());
        assertEquals("B", body.getAsJsonObject("category").get("code").getAsString());
        // The email is not typed on the form, yet the sent body must include it.
        assertEquals("aidar@mail.kz", body.get("email").getAsString());
    }

    @Test
    public void cancelMyTestingRegistration() {
        Activity a = registerForTesting("900215400456");
        click(a, R.id.cancel_register_button);
        // Confirms the cancel dialog through its button1 view.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        shows(a, a.getString(R.string.canceled));
        // The path repeats the request number shown on the screen, once alone and once after
        // "ADGS-".
        assertEquals("REJECT", sent("/rest/process/send/" + ((TextView) a.findViewById(R.id.request_number_textview)).getText()
                + "/ADGS-" + ((TextView) a.findViewById(R.id.request_number_textview)).getText()).get("actionCode").getAsString());
    }

    @Test
    public void registerForATest() {
        Activity a = open("P25.10");
        pick(a, R.id.region_picker, 0);
        pick(a, R.id.type_of_testing_program, 0);
        pick(a, R.id.date_of_testing_picker, 0);
        pick(a, R.id.time_of_testing_picker, 0);
        // Choosing the region again must clear the time already chosen. The program, date and time
        // are then picked again before continuing.
        pick(a, R.id.region_picker, 0);
        assertEquals("", ((TextView) a.findViewById(R.id.time_of_testing_picker)).getText().toString());
        pick(a, R.id.type_of_testing_program, 0);
        pick(a, R.id.date_of_testing_picker, 0);
        pick(a, R.id.time_of_testing_picker, 0);
        type(a, R.id.phone_number_edittext, "7011234567");
        click(a, R.id.continue_button);
        shows(a, a.getString(R.string.approved));
        JsonObject test = sent("P25.10/rest/app/apply").getAsJsonObject("testirInfo");
        assertEquals("PDD", test.getAsJsonObject("kodProgramm").get("code").getAsString());
        // Program position 0 must be sent as code PDD, and region position 0 as code 75.
        assertEquals("75", test.getAsJsonObject("region").get("code").getAsString());
    }

    @Test
    public void cancelAnExistingTestBooking() {
        Activity a = open("P25.10");
        pick(a, R.id.region_picker, 0);
        pick(a, R.id.type_of_testing_program, 1);
        // Program position 1 must bring up an AlertDialog. Its positive button cancels the
        // booking, whose program code must be LANG.
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shows(a, a.getString(R.string.success_cancel));
        assertEquals("LANG", sent("P25.10/rest/app/cancel").get("programCode").getAsString());
    }
    @Test
    public void unknownVehicleAndNoFinesAreTold() {
        Activity a = open("SR.07");
        type(a, R.id.editTextLicencePlate, "000XXX00");
        click(a, R.id.searchButton);
        shows(a, a.getString(R.string.error_inspection_data));
        // A second screen opens in the same test. Opening it moves mark and gives it its own
        // activity.
        Activity b = open("P21.01");
        shadowOf(find(b.findViewById(R.id.container), ListView.class)).performItemClick(0);
        Host.until(() -> b.findViewById(R.id.vin_edittext) != null);
        type(b, R.id.vin_edittext, "777ABC02");
        type(b, R.id.tecnical_passport_edittext, "ZZ999");
        click(b, R.id.find_button);
        // A technical passport number with no fines must show the no-violation view.
        Host.until(() -> b.findViewById(R.id.no_violation) != null && b.findViewById(R.id.no_violation).isShown());
    }
}
