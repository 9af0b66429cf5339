/*
 * Opens a Swing window that shows one molecule, either as given, wrapped in a replicated Crystal,
 * or with a printed contact analysis, and wires a set of chooser components into its menu bar.
 * Every constructor funnels into the seven-argument one. That constructor creates one
 * PropertyChange, passes it to each chooser and to the powder switch, hands it the structure
 * through setMolecule, and then builds the menus. The frame is not shown until run() or run(int)
 * is called. Those methods make it visible, send a "file" event naming the molecule to the
 * PropertyChange, and then set the color scheme.
 */
import java.beans.PropertyChangeEvent;

import javax.swing.JFrame;

public class Viewer extends JFrame implements Runnable {

    /*
     * Privates
     */

    private static final long serialVersionUID = 1L;
    String filenameOfMolecule;
    
    private PowderSwitch moleculePowderSwitch = null;

    /**
     * Scheme applied by run(). The constructors that take a colorScheme store it only after
     * delegating, so the main constructor never uses it.
     */
    private int colorScheme = 0;

    /*
     * Constructors
     */
    public Viewer(int type, String title, Molecule molecule) {
        // The title also serves as the molecule name that run() loads.
        this(title, type, title, molecule, 1, 1, 1);
    }

    public Viewer(String title, int type, String nameOfMolecule, Molecule molecule) {
        this(title, type, nameOfMolecule, molecule, 1, 1, 1);
    }

    public Viewer(String title, int type, String nameOfMolecule, Molecule molecule, int colorScheme) {
        this(title, type, nameOfMolecule, molecule, 1, 1, 1);
        this.colorScheme = colorScheme;
    }

    /**
     * setBounds runs after the delegated constructor's setLocation(500, 0) and setSize(700, 700).
     * This viewer therefore opens at (xpos, ypos) at 500 by 500 instead.
     */
    public Viewer(int xpos, int ypos, String title, int type, String nameOfMolecule, Molecule molecule, int colorScheme) {
        this(title, type, nameOfMolecule, molecule, 1, 1, 1);
        setBounds(xpos, ypos, 500, 500);
        this.colorScheme = colorScheme;
    }

    /**
     * Type 0 shows the molecule, type 1 a Crystal replicated rep_a, rep_b and rep_c times, and
     * type 2 the molecule with the cell enabled in the color chooser. Any Throwable during setup
     * is printed to standard error and not rethrown.
     */
    public Viewer(String title, int type, String nameOfMolecule, Molecule molecule,
            int rep_a, int rep_b, int rep_c) {
        super();
        try {
            this.filenameOfMolecule = nameOfMolecule;
            // The PropertyChange has to exist and know this frame before any chooser is built,
            // because each chooser receives it in its constructor.
            this.propertyChange = new PropertyChange();
            this.propertyChange.init(this);
            this.moleculePowderSwitch = new PowderSwitch(this.propertyChange, 
                    this.filenameOfMolecule);

            this.predictionFileChooser        = new PredictionFileChooser(propertyChange);
            this.representationChooser        = new RepresentationChooser(propertyChange);
            this.colorChooser                 = new ColorChooser(propertyChange);
            this.projectionChooser            = new ProjectionChooser(propertyChange);
            this.atomChooser                  = new AtomChooser(propertyChange);
            this.labelChooser                 = new LabelChooser(propertyChange);
            this.epipedChooser                = new EpipedChooser(propertyChange);
            this.controlChooser               = new ControlChooser(propertyChange);
            this.measuringChooser             = new MeasuringChooser(propertyChange);
            this.help                         = new ViewerHelp();
            setTitle(title);

            // epipedMode is a static field reached through the class, so all viewers share it. The
            // last constructor or viewStructure call decides its value.
            if (type == 1) {
                CrystalModel.epipedMode = true;
            } else {
                CrystalModel.epipedMode = false;
            }

            switch (type) {
                case 0:
                    // molecule
                    if (title.startsWith("Movie")) {
                        this.representationChooser.selectRep(3);
                        this.propertyChange.representation = 3;
                        this.propertyChange.setMolecule(molecule, type, atomChooser);
                    }
                    else {
                        molecule.calc_minmax();
                        this.propertyChange.setMolecule(molecule, type, atomChooser);
                    }
                    break;

                case 1:
                    // crystal
                    Crystal viewCrystal = new Crystal(molecule);
                    viewCrystal.setReplicationA(rep_a);
                    viewCrystal.setReplicationB(rep_b);
                    viewCrystal.setReplicationC(rep_c);
                    viewCrystal.calc_minmax();
                    this.propertyChange.setMolecule(viewCrystal, type, atomChooser);
                    break;

                case 2:
                	molecule.calc_minmax();
                    this.propertyChange.setMolecule(molecule, type, atomChooser);
                    break;

                // An unknown type sets no molecule but still builds the menus and the window. The
                // message goes to both standard output and standard error.
                default:
                    System.out.println("ERROR: no representation selected (Viewer)");
                    System.err.println("ERROR: no representation selected (Viewer)");
                    break;
            }

            // The menus receive the shown molecule, for type 1 the Crystal.
            ViewerMenus menus = new ViewerMenus();
            // m_bDrawControls and m_bShowLoadButton are declared further down, but their
            // initializers run before this body, so both are true here. Order matters:
            // controlChooser fills the View menu slot and predictionFileChooser the File menu
            // slot.
            menus.buildMenus(getRootPane(), controlChooser, predictionFileChooser, representationChooser,
            colorChooser, atomChooser, labelChooser, epipedChooser, projectionChooser, measuringChooser,
            help, m_bDrawControls, m_bShowLoadButton, propertyChange.molecule, this, propertyChange, this.moleculePowderSwitch);

            setLocation(500, 0);
            setSize(700, 700);
        } catch (Throwable t) {
            System.err.println(t);
        }
        if (type == 2) {
        	colorChooser.enableCell();
        }
    }

    /*
     * Show the viewer, load the molecule file and apply the constructor's color scheme
     */
    @Override
    public void run() {
        setVisible(true);
        // The event is passed directly to the PropertyChange instance, with an empty string as old
        // value and the stored filename as new value.
        this.propertyChange.propertyChange(new PropertyChangeEvent(this, "file", "", filenameOfMolecule));
        this.colorChooser.setColor(colorScheme);
    }

    /*
     * Show the viewer, load the molecule file and apply the color scheme
     */
    public void run(int colorscheme) {
        // Same as run(), but uses the argument; the colorScheme field is left unchanged.
        setVisible(true);
        this.propertyChange.propertyChange(
                new PropertyChangeEvent(this, "file", "", filenameOfMolecule));
        this.colorChooser.setColor(colorscheme);
    }

    /**
     * Passed to the menu builder as showMenus. When false, the menu bar is still built but never
     * attached to the frame.
     */
    boolean m_bDrawControls = true;
    boolean m_bShowLoadButton = true;
    boolean m_bShowPubSynch = true;

    /**
     * Swaps the shown structure in an existing viewer using the constructor's type codes. It
     * always uses replication 1, has no Movie case, and rebuilds the title from Version.getDate()
     * and molecule.title.
     */
    void viewStructure(Molecule molecule, int nshow, String nameOfMolecule, Viewer viewer) {
        CrystalModel.epipedMode = (nshow == 1);
        String suptitle = "FlexCryst-" + Version.getDate() +  
        "->Viewer->"; 

        switch (nshow) {
            case 0:  // molecule     
                setTitle(suptitle + "Molecule: " + molecule.title);
                molecule.calc_minmax();
                this.propertyChange.setMolecule(molecule, nshow, atomChooser);
                break;

            case 1: // crystal
                setTitle( suptitle + "Crystal: " + molecule.title);
                Crystal viewCrystal = new Crystal(molecule);
                viewCrystal.setReplicationA(1);
                viewCrystal.setReplicationB(1);
                viewCrystal.setReplicationC(1);
                viewCrystal.calc_minmax();
                this.propertyChange.setMolecule(viewCrystal, nshow, atomChooser);
                break;

            case 2:
                setTitle(suptitle + "Contacts: " + molecule.title);
                molecule.calc_minmax();
                this.propertyChange.setMolecule(molecule, nshow, atomChooser);

                // lattice energy:
                System.out.println("title = " + molecule.title + ": " + "\tenergy/atom = "
                        + String.format("%.2f", molecule.energyLatticeCalc/molecule.atoms.size()) + " KJ/mol");
                System.out.println("title = " + molecule.title + ": " + "\tGibb's energy = "
                        + String.format("%.1f", molecule.energyLatticeCalc) + " KJ/mol" + " (cutOff = 7 A, 298 K) ");

                // atom types present:
                boolean[] atomTypeExist = new boolean[AtomTables.shortAtomTypes.length];
                for ( int iType = 0; iType < AtomTables.shortAtomTypes.length; iType++) {
            				atomTypeExist[iType] = false;
                }
                for ( int iAtom = 0; iAtom < molecule.atoms.size(); iAtom++) {
                	Molecule.Atom atom = molecule.getAtom(iAtom);
                		int iType = atom.type;
                		atomTypeExist[iType] = true;
                }
                String atomTypes = "";
                for ( int iType = 0; iType < AtomTables.shortAtomTypes.length; iType++) {
            			if (atomTypeExist[iType]) {
                			atomTypes += AtomTables.shortAtomTypes[iType] + " ";
                		}
                }
                System.out.println("title = " + molecule.title + ": " + "\tatom types = " + atomTypes);

                System.out.println("Strongest Contacts " + "\t name " + "\t atom types " + "\t g [KJ/mol] " + "\t r [A]");
                molecule.contacts.forEach(contact -> {
                			// Indices are reduced modulo the atom count, so any index lands on one
                			// of this molecule's atoms. With 10 atoms, index 23 reads atom 3.
                			int i = contact.index_i % molecule.atoms.size();
                			int j = contact.index_j % molecule.atoms.size();
                		    Molecule.Atom atom_i = molecule.getAtom(i);
                		    Molecule.Atom atom_j = molecule.getAtom(j);
                    		String typeName_i = AtomTables.shortAtomTypes[atom_i.type];
                    		String typeName_j = AtomTables.shortAtomTypes[atom_j.type];
                        System.out.println("Strongest Contacts " + "\t" + molecule.title + "\t" + typeName_i + "..." + typeName_j + "\t" 
                            + String.format("%.2f", contact.energy) + "\t"
                                + String.format("%.2f", contact.distance));
                });

                break;

            default:
                System.out.println("ERROR: no representation selected (Viewer)");
                System.err.println("ERROR: no representation selected (Viewer)");
                break;
        }
    }




    private PropertyChange propertyChange;    
    private PredictionFileChooser predictionFileChooser;
    private RepresentationChooser representationChooser;
    private ColorChooser colorChooser;
    private LabelChooser labelChooser;
    private EpipedChooser epipedChooser;
    private ProjectionChooser projectionChooser;
    private ControlChooser controlChooser;
    private AtomChooser atomChooser;
    private MeasuringChooser measuringChooser;

    private ViewerHelp help;
}
