/*
 * A static toolbox used across screens. Volley errors are mapped to a localised message and shown
 * through showErrorDialog, except an unauthorized answer, which goes to forbiddenError and on to
 * the activation screen. Each input mask is filled through applyMask, which inputPretty also
 * applies while typing. Image helpers blur, darken, scale and convert bitmaps to and from Base64;
 * the file helpers copy a bundled PDF into the files directory and open it through a FileProvider;
 * signXML loads a PKCS#12 key and returns the document with an enveloped XML signature.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.EditText;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.model.MultiLanguageName;
import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.s2016.Item;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Helpers shared by the screens: error dialogs, HTTP error handling, dates, input formatting,
 * bitmaps, language, PDF files and XML signing.
 */
public class GlobalUtils {

    /**
     * '#' is a digit place and every other character is copied as is; the mobile and phone masks
     * have 10 places, the cadastral mask 11 and the IIN mask 12.
     */
    private static final String MOBILE_PHONE_MASK = "(###) ###-##-##";
    private static final String PHONE_MASK = "(####) ##-##-##";
    private static final String CADASTRAL_MASK = "##:###:###:###";
    private static final String IIN_MASK = "#### #### ####";

    /**
     * First hour offered for an arrival on a day other than today.
     */
    private static final int FIRST_ARRIVAL_HOUR = 9;

    /**
     * Each shorter overload passes null for the title or close listener it lacks, so every error
     * dialog is built by the four-argument form.
     */
    public static void showErrorDialog(String message, Context context) {
        showErrorDialog(null, message, context, null);
    }

    public static void showErrorDialog(String message, Context context, CustomDialog.OnCloseClickListener onClose) {
        showErrorDialog(null, message, context, onClose);
    }

    public static void showErrorDialog(String title, String message, Context context) {
        showErrorDialog(title, message, context, null);
    }

    /**
     * A close listener replaces the default dismiss of the close button.
     */
    public static void showErrorDialog(String title, String message, Context context,
                                       CustomDialog.OnCloseClickListener onClose) {
        CustomDialog dialog = new CustomDialog(context, CustomDialog.DIALOG_TYPE_CLOSE);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        if (onClose != null) {
            dialog.setOnCloseListener(onClose);
        }
        dialog.show();
    }

    public static void handleHttpError(Context context, VolleyError error) {
        handleHttpError(context, error, null);
    }

    /**
     * Unauthorized ends the session. Timeout, no connection, bad request and payment required have
     * their own messages; anything else, an unreadable answer included, is a server fault.
     */
    public static void handleHttpError(Context context, VolleyError error, CustomDialog.OnCloseClickListener onClose) {
        int message;
        // Timeout and no-connection are recognised by type, and the null test on networkResponse
        // must come before any statusCode read, or an error without a response would throw
        // NullPointerException.
        if (error instanceof TimeoutError) {
            message = R.string.connection_timeout;
        } else if (error instanceof NoConnectionError) {
            message = R.string.network_not_available;
        } else if (error.networkResponse == null) {
            message = R.string.server_fault;
        } else if (error.networkResponse.statusCode == Constants.UNAUTHORIZED) {
            // Returns with no dialog, so onClose is never called on this path.
            forbiddenError(context);
            return;
        } else if (error.networkResponse.statusCode == Constants.BAD_REQUEST) {
            message = R.string.error_invalid_value_400;
        } else if (error.networkResponse.statusCode == Constants.PAYMENT_REQUIRED) {
            message = R.string.gov_db_unavailable_402;
        } else {
            message = R.string.server_fault;
        }
        showErrorDialog(context.getString(message), context, onClose);
    }

    /**
     * The session is over: log out and return to the activation screen, which tells the user.
     */
    public static void forbiddenError(Context context) {
        SharedPreferencesUtils.setLoggedIn(context, false);
        Intent intent = new Intent(context, ActivationActivity.class);
        intent.putExtra(ExtrasUtils.EXTRA_IS_SESSION_EXPIRED, true);
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String GetDateAsString(long milliseconds) {
        // A new formatter is made per call, so no SimpleDateFormat instance is shared between
        // threads; it formats in the device time zone.
        return new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * The date is epoch milliseconds as text.
     */
    public static String GetDateAsString(String date) {
        // Long.parseLong throws NumberFormatException for null or non-numeric text.
        return GetDateAsString(Long.parseLong(date));
    }

    /**
     * First half-hour arrival slot: the next one from now for today, otherwise the first hour of the
     * day.
     */
    public static Calendar getCurrentTime(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
            // Rounds up to the next half hour: 10:17 becomes 10:30 and 10:45 becomes 11:00; adding
            // the hour carries past midnight, so 23:40 becomes 00:00 of the next day.
            if (calendar.get(Calendar.MINUTE) < 30) {
                calendar.set(Calendar.MINUTE, 30);
            } else {
                calendar.set(Calendar.MINUTE, 0);
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }
        } else {
            // The calendar keeps today's date; only the time of day is set here.
            calendar.set(Calendar.HOUR_OF_DAY, FIRST_ARRIVAL_HOUR);
            calendar.set(Calendar.MINUTE, 0);
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Converts dp to pixels.
     */
    public static int dpToPixels(Context context, int value) {
        // The float result is truncated: at density 1.5, 10 dp gives 15 px, while 3 dp gives 4.5,
        // cut to 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public static String GetSizeInKilobytes(Context context, int size) {
        // Formatter picks the unit from the size, so the text is not always in kilobytes.
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Gender from the 7th IIN digit: odd is male.
     */
    public static boolean isMaleByIin(String iin) {
        // The IIN must have at least seven characters, or charAt throws; a 7th digit of 3 gives
        // male, 4 gives female.
        return (iin.charAt(6) - '0') % 2 == 1;
    }

    /**
     * Completes an amount to two decimals, e.g. "150" and "150.5" become "150.00" and "150.50".
     */
    public static void verify2DigitalPlaces(EditText amount, RegularExpression twoDigits, RegularExpression oneDigit) {
        String text = amount.getText().toString().trim();
        // Both patterns come from the caller; text with a dot that matches neither pattern and
        // does not end in the dot is left as it is.
        if (text.isEmpty() || twoDigits.matches(text)) {
            return;
        }
        if (oneDigit.matches(text)) {
            amount.setText(text + "0");
        } else if (text.endsWith(".")) {
            amount.setText(text + "00");
        } else if (!text.contains(".")) {
            amount.setText(text + ".00");
        }
    }

    /**
     * These finish a whole value at once and keep the last digits when there are too many; the
     * inputPretty variants below reformat while typing and keep the first ones.
     */
    public static String mobilePhonePlainText2REGEX(String text) {
        return applyMask(text, MOBILE_PHONE_MASK);
    }

    public static String phonePlainText2REGEX(String text) {
        return applyMask(text, PHONE_MASK);
    }

    public static String mobilePhonePlain4xText2REGEX(String text) {
        return applyMask(text, PHONE_MASK);
    }

    public static String cadastralPlainText2REGEX(String text) {
        return applyMask(text, CADASTRAL_MASK);
    }

    public static void inputMobilePhonePretty(String text, Editable s, int previousLength) {
        inputPretty(text, s, previousLength, MOBILE_PHONE_MASK);
    }

    public static void inputPhonePretty(String text, Editable s, int previousLength) {
        inputPretty(text, s, previousLength, PHONE_MASK);
    }

    public static void inputCadastralPretty(String text, Editable s, int previousLength) {
        inputPretty(text, s, previousLength, CADASTRAL_MASK);
    }

    public static void inputIinPretty(String text, Editable s, int previousLength) {
        inputPretty(text, s, previousLength, IIN_MASK);
    }

    /**
     * Puts the digits of the text into the mask's '#' places, stopping after the last digit. With
     * more digits than places the last ones are kept, so a leading country code is dropped.
     */
    private static String applyMask(String text, String mask) {
        // With the mobile mask, "8 123 456 78 90" has 11 digits, so the first is dropped and the
        // rest give "(123) 456-78-90"; "12345" gives "(123) 45" with no trailing literal, and no
        // digits give an empty string.
        String digits = text.replaceAll("[^0-9]", "");
        int places = mask.replaceAll("[^#]", "").length();
        if (digits.length() > places) {
            digits = digits.substring(digits.length() - places);
        }
        StringBuilder result = new StringBuilder();
        int index = 0;
        for (int i = 0; i < mask.length() && index < digits.length(); i++) {
            result.append(mask.charAt(i) == '#' ? digits.charAt(index++) : mask.charAt(i));
        }
        return result.toString();
    }

    /**
     * Reformats the field while typing; deletions are left as they are.
     */
    private static void inputPretty(String text, Editable s, int previousLength, String mask) {
        // Growth is measured against the caller's previousLength; after a deleted separator, the
        // next typed character restores it.
        if (text.length() > previousLength) {
            String digits = text.replaceAll("[^0-9]", "");
            int places = mask.replaceAll("[^#]", "").length();
            // Keeps the first digits that fit, unlike applyMask's own trimming: 13 typed IIN
            // digits "1234567890123" show as "1234 5678 9012". Replacing the Editable notifies its
            // text watchers again.
            s.replace(0, s.length(), applyMask(digits.length() > places ? digits.substring(0, places) : digits, mask));
        }
    }

    /**
     * Dictionary items in the order of their shown names.
     */
    public static <T extends Item> List<T> sort(Collection<T> items) {
        // Copies into a new list, so the collection passed in is not reordered.
        List<T> sorted = new ArrayList<T>(items);
        Collections.sort(sorted, new Comparator<T>() {
            @Override
            public int compare(T first, T second) {
                // Orders by each item's toString through String.valueOf and String.compareTo, that
                // is by character code: case-sensitive and not by a language's alphabet rules; a
                // null item compares as "null".
                return String.valueOf(first).compareTo(String.valueOf(second));
            }
        });
        return sorted;
    }

    /**
     * Both converters copy the three language strings one to one, sharing the String objects; a
     * null argument throws NullPointerException.
     */
    public static MultiLanguageName convertMultiLanguageTextToName(MultiLanguageText text) {
        MultiLanguageName name = new MultiLanguageName();
        name.kk = text.kkText;
        name.ru = text.ruText;
        name.en = text.enText;
        return name;
    }

    public static MultiLanguageText convertMultiLanguageNameToText(MultiLanguageName name) {
        MultiLanguageText text = new MultiLanguageText();
        text.kkText = name.kk;
        text.ruText = name.ru;
        text.enText = name.en;
        return text;
    }

    /**
     * Blurred copy of the bitmap: a box blur of the given radius, across and then down.
     */
    public static Bitmap fastblur(Bitmap source, int radius) {
        // Works on a mutable ARGB_8888 copy, so the source bitmap is not changed.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The first pass runs along rows (length width, step 1, rows width apart), the second
        // along columns (length height, step width, columns 1 apart).
        boxBlur(pixels, width, height, radius, 1, width);
        boxBlur(pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each of count lines of length pixels over a window of 2 * radius + 1; pixel i of
     * line j is at j * lineStep + i * step.
     */
    private static void boxBlur(int[] pixels, int length, int count, int radius, int step, int lineStep) {
        // Each line is copied out first because the pixels are overwritten in place while later
        // windows still need the unblurred values.
        int[] line = new int[length];
        for (int j = 0; j < count; j++) {
            int base = j * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[base + i * step];
            }
            int[] sum = new int[4];
            int n = 0;
            // Seeds the window for pixel 0 with pixels 0 to radius; near the ends the window is
            // cut short and n counts only the pixels in it.
            for (int i = 0; i <= radius && i < length; i++) {
                n += addPixel(sum, line[i], 1);
            }
            for (int i = 0; i < length; i++) {
                // With radius 2, pixel 0 averages 0..2 (n 3), pixel 1 averages 0..3 (n 4), pixel 2
                // averages 0..4 (n 5); the window then slides, so each pixel costs the same
                // whatever the radius. Channels are averaged with integer division and packed back
                // as alpha, red, green, blue.
                pixels[base + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
                if (i - radius >= 0) {
                    n += addPixel(sum, line[i - radius], -1);
                }
                if (i + radius + 1 < length) {
                    n += addPixel(sum, line[i + radius + 1], 1);
                }
            }
        }
    }

    private static int addPixel(int[] sum, int pixel, int sign) {
        // Channel 0 is alpha, taken with >>> so the top bits do not sign-extend; the returned sign
        // lets the caller update the pixel count in the same statement.
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * (pixel >> 16 & 0xff);
        sum[2] += sign * (pixel >> 8 & 0xff);
        sum[3] += sign * (pixel & 0xff);
        return sign;
    }

    /**
     * Darkened copy of the bitmap, so text stays readable over it.
     */
    public static Bitmap applyColorFilter(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The multiply colour scales red, green and blue by 128/255 and leaves alpha alone: a
        // channel of 200 becomes about 100.
        paint.setColorFilter(new LightingColorFilter(0xFF808080, 0));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * PNG bytes of the bitmap as Base64 text.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; NO_WRAP yields a single line
        // without line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Bitmap from Base64 text.
     */
    public static Bitmap base64toString(String base64) {
        // decodeByteArray returns null when the bytes are not an image; malformed Base64 throws
        // IllegalArgumentException.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Decodes a picture file, sampled down by powers of two while it stays at least the requested
     * size.
     */
    public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the size; no pixels are allocated and it returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        // A 4000x3000 picture asked at 1000x750 steps to 2, then to 4 (1000x750), and stops before
        // 8, which would fall below the request.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Copies everything and closes both streams.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            // Both streams are closed in finally, even when reading or writing throws, so the
            // caller must not use them afterwards.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Stores the language code ("en", "ru", "kk") and applies it to the default locale and to the
     * resources of the context and of the application.
     */
    public static void changeLanguage(Context context, String code) {
        SharedPreferencesUtils.setLanguage(context, code);
        // The models' toString methods read Locale.getDefault(), so their names switch language
        // with this call.
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        // The context's and the application's Resources are updated separately, so text loaded
        // through either uses the new locale; views already showing text keep it until reloaded.
        for (Resources resources : new Resources[] {context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /** The FileProvider through which other apps read files of the app's files directory. */
    public static final String FILES_AUTHORITY = MGovApplication.PACKAGE_NAME + ".files";

    /**
     * Shows the PDF file of the files directory in a viewer app, which is allowed to read it.
     */
    public static void openPdf(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile works only for a FileProvider declared with this authority and throws
        // IllegalArgumentException for a file outside its configured paths.
        intent.setDataAndType(FileProvider.getUriForFile(context, FILES_AUTHORITY, new File(path)), "application/pdf");
        // The read grant lets the viewer open the content URI without access to the app's private
        // storage.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showErrorDialog(context.getString(R.string.no_app_found_error_title),
                    context.getString(R.string.no_app_found_error_message), context);
        }
    }

    /**
     * Copies the bundled result PDF into the files directory under the request number and shows it.
     */
    public static void openDummyPDF(Context context, Resources resources, String requestNumber) {
        String fileName = requestNumber + ".pdf";
        try {
            // MODE_PRIVATE overwrites an existing file of the same name, so opening the same
            // request number twice replaces the copy.
            copyStream(resources.openRawResource(R.raw.dummy), context.openFileOutput(fileName, Context.MODE_PRIVATE));
            // openFileOutput writes into getFilesDir(), so this path points at the file just
            // written.
            openPdf(context, context.getFilesDir() + File.separator + fileName);
        } catch (IOException e) {
            e.printStackTrace();
            showErrorDialog(context.getString(R.string.pdf_not_available), context);
        }
    }

    /**
     * Enveloped XML-DSig signature of the document with the key and certificate of the PKCS#12
     * file: RSA-SHA256 (ECDSA-SHA256 for EC keys), SHA-256 digest, the certificate in KeyInfo.
     */
    public static String signXML(String xml, String certificatePath, String password) throws Exception {
        char[] pass = password.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(certificatePath);
        try {
            // A wrong password or a damaged file makes loading throw; every failure in this method
            // reaches the caller as an exception.
            keyStore.load(in, pass);
        } finally {
            in.close();
        }
        KeyStoreExtracter extracter = new KeyStoreExtracter();
        String alias = extracter.extractAlias(keyStore);
        PrivateKey key = extracter.extractPrivateKey(keyStore, alias, pass);
        X509Certificate certificate = extracter.extractCertificate(keyStore, alias);

        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
        // The XML signature API requires a namespace-aware DOM.
        documentFactory.setNamespaceAware(true);
        Document document = documentFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        // The empty URI references the whole document; the enveloped transform leaves the
        // Signature element itself out of the digest.
        Reference reference = factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256, null),
                Collections.singletonList(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)),
                null, null);
        // Inclusive canonicalisation without comments; the signature method follows the key: an
        // algorithm name starting with "EC" picks ECDSA, any other picks RSA.
        SignedInfo signedInfo = factory.newSignedInfo(
                factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                factory.newSignatureMethod(key.getAlgorithm().startsWith("EC") ? SignatureMethod.ECDSA_SHA256
                        : SignatureMethod.RSA_SHA256, null),
                Collections.singletonList(reference));
        KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
        // The certificate travels inside the signature's KeyInfo as X509Data.
        KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(
                keyInfoFactory.newX509Data(Collections.singletonList(certificate))));
        // Signing with the root element as parent appends the Signature element as its last child.
        factory.newXMLSignature(signedInfo, keyInfo).sign(new DOMSignContext(key, document.getDocumentElement()));

        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }
}
