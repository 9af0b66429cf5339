/*
 * Adds a Contents item to a menu and, when it is chosen, opens a help window showing the
 * OptimizePotentials help page.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class OptimizePotentialsHelp implements ActionListener {

    private static final long serialVersionUID = 1L;
    private JMenuItem menuItem=new JMenuItem("Contents");
    public OptimizePotentialsHelp(){
        init();
	}

    // ===========================================================================
    // Java code to set up the menus
    // ===========================================================================
    public void initMenu(JMenu menu){
        // Each call registers this listener again, so calling initMenu twice makes one click open
        // two windows.
        menuItem.addActionListener(this);
        menu.add(menuItem);
    }

    public void init(){
    }

    @Override
	public void actionPerformed(ActionEvent evt) {
	helpMouseClicked();
    }


    public void helpMouseClicked() {
	final HelperContents frame=new HelperContents("FlexCryst-OptimizePotentials","OptimizePotentialsHelpText.html");
	// Each time the window is activated, its text pane takes the focus.
	frame.addWindowListener(new WindowAdapter(){
		public void windowActivated(WindowEvent e) {
		    frame.textPane.requestFocus();
		}
	    });
	frame.pack();
	frame.setVisible(true);
	// Runs after pack, so the window ends up 600 by 600 whatever size pack chose.
	frame.setSize(600, 600);
    }
}
