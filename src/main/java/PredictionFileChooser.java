/*
 * Adds Snapshot and Print items to a given menu and turns each selection into a property change
 * event sent to the PropertyChange object given at construction. The events differ only in their
 * name; old value 0 and new value 1 are fixed.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.Serializable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Creates the Snapshot and Print menu items and reports their selection
 * as property changes.
 */

public class PredictionFileChooser implements Serializable, ViewerMenuItem {

    private static final long serialVersionUID = 1L;
    private JMenuItem m_snapshot = new JMenuItem("Snapshot");
    private JMenuItem m_print = new JMenuItem("Print");
    private PropertyChange propertyChange;

    public PredictionFileChooser(PropertyChange pc) {
        this.propertyChange = pc;
    }

    /**
     * This method is for implementing the ViewerMenuItem interface
     */
    public void initMenu(JMenu m) {
        // Each item gets its own MainListener, which tells the items apart by action command; this
        // defaults to the item text.
        m_snapshot.addActionListener(new MainListener());
        m.add(m_snapshot);
        m_print.addActionListener(new MainListener());
        m.add(m_print);
    }

    public class MainListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if (cmd.equals("Snapshot")) {
                // The event source is the inner listener, not the chooser itself.
                propertyChange.propertyChange(new PropertyChangeEvent(this, "snapshot", new Integer(0), new Integer(1)));
                return;
            }
            // Commands other than the two item labels fall through and are ignored.
            if (cmd.equals("Print")) {
                propertyChange.propertyChange(new PropertyChangeEvent(this, "print", new Integer(0), new Integer(1)));
                return;
            }
        }
    }
}
