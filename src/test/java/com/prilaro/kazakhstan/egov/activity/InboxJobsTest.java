/*
 * Drives the inbox screen end to end under Robolectric. Each test logs in through Host and opens
 * the inbox either from the home drawer or from a push intent. It then clicks rows, menu items and
 * dialog entries, and polls with Host.until until the expected text, dialog, page or started
 * intent appears. Assertions check what the shown view tree holds and what the Gateway recorded:
 * its calls list, read from index mark onward, and its JSON store. Some tests edit the store
 * before opening a record so that the screen offers approval or offer actions. The @After hook
 * calls Host.forget once each test ends.
 */
package com.prilaro.kazakhstan.egov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prilaro.kazakhstan.egov.Host;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonActionSignService;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stub.gateway.Gateway;

/** The inbox of a logged-in user, from the drawer of the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InboxJobsTest {

    @After
    public void forget() {
        Host.forget();
    }

    /**
     * Default login for inbox(), and the only owner whose rows unread() counts.
     */
    private static final String IIN = "870101300123";

    /** The stand-in's count of calls when the test began. */
    private final int mark = Host.gateway().calls.size();

    /** Home as a logged-in user, drawer "inbox", the inbox with every row loaded. */
    private OneInboxActivityV2 inbox() {
        return inbox(IIN);
    }

    /**
     * Logs in, builds HomeActivity through setup, taps the drawer's inbox item and launches the
     * activity the home screen started, through Host.
     */
    private OneInboxActivityV2 inbox(String iin) {
        Host.login(RuntimeEnvironment.getApplication(), iin);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.drawer_inbox).performClick();
        OneInboxActivityV2 inbox = Host.launch(Host.nextStarted(home));
        // The ProgressBar check matters because find only sees shown views: once no spinner is
        // visible and the last section title is present, every section row has its count, so tests
        // can click rows by position.
        Host.until(() -> Host.texts(inbox).contains("SMS billing") && find(inbox.getWindow().getDecorView(), ProgressBar.class) == null);
        return inbox;
    }

    /** Clicks a row of the first shown list under the root, then waits for what the condition names. */
    private static void clickRow(OneInboxActivityV2 a, View root, int position, String shown) {
        ListView list = find(root, ListView.class);
        // The click is given a row view freshly built by the adapter rather than a laid-out child,
        // so it works for any position the adapter has. The wait accepts the text either on the
        // activity or in the latest showing dialog.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Host.until(() -> Host.texts(a).contains(shown) || dialogShows(shown));
    }

    /**
     * Only the most recent dialog is checked; no dialog, a dismissed one, or one without the text
     * all give false.
     */
    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
    }

    /**
     * Texts of shown TextViews under root, in depth-first pre-order, so their order follows the
     * layout.
     */
    private static List<String> texts(View root) {
        List<String> texts = new java.util.ArrayList<String>();
        collect(root, texts, null);
        return texts;
    }

    /**
     * Gathers every shown view with the root first and returns the earliest of the type, so an
     * outer match wins over a nested one; null when none is shown. The cast follows the isInstance
     * check.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        List<View> found = new java.util.ArrayList<View>();
        collect(root, null, found);
        for (View v : found) {
            if (type.isInstance(v)) {
                return (T) v;
            }
        }
        return null;
    }

    /**
     * Either list may be null to skip that kind of gathering. A view that is not shown ends the
     * walk for its whole subtree, so hidden screens and collapsed rows contribute nothing.
     */
    private static void collect(View v, List<String> texts, List<View> views) {
        if (!v.isShown()) {
            return;
        }
        if (views != null) {
            views.add(v);
        }
        if (texts != null && v instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts, views);
            }
        }
    }

    /**
     * Calls Host.until with a condition that is true at once, so whatever Host.until does before
     * testing its condition happens one time before the container is read.
     */
    private static View screen(OneInboxActivityV2 a) {
        Host.until(() -> true);
        return a.findViewById(R.id.container);
    }

    /** The page a web view of the screen shows. */
    private static String shown(OneInboxActivityV2 a) {
        android.webkit.WebView web = find(a.getWindow().getDecorView(), android.webkit.WebView.class);
        // An empty string stands for no shown WebView, or one never given data through
        // loadDataWithBaseURL; contains checks on it then fail, and the callers' waits keep
        // polling.
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Only calls recorded since this test instance was built (from index mark) count. Method must
     * match exactly, while path and query are joined with "?" and matched as a substring, so
     * "/oinbox-v2-notification/702?read=true" can span both parts. The sublist is a view of the
     * live list, read while holding the gateway's monitor.
     */
    private boolean called(String method, String pathAndQuery) {
        synchronized (Host.gateway()) {
            for (Gateway.Call c : Host.gateway().calls.subList(mark, Host.gateway().calls.size())) {
                if (c.method.equals(method) && (c.path + "?" + c.query).contains(pathAndQuery)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts entries of the store array named kind whose iin equals IIN and whose read flag is
     * false. Every entry needs both fields or the getters throw. The count is taken at call time,
     * so a test can read it after a PUT has marked a row read.
     */
    private static int unread(String kind) {
        int n = 0;
        for (JsonElement e : Host.gateway().store.getAsJsonArray(kind)) {
            n += e.getAsJsonObject().get("iin").getAsString().equals(IIN) && !e.getAsJsonObject().get("read").getAsBoolean() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void openInboxShowsSectionsWithUnreadCounts() {
        OneInboxActivityV2 a = inbox();
        // The badge of a newly built home screen is expected to show the sum of the three unread
        // counts; with 2, 3 and 1 unread it must read "6".
        int all = unread("inboxRequests") + unread("inboxNotifications") + unread("inboxPayments");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.until(() -> String.valueOf(all).equals(((android.widget.TextView) home.findViewById(R.id.drawer_inbox_count)).getText().toString()));
        List<String> texts = Host.texts(a);
        // Each section's count is the text right after its title in the screen's text order.
        int at = texts.indexOf("Notifications");
        assertEquals(String.valueOf(unread("inboxNotifications")), texts.get(at + 1));
        assertEquals("2", texts.get(texts.indexOf("Surveys") + 1));
        assertEquals("2", texts.get(texts.indexOf("SMS billing") + 1));
        assertTrue(called("GET", "tableTypes=REQUEST_HISTORY_ALL"));
    }

    @Test
    public void browseRequestHistory() {
        OneInboxActivityV2 a = inbox();
        // Row 0 of the section list is request history; the wait for a request number means that
        // list has loaded.
        clickRow(a, screen(a), 0, "002100000502");
        assertTrue(Host.texts(a).containsAll(List.of("002100000501", "Address registration", "Done", "Refused")));
    }

    @Test
    public void browseNotifications() {
        OneInboxActivityV2 a = inbox();
        clickRow(a, screen(a), 1, "Tax due");
        assertTrue(Host.texts(a).containsAll(List.of("Your property tax is due on 1 December", "Health")));
    }

    @Test
    public void browsePaymentHistory() {
        OneInboxActivityV2 a = inbox();
        clickRow(a, screen(a), 2, "PAY-801");
        assertTrue(Host.texts(a).containsAll(List.of("State duty", "Kaspi", "Paid")));
    }

    @Test
    public void pushOpensTheNotifiedItem() {
        Host.login(RuntimeEnvironment.getApplication(), IIN);
        // The extras a push carries, an item id and its type. The activity is expected to mark
        // that item read with a PUT and render it in a WebView.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), OneInboxActivityV2.class)
                .putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, 702).putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, "NOTIFICATION");
        OneInboxActivityV2 a = Host.launch(push);
        Host.until(() -> called("PUT", "/oinbox-v2-notification/702?read=true") && shown(a).contains("clinic No. 5"));
    }

    @Test
    public void pushOfAnUnknownItemSaysNotFound() {
        Host.login(RuntimeEnvironment.getApplication(), IIN);
        // Id 503 with type REQUEST_HISTORY has no matching item, so the screen is expected to
        // answer with a dialog rather than content.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), OneInboxActivityV2.class)
                .putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, 503).putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, "REQUEST_HISTORY");
        Host.launch(push);
        Host.until(() -> dialogShows("Notification not found."));
    }

    @Test
    public void pushForAGuestGoesToActivationWithItsExtras() {
        // No Host.login here, so the activity runs as a guest. Creating it is enough for it to
        // forward the push extras to ActivationActivity and finish itself.
        OneInboxActivityV2 a = Robolectric.buildActivity(OneInboxActivityV2.class, new Intent()
                .putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, 701).putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, "NOTIFICATION")).create().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(701, next.getIntExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchTheInbox() {
        OneInboxActivityV2 a = inbox();
        clickRow(a, screen(a), 0, "002100000502");
        // The query is set without submitting, so the text change alone is expected to drive the
        // search; the request carries it form-encoded, with a space as "+".
        find(a.getWindow().getDecorView(), android.support.v7.widget.SearchView.class).setQuery("real estate", false);
        Host.until(() -> !Host.texts(a).contains("002100000501"));
        assertTrue(Host.texts(a).contains("002100000502"));
        assertTrue(called("GET", "queryText=real+estate"));
    }

    @Test
    public void filterRequestsBySourceSystem() {
        OneInboxActivityV2 a = inbox();
        clickRow(a, screen(a), 0, "002100000502");
        // The filter item shows once this section's filters have arrived.
        Host.until(() -> {
            android.view.MenuItem filter = find(a.getWindow().getDecorView(), android.support.v7.widget.Toolbar.class).getMenu().findItem(R.id.filter);
            return filter != null && filter.isVisible();
        });
        // Opens the filter menu item only after the wait above, since the item stays hidden until
        // the section's filters have arrived.
        shadowOf(a).clickMenuItem(R.id.filter);
        ListView filters = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Clicks position 1 of the filter dialog's list with a null view; the resulting request is
        // then checked for the tableTypes value shown below.
        filters.performItemClick(null, 1, 0);
        Host.until(() -> !Host.texts(a).contains("002100000501"));
        assertTrue(Host.texts(a).contains("002100000502"));
        assertTrue(called("GET", "tableTypes=REQUEST_HISTORY:2"));
    }

    /** Taps the file row that reads the name; returns the text of the file the PDF viewer is given. */
    private static String download(OneInboxActivityV2 a, String name) throws java.io.IOException {
        // Finds the shown TextView whose only text is exactly the name; a TextView has no
        // children, so texts(v) is just its own text. It climbs parents until one has a click
        // listener, because the row's click is set on a container rather than on the label.
        List<View> views = new java.util.ArrayList<View>();
        collect(a.getWindow().getDecorView(), null, views);
        View row = views.stream().filter(v -> v instanceof android.widget.TextView && texts(v).equals(List.of(name))).findFirst().get();
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The one-element array lets the polling lambda hand the intent it drained back to this
        // method. Started intents that are not ACTION_VIEW are consumed and skipped.
        Intent[] viewer = new Intent[1];
        Host.until(() -> (viewer[0] = shadowOf(a).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(viewer[0].getAction()));
        // Returns the file behind the viewer intent's data URI, as read by Host.readAsAnotherApp.
        return Host.readAsAnotherApp(viewer[0], viewer[0].getData());
    }

    @Test
    public void openARequestRecord() throws Exception {
        OneInboxActivityV2 a = inbox();
        clickRow(a, screen(a), 0, "002100000502");
        // The second click opens the record from the request list; the wait is for a name that
        // only the record shows.
        clickRow(a, screen(a), 0, "Seitkali Aidar Nurlanovich");
        a.findViewById(R.id.textViewOpen).performClick();
        assertTrue(Host.texts(a).containsAll(List.of("Application form", "Omarova Dana Serikovna", "Certificate")));
        assertTrue(called("PUT", "/oinbox-v2-requests/501?read=true"));
        assertEquals(0, unread("inboxRequests"));
        // The downloaded document must contain the title and number drawn with the PDF text
        // operator Tj.
        assertTrue(download(a, "Application form").contains("(Application form 002100000501) Tj"));
        List<View> views = new java.util.ArrayList<View>();
        collect(a.getWindow().getDecorView(), null, views);
        // Among shown message rows in traversal order, skip(1) selects the second one.
        views.stream().filter(v -> v.getId() == R.id.linearLayoutMessage).skip(1).findFirst().get().performClick();
        Host.until(() -> shown(a).contains("Your certificate is ready"));
        // The page is passed as the assertion message, so a failure prints the HTML that was
        // shown.
        assertTrue(shown(a), shown(a).contains("<b>Processed</b>: Yes") && shown(a).contains("<b>Date</b>: 16.11.2023"));
    }

    @Test
    public void readANotification() {
        OneInboxActivityV2 a = inbox();
        clickRow(a, screen(a), 1, "Tax due");
        ListView list = find(screen(a), ListView.class);
        // Row 0 of the notification list; its page is expected in the WebView, together with a PUT
        // that marks it read.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.until(() -> shown(a).contains("Your property tax is due on 1 December"));
        assertTrue(shown(a).contains("Sent: 17.11.2023"));
        assertTrue(called("PUT", "/oinbox-v2-notification/701?read=true"));
    }

    @Test
    public void openAPaymentRecord() throws Exception {
        OneInboxActivityV2 a = inbox();
        clickRow(a, screen(a), 2, "PAY-801");
        clickRow(a, screen(a), 0, "Receipt");
        assertTrue(Host.texts(a).containsAll(List.of("PAY-801", "Ministry of Justice", "State duty")));
        assertTrue(called("PUT", "/oinbox-v2-payments/801?read=true"));
        assertTrue(download(a, "Receipt").contains("(Receipt PAY-801) Tj"));
    }

    /** The store's service request with the number. */
    private static JsonObject request(String number) {
        return Host.gateway().find("serviceRequests", "requestNumber", number);
    }

    /** Puts the request's approval process back to waiting for its approver; returns the approval. */
    private static JsonObject waiting(String number) {
        // Edits the live store objects in place. The first process and its first approval go back
        // to waiting, and the request goes to ON_APPROVAL, so a record opened afterwards offers
        // approval buttons. The returned approval is that same store entry, so tests can read the
        // status the screen writes.
        JsonObject process = request(number).getAsJsonArray("approvalProcessInfos").get(0).getAsJsonObject();
        process.addProperty("status", "WAIT_FOR_APPROVAL");
        request(number).addProperty("status", "ON_APPROVAL");
        process.getAsJsonArray("approvals").get(0).getAsJsonObject().addProperty("status", "WAITING");
        return process.getAsJsonArray("approvals").get(0).getAsJsonObject();
    }

    /** The caller's inbox, requests, the record of the request with the number, its action row filled. */
    private OneInboxActivityV2 record(String iin, String number) {
        // Opens request history and waits for the number. It then finds the row among the list's
        // laid-out children (getChildAt), so the target must be laid out on screen. It waits until
        // the actions container exists and has at least one child.
        OneInboxActivityV2 a = inbox(iin);
        clickRow(a, screen(a), 0, number);
        ListView list = find(screen(a), ListView.class);
        int row = 0;
        while (!texts(list.getChildAt(row)).contains(number)) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Host.until(() -> a.findViewById(R.id.linearLayoutActionsItems) != null
                && ((ViewGroup) a.findViewById(R.id.linearLayoutActionsItems)).getChildCount() > 0);
        return a;
    }

    /**
     * Returns the first shown ButtonActionSignService whose label equals the text exactly, or
     * null; a null result tells a test that the action is gone.
     */
    private static View button(OneInboxActivityV2 a, String text) {
        List<View> views = new java.util.ArrayList<View>();
        collect(a.getWindow().getDecorView(), null, views);
        for (View v : views) {
            if (v instanceof ButtonActionSignService && ((ButtonActionSignService) v).getText().toString().equals(text)) {
                return v;
            }
        }
        return null;
    }

    /** The next started intent of the type (the home screen may have started others before). */
    private static Intent started(OneInboxActivityV2 a, Class<?> type) {
        // Drains started intents until one targets the given class; any intent before it is
        // consumed and lost to later checks.
        Intent[] next = new Intent[1];
        Host.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    /** Picks the item of the shown list dialog that reads the text. */
    private static void pick(String text) {
        // Polls the latest dialog. While it shows a ListView, at holds the index of the last
        // adapter item whose toString contains the text. at starts at -1 and is not reset between
        // polls, so the wait ends once any poll finds a match; the click then goes to that
        // position with a null view.
        int[] at = {-1};
        Host.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            ListView list = d.isShowing() ? find(d.getWindow().getDecorView(), ListView.class) : null;
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                at[0] = list.getAdapter().getItem(i).toString().contains(text) ? i : at[0];
            }
            return at[0] >= 0;
        });
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, at[0], 0);
    }

    @Test
    public void approveARequestByMobileSignature() {
        JsonObject approval = waiting("002100000504");
        OneInboxActivityV2 a = record(IIN, "002100000504");
        button(a, "Agree").performClick();
        // Three dialogs in turn: the signing method, the phone number, then the signing entry.
        pick("Mobile signature");
        pick("77011234567");
        pick("Seitkali Aidar (sign)");
        // A completed signature is expected to open BaseServiceActivity marked REQUEST_DETAIL. The
        // approval and request statuses are then read from the store objects.
        Intent detail = started(a, BaseServiceActivity.class);
        assertEquals(BaseServiceActivity.StartActivityFrom.REQUEST_DETAIL, detail.getSerializableExtra(ExtrasUtils.EXTRA_ACTION));
        assertEquals("AGREED", approval.get("status").getAsString());
        assertEquals("APPROVED", request("002100000504").get("status").getAsString());
    }

    @Test
    public void rejectWithoutSignatureRefreshesTheRecordWithoutActions() {
        JsonObject approval = waiting("002100000504");
        OneInboxActivityV2 a = record(IIN, "002100000504");
        button(a, "Reject").performClick();
        pick("Without signature");
        // The wait needs both the store change and the refreshed record, where the Agree button no
        // longer exists.
        Host.until(() -> "REJECTED".equals(approval.get("status").getAsString()) && button(a, "Agree") == null);
        assertEquals("REJECTED", request("002100000504").get("status").getAsString());
    }

    @Test
    public void spouseContinuesTheRequestWithPayment() {
        waiting("002300000505");
        // Logs in with a second IIN, so the record is opened by another participant of request
        // 002300000505.
        OneInboxActivityV2 a = record("900215400456", "002300000505");
        button(a, "Continue with payment").performClick();
        android.app.Activity pay = Host.launch(started(a, BasePaymentActivity.class));
        Host.until(() -> Host.texts(pay).contains("Bostandyk registry office"));
    }

    @Test
    public void acceptAnOfferedVacancy() {
        JsonObject r = request("002500000506");
        // Sets the status before the record opens, so the screen shows the continue button for the
        // offer.
        r.addProperty("status", "WAITING_FOR_APPROVAL");
        OneInboxActivityV2 a = record(IIN, "002500000506");
        a.findViewById(R.id.continue_button).performClick();
        android.app.Activity d = Host.launch(started(a, BaseServiceActivity.class));
        Host.until(() -> Host.texts(d).contains("You are offered the post of accountant"));
        d.findViewById(R.id.button_confirm).performClick();
        // Waits until layout_2 is no longer shown. The decision and the new status are then read
        // from the same store entry r.
        Host.until(() -> !d.findViewById(R.id.layout_2).isShown());
        assertTrue(r.get("decision").getAsBoolean());
        assertEquals("IN_PROCESSING", r.get("status").getAsString());
    }

    /** The survey list, then the survey of the row opened. */
    private OneInboxActivityV2 survey(int row, String name) {
        OneInboxActivityV2 a = inbox();
        // Row 3 of the section list is surveys. The chosen row view is clicked itself, not through
        // the list, so its own click listener opens the survey.
        clickRow(a, screen(a), 3, "City parks");
        ListView list = find(screen(a), ListView.class);
        list.getAdapter().getView(row, null, list).performClick();
        Host.until(() -> Host.texts(a).contains(name) && a.findViewById(R.id.survey_action_button) != null);
        return a;
    }

    @Test
    public void browseSurveysByTab() {
        OneInboxActivityV2 a = inbox();
        clickRow(a, screen(a), 3, "City parks");
        assertTrue(Host.texts(a).contains("Bus routes"));
        shadowOf(a).clickMenuItem(R.id.action_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.category_picker).performClick();
        // The chosen category must appear on the picker once the list dialog closes.
        pick("Transport");
        assertEquals("Transport", ((android.widget.TextView) filter.findViewById(R.id.category_picker)).getText().toString());
        filter.dismiss();
        // The archive tab is expected to list archived surveys and to drop the active one.
        a.findViewById(R.id.archive_tab_text_view).performClick();
        Host.until(() -> Host.texts(a).contains("Street lights"));
        assertFalse(Host.texts(a).contains("City parks"));
    }

    @Test
    public void openASurveyAndLikeIt() {
        OneInboxActivityV2 a = survey(0, "City parks");
        a.findViewById(R.id.positive_assessment_button).performClick();
        // The like counter must reach "1", and the like must reach the gateway as a POST.
        Host.until(() -> "1".equals(((android.widget.TextView) a.findViewById(R.id.positive_assessment_text_view)).getText().toString()));
        assertTrue(called("POST", "/poll/v1/all/surveys/41/like"));
    }

    @Test
    public void answerASurveyAndSeeResults() {
        OneInboxActivityV2 a = survey(1, "Bus routes");
        a.findViewById(R.id.survey_action_button).performClick();
        Dialog questions = ShadowDialog.getLatestDialog();
        ListView answers = (ListView) questions.findViewById(R.id.answer_list_view);
        // The person checks "Yes", then changes to "No": the answer checked last is the one sent.
        Host.until(() -> answers.getChildCount() > 1);
        ((android.widget.CheckBox) answers.getChildAt(0).findViewById(R.id.answer_check_box)).setChecked(true);
        ((android.widget.CheckBox) answers.getChildAt(1).findViewById(R.id.answer_check_box)).setChecked(true);
        // The answer sent is the one checked last, so 4212 is stored and 4211 is not. The wait
        // also needs the survey to be fetched again and its action button to be gone.
        questions.findViewById(R.id.next_question_button).performClick();
        Host.until(() -> called("GET", "/poll/v1/all/surveys/42") && a.findViewById(R.id.survey_action_button) == null);
        assertTrue(Host.gateway().store.getAsJsonArray("surveyResults").toString().contains("\"answerId\":4212"));
        assertFalse(Host.gateway().store.getAsJsonArray("surveyResults").toString().contains("\"answerId\":4211"));
    }

    @Test
    public void readAndPostSurveyComments() {
        OneInboxActivityV2 a = survey(0, "City parks");
        a.findViewById(R.id.comment_button).performClick();
        Host.until(() -> Host.texts(a).contains("More benches please"));
        a.findViewById(R.id.add_comment_button).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) add.findViewById(R.id.comment_text_view)).setText("And more trees");
        add.findViewById(R.id.accept_comment_button).performClick();
        Host.until(() -> Host.texts(a).contains("And more trees"));
    }

    @Test
    public void smsBillingFilteredAndTopUp() {
        OneInboxActivityV2 a = inbox();
        // Row 4 of the section list is SMS billing, which lists messages of several types until a
        // filter is set.
        clickRow(a, screen(a), 4, "Tax reminder");
        assertTrue(Host.texts(a).contains("Login code"));
        shadowOf(a).clickMenuItem(R.id.filter);
        // Position 1 of the filter dialog is expected to narrow the list to type OTP_AUTH, which
        // the request carries.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 0);
        Host.until(() -> !Host.texts(a).contains("Tax reminder"));
        assertTrue(Host.texts(a).contains("Login code"));
        assertTrue(called("GET", "type=OTP_AUTH"));

        // The top-up menu item starts an activity whose bundle extra carries the user's phone
        // number.
        shadowOf(a).clickMenuItem(R.id.action_payment_mobile_services);
        Intent topUp = shadowOf(a).getNextStartedActivity();
        assertEquals("77011234567", topUp.getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).getString(ExtrasUtils.EXTRA_PHONE_NUMBER));
        ListView list = find(screen(a), ListView.class);
        // Row 0 of the filtered list opens the message's page in the WebView, which shows the
        // phone number.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.until(() -> shown(a).contains("Phone: 77011234567"));
    }
}
