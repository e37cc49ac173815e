/*
 * Drives the settings screens through Robolectric, as a signed-in user or as a guest, and checks
 * what the screen shows and what reached the gateway that Host exposes. Most tests call open to
 * reach SettingsActivity from the home drawer. They then tap rows with click, answer dialogs, and
 * wait with Host.until until the gateway's store holds the change. The calls helper counts only
 * requests made after this instance was built, through the mark field; JUnit builds one instance
 * per test method. The has and property helpers read the store's JSON arrays by iin, and
 * Host.forget runs after every test.
 */
package com.prilaro.kazakhstan.egov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prilaro.kazakhstan.egov.Host;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MultiSelectListPreferenceWithNewLabel;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings of a registered user and of a guest. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @After
    public void forget() {
        Host.forget();
    }

    /**
     * The two signed-in users that most tests share; smsNeedsAPhoneTheRegistryConfirms uses a
     * third IIN inline.
     */
    private static final String AIDAR = "870101300123";
    private static final String DANA = "900215400456";

    /** The stand-in's count of calls when the test began. */
    private final int mark = Host.gateway().calls.size();

    /** Opens the settings from the home screen's drawer as the signed-in user, once they are loaded. */
    private static SettingsActivity open(String iin) {
        // Sets sign-in and the confirmed flag first, then launches HomeActivity and takes the next
        // intent it starts after switchContent(7, null) as the settings screen.
        Context context = RuntimeEnvironment.getApplication();
        Host.login(context, iin);
        SharedPreferencesUtils.setisConfirmed(context, true);
        HomeActivity home = Host.launch(new Intent(context, HomeActivity.class));
        home.switchContent(7, null);
        SettingsActivity settings = launch(Host.nextStarted(home));
        // The settings load in parts. The wait ends only when the notification categories screen
        // has children, the message limit list has entries, and the private mGlobalChannelsState
        // field, read by reflection, is set.
        Host.until(() -> ((PreferenceScreen) settings.findPreference("notifications_list_categories_settings")).getPreferenceCount() > 0
                && ((ListPreference) settings.findPreference("message_limit_setting")).getEntries() != null
                && ReflectionHelpers.getField(settings, "mGlobalChannelsState") != null);
        return settings;
    }

    /**
     * Generic wrapper so that the caller's declared type picks T, which lets open and the guest
     * test assign the result without a cast.
     */
    private static <T extends PreferenceActivity> T launch(Intent intent) {
        return Host.launch(intent);
    }

    /** Taps the preference's row in the screen that lists it. */
    private static void click(PreferenceActivity activity, String screenKey, Preference preference) {
        // A null screenKey means the activity's top screen; otherwise the key must name a nested
        // PreferenceScreen, or the cast fails.
        PreferenceScreen screen = screenKey == null ? activity.getPreferenceScreen() : (PreferenceScreen) activity.findPreference(screenKey);
        ListAdapter rows = screen.getRootAdapter();
        // Rows are matched by identity, not by key, and onItemClick gets that row's position, as a
        // tap on the list would. For example, if the preference is the third row, position 2 is
        // passed.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                screen.onItemClick(null, null, i, 0);
                Host.until(() -> true);
                return;
            }
        }
        // Reached only when the preference is not among the screen's rows; the message is its key.
        throw new AssertionError(preference.getKey());
    }

    private static void click(PreferenceActivity activity, String screenKey, String key) {
        click(activity, screenKey, activity.findPreference(key));
    }

    /** Confirms the latest alert with its positive button. */
    private static void confirm() {
        // Reads the dialog that Robolectric recorded last, so it must follow right after the
        // action that shows the confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> true);
    }

    private long calls(String path, String query) {
        // Skipping the first mark entries leaves only this test's requests. A call counts when its
        // path ends with path and its query contains query as a substring, so "ticket=" matches
        // any ticket value.
        return Host.gateway().calls.stream().skip(mark).filter(c -> c.path.endsWith(path) && c.query.contains(query)).count();
    }

    /**
     * Returns true at the first record in the store array named kind whose iin matches and whose
     * field, read as an int, equals value; returns false when no record does.
     */
    private static boolean has(String kind, String iin, String field, int value) {
        for (JsonElement e : Host.gateway().store.getAsJsonArray(kind)) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("iin").getAsString().equals(iin) && r.get(field).getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void changeTheLanguageRestartsTheApp() {
        SettingsActivity settings = open(AIDAR);
        // Row 2 of the language list is expected to give "kk"; the CustomDialog that follows is
        // confirmed with its OK button.
        click(settings, null, "language_setting");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Host.until(() -> true);
        ((CustomDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
        Host.until(() -> true);

        assertEquals("kk", SharedPreferencesUtils.getLanguage(settings));
        // The screen finishes and posts a notification with id 10 whose content intent starts
        // ActivationActivity; that is how the test sees the restart.
        assertTrue(settings.isFinishing());
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent restart = shadowOf(shadowOf(notifications).getNotification(10).contentIntent).getSavedIntent();
        assertEquals(ActivationActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void turnGlobalChannelsOnAndOff() {
        SettingsActivity settings = open(AIDAR);
        CheckBoxPreference push = (CheckBoxPreference) settings.findPreference("global_push_state_setting");
        CheckBoxPreference sms = (CheckBoxPreference) settings.findPreference("global_sms_state_setting");
        // Waits until the push box agrees with whether the store holds channel 2 for AIDAR, so
        // wasOn is the loaded state and not the default.
        Host.until(() -> push.isChecked() == has("globalSubscriptions", AIDAR, "channelId", 2));
        boolean wasOn = push.isChecked();

        // Tapping push flips channel 2 in the store with no dialog. SMS asks for confirmation
        // first, and afterwards channel 1 must be stored.
        click(settings, "notification_setting", push);
        Host.until(() -> has("globalSubscriptions", AIDAR, "channelId", 2) != wasOn);
        click(settings, "notification_setting", sms);
        confirm();
        Host.until(() -> sms.isChecked());

        assertTrue(has("globalSubscriptions", AIDAR, "channelId", 1));
        assertEquals(!wasOn, push.isChecked());
    }

    @Test
    public void smsNeedsAPhoneTheRegistryConfirms() {
        // For this user the SMS attempt is expected to fail: after confirming, a CustomDialog
        // appears, the box stays unchecked and no channel 1 record is stored.
        SettingsActivity settings = open("150310500789");
        CheckBoxPreference sms = (CheckBoxPreference) settings.findPreference("global_sms_state_setting");
        click(settings, "notification_setting", sms);
        confirm();
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);

        assertFalse(sms.isChecked());
        assertFalse(has("globalSubscriptions", "150310500789", "channelId", 1));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(settings.getString(R.string.title_number_not_confirmed)));
    }

    /**
     * Gathers the text of every TextView in the dialog's window, depth first with each parent
     * before its children. Buttons and EditTexts count too, since they are TextView subclasses.
     */
    private static java.util.List<String> texts(android.app.Dialog dialog) {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(android.view.View view, java.util.List<String> texts) {
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        // The loop condition checks for ViewGroup on each pass, so a leaf view adds only its own
        // text.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void subscribeToANotificationTypeOnAChannel() {
        SettingsActivity settings = open(DANA);
        PreferenceScreen types = (PreferenceScreen) settings.findPreference("notifications_list_categories_settings");
        MultiSelectListPreferenceWithNewLabel resultReady = null;
        ListAdapter rows = types.getRootAdapter();
        // Looks for the multi-select row whose first entry value is "2"; the loop does not stop,
        // so if several rows match, the last one is kept.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof MultiSelectListPreferenceWithNewLabel
                    && ((MultiSelectListPreferenceWithNewLabel) rows.getItem(i)).getEntryValues()[0].equals("2")) {
                resultReady = (MultiSelectListPreferenceWithNewLabel) rows.getItem(i);
            }
        }
        click(settings, "notifications_list_categories_settings", resultReady);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks item 1 of the channel list and confirms; the test expects channel 3 to be
        // subscribed for notification type 102.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> calls("/pc-v2-subscription/subscribe", "notificationTypeId=102") > 0);
        Host.until(() -> true);

        assertTrue(calls("/pc-v2-subscription/subscribe", "channelId=3&notificationTypeId=102") > 0);
        assertTrue(has("notificationSubscriptions", DANA, "notificationTypeId", 102));
    }

    @Test
    public void smsSurveysOn() {
        SettingsActivity settings = open(DANA);
        CheckBoxPreference surveys = (CheckBoxPreference) settings.findPreference("sms_surveys_setting");
        // Turning SMS surveys on needs confirmation. The request goes to the BCT_SMS_POLL path
        // with a ticket, and type 301 is then stored for the user.
        click(settings, "notification_setting", surveys);
        confirm();
        Host.until(() -> surveys.isChecked());

        assertTrue(calls("/pc-v2-subscription/notification/BCT_SMS_POLL", "ticket=") > 0);
        assertTrue(has("notificationSubscriptions", DANA, "notificationTypeId", 301));
    }

    private static String property(String iin, String key) {
        // Returns the value string of the first settingProperties record that matches both iin and
        // key, or null when none does; the tests compare it with "YES" and "NO".
        for (JsonElement e : Host.gateway().store.getAsJsonArray("settingProperties")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("iin").getAsString().equals(iin) && r.get("key").getAsString().equals(key)) {
                return r.get("value").getAsString();
            }
        }
        return null;
    }

    @Test
    public void doNotDisturbIsStoredAndReadBack() {
        SettingsActivity settings = open(AIDAR);
        CheckBoxPreference dnd = (CheckBoxPreference) settings.findPreference("do_not_disturb_setting");
        // Waits until the box matches the stored flag, where only "YES" counts as on and a missing
        // record counts as off.
        Host.until(() -> dnd.isChecked() == "YES".equals(property(AIDAR, "NOTIFICATION_DO_NOT_DISTURB")));
        boolean wasOn = dnd.isChecked();
        click(settings, "notification_setting", dnd);
        // The stored value must become the opposite of wasOn: "NO" if the box was on, "YES" if it
        // was off.
        Host.until(() -> (wasOn ? "NO" : "YES").equals(property(AIDAR, "NOTIFICATION_DO_NOT_DISTURB")));

        // A second open starts a fresh SettingsActivity, so its box shows what was read back from
        // the store.
        SettingsActivity again = open(AIDAR);
        CheckBoxPreference shown = (CheckBoxPreference) again.findPreference("do_not_disturb_setting");
        Host.until(() -> shown.isChecked() != wasOn);
    }

    @Test
    public void serviceRecommendationsOff() {
        SettingsActivity settings = open(DANA);
        CheckBoxPreference tbt = (CheckBoxPreference) settings.findPreference("tbt_setting");
        // Here only "NO" counts as off, so a missing record shows as on. The row sits on the top
        // screen, hence the null screen key.
        Host.until(() -> tbt.isChecked() == !"NO".equals(property(DANA, "RECOMMENDER")));
        boolean wasOn = tbt.isChecked();
        click(settings, null, tbt);
        Host.until(() -> (wasOn ? "NO" : "YES").equals(property(DANA, "RECOMMENDER")));
    }

    @Test
    public void limitPaidSms() {
        SettingsActivity settings = open(AIDAR);
        ListPreference limit = (ListPreference) settings.findPreference("message_limit_setting");
        // Row 2 shows "100". Choosing it stores limitId 3 and sets the preference value to "3", so
        // row index 2 maps to id 3.
        assertEquals("100", limit.getEntries()[2].toString());
        click(settings, "notification_setting", limit);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Host.until(() -> has("billingLimitChoices", AIDAR, "limitId", 3));

        assertEquals("3", limit.getValue());
    }

    @Test
    public void languageOfNotifications() {
        SettingsActivity settings = open(DANA);
        ListPreference language = (ListPreference) settings.findPreference("notifications_language");
        click(settings, "notification_setting", language);
        // Row 0 of the notification language list is expected to store "en" for the user.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.until(() -> "en".equals(property(DANA, "NOTIFICATION_LANGUAGE")));
    }

    @Test
    public void guestSettingsItemAsksToSignIn() {
        // Marks the language as chosen and sets guest mode directly instead of signing in; the
        // same drawer entry then opens OpenPartSettingsActivityV2.
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setLanguageChosen(context, true);
        SharedPreferencesUtils.setLoggedAsGuest(context, true);
        HomeActivity home = Host.launch(new Intent(context, HomeActivity.class));
        home.switchContent(7, null);
        OpenPartSettingsActivityV2 settings = launch(Host.nextStarted(home));
        // For a guest, the notifications row leads to NotLoggedSettings, whose action bar carries
        // the notifications title.
        click(settings, null, "notifications");
        NotLoggedSettings notLogged = Host.launch(Host.nextStarted(settings));
        assertEquals(settings.getString(R.string.title_notifications), notLogged.getSupportActionBar().getTitle());

        // Sign-in must start ActivationActivity with type "login" and close set to true.
        notLogged.findViewById(R.id.buttonSignIn).performClick();
        Intent signIn = Host.nextStarted(notLogged);
        assertEquals(ActivationActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("login", signIn.getStringExtra("type"));
        assertTrue(signIn.getBooleanExtra("close", false));
    }
}
