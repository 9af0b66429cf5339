/*
 * Loads pair-potential data from a text file into static fields shared by every instance, so each
 * new instance overwrites what earlier ones read. Keyword lines supply the thermal expansion
 * coefficient and power. The lines after _potential_series fill y[i][j] with four values for each
 * pair of atom types. Reading stops once that table is complete. If the file is missing or a read
 * fails, y is replaced by a table from set(0).
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class Potential {

    static double thermalExpCoeff;
    static double thermalExpPower;
    static double[][][] y;

    /**
     * Read x^-n coefficients from potential file.
     *
     * @param filenamePotential filename of potential inverse power-law series
     */
    public Potential(File filenamePotential) {

        FileReader data;
        BufferedReader reader;
        String s = "";
        StringTokenizer st;
        String substring, token;
        // The keyword is held in token, which is later reused as scratch for skipped tokens.
        token = "_thermal_expansion_coefficient";
        //read out file

        try {
            data = new FileReader(filenamePotential);
        } catch (IOException ex) {
            System.err.println("WARNING: file " + filenamePotential + " not found. Visualisation of contacts will not work.");
            y = set(0);
            return;
        }

        reader = new BufferedReader(data);

        do { //read all lines

            try {
                s = reader.readLine();
            } catch (IOException | NullPointerException e) {
                System.err.println("WARNING: potential file damaged. Visualisation of contacts will not work.");
                y = set(0);
                return;
            }

            if (s == null) {
                break;
            }

            if (s.startsWith(token)) {

                // Parses whatever follows the keyword; Double.parseDouble trims surrounding
                // blanks, so "_thermal_expansion_coefficient 0.5" gives 0.5.
                thermalExpCoeff = Double.parseDouble(s.substring(token.length()));

            } else if (s.startsWith("_thermal_expansion_power")) {

                thermalExpPower = Double.parseDouble(s.substring("_thermal_expansion_power".length()));

            } else if (s.startsWith("_potential_series")) {
                // Covers every pair of short atom types.
                y = new double[AtomTables.shortAtomTypes.length][AtomTables.shortAtomTypes.length][4];
                for (int i = 0; i < AtomTables.shortAtomTypes.length; i++) {
                    // Only i <= j is read and each value is mirrored into y[j][i]. With n types
                    // the section must hold n(n+1)/2 lines, for example 6 lines for 3 types.
                    for (int j = i; j < AtomTables.shortAtomTypes.length; j++) {
                        
                        try {
                            s = reader.readLine();
                        } catch (IOException ex) {
                            System.err.println("WARNING: record of _potential_series on potential file damaged. Visualisation of contacts will not work.");
                            y = set(0);
                            return;
                        }
                        st = new StringTokenizer(s);

                        //skip element-name
                        token = st.nextToken();
                        // Each line has 12 tokens; the values are tokens 3, 6, 9 and 12, and every
                        // other token is skipped.
                        token = st.nextToken();

                        substring = st.nextToken();
                        y[i][j][0] = Double.parseDouble(substring);
                        y[j][i][0] = Double.parseDouble(substring);

                        token = st.nextToken();
                        token = st.nextToken();

                        substring = st.nextToken();
                        y[i][j][1] = Double.parseDouble(substring);
                        y[j][i][1] = Double.parseDouble(substring);

                        token = st.nextToken();
                        token = st.nextToken();

                        substring = st.nextToken();
                        y[i][j][2] = Double.parseDouble(substring);
                        y[j][i][2] = Double.parseDouble(substring);

                        token = st.nextToken();
                        token = st.nextToken();

                        substring = st.nextToken();
                        y[i][j][3] = Double.parseDouble(substring);
                        y[j][i][3] = Double.parseDouble(substring);

                    } // end for all elements

                } // end for all elements
                // Leaves the read loop, so any lines after the table are ignored.
                break;
            } // end if

        } while (s != null);

        try {
            reader.close();
        } catch (IOException ex) {
            // the values are read; a failed close loses nothing
        }
        return;

    }

    /**
     * Allocates a table shaped like y for all type pairs, with every entry zero.
     */
    private double[][][] set(int value) {
        double[][][] tmp = new double[AtomTables.shortAtomTypes.length][AtomTables.shortAtomTypes.length][4]; //pair 4

        for (int i = 0; i < AtomTables.shortAtomTypes.length; i++) {
            for (int j = i; j < AtomTables.shortAtomTypes.length; j++) {
                for (int k = 0; k < k; k++) {
                    tmp[i][j][k] = value;
                }
            }
        }
        return tmp;

    }
} // end class potential
