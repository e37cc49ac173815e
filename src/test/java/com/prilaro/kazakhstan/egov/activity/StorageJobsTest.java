/*
 * Exercises the electronic document storage for a user signed in with EDS: paged listing,
 * filtering, the quota, upload, preview, sharing and delete. Tests open ElectronicStorageActivity
 * through open, whose wait makes sure the first page is shown. They then drive the list, its menu
 * and the dialogs that pick a document type. Results are checked against the gateway's records:
 * the storedDocuments array of its store and the request log, whose entries carry path, query and
 * body. Helpers such as all and frame advance the main looper so that scrolling loads further
 * pages before rows are counted.
 */
package com.prilaro.kazakhstan.egov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prilaro.kazakhstan.egov.Host;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.ChooseSignInFragment;
import com.prilaro.kazakhstan.egov.fragment.FileChooser;
import com.prilaro.kazakhstan.egov.fragment.electronic_storage.ElectronicStorageDocumentPreview;
import com.prilaro.kazakhstan.egov.fragment.electronic_storage.ElectronicStorageFragment;
import com.prilaro.kazakhstan.egov.model.electronic_storage.DocumentFile;
import com.prilaro.kazakhstan.egov.model.electronic_storage.ElectronicStorageDocumentType;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/** The electronic document storage of a user signed in with EDS. */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {

    @After
    public void forget() {
        Host.forget();
    }

    private static final String AIDAR = "870101300123";

    /** The stand-in's count of calls when the test began. */
    private final int mark = Host.gateway().calls.size();

    /** Opens the storage as a user whose EDS login set what it sets, and waits until it shows the first page. */
    private static ElectronicStorageActivity open(String iin) {
        return open(iin, new Intent(eds(iin), ElectronicStorageActivity.class));
    }

    private static Context eds(String iin) {
        // Signs in and records EDS as the sign-in process, then returns the context so the caller
        // builds its intent after both are set.
        Context context = RuntimeEnvironment.getApplication();
        Host.login(context, iin);
        SharedPreferencesUtils.setSignInProcess(context, ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS);
        return context;
    }

    private static ElectronicStorageActivity open(String iin, Intent intent) {
        ElectronicStorageActivity storage = Host.launch(intent);
        // Row 0 of the list is a header, so a count above 1 means at least one document is listed;
        // the flipper must also show child 0.
        Host.until(() -> list(storage).getCount() > 1
                && ((android.widget.ViewFlipper) storage.findViewById(R.id.viewFlipper1)).getDisplayedChild() == 0);
        return storage;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listViewFiles);
    }

    private static long searches() {
        // Counts every document-search request, including those from earlier tests;
        // emptyStorageKeepsTheListEmpty compares it only before and after, so only the increase
        // matters.
        return Host.gateway().calls.stream().filter(c -> c.path.endsWith("/document-search")).count();
    }

    private static int stored(String iin) {
        // Counts the storedDocuments records for that iin; each upload or delete in these tests
        // changes it by one.
        int n = 0;
        for (JsonElement d : Host.gateway().store.getAsJsonArray("storedDocuments")) {
            n += d.getAsJsonObject().get("iin").getAsString().equals(iin) ? 1 : 0;
        }
        return n;
    }

    /** Waits for the type of the given code in the open list dialog and taps it. */
    private static void pick(String code) {
        // Each call reads the latest dialog afresh, so a group code and then a leaf code can be
        // picked in turn, as save does with IDENTITY and PASSPORT.
        Host.until(() -> position(code) >= 0);
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(1);
        items.performItemClick(null, position(code), 0);
        Host.until(() -> true);
    }

    private static int position(String code) {
        // Returns -1 while no dialog exists, while the dialog has no list with id 1, or while no
        // item has the code; every item is cast to ElectronicStorageDocumentType.
        ListView items = ShadowDialog.getLatestDialog() == null ? null : (ListView) ShadowDialog.getLatestDialog().findViewById(1);
        for (int i = 0; items != null && i < items.getCount(); i++) {
            if (((ElectronicStorageDocumentType) items.getItemAtPosition(i)).code.equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the preview of the listed document with the name. */
    private static ElectronicStorageDocumentPreview preview(ElectronicStorageActivity storage, String name) {
        // Loads every page first so that a document on a later page is found; the scan starts at 1
        // to skip the header.
        all(storage);
        ListView list = list(storage);
        for (int i = 1; i < list.getCount(); i++) {
            if (((DocumentFile) list.getItemAtPosition(i)).documentName.equals(name)) {
                list.performItemClick(null, i, 0);
                Host.until(() -> current(storage) instanceof ElectronicStorageDocumentPreview);
                return (ElectronicStorageDocumentPreview) current(storage);
            }
        }
        // The message is the name that was not listed.
        throw new AssertionError(name);
    }

    private static Object current(ElectronicStorageActivity storage) {
        // The fragment in the container tells which page the activity shows: the list fragment or
        // a preview.
        return storage.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Scrolls to the end until every page of the user's documents is listed. */
    private static void all(ElectronicStorageActivity storage) {
        // Selecting the last row makes the list ask for the next page. Each poll runs frame first,
        // so the clock moves on. The wait always uses AIDAR's count and ends when the rows minus
        // the header equal it; for example, 12 stored documents end it at 13 rows.
        list(storage).setSelection(list(storage).getCount() - 1);
        Host.until(() -> frame() && list(storage).getCount() - 1 == stored(AIDAR));
    }

    /** Lets the screen draw a frame, as the list's scrolling needs. */
    private static boolean frame() {
        // Advances the main looper by 20 ms; it returns true only so that it can sit inside a wait
        // condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    @Test
    public void browseMyDocumentsPageByPage() {
        PersonalDossieActivity dossier = Host.launch(new Intent(eds(AIDAR), PersonalDossieActivity.class));
        // The dossier's storage tile has a click listener only after it loads, hence the wait
        // before the click.
        Host.until(() -> dossier.findViewById(R.id.electronic_storage_linear_layout) != null
                && dossier.findViewById(R.id.electronic_storage_linear_layout).hasOnClickListeners());
        dossier.findViewById(R.id.electronic_storage_linear_layout).performClick();
        ElectronicStorageActivity storage = open(AIDAR, Host.nextStarted(dossier));
        all(storage);

        // Only requests made after mark are checked, so page=2 must have been asked for during
        // this test.
        assertTrue(Host.gateway().calls.stream().skip(mark).anyMatch(c -> c.path.endsWith("/document-search") && c.query.contains("page=2")));
        // Documents that an earlier test uploaded are listed first, the newest on top.
        long uploaded = Host.gateway().calls.stream().filter(c -> c.path.endsWith("/upload-file")).count();
        // With two earlier uploads, school_diploma.pdf is expected at row 3, after the header and
        // those two.
        assertEquals("school_diploma.pdf", ((DocumentFile) list(storage).getItemAtPosition(1 + (int) uploaded)).documentName);
        // Scrolling to the end and drawing a frame put address_2016.pdf on screen, where
        // Host.texts reads it.
        list(storage).setSelection(list(storage).getCount() - 1);
        frame();
        assertTrue(Host.texts(storage).toString(), Host.texts(storage).contains("address_2016.pdf"));
    }

    @Test
    public void emptyStorageKeepsTheListEmpty() {
        // This user is expected to have no documents, so open cannot be used, because its wait
        // needs more than one row.
        Context context = eds("150310500789");
        long before = searches();
        ElectronicStorageActivity storage = Host.launch(new Intent(context, ElectronicStorageActivity.class));
        // Waits for a new search first, so the not-found text is checked only after the answer
        // arrives.
        Host.until(() -> searches() > before);
        Host.until(() -> Host.texts(storage).contains(storage.getString(R.string.not_found_documents)));

        // Only the header row remains.
        assertEquals(1, list(storage).getCount());
    }

    @Test
    public void filterByGeneratedAndType() {
        ElectronicStorageActivity storage = open(AIDAR);
        all(storage);
        shadowOf(storage).clickMenuItem(R.id.filter);
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog's root view is taken through its filter button, so the other controls are
        // found in that dialog even after the type picker opens further dialogs.
        View filter = ShadowDialog.getLatestDialog().findViewById(R.id.filter_button_filter).getRootView();
        filter.findViewById(R.id.filter_generated).performClick();
        filter.findViewById(R.id.file_type_picker).performClick();
        pick("SERVICE_RESULT");
        pick("ADDRESS_CERT");
        filter.findViewById(R.id.filter_button_filter).performClick();
        // The three rows are the header and the two address certificates.
        Host.until(() -> list(storage).getCount() == 3);

        assertTrue(Host.gateway().calls.stream().skip(mark).anyMatch(c -> c.path.endsWith("/document-search")
                && c.query.contains("attribute=GENERATED") && c.query.contains("type=ADDRESS_CERT")));
        // The newer certificate, address_2017.pdf, is listed before address_2016.pdf.
        assertEquals("address_2017.pdf", ((DocumentFile) list(storage).getItemAtPosition(1)).documentName);
        assertEquals("address_2016.pdf", ((DocumentFile) list(storage).getItemAtPosition(2)).documentName);
    }

    @Test
    public void storageQuota() {
        ElectronicStorageActivity storage = open(AIDAR);
        int used = 0;
        // Sums the decoded Base64 content of AIDAR's stored documents; the screen is expected to
        // show this byte count as used.
        for (JsonElement d : Host.gateway().store.getAsJsonArray("storedDocuments")) {
            used += d.getAsJsonObject().get("iin").getAsString().equals(AIDAR) ? Base64.getDecoder().decode(d.getAsJsonObject().get("content").getAsString()).length : 0;
        }
        // A frame is drawn so that the header row has a height before it is checked and tapped.
        frame();
        View header = list(storage).getChildAt(0);
        assertTrue(header.getHeight() > 0 && Host.texts(storage).contains(storage.getString(R.string.storage_information)));
        header.performClick();
        Host.until(() -> storage.findViewById(R.id.electronic_storage_space_unavailable) != null);
        assertTrue(Host.texts(storage).contains(storage.getString(R.string.storage_space_used)));

        // Both values are compared after Formatter.formatFileSize for this activity; 1048576 bytes
        // is 1024 × 1024, the expected total.
        assertEquals(Formatter.formatFileSize(storage, used),
                ((TextView) storage.findViewById(R.id.electronic_storage_space_unavailable)).getText().toString());
        assertEquals(Formatter.formatFileSize(storage, 1048576),
                ((TextView) storage.findViewById(R.id.electronic_storage_size_total)).getText().toString());
    }

    /** Chooses the file through the app's file chooser and hands its result back. */
    private static void choose(ElectronicStorageActivity storage, File file) {
        // The storage screen starts FileChooser for a result. The helper launches the recorded
        // intent itself, taps every row whose item equals the file's name, and passes the
        // chooser's result code and intent back through receiveResult.
        storage.findViewById(R.id.file_choose).performClick();
        Intent request = shadowOf(storage).peekNextStartedActivityForResult().intent;
        assertEquals(FileChooser.class.getName(), request.getComponent().getClassName());
        FileChooser chooser = Host.launch(request);
        // The chooser's list is found by walking its view tree and taking the first ListView,
        // depth first.
        ListView files = findList(chooser.getWindow().getDecorView());
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals(file.getName())) {
                files.performItemClick(null, i, 0);
            }
        }
        shadowOf(storage).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    private static ListView findList(View view) {
        // Returns null when the tree holds no ListView.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the upload form, fills it with the file as a passport under the name, and taps save. */
    private static void save(ElectronicStorageActivity storage, File file, String name) {
        // Waits for the form, then picks the IDENTITY group and the PASSPORT leaf, chooses the
        // file and sets the name before tapping save.
        storage.findViewById(R.id.add_file).performClick();
        Host.until(() -> storage.findViewById(R.id.file_choose) != null);
        storage.findViewById(R.id.file_type_picker).performClick();
        pick("IDENTITY");
        pick("PASSPORT");
        choose(storage, file);
        ((EditText) storage.findViewById(R.id.file_name)).setText(name);
        storage.findViewById(R.id.file_saved).performClick();
    }

    @Test
    public void uploadADocument() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "scan.txt");
        // The file is written under the external storage directory, where the test expects the
        // chooser to list it.
        Files.write(file.toPath(), "Scanned passport".getBytes(StandardCharsets.UTF_8));
        ElectronicStorageActivity storage = open(AIDAR);
        int before = stored(AIDAR);
        save(storage, file, "my passport");
        // Waits until the store holds one more record for AIDAR.
        Host.until(() -> stored(AIDAR) == before + 1);

        // Parses the body of the last upload-file request; a reduce that keeps the second argument
        // yields the final element.
        JsonObject sent = Host.gateway().calls.stream().filter(c -> c.path.endsWith("/upload-file"))
                .map(c -> com.google.gson.JsonParser.parseString(c.body).getAsJsonObject()).reduce((a, b) -> b).get();
        // The stored name is the typed name plus the chosen file's .txt extension.
        assertEquals("my passport.txt", sent.get("documentName").getAsString());
        assertEquals("PASSPORT", sent.get("documentType").getAsString());
        Host.until(() -> current(storage) instanceof ElectronicStorageFragment);
        assertEquals(storage.getString(R.string.document_saved), ShadowToast.getTextOfLatestToast());

        // The user leaves while a second upload runs; its answer arrives after the screen is gone.
        save(storage, file, "second passport");
        // After the activity is left, Host.settled waits on the upload path, and the count must
        // then have grown by two in all.
        storage.onBackPressed();
        Host.settled("/upload-file");
        assertEquals(before + 2, stored(AIDAR));
    }

    @Test
    public void uploadNeedsAFileOfAllowedSizeANameAndALeafType() throws Exception {
        File big = new File(Environment.getExternalStorageDirectory(), "big.bin");
        // 262145 bytes is 256 × 1024 + 1, one byte past 256 KiB, and the test expects the size
        // warning for this file.
        Files.write(big.toPath(), new byte[262145]);
        ElectronicStorageActivity storage = open(AIDAR);
        storage.findViewById(R.id.add_file).performClick();
        Host.until(() -> storage.findViewById(R.id.file_choose) != null);
        // Upload count taken before any attempt, so the final check can show that none was sent.
        long uploads = Host.gateway().calls.stream().filter(c -> c.path.endsWith("/upload-file")).count();

        choose(storage, big);
        assertEquals(View.VISIBLE, storage.findViewById(R.id.file_size_warning).getVisibility());
        // Saving with no name and no type shows both warnings besides the size warning.
        storage.findViewById(R.id.file_saved).performClick();
        assertEquals(View.VISIBLE, storage.findViewById(R.id.file_name_warning).getVisibility());
        assertEquals(View.VISIBLE, storage.findViewById(R.id.file_type_warning).getVisibility());
        Host.until(() -> true);
        // The same count after pending work runs shows that no upload was sent.
        assertEquals(uploads, Host.gateway().calls.stream().filter(c -> c.path.endsWith("/upload-file")).count());
    }

    @Test
    public void previewADocument() {
        ElectronicStorageActivity storage = open(AIDAR);
        // The preview's WebView is expected to load the file's URL on the gateway, with a ticket
        // query.
        ElectronicStorageDocumentPreview preview = preview(storage, "passport.jpg");
        WebView web = (WebView) preview.getView().findViewById(R.id.file_preview);
        Host.until(() -> shadowOf(web).getLastLoadedUrl() != null);

        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Host.gateway().url() + "/store-docs/file/d-1004?ticket="));
        assertTrue(Host.texts(storage).contains("passport.jpg"));
    }

    @Test
    public void shareADocument() throws Exception {
        ElectronicStorageActivity storage = open(AIDAR);
        preview(storage, "diploma.jpg");
        // action_save starts a chooser whose EXTRA_INTENT holds an ACTION_SEND intent; its
        // EXTRA_STREAM, read as another app would read it, must give the document's text.
        shadowOf(storage).clickMenuItem(R.id.action_save);
        Intent chooser = Host.nextStarted(storage);

        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Diploma scan", Host.readAsAnotherApp(send, send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void deleteADocument() {
        ElectronicStorageActivity storage = open(AIDAR);
        preview(storage, "old_scan.png");
        // The count is taken after the preview opens; deleting returns to the list fragment and
        // removes one record.
        int before = stored(AIDAR);
        shadowOf(storage).clickMenuItem(R.id.action_delete);
        Host.until(() -> current(storage) instanceof ElectronicStorageFragment);

        assertEquals(before - 1, stored(AIDAR));
        assertEquals(storage.getString(R.string.document_deleted), ShadowToast.getTextOfLatestToast());
    }
}
