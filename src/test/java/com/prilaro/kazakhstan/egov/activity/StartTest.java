package com.prilaro.kazakhstan.egov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.Host;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J1-J3: the version gate, the first-run language choice and the guest home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void forget() {
        Host.forget();
    }

    private LaunchActivity launch(String serverVersion) {
        Host.gateway().store.addProperty("serverVersion", serverVersion);
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @Test
    public void j1NewerServerVersionBlocksAndClosingLeaves() {
        LaunchActivity launch = launch("2.1");
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString().contains("2.1"));

        dialog.findViewById(R.id.closeButton).performClick();
        Host.until(() -> true);
        assertTrue(launch.isFinishing());
        assertEquals(null, shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void j1CurrentServerVersionGoesOn() {
        Intent next = Host.nextStarted(launch("2.0"));
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void j1NoAnswerGoesOn() {
        Host.gateway().store.remove("serverVersion");
        Intent next = Host.nextStarted(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void j2FirstRunLanguageChoiceIsApplied() {
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        Intent languageIntent = Host.nextStarted(activation);
        LanguageActivity language = Host.launch(languageIntent);

        language.findViewById(R.id.linearLayoutRussian).performClick();
        language.findViewById(R.id.applylanguage).performClick();
        assertTrue(language.isFinishing());
        shadowOf(activation).receiveResult(languageIntent, shadowOf(language).getResultCode(), null);

        assertEquals("ru", activation.getResources().getConfiguration().locale.getLanguage());
        assertTrue(SharedPreferencesUtils.getLanguageChosen(activation));
        assertEquals(HomeActivity.class.getName(), Host.nextStarted(activation).getComponent().getClassName());
    }

    @Test
    public void j3GuestHomeShowsTheCatalogGroups() {
        SharedPreferencesUtils.setLanguageChosen(Robolectric.setupActivity(LanguageActivity.class), true);
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        assertTrue(SharedPreferencesUtils.getLoggedAsGuest(activation));
        HomeActivity home = Host.launch(Host.nextStarted(activation));
        Host.until(() -> true);

        assertTrue(Host.texts(home).toString(), Host.texts(home).size() > 3);
    }
}
