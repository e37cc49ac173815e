package com.prilaro.kazakhstan.egov;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.gateway.Gateway;

/** Does the host's part for tests and the start: runs the main looper, starts what the app starts. */
public final class Host {

    private static Gateway gateway;

    private Host() {
    }

    /** The gateway stand-in, started once: UrlEnum takes its address when first loaded. */
    public static Gateway gateway() {
        if (gateway == null) {
            try {
                gateway = new Gateway().start();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return gateway;
    }

    /** Puts the app in the state a finished login leaves: a registered, logged-in user with a ticket of the gateway. */
    public static void login(Context context, String iin) {
        forget();
        SharedPreferencesUtils.setLanguageChosen(context, true);
        SharedPreferencesUtils.setRegistered(context, true);
        SharedPreferencesUtils.setIin(context, iin);
        SharedPreferencesUtils.setToken(context, gateway().issueTicket(iin));
        SharedPreferencesUtils.setLoggedAsGuest(context, false);
        SharedPreferencesUtils.setLoggedIn(context, true);
    }

    /** Cancels what a test leaves in the app's request queue, so that no answer lands in the next test. */
    public static void forget() {
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
        // FileProvider keeps the files directory it found first; each test has its own.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper until the condition holds (Volley answers arrive through it). */
    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting on the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until each request of the app to a URL with the path has had its answer delivered. */
    public static void settled(String path) {
        until(() -> {
            int[] open = {0};
            RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                    .cancelAll(request -> request.getUrl().contains(path) && ++open[0] < 0);
            return open[0] == 0;
        });
    }

    /** Waits until the activity starts another one and returns that intent. */
    public static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The file another app is handed: it must be a content URI it may read, and it is read as that app would. */
    public static String readAsAnotherApp(Intent intent, Uri uri) {
        if (!"content".equals(uri.getScheme()) || (intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0) {
            throw new AssertionError("another app can't read " + uri);
        }
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees on the screen. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
