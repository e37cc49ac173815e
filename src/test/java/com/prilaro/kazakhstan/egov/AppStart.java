package com.prilaro.kazakhstan.egov;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prilaro.kazakhstan.egov.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: starts the gateway stand-in, then the launcher activity with the app's own
 * Application, and prints each screen's texts as it comes (version check, first-run language
 * choice, guest home screen). Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.gateway();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        show(launch);
        Activity activation = Host.launch(Host.nextStarted(launch));
        show(activation);
        Intent languageIntent = Host.nextStarted(activation);
        Activity language = Host.launch(languageIntent);
        show(language);
        language.findViewById(R.id.linearLayoutEnglish).performClick();
        language.findViewById(R.id.applylanguage).performClick();
        shadowOf(activation).receiveResult(languageIntent, shadowOf(language).getResultCode(), null);
        Activity home = Host.launch(Host.nextStarted(activation));
        Host.until(() -> true);
        show(home);
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " " + Host.texts(activity));
    }
}
