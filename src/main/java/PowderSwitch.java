import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.Serializable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;

/**
 * Creates a new menu item giving you the possibility to switch to the powder mode.
 */

class PowderSwitch implements Serializable, ViewerMenuItem {

    private JMenuItem m_powder = new JMenuItem("Powder");
    private PropertyChange propertyChange;

    // mainFrame contains the root pane of the FlexCryst window. To get to the content
    // pane of the Flexcryst window, use mainFrame.getContentPane()
    JRootPane mainFrame;
    // filenameOfMolecule contains the filename of the molecule passed to the switch
    // and sent along with the "powder" property change.
    String filenameOfMolecule;

    public PowderSwitch(PropertyChange propertyChange, String moleculeFilename) {
        this.propertyChange = propertyChange;
        this.filenameOfMolecule = moleculeFilename;
    }

    /**
     * This method is for implementing the ViewerMenuItem interface
     */
    public void initMenu(JMenu m) {
        m_powder.addActionListener(new MainListener());
        m.add(m_powder);
    }

    public void setMainFrame(JRootPane frame) {
        this.mainFrame = frame;
    }

    public class MainListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            // With no action command set, the command is the item text, so renaming the item
            // breaks this match.
            if (cmd.equals("Powder")) {
                propertyChange.propertyChange(new PropertyChangeEvent(this, "powder", new String(""), filenameOfMolecule));
                return;
            }
        }
    }
}
