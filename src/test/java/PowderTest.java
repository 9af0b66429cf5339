import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Powder behind the check: a step of the engine's run plotted from its comparison file, the run held until Continue. */
class PowderTest {

    @Test
    void stepIsPlottedFromTheComparisonAndTheRunGoesOnAtContinue(@TempDir Path tmp) throws Exception {
        FlexCryst.TMP_PATH = tmp + "/";
        Path comparison = Files.writeString(tmp.resolve("Powder.fpf"), "# comparison\na\nb\nc\nd\ne\nvalues 2\n5.0 10 9 1\n5.5 20 18 2\n");
        Powder powder = ScoreTest.behindTheCheck(Powder.class, "runButton", new JButton("Run"), "menuBar", new JMenuBar(),
                "helpMenu", new JMenu("Help"), "powderUxdTextField", new JTextField(), "crystalTextField", new JTextField(),
                "moleculeTextField", new JTextField(), "potentialsComboBox", new JComboBox<>(),
                "bestStructureTextField", new JTextField(), "comparisonTextField", new JTextField(), "outputArea", new JTextArea());
        PowderJava powderRun = new PowderJava(powder);
        ScoreTest.set(powder, "powderRun", powderRun);
        powderRun.comparison = comparison.toString();
        Thread engine = new Thread(() -> powderRun.callback(1));
        engine.start();
        for (int wait = 0; wait < 100 && !powder.runButton.getText().equals("Continue"); wait++) {
            Thread.sleep(100);
        }
        assertTrue(engine.isAlive(), "the run waits");
        powder.runButton.doClick();
        engine.join(10000);

        assertFalse(engine.isAlive(), "Continue lets the run go on");
        assertEquals("Stop", powder.runButton.getText());
        assertEquals(List.of("5.0 10.0", "5.5 20.0"), Files.readAllLines(tmp.resolve("powder11.uxd")));
        assertEquals(List.of("5.0 9.0", "5.5 18.0"), Files.readAllLines(tmp.resolve("powder12.uxd")));
        assertEquals(List.of("5.0 1.0", "5.5 2.0"), Files.readAllLines(tmp.resolve("powder13.uxd")));
        assertEquals(1, ScoreTest.closeWindows(JFrame.class, "FlexCryst PowderFit: Result").size(), "the three curves plotted");
    }
}
