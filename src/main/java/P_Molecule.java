class P_Molecule {

    public P_Molecule() {
    } // end of constructor

    /**
     * Copies coordinates, atom numbers and cell vectors into new arrays, but center and motion are
     * shared with the source. The source arrays must hold at least n_atoms entries.
     */
    public P_Molecule(P_Molecule mol_in) {
        name = mol_in.name;
        spacegroup = mol_in.spacegroup;
        n_atoms = mol_in.n_atoms;
        motion = mol_in.motion;
        center = mol_in.center;
        radius = mol_in.radius;

        coordinates = new float[mol_in.n_atoms][3];
        for (int atom = 0; atom < mol_in.n_atoms; atom++) {
            vec_2_vec(mol_in.coordinates[atom], coordinates[atom], 3);
        } // end for
        atomnumber = new int[mol_in.n_atoms];
        System.arraycopy(mol_in.atomnumber, 0, atomnumber, 0, mol_in.n_atoms);

        System.arraycopy(mol_in.a, 0, a, 0, 3);
        System.arraycopy(mol_in.b, 0, b, 0, 3);
        System.arraycopy(mol_in.c, 0, c, 0, 3);
        System.arraycopy(mol_in.o, 0, o, 0, 3);
    } // end of copyconstructor

    /**
     * Takes only the space group and cell vectors. Name and atoms stay unset and coordinates stays
     * null.
     */
    public P_Molecule(Fcrystal fcrystal_in) {
        spacegroup = fcrystal_in.spacegroup;
        System.arraycopy(fcrystal_in.a, 0, a, 0, 3);
        System.arraycopy(fcrystal_in.b, 0, b, 0, 3);
        System.arraycopy(fcrystal_in.c, 0, c, 0, 3);
        System.arraycopy(fcrystal_in.o, 0, o, 0, 3);
    } // end of constructor reading values from Fcrystal

    public final void vec_2_vec(float[] fvec1, float[] fvec2, int n) {
        System.arraycopy(fvec1, 0, fvec2, 0, n);
    } // end of vec_2_vec
    
    String name;
    int n_atoms;        // total number of atoms within molecule
    int spacegroup;     // number of spacegroup
    float[] center = new float[3];          // coordinates of center
    float radius;
    float[][] coordinates;
    int[] atomnumber = null;    // periodic table
    float[] a = new float[3];         //cell-details
    float[] b = new float[3];         //cell-details
    float[] c = new float[3];         //cell-details
    float[] o = new float[3];          //cell-details
    Symop motion = new Symop();        //starting-motion
}
