// Stand-in for the device's AndroidKeyStore under Robolectric: the EC key pair generator that the request signer uses.
package standin.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Map;

/** KeyPairGenerator "EC": stores the pair under the spec's alias, as a device does, with a bare certificate for its public key. */
final class EcKeyPairGenerator extends KeyPairGeneratorSpi {
    private final Map<String, KeyStore.Entry> entries;
    private KeyGenParameterSpec spec;

    EcKeyPairGenerator(Map<String, KeyStore.Entry> entries) { this.entries = entries; }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("needs a KeyGenParameterSpec");
        spec = (KeyGenParameterSpec) params;
    }

    // As on a device, a key pair needs an alias, which only a KeyGenParameterSpec gives.
    @Override
    public void initialize(int keySize, SecureRandom random) { throw new IllegalStateException("needs a KeyGenParameterSpec"); }

    @Override
    public KeyPair generateKeyPair() {
        if (spec == null) throw new IllegalStateException("not initialised");
        try {
            // The first provider that has EC (Conscrypt under Robolectric; SunEC's curve lookup fails there). This
            // provider sits last, so it never serves its own request.
            KeyPairGenerator real = KeyPairGenerator.getInstance("EC");
            AlgorithmParameterSpec curve = spec.getAlgorithmParameterSpec();
            real.initialize(curve != null ? curve : new ECGenParameterSpec("secp256r1"));
            KeyPair pair = real.generateKeyPair();
            entries.put(spec.getKeystoreAlias(), new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {new BareCertificate(pair.getPublic())}));
            return pair;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A device wraps the public key in a self-signed certificate; callers here only read its public key. */
    static final class BareCertificate extends Certificate {
        private final PublicKey key;

        BareCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override public PublicKey getPublicKey() { return key; }
        @Override public byte[] getEncoded() throws CertificateEncodingException { throw new CertificateEncodingException("stand-in certificate has no encoding"); }
        @Override public void verify(PublicKey key) { throw new UnsupportedOperationException("stand-in certificate"); }
        @Override public void verify(PublicKey key, String sigProvider) { throw new UnsupportedOperationException("stand-in certificate"); }
        @Override public String toString() { return "stand-in certificate for " + key.getAlgorithm() + " key"; }
    }
}
