/*
 * Drives the activation, login, account and session screens through Robolectric against the
 * Gateway server. Each test seeds preferences, builds or launches an activity, clicks its views,
 * and then runs the main looper through Host.until until the app's requests have been answered.
 * Results are read from the Gateway's recorded calls, its JSON store and its ticket map, from
 * dialogs and toasts, and from the intents the activities start or return. The Gateway and its
 * store are shared by every test in the run, so a test that edits records either restores them or
 * removes its own first.
 */
package com.prilaro.kazakhstan.egov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilaro.kazakhstan.egov.Host;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.FileChooser;
import com.prilaro.kazakhstan.egov.fragment.FileChooserActivation;
import com.prilaro.kazakhstan.egov.model.CatalogCategory;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.services.SSOService;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.gateway.Gateway;

/** Push registration, login by password or EDS key, device activation, session and logout. */
@RunWith(RobolectricTestRunner.class)
public class ActivationJobsTest {

    /**
     * Runs after every test, so an answer still in flight cannot reach the next test's screens.
     */
    @After
    public void forget() {
        Host.forget();
    }

    /**
     * An IIN that the Gateway's store already holds an account and a device record for, so login
     * tests need no setup. Tests that change those records put them back.
     */
    static final String DANA = "900215400456";
    /**
     * The preferences written through this context are the ones the activities read when they are
     * built.
     */
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Host.gateway starts the server only on its first call. Every test instance, and so every
     * test, gets that same server and store.
     */
    final Gateway gateway = Host.gateway();
    /** The stand-in's count of calls when the test began. */
    final int mark = gateway.calls.size();

    /** The activation screen that registered() opened, to take it through its lifecycle. */
    ActivityController<ActivationActivity> screen;

    /** The start of a device that finished activation once: LaunchActivity opens ActivationActivity. */
    ActivationActivity registered(String iin) {
        // The flags are set before the activity is built, because they are read once it exists.
        SharedPreferencesUtils.setLanguageChosen(app, true);
        SharedPreferencesUtils.setRegistered(app, true);
        SharedPreferencesUtils.setIin(app, iin);
        // setup() runs create, start and resume. The controller is kept so that a test can later
        // pause, stop and restart the same screen.
        screen = Robolectric.buildActivity(ActivationActivity.class).setup();
        ActivationActivity activation = screen.get();
        // Waits until the app has stored a push registration ID, so later steps, and the appId
        // check in pushIdIsSentWithTheDeviceAtLogin, see a non-empty one.
        Host.until(() -> !SharedPreferencesUtils.getPushRegistrationId(app).isEmpty());
        return activation;
    }

    /**
     * Sets the text directly, with no key events. The root may be a decor view or a fragment's
     * view, so the ID is looked up inside it.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Waits for a dialog that exists and is showing, then flattens its texts into one string, so
     * that assertions can use contains.
     */
    static String dialog() {
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        StringBuilder texts = new StringBuilder();
        // Starts at the decor view, so the title, the message and the buttons are all included.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Buttons are TextViews, so their labels are added too. Unlike Host.texts, this also keeps
        // empty and hidden texts. For example, a title "Error" followed by a button "OK" gives
        // "Error|OK|".
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        // The instanceof check sits in the loop condition, so a plain view ends the loop before
        // any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * A linear scan of the store array named by kind, matching the "iin" property. It returns the
     * store's own JsonObject, so changing the result changes what the Gateway answers.
     */
    static JsonObject record(String kind, String iin) {
        for (com.google.gson.JsonElement r : Host.gateway().store.getAsJsonArray(kind)) {
            if (iin.equals(r.getAsJsonObject().get("iin").getAsString())) {
                return r.getAsJsonObject();
            }
        }
        // Null when no record has the IIN. newDevice relies on this to tell a device that was
        // never activated.
        return null;
    }

    /** Waits for the login statistic the app posts last, and gives its type. */
    String statistic() {
        // A one-slot array, because the lambda cannot assign a local variable.
        Gateway.Call[] last = new Gateway.Call[1];
        // Only the most recent call is examined on each pass. The wait ends once a call made after
        // mark is the last one recorded and has the statistic path.
        Host.until(() -> gateway.calls.size() > mark && (last[0] = gateway.calls.get(gateway.calls.size() - 1)).path.equals("/login-statistic"));
        // The call body is JSON, and its "type" field names how the user logged in.
        return new com.google.gson.JsonParser().parse(last[0].body).getAsJsonObject().get("type").getAsString();
    }

    /** A PKCS#12 key of the citizen in the device's storage, as a certifying centre issues it. */
    static File key(String iin, String password) throws Exception {
        // A fresh 2048-bit RSA pair for every key file, so no two tests share a key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // The certificate is valid from one day before now until 365 days after. The current
        // milliseconds also serve as its serial number.
        long now = System.currentTimeMillis();
        // The subject's SERIALNUMBER is "IIN" followed by the IIN. For example, DANA gives
        // SERIALNUMBER=IIN900215400456. The certificate is signed with its own private key, even
        // though the issuer name differs from the subject.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=NATIONAL CA, C=KZ"),
                BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 86400000L * 365),
                new X500Name("SERIALNUMBER=IIN" + iin + ", CN=TESTOV TEST, C=KZ"), pair.getPublic());
        // Marked critical, with digital signature and non-repudiation as the only usages.
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        // A KeyStore must be loaded before entries can be set, and loading with null creates an
        // empty one.
        store.load(null, null);
        // One entry under the alias "key", protected by the same password as the store itself.
        store.setKeyEntry("key", pair.getPrivate(), password.toCharArray(), new X509Certificate[] {certificate});
        // Saved in the root of external storage as RSA256_<iin>.p12. pick finds the file by this
        // name in the chooser's list.
        File file = new File(Environment.getExternalStorageDirectory(), "RSA256_" + iin + ".p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, password.toCharArray());
        }
        return file;
    }

    /** Picks the key file in FileChooserActivation as started by the screen, and hands the result back. */
    static void pick(Activity host, File key) {
        // The screen starts the chooser for a result, so the intent is taken from the for-result
        // queue.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // The same start is also recorded in the plain started-activity queue. Draining it here
        // means a later Host.nextStarted returns the screen started after the pick, not the
        // chooser.
        shadowOf(host).getNextStartedActivity();
        assertEquals(FileChooserActivation.class.getName(), request.intent.getComponent().getClassName());
        // Launched as FileChooser, so FileChooserActivation must be a FileChooser or the
        // assignment fails with a cast error.
        FileChooser chooser = Host.launch(request.intent);
        // The list is the first child of the content frame.
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks every row whose item equals the file name. If no row matches, nothing is clicked
        // and the result stays as the chooser left it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(key.getName())) {
                list.performItemClick(null, i, i);
            }
        }
        // Robolectric does not deliver results itself, so the chooser's code and intent are handed
        // to the host as onActivityResult would receive them.
        shadowOf(host).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void loginWithEdsKeyFile() throws Exception {
        // Selecting page 1 of the pager is what the EDS tests do to reach the certificate form.
        ActivationActivity activation = registered(DANA);
        ((ViewPager) activation.findViewById(R.id.login_certificate_pager)).setCurrentItem(1);
        activation.findViewById(R.id.buttonGetCertificate).performClick();
        pick(activation, key(DANA, "keypass1"));
        type(activation.getWindow().getDecorView(), R.id.editTextCertificatePassword, "keypass1");
        // The user leaves while the key is about to sign, and comes back to a form that can sign again.
        PausedExecutorService signing = new PausedExecutorService();
        // From here on, AsyncTasks queue in signing instead of running, so the test decides when
        // the signing work runs.
        ShadowPausedAsyncTask.overrideExecutor(signing);
        activation.findViewById(R.id.buttonSignWithEDS).performClick();
        // A queued task proves that the click started signing.
        Host.until(signing::hasQueuedTasks);
        // The screen is paused and stopped before the signing task has run.
        screen.pause().stop();
        // The signing finishes while the screen is stopped.
        signing.runAll();
        // The default executor is restored, so the second attempt runs normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        screen.restart().resume();
        // The form must be enabled again after the screen resumes, or the second click below could
        // not sign.
        Host.until(() -> activation.findViewById(R.id.editTextCertificatePassword).isEnabled());
        activation.findViewById(R.id.buttonSignWithEDS).performClick();

        // The second attempt has to reach HomeActivity, and the stored token must be a ticket the
        // Gateway issued for DANA.
        assertEquals(HomeActivity.class.getName(), Host.nextStarted(activation).getComponent().getClassName());
        assertEquals(DANA, gateway.tickets.get(SharedPreferencesUtils.getToken(app)));
        assertEquals("EDS", statistic());
    }

    @Test
    public void edsLoginRefusedAfterSigningUnlocksTheForm() throws Exception {
        // The same key setup as loginWithEdsKeyFile, followed by two refused logins on one screen.
        ActivationActivity activation = registered(DANA);
        ((ViewPager) activation.findViewById(R.id.login_certificate_pager)).setCurrentItem(1);
        activation.findViewById(R.id.buttonGetCertificate).performClick();
        pick(activation, key(DANA, "keypass1"));
        // The live record, so the edits below change the Gateway's answers. The original number is
        // kept for the finally block.
        JsonObject device = record("mobileCitizens", DANA);
        String number = device.get("msisdn").getAsString();
        try {
            // The account is disabled.
            device.addProperty("enabled", false);
            type(activation.getWindow().getDecorView(), R.id.editTextCertificatePassword, "keypass1");
            activation.findViewById(R.id.buttonSignWithEDS).performClick();
            // A disabled account is expected to give the account_not_found message.
            assertTrue(dialog().contains(activation.getString(R.string.account_not_found)));
            ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
            // After the dialog is closed, the password field must accept input again.
            assertTrue(activation.findViewById(R.id.editTextCertificatePassword).isEnabled());

            // The number is changed on another device while this one logs in: the update is refused.
            device.addProperty("enabled", true);
            // The call count before the retry, so the wait below only looks at calls made by this
            // attempt.
            int second = gateway.calls.size();
            activation.findViewById(R.id.buttonSignWithEDS).performClick();
            // The number is changed only after the app has asked for the citizen's information.
            // The app's read therefore sees the old number, while its later update meets the new
            // one.
            Host.until(() -> gateway.calls.stream().skip(second).anyMatch(c -> c.path.contains("/getinfobyiin/")));
            device.addProperty("msisdn", "77019998877");
            // The refused update is expected to surface as server_fault, again with the form
            // unlocked.
            assertTrue(dialog().contains(activation.getString(R.string.server_fault)));
            assertTrue(activation.findViewById(R.id.editTextCertificatePassword).isEnabled());
        } finally {
            // The store is shared with later tests, so the record is restored even if an assertion
            // above fails.
            device.addProperty("enabled", true);
            device.addProperty("msisdn", number);
        }
    }

    @Test
    public void keyOfPersonUnknownToTheRegistryIsRefused() throws Exception {
        ActivationActivity activation = registered(DANA);
        // Cleared only after the screen is built, so the steps from this point on see an
        // unregistered device.
        SharedPreferencesUtils.setRegistered(app, false);
        ((ViewPager) activation.findViewById(R.id.login_certificate_pager)).setCurrentItem(1);
        activation.findViewById(R.id.buttonGetCertificate).performClick();
        // The key belongs to an IIN that the Gateway has no citizen for.
        pick(activation, key("991231999999", "keypass1"));
        type(activation.getWindow().getDecorView(), R.id.editTextCertificatePassword, "keypass1");
        ((CheckBox) activation.findViewById(R.id.user_agreement_checkbox)).setChecked(true);
        activation.findViewById(R.id.buttonSignWithEDS).performClick();

        // The refusal is expected as the could_not_make_request message.
        assertTrue(dialog().contains(activation.getString(R.string.could_not_make_request)));
    }

    /**
     * The IIN used for activation on a new device. newDevice removes its device record first, so
     * every test starts with it not yet activated.
     */
    static final String AIDAR = "870101300123";

    /** A guest taps "log in" on a service screen, and logs in on a device never activated. */
    ActivationActivity newDevice(String iin, String password) {
        JsonObject device = record("mobileCitizens", iin);
        // DANA's device record is kept, because other tests expect it in the store.
        if (device != null && !iin.equals(DANA)) {
            gateway.store.getAsJsonArray("mobileCitizens").remove(device);
        }
        SharedPreferencesUtils.setLanguageChosen(app, true);
        // Guest flags, as left by a user who skipped login. The login then starts from
        // NotLoggedActivity.
        SharedPreferencesUtils.setLoggedAsGuest(app, true);
        SharedPreferencesUtils.setLoggedIn(app, true);
        // IS_PASSPORT false opens the screen without a service passport.
        NotLoggedActivity notLogged = Robolectric.buildActivity(NotLoggedActivity.class,
                new Intent(app, NotLoggedActivity.class).putExtra(NotLoggedActivity.IS_PASSPORT, false)).setup().get();
        notLogged.findViewById(R.id.buttonLogin).performClick();
        // The login button's intent is launched as the system would, and the login form is then
        // filled in.
        return logIn(Host.launch(shadowOf(notLogged).getNextStartedActivity()), iin, password);
    }

    /** Types the IIN and password in the login pager of ActivationActivity, accepts the agreement and logs in. */
    ActivationActivity logIn(ActivationActivity activation, String iin, String password) {
        // The same push ID wait as registered(), because this screen comes from a separate path.
        Host.until(() -> !SharedPreferencesUtils.getPushRegistrationId(app).isEmpty());
        type(activation.getWindow().getDecorView(), R.id.username, iin);
        type(activation.getWindow().getDecorView(), R.id.pass, password);
        ((CheckBox) activation.findViewById(R.id.user_agreement_checkbox)).setChecked(true);
        activation.findViewById(R.id.login).performClick();
        return activation;
    }

    static View shown(Activity activity, int id) {
        // Waits until the view exists and is shown, meaning it and all its ancestors are visible,
        // because each step appears only after the server answers.
        Host.until(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }

    /** The number typed on the phone step gets an SMS PIN; the PIN step opens. */
    ActivationActivity pinScreen() {
        ActivationActivity activation = newDevice(AIDAR, "Qwerty123");
        ((TextView) shown(activation, R.id.mobile)).setText("(701) 123-45-67");
        activation.findViewById(R.id.sign).performClick();
        // The PIN field appearing shows that the number was accepted and a PIN was sent.
        shown(activation, R.id.sms);
        return activation;
    }

    @Test
    public void newNumberGetsAnSmsPin() {
        ActivationActivity activation = pinScreen();
        // "(701) 123-45-67" is expected as 77011234567: the typed digits 7011234567 with a 7 in
        // front.
        assertEquals("77011234567", ((TextView) activation.findViewById(R.id.textViewMyPhoneNumber)).getText().toString());
        // The Gateway's otps record holds the number the PIN went to, and the same normalised form
        // is expected there.
        assertEquals("77011234567", record("otps", AIDAR).get("msisdn").getAsString());
    }

    @Test
    public void numberOfNoOperatorIsRefused() {
        ActivationActivity activation = newDevice(AIDAR, "Qwerty123");
        ((TextView) shown(activation, R.id.mobile)).setText("(601) 123-45-67");
        activation.findViewById(R.id.sign).performClick();
        // The number is refused with the operator_not_found message before any PIN is sent.
        assertTrue(dialog().contains(activation.getString(R.string.operator_not_found)));
    }

    @Test
    public void wrongPinIsRefused() {
        ActivationActivity activation = pinScreen();
        ((TextView) activation.findViewById(R.id.sms)).setText("99999");
        // 99999 is never the PIN the Gateway stores, so the check is expected to fail.
        activation.findViewById(R.id.ok_sms).performClick();
        assertTrue(dialog().contains(activation.getString(R.string.invalid_pin)));
    }

    /** The PIN of the SMS is typed, then the limited version registers the device. */
    @Test
    public void activateLimitedVersion() {
        ActivationActivity activation = pinScreen();
        ((TextView) activation.findViewById(R.id.sms)).setText(record("otps", AIDAR).get("pin").getAsString());
        activation.findViewById(R.id.ok_sms).performClick();
        // The limited version choice appears only after the PIN has been accepted.
        shown(activation, R.id.limited_version).performClick();

        // Activation ends by finishing the screen with RESULT_OK for its caller.
        Host.until(activation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
        JsonObject device = record("mobileCitizens", AIDAR);
        assertEquals("77011234567", device.get("msisdn").getAsString());
        // The limited version is expected to confirm the device without certifying it.
        assertTrue(device.get("confirmed").getAsBoolean() && !device.get("certified").getAsBoolean());
    }

    /** The SMS with the PIN arrives and is read by the app's receiver. The full version signs its request. */
    @Test
    public void activateFullVersionWithPinReadFromSms() throws Exception {
        ActivationActivity activation = pinScreen();
        // Delivers the PIN as an incoming SMS with a pdus extra, so the app's receiver reads it
        // and no PIN is typed.
        app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu("+000999999999", record("otps", AIDAR).get("pin").getAsString())}), null);
        // The certificate option showing means the PIN from the SMS was accepted.
        shown(activation, R.id.certificate).performClick();
        pick(activation, key(AIDAR, "keypass2"));
        // Picking the key opens a password dialog, and its close button submits the typed
        // password.
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.etPassword)).setText("keypass2");
        password.findViewById(R.id.closeButton).performClick();
        // The push switch step follows the key, and sign completes the full version.
        shown(activation, R.id.switchPush);
        activation.findViewById(R.id.sign).performClick();

        Host.until(activation::isFinishing);
        // Unlike the limited version, the full version marks the device certified.
        assertTrue(record("mobileCitizens", AIDAR).get("certified").getAsBoolean());
    }

    /** An SMS-DELIVER PDU in UCS-2 from an international number. */
    static byte[] pdu(String from, String text) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // The '+' is dropped, and an F pads an odd count of digits to whole bytes. "+000999999999"
        // has 12 digits, so it gets no F.
        String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
        // The third byte is the count of real digits, from.length() - 1, which excludes the
        // padding F.
        out.write(new byte[] {0, 4, (byte) (from.length() - 1), (byte) 0x91});
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written with its digits swapped: "12" becomes the byte 0x21, and a
            // trailing "5F" becomes 0xF5.
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(new byte[] {0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0});
        // UTF-16BE uses two bytes per character, so a five-digit PIN gives 10 bytes.
        byte[] body = text.getBytes("UTF-16BE");
        // The length is a single byte, so only the low eight bits of the count are written.
        out.write(body.length);
        out.write(body);
        return out.toByteArray();
    }

    /** An activated citizen on a new device keeps the number, turns SMS off, is welcomed, enters. */
    @Test
    public void welcomeThenHomeAfterChoosingChannels() {
        // DANA already has a device record, so the phone step comes with the number the citizen
        // keeps.
        ActivationActivity activation = newDevice(DANA, "Dana2024pass");
        shown(activation, R.id.mobile);
        // Signing without changing the field keeps the stored number.
        activation.findViewById(R.id.sign).performClick();
        ((Switch) shown(activation, R.id.switchSms)).setChecked(false);
        // The channel step is submitted with SMS switched off.
        activation.findViewById(R.id.sign).performClick();

        View welcome = shown(activation, R.id.continueButton);
        // Host.texts collects only shown views, so the full name has to be visible on the welcome
        // step.
        assertTrue(Host.texts(activation).contains("Dana Omarova"));
        // The boolean is stored as JSON, and getAsString gives the text "false".
        assertEquals("false", record("mobileCitizens", DANA).get("smsChannel").getAsString());
        welcome.performClick();
        // Continue finishes with a result intent naming HomeActivity rather than starting it
        // directly.
        assertEquals(HomeActivity.class.getName(), shadowOf(activation).getResultIntent().getComponent().getClassName());
    }

    /** On a device activated before, the guest's "create account" opens the form. */
    ActivationActivity createAccount(String iin) {
        // Opening and finishing a registered screen leaves the device in its activated state
        // before the guest path starts.
        registered(DANA).finish();
        SharedPreferencesUtils.setLoggedAsGuest(app, true);
        SharedPreferencesUtils.setLoggedIn(app, true);
        NotLoggedActivity notLogged = Robolectric.buildActivity(NotLoggedActivity.class,
                new Intent(app, NotLoggedActivity.class).putExtra(NotLoggedActivity.IS_PASSPORT, false)).setup().get();
        notLogged.findViewById(R.id.createAccount).performClick();
        ActivationActivity activation = Host.launch(shadowOf(notLogged).getNextStartedActivity());
        // Waits for the create_account button and uses its root view as the form to fill in.
        View form = shown(activation, R.id.create_account).getRootView();
        type(form, R.id.username, iin);
        type(form, R.id.pass, "Arman2015pass");
        type(form, R.id.passwordConfirmationEditText, "Arman2015pass");
        type(form, R.id.emailEditText, "arman@mail.kz");
        activation.findViewById(R.id.create_account).performClick();
        return activation;
    }

    @Test
    public void createAccount() {
        // The account is removed first, so the test can run again against the shared store. remove
        // does nothing when the record is missing.
        gateway.store.getAsJsonArray("accounts").remove(record("accounts", "150310500789"));
        ActivationActivity activation = createAccount("150310500789");
        // Registration succeeds, and the Gateway keeps the typed email.
        assertTrue(dialog().contains(activation.getString(R.string.success_registration)));
        assertEquals("arman@mail.kz", record("accounts", "150310500789").get("email").getAsString());
    }

    @Test
    public void accountThatExistsIsRefusedWithTheGatewaysMessage() {
        // DANA already has an account in the store.
        createAccount(DANA);
        // The Gateway's own refusal text is expected in the dialog, not one of the app's strings.
        assertTrue(dialog().contains("Учетная запись уже есть"));
    }

    ActivationActivity forgot(String iin) {
        ActivationActivity activation = registered(DANA);
        activation.findViewById(R.id.forgot_password).performClick();
        type(shown(activation, R.id.userIIN).getRootView(), R.id.userIIN, iin);
        // Asks the Gateway to reset the password for the typed IIN.
        activation.findViewById(R.id.genPass).performClick();
        return activation;
    }

    @Test
    public void forgottenPasswordIsReset() {
        ActivationActivity activation = forgot(DANA);
        Host.until(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        // Success is reported by a toast, not by a dialog.
        assertEquals(activation.getString(R.string.title_confirm_password_change_instructions),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The Gateway marks the account as having asked for a reset.
        assertTrue(record("accounts", DANA).get("resetRequested").getAsBoolean());
    }

    @Test
    public void unknownUserIsRefused() {
        ActivationActivity activation = forgot("991231999999");
        // An IIN with no account is expected to give the invalid_user dialog.
        assertTrue(dialog().contains(activation.getString(R.string.invalid_user)));
    }

    /** The home screen of a logged-in user starts SSOService, which prolongs the ticket. */
    SSOService session(boolean expired) {
        // A live ticket for DANA, as a finished login would leave.
        Host.login(app, DANA);
        if (expired) {
            // Removing the ticket from the Gateway makes it unknown, which is how expiry is
            // simulated.
            gateway.tickets.remove(SharedPreferencesUtils.getToken(app));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent service;
        // HomeActivity starts more than one service. The queue is drained until the SSOService
        // intent appears.
        do {
            service = shadowOf(home).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(SSOService.class.getName()));
        // Robolectric does not run started services, so the service is built from its intent. Only
        // create() is run.
        return Robolectric.buildService(SSOService.class, service).create().get();
    }

    @Test
    public void sessionIsProlonged() {
        int before = gateway.calls.size();
        session(false);
        // The prolong call is a form body with the stored ticket and DANA's IIN, and the wait ends
        // once it is the last recorded call.
        Host.until(() -> gateway.calls.size() > before && gateway.calls.get(gateway.calls.size() - 1).body
                .equals("ticket=" + SharedPreferencesUtils.getToken(app) + "&username=" + DANA));
    }

    @Test
    public void expiredSessionReturnsToActivation() {
        session(true);
        Intent[] next = new Intent[1];
        // The service starts the activity from the application, so the application's queue is
        // watched rather than an activity's.
        Host.until(() -> (next[0] = shadowOf((android.app.Application) app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(ActivationActivity.class.getName()));
        ActivationActivity activation = Host.launch(next[0]);
        assertTrue(dialog().contains(activation.getString(R.string.session_expired)));
        // After expiry, the user is expected to be treated as a guest.
        assertTrue(SharedPreferencesUtils.getLoggedAsGuest(app));
    }

    @Test
    public void reloginWithEdsUnlocksTheStorage() throws Exception {
        Host.login(app, DANA);
        // A plain activity stands for the screen that opens the storage.
        Activity dossier = Robolectric.setupActivity(Activity.class);
        ElectronicStorageActivity.start(dossier);
        // Without a login by key, start shows a dialog first, and closing it starts
        // ActivationActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        ActivationActivity activation = Host.launch(shadowOf(dossier).getNextStartedActivity());
        // The screen opens on page 1 of the pager, the certificate page that the other EDS tests
        // select by hand.
        assertEquals(1, ((ViewPager) activation.findViewById(R.id.login_certificate_pager)).getCurrentItem());
        shown(activation, R.id.buttonGetCertificate).performClick();
        pick(activation, key(DANA, "keypass1"));
        type(activation.getWindow().getDecorView(), R.id.editTextCertificatePassword, "keypass1");
        activation.findViewById(R.id.buttonSignWithEDS).performClick();

        Host.until(activation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
        // After the login by key, start opens ElectronicStorageActivity directly.
        ElectronicStorageActivity.start(dossier);
        assertEquals(ElectronicStorageActivity.class.getName(), shadowOf(dossier).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushIdIsSentWithTheDeviceAtLogin() {
        // Reuses the whole password login, including its assertions.
        loginWithIinAndPassword();
        // The device record the login sent must carry the stored push ID.
        assertEquals(SharedPreferencesUtils.getPushRegistrationId(app),
                record("mobileCitizens", DANA).get("appId").getAsString());
    }

    @Test
    public void loginWithIinAndPassword() {
        ActivationActivity activation = registered(DANA);
        // DANA's IIN is already stored by registered(), so only the password is typed.
        type(activation.getWindow().getDecorView(), R.id.pass, "Dana2024pass");
        activation.findViewById(R.id.login).performClick();

        assertEquals(HomeActivity.class.getName(), Host.nextStarted(activation).getComponent().getClassName());
        // The first name comes from the Gateway's answer and is stored in the preferences.
        assertEquals("Dana", SharedPreferencesUtils.getFirstName(app));
        assertEquals(DANA, Host.gateway().tickets.get(SharedPreferencesUtils.getToken(app)));
        // A password login posts the LOGIN statistic.
        assertEquals("LOGIN", statistic());
    }

    /** The legacy login screen asks the ticket with the password typed, not with the IIN. */
    @Test
    public void legacyLoginWithIinAndPassword() {
        ActivationActivity activation = registered(DANA);
        // Switches the screen to its legacy login step, which is held in a fragment inside the
        // pager.
        activation.goToStep(ActivationActivity.SignInWithLogin);
        // The fragment is added on a later looper pass, so the test waits for it.
        Host.until(() -> activation.getSupportFragmentManager().findFragmentById(R.id.pager) instanceof com.prilaro.kazakhstan.egov.fragment.ActivationFragment);
        View login = activation.getSupportFragmentManager().findFragmentById(R.id.pager).getView();
        // A password too short is refused before any request, and the button's text is readable again.
        type(login, R.id.pass, "Dana");
        login.findViewById(R.id.activate).performClick();
        // A refused click must leave the button's text colour readable, not transparent.
        assertNotEquals(Color.TRANSPARENT, ((Button) login.findViewById(R.id.activate).findViewById(R.id.button)).getCurrentTextColor());
        type(login, R.id.pass, "Dana2024pass");
        login.findViewById(R.id.activate).performClick();
        // The right password is expected to produce a ticket that the Gateway maps to DANA.
        Host.until(() -> DANA.equals(Host.gateway().tickets.get(SharedPreferencesUtils.getToken(app))));
    }

    @Test
    public void wrongPasswordShowsTheAppsError() {
        ActivationActivity activation = registered(DANA);
        type(activation.getWindow().getDecorView(), R.id.pass, "Dana2024wrong");
        activation.findViewById(R.id.login).performClick();

        assertTrue(dialog().contains(activation.getString(R.string.invalid_pass_or_iin)));
        // A refused login leaves the stored token empty.
        assertTrue(SharedPreferencesUtils.getToken(app).isEmpty());
    }

    /** Taps the row of the catalog item (group or service) of the name. */
    static void tap(Activity home, int id, String name) {
        // Waits until the list has items, because the catalog arrives from the Gateway.
        Host.until(() -> home.findViewById(id) != null && ((AdapterView<?>) home.findViewById(id)).getCount() > 0);
        AdapterView<?> list = (AdapterView<?>) home.findViewById(id);
        for (int p = 0; p < list.getCount(); p++) {
            Object o = list.getItemAtPosition(p);
            // An item that is not a CatalogCategory is cast to CatalogService. String.valueOf
            // turns a null name into "null", which then matches no name.
            if (name.equals(String.valueOf(o instanceof CatalogCategory ? ((CatalogCategory) o).getName() : ((CatalogService) o).getName()))) {
                // The child index is the position minus the first visible one, so the view passed
                // is the row on screen. If no name matches, nothing is clicked.
                list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, p);
                return;
            }
        }
    }

    /** A guest of a first run picks a service in the catalog, reads its passport, logs in, and the service opens. */
    @Test
    public void guestReadsThePassportLogsInAndTheServiceOpens() {
        SharedPreferencesUtils.setWelcomeScreenShown(app, true);
        SharedPreferencesUtils.setLanguageChosen(app, true);
        // With the language chosen and no activation, the screen moves straight on to HomeActivity
        // as a guest.
        HomeActivity home = Host.launch(Host.nextStarted(Robolectric.setupActivity(ActivationActivity.class)));
        tap(home, R.id.gridview, "All services");
        tap(home, R.id.lvServiceList, "Tax statement");
        // Tapping a service as a guest opens its passport in NotLoggedActivity.
        Intent passport = shadowOf(home).getNextStartedActivity();
        NotLoggedActivity notLogged = Host.launch(passport);
        // The gateway's passport of P1.10 is shown with the button that orders the service after login.
        Host.until(() -> Host.texts(notLogged).contains("Get a tax statement by tax authority, budget code and period."));
        shown(notLogged, R.id.service_info_order_service_button).performClick();
        Intent login = shadowOf(notLogged).getNextStartedActivity();
        // The order button starts the login, which here goes through the steps of a new device.
        ActivationActivity activation = logIn(Host.launch(login), DANA, "Dana2024pass");
        shown(activation, R.id.mobile);
        activation.findViewById(R.id.sign).performClick();
        shown(activation, R.id.switchSms);
        activation.findViewById(R.id.sign).performClick();
        shown(activation, R.id.continueButton).performClick();

        // Results are handed back innermost first: the login's result reaches the passport, and
        // the passport's result reaches home.
        shadowOf(notLogged).receiveResult(login, shadowOf(activation).getResultCode(), shadowOf(activation).getResultIntent());
        shadowOf(home).receiveResult(passport, shadowOf(notLogged).getResultCode(), shadowOf(notLogged).getResultIntent());
        Intent service = shadowOf(home).getNextStartedActivity();
        // Home is expected to start the service ordered before login, identified by its prefix in
        // the activity bundle.
        assertEquals("P1.10", service.getBundleExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE).getString(ExtrasUtils.EXTRA_SERVICE_PREFIX));
        // The service screen must stay open after launch.
        assertFalse(Host.launch(service).isFinishing());
    }

    /** The logged-in user logs out in the dossier's settings: the device update goes out with the session. */
    @Test
    public void logOut() {
        SharedPreferencesUtils.setWelcomeScreenShown(app, true);
        // The welcome screen is marked shown, so the login leads straight to HomeActivity.
        ActivationActivity activation = registered(DANA);
        type(activation.getWindow().getDecorView(), R.id.pass, "Dana2024pass");
        activation.findViewById(R.id.login).performClick();
        HomeActivity home = Host.launch(Host.nextStarted(activation));
        // The ticket is kept before logout, because logout clears it.
        String ticket = SharedPreferencesUtils.getToken(app);
        home.findViewById(R.id.my_cabinet_header).performClick();
        Activity dossier = Host.launch(Host.nextStarted(home));
        shadowOf(dossier).clickMenuItem(R.id.action_settings);
        shown(dossier, R.id.logout_button).performClick();

        assertEquals(ActivationActivity.class.getName(), Host.nextStarted(dossier).getComponent().getClassName());
        // reduce keeps the last update call, because the same path may have been called during
        // login.
        Gateway.Call update = gateway.calls.stream().filter(c -> c.path.equals("/cdb-adapter/mobilecitizen/update")).reduce((a, b) -> b).get();
        // The logout update must still carry the ticket of the session being closed.
        assertEquals(ticket, update.headers.getFirst("X-Egov-Mobile-Sso"));
        // After logout, no token remains stored.
        assertTrue(SharedPreferencesUtils.getToken(app).isEmpty());
    }
}
