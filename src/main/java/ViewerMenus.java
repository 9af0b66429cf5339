/*
 * Builds the viewer's menu bar with File, Powder, View, Colors, Picking and Help, in that order,
 * by passing each new JMenu to the components that fill it. The Colors menu is filled by
 * ColorTables and ColorFiles objects created here from the molecule, frame and PropertyChange.
 */
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;

public class ViewerMenus {
	/**
	 * The heavyweight-popup setting is static in Swing, so it applies to every popup created
	 * afterwards in the application. With showMenus false, every menu is still built and wired,
	 * but the bar is never attached, so none of it is visible.
	 */
	public void buildMenus(JRootPane mainFrame, ViewerMenuItem controlPanel,
			ViewerMenuItem fileChooser, 
                        ViewerMenuItem repChooser,
			ViewerMenuItem colorChooser, 
			ViewerMenuItem atomChooser, 
			ViewerMenuItem labelChooser,
			ViewerMenuItem epipedChooser,
			ViewerMenuItem projectionChooser,
                        ViewerMenuItem measuringChooser,
			ViewerMenuItem help,
			boolean showMenus,
			boolean showLoad,
			Molecule molecule,
			JFrame frame,
			PropertyChange propertyChange,
			ViewerMenuItem moleculePowderSwitch) {
		// use heavyweight popup menus
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		JMenuBar menuBar = new JMenuBar();
		if (showMenus)
			mainFrame.setJMenuBar(menuBar);

		JMenu menu = new JMenu("File");
		menuBar.add(menu);
		fileChooser.initMenu(menu);
		
                // add powder command menu:
                menu = new JMenu("Powder");
                menuBar.add(menu);
                // moleculePowderSwitch has to be a PowderSwitch, because it is cast to one to
                // receive the root pane.
                moleculePowderSwitch.initMenu(menu);
                ((PowderSwitch) moleculePowderSwitch).setMainFrame(mainFrame);
		
		menu = new JMenu("View");
		menuBar.add(menu);
		controlPanel.initMenu(menu);
                repChooser.initMenu(menu);
		colorChooser.initMenu(menu);
		atomChooser.initMenu(menu);
		projectionChooser.initMenu(menu);
		labelChooser.initMenu(menu);
		epipedChooser.initMenu(menu);
        // color menu
        menu = new JMenu("Colors");
        menuBar.add(menu);
        
        // New color objects are created on every call, each bound to the molecule passed in.
        ColorTables colorTables = new ColorTables(molecule, frame, propertyChange);
        colorTables.initMenu(menu);
        
        ColorFiles colorFiles = new ColorFiles(molecule, frame, propertyChange);
        colorFiles.initMenu(menu);
        
        // measuring menu
        menu = new JMenu("Picking");
        menuBar.add(menu);
        measuringChooser.initMenu(menu);
		
        // help menu
		menu = new JMenu("Help");
		menuBar.add(menu);
		help.initMenu(menu);
		
	}
	void buildMenus(JRootPane rootPane, ViewerMenuItem controlChooser, ViewerMenuItem predictionFileChooser, ViewerMenuItem representationChooser, ViewerMenuItem colorChooser, ViewerMenuItem atomChooser, ViewerMenuItem labelChooser, ViewerMenuItem epipedChooser, ViewerMenuItem projectionChooser, ViewerMenuItem measuringChooser, ViewerMenuItem help, boolean m_bDrawControls, boolean m_bShowLoadButton, PropertyChange propertyChange, ViewerMenuItem moleculePowder) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
