package com.prilaro.kazakhstan.egov.fragment;

import android.os.Bundle;

import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;

/**
 * FileChooser for the activation steps, where the user is not signed in yet. Like LanguageActivity
 * on first run, it is marked EXTRA_FIRST_TIME, so BaseActivity skips its login check and "finish"
 * receiver.
 */
public class FileChooserActivation extends FileChooser {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(ExtrasUtils.EXTRA_FIRST_TIME, true);
        super.onCreate(savedInstanceState);
    }
}
