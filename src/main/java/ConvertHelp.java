/*
 * Provides a "Convert Help" button, and optionally a "Contents" menu item, that both open the
 * Convert help page in a HelperContents window. The constructor wires the button through init, but
 * initMenu must be called to add and wire the menu item. Each opening focuses the text pane
 * whenever the window is activated, then packs and shows the window.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ConvertHelp extends JButton 
    implements ActionListener
{

    private static final long serialVersionUID = 1L;

    private JMenuItem m_menuItem;

    public ConvertHelp() {
      super("Convert Help");
      m_menuItem = new JMenuItem("Contents");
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
    
    public void helpMouseClicked() {
      // load help content page
      HelperContents frame = new HelperContents("FlexCryst-Convert", "ConvertHelpText.html");
      frame.addWindowListener(new WindowAdapter() {
          public void windowActivated(WindowEvent e) {
              frame.textPane.requestFocus();
          }
      }
      );
      frame.pack();
      frame.setVisible(true);
      // This is set after pack, so the 600 by 600 size replaces the packed size.
      frame.setSize(600,600);
    }
}
