import java.util.Vector;

import javax.swing.JProgressBar;

/**
 * SKELETON (issue 5 fills it): simulated X-ray powder diagrams.
 */
public class WriteLpz2 {
    void diagram(Molecule molecule, int index, String filename) {
        throw new UnsupportedOperationException("WriteLpz2 not yet written");
    }

    void computeDiffractions(String filename, Vector<P_Diffraction> diffractions, int count, float minAngle,
            float maxAngle, int numberOfValues, JProgressBar progressBar) {
        throw new UnsupportedOperationException("WriteLpz2 not yet written");
    }
}
