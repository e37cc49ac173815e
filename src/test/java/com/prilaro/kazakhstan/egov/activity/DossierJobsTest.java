/*
 * Drives the personal dossier screen end to end under Robolectric. Tests log in through Host, open
 * the dossier from the home screen's header and work its sections, dialogs and menus. They check
 * both what the screen shows and which requests reach Host's gateway, and the shared helpers poll
 * with Host.until rather than asserting at once, because results arrive asynchronously. The static
 * mark, taken before each test from the gateway's call count, limits received to requests made
 * during the current test. Some tests change records in the gateway's store and put the earlier
 * values back, so later tests read the same data.
 */
package com.prilaro.kazakhstan.egov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prilaro.kazakhstan.egov.fragment.ChooseSignInFragment;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import com.prilaro.kazakhstan.egov.model.personal_dossie.PairSectionCode;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;

import com.prilaro.kazakhstan.egov.Host;
import com.prilaro.kazakhstan.egov.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stub.gateway.Gateway;

/** The personal dossier of a logged-in user, opened from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class DossierJobsTest {

    /**
     * Runs after every test, so whatever Host.forget clears is cleared between tests rather than
     * in the middle of one.
     */
    @After
    public void forget() {
        Host.forget();
    }

    /**
     * Default citizen for section() and the view tests; other tests log in with other IINs to
     * reach citizens whose records differ, such as one with no addresses or documents.
     */
    static final String IIN = "870101300123";

    /** The stand-in's count of calls when the test began. */
    static int mark;

    @Before
    public void mark() {
        // received() scans only calls.subList(mark, size); for example, if earlier tests left 12
        // calls, mark is 12 and only calls from index 12 on are matched.
        mark = Host.gateway().calls.size();
    }

    /** Logs in (welcome screen already seen), opens the drawer's header and waits for the profile and the section list. */
    static PersonalDossieActivity dossier(String iin, Location... places) {
        Host.login(RuntimeEnvironment.getApplication(), iin);
        // Set after login and before HomeActivity is built, so the activity reads it during setup.
        SharedPreferencesUtils.setWelcomeScreenShown(RuntimeEnvironment.getApplication(), true);
        // setup() takes the activity through create, start and resume, so its views and drawer
        // header exist before the click.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each location is fed to the home screen's LocationManager after setup; with no places
        // the loop does nothing and no fix is reported.
        for (Location place : places) {
            shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(place);
        }
        home.findViewById(R.id.my_cabinet_header).performClick();
        // Host.nextStarted takes the intent the header click started, and Host.launch turns it
        // into a running PersonalDossieActivity.
        PersonalDossieActivity dossier = Host.launch(Host.nextStarted(home));
        // Requires both an adapter and a shown list, so callers get the dossier only once the
        // section list is visible, not merely filled.
        Host.until(() -> ((ListView) dossier.findViewById(R.id.listViewSections)).getAdapter() != null
                && dossier.findViewById(R.id.listViewSections).isShown());
        return dossier;
    }

    /** Clicks the section's row in the dossier list. */
    static void open(PersonalDossieActivity dossier, SectionsEnum code) {
        ListView list = (ListView) dossier.findViewById(R.id.listViewSections);
        // Rows that are not PairSectionCode are skipped. Every matching row is clicked, with no
        // early exit, and when no row matches nothing happens, so the caller's next wait is what
        // fails.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof PairSectionCode
                    && ((PairSectionCode) list.getItemAtPosition(i)).getSectionCode() == code) {
                // The row view is built from the adapter instead of taken from the ListView,
                // because the ListView may not have laid out that row yet.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            }
        }
    }

    /** Waits until a text on the screen contains each part. */
    static void shows(PersonalDossieActivity activity, String... parts) {
        try {
            // The screen's texts are re-read on each poll. With no parts the check passes at once,
            // which lets section() open a section without waiting on content.
            Host.until(() -> {
                String texts = Host.texts(activity).toString();
                for (String part : parts) {
                    if (!texts.contains(part)) {
                        return false;
                    }
                }
                return true;
            });
        } catch (AssertionError e) {
            // When Host.until gives up, the error is rethrown with the current screen texts as its
            // message, so a failed wait shows what was actually displayed.
            throw new AssertionError(Host.texts(activity).toString(), e);
        }
    }

    /** Waits for the stand-in to receive, during this test, a request whose method and path start as given. */
    static Gateway.Call received(String method, String path) {
        // A one-element array lets the lambda hand back the match, since a local it captures must
        // be effectively final.
        Gateway.Call[] found = new Gateway.Call[1];
        Host.until(() -> {
            // Holds the gateway's monitor while walking the subList view, so code that appends
            // under the same lock cannot change the list during the scan.
            synchronized (Host.gateway()) {
                for (Gateway.Call call : Host.gateway().calls.subList(mark, Host.gateway().calls.size())) {
                    // The path is matched as a prefix, so "/pc-v2-adapter/children/" matches a
                    // call to that path followed by a child's IIN. A later match overwrites an
                    // earlier one, so the most recent matching call is returned.
                    if (call.method.equals(method) && call.path.startsWith(path)) {
                        found[0] = call;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The stand-in's record of a kind for the IIN, or null. */
    static JsonObject find(String kind, String field, String iin) {
        // Linear scan of the store's array for the kind; the first record whose field equals the
        // IIN wins. The returned JsonObject is the store's own element, so addProperty on it
        // changes the store.
        for (JsonElement record : Host.gateway().store.getAsJsonArray(kind)) {
            if (record.getAsJsonObject().get(field).getAsString().equals(iin)) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    static String text(PersonalDossieActivity dossier, int id) {
        // Throws if the id is absent or the view is not a TextView; callers only pass ids of text
        // views.
        return ((android.widget.TextView) dossier.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        // Waits for a dialog that is both created and showing, then returns the latest one,
        // whichever dialog that is.
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Opens a section of the user's dossier and waits for the parts of its record. */
    static PersonalDossieActivity section(SectionsEnum code, String... parts) {
        PersonalDossieActivity dossier = dossier(IIN);
        open(dossier, code);
        shows(dossier, parts);
        return dossier;
    }

    /** Waits until the latest dialog shows a view with the text, and returns that view. */
    static View said(String text) {
        ArrayList<View> found = new ArrayList<View>();
        Host.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The list is cleared on each poll because findViewsWithText appends to it. The match
            // is a case-insensitive containment test, so a longer text that includes the given one
            // also counts.
            found.clear();
            if (d != null && d.isShowing()) {
                d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
            return !found.isEmpty();
        });
        // Returns the first view found; the others are ignored.
        return found.get(0);
    }

    /** Clicks the row of the latest dialog's list that shows the text. */
    static void choose(String text) {
        View row = said(text);
        // Climbs from the text view to the direct child of the ListView, which is the row itself;
        // getPositionForView then maps that row to its adapter position for the click.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Adds a region through the add button's region dialog and its picker, and waits until the add has settled. */
    static void addRegion(PersonalDossieActivity dossier, int add, String region) {
        // The add button appears only once the section's content has loaded, so it is waited for
        // before clicking.
        Host.until(() -> dossier.findViewById(add) != null);
        dossier.findViewById(add).performClick();
        // The region dialog is kept in a local, because choose() makes the picker's list dialog
        // the latest one.
        Dialog regions = dialog();
        regions.findViewById(R.id.region_picker).performClick();
        choose(region);
        regions.findViewById(R.id.accept_region_button).performClick();
        // The cancel button is enabled again once the add request has been answered, and that is
        // the signal that the add has settled.
        Host.until(() -> regions.findViewById(R.id.cancel_region_button).isEnabled());
    }

    /** Clicks a row's close button and confirms the delete. */
    static void delete(PersonalDossieActivity dossier) {
        // findViewById returns the first close button in the hierarchy, so with several rows only
        // the first is deleted.
        dossier.findViewById(R.id.close_button).performClick();
        dialog().findViewById(R.id.delete_region_confirmation_button).performClick();
    }

    /** The device's geocoder: the address the test gives for any point. */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Kabanbay batyr 11, Astana");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void viewMyProfile() {
        PersonalDossieActivity dossier = dossier(IIN);
        // Waits on the e-mail field and then reads the other fields directly, on the assumption
        // that they are filled in by the time the e-mail shows.
        Host.until(() -> text(dossier, R.id.mail_textview).equals("aidar@mail.kz"));
        // The six profile fields are joined with spaces so that a single assertion checks them all
        // in order.
        assertEquals("Aidar Seitkali " + IIN + " Kazakhstan 01.01.1987 Kazakh Male", text(dossier, R.id.name_textview) + " "
                + text(dossier, R.id.iin_textview) + " " + text(dossier, R.id.citizenship_textview) + " "
                + text(dossier, R.id.birthday_texview) + " " + text(dossier, R.id.nationality_textview) + " "
                + text(dossier, R.id.gender_textview));
        // The adapter holds one more row than the 19 section rows, so one is subtracted.
        assertEquals(19, ((ListView) dossier.findViewById(R.id.listViewSections)).getAdapter().getCount() - 1);
    }

    @Test
    public void viewMyAddresses() {
        section(SectionsEnum.PP_ADDRESS, "Kabanbay batyr");
    }

    @Test
    public void viewMyIdentityDocuments() {
        section(SectionsEnum.PP_DOCUMENT, "N0123456");
    }

    /** Four sections of a citizen without records: each section says it found none. */
    @Test
    public void sectionsWithoutRecordsSaySo() {
        // texts[i] is the empty-section message expected for codes[i]; the two arrays are paired
        // by index.
        int[] texts = {R.string.not_found_addresses, R.string.not_found_documents, R.string.not_found_social_status,
                R.string.not_found_administrative_penalties};
        SectionsEnum[] codes = {SectionsEnum.PP_ADDRESS, SectionsEnum.PP_DOCUMENT, SectionsEnum.PP_SOCIAL_STATUS,
                SectionsEnum.PP_ADMINISTRATIVE_PENALTY};
        for (int i = 0; i < codes.length; i++) {
            // A new dossier is opened for each section, so every check starts from a fresh screen
            // rather than from the previous section.
            PersonalDossieActivity dossier = dossier("900215400456");
            open(dossier, codes[i]);
            // getString resolves the resource, so the test follows whatever wording the app
            // defines.
            shows(dossier, dossier.getString(texts[i]));
        }
    }

    @Test
    public void viewMyMaritalStatus() {
        section(SectionsEnum.PP_MARRIAGE, "Omarova");
    }

    @Test
    public void viewMySocialStatus() {
        section(SectionsEnum.PP_SOCIAL_STATUS, "Employee");
    }

    @Test
    public void viewMyRealEstate() {
        section(SectionsEnum.PP_REALTY, "21-320-000-111");
    }

    @Test
    public void viewMyDriverLicence() {
        section(SectionsEnum.PP_DRIVER_LICENSE, "012345");
    }

    @Test
    public void viewMyVehicles() {
        section(SectionsEnum.PP_TRANSPORT, "123ABC01");
    }

    @Test
    public void viewMyTrafficFines() {
        section(SectionsEnum.PP_TRANSPORT_PENALTY, "Speeding");
    }

    @Test
    public void viewMyAdministrativePenalties() {
        section(SectionsEnum.PP_ADMINISTRATIVE_PENALTY, "A-77");
    }

    @Test
    public void viewDebtorRegisterEntries() {
        section(SectionsEnum.PP_DEBTOR_REGISTER, "EP-31", "01.01.2015");
    }

    @Test
    public void viewMyClinicAttachment() {
        section(SectionsEnum.PP_CLINIC_ATTACHMENT, "City polyclinic 4");
    }

    @Test
    public void viewIndividualEntrepreneurData() {
        section(SectionsEnum.PP_INDIVIDUAL_ENTREPRENEUR, "IP Seitkali");
    }

    @Test
    public void viewLegalEntityParticipation() {
        section(SectionsEnum.PP_LEGAL_PARTICIPANT, "Dala LLP");
    }

    @Test
    public void viewCivilServiceEmployment() {
        section(SectionsEnum.PP_GOVERNMENT_EMPLOYEE, "Akimat of Astana");
    }

    @Test
    public void viewMyPaymentCards() {
        section(SectionsEnum.PP_PROCESSING_KZ, "1234");
    }

    @Test
    public void viewMyMsignCertificates() {
        section(SectionsEnum.PP_MSIGN, "77011234567");
    }

    @Test
    public void changeMyEmail() {
        PersonalDossieActivity dossier = dossier(IIN);
        dossier.findViewById(R.id.change_email_button).performClick();
        ChangeMailActivity mail = Host.launch(Host.nextStarted(dossier));
        // Typing waits until the field is enabled.
        Host.until(() -> mail.findViewById(R.id.email_edittext).isEnabled());
        ((EditText) mail.findViewById(R.id.email_edittext)).setText("aidar@post.kz");
        mail.findViewById(R.id.submit_button).performClick();
        // The dialog that follows the submit is dismissed before the screen is expected to finish.
        dialog().dismiss();
        Host.until(mail::isFinishing);
        // The new address travels as the last path segment of the POST.
        assertEquals("/pc-v2-settings/contact/mail/1/aidar@post.kz", received("POST", "/pc-v2-settings/contact/mail/").path);
        // A user whom the gateway does not know gets a form to add an e-mail to.
        Host.login(RuntimeEnvironment.getApplication(), "010101300999");
        ChangeMailActivity unknown = Robolectric.buildActivity(ChangeMailActivity.class).setup().get();
        Host.until(() -> unknown.findViewById(R.id.email_edittext).isEnabled());
    }

    @Test
    public void viewMyLicences() {
        section(SectionsEnum.PP_LICENSE, "Pharmacy");
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void addVerifyAndDeleteAChild() {
        PersonalDossieActivity dossier = dossier("900215400456");
        open(dossier, SectionsEnum.PP_CHILDREN);
        Host.until(() -> dossier.findViewById(R.id.add_child_button) != null);
        dossier.findViewById(R.id.add_child_button).performClick();
        Dialog iin = dialog();
        ((EditText) iin.findViewById(R.id.iin_textview)).setText("150310500789");
        iin.findViewById(R.id.accept_iin_button).performClick();
        // The order is a POST of the child's IIN, then the parent's stored dossier gaining the
        // child's data, then a PUT under the child's IIN.
        received("POST", "/pc-v2-adapter/children");
        Host.until(() -> find("dossiers", "iin", "900215400456").toString().contains("\"surname\":\"Seitkali\""));
        assertEquals("/pc-v2-adapter/children/150310500789", received("PUT", "/pc-v2-adapter/children/").path);
        shows(dossier, "Arman", "150310500789");
        // Here the row's close button deletes without a confirmation dialog, unlike in delete().
        dossier.findViewById(R.id.close_button).performClick();
        received("DELETE", "/pc-v2-adapter/children/");
        Host.until(() -> !find("dossiers", "iin", "900215400456").toString().contains("150310500789"));
    }

    @Test
    public void recommendedServices() {
        PersonalDossieActivity dossier = dossier(IIN);
        dossier.findViewById(R.id.tbt_linear_layout).performClick();
        shows(dossier, "Vehicle check");
        ArrayList<View> found = new ArrayList<View>();
        dossier.getWindow().getDecorView().findViewsWithText(found, "Vehicle check", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // The text view itself has no click listener, so the test climbs to the first ancestor
        // that has one, which is the clickable row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes one intent per call, so polling skips any started intent
        // that lacks the activity bundle until one carrying it appears.
        Host.until(() -> (next[0] = shadowOf(dossier).getNextStartedActivity()) != null && next[0].hasExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE));
        assertEquals("SR.07", next[0].getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).getString(ExtrasUtils.EXTRA_SERVICE_PREFIX));
    }

    @Test
    public void myTimelineAfterEdsLogin() {
        PersonalDossieActivity dossier = dossier(IIN);
        // The sign-in process is set to EDS before the timeline opens, so the timeline is entered
        // as after an EDS login.
        SharedPreferencesUtils.setSignInProcess(dossier, ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS);
        dossier.findViewById(R.id.timeline_linear_layout).performClick();
        TimelineActivity timeline = Host.launch(Host.nextStarted(dossier));
        Host.until(() -> Host.texts(timeline).contains("Seitkali Arman"));
    }

    @Test
    public void refreshASection() {
        PersonalDossieActivity dossier = section(SectionsEnum.PP_TRANSPORT, "123ABC01");
        shadowOf(dossier).clickMenuItem(R.id.action_refresh);
        received("GET", "/pc-v2-adapter/synchronize-section/PP_TRANSPORT");
        // The gateway marks the section under "synced" in the citizen's dossier once it has
        // handled the refresh.
        Host.until(() -> find("dossiers", "iin", IIN).getAsJsonObject("synced").has("PP_TRANSPORT"));
    }

    @Test
    public void chooseCollectedSections() {
        PersonalDossieActivity dossier = dossier(IIN);
        shadowOf(dossier).clickMenuItem(R.id.action_settings);
        // Waits until the switch exists and shows the subscribed state, so the first click
        // unsubscribes.
        Host.until(() -> dossier.findViewById(R.id.transport_information_switch) != null
                && ((android.widget.Switch) dossier.findViewById(R.id.transport_information_switch)).isChecked());
        dossier.findViewById(R.id.transport_information_switch).performClick();
        received("PUT", "/pc-v2-adapter/unsubscribe/PP_TRANSPORT");
        // The second click flips the switch back and must send the matching subscribe request.
        dossier.findViewById(R.id.transport_information_switch).performClick();
        received("PUT", "/pc-v2-adapter/subscribe/PP_TRANSPORT");
    }

    @Test
    public void shutDownMyDossier() {
        // Takes a deep copy before the test changes anything, so later edits to the store cannot
        // alter the saved value.
        JsonElement saved = Host.gateway().store.get("dossiers").deepCopy();
        PersonalDossieActivity dossier = dossier("900215400456");
        shadowOf(dossier).clickMenuItem(R.id.action_settings);
        Host.until(() -> dossier.findViewById(R.id.shutdown_dossier_button) != null
                && ((android.widget.Switch) dossier.findViewById(R.id.addresses_switch)).isChecked());
        dossier.findViewById(R.id.shutdown_dossier_button).performClick();
        // Confirms the shutdown in the dialog that the button opens.
        dialog().findViewById(R.id.button1).performClick();
        received("GET", "/pc-v2-adapter/disable-person-profile");
        Host.until(() -> !((android.widget.Switch) dossier.findViewById(R.id.addresses_switch)).isChecked());
        // Shutting down clears the section switches, but the citizenship stays in the stored
        // dossier.
        assertTrue(find("dossiers", "iin", "900215400456").has("citizenship"));
        dossier.onBackPressed();
        Host.until(() -> text(dossier, R.id.citizenship_textview).equals("Kazakhstan"));
        // JsonObject.add replaces the existing "dossiers" member with the saved copy, so later
        // tests see the dossiers as they were before.
        Host.gateway().store.add("dossiers", saved);
    }

    @Test
    public void everyCitizenOfTheRegistryHasADossier() {
        PersonalDossieActivity dossier = dossier("150310500789");
        Host.until(() -> text(dossier, R.id.citizenship_textview).equals("Kazakhstan"));
    }

    @Test
    public void changeMyPassword() {
        PersonalDossieActivity dossier = dossier("900215400456");
        shadowOf(dossier).clickMenuItem(R.id.action_settings);
        Host.until(() -> dossier.findViewById(R.id.change_password_button) != null);
        dossier.findViewById(R.id.change_password_button).performClick();
        Host.until(() -> dossier.findViewById(R.id.old_password) != null);
        ((EditText) dossier.findViewById(R.id.old_password)).setText("Dana2024pass");
        ((EditText) dossier.findViewById(R.id.new_password)).setText("Dana2025pass");
        ((EditText) dossier.findViewById(R.id.repeat_password)).setText("Dana2025pass");
        dossier.findViewById(R.id.change_password_submit).performClick();
        // The new password is checked in the gateway's account record, not on screen.
        Host.until(() -> find("accounts", "iin", "900215400456").get("password").getAsString().equals("Dana2025pass"));
        // Writes the old password back into the live account record so later tests can log in with
        // it.
        find("accounts", "iin", "900215400456").addProperty("password", "Dana2024pass");
    }

    @Test
    public void lockedSectionLeadsToEdsLoginAndUnsubscribedOneIsRefused() {
        PersonalDossieActivity dossier = dossier("900215400456");
        open(dossier, SectionsEnum.PP_LICENSE);
        // Opening the locked section shows a dialog, and confirming it starts the login activity
        // for a result.
        dialog().findViewById(R.id.button1).performClick();
        Intent login = shadowOf(dossier).getNextStartedActivityForResult().intent;
        assertEquals(ActivationActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("goToEds", false));
        open(dossier, SectionsEnum.PP_TRANSPORT);
        // An unsubscribed section is refused with a dialog; on failure, the screen texts become
        // the assertion message.
        assertTrue(Host.texts(dossier).toString(), dialog().isShowing());
    }

    @Test
    public void changeAndRemoveMyPhoto() throws Exception {
        PersonalDossieActivity dossier = dossier("900215400456");
        Host.until(() -> dossier.findViewById(R.id.imageView1).hasOnClickListeners());
        // A photo that can't be read is reported, and closing the report closes the cropper.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        dossier.findViewById(R.id.imageView1).performClick();
        choose("Take a photo");
        Intent broken = shadowOf(dossier).getNextStartedActivityForResult().intent;
        // The camera intent names its output file in EXTRA_OUTPUT. Text is written there before
        // the result is returned, so the app reads a non-image file.
        File unreadable = new File(((Uri) broken.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        unreadable.getParentFile().mkdirs();
        java.nio.file.Files.writeString(unreadable.toPath(), "not a picture");
        shadowOf(dossier).receiveResult(broken, Activity.RESULT_OK, new Intent());
        said(dossier.getString(R.string.personal_dossier_corrupted_file));
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        Host.until(() -> dossier.findViewById(R.id.crop_accepted_button) == null);
        // The default is restored so the valid PNG below decodes.
        ShadowBitmapFactory.setAllowInvalidImageData(true);

        Host.until(() -> dossier.findViewById(R.id.imageView1) != null && dossier.findViewById(R.id.imageView1).hasOnClickListeners());
        dossier.findViewById(R.id.imageView1).performClick();
        choose("Take a photo");
        Intent camera = shadowOf(dossier).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The user leaves while the picture loads, and comes back to it.
        PausedExecutorService loading = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loading);
        shadowOf(dossier).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Host.until(loading::hasQueuedTasks);
        // The activity's controller is read by reflection to drive its lifecycle, then it is
        // paused and stopped before the queued load runs.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(dossier), "controller");
        screen.pause().stop();
        loading.runAll();
        // Clearing the override restores normal AsyncTask execution for the rest of the run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        screen.restart().resume();
        // After restart and resume, the loaded picture must be in the cropper: the accept button
        // exists and the switcher shows its second child.
        Host.until(() -> dossier.findViewById(R.id.crop_accepted_button) != null
                && ((android.widget.ViewSwitcher) dossier.findViewById(R.id.viewSwitcher)).getDisplayedChild() == 1);
        dossier.findViewById(R.id.crop_accepted_button).performClick();
        // Accepting the crop stores an avatar on the citizen's record; the delete below removes it
        // again.
        Host.until(() -> find("citizens", "iin", "900215400456").has("avatar"));
        Host.until(() -> dossier.findViewById(R.id.imageView1) != null && dossier.findViewById(R.id.imageView1).hasOnClickListeners());
        dossier.findViewById(R.id.imageView1).performClick();
        choose("Delete photo");
        Host.until(() -> !find("citizens", "iin", "900215400456").has("avatar"));
    }

    @Test
    @Config(shadows = Places.class)
    public void showMyLastLocationOnTheMap() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates only feed the Places geocoder, which returns the same address for any
        // point.
        here.setLatitude(51.128);
        here.setLongitude(71.43);
        PersonalDossieActivity dossier = dossier(IIN, here);
        Host.until(() -> text(dossier, R.id.current_location_texview).startsWith("Kabanbay batyr 11, Astana"));
        dossier.findViewById(R.id.show_map_button).performClick();
        Intent map = Host.nextStarted(dossier);
        assertEquals(NearbyActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("noFilters", false));
    }

    @Test
    public void renameMsignAliasAndUnlockPin() {
        PersonalDossieActivity dossier = section(SectionsEnum.PP_MSIGN, "77011234567");
        ((View) dossier.findViewById(R.id.alias).getParent()).performClick();
        Host.until(() -> dossier.findViewById(R.id.changeAliasButton) != null);
        dossier.findViewById(R.id.changeAliasButton).performClick();
        ((EditText) dialog().findViewById(R.id.new_alias_text_view)).setText("office");
        dialog().findViewById(R.id.buttonSave).performClick();
        Host.until(() -> text(dossier, R.id.alias_name).equals("office"));
        // Walks the live store to the first certificate of the first phone number, so changing it
        // changes what the gateway holds.
        JsonObject certificate = find("dossiers", "iin", IIN).getAsJsonObject("sections").getAsJsonObject("PP_MSIGN").getAsJsonObject("mSign")
                .getAsJsonArray("phoneNumberWithCertificates").get(0).getAsJsonObject().getAsJsonArray("certificate").get(0).getAsJsonObject();
        // The gateway no longer holds the certificate shown, and refuses the unlock.
        certificate.addProperty("body", "CERT-9");
        dossier.findViewById(R.id.unlockPinButton).performClick();
        said("The PIN could not be unlocked.");
        certificate.addProperty("body", "CERT-1");
        dossier.findViewById(R.id.unlockPinButton).performClick();
        said("The PIN has been unlocked.");
        assertTrue(find("dossiers", "iin", IIN).toString().contains("{\"alias\":\"office\",\"body\":\"CERT-1\""));
        assertTrue(find("dossiers", "iin", IIN).toString().contains("\"pinUnlocked\":true"));
        // An answer that arrives after the user has left the screen changes nothing there.
        dossier.findViewById(R.id.unlockPinButton).performClick();
        dossier.onBackPressed();
        Host.settled("/msign-pin");
    }

    @Test
    public void housingQueueAddAndDelete() {
        // No parts are passed, so section() returns once the section is opened, with no content to
        // wait for.
        PersonalDossieActivity dossier = section(SectionsEnum.PP_ACCOMMODATION_QUEUE);
        addRegion(dossier, R.id.add_region_button, "Astana");
        // The region list's Close button, under a loader while the list came, is readable again.
        assertNotEquals(Color.TRANSPARENT, ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).findViewById(R.id.button)).getCurrentTextColor());
        shows(dossier, "Astana housing list", "Young family", "42");
        delete(dossier);
        received("DELETE", "/pc-v2-adapter/accommodation-queue/");
        Host.until(() -> !Host.texts(dossier).contains("Astana housing list"));
        // The stored dossier keeps an empty accommodationQueueList after the delete.
        assertTrue(find("dossiers", "iin", IIN).toString().contains("\"accommodationQueueList\":[]"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aChildsKindergartenQueueAddAndDelete() {
        PersonalDossieActivity dossier = section(SectionsEnum.PP_CHILDREN, "Arman");
        // The kindergarten queue viewer opens first, and the region is then added through its own
        // add button.
        dossier.findViewById(R.id.kindergarden_queue_viewer_button).performClick();
        addRegion(dossier, R.id.add_kindergarden_queue_button, "Astana");
        shows(dossier, "Arman", "Kindergarten 12", "17");
        delete(dossier);
        received("DELETE", "/pc-v2-adapter/preschool-queue/");
        Host.until(() -> !Host.texts(dossier).contains("Kindergarten 12"));
        assertTrue(find("dossiers", "iin", IIN).toString().contains("\"preschoolQueueList\":[]"));
    }

    @Test
    public void msignAliasInUseIsRefused() {
        PersonalDossieActivity dossier = section(SectionsEnum.PP_MSIGN, "77011234567");
        ((View) dossier.findViewById(R.id.alias).getParent()).performClick();
        Host.until(() -> dossier.findViewById(R.id.changeAliasButton) != null);
        dossier.findViewById(R.id.changeAliasButton).performClick();
        ((EditText) dialog().findViewById(R.id.new_alias_text_view)).setText("home");
        dialog().findViewById(R.id.buttonSave).performClick();
        said("This alias is already in use.");
    }

    @Test
    public void queueRegionOutsideTheRegistryOrAddedTwice() {
        PersonalDossieActivity dossier = dossier("900215400456");
        open(dossier, SectionsEnum.PP_ACCOMMODATION_QUEUE);
        // A region with no registry entry still adds a row, and that one row says no queue was
        // found.
        addRegion(dossier, R.id.add_region_button, "Almaty");
        Host.until(() -> ((ListView) dossier.findViewById(R.id.accommodation_queue_listview)).getCount() == 1);
        shows(dossier, "No accommodation queue found.");
        // Adding the same region a second time is refused with a message in a dialog.
        addRegion(dossier, R.id.add_region_button, "Almaty");
        said("You are already in the queue for this region.");
    }

    @Test
    public void removingAMissingPhotoIsRefused() {
        PersonalDossieActivity dossier = dossier(IIN);
        // This citizen has no photo, so the delete ends in a toast rather than a change to the
        // store.
        Host.until(() -> dossier.findViewById(R.id.imageView1).hasOnClickListeners());
        dossier.findViewById(R.id.imageView1).performClick();
        choose("Delete photo");
        Host.until(() -> "The picture could not be removed.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
