/*
 * A login-styled variant of ButtonWithLoader that calls the parent's bare constructor and then
 * repeats its setup through the protected setters. When secondary is false it inflates the login
 * layout.
 */
package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.prilaro.kazakhstan.egov.R;

public class ButtonLoginWithLoader extends ButtonWithLoader {

    public ButtonLoginWithLoader(Context context, AttributeSet attrs) {
        // The three-argument parent constructor sets nothing, so the inner view, button and loader
        // are all supplied below.
        super(context, attrs, R.style.MGOV_button_login_style);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ButtonWithLoader, 0, 0);
        boolean isSecondary;
        try {
            isSecondary = a.getBoolean(R.styleable.ButtonWithLoader_secondary, false);
        } finally {
            a.recycle();
        }

        final String ns = "http://schemas.android.com/apk/res/android";
        int resId = attrs.getAttributeResourceValue(ns, "text", 0);
        // init view
        setInnerView(LayoutInflater.from(context).inflate(isSecondary ? R.layout.primary_button_with_loader : R.layout.button_login_with_loader, null));
        // Must come before setEnabled and setText, which both delegate to this inner button.
        setButton((Button) getInnerView().findViewById(R.id.button));
        // set attributes
        boolean enabled = attrs.getAttributeBooleanValue(ns, "enabled", true);
        setEnabled(enabled);

        if (resId != 0) {
            setText(resId);
        }
        // Stored with or without an android:text attribute; toggleLoader(false) restores it.
        setOriginalColors(getButton().getTextColors().getColorForState(ENABLED_STATE_SET, Color.WHITE));
        setLoadingIcon((LoadingIcon) getInnerView().findViewById(R.id.loadingIcon));
        getLoadingIcon().setVisibility(View.GONE);

        // Without addView the inflated layout would not appear, because it was inflated with no
        // parent.
        addView(getInnerView());
    }
}
