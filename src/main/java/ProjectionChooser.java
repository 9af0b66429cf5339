/*
 * Builds a Projection submenu with two radio items, Parallel and Perspective, in one ButtonGroup
 * so that only one is shown as selected. Choosing an item calls setProjection with 0 or 1, which
 * stores the value and reports the old and new values as a projection property change.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.Serializable;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Creates the Projection menu with a parallel and a perspective choice.
 */

public class ProjectionChooser implements Serializable, ViewerMenuItem
{
	private static final long serialVersionUID = 1L;
	private ButtonGroup holder = new ButtonGroup ();
	private JRadioButtonMenuItem parallelButton = new JRadioButtonMenuItem ("Parallel");
	private PropertyChange propertyChange;
	// 0 = parallel, 1 = perspective
	private int projection = 0;
	
    public ProjectionChooser(PropertyChange pc)
    {
        this.propertyChange = pc;
    }

		/**
		 * Sets the projection and reports the change.
		 *
		 * @param newProjection the new projection.
		 */
		public void setProjection(int newProjection)
		{
        // The old value is captured before it is overwritten so that listeners receive both; the
        // event is sent even when the value does not change.
        Integer oldProjection = new Integer(projection);
        projection = newProjection;
        Integer currentProjection = new Integer(newProjection);
        propertyChange.propertyChange (
					new PropertyChangeEvent(this, "projection", oldProjection, currentProjection)
				);
		}
		
		/**
		* This function retrieves the value of projection
		*/
		public int getProjection(){
    	return projection;
		}
		
		
  	public void initMenu(JMenu m)
	  {
	      JMenu projectionMenu = new JMenu("Projection");
    	  m.add(projectionMenu);

	      // Each listener carries the fixed code it hands to setProjection: 0 here, 1 for
	      // Perspective.
	      parallelButton.addActionListener(new ProjectionChangeListener(0));
	      holder.add(parallelButton);
    	  projectionMenu.add(parallelButton);

		    JRadioButtonMenuItem perspectiveButton = new JRadioButtonMenuItem("Perspective");
	      perspectiveButton.addActionListener(new ProjectionChangeListener(1));
		    holder.add(perspectiveButton);
    	  projectionMenu.add(perspectiveButton);

    	  // Starts the menu with Parallel shown, matching the field's initial value of 0.
    	  selectProjection (0);
  	}

	  /**
	   * Selects the Parallel button whatever value is passed; neither the stored projection nor
	   * the PropertyChange object is touched, since setSelected fires no action event.
	   */
	  public void selectProjection(int projection) {
	      projection = this.projection;
	      parallelButton.setSelected(true);
		}

	  public class ProjectionChangeListener implements ActionListener {
    	  private int projection;
      	public ProjectionChangeListener(int i) {
	          projection = i;
      	}
	      public void actionPerformed (ActionEvent e) {
          	setProjection(projection);
      	}
		}
}
