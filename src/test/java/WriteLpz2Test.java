/*
 * Checks the powder diffraction diagrams computed from a two-crystal mol2 file written into a
 * JUnit temporary directory. One test sends the viewer a "powder" property change for rock salt,
 * then parses the two-column file it leaves in the temp path and checks the angle grid and
 * relative peak heights. The other calls computeDiffractions directly and expects one diagram per
 * crystal. Both first point FlexCryst.TMP_PATH at the temp directory.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WriteLpz2Test {

    /** Rock salt (Fm-3m, a = 5.64) and rutile (P42/mnm). */
    static final String TWO_CRYSTALS = "@<TRIPOS>MOLECULE\nrock salt\n2 0 0\n@<TRIPOS>CRYSIN\n"
            + "5.64 5.64 5.64 90 90 90 225 1\n@<TRIPOS>ATOM\n1 Na1 0 0 0 Na\n2 Cl1 2.82 2.82 2.82 Cl\n"
            + "@<TRIPOS>MOLECULE\nrutile\n2 0 0\n@<TRIPOS>CRYSIN\n"
            + "4.594 4.594 2.959 90 90 90 136 1\n@<TRIPOS>ATOM\n1 Ti1 0 0 0 Ti\n2 O1 1.4002 1.4002 0 O\n";

    /** The highest intensity within 0.1 degrees of angle. */
    static float peak(float[] angles, float[] intensities, double angle) {
        // Starting from zero makes a window with no samples near the angle read as zero intensity.
        float max = 0;
        for (int i = 0; i < angles.length; i++) {
            if (Math.abs(angles[i] - angle) < 0.1) {
                max = Math.max(max, intensities[i]);
            }
        }
        return max;
    }

    @Test
    void viewerPowderMenuWritesAndPlotsTheDiagramOfTheShownCrystal(@TempDir Path dir) throws Exception {
        // The test later reads powderSimDat from this same directory.
        FlexCryst.TMP_PATH = dir + "/";
        Files.writeString(dir.resolve("two.mol2"), TWO_CRYSTALS);
        Molecule rockSalt = new MoleculeReader().read(dir + "/two.mol2", true, true).get(0);
        PropertyChange propertyChange = new PropertyChange();
        propertyChange.setMolecule(new Crystal(rockSalt), 1, null);
        propertyChange.propertyChange(new PropertyChangeEvent(this, "powder", "", "two.mol2#0#rock salt"));
        // Disposes every open frame, including any window the event opened, so none outlive the
        // test.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }

        List<String> lines = Files.readAllLines(dir.resolve("powderSimDat"));
        // Five thousand points from 4 to 40 degrees give a step of 36 / 4999, about 0.0072
        // degrees, so each 0.1-degree window in peak covers roughly 28 samples.
        assertEquals(5000, lines.size());
        float[] angles = new float[lines.size()];
        float[] intensities = new float[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            String[] pair = lines.get(i).split(" ");
            angles[i] = Float.parseFloat(pair[0]);
            intensities[i] = Float.parseFloat(pair[1]);
        }
        assertEquals(4f, angles[0]);
        assertEquals(40f, angles[4999], 1e-4);
        // The strongest peak reading 100 means intensities are scaled so the maximum is 100.
        assertEquals(100f, peak(angles, intensities, 31.70), 0.5f, "200 is the strongest");
        float i111 = peak(angles, intensities, 27.37);
        assertTrue(i111 > 3 && i111 < 20, "111: " + i111);
        assertTrue(peak(angles, intensities, 29.5) < 0.01f, "background between the peaks");
    }

    @Test
    void compareGetsOneDiagramPerCrystalOfTheFile(@TempDir Path dir) throws Exception {
        FlexCryst.TMP_PATH = dir + "/";
        Files.writeString(dir.resolve("two.mol2"), TWO_CRYSTALS);
        Vector<P_Diffraction> diffractions = new Vector<P_Diffraction>();
        JProgressBar progressBar = new JProgressBar();
        // Here 3001 points from 20 to 50 degrees give a step of 30 / 3000 = 0.01, so the second
        // angle is 20.01.
        new WriteLpz2().computeDiffractions(dir + "/two.mol2", diffractions, 2, 20f, 50f, 3001, progressBar);

        assertEquals(2, diffractions.size());
        assertEquals(2, progressBar.getValue());
        P_Diffraction rockSalt = diffractions.get(0);
        assertEquals("rock salt", rockSalt.title);
        assertEquals(3001, rockSalt.n_values);
        assertEquals(20.01f, rockSalt.angle[1], 1e-4);
    }
}
