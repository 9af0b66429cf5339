/*
 * Provides an "Atom type" check box menu item bound to the static CrystalModel.labelMode flag.
 * Toggling it stores the new state in that flag. It then sends an "Atom type" property change to
 * the supplied handler, taking the old value as the negation of the new one.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.Serializable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

public class LabelChooser implements Serializable, ViewerMenuItem {

    private final JCheckBoxMenuItem item =
        new JCheckBoxMenuItem("Atom type", CrystalModel.labelMode);

    private final PropertyChange propertyChange;

    public void initMenu(JMenu m) {
        m.add(item);
        // Resyncs the item with the flag, which may have changed since the item was built.
        item.setState(CrystalModel.labelMode);
        item.addActionListener(new LabelChangeActionListener());
        return;
    }

    public LabelChooser(PropertyChange pc) {
        propertyChange = pc;
    }

    public class LabelChangeActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            CrystalModel.labelMode = item.getState();
            propertyChange.propertyChange(new PropertyChangeEvent(
                this,
                "Atom type",
                ! CrystalModel.labelMode,
                CrystalModel.labelMode));
        }
    }
}
