/*
 * Runs a native potential-optimization routine on its own thread and draws its progress in plot
 * windows. Before the thread starts, the caller must fill the filename, selected-types,
 * temporary-directory and erroneous-structures strings along with max_time, n_spacegroups and
 * desiredPotentialType. run hands each string to subroutineOptimizePotential together with its
 * length, then reports completion to gui. The synchronized callback reacts to two state codes:
 * -530 appends error values to a convergence plot, and -510 samples every potential into curves.
 * Every state it receives, of any value, is passed on to gui.showState.
 */
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

public class OptimizePotentialsJava implements Runnable {
    OptimizePotentials gui;
    String crystalDescriptionFilename, filenameOfMolecule;
    String analyticalOutFilename, analyticalInFilename;
    int n_spacegroups;
    /**
     * Filled by cert, where checksum becomes the bitwise NOT of the XOR of the other three.
     */
    private int actSum, macSum, uidSum, checksum;
    /**
     * Window for the potential curves, created on the first -510 callback and updated in place
     * after that.
     */
    Grace grace = null;
    Grace errorGrace = null;
    String temporaryDirectory = null;
    String selectedTypes = null;
    /**
     * Updated together with grace whenever it is non-null.
     */
    private Grace grace2 = null;
    String errornousCrystalStructures = null;
    Integer desiredPotentialType = -1;
    String crystalsFilename;
    float max_time;
    
    public OptimizePotentialsJava(OptimizePotentials aOptimizePotentials) {
        gui = aOptimizePotentials;
    }

    @Override
    public void run() {
        // Every string field must be non-null at this point, because its length() is taken. If one
        // is null, a NullPointerException ends the thread and calculationDone is never reached.
        subroutineOptimizePotential(
                crystalDescriptionFilename, crystalDescriptionFilename.length(),
                selectedTypes, selectedTypes.length(),
                analyticalOutFilename, analyticalOutFilename.length(),
                analyticalInFilename, analyticalInFilename.length(),
                temporaryDirectory, temporaryDirectory.length(),
                max_time,
                n_spacegroups, 0,
                errornousCrystalStructures, errornousCrystalStructures.length(),
                desiredPotentialType);

        gui.calculationDone();
    }

    /**
     * Each string is passed with its own length, and run always passes 0 as the flag.
     */
    public native void subroutineOptimizePotential(
            String crystalDescription, int crystalDescriptionLength,
            String selectedTypes, int selectedTypesLength,
            String analyticalOut, int analyticalOutLength,
            String analyticalIn, int analyticalInLength,
            String temporaryDir, int temporaryDirLength,
            float maxTime,
            int nSpacegroups, int flag,
            String errornousCrystals, int errornousCrystalsLength,
            int desiredPotentialType);

    public native String getUID();

    public native float getPotential(int potentialIndex, int coefficientIndex);

    public native int getNPot();

    public native int getIteration();

    public native float getError1();

    public native float getError2();

    public native float getError3();

    /**
     * Returns the hardware address of the first network interface that reports a non-empty one;
     * that array can have a length other than six. If no interface has one, or enumeration throws,
     * the six-byte default set here is returned.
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

    /**
     * Example: macSum 1, actSum 2, uidSum 4 XOR to 7, and ~7 gives a checksum of -8.
     */
    public void cert(int macSum, int actSum, int uidSum) {
        this.actSum = actSum;
        this.macSum = macSum;
        this.uidSum = uidSum;

        this.checksum = ~(macSum ^ actSum ^ uidSum);
    }
    /**
     * Three series sized to gui.iterations, allocated on the first -530 callback: row 0 is the
     * reference set, row 1 the training set and row 2 the mean, matching the titles.
     */
    double[][] errorX = null;
    double[][] errorY = null;
    /**
     * Next column to fill in errorX and errorY. The number of -530 callbacks must stay within
     * gui.iterations, the number of columns.
     */
    int iterations = 0;

    public synchronized void callback(float new_state) {

        if (new_state == -530 && FlexCryst.DISPLAY) {
            if (errorX == null) {
                errorX = new double[3][gui.iterations];
                errorY = new double[3][gui.iterations];
            }
            Vector<String> title = new Vector<String>();
            title.add("reference set");
            title.add("training  set");
            title.add("arithmetic mean");

            errorX[0][iterations] = getIteration();
            errorY[0][iterations] = getError1();
            errorX[1][iterations] = getIteration();
            errorY[1][iterations] = getError2();
            errorX[2][iterations] = getIteration();
            errorY[2][iterations] = getError3();
            if (errorGrace == null) {
                // Keeps only the last 20 characters of the molecule filename; Math.max stops the
                // index from going negative, so a 12-character name is kept whole.
                String header = "Error Propagation; input = ..." + filenameOfMolecule.substring(Math.max(0, filenameOfMolecule.length() - 20));
                // Axis ranges are fixed at 0..200 iterations and -5..5. The window runs on its own
                // thread, and later callbacks hand it the same arrays through setState.
                errorGrace = new Grace(200, 200, 500, 500, gui.iterations, 3,
                        errorX, errorY, title,
                        0.0F, 200.0F, -5.0F, 5.0F,
                        header, "Iteration step", "log(RMSD(energy)) [(KJ/mole)]");
                new Thread(errorGrace).start();
            } else {
                errorGrace.setState(gui.iterations, 3, errorX, errorY, title);
            }
            iterations++;
        }
        if (new_state == -510 && FlexCryst.DISPLAY) {
            double[] analytical = new double[14];
            double dx, tmp, y_min = 0;
            int x_low = 1, x_high = 10;
            dx = 0.1;
            // (10 - 1) / 0.1 gives 90 intervals, and one more slot is added for the end point, so
            // the loop below fills x = 1.0 .. 10.0.
            int steps = (int) ((x_high - x_low) / dx);
            steps++;
            int nPot = getNPot();
            // At most 20 potentials are sampled and drawn.
            if (nPot > 20) {
                nPot = 20;
            }
            Vector<String> title = new Vector<String>();
            double[][] xValues = new double[nPot][steps]; //[potential][step]
            double[][] yValues = new double[nPot][steps]; //[potential][step]
            for (int potential = 0; potential < nPot; potential++) {
                for (int coefficient = 0; coefficient < 14; coefficient++) {
                    analytical[coefficient] = getPotential(potential, coefficient);
                } // end for 
                // Coefficients 0 and 1 are 1-based indices into AtomTables.shortAtomTypes that
                // name the atom pair, which is why 1 is subtracted; coefficients 2..13 are the
                // twelve series terms.
                title.add(AtomTables.shortAtomTypes[(int) (analytical[0] - 1)] + "..." + AtomTables.shortAtomTypes[(int) (analytical[1] - 1)]);
                for (int step = 0; step < steps; step++) {
                    tmp = step * dx + x_low;
                    xValues[potential][step] = tmp;
                    tmp = 0;
                    // inverse power series: sum of c_n / x^n for n = 1..12
                    for (int power = 0; power < 12; power++) {
                        // Example: if analytical[2] = 2 and all other terms are 0, then x = 2.0
                        // gives 2 / 2 = 1.0.
                        tmp += analytical[power + 2] / Math.pow(xValues[potential][step], power + 1);
                    } // end for
                    yValues[potential][step] = tmp;
                    y_min = -5;
                } // end for
            } // end for      
            if (grace == null) {
                // Rounds up to whole groups of 20 curves, with at most 10 windows. Because nPot is
                // already capped at 20, this is 1 for 1..20 potentials and 0 for none; with none,
                // grace stays null and the next -510 callback tries again.
                int nGrace = (nPot + 19) / 20;
                nGrace = Math.min(10, nGrace);
                Thread[] graceThread = new Thread[nGrace];
                for (int g = 0; g < nGrace; g++) {
                    // Window g shows curves g*20 up to min((g+1)*20, nPot). grace ends up pointing
                    // at the last window created.
                    grace = new Grace(g * 100, g * 100, 500, 500, steps, g * 20, (g + 1) * 20 <= nPot ? (g + 1) * 20 : nPot,
                            xValues, yValues, title,
                            x_low, x_high, (float) y_min, (float) -y_min,
                            "Potentials as inverse power series", "Distance [A]", "energy [KJ/mole]");
                    graceThread[g] = new Thread(grace);
                    graceThread[g].start();
                }
            } else {
                // Later callbacks redraw the existing window with the freshly sampled curves.
                grace.setState(steps, nPot, xValues, yValues, title);
                if (grace2 != null) {
                    grace2.setState(steps, nPot, xValues, yValues, title);
                }
            }
        }
        gui.showState(new_state);
    }

    public void javaprint(String s) {
        System.out.println(s);
    }
}
