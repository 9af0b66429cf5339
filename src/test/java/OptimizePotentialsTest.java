/*
 * Writes potential tables to disk and calls calculationDone directly, then checks the run button's
 * text and the Grace windows opened. The first table is named relative to TMP_PATH, the second by
 * an absolute path after TMP_PATH moves, and a table without pairs is expected to be refused.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Optimize Potentials behind the check: the end of a step plots the engine's potential table and waits for Continue. */
class OptimizePotentialsTest {

    @Test
    void stepPlotsThePotentialsOfTheTable(@TempDir Path tmp) throws Exception {
        FlexCryst.TMP_PATH = tmp + "/";
        // A dist row of three distances, then one row per type pair; C1 OC is the second plot, at
        // index 1.
        Files.writeString(tmp.resolve("potentials.table"), "# potentials\ndist   3.0 4.0 5.0\nC1 C1 1.0 -0.5 -0.1\nC1 OC 2.0 -0.3 0.0\n");
        OptimizePotentials optimize = ScoreTest.behindTheCheck(OptimizePotentials.class,
                "atomTypes", new JToggleButton[10][(AtomTables.shortAtomTypes.length + 9) / 10], "time_initial", System.currentTimeMillis());
        ScoreTest.<JTextField>get(optimize, "analyticalOutTextField").setText("potentials.table");
        optimize.calculationDone();

        assertEquals("Continue", ScoreTest.<JButton>get(optimize, "runButton").getText());
        List<Grace> plots = ScoreTest.closeWindows(Grace.class, "Potentials");
        assertEquals(1, plots.size());
        assertEquals(List.of("C1 C1", "C1 OC"), plots.get(0).title);
        assertArrayEquals(new double[]{3, 4, 5}, plots.get(0).x[1]);
        assertArrayEquals(new double[]{2, -0.3, 0}, plots.get(0).y[1], 1e-6);

        // a name from the file chooser is absolute; a table of one pair is plotted, one of none refused
        Path one = Files.writeString(tmp.resolve("one.table"), "dist   3.0 4.0\nC1 OC 2.0 0.0\n");
        // Moving TMP_PATH shows the absolute name is used as given.
        FlexCryst.TMP_PATH = Files.createDirectories(tmp.resolve("elsewhere")) + "/";
        ScoreTest.<JTextField>get(optimize, "analyticalOutTextField").setText(one.toString());
        optimize.calculationDone();
        assertEquals(List.of("C1 OC"), ScoreTest.closeWindows(Grace.class, "Potentials").get(0).title);
        Files.writeString(one, "dist   3.0 4.0\n");
        optimize.calculationDone();
        assertEquals("Correct", ScoreTest.<JButton>get(optimize, "runButton").getText());
    }
}
