/**
 * Element and force-field type tables.
 */
public class AtomTables {

    /**
     * Element symbols by atomic number - 1, two characters: one-letter symbols end in a blank.
     */
    public static final String[] shortAtomNames = {
        "H ", "He", "Li", "Be", "B ", "C ", "N ", "O ", "F ", "Ne",
        "Na", "Mg", "Al", "Si", "P ", "S ", "Cl", "Ar", "K ", "Ca",
        "Sc", "Ti", "V ", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn",
        "Ga", "Ge", "As", "Se", "Br", "Kr", "Rb", "Sr", "Y ", "Zr",
        "Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In", "Sn",
        "Sb", "Te", "I ", "Xe", "Cs", "Ba", "La", "Ce", "Pr", "Nd",
        "Pm", "Sm", "Eu", "Gd", "Tb", "Dy", "Ho", "Er", "Tm", "Yb",
        "Lu", "Hf", "Ta", "W ", "Re", "Os", "Ir", "Pt", "Au", "Hg",
        "Tl", "Pb", "Bi", "Po", "At", "Rn", "Fr", "Ra", "Ac", "Th",
        "Pa", "U ", "Np", "Pu", "Am", "Cm", "Bk", "Cf", "Es", "Fm",
        "Md", "No", "Lr", "Rf", "Db", "Sg", "Bh", "Hs", "Mt", "Ds"
    };

    /**
     * Covalent radii in Angstrom by atomic number - 1; heavier elements take the last value.
     */
    private static final float[] covalentRadii = {
        0.31f, 0.28f, 1.28f, 0.96f, 0.84f, 0.76f, 0.71f, 0.66f, 0.57f, 0.58f,
        1.66f, 1.41f, 1.21f, 1.11f, 1.07f, 1.05f, 1.02f, 1.06f, 2.03f, 1.76f,
        1.70f, 1.60f, 1.53f, 1.39f, 1.39f, 1.32f, 1.26f, 1.24f, 1.32f, 1.22f,
        1.22f, 1.20f, 1.19f, 1.20f, 1.20f, 1.16f, 2.20f, 1.95f, 1.90f, 1.75f,
        1.64f, 1.54f, 1.47f, 1.46f, 1.42f, 1.39f, 1.45f, 1.44f, 1.42f, 1.39f,
        1.39f, 1.38f, 1.39f, 1.40f, 2.44f, 2.15f, 2.07f, 2.04f, 2.03f, 2.01f,
        1.99f, 1.98f, 1.98f, 1.96f, 1.94f, 1.92f, 1.92f, 1.89f, 1.90f, 1.87f,
        1.87f, 1.75f, 1.70f, 1.62f, 1.51f, 1.44f, 1.41f, 1.36f, 1.36f, 1.32f,
        1.45f, 1.46f, 1.48f, 1.40f, 1.50f, 1.50f, 2.60f, 2.21f, 2.15f, 2.06f,
        2.00f, 1.96f, 1.90f, 1.87f, 1.80f, 1.69f
    };

    /**
     * Force-field types, indexed by Atom.type: the names Molecule.setType builds from the bonds,
     * then the symbol of every element with a covalent radius as the fallback it tries last.
     */
    public static final String[] shortAtomTypes = types(
        "HC", "HN", "HO", "DC", "DN", "DO", "D", "C4", "C3", "C2", "C1",
        "CC", "CN", "CO2-", "N4", "N3", "N2", "N1", "NC", "NN", "NO", "NO3-",
        "O2", "O1", "OC", "ON", "OH2", "P4", "PO4-", "S4", "S2", "S1", "SO4-");

    /**
     * Bond-length limit in Angstrom, indexed by the two atomic numbers counted from 1: the sum of
     * the covalent radii plus 0.4. Row and column 0 stay 0.
     */
    public static final float[][] bondDistances = new float[shortAtomNames.length + 1][shortAtomNames.length + 1];

    static {
        for (int i = 1; i < bondDistances.length; i++) {
            for (int j = 1; j < bondDistances.length; j++) {
                bondDistances[i][j] = radius(i) + radius(j) + 0.4f;
            }
        }
    }

    private static float radius(int atomNumber) {
        return covalentRadii[Math.min(atomNumber, covalentRadii.length) - 1];
    }

    private static String[] types(String... bondTypes) {
        String[] result = new String[bondTypes.length + covalentRadii.length];
        System.arraycopy(bondTypes, 0, result, 0, bondTypes.length);
        for (int i = 0; i < covalentRadii.length; i++) {
            result[bondTypes.length + i] = shortAtomNames[i].trim();
        }
        return result;
    }
}
