/*
 * Builds a Display menu with bond width, lights, background and sphere resolution submenus. Each
 * item gets a small listener that holds a fixed number and passes it to one of four setters. Each
 * setter stores the number and sends a PropertyChangeEvent straight to the PropertyChange given to
 * the constructor. initMenu also calls three setters to set the starting choices, so the listener
 * must be able to take events by the time initMenu runs.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.Serializable;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

/**
 * Lets the user choose display properties: bond width, lights, background
 * and sphere resolution.
 *
 */
public class ControlChooser extends JPanel implements Serializable,
    ViewerMenuItem
{

    private static final
    long serialVersionUID = 1L;
    /**
     * display is the top entry added to the caller's menu; bondWidth is nested inside it.
     */
    private JMenu display = new JMenu( "Display" ),
        bondWidth = new JMenu( "Bond width" );
    private ButtonGroup bondWidthGroup = new ButtonGroup();
    private JRadioButtonMenuItem thin = new JRadioButtonMenuItem( "Thin" ),
        middle = new JRadioButtonMenuItem( "Middle" ),
        thick = new JRadioButtonMenuItem( "Thick" );
    private JMenu lights = new JMenu( "Lights" );
    private JCheckBoxMenuItem front = new JCheckBoxMenuItem( "Front" );
    private JCheckBoxMenuItem back = new JCheckBoxMenuItem( "Back" );
    private JCheckBoxMenuItem upper = new JCheckBoxMenuItem( "Upper" );
    private JCheckBoxMenuItem lower = new JCheckBoxMenuItem( "Lower" );
    private JMenu background = new JMenu( "Background" );
    private ButtonGroup backgroundHolder = new ButtonGroup();
    private JRadioButtonMenuItem backgroundWhite = new JRadioButtonMenuItem(
        "White" );
    private JRadioButtonMenuItem backgroundBlack = new JRadioButtonMenuItem(
        "Black" );
    private JMenu sphereResolution = new JMenu( "Sphere resolution" );
    private ButtonGroup sphereResolutionHolder = new ButtonGroup();
    private JRadioButtonMenuItem coarseResolution = new JRadioButtonMenuItem(
        "Coarse" );
    private JRadioButtonMenuItem middleResolution = new JRadioButtonMenuItem(
        "Middle" );
    private JRadioButtonMenuItem fineResolution = new JRadioButtonMenuItem(
        "Fine" );
    /**
     * Receives every event fired by the setters; it is called directly, with no check for repeated
     * or equal values.
     */
    private PropertyChange propertyChange;
    /**
     * Starts at 1, so the first event from initMenu reports an old width of 1 and a new width of
     * 2.
     */
    int currentBondWidth = 1;
    int currentBackgroundState = 0;
    int currentLightsState = 0;
    int currentSphereResolutionState = 0;

    /**
     * Creates an instance that reports all changes to the given listener.
     */
    public ControlChooser( PropertyChange pc )
    {
        propertyChange = pc;
    }

    /*
     * Makes menu entry for the control chooser. 
     */
    @Override
    public 
    void initMenu( JMenu menu )
    {
        /**
         * Display menu
         */
        menu.add( display );

        /**
         * Bond width sub-menu
         */
        display.add( bondWidth );

        // thin
        bondWidth.add( thin );
        bondWidthGroup.add( thin );
        // Each bond width item passes a fixed width: 1 for thin, 2 for middle, 4 for thick.
        thin.addActionListener( new ControlChooser.BondWidthChangeListener( 1 ) );

        // middle
        bondWidth.add( middle );
        bondWidthGroup.add( middle );
        middle.addActionListener( new ControlChooser.BondWidthChangeListener( 2 ) );

        // thick
        bondWidth.add( thick );
        bondWidthGroup.add( thick );
        thick.addActionListener( new ControlChooser.BondWidthChangeListener( 4 ) );

        // initialize
        middle.setSelected( true );
        // Matches the preselected middle item and fires the first bond width event.
        setBondWidth( 2 );

        // Lights
        display.add( lights );

        //front
        lights.add( front );
        // Each light item reports its own number from 1 to 4. The listener ignores whether the
        // check box is now on or off, so checking and unchecking the same box send the same value.
        front.addActionListener( new ControlChooser.LightsChangeListener( 1 ) );

        // back
        lights.add( back );
        back.addActionListener( new ControlChooser.LightsChangeListener( 2 ) );

        // upper
        lights.add( upper );
        upper.addActionListener( new ControlChooser.LightsChangeListener( 3 ) );

        // lower
        lights.add( lower );
        lower.addActionListener( new ControlChooser.LightsChangeListener( 4 ) );

        // initialize
        front.setState( true );

        // Background
        display.add( background );

        // white
        background.add( backgroundWhite );
        backgroundHolder.add( backgroundWhite );
        // Background values are 0 for white and 1 for black.
        backgroundWhite.addActionListener( new ControlChooser.BackgroundChangeListener( 0 ) );

        // black
        background.add( backgroundBlack );
        backgroundHolder.add( backgroundBlack );
        backgroundBlack.addActionListener( new ControlChooser.BackgroundChangeListener( 1 ) );

        // initialize
        currentBackgroundState = 0;
        // Because the state was just reset to 0, this event goes from 0 to 1, which matches the
        // black item selected on the next line.
        setBackgroundState( 1 );
        backgroundBlack.setSelected( true );

        // Sphere resolution
        display.add( sphereResolution );

        // coarse
        sphereResolution.add( coarseResolution );
        sphereResolutionHolder.add( coarseResolution );
        // The resolution values 10, 20 and 30 are written into
        // CrystalModelProperties.SPHERE_SUBDIV by the setter.
        coarseResolution.addActionListener( new ControlChooser.SphereResolutionChangeListener( 10 ) );

        // middle
        sphereResolution.add( middleResolution );
        sphereResolutionHolder.add( middleResolution );
        middleResolution.addActionListener( new ControlChooser.SphereResolutionChangeListener( 20 ) );

        // fine
        sphereResolution.add( fineResolution );
        sphereResolutionHolder.add( fineResolution );
        fineResolution.addActionListener( new ControlChooser.SphereResolutionChangeListener( 30 ) );

        // initialize
        middleResolution.setSelected( true );
        // Selects middle resolution, writes 20 into the shared static field and fires the first
        // sphereRes event.
        setSphereResolutionState( 20 );
    }

    public void setBondWidth( int thickness )
    {
        // The old and new widths are boxed as Integers because PropertyChangeEvent carries
        // Objects. Since the listener is called directly, clicking the item that is already
        // selected still fires an event with equal old and new values.
        Integer oldBondWidthT = currentBondWidth;
        currentBondWidth = thickness;
        Integer newBondWidthT = currentBondWidth;
        propertyChange.propertyChange( new PropertyChangeEvent(
                                           this,
                                           "bondWidth",
                                           oldBondWidthT,
                                           newBondWidthT ) );
    }

    public void setBackgroundState( int state )
    {
        // Follows the same pattern as setBondWidth: record the old value, store the new one, then
        // notify the listener.
        Integer oldBackgroundT = currentBackgroundState;
        currentBackgroundState = state;
        Integer newBackgroundT = currentBackgroundState;
        propertyChange.propertyChange( new PropertyChangeEvent(
                                           this,
                                           "background",
                                           oldBackgroundT,
                                           newBackgroundT ) );
    }

    public void setLightsState( int state )
    {
        // The old value is always 0 here, so only the event's new value, the number of the clicked
        // light, carries information.
        Integer oldLightsT = 0;
        currentLightsState = state;
        Integer newLightsT = currentLightsState;
        propertyChange.propertyChange( new PropertyChangeEvent(
                                           this,
                                           "lights",
                                           oldLightsT,
                                           newLightsT ) );
    }

    public void setSphereResolutionState( int state )
    {
        currentSphereResolutionState = state;
        int newResolutionT = currentSphereResolutionState;
        // Unlike the other setters, this event carries Strings. The old value is read from the
        // shared static field before it is overwritten, so it may differ from
        // currentSphereResolutionState if that field was changed elsewhere.
        String oldResolutionT = "" + CrystalModelProperties.SPHERE_SUBDIV;
        // A static field, so the new value is seen by every user of CrystalModelProperties, not
        // only this panel.
        CrystalModelProperties.SPHERE_SUBDIV = state;
        propertyChange.propertyChange( new PropertyChangeEvent(
                                           this,
                                           "sphereRes",
                                           oldResolutionT,
                                           newResolutionT + "" ) );
    }

    /**
     * Non-static inner class, so actionPerformed can reach the enclosing chooser and call its
     * setter with the stored value.
     */
    class BondWidthChangeListener implements ActionListener
    {

        private int state;

        public BondWidthChangeListener(
            int newState )
        {
            state = newState;
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            ControlChooser.this.setBondWidth( state );
        }
    }

    /**
     * Holds 0 or 1, as assigned in initMenu.
     */
    class BackgroundChangeListener implements ActionListener
    {

        private int state;

        public BackgroundChangeListener( int newState )
        {
            state = newState;
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            ControlChooser.this.setBackgroundState( state );
        }
    }

    /**
     * Holds the light number 1 to 4; it is passed on unchanged whatever the check box state.
     */
    class LightsChangeListener implements ActionListener
    {

        private int state;

        public LightsChangeListener( int newState )
        {
            state = newState;
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            ControlChooser.this.setLightsState( state );
        }
    }

    /**
     * Holds the subdivision count given in initMenu; the setter writes it into the shared static
     * field on every click.
     */
    class SphereResolutionChangeListener implements ActionListener
    {

        private int state;

        public SphereResolutionChangeListener( int newState )
        {
            state = newState;
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            ControlChooser.this.setSphereResolutionState( state );
        }
    }
}
