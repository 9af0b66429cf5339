/*
 * Opens the powder-fit help window, either from this button or from a "Contents" menu item. init
 * and initMenu both register the same actionPerformed, which shows a HelperContents window for
 * PowderFitHelpText.html and gives its text pane focus whenever the window is activated.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

class PowderFitHelp extends JButton implements ActionListener {

    private JMenuItem m_menuItem = new JMenuItem("Contents");

    public void initMenu(JMenu aMenu) {
        m_menuItem.addActionListener(this);
        aMenu.add(m_menuItem);
    }

    public void init() {
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        helpMouseClicked();
    }

    public void helpMouseClicked() {
        final HelperContents frame = new HelperContents("FlexCryst-PowderFit", "PowderFitHelpText.html");
        frame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowActivated(WindowEvent e) {
                frame.textPane.requestFocus();
            }
        });
        frame.pack();
        frame.setVisible(true);
        // Called after pack, so this fixed size replaces the packed one.
        frame.setSize(600, 600);
    }
}
