/*
 * Reads three section files from the app's files directory, one entry per line, and stops at the
 * first entry that matches. For the P section a match is an installed package, for C a class that
 * can be loaded, and for F a file path that exists. A match gives a detected Rs with the section,
 * the entry and state "1". No match, a missing file or a read error gives Rs.none().
 */
package com.renralia.vg.update;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Checks the entries of the section files that ConfigFetchTask downloaded: installed packages,
 * loadable classes and existing files.
 */
class ConfigCheck {

	Rs check(Activity activity) {
		String[] sections = {UpdateChecker.SECTION_P, UpdateChecker.SECTION_C, UpdateChecker.SECTION_F};
		for (String section : sections) {
			File file = new File(activity.getFilesDir(), section);
			if (!file.exists()) {
				continue;
			}
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						line = line.trim();
						if (line.length() != 0 && found(activity, section, line)) {
							return new Rs(true, section, line, "1");
						}
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				// an unreadable file detects nothing
			}
		}
		return Rs.none();
	}

	private boolean found(Activity activity, String section, String entry) {
		if (UpdateChecker.SECTION_P.equals(section)) {
			try {
				activity.getPackageManager().getPackageInfo(entry, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		if (UpdateChecker.SECTION_C.equals(section)) {
			try {
				Class.forName(entry);
				return true;
			} catch (ClassNotFoundException e) {
				return false;
			}
		}
		return new File(entry).exists();
	}
}
