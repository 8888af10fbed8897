package com.renvivex.library.push.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push SDK's key/value store, in the app's context: typed values are kept and read back as strings. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    @Test
    public void storesTypedValuesAndReadsThemAsStrings() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore.putValue(context, "appId", "42");
        PreferenceStore.putValue(context, "port", 8443);
        PreferenceStore.putValue(context, "ignored", 1.5d);
        assertEquals("42", PreferenceStore.getValueAsString(context, "appId", "string"));
        assertEquals("8443", PreferenceStore.getValueAsString(context, "port", "int"));
        assertNull(PreferenceStore.getValueAsString(context, "ignored", "string"));
        assertNull(PreferenceStore.getValueAsString(context, "port", "float"));
    }
}
