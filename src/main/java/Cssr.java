/**
 * Holds one structure's cell, atoms, bonds and contacts. The per-atom arrays start null until
 * setNumberOfAtoms allocates them, with eight bond slots per atom, and that method does not set
 * n_atoms.
 */
class Cssr {

    String name;
    float[] translations = new float[3];
    float[] angles = new float[3];
    float[] charge = null;
    float[][] coordinates = null;
    float energy, density;
    int spacegroup, n_atoms, n_contacts, setting;
    int[][] bonds = null;
    String[] atomname = null;
    float[][] contacts = new float[11][12];

    public void setNumberOfAtoms(int n_atoms) {
        charge = new float[n_atoms];
        coordinates = new float[n_atoms][3];
        bonds = new int[n_atoms][8];
        atomname = new String[n_atoms];
    }
}
