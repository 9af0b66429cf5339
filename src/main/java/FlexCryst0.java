import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.util.GregorianCalendar;

public class FlexCryst0
    {
    static double trialIntervalInDays=21;     // i.e. 3 weeks
    static long INSTALLATION_TIME=1321960822152L;
    GregorianCalendar calendar;
    long milliseconds;
    File configurationFile=null;
    FileOutputStream fileOutputStream=null;
    PrintWriter printWriter=null;
        boolean exists;
        Rijndael crypt=new Rijndael();
        int n;
        long millisBegin;
        long millisNow;
        long millis;             // run period
        long lastModified;  // time modified
        long millisModified;  // time modified
        long millisInstall; // time for installation
        String suid=null;                   // the encrypted UID
        File flexCryst0File;

    /**
     * Encrypts whole 16-byte blocks only; a 40-character string gives 2 blocks, so the result is
     * 32 bytes and the last 8 characters are dropped. suid must be set and at least 6 characters
     * long.
     */
    public byte[] encrypt(String s)
        {
        byte[] b = null;
        b = (suid.substring(6)).getBytes();        // the key is the UID without its first 6 characters
        int n=s.length()/16;  // only whole 16-byte blocks are encrypted
        byte[] b0=s.getBytes();
        byte[] b0encrypted=new byte[n*16];
        try{crypt.coreInit(b, false); }           // False we encrypt; True we decrypt
        catch (InvalidKeyException e) {System.out.println(e); }
        for (int i = 0; i<n; i++) {crypt.coreCrypt(b0, i*16, b0encrypted, i*16); }
        return b0encrypted;
    }

    /**
     * Decrypts whole 16-byte blocks of b0 and ignores any trailing bytes. It returns null if the
     * key is rejected.
     */
    public byte[] decrypt(byte[] b0)
        {
        byte[] b=null;
        b=(suid.substring(6)).getBytes();
        int n=b0.length/16;
        byte[] b0decrypted=new byte[n*16];
        try{crypt.coreInit(b, true); }           // False we encrypt; True we decrypt
        catch (InvalidKeyException e) {System.out.println("FlexCryst0: "+ e); return null;}
        for (int i = 0; i<n; i++) { crypt.coreCrypt(b0, i*16, b0decrypted, i*16); }
        return b0decrypted;

    }

        public FlexCryst0(String suid) {
        }
    }
