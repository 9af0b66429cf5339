/*
 * Checks how Crystal expands a Molecule's asymmetric unit by its space group: counts on special
 * positions, image positions, residue numbers, copied bonds and atom types, and the cases of no
 * space group and of an atom beside an inversion centre. pair builds the shared P21/c fixture by
 * converting fractional coordinates to Cartesian with ParallelEpiped, since the molecule stores
 * Cartesian positions.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CrystalTest {

    /** A P21/c cell (a=5, b=6, c=7, beta=100) holding one C-O pair at fractional positions. */
    static Molecule pair() {
        Molecule m = new Molecule();
        m.setParallelEpiped(5f, 6f, 7f, 90f, 100f, 90f);
        m.spacegroup = 14;
        m.residues = 1;
        ParallelEpiped pe = new ParallelEpiped(5, 6, 7, 90, 100, 90);
        // Only z differs, by 0.17, so the atoms lie 0.17 × 7 = 1.19 apart along c.
        double[][] fract = {{0.10, 0.20, 0.30}, {0.10, 0.20, 0.47}};
        String[] names = {"C ", "O "};
        for (int i = 0; i < 2; i++) {
            javax.vecmath.Vector3d v = pe.transform2Cart(new Vector3PE(fract[i][0], fract[i][1], fract[i][2]));
            m.positions.add(new float[]{(float) v.x, (float) v.y, (float) v.z});
            m.addAtom(m.new Atom(i, names[i]));
        }
        return m;
    }

    @Test
    void nameListIndexOfANewNameAfterARepeatedOne() {
        // A repeated name precedes the new one, yet the index returned for b must map back to b
        // and its value 3.
        MyNameList names = new MyNameList();
        names.addName("a", 1);
        names.addName("a", 2);
        int b = names.addName("b", 3);
        assertEquals("b", names.getName(b));
        assertEquals(3, names.getValue(names.getIndex("b")));
    }

    @Test
    void atomsOnSpecialPositionsAreInTheCellOnce() {
        Molecule m = new Molecule();
        m.setParallelEpiped(5.64f, 5.64f, 5.64f, 90f, 90f, 90f);
        m.spacegroup = 225;
        // Na at the origin and Cl at the cell centre, half of 5.64 on each axis; 8 is four of
        // each, with coinciding images kept once.
        m.positions.add(new float[]{0f, 0f, 0f});
        m.positions.add(new float[]{2.82f, 2.82f, 2.82f});
        m.addAtom(m.new Atom(0, "Na"));
        m.addAtom(m.new Atom(1, "Cl"));
        assertEquals(8, new Crystal(m).numAtoms());
    }

    @Test
    void cellHoldsTheImagesOfTheAsymmetricUnitUnderEachOperator() {
        Molecule m = pair();
        Crystal crystal = new Crystal(m);
        // Four P21/c operators times two atoms gives 8 atoms in 4 residues.
        assertEquals(8, crystal.numAtoms());
        assertEquals(4, crystal.residues);
        assertArrayEquals(new int[]{1}, m.getBondList()[0], "C-O bond found on the reference molecule");
        // Atom 7 is the O of the fourth copy, bonded only to that copy's C at 6.
        assertArrayEquals(new int[]{6}, crystal.getBondList()[7], "bonds follow each copy");
        assertEquals("C1", AtomTables.shortAtomTypes[crystal.getAtom(6).type], "types follow the bonds");
        assertEquals("OC", AtomTables.shortAtomTypes[crystal.getAtom(7).type]);
        // -x, 1/2+y, 1/2-z of (0.10, 0.20, 0.30) is (-0.10, 0.70, 0.20); its molecule centre
        // (-0.10, 0.70, 0.115) is moved by +a into the cell.
        double[][] expected = {{0.10, 0.20, 0.30}, {0.90, 0.80, 0.70}, {0.90, 0.70, 0.20}, {0.10, 0.30, 0.80}};
        for (int k = 0; k < 4; k++) {
            // Atom 2k is the C of copy k and 2k+1 its O.
            float[] f = crystal.getFractionalPosition(2 * k);
            for (int j = 0; j < 3; j++) {
                assertEquals(expected[k][j], f[j], 1e-4, "copy " + k + " axis " + j);
            }
            assertEquals(k, (int) crystal.getAtom(2 * k + 1).resID);
        }
    }

    @Test
    void moleculeWithoutSpaceGroupStaysAlone() {
        Molecule m = pair();
        m.spacegroup = 0;
        Crystal crystal = new Crystal(m);
        assertEquals(2, crystal.numAtoms());
        assertArrayEquals(m.getPosition(1), crystal.getPosition(1));
    }

    @Test
    void moleculeOnAnInversionCentreStaysWhole() {
        Molecule m = new Molecule();
        m.setParallelEpiped(5f, 5f, 5f, 90f, 90f, 90f);
        m.spacegroup = 2;
        // The position is Cartesian, so the inverted image lies 1.2 away at -0.6.
        m.positions.add(new float[]{0.6f, 0f, 0f});
        m.addAtom(m.new Atom(0, "C "));
        Crystal crystal = new Crystal(m);
        assertEquals(2, crystal.numAtoms());
        assertEquals(1, crystal.residues);
        assertEquals(-0.6f, crystal.getPosition(1)[0], 1e-5, "the image is bonded across the centre, not moved a cell away");
    }
}
