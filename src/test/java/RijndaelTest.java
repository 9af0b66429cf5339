import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RijndaelTest {

    @Test
    void blockEncryptedWithA24ByteKeyDecryptsBack() throws Exception {
        // FlexCryst0 keys with the 24 characters of a UID after its first 6, block by block
        byte[] key = "-FGHJL-MNPQR-STUVW-XYZ12".getBytes();
        byte[] plain = "first block .... second block ..".getBytes();
        byte[] encrypted = new byte[32];
        byte[] decrypted = new byte[32];
        Rijndael crypt = new Rijndael();
        crypt.coreInit(key, false);
        crypt.coreCrypt(plain, 16, encrypted, 16);
        crypt.coreInit(key, true);
        crypt.coreCrypt(encrypted, 16, decrypted, 16);
        assertFalse(Arrays.equals(plain, 16, 32, encrypted, 16, 32));
        assertArrayEquals(Arrays.copyOfRange(plain, 16, 32), Arrays.copyOfRange(decrypted, 16, 32));
    }
}
