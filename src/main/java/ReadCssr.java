import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.vecmath.Vector3d;

/**
 * Reads CSSR files, one Molecule per block. A block is the layout Molecule.writeAsCssr and ReadPdb
 * write: cell lengths, angles with "SPGR =", atom count and coordinate flag (0 fractional, 1
 * Cartesian), title, then one line per atom with its bonded atoms in 4-column fields from
 * column 42 on. Lines starting with '#' (contacts) and blank lines between blocks are skipped.
 */
public class ReadCssr {

    String inputFilename;

    public ReadCssr(String pathName) {
        inputFilename = pathName;
    }

    /**
     * Leaves the copy TMP_PATH/FlexCrystMolecule.cssr and gives each molecule its bonds and
     * residues.
     */
    public ArrayList<Molecule> readMolecule() {
        return readMolecule(true, true);
    }

    /**
     * copy: copies the file to TMP_PATH/FlexCrystMolecule.cssr. Each molecule gets cartToFract,
     * the bond list (the file's bond columns, or a bond search where they are all empty) and the
     * residues, whatever computeResidues says.
     */
    public ArrayList<Molecule> readMolecule(boolean copy, boolean computeResidues) {
        ArrayList<Molecule> molecules = new ArrayList<Molecule>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(inputFilename));
        } catch (FileNotFoundException e) {
            System.err.println("Input file does not exist; e = " + e);
            System.exit(0);
        }
        try {
            if (copy) {
                Files.copy(new File(inputFilename).toPath(), new File(FlexCryst.TMP_PATH + "FlexCrystMolecule.cssr").toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
            String s;
            while ((s = reader.readLine()) != null) {
                if (s.trim().isEmpty() || s.startsWith("#")) {
                    continue;
                }
                StringTokenizer st = new StringTokenizer(s);
                float a = Float.parseFloat(st.nextToken());
                float b = Float.parseFloat(st.nextToken());
                float c = Float.parseFloat(st.nextToken());
                s = reader.readLine();
                st = new StringTokenizer(s);
                float alpha = Float.parseFloat(st.nextToken());
                float beta = Float.parseFloat(st.nextToken());
                float gamma = Float.parseFloat(st.nextToken());
                Molecule molecule = new Molecule();
                molecule.setParallelEpiped(a, b, c, alpha, beta, gamma);
                int spgr = s.indexOf("SPGR =");
                if (spgr >= 0) {
                    molecule.spacegroup = Integer.parseInt(new StringTokenizer(s.substring(spgr + 6)).nextToken());
                }
                st = new StringTokenizer(reader.readLine());
                int numberOfAtoms = Integer.parseInt(st.nextToken());
                boolean cartesian = st.hasMoreTokens() && st.nextToken().equals("1");
                molecule.title = reader.readLine().trim();
                ParallelEpiped pe = new ParallelEpiped(a, b, c, alpha, beta, gamma);
                int[][] bonds = new int[numberOfAtoms][];
                boolean hasBonds = false;
                for (int i = 0; i < numberOfAtoms; i++) {
                    s = reader.readLine();
                    // fixed columns: number 1-4, label 6-10, x 12-20, y 22-30, z 32-40
                    double x = Double.parseDouble(s.substring(11, 20));
                    double y = Double.parseDouble(s.substring(21, 30));
                    double z = Double.parseDouble(s.substring(31, Math.min(40, s.length())));
                    Vector3d position = cartesian ? new Vector3d(x, y, z) : pe.transform2Cart(new Vector3PE(x, y, z));
                    molecule.positions.add(new float[]{(float) position.x, (float) position.y, (float) position.z});
                    molecule.addAtom(molecule.new Atom(i + 1, element(s.substring(5, 10))));
                    // the bonded atoms, 1-based, 0 for none; a charge (with its decimal point)
                    // may follow them
                    String fields = s.length() > 41 ? s.substring(41) : "";
                    int point = fields.indexOf('.');
                    if (point >= 0) {
                        fields = fields.substring(0, fields.lastIndexOf(' ', point) + 1);
                    }
                    ArrayList<Integer> neighbours = new ArrayList<Integer>();
                    for (int k = 0; k < fields.length(); k += 4) {
                        String field = fields.substring(k, Math.min(k + 4, fields.length())).trim();
                        if (!field.isEmpty() && Integer.parseInt(field) > 0) {
                            neighbours.add(Integer.parseInt(field) - 1);
                        }
                    }
                    bonds[i] = new int[neighbours.size()];
                    for (int k = 0; k < bonds[i].length; k++) {
                        bonds[i][k] = neighbours.get(k);
                    }
                    hasBonds = hasBonds || bonds[i].length > 0;
                }
                molecule.residues = 1;
                molecule.cartToFract = Crystal.cartToFract(molecule);
                molecule.createBondList(hasBonds ? bonds : null);
                molecule.setResID();
                molecules.add(molecule);
            }
            reader.close();
        } catch (IOException e) {
            System.err.println("Error while reading input file; e = " + e);
            System.exit(0);
        }
        return molecules;
    }

    /**
     * The element of an atom label such as "C12", "Cl3" or "OW", in the two-character form of
     * AtomTables.shortAtomNames: the first two characters if they name an element, else the
     * first one, as Molecule.Atom finds its atom number.
     */
    static String element(String label) {
        String s = (label.trim() + "  ").substring(0, 2);
        for (String name : AtomTables.shortAtomNames) {
            if (name.equals(s)) {
                return name;
            }
        }
        return s.charAt(0) + " ";
    }
}
