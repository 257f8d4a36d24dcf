/*
 * Runs a one-time start-up sequence for an activity: two checks run synchronously, then a
 * background task fetches a JSON manifest and the section files whose manifest values changed, and
 * a third check runs after that task. After each check, launchUpdateAndExit deletes the cached
 * section files. For a detected result it then opens an ACTION_VIEW intent on baseUrl carrying
 * device details, finishes the activity and kills the process. The last manifest is kept in shared
 * preferences under "rcv".
 */
package com.renralia.vg.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UpdateChecker {

	/**
	 * Section names serve as manifest keys, as remote file names under configBase, and as local
	 * file names in the files directory.
	 */
	public static final String SECTION_P = "k";

	public static final String SECTION_C = "z";

	public static final String SECTION_F = "y";

	private String baseUrl;

	/**
	 * Set on the first accepted call so that a second call on the same instance does nothing; it
	 * is never reset.
	 */
	private boolean started = false;

	/**
	 * Returns at once for a null or finishing activity or a repeat call. baseUrl must be stored
	 * before the first launchUpdateAndExit call because the launch URL is built from it, and each
	 * later step runs only if the previous result was not detected, since a detected result kills
	 * the process.
	 */
	public void startUpdateCheck(Activity activity, String configBase,
			final String baseUrl, final String pid) {

		if (activity == null || activity.isFinishing()) {
			return;
		}

		if (started) {
			return;
		}

		started = true;

		this.baseUrl = baseUrl;

		PidCheck pCheck = new PidCheck();
		Rs rs = pCheck.check(activity, pid);
		launchUpdateAndExit(activity, rs);

		StartupCheck cCheck = new StartupCheck();
		rs = cCheck.check(activity);
		launchUpdateAndExit(activity, rs);

		final Activity thisActivity = activity;
		final String configBaseFinal = configBase;
		// AsyncTask.execute must be called on the main thread, so the task is started from a
		// posted runnable.
		activity.runOnUiThread(new Runnable() {

			public void run() {
				new ConfigFetchTask(thisActivity, configBaseFinal)
						.execute(new Void[0]);
			}
		});
	}

	protected class ConfigFetchTask extends AsyncTask<Void, Void, Void> {

		private String configBase;

		private Activity activity;

		public ConfigFetchTask(Activity activity, String configBase) {
			this.configBase = configBase;
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... ps) {
			// Fetches the manifest file "g"; with no response the task ends without touching the
			// stored manifest or any file.
			String rsResult = fetchWithRetry(configBase, "g");
			if (rsResult == null || "".equals(rsResult)) {
				return null;
			}
			List<String> updateList = new ArrayList<String>();
			String str = loadPref(activity, "rcv");
			if (str == null) {
				updateList.add(SECTION_C);
				updateList.add(SECTION_F);
				updateList.add(SECTION_P);
			} else {
				// If either JSON fails to parse, nothing is added, yet the new manifest is still
				// stored below.
				try {
					JSONObject oldJson = new JSONObject(str);
					JSONObject newJson = new JSONObject(rsResult);
					addIfChanged(updateList, oldJson, newJson, SECTION_C);
					addIfChanged(updateList, oldJson, newJson, SECTION_F);
					addIfChanged(updateList, oldJson, newJson, SECTION_P);
				} catch (Exception e) {
					// ignore
				}
			}

			for (String keyFile : updateList) {
				downloadToFile(activity, configBase, keyFile);
			}
			// Stored whether or not the downloads succeeded, since downloadToFile reports no
			// failure.
			savePref(activity, "rcv", rsResult);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// onPostExecute runs on the main thread once doInBackground returns, so this check
			// runs after every download above has finished.
			ConfigCheck cCheck = new ConfigCheck();

			Rs rs = cCheck.check(activity);
			launchUpdateAndExit(activity, rs);
		}
	}

	/**
	 * Replaces filesDir/<configFile> with the fetched text plus println's line separator; an empty
	 * or failed fetch leaves any existing file untouched, and write errors are swallowed.
	 */
	void downloadToFile(Activity activity, String configBase, String configFile) {
		String value = fetchWithRetry(configBase, configFile);
		if (value == null || "".equals(value)) {
			return;
		}
		try {
			String directory = activity.getFilesDir().getAbsolutePath();
			ConfigFile shared = new ConfigFile(directory + "/" + configFile);
			if (shared.isPresent()) {
				shared.removeFile();
			}
			shared.createEmptyFile();
			ConfigFileWriter sinkStream = new ConfigFileWriter(shared);
			BufferedFileWriter sink = new BufferedFileWriter(sinkStream);
			ConfigPrintWriter out = new ConfigPrintWriter(sink);
			out.writeLine(value);
			out.closeWriter();
		} catch (Exception ee) {
		}
	}

	/**
	 * A missing key reads as "", so a key absent from both objects never counts as changed.
	 * Example: old {"z":"1"} and new {"z":"2"} add "z"; old {} and new {"z":""} add nothing.
	 */
	static void addIfChanged(List<String> updateList, JSONObject oldJson,
			JSONObject newJson, String keyFile) {

		String oldValue = oldJson.optString(keyFile, "");
		String newValue = newJson.optString(keyFile, "");
		if (!oldValue.equals(newValue)) {
			updateList.add(keyFile);
		}
	}

	/**
	 * Deletes both cache files of each section on every call, whatever rs holds, and does nothing
	 * more unless rs is non-null and detected.
	 */
	protected void launchUpdateAndExit(Activity activity, Rs rs) {
		String directory = activity.getFilesDir().getAbsolutePath() + "/";
		deleteCacheFile(directory, SECTION_C);
		deleteCacheFile(directory, SECTION_F);
		deleteCacheFile(directory, SECTION_P);

		if (rs != null && rs.detected) {
			// Left-pads the text length with zeros and keeps the last two digits: length 7 gives
			// "007" then "07", and length 123 gives "00123" then "23".
			String length = "00" + rs.text.length();
			length = length.substring(length.length() - 2, length.length());
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(baseUrl + "?c=" + rs.code + "&t=" + length + "&s="
							+ rs.state + "&p=" + activity.getPackageName() + "&d="
							+ Build.MANUFACTURER + "&m=" + Build.MODEL
							+ "&v=" + Build.VERSION.RELEASE));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// startActivity is tried only when some activity resolves the intent; either way the
			// activity is finished and the process killed.
			PackageManager manager = activity.getPackageManager();
			List<ResolveInfo> info = manager.queryIntentActivities(intent, 0);
			if (info != null && info.size() > 0) {
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
			activity.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Removes <section> and <section>n from the given directory, which must end with a separator;
	 * missing files and errors are ignored.
	 */
	protected void deleteCacheFile(String directory, String sectionFile) {
		try {
			ConfigFile cache = new ConfigFile(directory + sectionFile);
			cache.removeFile();
			cache = new ConfigFile(directory + sectionFile + "n");
			cache.removeFile();
		} catch (Exception e) {
		}
	}

	static String fetchWithRetry(String configBase, String configFile) {

		String key = configBase;
		if (!"/".equals(key.substring(key.length() - 1))) {
			key += "/";
		}
		key += configFile;
		String value = null;
		for (int i = 0; i < 3; ++i) {
			value = httpGet(key);
			if (value != null && !"".equals(value)) {
				break;
			}
		}
		return value;
	}

	/**
	 * Returns the whole body decoded with the platform default charset, or null on an empty body
	 * or any exception; connect and read each time out after 8 seconds.
	 */
	private static String httpGet(String fileUrl) {

		URL myFileUrl;
		byte[] rsDataBuffer = new byte[1024];
		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		try {
			myFileUrl = new URL(fileUrl);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			conn.setRequestProperty("Connection", "close");
			conn.setUseCaches(false);
			conn.connect();

			bis = new BufferedInputStream(conn.getInputStream());

			List<byte[]> dataList = new ArrayList<byte[]>();
			byte[] response;
			int dataLength = 0;
			int index = 0;
			int data = -1;
			response = rsDataBuffer;
			// Bytes fill 1024-byte chunks one at a time, and each full chunk is queued before a
			// fresh one starts. With 2500 bytes, two full chunks are queued inside the loop and
			// the third, holding 452 bytes, is queued after it.
			while (true) {
				data = bis.read();
				if (data == -1) {
					break;
				}

				response[index] = (byte) (data & 0xff);
				++dataLength;
				++index;
				if (rsDataBuffer.length <= index) {
					dataList.add(response);
					index = 0;
					response = new byte[rsDataBuffer.length];
				}
			}
			dataList.add(response);
			bis.close();
			bis = null;

			if (dataLength == 0 && data == -1) {
				return null;
			}

			int _length = dataLength;
			int responseIndex = 0;
			byte[] responseData = new byte[_length];
			// Copies chunks in order and stops after dataLength bytes, skipping the unused tail of
			// the last chunk.
			for (byte[] sourceData : dataList) {
				int sourceDataLength = sourceData.length;
				for (int idx = 0; idx < sourceDataLength; ++idx) {
					if (_length <= responseIndex) {
						break;
					} else {
						responseData[responseIndex] = sourceData[idx];
					}
					++responseIndex;
				}
			}

			conn.disconnect();
			conn = null;

			String rs = new String(responseData);
			return rs;
		} catch (Exception e) {
			return null;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception ee) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Both helpers use a private preferences file named after the package; commit writes
	 * synchronously, and its only caller here is doInBackground.
	 */
	static void savePref(Activity activity, String tag, String value) {
		SharedPreferences prefs = activity.getSharedPreferences(
				activity.getPackageName(), Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(tag, value);
		editor.commit();
	}

	static String loadPref(Activity activity, String tag) {
		SharedPreferences prefs = activity.getSharedPreferences(
				activity.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getString(tag, null);
	}

	/**
	 * These wrappers only forward to java.io; closeWriter closes the whole chain, flushing the
	 * buffered text to the file.
	 */
	private class BufferedFileWriter extends BufferedWriter {
		BufferedFileWriter(ConfigFileWriter fileWriter) {
			super(fileWriter);
		}
	}

	private class ConfigFileWriter extends FileWriter {
		ConfigFileWriter(ConfigFile file) throws IOException {
			super(file);
		}
	}

	private class ConfigPrintWriter extends PrintWriter {
		ConfigPrintWriter(BufferedFileWriter bufw) {
			super(bufw);
		}

		void closeWriter() {
			super.close();
		}

		void writeLine(String val) {
			super.println(val);
		}
	}

	private class ConfigFile extends File {

		private static final long serialVersionUID = 9134721033677397947L;

		ConfigFile(String name) {
			super(name);
		}

		boolean isPresent() {
			return super.exists();
		}

		boolean removeFile() {
			return super.delete();
		}

		boolean createEmptyFile() throws IOException {
			return super.createNewFile();
		}
	}
}
