import java.util.ArrayList;

/**
 * SKELETON (issue 4 fills it): CSSR reader.
 */
public class ReadCssr {
    ReadCssr(String pathName) { }

    ArrayList<Molecule> readMolecule() {
        throw new UnsupportedOperationException("ReadCssr not yet written");
    }

    ArrayList<Molecule> readMolecule(boolean a, boolean b) {
        throw new UnsupportedOperationException("ReadCssr not yet written");
    }
}
