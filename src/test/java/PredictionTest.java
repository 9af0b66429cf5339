import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Prediction behind the check: the coverage of the predicted crystals, as computeCoverage gets it. */
class PredictionTest {

    @Test
    void coverageIsTheShareOfCrystalsInClustersBelowTheDefaultRedLine(@TempDir Path tmp) throws Exception {
        FlexCryst.TMP_PATH = tmp + "/";
        Path result = tmp.resolve("FlexCrystPredictionResult.fcc");
        Files.writeString(result, ScoreTest.fcc("a", -1, 0) + ScoreTest.fcc("b", -1, 0) + ScoreTest.fcc("c", -1, 0)
                + ScoreTest.fcc("d", -1, 0));
        ArrayList<Molecule> crystals = new ReadFCC(result.toString(), Integer.MAX_VALUE);
        // the engine's indices with the crystal names after the header; only a and c are alike
        Path similarity = tmp.resolve("FlexCrystSimilarity");
        try (PrintStream out = new PrintStream(similarity.toFile())) {
            out.println("1 4 1 4");
            for (Molecule crystal : crystals) out.println(crystal.title);
            for (int i = 1; i <= 4; i++)
                for (int j = 1; j <= 4; j++) out.println(i + " " + j + " " + (i == j ? 0 : i + j == 4 ? 0.01 : 0.5));
        }
        AverageLinkageClustering clustering = new AverageLinkageClustering(Float.MAX_VALUE, 0);
        assertEquals(0.02f, clustering.cluster(similarity.toString(), 1, 4));
        assertEquals(0.5f, clustering.getCoverage());
    }
}
