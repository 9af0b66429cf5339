/*
 * A Dock Help button and a Contents menu item both use this object as their listener, and each
 * click opens a new HelperContents window with the Dock help text for the current build.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class DockHelp extends JButton implements ActionListener{
	private static final long serialVersionUID = 1L;
    private JMenuItem m_menuItem;
    
    public DockHelp () {
        super("Dock Help");
        m_menuItem = new JMenuItem("Contents");
        init();
    }
    
    public void initMenu(JMenu menu) {
        // Adds the listener on every call, so calling this twice opens two windows per click.
        m_menuItem.addActionListener(this);
        menu.add(m_menuItem);
    }
    
    public void init() {
        addActionListener(this);
    }
    
    public void actionPerformed (ActionEvent evt) {
        helpMouseClicked();
    }
    
    public void helpMouseClicked() {
        HelperContents frame = new HelperContents("FlexCryst-Dock","DockHelpText_"+Version.getBuild());
        frame.addWindowListener( new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                frame.textPane.requestFocus();
            }
        });
        frame.pack();
        frame.setVisible(true);
        // Sizing after pack replaces the packed size with 600 by 600.
        frame.setSize(600, 600);
    }
    
}
