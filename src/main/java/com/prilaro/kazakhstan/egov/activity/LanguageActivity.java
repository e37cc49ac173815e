/*
 * Lets the user pick the app language from English, Russian and Kazakh. With EXTRA_FIRST_TIME set,
 * the activation style is applied and the header stays visible; without it the header is hidden.
 * The button checked at start comes from the language string of the current locale. Tapping a
 * language row switches the locale through GlobalUtils.changeLanguage with "en", "ru" or "kk" and
 * checks the matching radio button. onCheckedChanged then unchecks the other two, so checking one
 * clears the rest. The apply button returns RESULT_OK and closes.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

public class LanguageActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  private RelativeLayout mRelativeLayoutHeader;
  private LinearLayout mLayoutEnglish;
  private LinearLayout mLayoutRussian;
  private LinearLayout mLayoutKazak;
  private RadioButton mRadioButtonEnglish;
  private RadioButton mRadioButtonRussian;
  private RadioButton mRadioButtonKazak;
  private RadioGroup mRadioGroup;
  private ButtonLoginWithLoader mApplyLanguage;
  private TextView mLanguageSelectorLabel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Read before super.onCreate because setTheme has to run before the activity's views are
    // created.
    boolean theme = getIntent().getBooleanExtra(ExtrasUtils.EXTRA_FIRST_TIME,false);

    if(theme) {
      setTheme(R.style.MGOV_Activation_style);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.language);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }


    mRelativeLayoutHeader = (RelativeLayout) findViewById(R.id.relativeLayoutHeader);
    mLayoutEnglish = (LinearLayout) findViewById(R.id.linearLayoutEnglish);
    mLayoutRussian = (LinearLayout) findViewById(R.id.linearLayoutRussian);
    mLayoutKazak = (LinearLayout) findViewById(R.id.linearLayoutKazak);
    mRadioButtonEnglish = (RadioButton) findViewById(R.id.radioButtonEnglish);
    mRadioButtonRussian = (RadioButton) findViewById(R.id.radioButtonRussian);
    mRadioButtonKazak =   (RadioButton) findViewById(R.id.radioButtonKazak);

    mRadioButtonEnglish.setOnCheckedChangeListener(this);
    mRadioButtonRussian.setOnCheckedChangeListener(this);
    mRadioButtonKazak.setOnCheckedChangeListener(this);

    mLayoutEnglish.setOnClickListener(this);
    mLayoutRussian.setOnClickListener(this);
    mLayoutKazak.setOnClickListener(this);
    mLanguageSelectorLabel = (TextView) findViewById(R.id.selectAppLanguage);

    final ActionBar actionbar = getSupportActionBar();
    if(actionbar != null) {
      actionbar.setDisplayUseLogoEnabled(false);
      actionbar.setDisplayShowTitleEnabled(true);
      actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
      // Before registration the Up indicator is transparent and the home button is disabled, so no
      // back arrow shows; after registration the back arrow is shown.
      if (!SharedPreferencesUtils.isRegistered(getApplicationContext())) {
        actionbar.setTitle(getString(R.string.title_language_placeholder));
        actionbar.setHomeAsUpIndicator(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionbar.setHomeButtonEnabled(false);
      }
      else
      {
        actionbar.setTitle(getString(R.string.title_oneInBox));
        actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_android_back_arrow_1));
      }
    }

    // R.string.language resolves in the current locale; any value other than en or ru, including
    // kk, checks Kazakh.
    String language = getString(R.string.language);
    if(language.equalsIgnoreCase("en")){
      mRadioButtonEnglish.setChecked(true);
    }else if(language.equalsIgnoreCase("ru")){
      mRadioButtonRussian.setChecked(true);
    }else{
      mRadioButtonKazak.setChecked(true);
    }

    mApplyLanguage = (ButtonLoginWithLoader)findViewById(R.id.applylanguage);
    mApplyLanguage.setOnClickListener(this);


    if(!theme)
      mRelativeLayoutHeader.setVisibility(View.GONE);
  }
  @Override
  public void onClick(View v) {
    // Indexes 0, 1 and 2 match the English, Russian and Kazakh rows below.
    String[] LANGUAGE_CODES = new String[] {"en", "ru", "kk"};
    switch (v.getId()) {
      case R.id.linearLayoutEnglish:
        GlobalUtils.changeLanguage(this,LANGUAGE_CODES[0]);
        // Checking the radio button after the locale switch triggers onCheckedChanged, which
        // clears the other two.
        mRadioButtonEnglish.setChecked(true);
      break;
      case R.id.linearLayoutRussian:
        GlobalUtils.changeLanguage(this,LANGUAGE_CODES[1]);
        mRadioButtonRussian.setChecked(true);
      break;
      case R.id.linearLayoutKazak:
        GlobalUtils.changeLanguage(this,LANGUAGE_CODES[2]);
        mRadioButtonKazak.setChecked(true);
      break;
      case R.id.applylanguage:
        // Returns RESULT_OK with no data.
        setResult(RESULT_OK);
        finish();
        break;
    }
    // Runs after every click, including apply. The chosen flag is saved, and the button and label
    // texts are read again from resources after the switch.
    SharedPreferencesUtils.setLanguageChosen(LanguageActivity.this, true);
    mApplyLanguage.setText(getString(R.string.title_done_button));
    mLanguageSelectorLabel.setText(getString(R.string.title_language_placeholder));

  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    // Only checks are handled. For example, tapping Russian unchecks Kazakh and English, and those
    // callbacks arrive with false and return at once. Calling setChecked(true) on Russian again
    // changes nothing and fires no callback, so the listener does not loop.
    if(b) {
      switch (compoundButton.getId()) {
        case R.id.radioButtonEnglish:
          mRadioButtonKazak.setChecked(false);
          mRadioButtonRussian.setChecked(false);
          mRadioButtonEnglish.setChecked(true);
          break;
        case R.id.radioButtonRussian:
          mRadioButtonKazak.setChecked(false);
          mRadioButtonEnglish.setChecked(false);
          mRadioButtonRussian.setChecked(true);
          break;
        case R.id.radioButtonKazak:
          mRadioButtonEnglish.setChecked(false);
          mRadioButtonRussian.setChecked(false);
          mRadioButtonKazak.setChecked(true);
          break;
      }

    }
  }
}
