/*
 * Help menu entry: initMenu adds a Contents item whose selection opens a new window showing
 * PredictionHelpText.html, with focus on its text pane whenever the window is activated.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class PredictionHelp implements ActionListener
{

	private static final long serialVersionUID = 1L;

	private JMenuItem
		menuItem = new JMenuItem("Contents");

	public PredictionHelp()
	{
		init();
	}

	public void initMenu(JMenu menu)
	{
		menuItem.addActionListener(this);
		menu.add(menuItem);
	}

	/**
	 * Empty, so the constructor registers nothing; only initMenu wires up an action listener.
	 */
	public void init()
	{
	}

	public void actionPerformed(ActionEvent evt)
	{
		helpMouseClicked();
	}

	public void helpMouseClicked()
	{
    HelperContents frame = new HelperContents("FlexCryst-Prediction", "PredictionHelpText.html");
		frame.addWindowListener(new WindowAdapter(){
			public void windowActivated(WindowEvent e){
				frame.textPane.requestFocus();
			}
		});
		frame.pack();
    frame.setVisible(true);
    // Applied after pack, this fixes the window at 600 by 600 pixels.
    frame.setSize (600, 600);
	}
}
