import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Rijndael with a 16-byte block, which is AES; the JDK's cipher does the work. coreInit takes a
 * 16-, 24- or 32-byte key, then each coreCrypt en- or decrypts one 16-byte block.
 */
public class Rijndael {

    private Cipher cipher;

    public void coreInit(byte[] key, boolean decrypt) throws InvalidKeyException {
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e); // every JDK has AES
        }
        cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
    }

    public void coreCrypt(byte[] in, int inOff, byte[] out, int outOff) {
        try {
            cipher.doFinal(in, inOff, 16, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
