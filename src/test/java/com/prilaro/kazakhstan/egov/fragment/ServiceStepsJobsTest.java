/*
 * Drives the P6.04 service screen through signing by key file, SMS code or mobile signature, then
 * through submitting, the result screen's copy, refresh, download and new-request actions, and
 * rating; it also covers the K10.02 payment and saved-contract flows. Each test logs in through
 * Host, launches the service intent, clicks views, and waits with Host.until for the screen or
 * dialog it expects. It then checks which calls the Gateway recorded. The field mark holds the
 * Gateway's call count at the moment the instance is built, so called looks only at calls made
 * during the current test.
 */
package com.prilaro.kazakhstan.egov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prilaro.kazakhstan.egov.Host;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.gateway.Gateway;

/** The steps every e-service shares, carried by P6.04 (a request for one's own IIN). */
@RunWith(RobolectricTestRunner.class)
public class ServiceStepsJobsTest {

    /**
     * Runs after each test and hands teardown to Host.forget, the counterpart of the Host.login
     * and Host.launch calls every test makes.
     */
    @After
    public void forget() {
        Host.forget();
    }

    /**
     * The IIN every test logs in with. key also writes it into the certificate's SERIALNUMBER and
     * the file name, and submitByOtp uses it to look up the SMS code the gateway stored.
     */
    private static final String AIDAR = "870101300123";

    /**
     * The requests the app sends are appended to this gateway's calls list; called reads that list
     * under the gateway's monitor.
     */
    private final Gateway gateway = Host.gateway();

    /** The stand-in's count of calls when the test began. */
    private final int mark = gateway.calls.size();

    /**
     * Logs the IIN in before launching, so the service opens for a logged-in user; the intent
     * comes from ServiceListManager exactly as for a catalog entry.
     */
    private Activity open(String iin) {
        Host.login(RuntimeEnvironment.getApplication(), iin);
        return Host.launch(ServiceListManager.getServiceIntentInternal(RuntimeEnvironment.getApplication(), "P6.04"));
    }

    /** Presses "sign" and picks a signing method from the list the gateway offers. */
    private void sign(Activity form, String type) {
        // The dialog listing signing methods appears only after this click, which is why pick
        // waits instead of looking once.
        form.findViewById(R.id.sign_button).performClick();
        pick(type);
    }

    /** Clicks the row showing (or standing for) the text in the list of the newest dialog. */
    private static void pick(String text) {
        // A one-element array lets the waiting lambda, which may capture only effectively final
        // locals, hand the found ListView back to the loop below.
        ListView[] list = new ListView[1];
        // The wait passes only when the newest dialog exists, holds a view with id 1, and that
        // list already has rows. The assignment inside the condition keeps the list, so a list
        // that is still loading with zero rows keeps the wait going.
        Host.until(() -> ShadowDialog.getLatestDialog() != null
                && (list[0] = ShadowDialog.getLatestDialog().findViewById(1)) != null && list[0].getCount() > 0);
        for (int i = 0; i < list[0].getCount(); i++) {
            // Rows are compared by String.valueOf of their item, so non-string items match through
            // their toString; the first equal row is clicked and the method returns.
            if (String.valueOf(list[0].getItemAtPosition(i)).equals(text)) {
                list[0].performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no row equals the text, so the failure names the method that the
        // dialog did not offer.
        throw new AssertionError(text + " not offered");
    }

    /**
     * True when Host.texts of the activity contains the resolved string resource; tests pass it to
     * Host.until to wait for states such as approved or status_paid.
     */
    private boolean shows(Activity activity, int text) {
        return Host.texts(activity).contains(activity.getString(text));
    }

    /** Whether the newest dialog tells the text. */
    private static boolean said(Activity activity, int text) {
        // Only a dialog that is still showing and has a tvDialogMessage view counts, and its text
        // must equal the string exactly, so an earlier dismissed dialog yields false rather than a
        // stale match.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tvDialogMessage) != null
                && ((android.widget.TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString().equals(activity.getString(text));
    }

    private boolean called(String method, String path) {
        // Reads under the gateway's monitor. skip(mark) drops calls made before this test instance
        // existed, and the path needs only to end with the given suffix, so service prefixes in
        // front of it are allowed.
        synchronized (gateway) {
            return gateway.calls.stream().skip(mark).anyMatch(c -> c.method.equals(method) && c.path.endsWith(path));
        }
    }

    /** A PKCS#12 signing key of the citizen, in external storage where the file chooser starts. */
    static File key(String iin) throws Exception {
        // Makes a fresh RSA pair and a certificate whose issuer is its own subject. It is valid
        // from one day before now to 365 days after (86400000 ms is one day), and its key usage is
        // marked critical and limited to digital signature and non-repudiation.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The IIN is carried in SERIALNUMBER after an IIN prefix; signAndSubmitRequest later
        // expects the form to show this IIN once the key is opened.
        X500Name name = new X500Name("CN=Seitkali Aidar, SURNAME=Seitkali, SERIALNUMBER=IIN" + iin + ", C=KZ, GIVENNAME=Nurlanovich");
        long now = System.currentTimeMillis();
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.TEN, new Date(now - 86400000L), new Date(now + 86400000L * 365), name, pair.getPublic())
                .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        // load(null, null) initialises an empty PKCS#12 store and must come before setKeyEntry.
        // The key and its one-certificate chain go in under alias sign with password secret1, the
        // same password the test types into the app's password dialog.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("sign", pair.getPrivate(), "secret1".toCharArray(), new X509Certificate[] {certificate});
        // The file name embeds the IIN, and pickFile finds the file by this name; mkdirs creates
        // the external storage directory if it is missing before the stream opens.
        File file = new File(Environment.getExternalStorageDirectory(), "RSA256_" + iin + ".p12");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "secret1".toCharArray());
        }
        return file;
    }

    /** Signs a P6.04 request by SMS code and returns the result screen. */
    private Activity submitByOtp() {
        Activity form = open(AIDAR);
        sign(form, "OTP");
        // Waits for the SMS code dialog. The code is then read from the gateway's serviceOtps
        // record for the IIN, so it matches whatever the gateway generated.
        Host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etPassword) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.etPassword)).setText(gateway.find("serviceOtps", "iin", AIDAR).get("code").getAsString());
        // closeButton submits the typed code, and the method returns only after the form shows
        // approved.
        code.findViewById(R.id.closeButton).performClick();
        Host.until(() -> shows(form, R.string.approved));
        return form;
    }

    @Test
    public void signAndSubmitRequest() throws Exception {
        File key = key(AIDAR);
        Activity form = open(AIDAR);
        sign(form, "EDS");
        // Choosing EDS starts a chooser for a result. The test captures that intent, launches the
        // picker itself, clicks the key file, and feeds the picker's result code and intent back
        // through receiveResult, standing in for the system's result delivery.
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        Host.until(() -> (chooser[0] = shadowOf(form).getNextStartedActivityForResult()) != null);
        Activity picker = Host.launch(chooser[0].intent);
        pickFile(picker, key.getName());
        shadowOf(form).receiveResult(chooser[0].intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The password dialog is the newest once the result is delivered; secret1 matches the
        // store password set in key.
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.etPassword)).setText("secret1");
        password.findViewById(R.id.closeButton).performClick();
        // Unlocking the key makes the form show the IIN from the certificate, before anything is
        // submitted.
        assertTrue(Host.texts(form).contains(AIDAR));
        form.findViewById(R.id.request_button).performClick();
        Host.until(() -> shows(form, R.string.approved));
        assertTrue(called("POST", "/P6.04/rest/app/send-eds"));
    }

    /**
     * Treats the first child of the picker's content view as the ListView of files and clicks each
     * row whose item equals the name.
     */
    private static void pickFile(Activity picker, String name) {
        ListView files = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals(name)) {
                files.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void signingByOtpAndMobileSignature() {
        // Signs by SMS code first. It then opens P6.04 again and signs by mobile signature,
        // answering a phone-number dialog and then a certificate dialog in that order.
        Activity form = submitByOtp();
        assertTrue(called("POST", "/P6.04/rest/app/send-otp"));

        Activity again = open(AIDAR);
        sign(again, "M_EDS");
        pick("77011234567");
        pick("Seitkali Aidar (sign)");
        Host.until(() -> shows(again, R.string.approved));
        assertTrue(called("POST", "/P6.04/rest/app/send-msign"));
    }

    @Test
    public void wrongCodeIsRefused() {
        Activity form = open(AIDAR);
        sign(form, "OTP");
        Host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etPassword) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.etPassword)).setText("000000x");
        code.findViewById(R.id.closeButton).performClick();
        Host.until(() -> !code.isShowing());
        assertTrue(!shows(form, R.string.approved));
    }

    @Test
    public void requestStatusResultCopyAndNewRequest() throws Exception {
        Activity form = submitByOtp();
        // Finds the request number as the first serviceRequests record in the gateway store whose
        // requestNumber appears on the result screen; get() fails the test if none appears.
        String number = gateway.store.getAsJsonArray("serviceRequests").asList().stream()
                .filter(r -> Host.texts(form).contains(r.getAsJsonObject().get("requestNumber").getAsString()))
                .findFirst().get().getAsJsonObject().get("requestNumber").getAsString();

        // The copy row must put exactly that number on the clipboard as the first clip item.
        form.findViewById(R.id.linearLayoutCopyRequestNumber).performClick();
        assertEquals(number, ((ClipboardManager) form.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString());

        shadowOf(form).clickMenuItem(R.id.action_refresh);
        // The refresh must cause another request-states query for this number: the wait needs at
        // least two such calls since mark, one of them made before the menu click.
        Host.until(() -> gateway.calls.stream().skip(mark).filter(c -> c.path.endsWith("/request-states/" + number)).count() >= 2);

        form.findViewById(R.id.download_button).performClick();
        // Download opens an ACTION_VIEW intent. Host.readAsAnotherApp reads its data URI from
        // outside the app, and the content must name the number, service and APPROVED status.
        Intent viewer = Host.nextStarted(form);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertTrue(Host.readAsAnotherApp(viewer, viewer.getData()).contains("Request " + number + " P6.04 APPROVED"));

        // New request starts an activity whose nested bundle carries the same service prefix,
        // P6.04.
        form.findViewById(R.id.new_request_button).performClick();
        assertEquals("P6.04", Host.nextStarted(form).getBundleExtra(com.prilaro.kazakhstan.egov.utils.ExtrasUtils.EXTRA_ACTIVITY_BUNDLE)
                .getString(com.prilaro.kazakhstan.egov.utils.ExtrasUtils.EXTRA_SERVICE_PREFIX));
    }

    @Test
    public void rateCompletedService() {
        Activity form = submitByOtp();
        View rate = form.findViewById(R.id.assessment_button);
        // The test waits for the rating button to be shown before clicking it, and then waits for
        // btPositive inside the form.
        Host.until(() -> rate.isShown());
        rate.performClick();
        Host.until(() -> form.findViewById(R.id.btPositive) != null && form.findViewById(R.id.btPositive).isShown());
        form.findViewById(R.id.btPositive).performClick();
        Host.until(() -> said(form, R.string.voted_with_success));
        // Success is checked twice: by the voted_with_success message in the newest dialog and by
        // the vote POST.
        assertTrue(called("POST", "/P6.04/rest/like/vote"));
    }

    /** The K10.02 top-up form of a logged-in user, an operator picked and a number typed. */
    private Activity topUp() {
        // Logs in and opens K10.02 directly. The operator button is waited on until it is enabled,
        // then the operator is chosen from its list and a masked phone number is typed.
        Host.login(RuntimeEnvironment.getApplication(), AIDAR);
        Activity form = Host.launch(ServiceListManager.getServiceIntentInternal(RuntimeEnvironment.getApplication(), "K10.02"));
        View operator = form.findViewById(R.id.select_operator_button);
        Host.until(operator::isEnabled);
        operator.performClick();
        pick("Kcell");
        ((EditText) form.findViewById(R.id.mobile_edittext)).setText("(701) 234-56-78");
        return form;
    }

    @Test
    public void payInPaymentGateway() throws Exception {
        Activity form = topUp();
        ((EditText) form.findViewById(R.id.price_edittext)).setText("1000");
        form.findViewById(R.id.pay_button).performClick();
        android.webkit.WebView[] page = new android.webkit.WebView[1];
        // Waits for the payment WebView to exist and to have loaded a URL. The test then sends the
        // POST to that URL itself, in place of the person paying, and waits for the app to show
        // status_paid.
        Host.until(() -> (page[0] = form.findViewById(R.id.webview)) != null && shadowOf(page[0]).getLastLoadedUrl() != null);
        // The person pays on the bank's page; the app polls the request until it is paid.
        java.net.HttpURLConnection bank = (java.net.HttpURLConnection) new java.net.URL(shadowOf(page[0]).getLastLoadedUrl()).openConnection();
        bank.setRequestMethod("POST");
        assertEquals(200, bank.getResponseCode());
        Host.until(() -> shows(form, R.string.status_paid));
        assertTrue(called("POST", "/K10.02/rest/app/send"));
    }

    /** Saves the form's number under the name, as the menu does. */
    private static void save(Activity form, String name) {
        // Menu save opens a name dialog, and button1 confirms it. Dismissing the contact_saved
        // dialog afterwards keeps it from being found as the newest dialog by the next step.
        shadowOf(form).clickMenuItem(R.id.action_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_edittext)).setText(name);
        dialog.findViewById(R.id.button1).performClick();
        Host.until(() -> said(form, R.string.contact_saved));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Opens the saved contracts and returns their list once loaded. */
    private static ListView contracts(Activity form) {
        form.findViewById(R.id.choose_contact_button).performClick();
        ListView[] saved = new ListView[1];
        // Waits for android.R.id.list to exist with at least one row, so it does not return before
        // the saved contracts load; a user with no contracts keeps the wait unsatisfied.
        Host.until(() -> (saved[0] = form.findViewById(android.R.id.list)) != null && saved[0].getCount() > 0);
        return saved[0];
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Items are cast to Contract and matched on name; -1 means no contract has that name,
            // which the final assertion's >= 0 check uses.
            if (((com.prilaro.kazakhstan.egov.model.Contract) list.getItemAtPosition(i)).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Deletes the named contract from the list, then goes back to the form. */
    private static void delete(Activity form, ListView list, String name) {
        // Builds the row's view straight from the adapter to reach its delete button, since the
        // row may not be laid out. It then waits for exactly one row fewer before pressing back to
        // return to the form.
        int count = list.getCount();
        list.getAdapter().getView(row(list, name), null, list).findViewById(R.id.delete_button).performClick();
        Host.until(() -> list.getCount() == count - 1);
        form.onBackPressed();
    }

    /** The screen's own back button leaves a pushed step for the form instead of closing the service. */
    @Test
    public void backButtonReturnsFromTheContractsToTheForm() {
        Activity form = topUp();
        save(form, "Back phone");
        contracts(form);
        // previousButtonId is the screen's own back button. After it, the mobile field must be
        // found again and the activity must not be finishing.
        form.findViewById(R.id.previousButtonId).performClick();
        Host.until(() -> form.findViewById(R.id.mobile_edittext) != null);
        assertTrue(!form.isFinishing());
    }

    @Test
    public void saveAndJ36PickOrDeleteContract() {
        Activity form = topUp();
        save(form, "My phone");
        save(form, "Old phone");
        ((EditText) form.findViewById(R.id.mobile_edittext)).setText("");
        ListView saved = contracts(form);
        // Picking My phone must restore its saved masked number into the field.
        saved.performItemClick(null, row(saved, "My phone"), 0);
        Host.until(() -> form.findViewById(R.id.mobile_edittext) != null
                && ((EditText) form.findViewById(R.id.mobile_edittext)).getText().toString().equals("(701) 234-56-78"));

        delete(form, contracts(form), "My phone");
        // The delete must reach the gateway as a DELETE under this IIN's contracts path.
        assertTrue(gateway.calls.stream().skip(mark).anyMatch(c -> c.method.equals("DELETE") && c.path.contains("/K10.02/rest/user/" + AIDAR + "/data/contracts/")));
        // A contract saved after a delete gets an id of its own: deleting it leaves the others.
        save(form, "New phone");
        delete(form, contracts(form), "New phone");
        // After deleting the newer contract, Old phone must still be listed.
        assertTrue(row(contracts(form), "Old phone") >= 0);
    }
}
