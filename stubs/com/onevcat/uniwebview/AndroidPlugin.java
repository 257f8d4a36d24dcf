package com.onevcat.uniwebview;

import android.app.Activity;

/**
 * Stand-in for the UniWebView plug-in's activity, which VLUnityActivity extends: a plain Activity.
 */
public class AndroidPlugin extends Activity {
}
