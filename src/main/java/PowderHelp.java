/*
 * A button labelled Powder Help that, like the optional Contents menu item, opens a new help
 * window showing PowderHelpText.html each time either one is triggered.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class PowderHelp extends JButton implements ActionListener {

    private static final long serialVersionUID = 1L;
    private JMenuItem m_menuItem = new JMenuItem("Contents");

    public PowderHelp() {
        super("Powder Help");
        init();
    }

    public void initMenu(JMenu menu) {
        // The button and this menu item share one listener, so both end in helpMouseClicked.
        m_menuItem.addActionListener(this);
        menu.add(m_menuItem);
    }

    public void init() {
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent evt) {
        helpMouseClicked();
    }

    public void helpMouseClicked() {
        HelperContents frame = new HelperContents("FlexCryst-Powder", "PowderHelpText.html");
        frame.addWindowListener(new WindowAdapter() {

            public void windowActivated(WindowEvent e) {
                // Each time the window is activated, keyboard focus goes back to its text pane.
                frame.textPane.requestFocus();
            }
        });
        frame.pack();
        frame.setVisible(true);
        // Set after pack, so the packed size is replaced by 600 by 600 pixels.
        frame.setSize(600, 600);
    }
}
