/*
 * Starts downloads through the system DownloadManager and reports the outcome of the most recent
 * one as a toast. downloadFile enqueues the request and remembers the id it gets back. A
 * completion receiver, registered only while the activity is resumed, queries the manager for that
 * id, reads the status and shows either a success or a failure toast. Completions that arrive
 * while the activity is paused are not seen by this receiver.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.prilaro.kazakhstan.egov.R;

import org.apache.commons.io.FilenameUtils;

/**
 * Base activity for downloading files through the DownloadManager and showing the download status
 * once the download completes. Call one of:
 *   1. downloadFile(String url, String fileName)
 *   2. downloadFile(String url)
 * The file name is used as the notification title, the application name as its description.
 */
public abstract class BaseDownloadFileActivity extends BaseActivity {

    private BroadcastReceiver mReceiverDownloadComplete;
    /**
     * Id returned by enqueue for the latest request. Each downloadFile call overwrites it, so
     * completion of an earlier download is ignored.
     */
    private long mDownloadReference;
    private DownloadManager downloadManager;
    private String TAG = "DownloadFileActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume. A new receiver object is created on every
        // resume, and this call releases the one from the latest resume.
        unregisterReceiver(mReceiverDownloadComplete);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mReceiverDownloadComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Broadcasts carrying any id other than the remembered one are ignored by the
                // comparison below.
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                if (mDownloadReference == reference) {

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(reference);
                    Cursor cursor = downloadManager.query(query);

                    // it shouldn't be empty, but just in case
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }

                    // Only the status value is used to pick the toast; the file name and reason
                    // are read from the row but not kept.
                    int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(statusIndex);
                    int fileNameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    cursor.getString(fileNameIndex);
                    int reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                    cursor.getInt(reasonIndex);
                    cursor.getString(reasonIndex);
                    cursor.close();

                    // Only STATUS_SUCCESSFUL counts as success. Pending, running, paused and
                    // failed all show the same failure toast, and any other value shows nothing.
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Log.d(TAG, "STATUS_SUCCESSFUL");
                            Toast.makeText(BaseDownloadFileActivity.this, "STATUS_SUCCESSFUL", Toast.LENGTH_LONG).show();
                            break;
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_FAILED:
                            Toast.makeText(BaseDownloadFileActivity.this, "STATUS NOT SUCCESSFUL", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        registerReceiver(mReceiverDownloadComplete, intentFilter);
    }

    public void downloadFile(String url, String fileName) {
        Uri uri = Uri.parse(url);
        // DownloadManager.Request accepts only http and https URIs. No destination is set, so the
        // file goes to the manager's default location.
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(fileName);
        request.setDescription(getString(R.string.application_name));
        mDownloadReference = downloadManager.enqueue(request);
    }

    public void downloadFile(String url) {
        // Example: a URL ending in "/docs/report.pdf" gives the title "report.pdf". A query string
        // stays part of the name, because getName cuts only at the last path separator.
        String fileName = FilenameUtils.getName(url);
        downloadFile(url, fileName);
    }

}
