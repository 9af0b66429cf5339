/*
 * Starts the program in two ways. In process, the main menu is built on the event thread and
 * mainImpl run without arguments, after which the temporary folder, its lock file and the layout
 * of the transforms file written there are checked, and the Convert entry and Back are clicked.
 * commandLine launches a separate JVM on the same class path, feeds it stdin and returns the
 * merged output, used to check a task's prompt and exit message and the report for an unknown
 * task.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class FlexCrystTest {

    /** The first button or menu item below c whose text starts with text. */
    static Optional<AbstractButton> find(Component c, String text) {
        if (c instanceof AbstractButton && ((AbstractButton) c).getText().startsWith(text)) {
            return Optional.of((AbstractButton) c);
        }
        // A JMenu keeps its items in its popup, so getMenuComponents reaches them; other
        // containers are searched through their children.
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        return Stream.of(children).map(child -> find(child, text)).flatMap(Optional::stream).findFirst();
    }

    @Test
    void startTakesATempFolderAndTheMenuOpensAPanelAndComesBack() throws Exception {
        // The folder holding temporary folders must exist before start.
        new File(FlexCryst.TMP_DIRS).mkdirs();
        JFrame frame = new JFrame();
        FlexCryst[] menu = new FlexCryst[1];
        SwingUtilities.invokeAndWait(() -> menu[0] = new FlexCryst(frame));
        menu[0].mainImpl(new String[0]);

        File tmp = new File(FlexCryst.TMP_PATH);
        assertTrue(tmp.isDirectory(), FlexCryst.TMP_PATH);
        assertTrue(new File(FlexCryst.TMP_DIRS + tmp.getName() + ".lock").exists());
        List<String> rows = Files.readAllLines(Path.of(FlexCryst.TMP_PATH, "transforms"));
        int start = 0;
        // Each group from 0 to 230 takes max(36, operator count) rows, so start lands on each
        // group's first row.
        for (int group = 0; group <= 230; group++) {
            if (group == 14) {
                // Row 2 of group 14 is -x, 1/2+y, 1/2-z: the 3x3 matrix row by row, then the
                // translation.
                assertEquals("-1.0 0.0 0.0 0.0 1.0 0.0 0.0 0.0 -1.0 0.0 0.5 0.5", rows.get(start + 2).trim());
                assertTrue(rows.get(start + 4).startsWith("0. 0. "), "zero rows pad each group to 36");
            }
            start += Math.max(36, Crystal.transformationMatrices[group].length);
        }
        assertEquals(start, rows.size(), "231 groups");
        // Every row, padding included, carries twelve numbers.
        assertTrue(rows.stream().allMatch(row -> row.trim().split(" +").length == 12));

        SwingUtilities.invokeAndWait(() -> find(frame, "Convert").get().doClick());
        assertTrue(frame.getContentPane().getComponent(0) instanceof Convert);
        SwingUtilities.invokeAndWait(() -> find(frame.getJMenuBar(), "Back").get().doClick());
        assertTrue(find(frame, "Viewer").isPresent(), "the menu is back");
        assertSame(FlexCryst.CONSOLE, System.out, "the next panel's prompts reach the console");
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /** The program started from the command line in a JVM of its own, stdin given; its output. */
    static String commandLine(String stdin, String... args) throws Exception {
        // The running JVM's java binary and class path give the child the same classes.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "FlexCryst"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().write(stdin.getBytes());
        // Closing stdin gives the program end of input after the given text.
        process.getOutputStream().close();
        // Read to the end before waitFor, so a full pipe cannot stall the child.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    @Test
    void commandLineTaskReachesItsActivationCheckAndAnUnknownTaskIsReported() throws Exception {
        new File(FlexCryst.TMP_DIRS).mkdirs();
        // Answers n to the configuration-file prompt.
        String score = commandLine("n\n", "--task=Score", "--nodisplay");
        assertTrue(score.contains("Should configuration file ~/FlexCryst.LICENSE_FILE be created [y/n]? ")
                && score.contains("********** Score exits **********"), score);
        String unknown = commandLine("", "--task=Dock", "--nodisplay");
        assertTrue(unknown.contains("***** Wrong value for parameter --task"), unknown);
    }
}
