/*
 * Lets a checkbox menu item flip the crystal-lattice display flag and reports each flip to the
 * PropertyChange passed in at construction.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.Serializable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * Toggles the shared static CrystalModel.epipedMode. The checkbox shows its value when the menu is
 * built.
 */
public class EpipedChooser implements Serializable, ViewerMenuItem {
	private final JCheckBoxMenuItem m_item = new JCheckBoxMenuItem("Crystal lattice", CrystalModel.epipedMode);
        private final PropertyChange propertyChange;
  
        public void initMenu(JMenu m) {
            m.add(m_item);
            // The item took the flag's value when the object was built; this reads it again in
            // case it has changed since.
            m_item.setState(CrystalModel.epipedMode);
            m_item.addActionListener(new EpipedChangeActionListener());
    }
    
    public EpipedChooser (PropertyChange pc) {
        this.propertyChange = pc;
    }

    public class EpipedChangeActionListener implements ActionListener {
        public void actionPerformed (ActionEvent e) {
            CrystalModel.epipedMode = m_item.getState();
            // The old value is the negation of the new one, because each action flips a boolean;
            // the event source is the listener object.
            propertyChange.propertyChange(new PropertyChangeEvent(this, "Crystal lattice", !CrystalModel.epipedMode, CrystalModel.epipedMode));
        }
    }       
}
