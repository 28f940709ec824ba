/*
 * Under Robolectric, checks that the app's manifest defines the permission named by
 * Manifest.permission.JPUSH_MESSAGE. getPermissionInfo throws when the permission is not declared.
 */
package com.norbenia.xjzc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void declaresTheJpushMessagePermission() throws Exception {
        assertEquals(Manifest.permission.JPUSH_MESSAGE, RuntimeEnvironment.getApplication().getPackageManager()
                .getPermissionInfo(Manifest.permission.JPUSH_MESSAGE, 0).name);
    }
}
