import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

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
                "time_initial", System.currentTimeMillis(), "p_output", predicted.toString());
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
    }
}
