/*
 * A button and a "Contents" menu item that both open a help window for ViewerHelpText.html. Each
 * click builds a new HelperContents frame.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ViewerHelp extends JButton implements ActionListener,
				ViewerMenuItem {

	private static final long serialVersionUID = 1L;

	private JMenuItem m_menuItem = new JMenuItem(
			"Contents");

	public ViewerHelp() {
		super("Viewer Help");
		init();
	}

    @Override
	public void initMenu(JMenu menu) {
		// Each call adds another listener to the same item, so calling it twice makes one click
		// open two windows.
		m_menuItem.addActionListener(this);
		menu.add(m_menuItem);
	}

	public void init() {
		addActionListener(this);
	}

    @Override
	public void actionPerformed(ActionEvent evt) {
		helpMouseClicked();
	}

	public void helpMouseClicked() {
            // create the helper frame
		final HelperContents frame = new HelperContents(
				"Molecule/crystal viewer", "ViewerHelpText.html");
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowActivated( WindowEvent e ) {
                	frame.textPane.requestFocus();
                }
            });
            // lay out the helper frame and show it
		frame.pack();
                frame.setVisible(true);
                // Setting the size after pack and setVisible replaces the packed size with 599 by
                // 600.
                frame.setSize(599, 600);
	}
}
