// Stand-in for the device's AndroidKeyStore under Robolectric: an in-memory JCA provider for the vault's AES key and the signer's EC key pair.
package standin.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/** KeyStore "AndroidKeyStore", KeyGenerator "AES" and KeyPairGenerator "EC" over one map. Unlike a device's, its keys can be exported. */
public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    // Lives as long as this provider: one test or one start session.
    final Map<String, KeyStore.Entry> entries = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "in-memory stand-in for the device's AndroidKeyStore");
        // Built here, not by class name: this class may sit in a Robolectric sandbox loader JCA doesn't search.
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override public Object newInstance(Object param) { return new Store(entries); }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null) {
            @Override public Object newInstance(Object param) { return new AesGenerator(entries); }
        });
        putService(new Service(this, "KeyPairGenerator", "EC", EcKeyPairGenerator.class.getName(), null, null) {
            @Override public Object newInstance(Object param) { return new EcKeyPairGenerator(entries); }
        });
    }

    /** Replaces any provider of this name; last position, so the JDK's providers still serve plain requests. */
    public static void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    /** Security is global to the JVM while each Robolectric sandbox has its own classes, so tests remove it again. */
    public static void uninstall() {
        Security.removeProvider(NAME);
    }

    static final class Store extends KeyStoreSpi {
        private final Map<String, KeyStore.Entry> entries;

        Store(Map<String, KeyStore.Entry> entries) { this.entries = entries; }

        // Like the device's store, entries need no password (KeyStoreSpi's default asks for one).
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return entries.get(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.Entry entry = entries.get(alias);
            return entry instanceof KeyStore.SecretKeyEntry ? ((KeyStore.SecretKeyEntry) entry).getSecretKey() : null;
        }

        @Override public boolean engineContainsAlias(String alias) { return entries.containsKey(alias); }
        @Override public boolean engineIsKeyEntry(String alias) { return entries.containsKey(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(entries.keySet()); }
        @Override public int engineSize() { return entries.size(); }
        @Override public void engineDeleteEntry(String alias) { entries.remove(alias); }

        // The device's store loads from nothing and is never written out.
        @Override public void engineLoad(InputStream in, char[] p) { if (in != null) throw new IllegalArgumentException("load(null) only"); }
        @Override public void engineStore(OutputStream out, char[] p) { throw new UnsupportedOperationException("AndroidKeyStore cannot be stored"); }

        // Keys and key pairs come only from the generators; nothing else can be stored.
        @Override public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) throws KeyStoreException { throw refused(); }
        @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) throws KeyStoreException { throw refused(); }
        @Override public void engineSetCertificateEntry(String a, Certificate c) throws KeyStoreException { throw refused(); }
        private static KeyStoreException refused() { return new KeyStoreException("stand-in: keys come from its KeyGenerator only"); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
    }

    static final class AesGenerator extends KeyGeneratorSpi {
        private final Map<String, KeyStore.Entry> entries;
        private KeyGenParameterSpec spec;

        AesGenerator(Map<String, KeyStore.Entry> entries) { this.entries = entries; }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("needs a KeyGenParameterSpec");
            spec = (KeyGenParameterSpec) params;
        }

        // As on a device, a key needs an alias, which only a KeyGenParameterSpec gives.
        @Override protected void engineInit(SecureRandom random) { throw new IllegalStateException("needs a KeyGenParameterSpec"); }
        @Override protected void engineInit(int keySize, SecureRandom random) { throw new IllegalStateException("needs a KeyGenParameterSpec"); }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) throw new IllegalStateException("not initialised");
            try {
                // SunJCE by name, so this provider never serves its own request.
                KeyGenerator real = KeyGenerator.getInstance("AES", "SunJCE");
                real.init(spec.getKeySize() > 0 ? spec.getKeySize() : 128);
                SecretKey key = real.generateKey();
                entries.put(spec.getKeystoreAlias(), new KeyStore.SecretKeyEntry(key));
                return key;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
