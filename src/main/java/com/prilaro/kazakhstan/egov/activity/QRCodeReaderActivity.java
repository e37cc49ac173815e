/*
 * Opens the camera, shows its preview and feeds each preview frame to a zbar ImageScanner. On the
 * first frame that decodes, it stops the preview and returns the text to the caller under
 * EXTRA_CODE_READER with RESULT_OK, then finishes. An autofocus loop runs alongside: each finished
 * focus posts another focus one second later while the previewing flag holds. The camera is
 * released in onPause and reopened in onResume with a fresh preview view.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.QRCodeCameraPreview;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;

import java.io.UnsupportedEncodingException;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QRCodeReaderActivity extends BaseActivity {
    ImageScanner scanner;

    static {
        // Native iconv is loaded when the class is initialised, before onCreate creates any
        // ImageScanner.
        System.loadLibrary("iconv");
    }

    /**
     * barcodeScanned is set once a result is read and gates the rescan button. previewing is
     * cleared whenever frames stop, so the autofocus loop never touches a stopped or released
     * camera.
     */
    private boolean barcodeScanned = false;
    private boolean previewing = true;

    TextView scanText;

    ButtonWithLoader scanButton;

    private Handler autoFocusHandler;

    /**
     * Together with autoFocusCB this forms the loop: each finished focus posts this runnable 1000
     * ms later, and it refocuses only while previewing.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing) {
                mCamera.autoFocus(autoFocusCB);
            }

        }
    };


    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {


        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Each frame is wrapped as a Y800 zbar image of the current preview width and height.
            // The scanner returns how many symbols it decoded, with 0 meaning none.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();


            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);

            if (result != 0) {
                // Frames are stopped before the results are read, so no later frame can start a
                // second decode or a second finish.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                // If one frame holds several symbols, each pass overwrites the result, so the last
                // symbol's text is returned.
                for (Symbol sym : syms) {

                    scanText.setText(fixEncoding(sym.getData()));
                    barcodeScanned = true;

                    Intent intent = new Intent();
                    intent.putExtra(ExtrasUtils.EXTRA_CODE_READER, scanText.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    private Camera mCamera;
    private QRCodeCameraPreview mPreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_view);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayUseLogoEnabled(false);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(getString(R.string.title_button_back));
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        actionbar.setIcon(colorDrawable);
        Drawable d = getResources().getDrawable(R.drawable.icn_android_back_arrow_1);
        actionbar.setHomeAsUpIndicator(d);

        autoFocusHandler = new Handler();
        // Null when the camera cannot be opened.
        mCamera = getCameraInstance();

        /* Instance barcode scanner */
        scanner = new ImageScanner();
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        mPreview = new QRCodeCameraPreview(this, mCamera, previewCb, autoFocusCB);
        FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
        preview.addView(mPreview);


        scanText = (TextView) findViewById(R.id.scanText);

        scanButton = (ButtonWithLoader) findViewById(R.id.refresh_button);

        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only after a scan. It restores the frame callback, restarts the preview and
                // restarts the autofocus loop, in that order.
                if (barcodeScanned) {
                    barcodeScanned = false;
                    scanText.setText("Scanning...");
                    mCamera.setPreviewCallback(previewCb);
                    mCamera.startPreview();
                    previewing = true;
                    mCamera.autoFocus(autoFocusCB);
                }
            }
        });
    }

    /**
     * Releasing here frees the camera while the screen is paused; onResume reopens it.
     */
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mCamera is null after onPause or after a failed open. Any pending autofocus runnable is
        // dropped first, then a new preview view replaces the old one, which was built around the
        // released camera.
        if (mCamera == null) {
            mCamera = getCameraInstance();
            if (mCamera != null) {
                autoFocusHandler.removeCallbacks(doAutoFocus);
                FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
                preview.removeView(mPreview);
                mPreview = new QRCodeCameraPreview(this, mCamera, previewCb, autoFocusCB);
                preview.addView(mPreview);
                previewing = true;
            }
        }
    }

    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance() {
        // Turns any failure of Camera.open into a null return instead of an exception, so a null
        // result means no camera is available.
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The frame callback is cleared before release so no frame reaches previewCb
            // afterwards. Nulling the field is what tells onResume to reopen.
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Re-encodes the decoded text as Shift_JIS bytes. If those bytes form valid UTF-8 they are
     * decoded as UTF-8; otherwise the text is returned as it was. Plain ASCII such as "ABC" gives
     * the same bytes and comes back unchanged.
     */
    public static String fixEncoding(String s) {
        try {

            byte[] bytes = s.getBytes("Shift_JIS");

            if (validUTF8(bytes)) {

                return new String(bytes, "UTF-8");
            }
        } catch (java.io.UnsupportedEncodingException uee) {

            // Missing charset support becomes an unchecked exception.
            throw new IllegalStateException("No Shift_JIS or UTF-8: " + uee.getMessage());
        }


        return s;
    }

    /**
     * Walks the bytes once, skipping a leading BOM. A byte with its top bit clear is ASCII; any
     * other byte must be a lead byte followed by the right number of 10xxxxxx continuation bytes.
     * An empty array returns true.
     */
    static public boolean validUTF8(byte[] input) {
        int i = 0;
        // Check for BOM
        if (input.length >= 3 && (input[0] & 0xFF) == 0xEF
                && (input[1] & 0xFF) == 0xBB & (input[2] & 0xFF) == 0xBF) {
            i = 3;
        }

        int end;
        for (int j = input.length; i < j; ++i) {
            // octet is sign-extended, but each mask below tests only the low bits, so the checks
            // still hold for a value such as 0xE2 (-30).
            int octet = input[i];
            if ((octet & 0x80) == 0) {
                continue; // ASCII
            }

            // Check for UTF-8 leading byte
            if ((octet & 0xE0) == 0xC0) {
                // Lead bytes 110xxxxx, 1110xxxx and 11110xxx announce 1, 2 and 3 continuation
                // bytes; for example 0xE2 & 0xF0 = 0xE0, so end = i + 2.
                end = i + 1;
            } else if ((octet & 0xF0) == 0xE0) {
                end = i + 2;
            } else if ((octet & 0xF8) == 0xF0) {
                end = i + 3;
            } else {
                // Not a valid leading byte
                return false;
            }

            // i stops on the last continuation byte and the outer ++i moves past it. For example,
            // 0xC3 0xA9 passes because 0xA9 & 0xC0 = 0x80, while a lone 0xC3 at the end fails the
            // length check.
            while (i < end) {
                i++;
                if (i >= input.length || (input[i] & 0xC0) != 0x80) {
                    // Truncated sequence or not a valid trailing byte
                    return false;
                }
            }
        }
        return true;
    }
}
