/*
 * Runs five e-services end to end under Robolectric with the ServicesBJobsTest helpers, which open
 * a service from the catalog, fill and click its views and wait for text, then checks the request
 * bodies recorded by the gateway through sent. Two helpers are shared with other tests. book
 * completes SR.06's booking form and waits for its answer. chosen drives a file chooser that the
 * form started for a result and hands that result back. In SR.09, picking a file starts a second
 * chooser for the signing key, then a password dialog, so chosen is called twice before the
 * password is typed.
 */
package com.prilaro.kazakhstan.egov.fragment;

import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.IIN;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.choose;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.click;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.dialogText;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.find;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.open;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.pick;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.sent;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.shows;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.type;
import static com.prilaro.kazakhstan.egov.fragment.ServiceStepsJobsTest.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.prilaro.kazakhstan.egov.Host;
import com.prilaro.kazakhstan.egov.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The e-services P30.10, SR.04, SR.06, SR.09 and SR.14, each opened from the catalog by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ServicesCJobsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so Host.forget is reached
     * even when an assertion throws.
     */
    @After
    public void forget() {
        Host.forget();
    }

    @Test
    public void checkAReceipt() {
        Activity a = open("SR.04");
        type(a, R.id.receipt_id_edittext, "RC-5001");
        click(a, R.id.check_button);
        shows(a, "AUTH-77");
        // Only the receipt number is typed, so a uin equal to IIN shows the service filled it in
        // from the logged-in user.
        assertEquals(IIN, sent("/check-receipt").get("uin").getAsString());
    }

    /** Picks the service and the time slot of the first date on SR.06's booking form, books it and returns the centre sent, once the
     *  form has the answer (the result replaced it, or its loader is off after an error): a later answer would cancel SR.06's next requests. */
    static String book(Activity a, int slot) {
        // Index 0 takes the first service and the first date; only the time slot varies between
        // callers.
        pick(a, R.id.services_button, 0);
        pick(a, R.id.choose_arrival_date, 0);
        pick(a, R.id.choose_arrival_time, slot);
        click(a, R.id.reservation_button);
        Host.until(() -> a.findViewById(R.id.reservation_button) == null || find(a.findViewById(R.id.reservation_button), Button.class).isEnabled());
        // This reads the body that was sent, so the result is the centre the app requested, not
        // what the screen shows.
        return sent("/reserve-queue-con").get("populationServiceCenterCode").getAsString();
    }

    @Test
    public void bookAVisitToAServiceCentre() {
        Activity a = open("SR.06");
        pick(a, R.id.chs_button, 0);
        // The district list loads into a dialog after the pick, so choose(1) must wait for it; the
        // next wait expects Saryarka's centres, which shows that entry 1 is Saryarka district.
        Host.until(() -> dialogText().contains("Saryarka district"));
        choose(1);
        Host.until(() -> dialogText().contains("Saryarka PSC"));
        choose(0);
        click(a, R.id.next_button);
        assertEquals("PSC-012", book(a, 0));
        // The centre's street address appears only after the booking succeeds, so this checks the
        // result screen.
        shows(a, "Kenesary 12");
    }

    @Test
    public void centrePickedOnTheMap() {
        Activity a = open("SR.06");
        click(a, R.id.show_map_button);
        // The map is started for a result, so the chosen centre only reaches the form through the
        // intent handed back below.
        ShadowActivity.IntentForResult map = shadowOf(a).getNextStartedActivityForResult();
        // Host.launch runs the map screen as an activity of its own, because Robolectric does not
        // start it from the form.
        FragmentActivity nearby = Host.launch(map.intent);
        SupportMapFragment[] fragment = new SupportMapFragment[1];
        // The map fragment sits inside the child fragment manager of fragment_container, and its
        // markers are added later. The wait ends only when the map exists and both centres'
        // markers are placed. The one-element array lets the lambda hand the fragment out.
        Host.until(() -> nearby.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null
                && (fragment[0] = (SupportMapFragment) nearby.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().findFragmentById(R.id.map_fragment_container)) != null && fragment[0].getMap() != null
                && fragment[0].getMap().getMarkers().size() == 2);
        GoogleMap m = fragment[0].getMap();
        for (Marker marker : m.getMarkers()) {
            if (marker.getTitle().contains("Сарыарка")) {
                // Clicking the info window of the Saryarka marker is what sets the map activity's
                // result.
                m.clickInfoWindow(marker);
            }
        }
        // Robolectric does not return results between activities by itself, so the map's result
        // code and intent are passed to the form by hand.
        shadowOf(a).receiveResult(map.intent, shadowOf(nearby).getResultCode(), shadowOf(nearby).getResultIntent());
        shows(a, "ЦОН района Сарыарка");
        click(a, R.id.next_button);
        // Slot 1 differs from the other booking test, but it is the same centre, so PSC-012 is
        // expected again.
        assertEquals("PSC-012", book(a, 1));
    }

    /** Picks the file in the file chooser the form started and hands the chooser's result back to the form. */
    static void chosen(Activity form, File file) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The chooser may be started only after the form finishes earlier work, so the test waits
        // instead of reading the next started activity at once.
        Host.until(() -> (next[0] = shadowOf(form).getNextStartedActivityForResult()) != null);
        Activity chooser = Host.launch(next[0].intent);
        // The chooser's content root holds the ListView as its first child; its items are compared
        // as file names.
        ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals(file.getName())) {
                files.performItemClick(null, i, i);
            }
        }
        // Without this hand-back the form never sees the chosen file.
        shadowOf(form).receiveResult(next[0].intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void appealWithAFileIsSigned() throws Exception {
        // A key file for the user's IIN, so the signature matches the logged-in user.
        File key = key(IIN);
        // The file goes to external storage, which is where the chooser lists files, and it is
        // found there by name.
        File letter = new File(Environment.getExternalStorageDirectory(), "letter.txt");
        Files.writeString(letter.toPath(), "The road on Abai street needs repair.");
        FragmentActivity a = (FragmentActivity) open("SR.09");
        pick(a, R.id.recipient_picker, 1);
        type(a, R.id.editTextEmail, "aidar@mail.kz");
        type(a, R.id.editTextAddress, "Almaty, Abai 1");
        type(a, R.id.editTextPhone, "7011234567");
        type(a, R.id.editTextContents, "Please repair the road");
        click(a, R.id.add_file);
        chosen(a, letter);
        // The first chooser picks the attachment and the second picks the signing key that the
        // form asks for right after.
        chosen(a, key);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.etPassword)).setText("secret1");
        // closeButton confirms the password dialog; it does not cancel it.
        password.findViewById(R.id.closeButton).performClick();
        // Continue must wait until the fragment's private uploadedFiles map holds the signed file,
        // which is read through reflection; otherwise the appeal could go out without it.
        Host.until(() -> !((Map<?, ?>) ReflectionHelpers.getField(a.getSupportFragmentManager().findFragmentById(R.id.container), "uploadedFiles")).isEmpty());
        click(a, R.id.continue_button);
        shows(a, a.getString(R.string.approved));
        // M-0042 is the correspondent id sent for the recipient at index 1 of recipient_picker.
        assertEquals("M-0042", sent("/send-eds").get("correspondentId").getAsString());
        assertEquals(1, sent("/send-eds").getAsJsonArray("files").size());
    }

    /** A file whose key choice is abandoned, or whose key password is wrong, leaves the list; the list's empty text returns. */
    @Test
    public void fileLeavesWithoutAKeyOrWithAWrongPassword() throws Exception {
        File key = key(IIN);
        File letter = new File(Environment.getExternalStorageDirectory(), "letter.txt");
        Files.writeString(letter.toPath(), "The road on Abai street needs repair.");
        FragmentActivity a = (FragmentActivity) open("SR.09");
        ViewGroup files = (ViewGroup) a.findViewById(R.id.linearLayoutsFiles);
        shows(a, a.getString(R.string.no_attachments));
        click(a, R.id.add_file);
        chosen(a, letter);
        ShadowActivity.IntentForResult[] keys = new ShadowActivity.IntentForResult[1];
        Host.until(() -> (keys[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        // RESULT_CANCELED with null data is what a back press in the key chooser returns.
        shadowOf(a).receiveResult(keys[0].intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, files.getChildCount());
        click(a, R.id.add_file);
        chosen(a, letter);
        chosen(a, key);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.etPassword)).setText("wrong");
        password.findViewById(R.id.closeButton).performClick();
        // The wrong password is reported by the certificatePassError text, and then the file count
        // and the empty view are checked again.
        shows(a, a.getString(R.string.certificatePassError));
        assertEquals(1, files.getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyList).getVisibility());
    }

    /** A wrong key password at Continue stops the appeal instead of sending it unsigned. */
    @Test
    public void wrongPasswordAtContinueSendsNothing() throws Exception {
        File key = key(IIN);
        FragmentActivity a = (FragmentActivity) open("SR.09");
        pick(a, R.id.recipient_picker, 1);
        type(a, R.id.editTextEmail, "aidar@mail.kz");
        type(a, R.id.editTextAddress, "Almaty, Abai 1");
        type(a, R.id.editTextPhone, "7011234567");
        type(a, R.id.editTextContents, "Please repair the road");
        // With no file attached, Continue goes straight to the key chooser and password dialog to
        // sign the appeal itself.
        click(a, R.id.continue_button);
        chosen(a, key);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.etPassword)).setText("wrong");
        password.findViewById(R.id.closeButton).performClick();
        shows(a, a.getString(R.string.certificatePassError));
        // Only calls after ServicesBJobsTest.mark are checked, so requests made before that point
        // are not counted.
        assertTrue(Host.gateway().calls.stream().skip(ServicesBJobsTest.mark).noneMatch(c -> c.path.endsWith("/send-eds")));
    }

    @Test
    public void departureRestrictionByIin() {
        Activity a = open("SR.14");
        // An IIN other than the user's own is typed, and the result must name that person.
        type(a, R.id.editTextIin, "900215400456");
        click(a, R.id.continue_button);
        shows(a, "Omarova Dana");
    }

    @Test
    public void noDebtsPermitDeparture() {
        Activity a = open("SR.14");
        click(a, R.id.continue_button);
        shows(a, a.getString(R.string.sr14_proceedings));
        // With no proceedings, the status line must read exactly the permitted title.
        assertEquals(a.getString(R.string.permited_title), ((TextView) a.findViewById(R.id.departureStatus_textview)).getText().toString());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void legalEntityNameIsCheckedAndSigned() {
        Activity a = open("P30.10");
        type(a, R.id.legal_person_ru, "bright");
        type(a, R.id.legal_person_kz, "Bright Road");
        click(a, R.id.send);
        shows(a, "Bright Road LLP");
        // The signed body must carry the Russian name exactly as typed, even though the search
        // returned a different display name.
        assertEquals("bright", ServicesBJobsTest.signed(a, R.id.sign_service).get("nameRu").getAsString());
        // After signing, a code dialog appears and the gateway stores a one-time code under prefix
        // P30.10. The test waits for both and then reads the code from the gateway.
        Host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etPassword) != null && Host.gateway().find("serviceOtps", "prefix", "P30.10") != null);
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.etPassword)).setText(Host.gateway().find("serviceOtps", "prefix", "P30.10").get("code").getAsString());
        code.findViewById(R.id.closeButton).performClick();
        shows(a, a.getString(R.string.approved));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void wrongReceiptTakenTimeAndFreeNameAreTold() {
        Activity a = open("SR.04");
        type(a, R.id.receipt_id_edittext, "RC-9999");
        click(a, R.id.check_button);
        // An unknown receipt number gives the 400 message shown in a dialog, which is dismissed
        // before going on.
        shows(a, a.getString(R.string.error_invalid_value_400));
        ShadowDialog.getLatestDialog().dismiss();
        // The same Esil slot 2 is booked twice; the first booking takes the time and the second is
        // refused. book's return value is ignored here.
        for (int i = 0; i < 2; i++) {
            Activity b = open("SR.06");
            pick(b, R.id.chs_button, 0);
            Host.until(() -> dialogText().contains("Esil district"));
            choose(0);
            Host.until(() -> dialogText().contains("Esil PSC"));
            choose(0);
            click(b, R.id.next_button);
            book(b, 2);
        }
        // The refused second booking is checked against the same 400 message.
        shows(a, a.getString(R.string.error_invalid_value_400));
        Activity c = open("P30.10");
        type(c, R.id.legal_person_ru, "Nobody");
        type(c, R.id.legal_person_kz, "Nobody");
        click(c, R.id.send);
        // An unknown legal name shows no_organizations_found, and the view must actually be shown,
        // not just exist.
        Host.until(() -> c.findViewById(R.id.no_organizations_found) != null && c.findViewById(R.id.no_organizations_found).isShown());
        // With no organization found, nothing can be signed, so the sign button stays gone.
        assertEquals(View.GONE, c.findViewById(R.id.sign_service).getVisibility());
    }
}
