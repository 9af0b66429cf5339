import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PowderFit behind the check: the engine's .fpf fit split into the plotted curves and the cleaned diagram. */
class PowderFitTest {

    @Test
    void fitGivesThePlottedCurvesAndTheCleanedDiagram(@TempDir Path tmp) throws Exception {
        FlexCryst.TMP_PATH = tmp + "/";
        // After a comment and five header lines, "values 2" announces two rows of angle and three
        // intensities: 10 and 20, 9 and 18, 1 and 2.
        Path fpf = Files.writeString(tmp.resolve("PowderFit.fpf"), "# fit\na\nb\nc\nd\ne\nvalues 2\n5.0 10 9 1\n5.5 20 18 2\n");
        Path cleaned = tmp.resolve("PowderFit.uxd");
        PowderFit powderFit = ScoreTest.behindTheCheck(PowderFit.class);
        ScoreTest.<JTextField>get(powderFit, "powderDiagramTextField").setText(fpf.toString());
        ScoreTest.<JTextField>get(powderFit, "cleanedPowderDiagramTextField").setText(cleaned.toString());
        powderFit.calculationDone();

        assertEquals(List.of("5.0 9.0", "5.5 18.0"), Files.readAllLines(cleaned), "the fit's cleaned column");
        // powder1 to powder3 pair the angle with the second, third and fourth columns, so powder2
        // equals the cleaned diagram.
        assertEquals(List.of("5.0 10.0", "5.5 20.0"), Files.readAllLines(tmp.resolve("powder1.uxd")));
        assertEquals(Files.readAllLines(cleaned), Files.readAllLines(tmp.resolve("powder2.uxd")));
        assertEquals(List.of("5.0 1.0", "5.5 2.0"), Files.readAllLines(tmp.resolve("powder3.uxd")));
        assertEquals(1, ScoreTest.closeWindows(JFrame.class, "FlexCryst PowderFit: Result").size(), "the three curves plotted");
    }

    @Test
    void runStaysUsableWhenAFitCannotStartOrWriteItsCleanedDiagram(@TempDir Path tmp) throws Exception {
        FlexCryst.TMP_PATH = tmp + "/";
        PowderFit powderFit = ScoreTest.behindTheCheck(PowderFit.class);
        // The real run object is installed so the click reaches the order parsing.
        ScoreTest.set(powderFit, "powderFitRun", new PowderFitJava(powderFit));
        JButton run = ScoreTest.get(powderFit, "runButton");
        ScoreTest.<JTextField>get(powderFit, "orderTextField").setText("four");
        // "four" is not an integer, so parsing fails and the exception leaves the click.
        assertThrows(NumberFormatException.class, run::doClick);
        assertEquals("Run", run.getText(), "a typo in the order leaves Run");

        Path fpf = Files.writeString(tmp.resolve("PowderFit.fpf"), "# fit\na\nb\nc\nd\ne\nvalues 1\n5.0 10 9 1\n");
        ScoreTest.<JTextField>get(powderFit, "powderDiagramTextField").setText(fpf.toString());
        // The cleaned diagram's folder does not exist.
        ScoreTest.<JTextField>get(powderFit, "cleanedPowderDiagramTextField").setText(tmp + "/missing/PowderFit.uxd");
        powderFit.calculationDone();
        assertEquals("Rerun", run.getText(), "the unwritable cleaned diagram is reported, and the fit can run again");
    }

    /** The bond columns of the molecule file are added to each crystal's atom lines. */
    @Test
    void bondsOfTheMoleculeGoToTheCrystals(@TempDir Path tmp) throws Exception {
        FlexCryst.TMP_PATH = tmp + "/";
        // Cell lengths, angles with space group, a line with counts 2 and 0, and a title form the
        // header that starts each structure.
        String head = "  5.000  6.000  7.000\n 90.000 90.000 90.000 SPGR =  1 P1\n   2   0\n t\n";
        String c = "   1 C1      0.10000   0.10000   0.10000 ", o = "   2 O1      0.10000   0.10000   0.30000 ";
        Path molecule = Files.writeString(tmp.resolve("molecule.cssr"), head + c + "   2\n" + o + "   1\n");
        // Two crystals with no bond columns; afterwards each atom line should end with the
        // molecule's bond, 2 for C and 1 for O.
        Path crystals = Files.writeString(tmp.resolve("crystals.cssr"), head + c + "\n" + o + "\n" + head + c + "\n" + o + "\n");
        ScoreTest.behindTheCheck(PowderFit.class).addBondsToCrystals(molecule.toString(), crystals.toString(), null);
        assertEquals((head + c + "   2\n" + o + "   1\n").repeat(2), Files.readString(crystals));
    }
}
