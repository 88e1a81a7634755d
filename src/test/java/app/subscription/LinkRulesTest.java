/*
 * Checks two link rules without Robolectric: which subscription source URLs
 * AssetCipher.isSafeHttpsUrl accepts, and how VlessCodec.parser turns a vless link into a
 * ProfileItem or returns null.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.v2ray.ang.dto.ProfileItem;

import org.junit.Test;

public class LinkRulesTest {
    private static final String ID = "2f1c5e0a-6b1d-4c2e-9e61-0a1b2c3d4e5f";

    @Test
    public void onlyPlainHttpsSourcesAreSafe() {
        // An explicit port is allowed; plain http, user info, a fragment and an empty string are
        // each refused.
        assertTrue(AssetCipher.isSafeHttpsUrl("https://localhost:8443/sub"));
        assertFalse(AssetCipher.isSafeHttpsUrl("http://localhost/sub"));
        assertFalse(AssetCipher.isSafeHttpsUrl("https://user:pw@localhost/sub"));
        assertFalse(AssetCipher.isSafeHttpsUrl("https://localhost/sub#x"));
        assertFalse(AssetCipher.isSafeHttpsUrl(""));
    }

    @Test
    public void vlessLinkBecomesProfile() {
        // The fragment is URL-decoded into the remarks, so %20 becomes a space, and the port stays
        // a string.
        ProfileItem item = VlessCodec.parser.parse("vless://" + ID + "@localhost:9443?security=tls&sni=a.test&type=ws#Frankfurt%20DE");
        assertEquals("localhost", item.getServer());
        assertEquals("9443", item.getServerPort());
        assertEquals(ID, item.getPassword());
        assertEquals("ws", item.getNetwork());
        assertEquals("Frankfurt DE", item.getRemarks());
    }

    @Test
    public void unusableVlessLinksAreRejected() {
        // Null for a link without a query, a user part that is not a UUID, or any scheme other
        // than vless.
        assertNull(VlessCodec.parser.parse("vless://" + ID + "@localhost:9443#no-query"));
        assertNull(VlessCodec.parser.parse("vless://not-a-uuid@localhost:9443?type=tcp"));
        assertNull(VlessCodec.parser.parse("vmess://" + ID + "@localhost:9443?type=tcp"));
    }
}
