import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JProgressBar;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

/**
 * Simulated X-ray powder diagrams (Cu K-alpha1): |F(hkl)|^2 of the unit cell content with the
 * Cromer-Mann form factors of FormFactorTable, times the Lorentz-polarisation factor, each
 * reflection spread as a Gaussian of fixed width over an even 2-theta grid.
 */
public class WriteLpz2 {

    static final double WAVELENGTH = 1.5406;
    /** Full width at half maximum of every peak, in degrees 2-theta. */
    static final double FWHM = 0.1;
    /** Grid of the Viewer's diagram: the defaults Compare uses for crystals. */
    static final float MIN_ANGLE = 4f, MAX_ANGLE = 40f;
    static final int NUMBER_OF_VALUES = 5000;

    private final FormFactorTable formFactors = new FormFactorTable();

    /**
     * Writes the diagram of molecule (structure number index of its file) to filename as
     * "2theta intensity" lines. A Crystal is taken as the full cell, any other molecule as the
     * asymmetric unit of its space group.
     */
    void diagram(Molecule molecule, int index, String filename) {
        P_Diffraction diffraction = compute(molecule, MIN_ANGLE, MAX_ANGLE, NUMBER_OF_VALUES);
        try (PrintStream printStream = new PrintStream(filename)) {
            for (int i = 0; i < diffraction.n_values; i++) {
                printStream.println(diffraction.angle[i] + " " + diffraction.intensities[i]);
            }
        } catch (FileNotFoundException e) {
            System.err.println("WriteLpz2: cannot write " + filename + "; e = " + e);
            return;
        }
        System.out.println("Powder diagram of structure " + index + " (" + molecule.title + ") written to " + filename);
    }

    /**
     * Adds the diagrams of the first count structures of filename to diffractions.
     */
    void computeDiffractions(String filename, Vector<P_Diffraction> diffractions, int count, float minAngle,
            float maxAngle, int numberOfValues, JProgressBar progressBar) {
        ArrayList<Molecule> molecules = new MoleculeReader().read(filename, true, true, true, count);
        progressBar.setMaximum(Math.min(count, molecules.size()));
        for (int i = 0; i < molecules.size() && i < count; i++) {
            diffractions.add(compute(molecules.get(i), minAngle, maxAngle, numberOfValues));
            progressBar.setValue(i + 1);
            progressBar.paintImmediately(0, 0, 470, 30);
        }
    }

    /**
     * The diagram of molecule on numberOfValues angles from minAngle to maxAngle, scaled to a
     * highest value of 100.
     */
    P_Diffraction compute(Molecule molecule, float minAngle, float maxAngle, int numberOfValues) {
        Crystal cell = molecule instanceof Crystal ? (Crystal) molecule : new Crystal(molecule);
        Matrix3d cartToFract = cell.cellToFract();

        // Atomic numbers and fractional positions of the cell content
        int[] z = new int[cell.numAtoms()];
        Vector3d[] sites = new Vector3d[cell.numAtoms()];
        for (int i = 0; i < cell.numAtoms(); i++) {
            sites[i] = new Vector3d(cell.getPosition(i)[0], cell.getPosition(i)[1], cell.getPosition(i)[2]);
            cartToFract.transform(sites[i]);
            z[i] = Math.min(cell.getAtom(i).atomNumber, FormFactorTable.ATOMIC_MAX);
        }

        P_Diffraction diffraction = new P_Diffraction(numberOfValues);
        diffraction.title = molecule.title;
        diffraction.min_angle = minAngle;
        diffraction.max_angle = maxAngle;
        double step = (maxAngle - minAngle) / (double) (numberOfValues - 1);
        for (int i = 0; i < numberOfValues; i++) {
            diffraction.angle[i] = (float) (minAngle + i * step);
        }

        // All hkl with 2-theta up to the end of the grid plus the tail of a peak; |h| <= |a|/d.
        double sigma = FWHM / (2 * Math.sqrt(2 * Math.log(2)));
        double reach = 5 * sigma;
        double qMax = 2 * Math.sin(Math.toRadians(Math.min(maxAngle + reach, 179) / 2)) / WAVELENGTH;
        int[] limit = {(int) (cell.a.length() * qMax), (int) (cell.b.length() * qMax), (int) (cell.c.length() * qMax)};
        for (int h = -limit[0]; h <= limit[0]; h++) {
            for (int k = -limit[1]; k <= limit[1]; k++) {
                for (int l = -limit[2]; l <= limit[2]; l++) {
                    // reciprocal vector h a* + k b* + l c*, the rows of cartToFract
                    Vector3d g = new Vector3d(
                            h * cartToFract.m00 + k * cartToFract.m10 + l * cartToFract.m20,
                            h * cartToFract.m01 + k * cartToFract.m11 + l * cartToFract.m21,
                            h * cartToFract.m02 + k * cartToFract.m12 + l * cartToFract.m22);
                    double q = g.length(); // 1/d = 2 sin(theta)/lambda
                    if (q == 0 || q > qMax) {
                        continue;
                    }
                    double theta = Math.asin(q * WAVELENGTH / 2);
                    double twoTheta = Math.toDegrees(2 * theta);
                    if (twoTheta < minAngle - reach) {
                        continue;
                    }
                    double re = 0, im = 0;
                    for (int j = 0; j < sites.length; j++) {
                        double f = formFactors.scat(z[j], q);
                        Vector3d s = sites[j];
                        double phase = 2 * Math.PI * (h * s.x + k * s.y + l * s.z);
                        re += f * Math.cos(phase);
                        im += f * Math.sin(phase);
                    }
                    double cos2 = Math.cos(2 * theta);
                    double lp = (1 + cos2 * cos2) / (Math.pow(Math.sin(theta), 2) * Math.cos(theta));
                    double intensity = (re * re + im * im) * lp / (sigma * Math.sqrt(2 * Math.PI));
                    int first = (int) Math.max(0, Math.ceil((twoTheta - reach - minAngle) / step));
                    int last = (int) Math.min(numberOfValues - 1, Math.floor((twoTheta + reach - minAngle) / step));
                    for (int i = first; i <= last; i++) {
                        double x = (diffraction.angle[i] - twoTheta) / sigma;
                        diffraction.intensities[i] += (float) (intensity * Math.exp(-x * x / 2));
                    }
                }
            }
        }

        for (int i = 0; i < numberOfValues; i++) {
            diffraction.max_intensity = Math.max(diffraction.max_intensity, diffraction.intensities[i]);
        }
        if (diffraction.max_intensity > 0) {
            for (int i = 0; i < numberOfValues; i++) {
                diffraction.intensities[i] *= 100 / diffraction.max_intensity;
            }
            diffraction.max_intensity = 100;
        }
        return diffraction;
    }
}
