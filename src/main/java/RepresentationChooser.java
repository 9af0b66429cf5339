/*
 * Offers CrystalModel's representation types as a radio-button submenu and reports the one chosen.
 * initMenu builds one item for each entry of CrystalModel.reps, keyed in repOptions by its value.
 * Each item's listener calls setRep, which stores the value and passes a "rep" PropertyChangeEvent
 * straight to the PropertyChange given to the constructor. selectRep only marks an item and stores
 * the value, and it needs initMenu to have filled repOptions first.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

public class RepresentationChooser implements Serializable, ViewerMenuItem
{
	
	private static final long serialVersionUID = 1L;

	private ButtonGroup holder = new ButtonGroup();
	private Hashtable<Integer, JRadioButtonMenuItem> repOptions = new Hashtable<Integer, JRadioButtonMenuItem>();
	private PropertyChange propertyChange;
	/**
	 * Current representation value; it stays 0 until initMenu selects one.
	 */
	private int rep = 0;

	public RepresentationChooser(PropertyChange changeListener)
	{
		  propertyChange = changeListener;
	}

	public void setRep(int newRep)
	{
		Integer oldRep = new Integer(rep);
		rep = newRep;
		Integer currentRep = new Integer(newRep);
		// The event goes directly to the listener, so it is sent even when the old and new values
		// are equal.
		propertyChange.propertyChange(new PropertyChangeEvent(
				this,
				"rep",
				oldRep,
				currentRep));
	}

	public int getRep()
	{
		return rep;
	}
	
	@Override
	public void initMenu(JMenu m) 
	{
		JMenu rep_menu = new JMenu("Representation");
		m.add(rep_menu);
		
		for (int i =0; i < CrystalModel.reps.length; i++) 
		{
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(CrystalModel.repNames[i]);			
			item.addActionListener(new RepChangeListener(CrystalModel.reps[i]));			
			holder.add(item);
			rep_menu.add(item);
			repOptions.put(new Integer(CrystalModel.reps[i]), item);
		}
		
		// The value 3 must be one of CrystalModel.reps; otherwise get returns null and setSelected
		// throws NullPointerException.
		selectRep(3);
	}
	
	public void selectRep(int rep) {
	
		this.rep = rep;
		// Selecting an item in code fires no ActionEvent, so no "rep" event goes out.
		repOptions.get(new Integer(rep)).setSelected(true);
	}
	
	/**
	 * Sets the chosen representation type when its menu item is selected.
	 */
	public class RepChangeListener implements ActionListener  {
		
		private int myRep;

		public RepChangeListener(int representation)
		{
			
			myRep = representation;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
				setRep(myRep);

		}
	}
	
}
