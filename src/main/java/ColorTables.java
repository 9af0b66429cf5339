/*
 * Offers a "Color definition" submenu whose two items open colour-editing panels for the molecule.
 * "Atom colors" fills the AtomColors table with mode 0 and opens a SelectNameColors panel.
 * "Molecule colors" prints the chain names, fills the table with mode 2 and opens a
 * SelectChainColors panel. Both panels get the frame and the PropertyChange listener.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ColorTables implements ActionListener, ViewerMenuItem {
	Molecule molecule;
	JFrame frame;
	PropertyChange propertyChange;
	JMenu colorItem = new JMenu ("Color definition");

	/**
	 * Constructor
	 */
	public ColorTables(final Molecule molecule, JFrame frame, final PropertyChange pc) {
		this.molecule = molecule;
		this.frame = frame;
		propertyChange = pc;
	}

	public void initMenu(JMenu menu) {
		menu.add(colorItem);
		guiInit();
	}

	private void guiInit() {
		// actionPerformed tells the items apart by their labels, which a JMenuItem uses as its
		// action command unless another one is set.
		JMenuItem menuItem = new JMenuItem("Atom colors");
		menuItem.addActionListener(this);
		colorItem.add(menuItem);
		menuItem = new JMenuItem("Molecule colors");
		menuItem.addActionListener(this);
		colorItem.add(menuItem);
	}

	public void actionPerformed (ActionEvent actionEvent) {
		String command = actionEvent.getActionCommand();
		System.out.println("ColorTables.58: Action performed, event: " + command);
		if (command.equals("Atom colors")) {
			AtomColors atomColors = new AtomColors();
			AtomColors.setColorArray(molecule,0);
			SelectNameColors sc = new SelectNameColors(frame, propertyChange);
			sc.buildSelectColorsPanel(atomColors);
		} else if (command.equals("Molecule colors")) {
			System.out.println("ColorTables.java.67: Number of molecules = " + molecule.chainNames.size());
			for (int i = 0; i < molecule.chainNames.size(); i++) {
				System.out.println("ColorTables.java.69:      " + molecule.chainNames.getName(i));
			}
			AtomColors atomColors = new AtomColors();
			AtomColors.setColorArray(molecule,2);
			SelectChainColors sc = new SelectChainColors(frame, propertyChange);
			sc.buildSelectColorsPanel(atomColors);
		}
	}
}
