import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * The content of a unit cell: the copies of an asymmetric unit (referenceMolecule) under the
 * symmetry operations of its space group.
 */
public class Crystal extends Molecule {

    /**
     * Space-group operators from Debian's libccp4-data (package libccp4-data).
     */
    static final String SYMOP_LIBRARY = "/usr/share/ccp4/symop.lib";

    /**
     * Per space-group number 1..230, every operator of the standard setting, centring included,
     * identity first. A row is R00 R01 R02 R10 R11 R12 R20 R21 R22 t0 t1 t2, so that
     * x' = R00 x + R01 y + R02 z + t0. Entry 0 (no symmetry) is one zero row.
     */
    public static double[][][] transformationMatrices = new double[231][][];
    public static int[] multiplicities = new int[231];
    public static String[] hermannMauguin = new String[231];

    static {
        for (int i = 0; i < transformationMatrices.length; i++) {
            transformationMatrices[i] = new double[1][12];
            hermannMauguin[i] = "";
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(SYMOP_LIBRARY))) {
            String line;
            int group = 0;
            int row = 0;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith(" ")) {
                    // header: number nsym nprim short pointgroup SYSTEM 'symbol'; numbers above
                    // 230 and repeated numbers are other settings
                    StringTokenizer st = new StringTokenizer(line);
                    group = Integer.parseInt(st.nextToken());
                    int nsym = Integer.parseInt(st.nextToken());
                    st.nextToken();
                    if (group > 230 || !hermannMauguin[group].isEmpty()) {
                        group = 0;
                        continue;
                    }
                    // rhombohedral groups come in hexagonal axes, written H3 by the library
                    hermannMauguin[group] = st.nextToken().replaceFirst("^H", "R");
                    transformationMatrices[group] = new double[nsym][];
                    row = 0;
                } else if (group > 0) {
                    transformationMatrices[group][row++] = parseOperator(line);
                }
            }
        } catch (IOException e) {
            System.err.println("WARNING: space-group operators not found (" + SYMOP_LIBRARY + "): " + e);
        }
    }

    Molecule referenceMolecule;
    Vector3f a, b, c;

    /**
     * Fills the cell with the copies of m under m.symmetryOperations, or else under the operators
     * of m.spacegroup, an atom on a special position once; a molecule without space group stays
     * alone. Bonds and molecules are then searched over the whole cell content, so that a molecule
     * on a special position joins its images, and each molecule is moved by whole cell vectors so
     * that its centre lies in the cell.
     * m gets the cartToFract of its cell and a bond list where it has none.
     */
    public Crystal(Molecule m) {
        referenceMolecule = m;
        if (m.cartToFract == null) {
            m.cartToFract = cartToFract(m);
        }
        if (m.getBondList() == null) {
            m.createBondList(null);
            m.setResID();
        }
        title = m.title;
        crystalSystem = m.crystalSystem;
        temperature = m.temperature;
        spacegroup = m.spacegroup;
        setting = m.setting;
        energy = m.energy;
        energyLatticeExp = m.energyLatticeExp;
        energyLatticeCalc = m.energyLatticeCalc;
        energyTotalCalc = m.energyTotalCalc;
        similarity = m.similarity;
        contacts = m.contacts;
        chainNames = new MyNameList(m.chainNames);
        epipedVertices.addAll(m.epipedVertices);
        cartToFract = m.cartToFract;
        a = new Vector3f(epipedVertices.elementAt(1));
        b = new Vector3f(epipedVertices.elementAt(3));
        c = new Vector3f(epipedVertices.elementAt(4));
        if (m.symmetryOperations != null) {
            symmetryOperations = m.symmetryOperations;
        } else if (spacegroup > 0) {
            symmetryOperations = transformationMatrices[spacegroup];
        } else {
            symmetryOperations = new double[][]{{1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0}};
        }

        Matrix3d fractToCart = new Matrix3d();
        fractToCart.invert(cartToFract);
        ArrayList<ArrayList<Vector3d>> sites = new ArrayList<ArrayList<Vector3d>>();
        for (int i = 0; i < m.numAtoms(); i++) {
            sites.add(new ArrayList<Vector3d>());
        }
        for (int k = 0; k < symmetryOperations.length; k++) {
            double[] op = symmetryOperations[k];
            for (int i = 0; i < m.numAtoms(); i++) {
                Vector3d f = new Vector3d();
                cartToFract.transform(new Vector3d(new Vector3f(m.getPosition(i))), f);
                Vector3d image = new Vector3d(
                        op[0] * f.x + op[1] * f.y + op[2] * f.z + op[9],
                        op[3] * f.x + op[4] * f.y + op[5] * f.z + op[10],
                        op[6] * f.x + op[7] * f.y + op[8] * f.z + op[11]);
                if (occupied(sites.get(i), image, fractToCart)) {
                    continue;
                }
                sites.get(i).add(new Vector3d(image));
                fractToCart.transform(image);
                addAtom(new Atom(m.getAtom(i)));
                positions.add(new float[]{(float) image.x, (float) image.y, (float) image.z});
            }
        }
        createBondList(null);
        setResID();
        if (spacegroup > 0) {
            shiftResidues();
        }
        calc_minmax();
    }

    /**
     * Whether one of sites, the images of an atom so far, lies a whole number of cells from image
     * (an atom on a special position).
     */
    private static boolean occupied(ArrayList<Vector3d> sites, Vector3d image, Matrix3d fractToCart) {
        for (Vector3d site : sites) {
            Vector3d d = new Vector3d(image);
            d.sub(site);
            d.set(d.x - Math.rint(d.x), d.y - Math.rint(d.y), d.z - Math.rint(d.z));
            fractToCart.transform(d);
            if (d.length() < 0.01) {
                return true;
            }
        }
        return false;
    }

    /**
     * The matrix from Cartesian to fractional coordinates of m's cell; a molecule without space
     * group gets a scale so small that no periodic image comes near (as in setContactList).
     */
    static Matrix3d cartToFract(Molecule m) {
        if (m.spacegroup <= 0) {
            return new Matrix3d(1.e-5, 0, 0, 0, 1.e-5, 0, 0, 0, 1.e-5);
        }
        Matrix3d matrix = new Matrix3d();
        matrix.setColumn(0, m.getParallelEpipedVertex(1));
        matrix.setColumn(1, m.getParallelEpipedVertex(3));
        matrix.setColumn(2, m.getParallelEpipedVertex(4));
        matrix.invert();
        return matrix;
    }

    /**
     * Parses an operator such as "-X,Y+1/2,1/2-Z" (case ignored, decimals allowed) into the
     * 12-number row of transformationMatrices.
     */
    static double[] parseOperator(String xyz) {
        double[] row = new double[12];
        String[] parts = xyz.trim().toLowerCase().replace(" ", "").split(",");
        for (int axis = 0; axis < 3; axis++) {
            String part = parts[axis];
            int start = 0;
            while (start < part.length()) {
                int end = start + 1;
                while (end < part.length() && part.charAt(end) != '+' && part.charAt(end) != '-') {
                    end++;
                }
                String term = part.substring(start, end);
                start = end;
                int variable = "xyz".indexOf(term.charAt(term.length() - 1));
                if (variable >= 0) {
                    String factor = term.substring(0, term.length() - 1);
                    double value = factor.equals("+") || factor.isEmpty() ? 1
                            : factor.equals("-") ? -1 : number(factor);
                    row[3 * axis + variable] += value;
                } else {
                    row[9 + axis] += number(term);
                }
            }
        }
        return row;
    }

    private static double number(String s) {
        int slash = s.indexOf('/');
        if (slash < 0) {
            return Double.parseDouble(s);
        }
        return Double.parseDouble(s.substring(0, slash)) / Double.parseDouble(s.substring(slash + 1));
    }

    /**
     * Writes the asymmetric unit, so that reading the file back does not expand the symmetry
     * twice.
     */
    @Override
    public void writeAsCssr(PrintStream printStream) {
        referenceMolecule.writeAsCssr(printStream);
    }

    /**
     * One PDB block: CRYST1 with the space-group symbol, an ATOM record per atom of the asymmetric
     * unit (Cartesian in the standard orientation of the cell, element in columns 77-78), END.
     */
    void writeAsPdb(PrintStream printStream) {
        Cell cell = new Cell(epipedVertices);
        printStream.println("TITLE     " + title);
        printStream.println(String.format(Locale.US, "CRYST1%9.3f%9.3f%9.3f%7.2f%7.2f%7.2f %-11s%4d", cell.a, cell.b, cell.c,
                cell.alpha, cell.beta, cell.gamma, spacegroup > 0 ? hermannMauguin[spacegroup] : "", symmetryOperations.length));
        for (int i = 0; i < referenceMolecule.numAtoms(); i++) {
            String element = referenceMolecule.getAtom(i).atomName.trim();
            String label = element + (i + 1);
            Vector3d position = standardPosition(cell, i);
            printStream.println(String.format(Locale.US, "ATOM  %5d %-4s MOL A   1    %8.3f%8.3f%8.3f  1.00  0.00          %2s",
                    i + 1, label.substring(0, Math.min(4, label.length())), position.x, position.y, position.z, element));
        }
        printStream.println("END");
    }

    /**
     * One CIF block: space group, operators, cell, the fractional atoms of the asymmetric unit and
     * the energy tags of MoleculeWriter's csp output, ended by #END.
     */
    void writeAsCif(PrintStream printStream) {
        Cell cell = new Cell(epipedVertices);
        printStream.println("data_" + title.trim().replaceAll("\\s+", "_"));
        if (!crystalSystem.isEmpty()) {
            printStream.println("_space_group_crystal_system " + crystalSystem);
        }
        printStream.println("_symmetry_space_group_name_H-M  " + (spacegroup > 0 ? "'" + hermannMauguin[spacegroup] + "'" : "molecule"));
        printStream.println("_symmetry_Int_Tables_number  " + Math.max(spacegroup, 0));
        printStream.println("loop_");
        printStream.println("_symmetry_equiv_pos_site_id");
        printStream.println("_symmetry_equiv_pos_as_xyz");
        for (int i = 0; i < symmetryOperations.length; i++) {
            printStream.println((i + 1) + " " + MoleculeWriter.symmetryXYZ(symmetryOperations[i].clone()));
        }
        printStream.println(String.format(Locale.US, "_cell_length_a      %.5f%n_cell_length_b      %.5f%n_cell_length_c      %.5f",
                cell.a, cell.b, cell.c));
        printStream.println(String.format(Locale.US, "_cell_angle_alpha   %.4f%n_cell_angle_beta    %.4f%n_cell_angle_gamma   %.4f",
                cell.alpha, cell.beta, cell.gamma));
        printStream.println(String.format(Locale.US, "_diffrn_ambient_temperature %.1f", temperature));
        printStream.println("loop_");
        printStream.println("_atom_site_label");
        printStream.println("_atom_site_type_symbol");
        printStream.println("_atom_site_fract_x");
        printStream.println("_atom_site_fract_y");
        printStream.println("_atom_site_fract_z");
        Matrix3d cellToFract = cellToFract();
        for (int i = 0; i < referenceMolecule.numAtoms(); i++) {
            String element = referenceMolecule.getAtom(i).atomName.trim();
            Vector3d f = new Vector3d(new Vector3f(referenceMolecule.getPosition(i)));
            cellToFract.transform(f);
            printStream.println(String.format(Locale.US, "%-6s %-2s %10.6f %10.6f %10.6f", element + (i + 1), element, f.x, f.y, f.z));
        }
        printStream.println(String.format(Locale.US, "_flexcryst_absolute_lattice_energy %.3f", energyLatticeCalc));
        if (!Double.isNaN(energy)) {
            printStream.println("loop_");
            printStream.println("_flexcryst_conformer_title");
            printStream.println("_flexcryst_conformer_free_energy");
            printStream.println(String.format(Locale.US, "'%s' %.3f", title, energy));
        }
        printStream.println(String.format(Locale.US, "_flexcryst_absolute_free_energy %.3f", energyTotalCalc));
        printStream.println("#END");
        printStream.println();
    }

    /**
     * One TRIPOS record: MOLECULE, CRYSIN, ATOM (Cartesian in the standard orientation of the
     * cell), BOND and GIBBSENERGY, for the asymmetric unit.
     */
    void writeAsMol2(PrintStream printStream) {
        Cell cell = new Cell(epipedVertices);
        int[][] bonds = referenceMolecule.getBondList();
        int numberOfBonds = 0;
        for (int i = 0; i < bonds.length; i++) {
            for (int j : bonds[i]) {
                numberOfBonds += j > i ? 1 : 0;
            }
        }
        printStream.println("@<TRIPOS>MOLECULE");
        printStream.println(title);
        printStream.println(referenceMolecule.numAtoms() + " " + numberOfBonds + " 1");
        printStream.println("SMALL");
        printStream.println("NO_CHARGES");
        printStream.println("@<TRIPOS>CRYSIN");
        printStream.println(String.format(Locale.US, "%.5f %.5f %.5f %.4f %.4f %.4f %d %d", cell.a, cell.b, cell.c,
                cell.alpha, cell.beta, cell.gamma, spacegroup, setting));
        printStream.println("@<TRIPOS>ATOM");
        for (int i = 0; i < referenceMolecule.numAtoms(); i++) {
            String element = referenceMolecule.getAtom(i).atomName.trim();
            Vector3d position = standardPosition(cell, i);
            printStream.println(String.format(Locale.US, "%7d %-6s %10.5f %10.5f %10.5f %s", i + 1, element + (i + 1),
                    position.x, position.y, position.z, element));
        }
        printStream.println("@<TRIPOS>BOND");
        int bond = 0;
        for (int i = 0; i < bonds.length; i++) {
            for (int j : bonds[i]) {
                if (j > i) {
                    printStream.println(String.format("%6d %5d %5d un", ++bond, i + 1, j + 1));
                }
            }
        }
        // also when NaN: ReadMol2 keeps the previous record's energy where the section is missing
        printStream.println("@<TRIPOS>GIBBSENERGY");
        printStream.println(energy);
    }

    /**
     * From Cartesian to fractional coordinates of the cell, whatever the space group (cartToFract
     * of a molecule without space group is a mere scale).
     */
    Matrix3d cellToFract() {
        Matrix3d matrix = new Matrix3d();
        matrix.setColumn(0, new Vector3d(a));
        matrix.setColumn(1, new Vector3d(b));
        matrix.setColumn(2, new Vector3d(c));
        matrix.invert();
        return matrix;
    }

    /**
     * Atom i of the asymmetric unit in the orientation the PDB and mol2 readers give the cell:
     * a along x, b in the xy plane.
     */
    private Vector3d standardPosition(Cell cell, int i) {
        Vector3d f = new Vector3d(new Vector3f(referenceMolecule.getPosition(i)));
        cellToFract().transform(f);
        return new ParallelEpiped(cell.a, cell.b, cell.c, cell.alpha, cell.beta, cell.gamma)
                .transform2Cart(new Vector3PE(f.x, f.y, f.z));
    }
}
