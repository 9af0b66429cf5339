/*
 * Opens a window with one button per chain, each colored with its current chain color, and a color
 * chooser below them. Clicking a button paints it with the chooser's color, stores that color for
 * the chain and notifies the PropertyChange object.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Class to select chain colors
 **/
public class SelectChainColors {
	PropertyChange propertyChange;
	AtomColors atomColors;
	JColorChooser colorChooser;
	SelectChainsButtonActionListener actionListener;
	
	public SelectChainColors(JFrame frame,PropertyChange pc ) {
		propertyChange=pc;
		// One listener is shared by all buttons and keeps the molecule held by propertyChange at
		// construction time.
		actionListener=new SelectChainsButtonActionListener(propertyChange.molecule);
	}

	public void buildSelectColorsPanel(final AtomColors atomColors) {
		this.atomColors=atomColors;
		final JFrame frame = new JFrame("Select molecule color");
		// With 8 rows fixed, GridLayout adds columns as needed: 12 chains give 8 rows by 2
		// columns.
		JPanel atomTable=new JPanel(new GridLayout(8,5));
		for(int i=0;i<propertyChange.molecule.chainNames.size();i++) {
			JButton tmpButton=new JButton();
			String name=propertyChange.molecule.chainNames.getName(i);
			// The listener maps this label back to the empty name, so the button text must match a
			// chain name exactly.
			if(name.equals("")) name="<Unnamed>";
			tmpButton.setText(name);
			float color[]=atomColors.getChainColor(i);
			tmpButton.setBackground(new java.awt.Color(color[0],color[1],color[2]));
			tmpButton.addActionListener(actionListener);
			atomTable.add(tmpButton);
		}
		frame.getContentPane().add(atomTable, BorderLayout.CENTER);
		colorChooser=new JColorChooser(java.awt.Color.green);	
		frame.getContentPane().add(colorChooser, BorderLayout.SOUTH);
		frame.setLocationRelativeTo(frame);
        frame.pack();
        frame.setVisible(true);
	}// end of method
	
	//Listens to the color-select buttons being pushed.
	public class SelectChainsButtonActionListener implements ActionListener {
		Molecule molecule;
		public SelectChainsButtonActionListener(Molecule molecule) {
			this.molecule=molecule;
		}
		public void actionPerformed(ActionEvent e) {
			String s=e.getActionCommand();
			// The first chain whose name matches gets the color, so when names repeat, such as
			// several unnamed chains, only the first of them changes.
			if(s.equals("<Unnamed>")) s="";
			int i;
			for(i=0;i<molecule.chainNames.size();i++)
				if(s.equals(molecule.chainNames.getName(i)))
					break;
			JButton pushedButton=(JButton)e.getSource();
			pushedButton.setBackground(colorChooser.getColor());
			// For an sRGB color this returns four floats in 0..1, red, green, blue and alpha, and
			// all four are passed on.
			float color[]=colorChooser.getColor().getComponents(null);
			atomColors.setChainColor(i,color);
			// Passes 2 as both the old and the new value, while atom color selection passes 0.
			// Because the handler is called directly, the event is delivered even though the two
			// values are equal.
			propertyChange.propertyChange(new PropertyChangeEvent(this,"color",2,2)); // a chain color has changed
		}
	} // end class selectChainsButtonActionListener

} // end class selectchaincolors
