/*
 * Asks the user, through a dialog, whether to send an error report; if so, it writes the device
 * log to a file and hands that file to an email app. The positive button runs sendLogFile, which
 * gets the file path from extractLogToFile and starts an ACTION_SEND intent, while
 * getStringFromInputStream turns the log process output into one string. The activity finishes
 * when the user declines or once the send intent is started.
 */
package com.ixvito.mobile.android.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class CrashLogActivity extends Activity {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setFinishOnTouchOutside needs API 11, hence the TargetApi annotation; false keeps a tap
		// outside from closing the activity behind the dialog.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.crashlog_layout);

		final AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("");

		alert.setMessage(getResources().getString(R.string.app_name)
				+ " has encountered an error. Would you like to send an error report?");

		alert.setPositiveButton("Send Error Report",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						sendLogFile();
					}
				});

		alert.setNegativeButton("Don't Send",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						finish();
					}
				});

		alert.show();
	}

	private void sendLogFile() {
		final String fullName = extractLogToFile();

		// If the log could not be written, nothing is sent and the activity is left open.
		if (fullName == null) {
			return;
		}
		String feedbackEmail = "";
		// The stored feedback address is used unless it is null, empty or the literal text "null",
		// in which case the R.string.feedbackEmail resource is used.
		if (LocalDb.getFeedbackEmailId() == null
				|| LocalDb.getFeedbackEmailId().equals("")
				|| LocalDb.getFeedbackEmailId().equals("null")) {
			feedbackEmail = getApplicationContext().getResources().getString(
					R.string.feedbackEmail);
		} else {
			feedbackEmail = LocalDb.getFeedbackEmailId();
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { feedbackEmail });
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
				R.string.app_name)
				+ " Error Report");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fullName));
		intent.putExtra(Intent.EXTRA_TEXT, "Error Report Attached");
		startActivity(intent);

		finish();
	}

	private String extractLogToFile() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e2) {
		}
		// The file name is the external storage root, then the LocalDb banner name with no
		// separator added, then crashReport.driod.
		final String path = Environment.getExternalStorageDirectory() + "/"
				+ LocalDb.getbannerName();
		final String fullName = path + "crashReport.driod";

		final File file = new File(fullName);

		InputStreamReader reader = null;
		FileWriter writer = null;
		try {
			String cmd = null;
			// On SDK 15 and below the command filters by tag, while later versions dump the whole
			// log; -d makes logcat print the buffer and exit, so reading its output ends.
			if (Build.VERSION.SDK_INT <= 15) {
				cmd = "logcat -d -v time com.ixvito.android.cub:v dalvikvm:v System.err:v *:s";
			} else {
				cmd = "logcat -d -v time";
			}

			final Process process = Runtime.getRuntime().exec(cmd);
			String encodedString = CrashLogActivity.getStringFromInputStream(
					process.getInputStream(), "UTF-8");

			// The log text goes through Utils.aesEncodeText, and the stream that call returns, not
			// the raw log, is what gets copied into the file.
			reader = new InputStreamReader(Utils.aesEncodeText(encodedString));

			writer = new FileWriter(file);
			writer.write("Android version: " + Build.VERSION.SDK_INT + "\n");
			writer.write("Device: " + Utils.getDeviceName() + "\n");
			writer.write("App version: "
					+ (info == null ? "(null)" : info.versionCode) + "\n");

			final char[] buffer = new char[10000];
			do {
				final int n = reader.read(buffer, 0, buffer.length);
				if (n == -1) {
					break;
				}
				writer.write(buffer, 0, n);
			} while (true);

			reader.close();
			writer.close();
		} catch (final IOException e) {
			if (writer != null) {
				try {
					writer.close();
				} catch (final IOException e1) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (final IOException e1) {
					e.printStackTrace();
				}
			}

			e.printStackTrace();
			// Any IOException, including a failed exec, closes whatever was opened and returns
			// null so the caller sends nothing.
			return null;
		}
		return fullName;
	}

	public static String getStringFromInputStream(final InputStream is,
			final String encode) throws IOException {
		// Reads in 4K-char chunks until end of stream; the stream is not closed here, so the
		// caller keeps ownership of it.
		final char[] buf = new char[0x1000]; // 4K
		final InputStreamReader reader = new InputStreamReader(is, encode);
		final StringWriter writer = new StringWriter();
		int i;
		while (-1 != (i = reader.read(buf))) {
			writer.write(buf, 0, i);
		}
		return writer.toString();
	}
}
