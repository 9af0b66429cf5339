/*
 * Clicks Help > Contents for Compare on the event thread, finds the showing HelperContents window
 * titled FlexCryst-Compare, and checks that its text starts with the page heading and holds no
 * not-found message.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class HelperContentsTest {

    /** Help > Contents opens a window showing the panel's page. */
    @Test
    void helpOpensWindowWithItsPage() throws Exception {
        SwingUtilities.invokeAndWait(new CompareHelp()::helpMouseClicked);
        HelperContents window = (HelperContents) Stream.of(Window.getWindows())
                .filter(w -> w.isShowing() && w instanceof HelperContents && ((HelperContents) w).getTitle().equals("FlexCryst-Compare"))
                .findFirst().orElseThrow();
        // Read before dispose, while the window is still open.
        String text = window.textPane.getDocument().getText(0, window.textPane.getDocument().getLength());
        SwingUtilities.invokeAndWait(window::dispose);
        assertTrue(text.trim().startsWith("Compare"), text);
        assertFalse(text.contains("not found"), text);
    }
}
