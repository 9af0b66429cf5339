import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReadersTest {

    static final String TWO = "src/test/resources/two.cif";

    @TempDir
    Path dir;

    @BeforeEach
    void tmp() {
        FlexCryst.TMP_PATH = dir + "/";
    }

    @Test
    void cifStructuresAndTheirCopyForTheEngine() throws Exception {
        List<Molecule> first = new ReadCif(TWO).readMolecule(true, 1);
        assertEquals(1, first.size());
        Molecule pair = first.get(0);
        assertEquals("pair", pair.title, "the block without atoms is no structure");
        assertEquals(14, pair.spacegroup, "from the full symbol 'P 1 21/c 1'");
        Cell cell = new Cell(pair.epipedVertices);
        assertEquals(5, cell.a, 1e-5, "esd dropped");
        assertEquals(100, cell.beta, 1e-4);
        assertArrayEquals(new double[]{-1, 0, 0, 0, 1, 0, 0, 0, -1, 0, 0.5, 0.5}, pair.symmetryOperations[1]);
        assertEquals("O ", pair.getAtom(1).atomName, "element from the label");
        assertEquals(-12.5, pair.energyLatticeCalc);
        assertEquals(3.5, pair.energy, "sum over the conformers");
        assertEquals(-9, pair.energyTotalCalc);
        String copy = Files.readString(dir.resolve(FlexCryst.TMP_CRYSTALS));
        assertTrue(copy.startsWith("data_pair") && !copy.contains("data_hcl"), copy);

        assertTrue(new ReadCif(TWO).readMolecule(false, 9).isEmpty());
        assertTrue(Files.readString(dir.resolve(FlexCryst.TMP_CRYSTALS)).contains("data_hcl"));
    }

    @Test
    void powderCifGivesOneDiagramPerBlock() {
        List<Diffraction> diagrams = new ReadCif("src/test/resources/powder.cif").readDiagram();
        assertEquals(List.of("scan", "range", "nodiagram"), diagrams.stream().map(d -> d.title).toList());
        assertEquals(List.of(3, 3, 0), diagrams.stream().map(d -> d.numberOfValues).toList());
        assertEquals(5.02f, diagrams.get(0).dataPairs[1].angle);
        assertEquals(12f, diagrams.get(0).dataPairs[1].intensity);
        assertEquals(10.4f, diagrams.get(1).dataPairs[2].angle, 1e-5);
        assertEquals(3.5f, diagrams.get(1).dataPairs[2].intensity);
    }

    @Test
    void cssrBondColumnsCartesianBlocksAndCopy() throws Exception {
        Path file = dir.resolve("in.cssr");
        Files.writeString(file, String.join("\n",
                "                                         5.000   6.000   7.000",
                "                       90.000  90.000  90.000    SPGR =  1 P1",
                "   2   0 fractional",
                "  first",
                "   1 C1      0.10000   0.20000   0.30000    2   0   0   0   0   0   0   0  -0.500",
                "   2 O2      0.10000   0.20000   0.80000    1   0   0   0   0   0   0   0   0.500",
                "#  a contact line",
                "",
                "                                        10.000  10.000  10.000",
                "                       90.000  90.000  90.000    SPGR =  0",
                "   2   1 Cartesian",
                "",
                "   1 Cl1     1.00000   1.00000   1.00000",
                "   2 H2      1.00000   1.00000   2.27000", ""));
        List<Molecule> plain = new ReadCssr(file.toString()).readMolecule(false, false);
        assertFalse(Files.exists(dir.resolve("FlexCrystMolecule.cssr")));

        List<Molecule> molecules = new ReadCssr(file.toString()).readMolecule();
        assertEquals(Files.readString(file), Files.readString(dir.resolve("FlexCrystMolecule.cssr")));
        assertEquals("first", molecules.get(0).title);
        assertArrayEquals(new int[][]{{1}, {0}}, molecules.get(0).getBondList(), "the file's bond, 3.5 A long");
        Molecule second = molecules.get(1);
        assertEquals(0, second.spacegroup);
        assertArrayEquals(new float[]{1, 1, 2.27f}, second.getPosition(1));
        assertArrayEquals(new int[][]{{1}, {0}}, second.getBondList(), "searched");
    }

    @Test
    void pdbHetatmColumnsAndCopy() throws Exception {
        Path file = dir.resolve("in.pdb");
        // ANISOU ends the ATOM run, so the HETATM records go through the HETATM loop
        String pdb = String.join("\n",
                "CRYST1   10.000   10.000   10.000  90.00  90.00  90.00 P 1           1",
                "ATOM      1  C1  MOL A   1       1.000   1.000   1.000  1.00  0.00           C",
                "ANISOU    1  C1  MOL A   1      100    100    100      0      0      0       C",
                "HETATM    2  O2  MOL A   1    -100.000   2.000   2.000  1.00  0.00           O",
                "HETATM10000  N3  MOL A   1       3.000   3.000   3.000  1.00  0.00           N",
                "END", "");
        Files.writeString(file, pdb);
        List<Molecule> molecules = new MoleculeReader().read(file.toString(), true, true);
        assertEquals(pdb, Files.readString(dir.resolve("FlexCrystMoleculePdb.pdb")), "each line copied once");
        assertEquals(3, molecules.get(0).numAtoms(), "the five-digit HETATM serial");
        assertTrue(Files.readString(dir.resolve("FlexCrystMoleculePdb.cssr")).contains("O2      -10.000"), "x in all eight columns");
    }

    @Test
    void polyFramesAndConfigWithoutAtomCountOrCell() throws Exception {
        List<Molecule> frames = new ReadPoly("src/test/resources/frames.poly").readMolecule();
        assertEquals(2, frames.size());
        Molecule second = frames.get(1);
        assertEquals("water in a box timestep 20", second.title);
        assertEquals(1, second.spacegroup);
        assertEquals(11, second.getParallelEpipedVertex(3).y, 1e-9);
        assertEquals("O ", second.getAtom(0).atomName);
        assertArrayEquals(new float[]{1.5f, 1, 1}, second.getPosition(0), 1e-6f);
        assertArrayEquals(new int[]{1, 2}, second.getBondList()[0]);
        assertEquals(2, new ReadCssr(dir + "/FlexCrystMoleculePoly.cssr").readMolecule(false, false).size());

        Path config = dir.resolve("CONFIG.poly");
        Files.writeString(config, "config\n0 0\nC1\n0 0 0\nO2\n0 0 1.2\n");
        List<Molecule> molecules = new ReadPoly(config.toString()).readMolecule();
        assertEquals(1, molecules.size());
        assertEquals(0, molecules.get(0).spacegroup);
        assertArrayEquals(new int[][]{{1}, {0}}, molecules.get(0).getBondList());
    }
}
