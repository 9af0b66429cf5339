/*
 * Drives the Convert panel through its Swing widgets. Each test builds the FlexCryst menu in a
 * fresh frame, clicks the Convert entry, and keeps the first two text fields and the Convert
 * button. convert fills the fields and clicks, and assertSameStructures compares what
 * MoleculeReader reads from input and output, mapping positions to fractional coordinates through
 * the inverted cell matrix. collect and find walk the component tree depth first to locate widgets
 * by type or by button text.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Convert panel, opened from the main menu and run with its button. */
class ConvertTest {

    @TempDir
    Path dir;
    /**
     * Kept so close can restore standard output in case the panel has replaced it.
     */
    PrintStream stdout = System.out;
    JFrame frame = new JFrame();
    JTextField input;
    JTextField output;
    AbstractButton run;

    @BeforeEach
    void openConvertPanel() throws Exception {
        // A fresh tmp folder inside the per-test JUnit directory.
        FlexCryst.TMP_PATH = Files.createDirectory(dir.resolve("tmp")) + "/";
        new FlexCryst(frame);
        // Opens the panel through the menu button whose text begins with "Convert: ".
        find(frame, "Convert: ").doClick();
        List<JTextField> fields = new ArrayList<>();
        collect(frame.getContentPane(), JTextField.class, fields);
        // Relies on the input field coming before the output field in component order.
        input = fields.get(0);
        output = fields.get(1);
        run = find(frame, "Convert");
    }

    @AfterEach
    void close() {
        System.setOut(stdout);
        frame.dispose();
    }

    @Test
    void eachInputFormatConvertsToEachOutputFormatAndReadsBack() throws Exception {
        Path two = Paths.get("src/test/resources/two.cif");
        // the cif's structures in cssr, mol2 and pdb serve as inputs too
        for (String format : new String[]{"cssr", "mol2", "pdb"}) {
            // Writes cssr, mol2 and pdb copies of the two-structure cif, used as inputs below.
            convert(two, dir.resolve("in." + format));
        }
        Path[] inputs = {two, dir.resolve("in.cssr"), dir.resolve("in.mol2"), dir.resolve("in.pdb"),
            Paths.get("src/test/resources/frames.poly"), Paths.get("src/test/resources/rotated.fcc")};
        for (Path in : inputs) {
            List<Molecule> expected = new MoleculeReader().read(in.toString(), true, true);
            // Each input holds two structures except the fcc file, which holds one.
            assertEquals(in.toString().endsWith("fcc") ? 1 : 2, expected.size(), in.toString());
            for (String format : new String[]{"cif", "cssr", "mol2", "pdb"}) {
                // Named after the whole input file name, so in.mol2 gives in.mol2.pdb and no two
                // conversions share an output.
                Path out = dir.resolve(in.getFileName() + "." + format);
                convert(in, out);
                assertTrue(Files.exists(in), "input kept");
                // Both sides are read with the same reader settings, so the round trip is compared
                // as structures rather than as file text.
                assertSameStructures(expected, new MoleculeReader().read(out.toString(), true, true), in + " -> " + format);
            }
        }
    }

    @Test
    void upperCaseCifConvertsToCssrAndFailuresAreReported() throws Exception {
        Path two = Files.copy(Paths.get("src/test/resources/two.cif"), dir.resolve("two.CIF"));
        convert(two, dir.resolve("two.cssr"));
        assertSameStructures(new MoleculeReader().read(two.toString(), true, true),
                new MoleculeReader().read(dir.resolve("two.cssr").toString(), true, true), "CIF -> cssr");

        List<JTextArea> areas = new ArrayList<>();
        collect(frame.getContentPane(), JTextArea.class, areas);
        // Unwritable output folders for a cif and a poly input, then missing fcc and cif inputs.
        String[][] failing = {{two.toString(), dir + "/none/out.cssr"}, {"src/test/resources/frames.poly", dir + "/none/out.cssr"},
            {dir + "/none.fcc", dir + "/out.cif"}, {dir + "/none.cif", dir + "/out.cssr"}};
        for (String[] c : failing) {
            // Cleared so only this run's messages are inspected.
            areas.get(0).setText("");
            input.setText(c[0]);
            output.setText(c[1]);
            run.doClick();
            String text = areas.get(0).getText();
            // Each failure must print an error, in any letter case, and never the completion
            // message.
            assertTrue(text.toUpperCase().contains("ERROR") && !text.contains("Conversion done."), c[1] + ": " + text);
        }
    }

    void convert(Path in, Path out) {
        input.setText(in.toString());
        output.setText(out.toString());
        run.doClick();
        // Only the file's existence is checked here; callers compare its content.
        assertTrue(Files.exists(out), out.toString());
    }

    /** Same cell, space group and atoms (element, fractional position up to whole cells). */
    static void assertSameStructures(List<Molecule> expected, List<Molecule> actual, String what) {
        assertEquals(expected.size(), actual.size(), what);
        for (int k = 0; k < expected.size(); k++) {
            Molecule e = expected.get(k);
            Molecule a = actual.get(k);
            Cell ce = new Cell(e.epipedVertices);
            Cell ca = new Cell(a.epipedVertices);
            // One 0.006 tolerance covers lengths and angles alike.
            assertArrayEquals(new float[]{ce.a, ce.b, ce.c, ce.alpha, ce.beta, ce.gamma},
                    new float[]{ca.a, ca.b, ca.c, ca.alpha, ca.beta, ca.gamma}, 0.006f, what);
            assertEquals(e.spacegroup, a.spacegroup, what);
            assertEquals(e.numAtoms(), a.numAtoms(), what);
            for (int i = 0; i < e.numAtoms(); i++) {
                assertEquals(e.getAtom(i).atomName, a.getAtom(i).atomName, what);
                double[] fe = fractional(e, i);
                double[] fa = fractional(a, i);
                for (int j = 0; j < 3; j++) {
                    double d = fe[j] - fa[j];
                    // Compared modulo whole cells: 1.02 against 0.02 gives d = 1.0, rint(d) = 1,
                    // residual 0.
                    assertEquals(0, d - Math.rint(d), 2e-3, what + " atom " + i);
                }
            }
        }
    }

    static double[] fractional(Molecule m, int i) {
        Matrix3d toFract = new Matrix3d();
        // Vertices 1, 3 and 4 serve as the a, b and c axis vectors; inverting that matrix turns a
        // Cartesian position into fractional coordinates.
        toFract.setColumn(0, m.getParallelEpipedVertex(1));
        toFract.setColumn(1, m.getParallelEpipedVertex(3));
        toFract.setColumn(2, m.getParallelEpipedVertex(4));
        toFract.invert();
        float[] p = m.getPosition(i);
        Vector3d f = new Vector3d(p[0], p[1], p[2]);
        toFract.transform(f);
        return new double[]{f.x, f.y, f.z};
    }

    static AbstractButton find(Container container, String textStart) {
        List<AbstractButton> buttons = new ArrayList<>();
        collect(container, AbstractButton.class, buttons);
        // Buttons without text are skipped; orElseThrow fails the caller when nothing matches.
        return buttons.stream().filter(b -> b.getText() != null && b.getText().startsWith(textStart)).findFirst().orElseThrow();
    }

    static <T> void collect(Container container, Class<T> type, List<T> found) {
        for (Component component : container.getComponents()) {
            // A matching container is added before its children are searched, giving depth-first
            // pre-order.
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                collect((Container) component, type, found);
            }
        }
    }
}
