/*
 * Flags the app when it runs as debuggable or with a debugger attached. The checks run in that
 * order, so a debuggable build always reports state "1".
 */
package com.renralia.vg.update;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

/**
 * Detects a debuggable app (state "1") or an attached debugger (state "2").
 */
class StartupCheck {

	Rs check(Activity activity) {
		String running = activity.getPackageName();
		if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			return new Rs(true, "s", running, "1");
		}
		if (Debug.isDebuggerConnected()) {
			return new Rs(true, "s", running, "2");
		}
		return Rs.none();
	}
}
