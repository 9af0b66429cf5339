/*
 * Holds one molecular or crystal structure: atoms as inner Atom objects, a parallel list of
 * Cartesian positions, a bond list with one row per atom, the unit cell as eight corner vectors
 * plus the cartToFract matrix, and the contacts found between molecules. Atoms and positions are
 * added by index. createBondList then takes or searches the bonds and assigns atom types from
 * them, and setResID groups bonded atoms into residues and moves each residue's atoms next to one
 * another across cell edges. setContactList reads those resIDs and types, scores atom pairs with a
 * Potential, and rejects polymers or clashes by returning false and appending the reason to title.
 * writeAsCssr prints the cell, fractional coordinates, bonds and contacts as fixed-width text.
 */
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class Molecule {

    /**
     * Indexed by the atomNumber that Atom computes, which starts at 1, so entry 0 is only a
     * placeholder; the Atom constructors read m_fRadius from here.
     */
    public static float[] atomRadii = {
        0.00f,
        0.86f, 1.40f, 1.41f, 1.65f, 1.18f, 1.20f, 1.14f, 1.12f, 1.12f, 1.54f,
        1.48f, 1.65f, 1.70f, 1.67f, 1.54f, 1.46f, 1.48f, 1.88f, 1.65f, 1.78f,
        1.74f, 1.50f, 1.44f, 1.52f, 1.59f, 1.56f, 1.54f, 1.48f, 1.50f, 1.70f,
        1.68f, 1.73f, 1.66f, 1.56f, 1.60f, 2.02f, 1.75f, 1.80f, 1.77f, 1.50f,
        1.67f, 1.68f, 1.68f, 1.67f, 1.57f, 1.64f, 1.64f, 1.85f, 1.90f, 1.88f,
        1.82f, 1.80f, 1.79f, 1.78f, 1.79f, 2.02f, 1.94f, 1.89f, 1.92f, 1.84f,
        2.00f, 1.84f, 1.88f, 1.91f, 1.78f, 1.84f, 1.74f, 1.89f, 1.83f, 1.95f,
        1.64f, 1.71f, 1.75f, 1.69f, 1.75f, 1.74f, 1.62f, 1.68f, 1.75f, 1.68f,
        1.89f, 1.87f, 1.96f, 2.00f, 2.00f, 2.00f, 2.00f, 2.00f, 2.10f, 1.91f,
        1.96f, 1.94f, 1.78f, 2.00f, 1.29f, 2.00f, 2.00f, 2.00f, 2.00f, 2.00f,
        2.00f, 2.00f, 2.00f, 2.00f, 2.00f, 2.00f, 2.00f, 2.00f, 2.00f, 0.86f
    };
    /**
     * Laid out like atomRadii with a leading zero entry, so it is indexed by the same 1-based
     * atomNumber.
     */
    public static float[] atomMass = {
        0.000f,
        1.00797f,   4.0026f,    6.939f, 9.0122f, 10.811f, 12.011f,
        14.007f,    15.999f,    18.998f,
        20.183f,    22.99f,     24.312f, 26.982f, 28.086f, 30.974f,
        32.064f,    35.453f,    39.948f,
        39.102f,    40.08f,     44.956f, 47.90f, 50.942f, 51.996f, 54.938f,
        55.847f,    58.933f,    58.71f, 63.54f, 65.37f, 69.72f, 72.59f, 74.922f, 78.96f,
        79.909f,    83.30f,
        85.47f,     87.62f,     88.905f, 91.22f, 92.906f, 95.94f, 97.000f,
        101.07f,    102.9f,     106.40f, 107.870f, 112.40f, 114.82f, 118.69f,
        121.75f, 127.60f, 126.9f, 131.3f,
        132.9f, 137.34f, 138.91f, 140.12f, 140.91f, 144.24f, 145.0f, 150.35f,
        151.96f, 157.25f, 158.92f, 162.50f, 164.93f, 167.26f, 168.93f, 173.04f,
        174.97f, 178.49f, 180.95f, 183.85f, 186.2f, 190.2f, 192.2f, 195.09f,
        196.97f, 200.59f, 204.370f, 207.19f, 208.98f, 209.f, 210.f, 222.f,
        223.f,  226.f, 227.f, 232.04f,  231.f, 238.03f, 237.f, 244.f,
        243.f,  247.f, 247.f, 251.f, 254.f, 257.f, 258.f, 259.f, 260.f,
        261.f,  262.f, 263.f, 262.f, 265.f, 266.f
    };
    /**
     * Name lists filled by the Atom constructors, which look a name up with getIndex and add it
     * only when that returns -1.
     */
    MyNameList atomNames = new MyNameList();
    /**
     * On first use, the Atom constructor puts an empty name at index 0 of this list and of
     * chainNames before adding any real name.
     */
    MyNameList m_nlResNames = new MyNameList();
    MyNameList chainNames = new MyNameList();
    MyNameList m_nlResIDNames = new MyNameList();
    MyNameList m_nlSegNames = new MyNameList();
    /**
     * Each of these three tables maps a string to the first equal string put in, and the Atom
     * constructor stores the looked-up value in its fields.
     */
    Hashtable<String, String> symbols = new Hashtable<String, String>();
    Hashtable<String, String> altLoc = new Hashtable<String, String>();
    Hashtable<String, String> insertions = new Hashtable<String, String>();
    Hashtable m_htStructures = new Hashtable();
    /**
     * Parallel to positions: atom i owns the float[3] at index i, and most loops below walk both
     * lists with the same index.
     */
    Vector<Atom> atoms = new Vector<Atom>();
    int residues;
    public Vector<float[]> positions = new Vector<float[]>();
    public float[][][] timesteps = null;
    /**
     * Eight cell corners in the order set by setParallelEpiped; writeAsCssr takes vertices 1, 3
     * and 4 as the cell vectors a, b and c.
     */
    Vector<Vector3d> epipedVertices;
    /**
     * One row per atom listing the indices of its bonded partners; createBondList sorts each row,
     * and setType, setResID, setContactList and writeAsCssr all read it.
     */
    int[][] bondList;
    /**
     * Midpoint of the bounding box, set by calc_minmax.
     */
    float[] center;
    private float minX, maxX, minY, maxY, minZ, maxZ;
    public String title = "";
    public String crystalSystem = "";
    public float temperature = 298.0f;
    public int spacegroup = 0;
    public int setting = 0;
    public double energy = Double.NaN;
    public double energyLatticeExp = Double.NaN;
    public double energyLatticeCalc = Double.NaN;
    public double energyTotalCalc = Double.NaN;
    public float similarity = 1.0f;
    public int type = 0;
    public AtomChooser atomChooser = null;
    int replicationA, replicationB, replicationC;
    /**
     * Filled by setContacts, and written by writeAsCssr as lines starting with "#".
     */
    Vector<Contact> contacts = new Vector<Contact>();
    Matrix3d cartToFract; // the Matrix to transform a Vector from a cartesian to a fractional system
    Matrix3d momentOfInertiaEigenvectors = null;
    double[] momentOfInertiaEigenvalues = new double[3];
    Matrix3d momentOfInertiaEigenvectors2 = null;
    double[] momentOfInertiaEigenvalues2 = new double[3];
    double[][] symmetryOperations;

    /**
     * Set the number of replications in A direction.
     *
     *
     * @param value - number of replications in A direction
     */
    public void setReplicationA(int value) {
        replicationA = value;
    }

    /**
     * Returns the number of replications in A direction.
     *
     *
     * @return - Number of replications in A direction.
     */
    public int getReplicationA() {
        return replicationA;
    }

    /**
     * Set the number of replications in B direction.
     *
     *
     * @param value - Number of replications in B direction
     */
    public void setReplicationB(int value) {
        replicationB = value;
    }

    /**
     * Returns the number of replications in B direction.
     *
     *
     * @return - Number of replications in B direction.
     */
    public int getReplicationB() {
        return replicationB;
    }

    /**
     * Set the number of replications in C direction.
     *
     *
     * @param value - Number of replications in C direction
     */
    public void setReplicationC(int value) {
        replicationC = value;
    }

    /**
     * Returns the number of replications in C direction.
     *
     *
     * @return - Number of replications in C direction.
     */
    public int getReplicationC() {
        return replicationC;
    }

    public Molecule() {
        // Capacity eight, one slot per cell corner added by setParallelEpiped.
        epipedVertices = new Vector<Vector3d>(8);
    }

    public Molecule(Molecule org) {
        // The new vectors hold the same Atom objects and float[] positions as org, and
        // bondList.clone() copies only the outer array, so in-place edits such as mirror or
        // shiftResidues show in both molecules. Fields not assigned here, such as timesteps, the
        // hash tables and every name list except chainNames, keep their initial values. org must
        // already have a bond list, because clone on a null bondList throws.
        this.atoms = new Vector<Atom>(org.atoms);
        this.bondList = org.bondList.clone();
        this.cartToFract = org.cartToFract;
        this.chainNames = new MyNameList(org.chainNames);
        this.contacts = new Vector<Contact>(org.contacts);
        this.crystalSystem = org.crystalSystem;
        this.energy = org.energy;
        this.energyLatticeExp = org.energyLatticeExp;
        this.energyLatticeCalc = org.energyLatticeCalc;
        this.energyTotalCalc = org.energyTotalCalc;
        this.epipedVertices = new Vector<Vector3d>(org.epipedVertices);
        this.temperature = org.temperature;
        this.positions = new Vector<float[]>(org.positions);
        this.residues = org.residues;
        this.spacegroup = org.spacegroup;
        this.setting = org.setting;
        this.similarity = org.similarity;
        this.title = org.title;
        // Both bounding boxes are recomputed; each call needs at least one position, because
        // calc_minmax starts from getPosition(0).
        this.calc_minmax();
        org.calc_minmax();
        this.atomChooser = org.atomChooser;
    }

    public int numAtoms() {
        return atoms.size();
    }

    public void addAtom(Atom newAtom) {
        atoms.add(newAtom);
    }

    public Atom getAtom(int index) {
        // The index wraps around: with 3 atoms, index 5 returns atom 2. An empty atom list makes
        // the modulo throw ArithmeticException.
        int n = atoms.size();
        return atoms.elementAt(index % n);
    }

    public float[] getCoords() {
        // Flattens the positions to x0, y0, z0, x1, and so on; two positions give an array of six
        // floats.
        float[] coords = new float[3 * positions.size()];
        int index = 0;
        for (int i = 0; i < positions.size(); i++) {
            coords[index++] = getPosition(i)[0];
            coords[index++] = getPosition(i)[1];
            coords[index++] = getPosition(i)[2];
        }
        return coords;
    }

    public void addAtom(int serial, int number, String name, String loc,
            String residue, String chain, String resid,
            String insertion, float occ, float temp,
            String segmentId, String symbol, String charge) {
        // The Atom is an inner instance of this molecule, so its constructor registers the names
        // in this molecule's lists and tables.
        addAtom(new Atom(serial, number, name, loc, residue, chain, resid,
                insertion, occ, temp, segmentId, symbol, charge));
    }

    public void setPositions(Vector<float[]> positions) {
        // Stores the given vector itself, so later changes by the caller show here.
        this.positions = positions;
    }

    public Vector<float[]> getAllPositions() {
        return positions;
    }

    public float[] getPosition(int atomIndex) {
        return positions.elementAt(atomIndex);
    }

    public float[] getFractionalPosition(int atomIndex) {
        // The float coordinates are widened through Vector3f into a Vector3d before cartToFract
        // maps them; cartToFract must be set, or the transform call throws.
        Vector3d fractionalElement = new Vector3d();
        cartToFract.transform(new Vector3d(new Vector3f(getPosition(atomIndex))), fractionalElement);
        float[] tmp = new float[3];
        tmp[0] = (float) fractionalElement.x;
        tmp[1] = (float) fractionalElement.y;
        tmp[2] = (float) fractionalElement.z;
        return tmp;
    }

    public void mirror() {
        // Negates the coordinates in place inside the stored arrays, so no setPosition is needed.
        // Only the first numAtoms() positions are changed.
        for (int atomIndex = 0; atomIndex < numAtoms(); atomIndex++) {
            float[] tmp = getPosition(atomIndex);
            for (int i = 0; i < 3; i++) {
                tmp[i] = -tmp[i];
            }
        }
    }

    public void setPosition(float[] position, int atomIndex) {
        // Replaces the array at an existing index; an index at or past size() throws.
        positions.setElementAt(position, atomIndex);
    }

    public void setChainName(int residue, int atomIndex) {
        // Uses the residue number as the chain name, for example 3 becomes "3", and the atom index
        // wraps as in getAtom.
        getAtom(atomIndex).setChain(String.valueOf(residue));
    }

    public final void calc_minmax() {
        // Needs at least one position; an empty list makes getPosition(0) throw.
        float posmax = positions.size();
        float[] pos = getPosition(0);
        float maxx, minx, maxy, miny, maxz, minz;
        minx = maxx = pos[0];
        miny = maxy = pos[1];
        minz = maxz = pos[2];
        for (int i = 1; i < posmax; i++) {
            pos = getPosition(i);
            // The else-if is enough, because a value below the current minimum cannot also be
            // above the current maximum.
            if (pos[0] < minx) {
                minx = pos[0];
            } else if (pos[0] > maxx) {
                maxx = pos[0];
            }
            if (pos[1] < miny) {
                miny = pos[1];
            } else if (pos[1] > maxy) {
                maxy = pos[1];
            }
            if (pos[2] < minz) {
                minz = pos[2];
            } else if (pos[2] > maxz) {
                maxz = pos[2];
            }
        }
        // Each center component is the middle of its range: x from -2 to 6 gives 2.
        center = new float[]{(maxx + minx) * 0.5F, (maxy + miny) * 0.5F,
            (maxz + minz) * 0.5F};
        minX = minx;
        maxX = maxx;
        minY = miny;
        maxY = maxy;
        minZ = minz;
        maxZ = maxz;
    }

    public float getMinX() {
        return minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMinZ() {
        return minZ;
    }

    public float getMaxZ() {
        return maxZ;
    }

    public final void addNewPosition(int atomIndex, float[] position) {
        // Inserts and shifts later positions up by one; an index past size() is ignored without
        // notice, while index == size() appends.
        if (atomIndex <= positions.size()) {
            positions.add(atomIndex, position);
        }
    }

    public void print(String s) {
        // Debug dump to standard error; of the bounding box, only maxX is printed.
        System.err.println(s + ": ********** molecule **********");
        System.err.println("altLoc = " + altLoc);
        System.err.println("crystalSystem = " + crystalSystem);
        System.err.println("title = " + title);
        System.err.println("atomNames = " + atomNames);
        System.err.println("chainNames " + chainNames.size());
        for (int i = 0; i < chainNames.size(); i++) {
            System.err.print(chainNames.getName(i) + ", ");
        }
        System.err.println();
        System.err.println("chainIndex " + atoms.size());
        for (int i = 0; i < atoms.size(); i++) {
            System.err.print(atoms.get(i).chainIndex + " ");
        }
        System.err.println();
        System.err.println("residues = " + residues);
        System.err.println("resID " + atoms.size());
        for (int i = 0; i < atoms.size(); i++) {
            System.err.print(atoms.get(i).resID + " ");
        }
        System.err.println();
        System.err.println("atom types " + atoms.size());
        for (int i = 0; i < atoms.size(); i++) {
            System.err.print(atoms.get(i).type + " ");
        }
        System.err.println();
        System.err.println("atoms = " + atoms);
        System.err.println("bondList = " + Arrays.deepToString(bondList));
        System.err.println("cartToFract = " + cartToFract);
        System.err.println("center = " + Arrays.toString(center));
        System.err.println();
        System.err.println("contacts = " + contacts);
        System.err.println("energy = " + energy);
        System.err.println("epipedVertices = " + epipedVertices);
        System.err.println("insertions = " + insertions);
        System.err.println("m_htStructures = " + m_htStructures);
        System.err.println("m_nlResIDNames = " + m_nlResIDNames);
        System.err.println("m_nlResNames = " + m_nlResNames);
        System.err.println("m_nlSegNames = " + m_nlSegNames);
        System.err.println("maxX = " + maxX);
        System.err.println("positions = " + positions);
        System.err.println("replicationA = " + replicationA);
        System.err.println("setting = " + setting);
        System.err.println("similarity = " + similarity);
        System.err.println("spacegroup = " + spacegroup);
        System.err.println("symbols = " + symbols);
        System.err.println("temperature = " + temperature);
        System.err.println("timesteps = " + Arrays.deepToString(timesteps));
        System.err.println("type = " + type);
    }

    public float atomRadius(int index) {
        // Indexes atomRadii directly, so the argument is an atomNumber, not an atom's position in
        // the list.
        return atomRadii[index];
    }

    public char getAtomCharacter(String name) {
        // Returns the first character of the trimmed name that is not a digit: " 12CA" gives 'C'.
        // An empty name or one made only of digits gives '0'.
        String tmp = name.trim();
        for (int i = 0; i < tmp.length(); i++) {
            char c = tmp.charAt(i);
            if (c > '9' || c < '0') {
                return tmp.charAt(i);
            }
        }
        return '0';
    }

    /**
     * With no bonds given, they are searched with -1.0f. Each row is sorted in place, including
     * the rows of a passed array. setType depends on this order; the atom types follow from the
     * bonds.
     */
    public final void createBondList(int[][] bonds) {
        if (bonds != null) {
            bondList = bonds;
        } else {
            bondList = BondSearch.bondSearch(this, -1.0f);
        }

        for (int[] atomBonds : bondList) {
            Arrays.sort(atomBonds);
        }
        setType(bondList, atoms);
    }

    /**
     * Aus der Nachbarschaftsliste der Atome den Eintrag streichen, der
     * zum Ursprungsatom i1 zurückführt
     */
    public void eliminateReverse(int[][] bondList, int i1, int slot) {
        // Removes every entry equal to i1 from the row of partner i2; the row of i1 itself stays
        // unchanged. The new row is one shorter, so i1 must appear exactly once in that row.
        // Example: with bondList[0] = {2} and bondList[2] = {0, 4}, eliminateReverse(bondList, 0,
        // 0) turns row 2 into {4}.
        int i2 = bondList[i1][slot];
        int[] help = new int[bondList[i2].length - 1];
        int i = 0;
        for (int j = 0; j < bondList[i2].length; j++) {
            if (bondList[i2][j] != i1) {
                help[i] = bondList[i2][j];
                i++;
            }
        }
        bondList[i2] = help;
    }

    public void setLinearBonds() {
        // Links the atoms as a chain in list order, overwriting rows of an already allocated
        // bondList that has at least numAtoms rows; four atoms give {1}, {0,2}, {1,3}, {2}.
        for (int i = 1; i < this.numAtoms() - 1; i++) {
            bondList[i] = new int[2];
            bondList[i][0] = i - 1;
            bondList[i][1] = i + 1;
        }
        // The end atoms get one partner each, which needs at least two atoms; with one atom, row 0
        // ends as {-1}.
        bondList[0] = new int[1];
        bondList[0][0] = 1;
        bondList[this.numAtoms() - 1] = new int[1];
        bondList[this.numAtoms() - 1][0] = this.numAtoms() - 2;
    }

    public int[][] getBondList() {
        return bondList;
    }

    /* Gibt das Atom mit einem bestimmten Namen in einem bestimmten Residuum zurück
     */
    public Atom findAtomInResidue(String name, int resId) {
        // Returns the first atom whose resID equals resId and whose trimmed atomName equals name,
        // or null. Only the stored name is trimmed, so name must be given without padding.
        for (int i = 0; i < this.numAtoms(); i++) {
            if (this.getAtom(i).resID == resId
                    && this.getAtom(i).atomName.trim().equals(name)) {
                return this.getAtom(i);
            }
        }
        return null;
    }

    // fügt am Ende Atome, Positionen und Bindungen des Moleküls org an
    public void addMolecule(Molecule org) {
        // Appends org's atoms, positions and bonds after the current ones. this must already have
        // a bond list with a row for each of its n0 atoms.
        int n0 = this.numAtoms();
        int n1 = org.numAtoms();
        for (int i = 0; i < n1; i++) {
            Atom tmp = org.getAtom(i);
            // Atom(Atom) copies only the chain, residue, type, name and radius fields, and resIDs
            // keep org's numbering.
            this.addAtom(new Atom(tmp));
            // The position array itself is added, not a copy, so the two molecules share it.
            this.addNewPosition(this.numAtoms() - 1, org.getPosition(i));
        }
        // vergrößerte Bindungsliste erzeugen
        int[][] bondList = new int[n0 + n1][];
        // zuerst die alten Bindungen kopieren
        int[][] c0 = this.getBondList();
        // Old rows are copied element by element, so the new bondList shares no row arrays with
        // the old one.
        for (int i = 0; i < n0; i++) {
            bondList[i] = new int[c0[i].length];
            System.arraycopy(c0[i], 0, bondList[i], 0, c0[i].length);
        }
        // mit Inhalt des anzuhängenden Moleküls auffüllen
        int[][] c1 = org.getBondList();
        for (int i = 0; i < n1; i++) {
            bondList[n0 + i] = new int[c1[i].length];
            for (int k = 0; k < c1[i].length; k++) {
                // Partner indices move by n0: with 5 existing atoms, org's row {0, 2} becomes {5,
                // 7}.
                bondList[n0 + i][k] = c1[i][k] + n0;
            }
        }
        // Bounds are recomputed over the combined positions. residues and energy are summed, and
        // energy becomes NaN if either side is still NaN.
        this.calc_minmax();
        this.residues = this.residues + org.residues;
        this.energy = this.energy + org.energy;
        this.bondList = bondList;
    }

    public int[] shiftResidues() {
        // Moves each residue as a whole so that its centroid falls inside the reference cell, in
        // place, and returns the atom count per residue. resIDs must lie in 0 to residues-1.
        ArrayList<Vector3d> centers = new ArrayList<Vector3d>();
        for (int i = 0; i < residues; i++) {
            centers.add(new Vector3d(0, 0, 0));
        }
        int[] numAtoms = new int[residues];
        for (int i = 0; i < atoms.size(); i++) {
            int resID = atoms.get(i).resID;
            // An atom whose resID is at or above residues makes this index throw.
            numAtoms[resID]++;
            float[] position = positions.elementAt(i);
            Vector3d vector3d = new Vector3d(position[0], position[1], position[2]);
            vector3d.add(centers.get(resID));
            centers.set(resID, vector3d);
        }
        for (int i = 0; i < residues; i++) {
            // Centroid = sum / count. A residue with no atoms gives an infinite scale, and the
            // zero sum times infinity gives NaN components.
            double scale = 1 / (double) numAtoms[i];
            Vector3d centerResidue = centers.get(i);
            centerResidue.scale(scale);
            centers.set(i, centerResidue);
        }
        Matrix3d fractToCart = new Matrix3d();
        // cartToFract must be set and invertible.
        fractToCart.invert(cartToFract);
        ArrayList<Vector3d> shifts = new ArrayList<Vector3d>();
        for (int i = 0; i < residues; i++) {
            Vector3d centerResidue = centers.get(i);
            Vector3d shift = new Vector3d();
            cartToFract.transform(centerResidue, shift);
            // Flooring the fractional centroid gives the cell it lies in: (1.3, -0.2, 0.7) floors
            // to (1, -1, 0).
            shift.x = Math.floor(shift.x);
            shift.y = Math.floor(shift.y);
            shift.z = Math.floor(shift.z);
            // Converts that whole-cell offset back to Cartesian, so subtracting it below moves the
            // centroid to fractional (0.3, 0.8, 0.7) in the example.
            fractToCart.transform(shift, shift);
            shifts.add(shift);
        }
        for (int i = 0; i < atoms.size(); i++) {

            float[] position = positions.get(i);
            int resID = atoms.get(i).resID;
            Vector3d shift = shifts.get(resID);
            // Every atom of a residue gets the same shift, so bond lengths inside the residue stay
            // unchanged.
            position[0] -= shift.x;
            position[1] -= shift.y;
            position[2] -= shift.z;
            positions.set(i, position);
        }
        // Counts per resID, for example {12, 12} for two residues of 12 atoms.
        return numAtoms;

    }

    void setContacts(Vector<Contact> contacts) {
        this.contacts = contacts;
    }

    Vector<Contact> getContacts() {
        return this.contacts;
    }

    /**
     * Set the parallelepiped of the crystal from the cell parameters.
     *
     *
     * @param a - cell length a
     * @param b - cell length b
     * @param c - cell length c
     * @param alpha - cell angle alpha
     * @param beta - cell angle beta
     * @param gamma - cell angle gamma
     */
    void setParallelEpiped(Float a, Float b, Float c, Float alpha, Float beta, Float gamma) {
        // Builds the cell from the six parameters and stores its eight corners as Cartesian
        // vectors, clearing any earlier corners.
        ParallelEpiped pe = new ParallelEpiped(a.floatValue(),
                b.floatValue(), c.floatValue(),
                alpha.floatValue(), beta.floatValue(), gamma.floatValue());
        // Corner order is origin, a, a+b, b, c, a+c, a+b+c, b+c, so indices 1, 3 and 4 are the
        // cell vectors a, b and c.
        Vector3PE v3PE = new Vector3PE(0.0, 0.0, 0.0);
        Vector3d v3D = pe.transform2Cart(v3PE);
        epipedVertices.clear();
        epipedVertices.addElement(v3D);

        v3PE = new Vector3PE(1.0, 0.0, 0.0);
        v3D = pe.transform2Cart(v3PE);
        epipedVertices.addElement(v3D);

        v3PE = new Vector3PE(1.0, 1.0, 0.0);
        v3D = pe.transform2Cart(v3PE);
        epipedVertices.addElement(v3D);

        v3PE = new Vector3PE(0.0, 1.0, 0.0);
        v3D = pe.transform2Cart(v3PE);
        epipedVertices.addElement(v3D);

        v3PE = new Vector3PE(0.0, 0.0, 1.0);
        v3D = pe.transform2Cart(v3PE);
        epipedVertices.addElement(v3D);

        v3PE = new Vector3PE(1.0, 0.0, 1.0);
        v3D = pe.transform2Cart(v3PE);
        epipedVertices.addElement(v3D);

        v3PE = new Vector3PE(1.0, 1.0, 1.0);
        v3D = pe.transform2Cart(v3PE);
        epipedVertices.addElement(v3D);

        v3PE = new Vector3PE(0.0, 1.0, 1.0);
        v3D = pe.transform2Cart(v3PE);
        epipedVertices.addElement(v3D);
    }

    /**
     *
     * Builds the list of contacts between the molecules of a crystal
     * structure; returns false if the structure is skipped.
     */
    boolean setContactList(int nAtoms, //Anzahl der Atome für die äußere Schleife
            int nResidues, //Anzahl der Residuen
            Vector<Contact> contactList, //zu erzeugende Kontaktliste
            Potential potential) { //Potential mit Parametern

        // Appends to contactList without clearing it. The result and the reasons appended to title
        // tell the caller whether the structure is kept.
        String info = "INFO:    " + title + " \t";
        boolean toOutput = true; //flag whether this structure is kept
        Vector<Contact> contactVector = new Vector<Contact>();
        Matrix3d fractToCart = new Matrix3d();
        // cartToFract is replaced temporarily and put back before the final return. With no space
        // group, the scaled identity makes fractional coordinates tiny: x = 20 becomes 0.0002.
        Matrix3d cartToFractTmp = cartToFract;
        if (spacegroup <= 0) {
            cartToFract = new Matrix3d(1.e-5, 0, 0, 0, 1.e-5, 0, 0, 0, 1.e-5);
        }
        fractToCart.invert(cartToFract);
        // Fractional coordinates are computed once here, so the pair loops below only need
        // differences.
        Vector3d[] fractional = new Vector3d[atoms.size()];
        for (int i = 0; i < atoms.size(); i++) {
            float[] coords = positions.get(i);
            Vector3d tmp_vec = new Vector3d(coords[0], coords[1], coords[2]);
            cartToFract.transform(tmp_vec, tmp_vec);
            fractional[i] = tmp_vec;
        }
        boolean[] isH = new boolean[atoms.size()];
        for (int i = 0; i < atoms.size(); i++) {
            String atomName = atoms.get(i).atomName;
            isH[i] = atomName.equals("H ") || atomName.equals("D");
        }
        int[] resID = new int[atoms.size()];
        for (int i = 0; i < atoms.size(); i++) {
            resID[i] = atoms.get(i).resID;
        }

        if (toOutput) {
            // Looks at every bond before deciding, so all bonds whose contact has the shift flag
            // set go into contactList, each in both directions with opposite distance vectors.
            for (int i = 0; i < bondList.length; i++) {
                for (int i_bond = 0; i_bond < bondList[i].length; i_bond++) {
                    int index_j = bondList[i][i_bond];
                    Contact contact = new Contact(index_j, i);
                    contact.setDistance3d(fractional[i], fractional[index_j], fractToCart);
                    if (contact.shift) {  //a bond contact out of the cell
                        toOutput = false;
                        Contact contact1 = new Contact(i, index_j);
                        contact1.distance = contact.distance;
                        contact1.distance3d = new Vector3d(contact.distance3d);
                        contactList.add(contact1);
                        contact.distance3d.negate();
                        contactList.add(contact);
                    }
                }
            }
            // A bonded pair with the shift flag means the bonded network reaches into another
            // cell; the structure is marked as a polymer in title and false is returned here.
            if (!toOutput) {
                String message_detailed = "WARNING " + title
                        + " is a polymer, crystal skipped.";
                System.err.println(message_detailed);
                title = title + " polymer ";
                return toOutput;
            }
        }
        // Only pairs closer than this cutoff are scored; energyLatticeCalc starts again from zero
        // on every call.
        double cutOff = 7;
        energyLatticeCalc = 0.0;
        // i runs over the first nAtoms reference atoms and j over all later atoms, so each
        // unordered pair is scored once. A pair counts only if the two atoms lie in different
        // residues or in different cells.
        for (int i = 0; i < nAtoms; i++) {
            int type_i = getAtom(i).type;
            for (int j = i + 1; j < atoms.size(); j++) {
                int type_j = getAtom(j).type;
                Contact contact1 = new Contact(i, j);
                contact1.setDistance3d(fractional[i], fractional[j], fractToCart);
                if ((resID[i] != resID[j] || contact1.shift) && contact1.distance < cutOff) {
                    contactVector.addElement(contact1);
                    contact1.setEnergy(contact1.distance, type_i, type_j, potential);
                    energyLatticeCalc += contact1.energy;
                    if (contact1.shift) {
                        // A pair with the shift flag whose partner is also a reference atom is
                        // added again in reverse with the same energy, so both directions add to
                        // energyLatticeCalc.
                        if (j < nAtoms) { //reverse contact to a molecule in the reference cell
                            Contact contact2 = new Contact(j, i);
                            contact2.distance = contact1.distance;
                            contact2.distance3d.negate(contact1.distance3d);
                            contact2.energy = contact1.energy;
                            contact2.shift = contact1.shift;
                            contactVector.addElement(contact2);
                            energyLatticeCalc += contact2.energy;
                        }
                    }
                }
            }
        }

        // check for clashes between atoms of the same element
        toOutput = toOutput && checkDistance(contactVector, 1.89, "H ", contactList);
        // Runs the clash checks in order H, D, C, O; once one returns false, the && skips the
        // later checks, so only the first failing element is reported and listed. Names are
        // matched with their padding, for example "C ".
        toOutput = toOutput && checkDistance(contactVector, 1.89, "D ", contactList);
        toOutput = toOutput && checkDistance(contactVector, 2.44, "C ", contactList);
        toOutput = toOutput && checkDistance(contactVector, 1.89, "O ", contactList);

        // sort by descending energy
        Comparator<Contact> energyComparator = (c1, c2) -> Double.compare(c2.energy, c1.energy);
        // Sorted by descending energy, so the most repulsive contacts come first and the most
        // attractive ones last.
        contactVector.sort(energyComparator);

        // check for strong destabilizing interactions
        boolean addStrongInteractions = true;
        if (toOutput) {
            // Because of the sort, the loop can stop at the first contact with energy 10 or less;
            // every earlier contact is reported and added to contactList.
            for (int l = 0; l < contactVector.size(); l++) {
                int i = contactVector.get(l).index_i;
                int j = contactVector.get(l).index_j;
                double energyPair = contactVector.get(l).energy;
                if (energyPair > 10.0) {// destabilisierende Kontakte doch mit Ausgeben
                    double r = contactVector.get(l).distance;
                    contactList.add(contactVector.get(l));
// Störkontakte nur warnen, trotzdem als Struktur klassifizieren ...
                    int index1, index2;
                    // Orders the pair by atomNumber so the lighter element comes first in the
                    // message and in the bondDistances lookup.
                    if (this.getAtom(i).atomNumber
                            < this.getAtom(j).atomNumber) {
                        index1 = i;
                        index2 = j;
                    } else {
                        index2 = i;
                        index1 = j;
                    }
                    int atomNumber1 = this.getAtom(index1).atomNumber;
                    int atomNumber2 = this.getAtom(index2).atomNumber;
                    String typeName1 = AtomTables.shortAtomTypes[getAtom(index1).type];
                    String typeName2 = AtomTables.shortAtomTypes[getAtom(index2).type];
                    // Relative excess over the tabulated bond distance in percent: a table value
                    // of 1.5 and r = 3.0 give (1 - 0.5) * 100 = 50.
                    double r_rel = (1 - AtomTables.bondDistances[atomNumber1][atomNumber2] / r) * 100;
                    String message = "has a strong destabilizing interaction between, "
                            + "check structure."
                            + "G = " + String.format("%.1f", energyPair) + " "
                            + typeName1 + "..." + typeName2 + ": " + title + " "
                            + String.format("%.2f", r + 0.005) + " ( "
                            + String.format("%.1f", r_rel) + " %) ";
                    System.err.println(info + message);
                    // A strong repulsive contact keeps the structure, but the lists of most
                    // repulsive and most attractive contacts below are then not added.
                    addStrongInteractions = false;
                } else {// !strong destabilizing Energy
                    break;
                }
            } // for l
        } //if (toOutput)

        // add the nVisible most repulsive and the nVisible most attractive contacts
        int nVisible = nResidues * 4;

        if (addStrongInteractions && toOutput) {
            // Adds the nVisible highest-energy contacts, then the nVisible lowest ones. With 5
            // contacts and nVisible = 4, indices 0 to 3 and then 1 to 4 are added, so contacts 1
            // to 3 appear twice.
            int l_end = Integer.min(nVisible, contactVector.size());
            for (int l = 0; l < l_end; l++) {
                contactList.add(contactVector.get(l));
            }
            for (int l = Integer.max(0, contactVector.size() - nVisible);
                    l < contactVector.size(); l++) {
                contactList.add(contactVector.get(l));
            }
        }
        // The saved matrix is put back, undoing the replacement made for spacegroup <= 0.
        cartToFract = cartToFractTmp;
        // A positive total is only reported, per reference atom and per residue, together with the
        // atom types present; the result is still true.
        if (toOutput && energyLatticeCalc > 0) {
            String stringTypes = writeType(atoms);
            String message;
            message = "lattice energy positiv: \t"
                    + "energy/atom " + String.format("%.2f", energyLatticeCalc / nAtoms)
                    + "\tenergy/molecule " + String.format("%.1f", energyLatticeCalc / residues)
                    + "\tcutOff " + cutOff + stringTypes;

            System.err.println(info + message + " ");
        }

        return toOutput;
    } // setContactList

    /**
     * determine the center of a list of points
     *
     */
    public Vector3d centerOf(ArrayList<Vector3d> v3d) { // calculates center for a set of Points

        // Arithmetic mean of the points; an empty list gives a float scale of infinity and NaN
        // components.
        Vector3d center = new Vector3d(0, 0, 0);
        for (int i = 0; i < v3d.size(); i++) {
            Vector3d vec = v3d.get(i);
            center.add(vec);
        }
        float scale = 1.f / v3d.size();
        center.scale(scale);
        return center;
    } // public Vector3d centerOf(ArrayList<Vector3d> v3d)

    /**
     * fill in the atom Type given the atom Names and the bond list
     */
    boolean setType(int[][] bondList, Vector<Atom> atoms) { // fills the types of atoms

        // Builds a type key for each atom from its padded name, its bond count and its neighbours,
        // then looks the key up in AtomTables.shortAtomTypes. Returns false at the first atom it
        // cannot type; atoms before that one keep their new type.
        String[] atomname = new String[atoms.size()];
        String[] atomname_tmp = new String[atoms.size()];
        boolean flagType = true;
        int[] n_bonds = new int[atoms.size()];
        for (int i = 0; i < atoms.size(); i++) {
            atomname[i] = atoms.get(i).atomName;
            atomname_tmp[i] = atoms.get(i).atomName;
            n_bonds[i] = bondList[i].length;
        }

        // append the number of bonds to the atom name
        for (int i = 0; i < atoms.size(); i++) {

            // The bond count is appended to the name: a three-bonded "C " becomes "C 3".
            atomname_tmp[i] = atomname[i] + n_bonds[i];
        }
        // carboxylate, nitrate, phosphate, sulfate
        for (int i = 0; i < atoms.size(); i++) {
            String name1 = atomname_tmp[i];
            // Counts neighbours whose key is "O 1", meaning an oxygen with a single bond: a "C 3"
            // with two such neighbours becomes "CO2-".
            if ("C 3".equals(name1) || "N 3".equals(name1)
                    || "P 4".equals(name1) || "S 4".equals(name1)) {
                int n_o1 = 0;
                for (int j = 0; j < bondList[i].length; j++) {
                    // Bindungspartner mit genau einem Kontakt
                    if ("O 1".equals(atomname_tmp[bondList[i][j]])) {
                        n_o1++;
                    }
                }

                if ("C 3".equals(name1) && n_o1 >= 2) {
                    atomname_tmp[i] = "CO2-";
                } else if ("N 3".equals(name1) && n_o1 >= 3) {
                    atomname_tmp[i] = "NO3-";
                } else if ("P 4".equals(name1) && n_o1 >= 2) {
                    atomname_tmp[i] = "PO4-";
                } else if ("S 4".equals(name1) && n_o1 >= 3) {
                    atomname_tmp[i] = "SO4-";
                }
            }
        }
        // types depending on the names of the first neighbouring atoms
        for (int i = 0; i < atoms.size(); i++) {
            // name2 and name3 are the raw names of the first two partners in the row, which is why
            // createBondList sorts each row first.
            String name1 = atomname_tmp[i];
            String name2 = null;
            String name3 = null;
            if (n_bonds[i] >= 1) {
                name2 = atomname[bondList[i][0]];
            }
            if (n_bonds[i] >= 2) {
                name3 = atomname[bondList[i][1]];
            }
            if ("H 1".equals(name1) && ("C ".equals(name2)
                    || "N ".equals(name2) || "O ".equals(name2))
                    || "D 1".equals(name1) && ("C ".equals(name2)
                    || "N ".equals(name2) || "O ".equals(name2))
                    || "C 1".equals(name1) && ("C ".equals(name2)
                    || "N ".equals(name2))
                    || "N 1".equals(name1) && ("C ".equals(name2)
                    || "N ".equals(name2) || "O ".equals(name2))
                    || "O 1".equals(name1) && ("C ".equals(name2)
                    || "N ".equals(name2))) {
                // A single-bonded atom on C, N or O gets its partner's name appended: an H bonded
                // to a C becomes "H C ", which the lookup below turns into "HC".
                atomname_tmp[i] = atomname[i] + name2;
            } else if ("O 2".equals(name1) && ("H ".equals(name2)
                    || "D ".equals(name2)) && ("H ".equals(name3) || "D "
                    .equals(name3))) {
                // An oxygen with two bonds, both to H or D, is typed as water.
                atomname_tmp[i] = "OH2";
            }
        }
        for (int i = 0; i < atoms.size(); i++) {
            flagType = false;
            // First try: the full key with spaces removed, so "C 4" is looked up as "C4".
            String s = atomname_tmp[i].replace(" ", ""); // C 4 ist vierfach gebunden C, entfernt Leerzeichen
            for (int j = 0; j < AtomTables.shortAtomTypes.length; j++) {
                if (s.equals(AtomTables.shortAtomTypes[j])) {
                    atoms.get(i).type = j;
                    flagType = true;
                    break;
                }
            } // for j
            if (!flagType) { // wenn Typ nicht zugeordnet wird, wird dieser auf 2 Zeichen gekürzt und dann passend zugewiesen
                // Second try: the first two characters of the key, spaces kept, so "N 4" tries "N
                // ".
                s = atomname_tmp[i].substring(0, 2);
                for (int j = 0; j < AtomTables.shortAtomTypes.length; j++) {
                    if (s.equals(AtomTables.shortAtomTypes[j])) {
                        atoms.get(i).type = j;
                        flagType = true;
                        break;
                    }
                } // for j
            } // if (!flagType) 
            if (!flagType) {
                // Last try: the first character alone.
                s = atomname_tmp[i].substring(0, 1);
                for (int j = 0; j < AtomTables.shortAtomTypes.length; j++) {
                    if (s.equals(AtomTables.shortAtomTypes[j])) {
                        atoms.get(i).type = j;
                        flagType = true;
                        break;
                    }
                }
            } // if (!flagType) 
            // Stops at the first untypeable atom and records the failing key in title; later atoms
            // keep their earlier type.
            if (!flagType) {
                String warning = "WARNING: " + title + " \t";
                String message = "assignment of atom type failed (atomtype= " + atomname_tmp[i] + "), structure skipped.";
                System.err.println(warning + message);
                title = title + " unkown atom type " + atomname_tmp[i];
                flagType = false;
                return flagType;
            }
        } // for int i
        return flagType;
    } // boolean setType(int[][] bondList, Vector<Atom> atoms)

    /**
     * return euclidean distance between two arrays of float[3]
     *
     *
     * @param first -
     * @param second -
     * @return - distance
     */
    private double distance(float[] first, float[] second) {
        // Sums over first.length, so second must be at least as long.
        double result = 0;
        for (int i = 0; i < first.length; i++) {
            float diff = first[i] - second[i];
            result += diff * diff;
        }
        result = Math.sqrt(result);
        return result;
    }

    private String writeType(Vector<Atom> atoms) {
        // Counts the atoms per type index and lists each present type name once, in table order;
        // types must be valid indices into shortAtomTypes.
        int[] types = new int[AtomTables.shortAtomTypes.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = 0;
        }
        for (int i = 0; i < atoms.size(); i++) {
            types[atoms.elementAt(i).type]++;
        }
        String result = " atom types";
        for (int i = 0; i < types.length; i++) {
            if (types[i] > 0) {

                result = result + " " + AtomTables.shortAtomTypes[i];
            }
        }
        return result;
    }

    /**
     * Fills the ResID of atoms from the bond list and moves bonded atoms
     * next to each other across the cell boundaries.
     *
     */
    void setResID() { // fills the ResID of atoms

        // Each atom starts as its own residue, numbered by its index.
        for (int i = 0; i < atoms.size(); i++) {// set initial ResIDs
            atoms.elementAt(i).resID = i;
        }
        int changes;
        // Repeats until nothing changes, passing the lower resID from each atom to the partners in
        // its row; each bonded group ends with its smallest atom index. Propagation runs only
        // along rows, so a bond should appear in both partners' rows.
        do {
            changes = 0;
            for (int i = 0; i < atoms.size(); i++) {
                for (int j = 0; j < bondList[i].length; j++) {
                    int index = bondList[i][j];
                    if (atoms.elementAt(index).resID > atoms.elementAt(i).resID) {
                        atoms.elementAt(index).resID = atoms.elementAt(i).resID;
                        changes++;
                    }
                }
            }
        } while (changes > 0);
        // second part: add the consecutive number starting with 0
        residues = 0;
        // Renumbers the groups in order of first appearance: ids 0, 0, 2, 2 become 0, 0, 1, 1. A
        // new number is never larger than the atom index where its group first appears, so it
        // cannot collide with a group not yet renumbered.
        for (int i = 0; i < atoms.size(); i++) {
            if (atoms.elementAt(i).resID > residues) {
                residues++;
                int resIDTmp = atoms.elementAt(i).resID;
                for (int j = i; j < atoms.size(); j++) {
                    if (atoms.elementAt(j).resID == resIDTmp) {
                        atoms.elementAt(j).resID = residues;
                    }
                }
            }
        }
        // Turns the highest resID into a count; an empty atom list still gives 1.
        residues++;

        // cartToFract must be set and invertible.
        Matrix3d fractToCart = new Matrix3d(cartToFract);
        fractToCart.invert();
        int numAtoms = atoms.size();
        boolean[] isPlaced = new boolean[numAtoms];
        for (int i = 0; i < isPlaced.length; i++) {
            isPlaced[i] = false;
        }
        // the first atom of each residue stays in place
        int nPlaced = 0;
        // The lowest-index atom of each residue is the fixed starting point; its partners are
        // placed relative to it.
        for (int iResID = 0; iResID < residues; iResID++) {
            for (int i = 0; i < numAtoms; i++) {
                if (getAtom(i).resID == iResID) {
                    isPlaced[i] = true;
                    nPlaced = nPlaced + 1;
                    break;
                }
            }
        }
        // Spreads outward along bonds from placed atoms and stops when every atom is placed. Each
        // atom is counted once thanks to isPlaced, and every atom must be reachable through the
        // bond rows from the first atom of its residue.
        do {
            for (int i = 0; i < numAtoms; i++) {
                float[] position_i = positions.get(i);
                for (int k = 0; k < bondList[i].length; k++) {
                    int j = bondList[i][k];
                    if (!isPlaced[j] && isPlaced[i]) {
                        float[] position_j = positions.get(j);
                        Vector3d r3d = new Vector3d(position_j[0] - position_i[0],
                                position_j[1] - position_i[1], position_j[2] - position_i[2]);
                        cartToFract.transform(r3d, r3d);
                        // A fractional bond vector longer than half a cell in any axis is replaced
                        // by the nearest image.
                        if (Math.abs(r3d.x) > 0.5 || Math.abs(r3d.y) > 0.5 || Math.abs(r3d.z) > 0.5) {
                            // Subtracts the nearest whole number: 0.9 becomes 0.9 - floor(1.4) =
                            // -0.1, so the partner moves one cell back next to atom i.
                            r3d.x = r3d.x - Math.floor(r3d.x + 0.5);
                            r3d.y = r3d.y - Math.floor(r3d.y + 0.5);
                            r3d.z = r3d.z - Math.floor(r3d.z + 0.5);
                            fractToCart.transform(r3d, r3d);
                            position_j = new float[]{(float) r3d.x + position_i[0],
                                (float) r3d.y + position_i[1], (float) r3d.z + position_i[2]};
                            positions.set(j, position_j);
                        }
                        // The partner counts as placed even when it is not moved, and later bonds
                        // are measured from its current position.
                        nPlaced++;
                        isPlaced[j] = true;
                    }
                }
            }
        } while (nPlaced < numAtoms);
    }

    /**
     * Inner class, so every constructor that delegates to the 13-argument one reads and extends
     * the enclosing molecule's name lists and tables.
     */
    public class Atom {

        public int serial;
        public int atomNumber;
        public String atomName;
        public String m_strAltLoc;
        public String resName;
        public String chain;
        public int chainIndex;
        /**
         * A boxed Integer, which setResID and the residue loops compare and reassign.
         */
        public Integer resID;
        public String m_strInsertion;
        public float m_fOccupancy;
        public float m_fTemperature;
        public String m_strSegname;
        /**
         * Index into AtomTables.shortAtomTypes, set by setType or by the type-based constructor.
         */
        public int type;
        public String m_strCharge;
        public float m_fRadius;
        public boolean visible = true;

        public Atom(int serial, int number, String name, String loc,
                String residue, String chain, String resid,
                String insertion, float occ, float temp,
                String segname, String symbol, String charge) {
            // Only serial, occupancy and temperature are copied as given. Names are looked up in
            // the molecule's lists, and atomNumber and radius come from the atom name.
            this.serial = serial;
            int tmpindex;
            tmpindex = atomNames.getIndex(name);
            if (tmpindex == -1) {
                tmpindex = atomNames.addName(name, null);
            }
            this.atomName = atomNames.getName(tmpindex);

            // Keeps index 0 of the residue list for the empty name, added before any real residue.
            if (m_nlResNames.size() == 0) {
                m_nlResNames.addName("", null);
            }
            tmpindex = m_nlResNames.getIndex(residue);
            if (tmpindex == -1) {
                tmpindex = m_nlResNames.addName(residue, null);
            }
            this.resName = m_nlResNames.getName(tmpindex);

            tmpindex = m_nlResIDNames.getIndex(resid);
            if (tmpindex == -1) {
                tmpindex = m_nlResIDNames.addName(resid, null);
            }
            // resid must be an integer, possibly padded with spaces; anything else throws
            // NumberFormatException.
            this.resID = Integer.valueOf(resid.trim());

            if (chainNames.size() == 0) {
                chainNames.addName("", null);
            }
            this.chainIndex = chainNames.getIndex(chain);
            if (this.chainIndex == -1) {
                this.chainIndex = chainNames.addName(chain, null);
            }
            this.chain = chainNames.getName(chainIndex);

            tmpindex = m_nlSegNames.getIndex(segname);
            if (tmpindex == -1) {
                tmpindex = m_nlSegNames.addName(segname, null);
            }
            this.m_strSegname = m_nlSegNames.getName(tmpindex);

            // The symbol is only recorded in the molecule's table, not in this atom.
            if (symbols.containsKey(symbol) == false) {
                symbols.put(symbol, symbol);
            }
            if (altLoc.containsKey(loc) == false) {
                altLoc.put(loc, loc);
            }
            m_strAltLoc = altLoc.get(loc);
            if (insertions.containsKey(insertion) == false) {
                insertions.put(insertion, insertion);
            }

            m_strInsertion = insertions.get(insertion);

            this.m_fOccupancy = occ;
            this.m_fTemperature = temp;
            // The element comes from the name through atomNumber; the number argument is not read.
            this.atomNumber = atomNumber(this.atomName);
            this.m_fRadius = atomRadii[atomNumber];
        }

        public Atom(Atom a, int serial, String chain) {
            // The chain string serves as both residue name and chain, and the residue id is "0".
            this(serial, a.atomNumber, a.atomName, "", chain, chain, "0",
                    "", 0.0F, 0.0F,
                    "", "", "");
        }

        public Atom(Atom a) {
            // Copies only these fields and registers nothing in the name lists; serial, occupancy
            // and the other fields keep their defaults.
            this.atomName = a.atomName;
            this.atomNumber = a.atomNumber;
            this.chain = a.chain;
            this.chainIndex = a.chainIndex;
            this.resID = a.resID;
            this.resName = a.resName;
            this.type = a.type;
            this.visible = a.visible;
            this.m_fRadius = a.m_fRadius;
        }

        Atom(int serialNo, String atomName) {
            // Residue id "0" and chain name "atom"; the element is derived from atomName.
            this(serialNo, 0, atomName, "", "", "atom", "0",
                    "", 0.0F, 0.0F, "", "", "");
        }

        Atom(int atomType, int index) {
            // atomType is 1-based here while the stored type is 0-based: atomType 3 reads
            // shortAtomTypes[2] and stores type 2. chainNames must already hold an entry at index.
            String typeName = AtomTables.shortAtomTypes[atomType - 1];
            this.atomNumber = atomNumber(typeName);
            this.atomName = AtomTables.shortAtomNames[this.atomNumber - 1];
            this.chainIndex = this.resID = index;
            this.resName = this.chain = chainNames.getName(index);
            this.type = atomType - 1;
            this.visible = true;
            this.m_fRadius = atomRadii[atomNumber];
        }

        public void setChain(String residue) {
            // Registers the chain name if it is new, then stores the index and the given string.
            this.chainIndex = chainNames.getIndex(residue);
            if (this.chainIndex == -1) {
                this.chainIndex = chainNames.addName(residue, null);
            }
            this.chain = residue;
        }

        public void print() {
            // Prints to standard output, unlike print() of the molecule, which uses standard
            // error.
            System.out.println("serial = " + serial + ", atom name = "
                    + atomName + ", chain = " + chainIndex);
        }

        private int atomNumber(String s) {
            // Pads the name to at least two characters and compares its first two with
            // shortAtomNames, returning the 1-based index. "CL1" tries "CL"; if that fails, it
            // tries the first letter plus a space, "C ". Without a match it returns 1.
            if (s.length() < 2) {
                s = s + " ";
            }
            s = s.substring(0, 2);
            for (int i = 0; i < AtomTables.shortAtomNames.length; i++) {
                if (s.equals(AtomTables.shortAtomNames[i])) {
                    return i + 1;
                }
            }
            s = s.substring(0, 1) + " ";
            for (int i = 0; i < AtomTables.shortAtomNames.length; i++) {
                if (s.equals(AtomTables.shortAtomNames[i])) {
                    return i + 1;
                }
            }
            if (s.equals("T ")) {
                return 1;
            }
            return 1;
        }
    }

    public final void addNewParallelEpipedVertex(Vector3d v3d) {
        // Appends after any existing corners, while setParallelEpiped clears the list first.
        epipedVertices.add(v3d);
    }

    public Vector3d getParallelEpipedVertex(int i) {
        // Index 0 to 7, in the corner order set by setParallelEpiped.
        return epipedVertices.elementAt(i);
    }

    public void printDistances() {
        // Prints, for each atom, the sum of squared coordinate differences to every later atom, in
        // the default locale with three decimals; the rows get shorter down to an empty last row.
        int n_atoms = this.numAtoms();
        NumberFormat nf = NumberFormat.getNumberInstance();
        DecimalFormat df = (DecimalFormat) nf;
        String s = "##0.000";
        df.applyPattern(s);
        for (int i = 0; i < n_atoms; i++) {
            for (int j = i + 1; j < n_atoms; j++) {
                float[] p1 = this.getPosition(i);
                float[] p2 = this.getPosition(j);
                System.out.print(df.format(Math.pow(p1[0] - p2[0], 2) + Math.pow(p1[1] - p2[1], 2)
                        + Math.pow(p1[2] - p2[2], 2)) + " ");
            }
            System.out.println();
        }
    }

    public void writeAsCssr(PrintStream cssrPrintStream) {
        // Needs the eight corners from setParallelEpiped. Writes two cell lines, a count line, the
        // title, one line per atom and one "#" line per contact. Every padded field must fit its
        // width, or the blanks.substring call gets a negative length and throws.
        Vector3f vectorA = new Vector3f(epipedVertices.elementAt(1));
        Vector3f vectorB = new Vector3f(epipedVertices.elementAt(3));
        Vector3f vectorC = new Vector3f(epipedVertices.elementAt(4));
        String blanks = "                                        ";
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        DecimalFormat df = (DecimalFormat) nf;
        String s = "##0.000";
        df.applyPattern(s);
        String abc = "                                      ";
        // Lengths of a, b and c are right-aligned in 8 columns with three decimals, in the US
        // locale so the decimal point is always a dot.
        String sa = df.format(vectorA.length());
        sa = blanks.substring(0, 8 - sa.length()) + sa;

        String sb = df.format(vectorB.length());
        sb = blanks.substring(0, 8 - sb.length()) + sb;

        String sc = df.format(vectorC.length());
        sc = blanks.substring(0, 8 - sc.length()) + sc;

        abc = abc + sa + sb + sc;
        cssrPrintStream.println(abc);

        String alphaBetaGamma = "                     ";
        // Alpha is the angle between c and b, beta between c and a, gamma between a and b,
        // converted from radians to degrees.
        String sAlpha = df.format((float) (180.0F * vectorC.angle(vectorB) / Math.PI));
        sAlpha = blanks.substring(0, 8 - sAlpha.length()) + sAlpha;

        String sBeta = df.format((float) (180.0F * vectorC.angle(vectorA) / Math.PI));
        sBeta = blanks.substring(0, 8 - sBeta.length()) + sBeta;

        String sGamma = df.format((float) (180.0F * vectorA.angle(vectorB) / Math.PI));
        sGamma = blanks.substring(0, 8 - sGamma.length()) + sGamma;

        alphaBetaGamma = alphaBetaGamma + sAlpha + sBeta + sGamma + "    SPGR ="
                + blanks.substring(0, 3 - String.valueOf(spacegroup).length()) + String.valueOf(spacegroup);
        cssrPrintStream.println(alphaBetaGamma);

        // With six or more digits, only the message is printed and the method returns after the
        // two cell lines. Five digits get one column less padding.
        String na = String.valueOf(numAtoms());
        if (na.length() > 5) {
            System.out.println("Too many atoms (more than 100000)");
            return;
        } else if (na.length() == 5) {
            na = blanks.substring(0, 5 - na.length()) + na + "  0 Created by FlexCryst";
        } else {
            na = blanks.substring(0, 4 - na.length()) + na + "   0 Created by FlexCryst";
        }
        cssrPrintStream.println(na);
        cssrPrintStream.println(title);
// get the transformation matrix to fractional Coordinates
        Matrix3d fractToCart = new Matrix3d(
                getParallelEpipedVertex(1).x, getParallelEpipedVertex(3).x, getParallelEpipedVertex(4).x,
                getParallelEpipedVertex(1).y, getParallelEpipedVertex(3).y, getParallelEpipedVertex(4).y,
                getParallelEpipedVertex(1).z, getParallelEpipedVertex(3).z, getParallelEpipedVertex(4).z);
        // Uses the matrix built from the cell vectors, not the cartToFract field.
        Matrix3d cartToFractLocal = new Matrix3d();
        cartToFractLocal.invert(fractToCart);
        int[][] nbrList = getBondList();
        // More than 9999 rows cannot fit the four-column partner fields, so bonds are not written.
        if ((nbrList.length) > 9999) {
            nbrList = null;
        }
        for (int i = 0; i < this.numAtoms(); i++) {
            // Atom numbers wrap at 10000, and the name gets serial % 1000 appended, for example
            // "C" and serial 12 give "C12" padded to five columns.
            String nr = String.valueOf((i + 1) % 10000);
            nr = blanks.substring(0, 4 - nr.length()) + nr;

            String name = this.getAtom(i).atomName.trim()
                    + (this.getAtom(i).serial % 1000);
            name = name
                    + blanks.substring(0, 5 - name.length());

            // The pattern is set again on each atom because the charge step below switches it back
            // to three decimals.
            s = "##0.00000";
            df.applyPattern(s);
            cssrPrintStream.print(nr + " " + name + " ");
            float[] coords = positions.elementAt(i);
            Vector3d fractionalElement = new Vector3d();
            Vector3d tmp_vec = new Vector3d(coords[0], coords[1], coords[2]);
            // Fractional coordinates are right-aligned in 9 columns with five decimals.
            cartToFractLocal.transform(tmp_vec, fractionalElement);
            String sx = df.format(fractionalElement.x);
            String sy = df.format(fractionalElement.y);
            String sz = df.format(fractionalElement.z);
            sx = blanks.substring(0, 9 - sx.length()) + sx;
            sy = blanks.substring(0, 9 - sy.length()) + sy;
            sz = blanks.substring(0, 9 - sz.length()) + sz;

            cssrPrintStream.print(sx + " " + sy + " " + sz + " ");
            if (nbrList != null) {
                int[] nbr = nbrList[i];
                String sbonds = "";
                // Partners are written 1-based in four columns and padded with zeros to eight
                // slots; a row with more than eight partners is written in full.
                for (int k = 0; k < nbr.length; k++) {
                    String nb = String.valueOf(nbr[k] + 1);
                    sbonds = sbonds + blanks.substring(0, 4 - nb.length()) + nb;
                }
                for (int k = nbr.length; k < 8; k++) {
                    sbonds = sbonds + "   0";
                }
                s = "##0.000";
                df.applyPattern(s);
                // The charge column is always 0.000.
                String scharge = df.format(0);
                scharge = blanks.substring(0, 8 - scharge.length()) + scharge;
                cssrPrintStream.println(sbonds + scharge);
            } else {
                cssrPrintStream.println();
            }

        } // for i
        // A null contact vector is treated as empty.
        int numberOfContacts = 0;
        if (contacts == null) {
            numberOfContacts = 0;
        } else {
            numberOfContacts = contacts.size();
        }
        for (int i = 0; i < numberOfContacts; i++) {
            String s2 = "# ";
            s2 = s2 + " " + String.valueOf(contacts.elementAt(i));
            cssrPrintStream.println(s2);
        } // end for (...numberOfContacts...)
    } // end writeAsCssr(...)

    /**
     * Set the timesteps of the molecule.
     *
     *
     * @param timesteps - the timesteps, type of timesteps[timestep][atomn] =
     * float[3]
     */
    public void setTimesteps(float[][][] timesteps) {
        this.timesteps = timesteps;
    }

    /**
     * Get the timesteps of the molecule.
     *
     *
     * @return - the timesteps of the molecule, the type of timsteps[timesteps][atomn] = float[3]
     */
    public float[][][] getTimesteps() {
        return timesteps;
    }

    /**
     * Marks the atoms whose name equals atomName exactly, padding included, then finds contacts
     * between two marked atoms closer than r_min. Each such contact goes to contactList, the
     * smallest distance is reported, and title records the clash. Example: two "O " atoms 1.50
     * apart with r_min 1.89 give false.
     */
    private boolean checkDistance(Vector<Contact> contactVector, double r_min,
            String atomName, Vector<Contact> contactList) {

        boolean[] isAtomName = new boolean[atoms.size()];
        for (int i = 0; i < atoms.size(); i++) {
            String atomName_i = atoms.get(i).atomName;
            isAtomName[i] = atomName_i.equals(atomName);
        }

        boolean toOutput = true;
        if (toOutput) {
            double r_clash = r_min;
            for (int l = 0; l < contactVector.size(); l++) {
                int i = contactVector.get(l).index_i;
                int j = contactVector.get(l).index_j;
                double r = contactVector.get(l).distance;
                if (isAtomName[i] && isAtomName[j] && r < r_min) {
                    toOutput = false;
                    if (r < r_clash) {
                        r_clash = r;
                    }
                    contactList.add(contactVector.get(l));
                }
            }
            String warning = "WARNING: " + title + " \t";
            if (!toOutput) {
                String string = atomName + "..." + atomName;
                String message = "has a clash between " + string + " ("
                        + String.format("%.2f", r_clash) + " < " + (float) r_min + "), crystal skipped.";
                System.err.println(warning + message);
                title = title + ": " + string + " clashes ";
            }

        }
        return toOutput;
    }

    static float r_second(Vector3d first, Vector3d second, Matrix3d fractToCart) {
        // Works on a difference of fractional coordinates: rint removes whole cells, leaving each
        // component in -0.5 to 0.5.
        Vector3d distance3d = new Vector3d(first);
        distance3d.sub(second);
        Vector3d r_int = new Vector3d(
                Math.rint(distance3d.x),
                Math.rint(distance3d.y),
                Math.rint(distance3d.z));
        distance3d.sub(r_int);
        // The component with the largest magnitude is then moved one cell the other way: (0.3,
        // 0.1, -0.05) becomes (-0.7, 0.1, -0.05). On a tie between x and y or z, the y or z branch
        // is taken, and the Cartesian length of the result is returned.
        if (Math.abs(distance3d.x) > Math.abs(distance3d.y)
                && Math.abs(distance3d.x) > Math.abs(distance3d.z)) {
            distance3d.x = distance3d.x - Math.signum(distance3d.x);
        } else if (Math.abs(distance3d.y) > Math.abs(distance3d.z)) {
            distance3d.y = distance3d.y - Math.signum(distance3d.y);
        } else {
            distance3d.z = distance3d.z - Math.signum(distance3d.z);
        }
        fractToCart.transform(distance3d, distance3d);
        return (float) distance3d.length();
    }

} // end class Molecule
