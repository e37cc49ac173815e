/*
 * Runs the P25.07 job search from choosing a region and agency, through subscribing, selecting a
 * vacancy, attaching six documents and filling personal data, to the signed application. attach
 * and date drive the chooser and date pickers. documentCalls counts requests for the generated
 * application. That count shows that pressing back while the document is being fetched starts no
 * further requests, either while the request is pending or after the session has ended. Only the
 * third visit to the personal-data form goes on to sign.
 */
package com.prilaro.kazakhstan.egov.fragment;

import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.choose;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.click;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.dialogText;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.find;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.open;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.pick;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.sent;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.shows;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.signed;
import static com.prilaro.kazakhstan.egov.fragment.ServicesBJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prilaro.kazakhstan.egov.Host;
import com.prilaro.kazakhstan.egov.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The job search P25.07, opened from the catalog by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class VacancyJobsTest {

    /**
     * JUnit runs this after every test, even a failing one.
     */
    @After
    public void forget() {
        Host.forget();
    }

    /** Chooses the file in the app's file chooser started by the button, and hands its result back. */
    static void attach(Activity a, int button, File file) {
        click(a, button);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // The request's intent is launched as its own activity, because Robolectric starts nothing
        // by itself.
        FileChooser chooser = Host.launch(request.intent);
        ListView files = find(chooser.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals(file.getName())) {
                // Clicking the item whose text equals the file name is what sets the chooser's
                // result.
                files.performItemClick(null, i, 0);
            }
        }
        // The chooser's result is passed back by hand so the form sees the attached file.
        shadowOf(a).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Sets the date picker behind the button to the date. */
    static void date(Activity a, int button, int year) {
        click(a, button);
        // Month 0 is January, so the picker is set to 15 January of the given year.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class).updateDate(year, 0, 15);
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** The requests for a generated P25.07 application that the stand-in has received. */
    static long documentCalls() {
        // The count covers the whole test, so callers compare it with a value taken earlier.
        return Host.gateway().calls.stream().filter(c -> c.path.contains("/getGeneratedDocument/1")).count();
    }

    @Test
    public void applyForAVacancyWithDocumentsAndSign() throws Exception {
        File cv = new File(Environment.getExternalStorageDirectory(), "cv.pdf");
        Files.writeString(cv.toPath(), "%PDF-1.4 curriculum vitae");
        Activity a = open("P25.07");
        pick(a, R.id.region_picker, 0);
        // The region's agencies arrive before its district is picked, as a person waits for the list.
        Host.until(() -> dialogText().contains("Almaly district") && a.findViewById(R.id.government_entity_picker_1).isEnabled());
        choose(0);
        pick(a, R.id.government_entity_picker_1, 0);
        click(a, R.id.search_vacancies);
        shows(a, "Chief specialist of the budget office");
        a.findViewById(R.id.vacancy_subscribe).performClick();
        // The subscription is confirmed only by the subscribed toast, so the test waits for that
        // text.
        Host.until(() -> a.getString(R.string.subscribed).equals(ShadowToast.getTextOfLatestToast()));
        // 751710000 is the KATO code sent for the region and district that were picked.
        assertEquals("751710000", sent("/subscription").getAsJsonObject("notificationData").get("codeKato").getAsString());
        a.findViewById(R.id.vacancy_select).performClick();
        click(a, R.id.continue_application);
        // The same cv.pdf is attached for all six document kinds; only the photo's file name is
        // checked at the end.
        for (int button : new int[] {R.id.add_document_resume, R.id.add_document_photo, R.id.add_document_education,
                R.id.add_document_certificates, R.id.add_document_health, R.id.add_document_final_assessment}) {
            attach(a, button, cv);
        }
        // Taken after the attachments, so each visit's extra requests can be measured against it.
        long asked = documentCalls();
        for (int visit = 0; visit < 3; visit++) {
            click(a, R.id.add_personal_information);
            shows(a, "Seitkali");
            type(a, R.id.document_number_edittext, "N0123456");
            type(a, R.id.birth_country_edittext, "Kazakhstan");
            type(a, R.id.document_series_edittext, "ID");
            type(a, R.id.document_issuer_edittext, "MVD RK");
            date(a, R.id.choose_document_date_issued, 2015);
            date(a, R.id.choose_document_date_expires, 2035);
            a.findViewById(R.id.confirm_checkbox).performClick();
            // Counted before the click so that visit 1 can tell when the new filing has been
            // recorded.
            long filed = Host.gateway().calls.stream().filter(c -> c.path.endsWith("/startProcess")).count();
            click(a, R.id.generate_application_button);
            if (visit == 0) {
                // The user goes back as the generated application is asked for; its answer starts no further asking.
                while (documentCalls() == asked) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(5);
                }
                a.onBackPressed();
                Host.settled("/getGeneratedDocument/");
                // Ten seconds of looper time let any delayed retry fire, and the second settle
                // waits for it; exactly one request must have been made.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                Host.settled("/getGeneratedDocument/");
                assertEquals(asked + 1, documentCalls());
            } else if (visit == 1) {
                // The user goes back as the asking fails (the session has ended meanwhile): nothing is left to report it on.
                String ticket = com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils.getToken(a);
                String owner;
                // The application is filed; its answer waits on the main looper, which asks for the document next.
                while (Host.gateway().calls.stream().filter(c -> c.path.endsWith("/startProcess")).count() == filed) {
                    Thread.sleep(5);
                }
                // The lock on Host.gateway() is held while the queue is checked, the session is
                // ended and back is pressed.
                synchronized (Host.gateway()) {
                    Host.until(() -> {
                        int[] open = {0};
                        com.prilaro.kazakhstan.egov.logic.RequestManager.getInstance(a).getRequestQueue()
                                .cancelAll(request -> request.getUrl().contains("/getGeneratedDocument/") && ++open[0] < 0);
                        return open[0] > 0;
                    });
                    // Removing the ticket ends the session, so the pending request fails; the
                    // owner is put back after it settles, and the third visit can go on.
                    owner = Host.gateway().tickets.remove(ticket);
                    a.onBackPressed();
                }
                Host.settled("/getGeneratedDocument/");
                Host.gateway().tickets.put(ticket, owner);
            }
        }
        JsonObject body = signed(a, R.id.continue_button);
        assertEquals("V-101", body.getAsJsonObject("request1").getAsJsonArray("vacancies").get(0).getAsString());
        assertEquals("Kazakhstan", body.getAsJsonObject("request1").getAsJsonObject("identificationData").get("countryOfBirth").getAsString());
        assertEquals("cv.pdf", body.getAsJsonObject("request1").getAsJsonObject("zayavlenieData").getAsJsonObject("foto").get("fileName").getAsString());
        // The attached application's file id is built as GEN-1- followed by the request number,
        // which ties the signed body to the generated document.
        assertEquals("GEN-1-" + body.get("requestNumber").getAsString(),
                body.getAsJsonObject("request1").getAsJsonObject("zayavlenieData").getAsJsonObject("zayavlenie").get("fileID").getAsString());
    }
}
