import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class connects the C part with the Java part. The aim of the
 * subroutinePowder method is to start the powder program which itself is written
 * in C.<BR>
 * During the run the powder program calls the (various) callback methods where
 * new results are sent from the C part to the Java part. If this happens the
 * callback method reads the comparison file and plots the new data.
 *
 */
public class PowderJava implements Runnable {

    String powderUxd = "";
    String crystalCssr = "";
    String moleculeCssr = "";
    String potentialsDat = "";
    String bestStructureCssr = "";
    String comparison = "";
    Powder gui;
    int act, macSum, uid, check;
    private FileReader fileReader;
    private BufferedReader reader;
    private int linecount;
    private StringTokenizer st;
    private String token;
    private int numberOfValues;
    private FileOutputStream powder1OutputStream, powder2OutputStream, powder3OutputStream;
    private XYPlot xyPlot1 = null;
    private XYPlot xyPlot4 = null;
    private XYPlot xyPlot5 = null;

    /**
     * Constructor of this class
     */
    public PowderJava(Powder gui) {
        this.gui = gui;
    }

    /**
     * Runs on its own thread. The native call blocks until the C run ends, and only then is the
     * GUI told the calculation is done. The file strings and cert() values must be set before the
     * thread starts.
     */
    public void run() {
        // Each string is passed with its length in chars, so the native side gets explicit
        // lengths.
        subroutinePowder(powderUxd, powderUxd.length(), crystalCssr, crystalCssr.length(), moleculeCssr, moleculeCssr.length(), potentialsDat, potentialsDat.length(), bestStructureCssr, bestStructureCssr.length(), comparison, comparison.length(), act, macSum, uid, check);

        try {
            gui.calculationDone();
        } catch (IOException ex) {
            Logger.getLogger(PowderJava.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * check is the bitwise NOT of the XOR of the three sums. For example, 1, 2 and 4 give XOR 7
     * and check -8. If this is never called, all four fields stay 0.
     */
    public void cert(int sumMac, int sumAct, int sumUid) {
        act = sumAct;
        macSum = sumMac;
        uid = sumUid;
        check = ~(sumMac ^ sumAct ^ sumUid);
    }

    /**
     * subroutinePowder connects the C part with the Java part. This method
     * calls all the callback methods.<BR>
     * @param powderUxd contains the data read from the powder.uxd file
     * @param powderUxdLength contains the length of the data read from the
     * powder.uxd file
     * @param crystalCssr contains the data read from the crystal.cssr file
     * @param crystalCssrLength contains the length of the data read from the
     * crystal.cssr file
     * @param moleculeCssr contains the data read from the molecule.cssr file
     * @param moleculeCssrLength contains the length of the data read from the
     * molecule.cssr file
     * @param potentialsDat contains the data read from the potentials.dat file
     * @param potentialsDatLength contains the length of the data read from the
     * potentials.dat file
     * @param bestStructureCssr contains the data read from the
     * bestStructure.cssr file
     * @param bestStructureCssrLength contains the length of the data read from
     * the bestStructure.cssr file
     * @param comparison contains the name of the comparison file
     * @param comparisonLength contains the length of the name of the
     * comparison file
     */
    public native void subroutinePowder(String powderUxd, int powderUxdLength, String crystalCssr,
            int crystalCssrLength,
            String moleculeCssr, int moleculeCssrLength, String potentialsDat,
            int potentialsDatLength,
            String bestStructureCssr, int bestStructureCssrLength, String comparison,
            int comparisonLength, int act, int macSum, int uid, int check);

    /**
     * Gets the UID.
     * @return the UID
     */
    public native String getUID();

    /**
     * Gets the addresses of all usual Network Interface Card's (NIC).
     * This method loops through all NICs and if the address of this NIC is available then the address is used.
     * If no address is found a default address is used.
     * @return the MAC address of a network card (if it exists)
     */
    public byte[] mac() {
        // Fixed fallback returned when no interface yields a hardware address or when enumeration
        // throws.
        byte[] macAddr = new byte[]{(byte) 0x00, (byte) 0xe0, 0x4c, (byte) 0xc7, 0x02, 0x69};
        byte[] tmpMacAddr = null;
        Enumeration nis;
        NetworkInterface ni;
        try {
            nis = NetworkInterface.getNetworkInterfaces();
            // The first interface in enumeration order with a non-empty hardware address wins.
            // Null or zero-length addresses are skipped.
            do {
                if (!nis.hasMoreElements()) {
                    return macAddr;
                }
                ni = (NetworkInterface) nis.nextElement();
                tmpMacAddr = ni.getHardwareAddress();
            } while ((tmpMacAddr == null) || (tmpMacAddr.length == 0));
            return tmpMacAddr;
        } catch (SocketException ex) {
            System.err.println("SocketException:: " + ex.getMessage());
            ex.printStackTrace();
            return macAddr;
        } catch (Exception ex) {
            System.err.println("Exception:: " + ex.getMessage());
            ex.printStackTrace();
            return macAddr;
        }
    }

    /**
     * Reads one line from the input file to a string. If it is a comment or
     * empty, the next line is read.
     */
    public String getLine() {
        // linecount counts every line read, including skipped blank and comment lines. The result
        // is trimmed, or null at end of file. An IOException exits with status 2.
        String s = null;
        try {
            do {
                ++linecount;
                s = reader.readLine();
                if (s == null) {
                    return s;
                }
                s = s.trim();
            } while (s.equals("") || s.charAt(0) == '#');
        } catch (IOException e) {
            System.err.println("PowderFit.java.820: " + "Error while reading result file; e = " + e);
            System.exit(2);
        }
        return s;
    }

    /**
     * Callback method. Needed for internal communication (DON'T ERASE THIS !).
     */
    public synchronized void callback(float v) {
        String s = null;
        // v is truncated for file names and the plot window only. For example, v = 2.7 gives iv 2
        // and files powder21.uxd, powder22.uxd and powder23.uxd. showState still gets 2.7.
        int iv = (int) v;
        try {
            try {
                // The comparison file is reopened and read from the start on every callback. A
                // missing file exits with status 1.
                fileReader = new FileReader(comparison);
            } catch (FileNotFoundException e) {
                System.err.println("Input file does not exist; e = " + e);
                System.exit(1);
            }
            int moleculeNumber, i;
            float x, y1, y2, y3;
            moleculeNumber = 1;	// BAD: this parameter is not used at all !!!

            reader = new BufferedReader(fileReader);

            // first six lines contain information
            for (i = 0; i < 6; i++) {
                // The sixth non-blank, non-comment line must hold a label token followed by the
                // number of data lines.
                s = getLine();
            }
            // Create a StringTokenizer object (st)
            st = new StringTokenizer(s);
            token = st.nextToken();
            // Get the number of values from the String
            numberOfValues = Integer.valueOf(st.nextToken());

            try {
                // Files with the same iv are overwritten on each callback.
                powder1OutputStream = new FileOutputStream(FlexCryst.TMP_PATH + "powder" + iv + "1.uxd");
                powder2OutputStream = new FileOutputStream(FlexCryst.TMP_PATH + "powder" + iv + "2.uxd");
                powder3OutputStream = new FileOutputStream(FlexCryst.TMP_PATH + "powder" + iv + "3.uxd");
            } catch (FileNotFoundException ex) {
                Logger.getLogger(PowderFit.class.getName()).log(Level.SEVERE, null, ex);
            }
            PrintStream powder1PrintStream = new PrintStream(powder1OutputStream);
            PrintStream powder2PrintStream = new PrintStream(powder2OutputStream);
            PrintStream powder3PrintStream = new PrintStream(powder3OutputStream);
            // read numberOfValues input lines
            for (i = 0; i < numberOfValues; i++) {
                s = getLine();
                st = new StringTokenizer(s);
                // Get the x and all three y values
                x = Float.valueOf(st.nextToken());
                y1 = Float.valueOf(st.nextToken());
                y2 = Float.valueOf(st.nextToken());
                y3 = Float.valueOf(st.nextToken());
                powder1PrintStream.println(x + " " + y1);
                powder2PrintStream.println(x + " " + y2);
                powder3PrintStream.println(x + " " + y3);
            }

            // Closing flushes the files before the plot reads them.
            powder1PrintStream.close();
            powder2PrintStream.close();
            powder3PrintStream.close();
            reader.close();

            System.out.println("PowderFit calculation done");

            // labels, filenames, colors and modes are matched by index, so file suffix 1 is
            // experimental in green.
            String labels[] = {"experimental", "simulated", "difference"};
            String filenames[][] = {
                {FlexCryst.TMP_PATH + "powder" + iv + "1.uxd"},
                {FlexCryst.TMP_PATH + "powder" + iv + "2.uxd"},
                {FlexCryst.TMP_PATH + "powder" + iv + "3.uxd"}
            };
            if (FlexCryst.DISPLAY) {
                // Plot the saved data in an Plot XY-table
                float multipliers[] = {
                    1, 1, 1
                };
                int modes[] = {
                    XYPlot.DIRECT,
                    XYPlot.DIRECT,
                    XYPlot.DIRECT
                };
                Color colors[] = {
                    Color.green,
                    Color.red,
                    Color.blue
                };
                // The switch picks the corresponding plot window and puts a
                // new plot in it.
                switch (iv) {
                    // Values 1 to 3 share one window. Values outside 1 to 5 still write files but
                    // plot nothing.
                    case 1:
                    case 2:
                    case 3:
                        if (xyPlot1 == null) {
                            xyPlot1 = new XYPlot("FlexCryst PowderFit: Result of powder refinement", labels, filenames, multipliers, modes, colors);
                            xyPlot1.startXYPlot();
                        } else {
                            xyPlot1.setState(filenames);
                        }
                        // In GUI mode the native run pauses in wait() after each plot until
                        // another thread notifies this object. From the command line it keeps
                        // going.
                        if (!gui.runFromCommandline) {
                            gui.runButton.setText("Continue");
                            wait();
                        } else {
                            gui.runButton.setText("Stop");
                            break;
                        }
                        break;
                    case 4:
                        if (xyPlot4 == null) {
                            xyPlot4 = new XYPlot("FlexCryst PowderFit: Result of powder refinement", labels, filenames, multipliers, modes, colors);
                            xyPlot4.startXYPlot();
                        } else {
                            xyPlot4.setState(filenames);
                        }
                        break;
                    case 5:
                        if (xyPlot5 == null) {
                            xyPlot5 = new XYPlot("FlexCryst PowderFit: Result of powder refinement", labels, filenames, multipliers, modes, colors);
                            xyPlot5.startXYPlot();
                        } else {
                            xyPlot5.setState(filenames);
                        }
                        break;
                }
            }
        } catch (InterruptedException e) {
            System.err.println("Interrupted Exception: " + "e = " + e);
            System.exit(0);
        } catch (IOException e) {
            System.err.println("Comparison file cannot be closed; e = " + e);
        }
        gui.showState(v);
    }

    /**
     * Special method to print out Java messages from within C (DON'T ERASE THIS
     * !)
     */
    public void javaprint(String s) {
        // Called from the C code so its messages go through Java's standard output.
        System.out.println(s);
    }

    /**
     * Blocks the calling thread until notify is called on this object. An interrupt exits with
     * status 0.
     */
    public synchronized void waitToContinue() {
        try {
            wait();
        } catch (InterruptedException ex) {
            System.err.println("Interrupted Exception: " + "e = " + ex);
            System.exit(0);
        }
    }
}
