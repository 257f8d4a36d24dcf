package com.renralia.vg.update;

import android.app.Activity;

/**
 * Detects a running package other than the one the app is published under.
 */
class PidCheck {

	Rs check(Activity activity, String pid) {
		String running = activity.getPackageName();
		// A null pid counts as a mismatch and reports a detection.
		if (!running.equals(pid)) {
			return new Rs(true, "p", running, "1");
		}
		return Rs.none();
	}
}
