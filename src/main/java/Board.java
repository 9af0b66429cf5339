import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
* Auxiliary class for graphical context and user interface interactions
*
**/

public class Board extends JPanel
{
	/**
	 * A fixed serial version keeps serialized panels of this class compatible across rebuilds.
	 */
	private static final long serialVersionUID = 1L;
	
	//graphical surface
		public GraphicsSurface surface;

	//constructor
	public Board (Object surface) 
	{
		//defin the JPanel layout as a border layout
		setLayout (new BorderLayout ());
		
		//place the drawing surface at the center of the diagram
		add (this.surface = (GraphicsSurface)surface, BorderLayout.CENTER);
	}
}
