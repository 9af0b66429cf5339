/*
 * Offers the crystal model's measuring modes as mutually exclusive radio items and reports each
 * mode change to a PropertyChange handler. initMenu builds one item per entry of
 * CrystalModel.measuringModes, labels it from measuringModesNames at the same position, and maps
 * each mode value to its item. It then selects mode 0. setMeasuringMode, reached from a menu click
 * or called directly, sends the old and new modes, stores the new one and ticks its item.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

public class MeasuringChooser implements Serializable, ViewerMenuItem {

    private PropertyChange propertyChange;
    private JMenu measuringItem = new JMenu(
        "Measuring mode");

    private Hashtable<Integer, JRadioButtonMenuItem> measuringOptions =
        new Hashtable<Integer, JRadioButtonMenuItem>();
    
    /**
     * Current mode value, which is 0 until a mode is set.
     */
    int measuringMode;

    public MeasuringChooser(PropertyChange pc) {
        propertyChange = pc;
    }

    public void initMenu(JMenu menu) {
        ButtonGroup holder = new ButtonGroup();

        for (int i = 0; i < CrystalModel.measuringModes.length; i++) {
            JRadioButtonMenuItem item =
                new JRadioButtonMenuItem(
                    CrystalModel.measuringModesNames[i]);

            item.addActionListener(
                new MeasuringModeChangeListener(
                    CrystalModel.measuringModes[i]));
            holder.add(item);
            menu.add(item);
            measuringOptions.put(
                new Integer(CrystalModel.measuringModes[i]),
                item);

        }

        setMeasuringMode(0);

        return;
    }

    /**
     * Needs initMenu to have run and newMode to be a listed mode value, because otherwise the item
     * lookup yields null.
     */
    public void setMeasuringMode(int newMode) {
        propertyChange.propertyChange(
            new PropertyChangeEvent(
                this,
                "measuring",
                new Integer(measuringMode),
                new Integer(newMode)));
        measuringMode = newMode;
	(measuringOptions.get(new Integer(newMode))).setSelected(true);
    }

    public class MeasuringModeChangeListener
        implements ActionListener {
        /**
         * mode is the mode value, not the menu position.
         */
        private int mode;

        public MeasuringModeChangeListener(int mode) {
            this.mode = mode;

        }

        public void actionPerformed(ActionEvent e) {
            setMeasuringMode(mode);

        }

    }

}
