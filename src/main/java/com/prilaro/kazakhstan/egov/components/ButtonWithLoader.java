/*
 * A RelativeLayout that wraps an inflated layout holding a Button and a LoadingIcon, and forwards
 * text, enabled state and clicks to the inner button. toggleLoader hides the text by making it
 * transparent, shows the icon and blocks clicks. Subclasses use the three-argument constructor and
 * the protected setters to supply their own layout, and must set the inner button before any
 * forwarding method runs.
 */
package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.prilaro.kazakhstan.egov.R;

/**
 * Primary button that can show a loading indicator in place of its text
 */
public class ButtonWithLoader extends RelativeLayout {

    private Button button;
    private View innerview;

    // text color restored when the loader is hidden
    private int originalTextColor;

    private LoadingIcon loadingIcon;

    public ButtonWithLoader(Context context, AttributeSet attrs, int defStyle) {
        // Sets no inner view, button or icon; each forwarding method fails on a null button until
        // a subclass supplies one.
        super(context, attrs, defStyle);
    }

    public ButtonWithLoader(Context context, AttributeSet attrs) {
        // Passes the primary button style as the default style of the container.
        super(context, attrs, R.style.MGOV_PrimaryButton);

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
        innerview = LayoutInflater.from(context).inflate(isSecondary ? R.layout.secondary_button_with_loader : R.layout.primary_button_with_loader, null);
        button = (Button) innerview.findViewById(R.id.button);
        // set attributes
        boolean enabled = attrs.getAttributeBooleanValue(ns, "enabled", true);
        // This works only because the button was found above; the override forwards to the inner
        // button.
        setEnabled(enabled);

        if (resId != 0) {
            button.setText(resId);
        }
        // The enabled-state color is captured whether or not android:text is given, and restored
        // after loading.
        originalTextColor = button.getTextColors().getColorForState(ENABLED_STATE_SET, Color.WHITE);
        loadingIcon = (LoadingIcon) innerview.findViewById(R.id.loadingIcon);
        loadingIcon.setVisibility(View.GONE);

        addView(innerview);
    }

    @Override
    public boolean performClick() {
        // A programmatic click reaches the listener set on the inner button.
        return button.performClick();
    }

    public void setText(String text) {
        button.setText(text);
    }

    public void setText(int resId) {
        button.setText(resId);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The wrapper reports this outer view as the click source instead of the inner Button; a
        // second call replaces the earlier listener.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(ButtonWithLoader.this);
            }
        });

    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner button changes; the container's own enabled flag is untouched.
        button.setEnabled(enabled);
    }

    public void toggleLoader(boolean state) {

        if (state) {
            // The text is made transparent rather than cleared, so the button keeps its size while
            // the icon shows.
            button.setTextColor(Color.TRANSPARENT);
        } else {
            button.setTextColor(originalTextColor);
        }
        loadingIcon.setVisibility(state ? View.VISIBLE : View.GONE);
        // The button is disabled while loading, and toggleLoader(false) re-enables it whatever its
        // state was before.
        button.setEnabled(!state);
    }

    /**
     * Needed for sublcasses to initialize inner variables
     */
    protected void setInnerView(View innerview) {
        this.innerview = innerview;
    }

    protected View getInnerView() {
        return innerview;
    }

    /**
     * Needed for subclasses to initialize inner variables
     */
    protected void setButton(Button b) {
        this.button = b;
    }

    protected Button getButton() {
        return button;
    }

    /**
     * Sets the text color restored when the loader is hidden
     */
    protected void setOriginalColors(int originalTextColor) {
        this.originalTextColor = originalTextColor;
    }

    protected void setLoadingIcon(LoadingIcon icon) {
        loadingIcon = icon;
    }

    protected LoadingIcon getLoadingIcon() {
        return loadingIcon;
    }

    /**
     * Bind button onClick action to particular dialog (i.e. custom dialog)
     */
    public void bindDialog(final CustomDialog dialog) {
        // Goes through the overridden setOnClickListener, so it replaces any earlier click
        // listener.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

    }
}
