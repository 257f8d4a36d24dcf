/*
 * Robolectric tests of the app's manifest and resource reads and of the screen lookup.
 */
package com.renralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import com.renralia.activity.VLUnityActivity;
import com.renralia.application.VLKoiApp;
import com.renralia.define.VLResource;
import com.renralia.define.VLView;
import com.renralia.exception.VLRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void appReadsItsManifestAndResources() {
        // Expects version code 1, a non-debuggable build and an empty font path, which gives the
        // default typeface.
        assertEquals(1, VLKoiApp.getAppVersion());
        assertFalse(VLKoiApp.isDebuggable());
        assertEquals("", VLKoiApp.getResourceString(VLResource.FONT_FILE_PATH));
        assertSame(Typeface.DEFAULT, VLKoiApp.getTypeFace());
    }

    @Test(expected = VLRuntimeException.class)
    public void missingStringThrows() {
        // No string resource matches VLView.UNITY, so the lookup is expected to throw
        // VLRuntimeException.
        VLKoiApp.getResourceString(VLView.UNITY);
    }

    @Test
    public void viewsByNameAndIntent() {
        assertSame(VLView.BILLING, VLView.getActivityByName("billing"));
        // Lookup by name is case-sensitive: "billing" matches but "BILLING" does not.
        assertNull(VLView.getActivityByName("BILLING"));
        assertEquals(VLUnityActivity.class.getName(), VLView.UNITY.getIntent().getComponent().getClassName());
    }
}
