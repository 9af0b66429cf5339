/*
 * Receives named property-change events from the user interface and applies each one to a
 * CrystalModel view of the current molecule. init must run first, because it creates the
 * CrystalModel that every branch of propertyChange uses; setMolecule then supplies the molecule
 * and builds the RepresentationParameters that redraws need. Most events update a setting and fall
 * through to one shared redraw call, while snapshot, print, lights and measuring return at once. A
 * "powder" event instead routes through the same tail to write a simulated powder diagram file and
 * open it in an XYPlot window.
 */
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.JFrame;

public class PropertyChange implements Serializable, PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    /**
     * Current representation index; it goes into every new RepresentationParameters, and the
     * values 0 and 2 skip the redraw after a sphereRes change.
     */
    public int                representation = 3;
    public String             strFile        = "";
    public int                colorScheme    = 0;
    /**
     * Null until setMolecule is called; while it is null, the shared redraw step draws nothing.
     */
    public Molecule           molecule       = null;
    public CrystalModel       molecGraphics  = null;
    /**
     * Built only by setMolecule and by the "rep" event, so it stays null until one of them runs.
     */
    public RepresentationParameters repPar;
    int                       type;
    private int                       measuringMode;

    /**
     * True selects the normal redraw at the end of propertyChange; the "powder" event sets it
     * false for one call so the tail writes a powder diagram instead, and that tail sets it back
     * to true.
     */
    boolean                   moleculeType = true;
    private Molecule          molecule1;

    /**
     * init.
     *
     * @param f JFrame
     */
    public void init (JFrame f) {
        // The model receives this listener as a back reference, and it must exist before any event
        // arrives.
        molecGraphics = new CrystalModel(f, this);

        molecGraphics.init(f.getRootPane());
    }

    /**
     * <code>propertyChange</code>
     *
     * @param evt PropertyChangeEvent
     */
    public void propertyChange (PropertyChangeEvent evt) {
        // Set by branches whose change needs the scene rebuilt; branches that leave it false still
        // reach the redraw call, which then receives false.
        boolean redrawScene = false;

        if (evt.getPropertyName().equals("snapshot")) {
            molecGraphics.makeSnapshot();
            return;
        } else if (evt.getPropertyName().equals("print")) {
            molecGraphics.printSnapshot();
            return;
        } else if (evt.getPropertyName().equals("background")) {
            molecGraphics.setBackgroundColor( (Integer) (evt.getNewValue()));
            redrawScene = true;
        } else if (evt.getPropertyName().equals("bondWidth")) {
            molecGraphics.setBondWidth( (Integer) (evt.getNewValue()));
            redrawScene = true;
        } else if (evt.getPropertyName().startsWith("file")) {
            String tmp = (String) evt.getNewValue();
            strFile = tmp;
            molecGraphics.strFilename = tmp;
            redrawScene = true;
        } else if (evt.getPropertyName().equals("rep")) {
            redrawScene = true;
            int newRep = ( (Integer) (evt.getNewValue())).intValue();
            representation = newRep;
            repPar = new RepresentationParameters(molecule, representation);
        } else if (evt.getPropertyName().startsWith("color")) {
            colorScheme = ( (Integer) (evt.getNewValue())).intValue();
            if (null != molecule) {
                molecGraphics.changeColors( molecule, repPar, colorScheme);
            }
        } else if (evt.getPropertyName().equals("Atom type")) {
            // labelMode and epipedMode are static on CrystalModel, so every model instance shares
            // them, and setMolecule also resets them.
            CrystalModel.labelMode = ( (Boolean) evt.getNewValue()).booleanValue();
            redrawScene = true;

            molecGraphics.changeLabelMode(CrystalModel.labelMode);
        } else if (evt.getPropertyName().equals("Crystal lattice")) {
            CrystalModel.epipedMode = ( (Boolean) evt.getNewValue()).booleanValue();
            redrawScene = true;
            molecGraphics.changeEpipedMode(CrystalModel.epipedMode);
        }
        else if (evt.getPropertyName().equals("lights")) {
          molecGraphics.changeLights(((Integer) (evt.getNewValue())).intValue());
          return;
        } else if (evt.getPropertyName().equals("sphereRes")) {
            // The map is emptied for every representation; representations 0 and 2 then return
            // without redrawing, and the others fall through with redrawScene false.
            molecGraphics.map.clear();

            // representations 0 and 2 need no redraw
            switch (representation) {
                case 0:
                    return;
                case 2:
                    return;
                default:
                    break;
            }
        } else if (evt.getPropertyName().equals("projection")) {
            molecGraphics.projection = ( (Integer) (evt.getNewValue()));
            redrawScene = true;
        } else if (evt.getPropertyName().equals("visibility")) {
            redrawScene = true;
            molecGraphics.map.clear();
        } else if (evt.getPropertyName().equals("measuring")) {
            measuringMode = ( (Integer) (evt.getNewValue()));
            molecGraphics.setMeasuringMode(measuringMode);
            return;
        } else if (evt.getPropertyName().equals("molecule")) {
            // Switching to molecule mode when already in it does nothing; otherwise the flag is
            // set and the current molecule is redrawn.
            if (moleculeType) {
                return;
            }
            moleculeType = true;
        } else if (evt.getPropertyName().equals("powder")) {
            if (!moleculeType) {
                return;
            }
            moleculeType = false;

            // The new value carries the selection string that the powder tail below parses.
            strFile = (String) evt.getNewValue();
        } else {
            System.err.println("PropertyChange.java.161: Unknown property " + evt.getPropertyName());
            return;
        }

        if (moleculeType) {
        // A nonzero result from redraw is reported as a failure.
        if (molecule != null &&
            molecGraphics.redraw(molecule, repPar, colorScheme, redrawScene) != 0) {
            System.out.println("***** Cannot redraw the molecule; Sytem error!");
        }
        } else {
            moleculeType = true;

            String powderName = FlexCryst.TMP_PATH + "powderSimDat";
            int    iSel, iSel1;

            String title;
            int    s;

            // strFile may have the form "<file>#<index>#<title>"
            s = strFile.lastIndexOf('#');

            // Example: "a.fcc#3#Form" gives the title "Form", iSel 3 and strFile "a.fcc"; with no
            // '#', the whole string becomes the title and iSel is 0.
            if (s >= 0) {
                iSel = s;
                title = strFile.substring(iSel + 1);
                iSel1 = strFile.substring(0, iSel).lastIndexOf('#');
                iSel = Integer.parseInt(strFile.substring(iSel1 + 1, iSel));
                s = iSel1;
                strFile = strFile.substring(0, s);
            }
            else {
                title = strFile;
                s = 0;
                iSel = s;
            }

            System.err.println("PropertyChange.java.204: strFile = " + strFile);

            WriteLpz2 writeLpz = new WriteLpz2();
            // The index is passed one-based, so the two cases above request entries 4 and 1; the
            // diagram is written to powderSimDat in the temporary directory.
            writeLpz.diagram(molecule, iSel + 1, powderName);

            String [] prefix = {"Simulated powder diagram"};
            String [][] fileNames = {{powderName}};
            float [] factor = {1.f};
            int [] exptCalc = {XYPlot.DIRECT};
            Color [] colors = {Color.blue};
            // One curve: the written file, scale factor 1 and DIRECT mode, drawn in blue.
            XYPlot xyPlot = new XYPlot("Powder diagram of \"" + title + "\"", prefix, fileNames, factor, exptCalc, colors);

            xyPlot.startXYPlot();
        }
    }

    /**
     * <code>setMolecule</code>
     *
     * @param molecule Molecule
     */
    public void setMolecule (Molecule molecule, int type, AtomChooser ac) {
        this.molecule = molecule;
        this.molecule.type = type;
        this.molecule.atomChooser = ac;
        // Type 1 turns on the lattice view and type 2 the labels; any other type turns both off.
        CrystalModel.epipedMode = (type == 1);
        CrystalModel.labelMode  = (type == 2);
        // repPar is rebuilt from the new molecule so that later redraws pair matching objects.
        repPar = new RepresentationParameters(molecule, representation);
    }

    public void javaprint(String str) {
        System.out.println(str);
    }

    public native void subroutinePowderDiagram(String diagFName, int rmin, int rmax,
                                               String title,
                                               int nPoints);
} // end of class PropertyChange
