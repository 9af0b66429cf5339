/*
 * A "Score Help" button and an optional "Contents" menu item both send their actions to this
 * object, and each action opens a new help window that shows an HTML page. The window asks its
 * text pane for focus whenever it is activated.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ScoreHelp extends JButton implements ActionListener
{
	
	private static final long serialVersionUID = 1L;
	private JMenuItem m_menuItem = new JMenuItem("Contents");    
	public ScoreHelp()
	{
		super ("Score Help");
		init ();
	}

	public void initMenu (JMenu menu)
	{      
	    // Each call adds this listener again, so calling it twice opens two windows per click.
	    m_menuItem.addActionListener(this);
	    menu.add(m_menuItem);
	}
	
  public void init ()
  {
    addActionListener (this);
  }

  @Override
  public void actionPerformed (ActionEvent evt)
  {
    helpMouseClicked ();
  }


  public void helpMouseClicked ()
  {
    HelperContents frame = new HelperContents("FlexCryst-Score", "ScoreHelpText.html");        
    frame.addWindowListener(new WindowAdapter() 
		    {
		      @Override
		      public void windowActivated(WindowEvent e) 
		      {
		        frame.textPane.requestFocus();
		      }
		    } 	
    );   
    frame.pack();
    frame.setVisible(true);
    // This runs after pack and after the window is shown, so the window ends at 600 by 600
    // whatever size pack chose.
    frame.setSize(600,600);
  }
}
