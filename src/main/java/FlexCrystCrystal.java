/*
 * Holds one crystal's data: a title, energy, temperature, a unit cell, and lists of residue and
 * image molecules plus symmetry operations.
 */
import java.util.ArrayList;

public class FlexCrystCrystal {
    String title;
    float energy;
    float temperature;

    /**
     * These counts are stored apart from the sizes of the lists below, and nothing in this class
     * keeps the two in step.
     */
    int n_residues;
    int n_images;
    int n_motion;

    FlexCrystCell cell;

    ArrayList<FlexCrystMolecule> residues;
    ArrayList<FlexCrystMolecule> images;
    ArrayList<FlexCrystSymop> motion;

    public static class FlexCrystMolecule {
        public FlexCrystMolecule() {
        }

    }

    private static class FlexCrystSymop {
        public FlexCrystSymop() {
        }

    }

    private static class FlexCrystCell {
        public FlexCrystCell() {
        }

    }

}
