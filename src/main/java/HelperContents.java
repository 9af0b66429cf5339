import java.io.IOException;
import java.io.InputStream;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Window that shows one HTML help page, read from the class path (src/main/resources). It shows
 * itself, so a caller may only construct it; callers that pack and size it afterwards still can.
 */
public class HelperContents extends JFrame {

    JEditorPane textPane = new JEditorPane();

    public HelperContents(String title, String helpFileName) {
        super(title);
        textPane.setEditable(false);
        try (InputStream page = HelperContents.class.getResourceAsStream(helpFileName)) {
            if (page == null) {
                textPane.setText("Help page " + helpFileName + " not found.");
            } else {
                // Read straight into the document, so the page is there once the constructor ends.
                HTMLEditorKit kit = new HTMLEditorKit();
                StyleSheet styles = new StyleSheet();
                styles.addStyleSheet(kit.getStyleSheet());
                MyHTMLDocument document = new MyHTMLDocument(styles);
                kit.read(page, document, 0);
                textPane.setEditorKit(kit);
                textPane.setDocument(document);
            }
        } catch (IOException | BadLocationException ex) {
            textPane.setText("Help page " + helpFileName + " could not be read: " + ex.getMessage());
        }
        getContentPane().add(new JScrollPane(textPane));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(600, 600);
        setVisible(true);
    }
}
