import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import java.awt.Window;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class HelperContentsTest {

    static Stream<Arguments> helps() {
        return Stream.of(
                arguments((Runnable) new CompareHelp()::helpMouseClicked, "FlexCryst-Compare", "Compare"),
                arguments((Runnable) new ConvertHelp()::helpMouseClicked, "FlexCryst-Convert", "Convert"),
                arguments((Runnable) new ScoreHelp()::helpMouseClicked, "FlexCryst-Score", "Score"),
                arguments((Runnable) new PredictionHelp()::helpMouseClicked, "FlexCryst-Prediction", "Prediction"),
                arguments((Runnable) new PowderFitHelp()::helpMouseClicked, "FlexCryst-PowderFit", "PowderFit"),
                arguments((Runnable) new PowderHelp()::helpMouseClicked, "FlexCryst-Powder", "Powder"),
                arguments((Runnable) new OptimizePotentialsHelp()::helpMouseClicked,
                        "FlexCryst-OptimizePotentials", "Optimize Potentials"),
                arguments((Runnable) new ViewerHelp()::helpMouseClicked, "Molecule/crystal viewer", "Viewer"),
                arguments((Runnable) () -> new HelperContents("missing", "MissingHelpText.html"), "missing",
                        "Help page MissingHelpText.html not found."));
    }

    /** Each Help item opens a window showing its page; a missing page gives the message instead. */
    @ParameterizedTest
    @MethodSource("helps")
    void helpOpensWindowWithItsPage(Runnable help, String title, String heading) throws Exception {
        SwingUtilities.invokeAndWait(help);
        HelperContents window = (HelperContents) Stream.of(Window.getWindows())
                .filter(w -> w.isShowing() && w instanceof HelperContents && ((HelperContents) w).getTitle().equals(title))
                .findFirst().orElseThrow();
        String text = window.textPane.getDocument().getText(0, window.textPane.getDocument().getLength());
        SwingUtilities.invokeAndWait(window::dispose);
        assertTrue(text.trim().startsWith(heading), text);
        assertEquals(title.equals("missing"), text.contains("not found"), text);
    }
}
