/*
 * Runs a native powder-fit routine on its own thread. Before the thread starts, the caller sets
 * the three diagram strings, order and numberOfReflexes. run passes each string with its length,
 * along with the four sums that cert stores, to subroutinePowderFit. It then reports completion to
 * gui. If cert was never called, the four sums are still 0 when passed.
 */
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

class PowderFitJava implements Runnable {

    public PowderFit gui;
    int actSum, macSum, uidSum, checksum;
    public String powderUxd;
    int order;
    int numberOfReflexes;
    public String powderDiagram;
    public String cleanedPowderDiagram;

    public PowderFitJava(PowderFit aPowderFit) {
        gui = aPowderFit;
    }

    /**
     * Returns the hardware address of the first network interface that reports a non-empty one,
     * otherwise the six-byte default set here.
     */
    public byte[] mac() {

        byte[] tmpMacAddr, macAddr = new byte[6];

        macAddr[0] = (byte) 0x00;
        macAddr[1] = (byte) 0xe0;
        macAddr[2] = (byte) 0x4c;
        macAddr[3] = (byte) 0xc7;
        macAddr[4] = (byte) 0x02;
        macAddr[5] = (byte) 0x69;

        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();

                tmpMacAddr = ni.getHardwareAddress();
                if (tmpMacAddr != null && tmpMacAddr.length != 0) {
                    macAddr = tmpMacAddr;
                    break;
                }
            }
        } catch (SocketException ex) {
            System.err.println("SocketException:: " + ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            System.err.println("Exception:: " + ex.getMessage());
            ex.printStackTrace();
        }

        return macAddr;
    }

    @Override
    public void run() {
        // powderUxd, powderDiagram and cleanedPowderDiagram must be non-null, because their
        // length() is taken. If one is null, the thread stops before calculationDone.
        subroutinePowderFit(
                powderUxd, powderUxd.length(),
                order, numberOfReflexes,
                powderDiagram, powderDiagram.length(),
                cleanedPowderDiagram, cleanedPowderDiagram.length(),
                actSum, macSum, uidSum, checksum);
        System.err.println("Returned from subroutinePowderFit");
        gui.calculationDone();
    }

    public void cert(int macSum, int actSum, int uidSum) {
        this.actSum = actSum;
        this.macSum = macSum;
        this.uidSum = uidSum;

        // Example: macSum 1, actSum 2, uidSum 4 XOR to 7, and ~7 gives -8.
        this.checksum = ~(macSum ^ actSum ^ uidSum);
    }

    public native String getUID();

    public native void subroutinePowderFit(
            String powderUxd, int powderUxdLength,
            int order, int numberOfReflexes,
            String powderDiagram, int powderDiagramLength,
            String cleanedPowderDiagram, int cleanedPowderDiagramLength,
            int actSum, int macSum, int uidSum, int checksum);
}
