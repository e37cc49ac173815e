/*
 * Covers start-up. LaunchActivity reads the serverVersion that the gateway's store returns and
 * either blocks with a dialog or moves on to ActivationActivity. On a first run the user picks a
 * language, and ActivationActivity turns the result into the home screen. chooseLanguage holds
 * those shared steps and hands the LanguageActivity result back by hand, because Robolectric does
 * not pass results between activities by itself.
 */
package com.prilaro.kazakhstan.egov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.Host;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The version gate, the first-run language choice and the guest home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void forget() {
        Host.forget();
    }

    private LaunchActivity launch(String serverVersion) {
        // The version goes into the store before the activity is built, because setup() runs
        // creation, start and resume at once.
        Host.gateway().store.addProperty("serverVersion", serverVersion);
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @Test
    public void newerServerVersionBlocksAndClosingLeaves() {
        LaunchActivity launch = launch("2.1");
        // A "2.1" answer is expected to block: the dialog message must name that version, and
        // closing it finishes the activity without starting another.
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString().contains("2.1"));

        dialog.findViewById(R.id.closeButton).performClick();
        Host.until(() -> true);
        assertTrue(launch.isFinishing());
        assertEquals(null, shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void currentServerVersionGoesOn() {
        // A "2.0" answer is expected to pass straight on to ActivationActivity.
        Intent next = Host.nextStarted(launch("2.0"));
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noAnswerGoesOn() {
        // With no serverVersion in the store, the launch still goes on.
        Host.gateway().store.remove("serverVersion");
        Intent next = Host.nextStarted(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Chooses the language of the given row on the first run and opens the home screen that follows. */
    private static HomeActivity chooseLanguage(ActivationActivity activation, int row) {
        // The first intent ActivationActivity starts is the language screen; row is the view id of
        // the language tapped before applylanguage.
        Intent languageIntent = Host.nextStarted(activation);
        LanguageActivity language = Host.launch(languageIntent);

        language.findViewById(row).performClick();
        language.findViewById(R.id.applylanguage).performClick();
        assertTrue(language.isFinishing());
        // The result code is copied from the finished LanguageActivity, with no data. The next
        // intent ActivationActivity starts must then be HomeActivity.
        shadowOf(activation).receiveResult(languageIntent, shadowOf(language).getResultCode(), null);

        Intent home = Host.nextStarted(activation);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return Host.launch(home);
    }

    @Test
    public void firstRunLanguageChoiceIsApplied() {
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        HomeActivity home = chooseLanguage(activation, R.id.linearLayoutRussian);

        // Choosing Russian sets the locale to "ru" and the chosen flag, and the texts checked
        // below are the Russian labels.
        assertEquals("ru", activation.getResources().getConfiguration().locale.getLanguage());
        assertTrue(SharedPreferencesUtils.getLanguageChosen(activation));
        // The catalog and the drawer are in Russian.
        Host.until(() -> Host.texts(home).contains("Все услуги"));
        assertEquals("Рядом", ((TextView) home.findViewById(R.id.drawer_nearby)).getText().toString());
        // So is a service form that the catalog opens.
        Activity form = Host.launch(ServiceListManager.getServiceIntentInternal(home, "SR.03"));
        Host.until(() -> Host.texts(form).contains("Найти"));
    }

    @Test
    public void kazakhChoiceGivesAKazakhCatalog() {
        HomeActivity home = chooseLanguage(Robolectric.buildActivity(ActivationActivity.class).setup().get(), R.id.linearLayoutKazak);
        Host.until(() -> Host.texts(home).contains("Барлық қызметтер"));
        assertEquals("Жақын маңда", ((TextView) home.findViewById(R.id.drawer_nearby)).getText().toString());
    }

    @Test
    public void guestHomeShowsTheCatalogGroups() {
        // Any activity serves as the Context for the flag. With a language already chosen,
        // ActivationActivity enters guest mode and starts the home screen next.
        SharedPreferencesUtils.setLanguageChosen(Robolectric.setupActivity(LanguageActivity.class), true);
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        assertTrue(SharedPreferencesUtils.getLoggedAsGuest(activation));
        HomeActivity home = Host.launch(Host.nextStarted(activation));
        Host.until(() -> true);

        // More than three texts on the home screen show that the catalog groups loaded; the
        // assertion message lists the texts on failure.
        assertTrue(Host.texts(home).toString(), Host.texts(home).size() > 3);
    }
}
