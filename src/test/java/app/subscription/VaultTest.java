package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.crypto.AEADBadTagException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.keystore.AndroidKeyStoreProvider;

/** The vault through the app's own code: AES/GCM with a keystore key, the purpose bound in as AAD. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    @Before
    public void installKeyStore() {
        AndroidKeyStoreProvider.install();
    }

    @After
    public void removeKeyStore() {
        AndroidKeyStoreProvider.uninstall();
    }

    @Test
    public void sealedTextOpensOnlyForItsPurpose() {
        // AngApplication attached the app context, which the vault's lock file needs.
        assertTrue(CoreManager.getAppContext() != null);
        DelayCalculator vault = DelayCalculator.Companion.getDefaultInstance();
        String text = "token=abc123 caf\u00e9";
        String sealed = vault.encrypt(text, "test-notes");
        assertFalse(sealed, sealed.contains("abc123"));
        // A fresh IV each call, so the same text never seals the same way twice.
        assertNotEquals(sealed, vault.encrypt(text, "test-notes"));
        assertEquals(text, vault.decrypt(sealed, "test-notes"));
        try {
            vault.decrypt(sealed, "test-other");
            fail("opened under another purpose");
        } catch (Exception e) {
            assertTrue(e.toString(), e instanceof AEADBadTagException);
        }
    }
}
