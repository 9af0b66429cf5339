import java.util.ArrayList;

/**
 * SKELETON (issue 4 fills it): DL_POLY CONFIG/HISTORY reader.
 */
public class ReadPoly {
    ReadPoly(String pathName) { }

    ArrayList<Molecule> readMolecule() {
        throw new UnsupportedOperationException("ReadPoly not yet written");
    }
}
