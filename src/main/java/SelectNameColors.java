/*
 * Shows one button per short atom name, colored from AtomColors, next to a color chooser. A click
 * recolors the matching button, stores the chosen color under that name's index and sends a
 * property change.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class SelectNameColors extends JPanel {

	private static final long serialVersionUID = 1L;
	JFrame frame;
	JColorChooser colorChooser;
	AtomColors atomColors;
	PropertyChange propertyChange;
	
	JMenuItem menuItem=new JMenuItem("Select atom colors");
	JFrame popup=new JFrame();
	SelectAtomsButtonActionListener actionListener=new SelectAtomsButtonActionListener();
	boolean visible[]=new boolean[AtomTables.shortAtomNames.length];
	JPanel atomTable;
	
	public SelectNameColors(JFrame frame, PropertyChange pc) {
		this.frame=frame;
		propertyChange=pc;
	}
	
	public void buildSelectColorsPanel(final AtomColors atomColors) {
		this.atomColors=atomColors;
		final JFrame frame = new JFrame("Select atom color");
		// Zero rows with ten columns fills row by row: 25 names take 3 rows.
		atomTable=new JPanel(new GridLayout(0,10));
		for(int i=0;i<AtomTables.shortAtomNames.length;i++) {
			JButton tmpButton=new JButton();
			tmpButton.setText(AtomTables.shortAtomNames[i]);
			float color[]=atomColors.getColor(i);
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
	
	public class SelectAtomsButtonActionListener implements ActionListener {
		public SelectAtomsButtonActionListener() {
		}
		public void actionPerformed(ActionEvent e) {
			String s=e.getActionCommand();
			// There is no break, so every entry equal to the pressed text is recolored, including
			// duplicate short names.
			for(int i=0;i<AtomTables.shortAtomNames.length;i++) {
				if(s.equals(AtomTables.shortAtomNames[i])) {
					// Button i holds name i because buttons were added in table order. atomTable
					// is the panel from the most recent build, so that panel's button is the one
					// repainted.
					JButton pushedButton=(JButton)atomTable.getComponent(i);
					pushedButton.setBackground(colorChooser.getColor());
					float color[]=colorChooser.getColor().getComponents(null);
					atomColors.setColor(i,color);
				}
			}
			// Sent once per click, even when no name matched.
			propertyChange.propertyChange(new PropertyChangeEvent(this,"color",0,0));
		}
	} // end class selectatomsbuttonactionlistener
	
} // end class selectNamecolors
