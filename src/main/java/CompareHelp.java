/*
 * A "Compare Help" button, optionally mirrored by a "Contents" menu item, that opens a help window
 * showing CompareHelpText.html; the button and the item both end in the same actionPerformed.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * implements help for FlexComp
 */
public class CompareHelp extends JButton implements ActionListener {
  private static final long serialVersionUID = 1L;

  private JMenuItem m_menuItem = new JMenuItem("Contents");

  public CompareHelp() {
    super("Compare Help");
    init();
  }

  public void initMenu(JMenu menu) {
    m_menuItem.addActionListener(this);
    menu.add(m_menuItem);
  }

  public void init() {
    addActionListener(this);
  }

  public void actionPerformed(ActionEvent evt) {
    helpMouseClicked();
  }

  public void helpMouseClicked(){
    final HelperContents frame = new HelperContents("FlexCryst-Compare",
                                              "CompareHelpText.html");
    // get focus right at startup
    frame.addWindowListener(new WindowAdapter() {
        public void windowActivated(WindowEvent e) {
          frame.textPane.requestFocus();
      }
    });

    // pack lays the window out first, and the fixed size set after showing it then overrides the
    // packed size.
    frame.pack();
    frame.setVisible(true);
    frame.setSize(600,600);
  }
}
