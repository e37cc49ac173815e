/*
 * Drives the home screen and the screens it leads to through Robolectric, as a guest or as a
 * logged-in user, and checks what the lists show and which intent each tap starts. Each test
 * builds its own home screen with home(). The helpers tap, named and rows turn catalog list items
 * into clicks and into strings that can be compared. Started intents are read back from the shadow
 * of the activity that started them, and each read takes the next one off its queue. After each
 * test forget() resets Host, and mark lets a test look only at the gateway calls it made itself.
 */
package com.prilaro.kazakhstan.egov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.Host;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.oneinbox.OneInboxListFragmentTemp;
import com.prilaro.kazakhstan.egov.model.CatalogCategory;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.CatalogSubCategory;
import com.prilaro.kazakhstan.egov.provider.Contract;
import com.prilaro.kazakhstan.egov.services.GcmIntentService;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** Home, catalog, favourites, drawer and push. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Runs after every test, including one that fails, so state held by Host does not carry over
     * into the next test.
     */
    @After
    public void forget() {
        Host.forget();
    }

    /**
     * Identifier passed to Host.login, both by home(false) and by the push test.
     */
    private static final String IIN = "870101300123";

    /** The stand-in's count of calls when the test began. */
    private final int mark = Host.gateway().calls.size();

    /** The home screen of a guest (through the start) or of a logged-in user, tutorial already seen. */
    private static HomeActivity home(boolean guest) {
        Context context = RuntimeEnvironment.getApplication();
        // Host.gateway() is called before any screen starts, and its result is not used.
        Host.gateway();
        // Both flags are set before any activity is created, so home() lands on HomeActivity;
        // firstRunTutorialOverlay leaves the welcome flag unset and gets the tutorial instead.
        SharedPreferencesUtils.setWelcomeScreenShown(context, true);
        SharedPreferencesUtils.setLanguageChosen(context, true);
        if (guest) {
            // A guest reaches home through ActivationActivity: Host.nextStarted takes the intent
            // that activity started, and Host.launch runs it.
            return Host.launch(Host.nextStarted(Robolectric.setupActivity(ActivationActivity.class)));
        }
        // A logged-in user is set up first and HomeActivity is started directly, without the
        // activation screen.
        Host.login(context, IIN);
        return Host.launch(new Intent(context, HomeActivity.class));
    }

    /** Taps the first row whose catalog item passes the test. */
    private static void tap(AdapterView<?> list, Predicate<Object> item) {
        // Settles the list before positions are read, so items and child views are in place.
        Host.until(() -> true);
        // p has no upper bound, so the caller must name an item the list really holds.
        for (int p = 0; ; p++) {
            Object o = list.getItemAtPosition(p);
            // Null items are skipped, so the predicate never receives null.
            if (o != null && item.test(o)) {
                // getChildAt counts only visible children, so the adapter position is shifted by
                // the first visible one; for example, position 5 with first visible 3 is child 2.
                list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getItemIdAtPosition(p));
                // Settles again, so any list or intent produced by the click is ready for the
                // caller.
                Host.until(() -> true);
                return;
            }
        }
    }

    private static Predicate<Object> named(String name) {
        // Matches on display name across three item kinds; anything that is neither a category nor
        // a subcategory is cast to CatalogService, so any other type throws ClassCastException.
        return o -> name.equals(o instanceof CatalogCategory ? ((CatalogCategory) o).getName().toString()
                : o instanceof CatalogSubCategory ? ((CatalogSubCategory) o).getName().toString()
                : ((CatalogService) o).getName().toString());
    }

    /**
     * Turns list contents into strings for assertions: categories by their numeric id, services by
     * their string id and subcategories by name, skipping null items.
     */
    private static List<String> rows(AdapterView<?> list) {
        List<String> ids = new ArrayList<String>();
        for (int p = 0; p < list.getCount(); p++) {
            Object o = list.getItemAtPosition(p);
            if (o instanceof CatalogCategory) {
                ids.add(String.valueOf(((CatalogCategory) o).getId()));
            } else if (o instanceof CatalogService) {
                ids.add(((CatalogService) o).getId());
            } else if (o != null) {
                // Any other non-null item is cast to CatalogSubCategory, which is why sections
                // come out as names, such as [Registry office, Children].
                ids.add(((CatalogSubCategory) o).getName().toString());
            }
        }
        return ids;
    }

    /** Opens a group and a section of it, as a user taps them. */
    private static ListView services(HomeActivity home, String group, String section) {
        // The group is tapped in the home grid, and the section, if one is given, in
        // lvServiceList, the same list that then holds the services.
        tap((AdapterView<?>) home.findViewById(R.id.gridview), named(group));
        if (section != null) {
            tap((AdapterView<?>) home.findViewById(R.id.lvServiceList), named(section));
        }
        ListView list = (ListView) home.findViewById(R.id.lvServiceList);
        // Waits for rows, so callers can read or tap the list at once.
        Host.until(() -> list.getCount() > 0);
        return list;
    }

    /**
     * Tests then read the service id from this bundle under EXTRA_SERVICE_PREFIX.
     */
    private static Bundle serviceBundle(Intent intent) {
        return intent.getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE);
    }

    @Test
    public void browseServiceGroups() {
        // The guest grid holds category ids 0 to 12 and 14, fourteen groups in all, with 13
        // absent.
        List<String> guest = rows((AdapterView<?>) home(true).findViewById(R.id.gridview));
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14]", guest.toString());

        HomeActivity home = home(false);
        Host.until(() -> true);
        // A logged-in user sees 13 groups, and none is titled Services without registration.
        assertEquals(13, ((AdapterView<?>) home.findViewById(R.id.gridview)).getCount());
        assertFalse(Host.texts(home).contains("Services without registration"));
        assertTrue(Host.texts(home).contains("Family and children"));
    }

    @Test
    public void browseGroupSections() {
        HomeActivity home = home(false);
        tap((AdapterView<?>) home.findViewById(R.id.gridview), named("Family and children"));

        ListView sections = (ListView) home.findViewById(R.id.lvServiceList);
        assertEquals("[Registry office, Children]", rows(sections).toString());
        assertTrue(Host.texts(home).contains("Family and children"));
    }

    /** Transport, Vehicles, Information, "Vehicle inspection": the intent the list starts. */
    private static Intent inspection(HomeActivity home) {
        // Opens Transport and then Vehicles, switches to information services with
        // information_button, and waits for SR.07 before tapping it by name.
        ListView list = services(home, "Transport", "Vehicles");
        home.findViewById(R.id.information_button).performClick();
        Host.until(() -> rows(list).contains("SR.07"));
        tap(list, named("Vehicle inspection"));
        // The started intent is taken off home's queue here, so callers cannot read it again from
        // home.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void listSectionServicesAndOpenOne() {
        HomeActivity home = home(false);
        ListView list = services(home, "Family and children", "Children");
        // Before the switch the list holds S001 and P40.04; the button label reads 2 over
        // Information, and the switch then shows exactly two rows.
        assertEquals("[S001, P40.04]", rows(list).toString());
        assertTrue(Host.texts(home).contains("2\nInformation"));
        home.findViewById(R.id.information_button).performClick();
        Host.until(() -> rows(list).contains("SR.01"));
        assertEquals("[SR.01, SR.02]", rows(list).toString());

        // Queue position is the row with id SR.01, as the bundle check below confirms.
        tap(list, named("Queue position"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BaseServiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SR.01", serviceBundle(next).getString(ExtrasUtils.EXTRA_SERVICE_PREFIX));
    }

    @Test
    public void unavailableServiceOnlyShowsAPopup() {
        HomeActivity home = home(false);
        // Matches by id, not by name; the cast needs every non-null item of the Payments list to
        // be a CatalogService.
        tap(services(home, "Payments", null), o -> "K10.03".equals(((CatalogService) o).getId()));

        // Nothing is started, and the dialog message is the only response.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.service_temporarily_unavailable),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString());
    }

    @Test
    public void guestIsAskedToLogInFirst() {
        HomeActivity home = home(true);
        tap(services(home, "All services", null), named("Tax statement"));
        // For a guest the tap opens NotLoggedActivity, which carries the service passport text in
        // SERVICE_PASSPORT.
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(NotLoggedActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Get a tax statement by tax authority, budget code and period.", login.getStringExtra("SERVICE_PASSPORT"));

        // Returning RESULT_OK for that intent makes home go on to the service that was tapped,
        // P1.10.
        shadowOf(home).receiveResult(login, android.app.Activity.RESULT_OK, null);
        assertEquals("P1.10", serviceBundle(shadowOf(home).getNextStartedActivity()).getString(ExtrasUtils.EXTRA_SERVICE_PREFIX));
    }

    @Test
    public void readThePassportOfAServiceWithoutScreen() {
        HomeActivity home = home(false);
        tap(services(home, "Social", "Other requests"), named("Housing queue"));

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EmptyServiceActivity.class.getName(), next.getComponent().getClassName());
        // The passport dialog opens without a tap, and the wait checks its title as well as its
        // presence.
        EmptyServiceActivity empty = Host.launch(next);
        Host.until(() -> ShadowDialog.getLatestDialog() != null && passport().contains("Housing queue"));
        // The collected texts serve as the failure message, so a missing line is easy to spot.
        assertTrue(passport().toString(), passport().containsAll(Arrays.asList("Your place in the housing queue.",
                "1. Individuals", "1. Public service centre", "Free of charge", "Ministry of Justice")));

        ShadowDialog.getLatestDialog().findViewById(R.id.service_info_open_in_egov_button).performClick();
        Intent web = shadowOf(empty).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The egov button opens the service page through a plain ACTION_VIEW intent, started from
        // the empty screen.
        assertEquals("https://egov.kz/services/S007", web.getDataString());

        // Closing the dialog must finish EmptyServiceActivity itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewCloseDialog).performClick();
        Host.until(() -> true);
        assertTrue(empty.isFinishing());
    }

    /** The texts of the passport dialog. */
    private static List<String> passport() {
        // Reads the latest dialog only, so it must be called while the passport is the newest
        // dialog.
        List<String> texts = new ArrayList<String>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Walks the view tree depth first and keeps the text of each shown TextView; a hidden group is
     * skipped with all its children. Buttons and other TextView subclasses are collected too, and
     * a TextView is never walked into.
     */
    private static void collect(View view, List<String> texts) {
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void eachCatalogServiceHasItsPassport() {
        // The passport opens once without a tap and again after the tap, so the wait looks for its
        // description text rather than counting dialogs.
        BaseServiceActivity service = Host.launch(inspection(home(false)));
        service.findViewById(R.id.imageViewOpenServiceInfo).performClick();
        // The screen opens the passport once by itself; the tap opens it again.
        Host.until(() -> ShadowDialog.getLatestDialog() != null && passport().contains("Technical inspection status of a vehicle by plate."));
        assertTrue(passport().contains("Vehicle inspection"));
        // Skipping the first mark entries leaves only the gateway calls this test made, where the
        // passport must have been fetched for SR.07.
        assertTrue(Host.gateway().calls.stream().skip(mark).anyMatch(c -> c.path.equals("/service-info/en/SR.07")));
    }

    @Test
    public void addAndRemoveAFavouriteWithTheHeaderStar() {
        BaseServiceActivity service = Host.launch(inspection(home(false)));
        View star = service.findViewById(R.id.imageViewAddServiceToFavourites);
        // The star toggles: the first tap stores SR.07 in the favourites provider and the second
        // removes it.
        star.performClick();
        assertTrue(Contract.FavouriteService.isFavourite(service, "SR.07"));
        star.performClick();
        assertFalse(Contract.FavouriteService.isFavourite(service, "SR.07"));
    }

    @Test
    public void openFavouritesFromTheDrawerAndStartOne() {
        HomeActivity home = home(false);
        // The service screen is launched only to tap its star; the checks that follow work on
        // home.
        Host.launch(inspection(home)).findViewById(R.id.imageViewAddServiceToFavourites).performClick();

        home.findViewById(R.id.drawer_favourites).performClick();
        Host.until(() -> Host.texts(home).contains("Vehicle inspection"));
        ListView favourites = (ListView) home.findViewById(R.id.favourite_services_list);
        assertEquals(1, favourites.getCount());
        // With one favourite, the row is both child 0 and position 0.
        favourites.performItemClick(favourites.getChildAt(0), 0, favourites.getItemIdAtPosition(0));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("SR.07", serviceBundle(next).getString(ExtrasUtils.EXTRA_SERVICE_PREFIX));
    }

    @Test
    public void noFavouritesYet() {
        HomeActivity home = home(false);
        home.findViewById(R.id.drawer_favourites).performClick();
        Host.until(() -> Host.texts(home).contains(home.getString(R.string.favourites_empty)));
    }

    @Test
    public void searchServicesByName() {
        HomeActivity home = home(false);
        // Waits until the search field exists before the query is set.
        Host.until(() -> home.findViewById(R.id.search_src_text) != null);
        SearchView search = (SearchView) home.findViewById(R.id.action_search);
        search.setQuery("queue", false);
        // Suggestions come back as a cursor, and column 1 holds the title that is shown.
        Cursor rows = search.getSuggestionsAdapter().getCursor();
        List<String> found = new ArrayList<String>();
        while (rows.moveToNext()) {
            found.add(rows.getString(1));
        }
        assertEquals("[All services, All services, Housing queue, Queue position, Child queue position]", found.toString());

        SearchView.SearchAutoComplete text = (SearchView.SearchAutoComplete) home.findViewById(R.id.search_src_text);
        // Position 3 counts from zero: 0 and 1 are All services, 2 is Housing queue and 3 is Queue
        // position, whose id SR.01 the assertion expects.
        text.getOnItemClickListener().onItemClick(null, null, 3, 3);
        assertEquals("SR.01", serviceBundle(shadowOf(home).getNextStartedActivity()).getString(ExtrasUtils.EXTRA_SERVICE_PREFIX));
    }

    @Test
    public void firstRunTutorialOverlay() {
        // Only the language flag is set, so the welcome flag keeps its default and home goes on to
        // the tutorial.
        SharedPreferencesUtils.setLanguageChosen(RuntimeEnvironment.getApplication(), true);
        HomeActivity home = Host.launch(Host.nextStarted(Robolectric.setupActivity(ActivationActivity.class)));
        // Moves the main looper clock forward 100 ms before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WelcomeScreenActivity.class.getName(), next.getComponent().getClassName());
        // The tutorial intent carries an array of exactly two coordinates.
        assertEquals(2, next.getIntArrayExtra(ExtrasUtils.EXTRA_COORDINATES).length);
        WelcomeScreenActivity welcome = Host.launch(next);
        // Opening the tutorial is enough to record it as shown.
        assertTrue(SharedPreferencesUtils.isWelcomeScreenShown(welcome));
        assertFalse(Host.texts(welcome).contains(welcome.getString(R.string.search_hint)));
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.myPager);
        // Index 1 is the second page, so the second radio button must be checked, and the search
        // hint text appears only there.
        pager.setCurrentItem(1);
        Host.until(() -> true);
        assertEquals(R.id.radioButtonView2, ((RadioGroup) welcome.findViewById(R.id.radioGroupOptions)).getCheckedRadioButtonId());
        assertTrue(Host.texts(welcome).contains(welcome.getString(R.string.search_hint)));
        // Tapping the fifth radio button moves the pager to index 4, so buttons and pages stay in
        // step.
        welcome.findViewById(R.id.radioButtonView5).performClick();
        assertEquals(4, pager.getCurrentItem());
        welcome.findViewById(R.id.closeButton).performClick();
        assertTrue(welcome.isFinishing());
    }

    /** Taps a support row and confirms the call: the dialer gets that number. */
    private static String dial(android.app.Activity activity, int row) {
        // The row opens a confirmation dialog, and button1 there confirms; the next started
        // activity must be the dialer.
        activity.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getDataString();
    }

    @Test
    public void callTheSupportHotline() {
        HomeActivity home = home(false);
        home.findViewById(R.id.drawer_call_support).performClick();
        // The tax_details row exists only after the drawer item is tapped, so the test waits for
        // it.
        Host.until(() -> home.findViewById(R.id.tax_details) != null);
        assertEquals("tel:+00000000002", dial(home, R.id.tax_details));
    }

    @Test
    public void myPropertiesScreen() {
        HomeActivity home = home(false);
        home.findViewById(R.id.drawer_properties).performClick();
        // The drawer item starts PropertiesActivity, and its intent is launched to inspect the
        // screen.
        PropertiesActivity properties = Host.launch(Host.nextStarted(home));
        Host.until(() -> Host.texts(properties).contains("21-320-000-111"));
        assertTrue(Host.texts(properties).containsAll(Arrays.asList("Aidar", "Astana, Kabanbay batyr, 11, 5")));
    }

    @Test
    public void supportScreen() {
        // Works for a guest: the support screen needs no login.
        HomeActivity home = home(true);
        home.findViewById(R.id.drawer_support).performClick();
        SupportActivity support = Host.launch(Host.nextStarted(home));
        assertEquals("tel:+00000000001", dial(support, R.id.general_info));
    }

    @Test
    public void receiveAPushNotificationAndOpenIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.login(context, IIN);
        // A broadcast with the C2DM receive action, limited to this package, acts as an incoming
        // push, with message, type and id as string extras.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("message", "Your request is ready").putExtra("notificationType", "REQUEST_HISTORY")
                .putExtra("notificationId", "42"));
        Host.until(() -> true);
        // Robolectric records started services without running them, so the service intent is
        // taken and run by hand.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until exactly one notification has been posted.
        Host.until(() -> shadowOf(manager).size() == 1);

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your request is ready", shadowOf(notification).getContentText());
        // Sending the content intent records the activity it starts on the application shadow.
        notification.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The id was sent as the string 42 and is read back as an int, so it is parsed along the
        // way; 0 is the default if the extra is missing.
        assertEquals(42, open.getIntExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, 0));
        assertEquals("REQUEST_HISTORY", open.getStringExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE));
        OneInboxActivityV2 inbox = Host.launch(open);
        // The inbox must open on the list fragment as its first fragment.
        assertTrue(inbox.getSupportFragmentManager().getFragments().get(0) instanceof OneInboxListFragmentTemp);
    }
}
