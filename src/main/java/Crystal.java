import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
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
     * of m.spacegroup; a molecule without space group stays alone. Each copy becomes one residue
     * range and is moved by whole cell vectors so that the centres of its residues lie in the cell.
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
        int n = m.numAtoms();
        int mResidues = Math.max(m.residues, 1);
        int[][] mBonds = m.getBondList();
        bondList = new int[n * symmetryOperations.length][];
        for (int k = 0; k < symmetryOperations.length; k++) {
            double[] op = symmetryOperations[k];
            for (int i = 0; i < n; i++) {
                Vector3d f = new Vector3d();
                cartToFract.transform(new Vector3d(new Vector3f(m.getPosition(i))), f);
                Vector3d image = new Vector3d(
                        op[0] * f.x + op[1] * f.y + op[2] * f.z + op[9],
                        op[3] * f.x + op[4] * f.y + op[5] * f.z + op[10],
                        op[6] * f.x + op[7] * f.y + op[8] * f.z + op[11]);
                fractToCart.transform(image);
                Atom atom = new Atom(m.getAtom(i));
                atom.resID = Math.min(atom.resID, mResidues - 1) + k * mResidues;
                addAtom(atom);
                positions.add(new float[]{(float) image.x, (float) image.y, (float) image.z});
                bondList[k * n + i] = new int[mBonds[i].length];
                for (int j = 0; j < mBonds[i].length; j++) {
                    bondList[k * n + i][j] = mBonds[i][j] + k * n;
                }
            }
        }
        residues = mResidues * symmetryOperations.length;
        if (spacegroup > 0) {
            shiftResidues();
        }
        calc_minmax();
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
        String[] parts = xyz.trim().toLowerCase().replace(" ", "").replace("'", "").split(",");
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

    // SKELETON writers (issue 4 fills them)
    void writeAsPdb(java.io.PrintStream printStream) {
        throw new UnsupportedOperationException("not yet written");
    }

    void writeAsCif(java.io.PrintStream printStream) {
        throw new UnsupportedOperationException("not yet written");
    }

    void writeAsMol2(java.io.PrintStream printStream) {
        throw new UnsupportedOperationException("not yet written");
    }
}
