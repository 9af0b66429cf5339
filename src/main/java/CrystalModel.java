import java.util.HashMap;

import javax.media.j3d.Appearance;
import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 * SKELETON (issue 6 fills it): the Java 3D scene of the Viewer.
 */
public class CrystalModel {
    static int[] colorSchemes = {0, 1, 2, 3};
    static String[] colorSchemeNames = {"Element", "Atom index", "Residue", "Cell"};
    static int[] reps = {3};
    static String[] repNames = {"Ball and stick"};
    static int[] measuringModes = {0};
    static String[] measuringModesNames = {"Off"};
    static boolean epipedMode;
    static boolean labelMode;
    HashMap<Object, Object> map = new HashMap<>();
    int projection;
    String strFilename;

    CrystalModel(JFrame frame, PropertyChange pc) {
        throw new UnsupportedOperationException("CrystalModel not yet written");
    }

    static Appearance createAPR(float r, float g, float b) {
        throw new UnsupportedOperationException("CrystalModel not yet written");
    }

    void init(JRootPane rootPane) { }

    int redraw(Molecule m, RepresentationParameters rp, int colorScheme, boolean redrawScene) { return 1; }

    void changeColors(Molecule m, RepresentationParameters rp, int colorScheme) { }

    void changeLabelMode(boolean mode) { }

    void changeEpipedMode(boolean mode) { }

    void changeLights(int light) { }

    void setBackgroundColor(Integer color) { }

    void setBondWidth(Integer width) { }

    void setMeasuringMode(int mode) { }

    void makeSnapshot() { }

    void printSnapshot() { }
}
