/*
 * Provides a "Color by" submenu of radio items, one per colour scheme in CrystalModel, and reports
 * the chosen scheme to a PropertyChange listener as a "color" event. initMenu must run before
 * setColor or selectColor, because both look up the item for the scheme in colorByOptions, which
 * guiInit fills. setColor notifies and selects, while selectColor only records and selects.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

public class ColorChooser implements Serializable, ViewerMenuItem {
	private static final long serialVersionUID = 1L;
	private final JMenu colorItem = new JMenu("Color by");
	private final Hashtable<Integer, JRadioButtonMenuItem> colorByOptions = new Hashtable<Integer, JRadioButtonMenuItem>();
	private int color = 0;
	private final PropertyChange propertyChange;
	private JRadioButtonMenuItem cellItem;
	/**
	 * Constructor
	 */
	public ColorChooser(final PropertyChange pc) {
		propertyChange = pc;
	}

	public void setColor(int newColor) {
		// The event carries the old value, so it is sent before color is overwritten.
		propertyChange.propertyChange (new PropertyChangeEvent(ColorChooser.this, "color", color, newColor));
		color = newColor;
		colorByOptions.get(newColor).setSelected(true);
	}
	public int getColor(){
		return color;
	}
	public void initMenu(JMenu menu) {

		menu.add(colorItem);
		guiInit();
	}

	private void guiInit() {

		final ButtonGroup holder = new ButtonGroup();
		for ( int i=0; i < CrystalModel.colorSchemes.length; i++ ) {
			final JRadioButtonMenuItem item = new JRadioButtonMenuItem(CrystalModel.colorSchemeNames[i]);

			item.addActionListener ( new
					SchemeChangeActionListener(CrystalModel.colorSchemes[i]) );

			holder.add(item);
			colorItem.add          (item); // add to menu
			colorByOptions.put(CrystalModel.colorSchemes[i], item); // add to hash
			// The fourth scheme's item starts disabled and is kept so enableCell can turn it on
			// later.
			if (i == 3) {
				item.setEnabled(false);
				cellItem = item;
			}
		}
		// Selects scheme 0 and sends a change event for it, so the listener hears the starting
		// choice.
		setColor(0);
	}

	/**
	 * the color has been set here, no property
	 * change yet
	 * @param rep
	 */
	public void selectColor(int rep){
		color = rep;
		colorByOptions.get(rep).setSelected(true);
	}
	void enableCell (){
		cellItem.setEnabled(true);
	}

	public class SchemeChangeActionListener implements ActionListener {

		private final int rep;
		public SchemeChangeActionListener(int i) {
			rep = i;
		}
		public void actionPerformed(ActionEvent e)  {
			setColor(rep);
		}
	}

}
