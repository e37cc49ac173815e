/*
 * Lets the user walk the file tree one directory at a time and pick a file. showDirectory rebuilds
 * mFiles and the shown names side by side, so a list position maps straight to a File; onItemClick
 * then either lists that File as the new directory or returns its path and finishes.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilaro.kazakhstan.egov.activity.BaseActivity;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File list started for a result. It browses from external storage; without EXTRA_ALL_FILES only
 * certificate (.p12) files are listed. The chosen file's absolute path is returned with RESULT_OK
 * under ExtrasUtils.EXTRA_FILE_PATH. EXTRA_MESSAGE optionally holds a string resource id shown as
 * the title.
 */
public class FileChooser extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_MESSAGE = MGovApplication.PACKAGE_NAME + ".extra.FILE_CHOOSER_MESSAGE";
    private static final String PARENT = "..";

    private ListView mListView;
    private ArrayList<File> mFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListView = new ListView(this);
        setContentView(mListView);
        mListView.setOnItemClickListener(this);
        // 0 is the default when the extra is absent, so no title is set then.
        int message = getIntent().getIntExtra(EXTRA_MESSAGE, 0);
        if (message != 0) {
            setTitle(message);
        }
        showDirectory(Environment.getExternalStorageDirectory());
    }

    /**
     * Position 0 is the parent entry when the directory has a parent.
     */
    private void showDirectory(File directory) {
        // mFiles is reused for every directory, so it is cleared first; leftover entries would
        // shift the positions.
        mFiles.clear();
        ArrayList<String> names = new ArrayList<>();
        if (directory.getParentFile() != null) {
            mFiles.add(directory.getParentFile());
            names.add(PARENT);
        }
        boolean allFiles = getIntent().getBooleanExtra(ExtrasUtils.EXTRA_ALL_FILES, false);
        // listFiles gives null when the directory cannot be read, and then only the parent entry
        // is shown.
        File[] files = directory.listFiles();
        if (files != null) {
            // Sorted by File's natural order, which compares the pathnames.
            Arrays.sort(files);
            for (File f : files) {
                // Directories always pass, so the user can go deeper; the extension check is
                // lowercased first, so NAME.P12 matches too.
                if (f.isDirectory() || allFiles || f.getName().toLowerCase().endsWith(".p12")) {
                    mFiles.add(f);
                    // A trailing slash marks directories in the list.
                    names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
                }
            }
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent entry is a File like any other, so moving up uses the same directory branch.
        File file = mFiles.get(position);
        if (file.isDirectory()) {
            showDirectory(file);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(ExtrasUtils.EXTRA_FILE_PATH, file.getAbsolutePath()));
            finish();
        }
    }
}
