/*
 * Stands in for the device's "AndroidKeyStore" security provider, which Robolectric's host JVM
 * lacks. It keeps the keys it generates in memory, by alias, for the life of the process: a
 * KeyStore "AndroidKeyStore", a KeyGenerator "AES" and a KeyPairGenerator "RSA" that take the
 * alias (and key size) from the KeyGenParameterSpec or KeyPairGeneratorSpec they are given.
 * The keys are plain JCE keys, used through the host's own ciphers. install() registers it; the
 * start and the tests call it before the app opens the keystore.
 */
package stubs.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every Store, AesGenerator and RsaGenerator made by this provider shares the one static ENTRIES
 * map. A key generated under an alias can therefore be read through any KeyStore instance opened
 * afterwards in the same class loader. A fresh provider from another loader starts with no keys.
 */
public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private static final Map<String, Entry> ENTRIES = Collections.synchronizedMap(new LinkedHashMap<>());

    private static final class Entry {
        final Key key;
        final PublicKey publicKey;
        final Date created = new Date();

        Entry(Key key, PublicKey publicKey) {
            this.key = key;
            this.publicKey = publicKey;
        }
    }

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the AndroidKeyStore provider");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new Store();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new AesGenerator();
            }
        });
        putService(new Service(this, "KeyPairGenerator", "RSA", RsaGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new RsaGenerator();
            }
        });
    }

    /**
     * Registers the stand-in, replacing one left by another class loader (another Robolectric
     * sandbox), whose keys this one cannot see.
     */
    public static synchronized void install() {
        Provider current = Security.getProvider(NAME);
        if (current != null && current.getClass() != AndroidKeyStoreProvider.class) {
            Security.removeProvider(NAME);
            current = null;
        }
        if (current == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    private static String aliasOf(AlgorithmParameterSpec spec) {
        return (String) call(spec, "getKeystoreAlias");
    }

    private static int keySizeOf(AlgorithmParameterSpec spec, int defaultSize) {
        Object size = call(spec, "getKeySize");
        return size instanceof Integer && (Integer) size > 0 ? (Integer) size : defaultSize;
    }

    private static Object call(AlgorithmParameterSpec spec, String getter) {
        try {
            return spec.getClass().getMethod(getter).invoke(spec);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unsupported key spec " + spec.getClass().getName(), e);
        }
    }

    public static final class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = ENTRIES.get(alias);
            if (entry == null || entry.publicKey == null) {
                return null;
            }
            final PublicKey publicKey = entry.publicKey;
            // Unlike the Android keystore, which hands back an X509Certificate, this is a plain
            // Certificate. Casting it to X509Certificate fails here. Its verify methods check
            // nothing and never throw.
            return new Certificate("X.509") {
                @Override
                public byte[] getEncoded() {
                    return publicKey.getEncoded();
                }

                @Override
                public void verify(PublicKey key) {
                }

                @Override
                public void verify(PublicKey key, String sigProvider) {
                }

                @Override
                public String toString() {
                    return "Certificate of " + publicKey.getAlgorithm() + " key";
                }

                @Override
                public PublicKey getPublicKey() {
                    return publicKey;
                }
            };
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            PublicKey publicKey = chain != null && chain.length > 0 ? chain[0].getPublicKey() : null;
            ENTRIES.put(alias, new Entry(key, publicKey));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Encoded key entries are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("Certificate entries are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (ENTRIES) {
                return Collections.enumeration(new java.util.ArrayList<>(ENTRIES.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            synchronized (ENTRIES) {
                for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
                    if (e.getValue().publicKey != null && e.getValue().publicKey.equals(cert.getPublicKey())) {
                        return e.getKey();
                    }
                }
            }
            return null;
        }

        /**
         * Does nothing here, where the Android keystore throws UnsupportedOperationException
         * because it cannot be written to a stream.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * Accepts any stream here, where the Android keystore throws IllegalArgumentException for
         * a non-null InputStream.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize = 128;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec with the key alias is required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            alias = aliasOf(params);
            keySize = keySizeOf(params, 128);
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec with the key alias is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized");
            }
            byte[] bytes = new byte[keySize / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            ENTRIES.put(alias, new Entry(key, null));
            return key;
        }
    }

    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private int keySize = 2048;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalStateException("A key spec with the key alias is required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            alias = aliasOf(params);
            keySize = keySizeOf(params, 2048);
        }

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                KeyPairGenerator generator = null;
                for (Provider provider : Security.getProviders("KeyPairGenerator.RSA")) {
                    if (!NAME.equals(provider.getName())) {
                        generator = KeyPairGenerator.getInstance("RSA", provider);
                        break;
                    }
                }
                if (generator == null) {
                    throw new IllegalStateException("No RSA key pair generator on this host");
                }
                generator.initialize(keySize);
                KeyPair pair = generator.generateKeyPair();
                ENTRIES.put(alias, new Entry(pair.getPrivate(), pair.getPublic()));
                return pair;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
