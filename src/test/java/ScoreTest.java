import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.reflect.ReflectionFactory;

/** Score behind the check: the engine's .fcc result read, sorted by energy, cut, written and shown. */
class ScoreTest {

    /** One block of an .fcc result: a P1 cell holding a C1-O1 molecule (types 11 and 24). */
    static String fcc(String title, double latticeEnergy, double moleculeEnergy) {
        return "data_" + title + "\n_energy_lattice_calc " + latticeEnergy + "\n_symmetry_Int_Tables_number 1\n"
                + "_flexcryst_cell\n5.0 0.0 0.0\n0.0 6.0 0.0\n0.0 0.0 7.0\n0.0 0.0 0.0\n"
                + "_flexcryst_symmetry_equiv_pos 1\n1 0 0 0 1 0 0 0 1 0 0 0\n"
                + "_flexcryst_molecules 1\n_energy_molecule " + moleculeEnergy + "\n_flexcryst_atoms 2\n"
                + "C 11 1.0 1.0 1.0\nO 24 1.0 1.0 2.2\n_end\n";
    }

    static List<String> lines(Path file, String prefix) throws Exception {
        return Files.readAllLines(file).stream().filter(s -> s.startsWith(prefix)).collect(Collectors.toList());
    }

    /**
     * A panel made without its constructor, so without the activation check the constructor runs
     * first: the given fields (name, value, ...) are set as the constructor sets them after the
     * check, then initComponents builds the form.
     */
    static <T extends JPanel> T behindTheCheck(Class<T> type, Object... fields) throws Exception {
        T panel = type.cast(ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(type, JPanel.class.getDeclaredConstructor()).newInstance());
        for (int i = 0; i < fields.length; i += 2) {
            set(panel, (String) fields[i], fields[i + 1]);
        }
        Method initComponents = type.getDeclaredMethod("initComponents");
        initComponents.setAccessible(true);
        initComponents.invoke(panel);
        return panel;
    }

    static void set(Object panel, String name, Object value) throws Exception {
        Field field = panel.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(panel, value);
    }

    @SuppressWarnings("unchecked")
    static <V> V get(Object panel, String name) throws Exception {
        Field field = panel.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (V) field.get(panel);
    }

    /** The windows of the given type and title that show within 10 s; each is closed. */
    static <T extends Frame> List<T> closeWindows(Class<T> type, String title) throws Exception {
        List<T> windows = List.of();
        for (int wait = 0; wait < 100 && windows.isEmpty(); wait++) {
            Thread.sleep(100);
            windows = Stream.of(Frame.getFrames()).filter(type::isInstance).map(type::cast)
                    .filter(window -> window.isShowing() && window.getTitle().startsWith(title)).collect(Collectors.toList());
        }
        for (T window : windows) {
            SwingUtilities.invokeAndWait(window::dispose);
        }
        return windows;
    }

    @Test
    void resultIsSortedByTotalEnergyTheLowestAreWrittenAndTheFirstIsShown(@TempDir Path tmp) throws Exception {
        FlexCryst.TMP_PATH = tmp + "/";
        Files.writeString(tmp.resolve("FlexCrystScoreResult.fcc"), fcc("high", -80, 5) + fcc("low", -100, 2) + fcc("mid", -90, 1));
        Score score = behindTheCheck(Score.class, "time_initial", System.currentTimeMillis());
        JButton run = get(score, "runButton");
        ScoreTest.<JTextField>get(score, "maxIndex").setText("all");
        run.doClick();
        assertEquals("Rerun", run.getText(), "a maximum that is no number is reported, and Run can be pressed again");
        Path out = tmp.resolve("score.csp");
        ScoreTest.<JTextField>get(score, "crystalsOut").setText(out.toString());
        ScoreTest.<JTextField>get(score, "maxWrite").setText("2");
        score.calculationDone();

        assertEquals(List.of("data_low", "data_mid"), lines(out, "data_"));
        assertEquals(List.of("_flexcryst_absolute_free_energy -98.000", "_flexcryst_absolute_free_energy -89.000"),
                lines(out, "_flexcryst_absolute_free_energy"));
        assertEquals(List.of("C1\tC \t0.200\t0.167\t0.143", "C1\tC \t0.200\t0.167\t0.143"), lines(out, "C1"));
        assertEquals(List.of("O2\tO \t0.200\t0.167\t0.314", "O2\tO \t0.200\t0.167\t0.314"), lines(out, "O2"));
        assertEquals(1, closeWindows(Viewer.class, "low   G=-100.0 KJ/mole").size(), "the lowest is shown");

        ScoreTest.<JTextField>get(score, "maxWrite").setText("0");
        score.calculationDone();
        assertEquals(List.of(), lines(out, "data_"));
        assertEquals("Rerun", run.getText());
    }
}
