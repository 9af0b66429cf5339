import java.util.ArrayList;

/**
 * SKELETON (issue 4 fills it): CIF reader.
 */
public class ReadCif {
    ReadCif(String pathName) { }

    ArrayList<Molecule> readMolecule(boolean generateVector, int maxCrystals) {
        throw new UnsupportedOperationException("ReadCif not yet written");
    }

    int readOneMolecule() {
        throw new UnsupportedOperationException("ReadCif not yet written");
    }

    ArrayList<Diffraction> readDiagram() {
        throw new UnsupportedOperationException("ReadCif not yet written");
    }
}
