import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Prediction behind the check: a round's coverage from the engine's similarity indices, and the crystals written. */
class PredictionTest {

    @Test
    void lastRoundGivesTheCoverageAndTheCrystalsAreWritten(@TempDir Path tmp) throws Exception {
        FlexCryst.TMP_PATH = tmp + "/";
        Path result = Files.writeString(tmp.resolve("FlexCrystPredictionResult.fcc"), ScoreTest.fcc("a", -1, 0)
                + ScoreTest.fcc("b", -1, 0) + ScoreTest.fcc("c", -1, 0) + ScoreTest.fcc("d", -1, 0));
        // the engine's indices, without the crystal names; only a and c are alike
        try (PrintStream out = new PrintStream(tmp.resolve("FlexCrystSimilarityIndices").toFile())) {
            out.println("1 4 1 4");
            for (int i = 1; i <= 4; i++)
                for (int j = 1; j <= 4; j++) out.println(i + " " + j + " " + (i == j ? 0 : i + j == 4 ? 0.01 : 0.5));
        }
        Path predicted = tmp.resolve("prediction.cif");
        Prediction prediction = ScoreTest.behindTheCheck(Prediction.class, "availableSpacegroups", IntStream.rangeClosed(1, 80).toArray(),
                "spacegroupButtons", new JToggleButton[10][8], "spacegroups", new int[231], "potentialsChooser", new PotentialsChooser(),
                "intermediateFilenameOfCrystals", result.toString(), "redLine", Float.MAX_VALUE,
                "time_initial", System.currentTimeMillis(), "p_output", predicted.toString(),
                "runFromCommandline", true, "p_molecule1", "examples/benzene.cif");
        // a command line without --molecule2 loads the first molecule alone (no viewer without a display)
        Method loadMolecule = Prediction.class.getDeclaredMethod("loadMolecule");
        loadMolecule.setAccessible(true);
        boolean display = FlexCryst.DISPLAY;
        FlexCryst.DISPLAY = false;
        try {
            loadMolecule.invoke(prediction);
        } finally {
            FlexCryst.DISPLAY = display;
        }
        assertTrue(Files.exists(tmp.resolve("FlexCrystMolecule.cif")));
        PrintStream stdout = System.out;
        try {
            prediction.showState(-75); // the engine at group 75, the last row's
            prediction.showState(-620);
            prediction.calculationDone();
        } finally {
            System.setOut(stdout);
        }

        assertEquals(50f, ScoreTest.<Float>get(prediction, "coverageAchieved"), "a and c in one cluster below the red line");
        assertEquals(0.02f, ScoreTest.<Float>get(prediction, "redLine"), "the red line of the next round");
        assertEquals(List.of("data_a", "data_b", "data_c", "data_d"), ScoreTest.lines(predicted, "data_"));
        assertTrue(ScoreTest.<JToggleButton[][]>get(prediction, "spacegroupButtons")[4][7].isSelected(), "group 75 is selected again");

        // Rerun hands the changed time and coverage to the engine
        ScoreTest.<PotentialsChooser>get(prediction, "potentialsChooser").init(ScoreTest.get(prediction, "potentialsComboBox"));
        ScoreTest.<JTextField>get(prediction, "maximalComputeTimeField").setText("0.5");
        ScoreTest.<JTextField>get(prediction, "coverageTextField").setText("80");
        ScoreTest.<JTextField>get(prediction, "crystalTextField").setText(predicted.toString());
        PredictionJava engine = new PredictionJava(prediction);
        ScoreTest.set(prediction, "predictionRun", engine);
        prediction.runButton.doClick();
        ScoreTest.<Thread>get(prediction, "predictionThread").join();
        assertEquals(1800, engine.max_time);
        assertEquals(80, engine.coverage);
    }

    @Test
    void anOwnPotentialsFileIsChosenEvenWhenTheHistoryCannotBeSaved() throws Exception {
        // a folder in the place of the history file (written, never read), so saving it fails
        Path history = Path.of("C:/FlexCrystGui/.FlexCryst/potentialFiles");
        Files.deleteIfExists(history);
        Files.createDirectories(history);
        try {
            PotentialsChooser chooser = new PotentialsChooser();
            JComboBox<?> combo = new JComboBox<>(chooser);
            chooser.init(combo);
            chooser.addItem("own.fcp");
            assertEquals("own.fcp", combo.getSelectedItem());
        } finally {
            Files.delete(history);
        }
    }
}
