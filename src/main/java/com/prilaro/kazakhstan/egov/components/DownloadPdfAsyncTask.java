package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a PDF into the app's private files under the given name and opens it. An error dialog
 * is shown when the download fails. The payment-document flag (true for one-inbox payment
 * receipts) does not change the download.
 */
public class DownloadPdfAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;
	private String mUrl;
	private String mFileName;

	public DownloadPdfAsyncTask(Context context, String url, String fileName, boolean isPaymentDocument) {
		mContext = context;
		mUrl = url;
		mFileName = fileName;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		InputStream input = null;
		OutputStream output = null;
		try {
			// Only spaces are escaped, as in the other download tasks.
			input = new BufferedInputStream(new URL(mUrl.replace(" ", "%20")).openStream(), 8192);
			output = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			return true;
		} catch (Exception e) {
			Log.e("DownloadPdfAsyncTask", String.valueOf(e.getMessage()));
		} finally {
			closeQuietly(output);
			closeQuietly(input);
		}
		return false;
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			Log.e("DownloadPdfAsyncTask", String.valueOf(e.getMessage()));
		}
	}

	@Override
	protected void onPostExecute(Boolean downloaded) {
		super.onPostExecute(downloaded);
		if (downloaded) {
			GlobalUtils.openPdf(mContext, mContext.getFilesDir() + File.separator + mFileName);
		} else {
			CustomDialog dialog = new CustomDialog(mContext, CustomDialog.DIALOG_TYPE_CLOSE);
			dialog.setTitle(R.string.dialog_title_error);
			dialog.setMessage(R.string.dialog_technical_error);
			dialog.show();
		}
	}
}
