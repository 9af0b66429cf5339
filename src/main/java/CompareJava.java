/*
 * Runs a native comparison on whatever thread executes run, passing it three strings and six index
 * values from package fields, then tells the Compare GUI the calculation is done. While the native
 * call runs it can report progress through callback and text through javaprint. The class also
 * finds a hardware address and stores three sums with their inverted XOR.
 */
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import javax.swing.JTextArea;

public class CompareJava implements Runnable
{

    public CompareJava( Compare gui )
    {
        this.gui = gui;
    }

    @Override
    public void run()
    {
        // The fields must be set before run starts; each string is passed together with its own
        // length.
        subroutineCompare( firstCrystalCssr, firstCrystalCssr.length(), diagrams,
                           diagrams.length(), similarityIndicesDat, similarityIndicesDat.length(), nsim1, nsim2, beg1, end1, beg2,
                           end2 );
        // Reached only after the native call has returned.
        gui.calculationDone();
    }

    public void cert( int sumMac, int sumAct, int sumUid )
    {
        a = sumAct;
        b = sumMac;
        c = sumUid;
        // x is the bitwise complement of the XOR of the three sums; for example, sums 1, 2 and 4
        // give 1^2^4 = 7, so x = ~7 = -8.
        x = ~(sumMac ^ sumAct ^ sumUid);
    }

    // Public native Methods
    public native void subroutineCompare( String crystalCssr, int l1,
                                          String diagramsText, int l2, String similarityIndices, int l3, int n1, int n2, int i, int j, int k, int l );
    public native String getUID();
    public native void setGoon( int goon );

    public byte[] mac()
    {
        // fallback address used when no interface reports a hardware address
        byte[] mac = new byte[6];
        mac[0] = 0;
        mac[1] = (byte) 0xE0;
        mac[2] = (byte) 0x4C;
        mac[3] = (byte) 0xC7;
        mac[4] = 0x02;
        mac[5] = 0x69;

        try
        {
            Enumeration<NetworkInterface> nis
            = NetworkInterface.getNetworkInterfaces();
            while ( nis.hasMoreElements() )
            {
                NetworkInterface ni = nis.nextElement();
                byte[] tmpMac = ni.getHardwareAddress();
                if ( tmpMac != null && tmpMac.length != 0 )
                {
                    // The first interface in enumeration order with a non-empty address wins; if
                    // none has one, or the lookup throws before any match, the default bytes are
                    // returned.
                    mac = tmpMac;
                    break;
                }
            }
        } catch ( SocketException ex )
        {
            System.err.println( "SocketException:: " + ex.getMessage() );
            ex.printStackTrace();
        } catch ( Exception ex )
        {
            System.err.println( "Exception:: " + ex.getMessage() );
            ex.printStackTrace();
        }

        return mac;
    }

    public synchronized void callback( float val )
    {
        // Synchronized, so progress values from concurrent calls reach the GUI one at a time.
        gui.showState( val );
    }

    public void javaprint( String s )
    {
        System.out.println( s );
    }


    class MyOutputStream extends OutputStream
    {

        JTextArea outputArea;

        public MyOutputStream( JTextArea outputArea )
        {
            this.outputArea = outputArea;
        }

        @Override
        public void write( int i )
        {
            byte[] byteArray = new byte[1];
            byteArray[0] = (byte) i;
            // Each byte becomes its own String in the platform default charset before it is
            // appended.
            outputArea.append( new String( byteArray ) );
        }
    }

    String firstCrystalCssr = "";
    String diagrams = "";
    String similarityIndicesDat = "";
    int nsim1, nsim2, beg1, end1, beg2, end2;
    Compare gui;
    int a, b, c, x;
    int max_time;

}
