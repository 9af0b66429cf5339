import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PowderFit behind the check: the engine's .fpf fit split into the plotted curves and the cleaned diagram. */
class PowderFitTest {

    @Test
    void fitGivesThePlottedCurvesAndTheCleanedDiagram(@TempDir Path tmp) throws Exception {
        FlexCryst.TMP_PATH = tmp + "/";
        Path fpf = Files.writeString(tmp.resolve("PowderFit.fpf"), "# fit\na\nb\nc\nd\ne\nvalues 2\n5.0 10 9 1\n5.5 20 18 2\n");
        Path cleaned = tmp.resolve("PowderFit.uxd");
        PowderFit powderFit = ScoreTest.behindTheCheck(PowderFit.class);
        ScoreTest.<JTextField>get(powderFit, "powderDiagramTextField").setText(fpf.toString());
        ScoreTest.<JTextField>get(powderFit, "cleanedPowderDiagramTextField").setText(cleaned.toString());
        powderFit.calculationDone();

        assertEquals(List.of("5.0 9.0", "5.5 18.0"), Files.readAllLines(cleaned), "the fit's cleaned column");
        assertEquals(List.of("5.0 10.0", "5.5 20.0"), Files.readAllLines(tmp.resolve("powder1.uxd")));
        assertEquals(Files.readAllLines(cleaned), Files.readAllLines(tmp.resolve("powder2.uxd")));
        assertEquals(List.of("5.0 1.0", "5.5 2.0"), Files.readAllLines(tmp.resolve("powder3.uxd")));
        assertEquals(1, ScoreTest.closeWindows(JFrame.class, "FlexCryst PowderFit: Result").size(), "the three curves plotted");
    }
}
