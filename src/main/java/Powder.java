import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * SKELETON (issue 7 fills it): the Powder panel.
 */
public class Powder extends JPanel {
    boolean runFromCommandline;
    JButton runButton;

    Powder(FlexCryst flexCryst, Dimension d, String options) {
        throw new UnsupportedOperationException("Powder not yet written");
    }

    void calculationDone() throws IOException { }

    void showState(float v) { }

    int getMinstruc() { return 0; }

    int getMaxstruc() { return 0; }

    float getFmaxnoise() { return 0; }

    void setMinstruc(int v) { }

    void setMaxstruc(int v) { }

    void setFmaxnoise(float v) { }
}
