package com.garvenor.statussaver;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Android keeps a type such as "/Recover_message" under the storage root, as the app asks for it;
 * Robolectric resolves it to the machine's "/". Set for every test in robolectric.properties.
 */
@Implements(Environment.class)
public class PublicDirs extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        return new File(ShadowEnvironment.getExternalStoragePublicDirectory(null), type);
    }
}
