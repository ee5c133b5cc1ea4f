/*
 * Checks under Robolectric that SecurityProvider.getSecurityModule maps module number 0 to a
 * SecureUUID key module, 1 to a RootAccess check and 2 to null. The key module must create a
 * master key, keep it out of the plain values stored in the "googleplay_version" preferences, and
 * hand the same key back from a freshly made module.
 */
package com.zendanor.ioffline.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityProviderTest {

    @Test
    public void moduleNumbersChooseKeysOrRootCheck() {
        Context context = RuntimeEnvironment.getApplication();

        Security keys = SecurityProvider.getSecurityModule(context, 0);
        assertTrue(keys instanceof SecureUUID);
        // createMasterKey runs before getMasterKey so that there is a key to read back and
        // compare.
        keys.createMasterKey();
        String masterKey = keys.getMasterKey();
        // The pattern allows one to sixteen lowercase hex digits, so "0" or "ffffffffffffffff"
        // pass while an uppercase or seventeen-digit key fails.
        assertTrue(masterKey.matches("[0-9a-f]{1,16}"));
        // stored only encrypted, and read back the same by a new module
        Map<String, ?> stored = context.getSharedPreferences("googleplay_version", 0).getAll();
        assertFalse(stored.containsValue(masterKey));
        assertEquals(masterKey, SecurityProvider.getSecurityModule(context, 0).getMasterKey());

        Security rootCheck = SecurityProvider.getSecurityModule(context, 1);
        assertTrue(rootCheck instanceof RootAccess);
        // The test expects the Robolectric device to report no root access.
        assertFalse(rootCheck.isRootAccessGiven());

        assertNull(SecurityProvider.getSecurityModule(context, 2));
    }
}
