/*
 * Lets the user hide or show atom types from a pop-up grid of toggle buttons, one per short atom
 * name, opened from a menu item. initMenu adds the item and builds the grid. One shared listener
 * either opens the pop-up or flips a button between green (shown) and red (hidden). It records the
 * result in visible[] and, when a PropertyChange was supplied, sends it an event. Receivers read
 * visible[] on this object to learn the current state.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class AtomChooser extends JPanel implements ViewerMenuItem {

	private static final long serialVersionUID = 1L;

	PropertyChange propertyChange;
    
    JMenuItem menuItem = new JMenuItem("Select atoms");
    
    //Pop up window
    JFrame popup = new JFrame();
    
    SelectAtomsButtonActionListener actionListener = new SelectAtomsButtonActionListener();
    
    /**
     * Indexed like AtomTables.shortAtomNames; every entry stays false until buildSelectAtomsPanel
     * sets it true.
     */
    boolean[] visible = new boolean[AtomTables.shortAtomNames.length]; 

    /**
     * Leaves propertyChange null, so toggling buttons only updates visible[].
     */
    public AtomChooser(){
    	System.out.println("AtomChooser.41: Created: "+this);
    }
    
    /**
	 * pc is notified whenever the user hides or shows
	 * atoms.
	 * 
	 * @param pc
	 */
	public AtomChooser( PropertyChange pc ) {
		this.propertyChange = pc;
	}
    
    @Override
    public void initMenu(JMenu menu){
        
        menu.add(menuItem);
        // The same listener is attached to every atom button as well, so it tells them apart by
        // event source.
        menuItem.addActionListener(actionListener);
        
        //Create the Select Atoms Panel
        buildSelectAtomsPanel();
    }
    
    private void buildSelectAtomsPanel(){
        // Sizes this panel, not the pop-up; the buttons live in the pop-up frame's content pane.
        this.setSize ( 100, 50 );
        BorderLayout layout =  new BorderLayout();
        popup.getContentPane().setLayout(layout);
        popup.setSize(550,200);
        
        JPanel atomsPanel = new JPanel();
        // Eleven rows; with the row count fixed, GridLayout derives the number of columns from the
        // number of buttons added.
        GridLayout l = new GridLayout(11,10);
        atomsPanel.setLayout(l);
        
        //Add a button for each of the atoms
        for(int i = 0 ; i < AtomTables.shortAtomNames.length ; i++){
            visible[i] = true;
            JButton tmpButton = new JButton();
            tmpButton.setText(AtomTables.shortAtomNames[i]);
            tmpButton.setBackground(Color.green);
            tmpButton.addActionListener(actionListener);
            atomsPanel.add(tmpButton);
        }
        popup.getContentPane().add(atomsPanel,BorderLayout.CENTER);
    }
    
    public class SelectAtomsButtonActionListener implements ActionListener{

        @Override
        public void actionPerformed(ActionEvent e) {
            if(e.getSource().equals(menuItem)){
                popup.show();
            }else{            
                String s = e.getActionCommand();
                int i = 0;
                //Match the atom with the shortAtomName.
                while( i < AtomTables.shortAtomNames.length && !s.equals(AtomTables.shortAtomNames[i])){
                    i++;
                }            
                JButton pushedButton = (JButton)e.getSource();
                                
                // The button's own background is the toggle state: green means shown, red means
                // hidden.
                if(pushedButton.getBackground() == Color.green){
                    pushedButton.setBackground(Color.red);
                    visible[i] = false;
                    // The event carries only the direction, 0 to 1 for hide and 1 to 0 for show;
                    // receivers read visible[] to see which atoms changed. A chooser made without
                    // a PropertyChange only keeps visible[].
                    if (propertyChange != null) {
                        propertyChange.propertyChange(new PropertyChangeEvent(this, "visibility", 0, 1));
                    }
                }else{
                    pushedButton.setBackground(Color.green);
                    visible[i] = true;
                    if (propertyChange != null) {
                        propertyChange.propertyChange(new PropertyChangeEvent(this, "visibility", 1, 0));
                    }
                }
            }
        }        
    }
}
