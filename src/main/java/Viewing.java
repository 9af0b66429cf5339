/*
 * Provides a Swing panel for picking an input file and a display mode, loading the file, and
 * opening display windows: a molecule, crystal or contacts viewer, an overlay of two molecules,
 * powder-diagram plots, or potential curves. The constructor builds the widgets, puts the menu bar
 * on the host frame and sends all System.out text into the output area. The combo box sets
 * showIndex, and showButtonActionPerformed branches on it. When a file holds several entries, the
 * object list is filled and a ListSelectionHandler shows whichever entry is picked. For overlays,
 * the first pick becomes the reference and the second the query; both are moved to their principal
 * axes and merged by dwmhofmann. The load code, the list handler and getLine share the fields
 * molecules, diffractions, inputFilename and the reader state.
 */
import Jama.EigenvalueDecomposition;
import Jama.Matrix;
import Jama.SingularValueDecomposition;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public class Viewing extends JPanel {

    private static String pwd = System.getProperty("user.dir"); // current working directory
    /**
     * Host application; supplies the frame this panel lives in and handles the Back menu item.
     */
    private FlexCryst flexCryst = null;

    private String filename;
    private Molecule molecule;
    private Viewer viewer;
    private DefaultListModel listModel;
    private DefaultListSelectionModel defaultListSelectionModel;
    private boolean threadSuspended;
    /**
     * Structures read by the latest load in modes 0 to 3; the list handler indexes it by the
     * selected row.
     */
    ArrayList<Molecule> molecules;
    /**
     * Overlay state: molecule1 is the reference pick and molecule2 the query pick, and the list
     * handler cycles them as clicks arrive.
     */
    Molecule molecule1 = null;
    Molecule molecule2 = null;

    /**
     * The values follow the order of the combo box items: 0 molecule, 1 crystal, 2 contacts, then
     * the modes named here.
     */
    int showIndex = 0;                     // default: viewer, 3 -> overlay, 4 -> powder, 5 -> potentials
    /**
     * Diagrams read from a CIF file in powder mode, in the same order as the list rows.
     */
    ArrayList<Diffraction> diffractions;
    /**
     * Path typed by the user; for a CIF powder file it is replaced by the temporary diagram path
     * so that the list handler plots the file it writes.
     */
    String inputFilename;

    private final JFrame frame;
    /**
     * Reader state used by getLine: reader wraps fileReader, s holds the current line, st and
     * token hold its parsed pieces.
     */
    private FileReader fileReader;
    private BufferedReader reader;
    /**
     * Counts every physical line getLine reads, including skipped blank and '#' lines.
     */
    private int linecount;
    private String s;
    private StringTokenizer st;
    private String token;

    /**
     * Number of data rows in an .fpf file, taken from the second token of its sixth non-comment
     * line.
     */
    private int numberOfValues;

    /**
     * Temporary two-column files, one for each y column of an .fpf file.
     */
    private FileOutputStream powder1OutputStream;
    private FileOutputStream powder2OutputStream;
    private FileOutputStream powder3OutputStream;

    /**
     * Receives everything printed to System.out once the constructor has redirected it.
     */
    private final MyOutputStream outputStream;

    private JMenuItem back;
    private ButtonGroup buttonGroup1;
    private JMenuItem contentsMenuItem;
    private JButton fileChooserButton;
    private JList fileList;
    private JMenu fileMenu;
    private JTextField filenameTextField;
    private JMenu helpMenu;
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JMenuBar jMenuBar;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTextArea outputArea;
    private JMenuItem quit;
    private JButton showButton;
    private JComboBox showComboBox;

    /**
     * Row last selected in the object list, set by ListSelectionHandler.
     */
    int index;

    /**
     * Creates new form Viewing
     */
    public Viewing(FlexCryst flexCryst, Dimension dim, String options) {
        this.flexCryst = flexCryst;
        this.frame = flexCryst.frame;
        if (frame != null) {
            frame.setTitle("FlexCryst - View, Version " + Version.getBuild());
        }
        // Must run before the next lines, because fileList, jScrollPane1 and jMenuBar are created
        // here.
        initComponents();
        jScrollPane1.getViewport().setView(fileList);
        // The menu bar goes on the host frame's root pane, so it replaces whatever bar that frame
        // showed before.
        frame.getRootPane().setJMenuBar(this.jMenuBar);

        // From here on, every System.out print anywhere in the JVM appears in outputArea;
        // System.err is left unchanged.
        outputStream = new MyOutputStream(outputArea);
        System.setOut(new PrintStream(outputStream));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Creates every widget, wires each one to a private handler, and places it with absolute
        // bounds on a panel that has no layout manager.
        jMenuBar = new JMenuBar();
        fileMenu = new JMenu();
        back = new JMenuItem();
        quit = new JMenuItem();
        helpMenu = new JMenu();
        contentsMenuItem = new JMenuItem();
        buttonGroup1 = new ButtonGroup();
        filenameTextField = new JTextField();
        jLabel1 = new JLabel();
        fileChooserButton = new JButton();
        showButton = new JButton();
        jScrollPane1 = new JScrollPane();
        fileList = new JList<>();
        jLabel3 = new JLabel();
        showComboBox = new JComboBox<>();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel11 = new JLabel();
        jLabel6 = new JLabel();
        jLabel12 = new JLabel();
        jLabel13 = new JLabel();
        jScrollPane2 = new JScrollPane();
        outputArea = new JTextArea();
        jLabel7 = new JLabel();

        fileMenu.setText("MainMenu");

        back.setText("Back to FlexCryst");
        back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                backActionPerformed(evt);
            }
        });
        fileMenu.add(back);

        quit.setText("Quit");
        quit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                quitActionPerformed(evt);
            }
        });
        fileMenu.add(quit);

        jMenuBar.add(fileMenu);

        helpMenu.setText("Edit");

        contentsMenuItem.setText("contents");
        contentsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                contentsMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(contentsMenuItem);

        jMenuBar.add(helpMenu);

        // With a null layout only setBounds positions the children, so each add below is paired
        // with a setBounds call.
        setLayout(null);

        filenameTextField.setText("./examples/validationSet.cif");
        filenameTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                filenameTextFieldActionPerformed(evt);
            }
        });
        add(filenameTextField);
        filenameTextField.setBounds(10, 30, 290, 30);

        jLabel1.setFont(new Font("DejaVu Serif", Font.PLAIN, 12)); // NOI18N
        jLabel1.setText("Powder Diagram: *.uxd, *.xye, *.fpf");
        add(jLabel1);
        jLabel1.setBounds(40, 130, 320, 15);

        fileChooserButton.setText("...");
        fileChooserButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fileChooserButtonActionPerformed(evt);
            }
        });
        add(fileChooserButton);
        fileChooserButton.setBounds(310, 30, 30, 30);

        showButton.setText("Load");
        showButton.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                showButtonStateChanged(evt);
            }
        });
        showButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showButtonActionPerformed(evt);
            }
        });
        showButton.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                showButtonPropertyChange(evt);
            }
        });
        add(showButton);
        showButton.setBounds(250, 160, 100, 30);

        // The list and selection models are kept in fields so the load code can fill the list and
        // register selection handlers.
        fileList.setModel(listModel = new DefaultListModel<>());
        fileList.setSelectionModel(defaultListSelectionModel = new DefaultListSelectionModel());
        jScrollPane1.setViewportView(fileList);
        add(jScrollPane1);
        jScrollPane1.setBounds(360, 40, 260, 620);

        jLabel3.setText("Object Navigator");
        add(jLabel3);
        jLabel3.setBounds(360, 10, 100, 20);

        // The position of each string here is the showIndex value that showComboBoxActionPerformed
        // stores, so reordering these items changes which branch a load takes.
        showComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"molecule", "crystal", "contacts", "overlay", "powder", "potentials"}));
        showComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showComboBoxActionPerformed(evt);
            }
        });
        add(showComboBox);
        showComboBox.setBounds(210, 220, 140, 24);

        jLabel4.setFont(new Font("DejaVu Serif", Font.PLAIN, 12)); // NOI18N
        jLabel4.setText("Available Formats");
        add(jLabel4);
        jLabel4.setBounds(10, 70, 190, 15);

        jLabel5.setFont(new Font("DejaVu Serif", Font.PLAIN, 12)); // NOI18N
        jLabel5.setText("Molecule: *.cif, *.cssr, *.mol2, *.pdb, *.poly");
        add(jLabel5);
        jLabel5.setBounds(40, 90, 320, 15);

        jLabel11.setFont(new Font("DejaVu Serif", Font.PLAIN, 12)); // NOI18N
        jLabel11.setText("Crystal: *.cif, *.cssr, *.mol2, *.pdb, *.poly");
        add(jLabel11);
        jLabel11.setBounds(40, 110, 320, 15);

        jLabel6.setFont(new Font("DejaVu Serif", Font.PLAIN, 12)); // NOI18N
        jLabel6.setText("Potential: *.dat");
        add(jLabel6);
        jLabel6.setBounds(40, 150, 240, 15);

        jLabel12.setText("Warnings and Information");
        add(jLabel12);
        jLabel12.setBounds(20, 280, 190, 15);

        jLabel13.setText("Give Input file");
        add(jLabel13);
        jLabel13.setBounds(10, 10, 190, 15);

        // This area shows the redirected System.out text; a timer scrolls it during molecule
        // reads.
        outputArea.setColumns(80);
        outputArea.setRows(10);
        outputArea.setAutoscrolls(false);
        jScrollPane2.setViewportView(outputArea);

        add(jScrollPane2);
        jScrollPane2.setBounds(20, 310, 310, 350);

        jLabel7.setText("Show");
        add(jLabel7);
        jLabel7.setBounds(30, 220, 50, 20);
    }// </editor-fold>

    private void backActionPerformed(ActionEvent evt) {
        // Hands control back to the host application.
        flexCryst.back();
    }

    private void quitActionPerformed(ActionEvent evt) {
        // Ends the whole JVM with status 0.
        System.exit(0);
    }

    private void contentsMenuItemActionPerformed(ActionEvent evt) {
        ViewerHelp help = new ViewerHelp();
        help.actionPerformed(evt);
    }

    private void fileChooserButtonActionPerformed(ActionEvent evt) {
        // Picking a file only fills the text field; loading still needs the Load button.
        JFileChooser fc = new JFileChooser();
        int returnVal = fc.showDialog(this, "Attach");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            filenameTextField.setText(file.getPath());
        }
    }

    /**
     * Returns a copy of the molecule, centred on the plain mean of its atom positions and rotated
     * into the eigenvector frame of its inertia tensor, with every atom given unit mass. The
     * eigenvalues and eigenvectors are stored on the copy, and new positions are written only to
     * the copy through setPosition.
     */
    private Molecule momentOfInertiaMatrix(Molecule molecule) {
        Molecule resultMolecule = new Molecule(molecule);

        float[] centerOfMass = new float[3];
        float[] coords = molecule.getCoords();
        /*
        calculate center of positions
         */
        centerOfMass[0] = 0;
        centerOfMass[1] = 0;
        centerOfMass[2] = 0;
        // coords is packed as x, y, z per atom, so each step of 3 covers one atom.
        for (int i = 0; i < coords.length; i += 3) {
            centerOfMass[0] += coords[i];
            centerOfMass[1] += coords[i + 1];
            centerOfMass[2] += coords[i + 2];
        }
        // 3 / coords.length equals 1 / atomCount; for example, 4 atoms give length 12 and a factor
        // of 0.25, which turns the sums into means.
        centerOfMass[0] *= 3.0f / coords.length;
        centerOfMass[1] *= 3.0f / coords.length;
        centerOfMass[2] *= 3.0f / coords.length;

        float[] coordsNeu = new float[coords.length];
        Matrix momentOfInertia = new Matrix(3, 3);
        /*
         * calculate coordinate with respect to center of mass
         */
        for (int i = 0; i < coords.length; i += 3) {
            coordsNeu[i] = coords[i] - centerOfMass[0];
            coordsNeu[i + 1] = coords[i + 1] - centerOfMass[1];
            coordsNeu[i + 2] = coords[i + 2] - centerOfMass[2];
        }
        /*
         * copy coordsNeu into molecule
         */
        for (int i = 0; i < coords.length; i += 3) {
            // Atom index is i / 3, matching the x, y, z packing.
            resultMolecule.setPosition(new float[]{coordsNeu[i], coordsNeu[i + 1], coordsNeu[i + 2]}, i / 3);
        }
        /*
        calculate principle axes
         */
        for (int i = 0; i < coords.length; i += 3) {
            float r = coordsNeu[i] + coordsNeu[i + 1] + coordsNeu[i + 2];
            // Inertia tensor with unit masses: the diagonal adds y²+z², x²+z² and x²+y², and the
            // off-diagonals subtract xy, xz and yz. For one atom at (1,2,0), Ixx gains 4, Iyy
            // gains 1, Izz gains 5 and Ixy gains -2.
            momentOfInertia.set(0, 0, momentOfInertia.get(0, 0) + coordsNeu[i + 1] * coordsNeu[i + 1] + coordsNeu[i + 2] * coordsNeu[i + 2]);
            momentOfInertia.set(1, 1, momentOfInertia.get(1, 1) + coordsNeu[i] * coordsNeu[i] + coordsNeu[i + 2] * coordsNeu[i + 2]);
            momentOfInertia.set(2, 2, momentOfInertia.get(2, 2) + coordsNeu[i] * coordsNeu[i] + coordsNeu[i + 1] * coordsNeu[i + 1]);

            momentOfInertia.set(0, 1, momentOfInertia.get(0, 1) - coordsNeu[i] * coordsNeu[i + 1]);
            momentOfInertia.set(0, 2, momentOfInertia.get(0, 2) - coordsNeu[i] * coordsNeu[i + 2]);
            momentOfInertia.set(1, 2, momentOfInertia.get(1, 2) - coordsNeu[i + 1] * coordsNeu[i + 2]);
        }

        // Only the upper triangle was summed; mirroring it makes the matrix symmetric, so Jama's
        // decomposition yields real eigenvalues and an orthogonal V.
        momentOfInertia.set(1, 0, momentOfInertia.get(0, 1));
        momentOfInertia.set(2, 1, momentOfInertia.get(1, 2));
        momentOfInertia.set(2, 0, momentOfInertia.get(0, 2));

        EigenvalueDecomposition eigenvalue = new EigenvalueDecomposition(momentOfInertia);

        resultMolecule.momentOfInertiaEigenvalues = eigenvalue.getRealEigenvalues();

        Matrix eigenvectors = eigenvalue.getV();

        // getRowPackedCopy is row-major, as the Matrix3d array constructor expects, so this is V
        // with one eigenvector in each column.
        resultMolecule.momentOfInertiaEigenvectors = new Matrix3d(eigenvectors.getRowPackedCopy());

        Matrix3d momentOfInertia3d = new Matrix3d(eigenvectors.getRowPackedCopy());

        // After the transpose the rows are eigenvectors, so transform gives each centred
        // position's components along the principal axes.
        momentOfInertia3d.transpose();
        /*
         *  move positions into new coord. system defined by the 
         *  eigenvectors in the CoM
         */
        float tmp1x = 0.0f;
        float tmp1y = 0.0f;
        float tmp1z = 0.0f;
        float tmp3x = 0.0f;
        float tmp3y = 0.0f;
        float tmp3z = 0.0f;

        for (int i = 0; i < coords.length; i += 3) {
            float[] tmp1 = new float[3];
            Vector3d neu = new Vector3d();
            Vector3d coord = new Vector3d(coordsNeu[i], coordsNeu[i + 1], coordsNeu[i + 2]);

            // neu = M · coord, where M is the transposed eigenvector matrix.
            momentOfInertia3d.transform(coord, neu);
            tmp1[0] = (float) neu.x;
            tmp1[1] = (float) neu.y;
            tmp1[2] = (float) neu.z;
            resultMolecule.setPosition(tmp1, i / 3);
            tmp1x += tmp1[0];
            tmp1y += tmp1[1];
            tmp1z += tmp1[2];
            tmp3x += tmp1[0] * tmp1[0] * tmp1[0];
            tmp3y += tmp1[1] * tmp1[1] * tmp1[1];
            tmp3z += tmp1[2] * tmp1[2] * tmp1[2];
        }

        return resultMolecule;
    }

    /**
     * For the contacts view (showIndex 2) the symmetry-expanded cell of m with its contact list,
     * as Score makes it before its contacts viewer; m itself for the other views.
     */
    private Molecule withContacts(Molecule m) {
        if (showIndex != 2) {
            return m;
        }
        // The crystal is built from m, and its contact list is filled from its own atom count and
        // residues and the potential held by MoleculeReader.
        Crystal crystal = new Crystal(m);
        crystal.contacts = new Vector<Contact>();
        crystal.setContactList(crystal.atoms.size(), crystal.residues, crystal.contacts, MoleculeReader.potential);
        return crystal;
    }

    /**
     * Overlays molecule2 onto molecule1. Both are first placed in their principal-axis frames,
     * where each axis direction is known only up to sign. The query is then tried under all 8 sign
     * flips of x, y and z, keeping the flip with the lowest score, and its atoms are appended to
     * the reference. Both fields must be non-null, and both are replaced by the centred copies.
     */
    public void dwmhofmann() {
        // Each row gives the sign factors applied to x, y and z of every query atom for one trial.
        final float[][] trans = new float[][]{
            {1, 1, 1},
            {1, 1, -1},
            {1, -1, 1},
            {1, -1, -1},
            {-1, 1, 1},
            {-1, 1, -1},
            {-1, -1, 1},
            {-1, -1, -1}};
        /**
         * Calculate MoI. This will be stored in molecule, so that we do not
         * need to calculate it twice.
         */
        molecule1 = momentOfInertiaMatrix(molecule1);
        molecule2 = momentOfInertiaMatrix(molecule2);

        // The query's axes data is copied onto the reference, because after the merge molecule1 is
        // the only molecule passed on.
        molecule1.momentOfInertiaEigenvalues2 = molecule2.momentOfInertiaEigenvalues;
        molecule1.momentOfInertiaEigenvectors2 = molecule2.momentOfInertiaEigenvectors;
        /**
         * relabel chainNames
         */
        molecule1.chainNames = new MyNameList();
        molecule1.chainNames.addName("reference", 0);
        molecule1.chainNames.addName("query", 0);
        // Reference atoms get chain "reference", chainIndex 0 and resID 0, while query atoms below
        // get "query", 1 and 1, so the viewer can tell them apart after the merge.
        for (int i = 0; i < molecule1.numAtoms(); i++) {
            molecule1.atoms.elementAt(i).chain = "reference";
            molecule1.atoms.elementAt(i).chainIndex = 0;
            molecule1.atoms.elementAt(i).resName = "reference";
            molecule1.atoms.elementAt(i).resID = 0;
            molecule1.atoms.elementAt(i).visible = true;
            molecule1.residues = 1;
        }
        for (int i = 0; i < molecule2.numAtoms(); i++) {
            molecule2.atoms.elementAt(i).chain = "query";
            molecule2.atoms.elementAt(i).chainIndex = 1;
            molecule2.atoms.elementAt(i).resName = "query";
            molecule2.atoms.elementAt(i).resID = 1;
            molecule2.atoms.elementAt(i).visible = true;
            molecule2.residues = 1;
        }

        // sum[t] is the score of sign flip t.
        float sum[] = new float[8];

        float[][] tmpposneu = new float[molecule2.numAtoms()][3];
        float[] tmppos = molecule2.getCoords();

        for (int t = 0; t < 8; t++) {
            for (int p = 0; p < tmppos.length / 3; p++) {
                tmpposneu[p][0] = trans[t][0] * tmppos[3 * p];
                tmpposneu[p][1] = trans[t][1] * tmppos[3 * p + 1];
                tmpposneu[p][2] = trans[t][2] * tmppos[3 * p + 2];
            }
            // The score is normalised by sqrt(n1·n2); for example, 10 and 40 atoms give a divisor
            // of 20.
            float v = (float) Math.sqrt(molecule1.numAtoms() * molecule2.numAtoms());

            for (int i = 0; i < molecule1.numAtoms(); i++) {
                // Starting value for the nearest-neighbour search; if every query atom lies
                // farther than about 3162 units, 1.0E7 is added as it stands.
                float dist2min = 1.0E7f;
                for (int j = 0; j < molecule2.numAtoms(); j++) {
                    float dist2 = distance2(molecule1.getPosition(i), tmpposneu[j]);
                    if (dist2 < dist2min) {
                        dist2min = dist2;
                    }
                }
                // Score for this flip: the sum, over reference atoms, of the squared distance to
                // the nearest flipped query atom.
                sum[t] += dist2min;
            }
            sum[t] /= v;

        }
        /*
          find minimum
         */
        float summin = sum[0];
        int indmin = 0;
        // A strict < keeps the lower index when scores tie, so the identity flip at index 0 wins
        // over an equal score.
        for (int t = 1; t < 8; t++) {
            if (sum[t] < summin) {
                summin = sum[t];
                indmin = t;
            }
        }
        int best = indmin;
        // Printed to System.err, so it does not appear in the output area.
        System.err.println("rms[" + best + "]  = " + sum[best]);
        // Applies only the winning flip to the query positions.
        for (int p = 0; p < tmppos.length / 3; p++) {

            tmpposneu[p][0] = trans[best][0] * tmppos[3 * p];
            tmpposneu[p][1] = trans[best][1] * tmppos[3 * p + 1];
            tmpposneu[p][2] = trans[best][2] * tmppos[3 * p + 2];
            molecule2.setPosition(tmpposneu[p], p);
        }

        // The query atoms become part of molecule1, which the overlay viewer then displays.
        molecule1.addMolecule(molecule2);
    }

    /**
     * Squared Euclidean distance; the square root is left out because only comparisons and sums
     * use it.
     */
    public float distance2(float[] first, float[] second) {
        return (first[0] - second[0]) * (first[0] - second[0]) + (first[1] - second[1]) * (first[1] - second[1]) + (first[2] - second[2]) * (first[2] - second[2]);
    }

    /**
     * Kabsch superposition. Both coordinate sets are centred, H = Pᵀ Q is formed, and its SVD H =
     * U S Vᵀ gives R = V D Uᵀ, where D flips the last axis if det H is negative so that R is not a
     * reflection. Each reference position p becomes R p, and molecule1 is left centred at the
     * origin. molecule1's atom count is used for both matrices, so molecule2 needs at least that
     * many atoms in matching order.
     */
    public void kabsch() {
        int atomCount = molecule1.numAtoms();
        molecule2.numAtoms();
        /**
         * Original kabsch works with vectors over all atoms. Save reference and
         * query positions in matrices mat1 and mat2, which are in the form [x
         * y z]natoms.
         */
        Matrix mat1 = new Matrix(atomCount, 3);
        // Row k of mat1 holds the x, y, z of atom k.
        float[] coords = molecule1.getCoords();
        for (int atom = 0; atom < atomCount; atom++) {
            for (int dim = 0; dim < 3; dim++) {
                mat1.set(atom, dim, coords[3 * atom + dim]);
            }
        }

        Matrix mat2 = new Matrix(atomCount, 3);
        coords = molecule2.getCoords();
        for (int atom = 0; atom < atomCount; atom++) {
            for (int dim = 0; dim < 3; dim++) {
                mat2.set(atom, dim, coords[3 * atom + dim]);
            }
        }

        /**
         * Calculate center of mass for mat1 and mat2 and subtract it from its
         * matrix's rows
         */
        Matrix com1 = new Matrix(1, 3);
        double sum = 0.0;
        for (int c = 0; c < mat1.getColumnDimension(); c++) {
            sum = 0.0;
            for (int k = 0; k < mat1.getRowDimension(); k++) {
                sum += mat1.get(k, c);
            }
            com1.set(0, c, sum);
        }
        // Column sums divided by the atom count give the mean position.
        com1 = com1.times(1.0 / atomCount);

        Matrix com2 = new Matrix(1, 3);
        for (int c = 0; c < mat2.getColumnDimension(); c++) {
            sum = 0.0;
            for (int k = 0; k < mat2.getRowDimension(); k++) {
                sum += mat2.get(k, c);
            }
            com2.set(0, c, sum);
        }
        com2 = com2.times(1.0 / atomCount);

        // Centring both sets puts the rotation about the origin, which the covariance step relies
        // on.
        for (int c = 0; c < mat1.getColumnDimension(); c++) {
            for (int k = 0; k < mat1.getRowDimension(); k++) {
                mat1.set(k, c, mat1.get(k, c) - com1.get(0, c));
            }
        }
        for (int c = 0; c < mat2.getColumnDimension(); c++) {
            for (int k = 0; k < mat2.getRowDimension(); k++) {
                mat2.set(k, c, mat2.get(k, c) - com2.get(0, c));
            }
        }

        /**
         * Calculate the covariance matrix covariance = mat1^T * mat2
         */
        Matrix covariance = new Matrix(3, 3);
        // (n×3)ᵀ times (n×3) gives a 3×3 matrix.
        covariance = (mat1.transpose()).times(mat2);

        /**
         * Calculate singular value decomposition (SVD) of covariance matrix
         * (with jama SingularValueDecomposition). covariance = mU * mS * mV^T
         */
        SingularValueDecomposition svd = new SingularValueDecomposition(covariance);
        Matrix mU = new Matrix(3, 3);
        Matrix mS = new Matrix(3, 3);
        Matrix mV = new Matrix(3, 3);
        Matrix mR = new Matrix(3, 3);
        mU = svd.getU();
        mS = svd.getS();
        mV = svd.getV();

        /**
         * Create the auxiliary diagonal matrix tempD with the sign of the
         * covariance determinant as last diagonal element
         */
        double det = Math.signum(covariance.det());
        Matrix tempD = new Matrix(3, 3);
        tempD = Matrix.identity(3, 3).copy();
        tempD.set(2, 2, det);

        /**
         * calculate the rotation matrix r = mV * tempD * mU^T
         */
        Matrix r = new Matrix(3, 3);
        r = mV.times(tempD);
        r = r.times(mU.transpose());

        /**
         * rotate every atom of mat1 with r
         */
        mat1 = mat1.times(r.transpose());

        for (int atom = 0; atom < atomCount; atom++) {
            float[] position = new float[3];
            for (int dim = 0; dim < 3; dim++) {
                position[dim] = (float) mat1.get(atom, dim);
            }
            molecule1.setPosition(position, atom);
        }
    }

    /**
     * Load action: it probes the file, then branches on showIndex into powder plots (4), potential
     * plots (5) or the molecule read (0 to 3). The object list is hidden first and is shown again
     * only when a file with several entries fills it.
     */
    private void showButtonActionPerformed(ActionEvent evt) {
        inputFilename = filenameTextField.getText();
        // Without a dot this is -1, so the substring checks below compare the whole name.
        int lastPoint = inputFilename.lastIndexOf('.');

        jScrollPane1.setVisible(false);

        try {
            // Opening the file first checks that it exists in every mode; on failure the method
            // returns with the object list still hidden. Only a potentials .dat file is read on
            // through this reader, so it is closed for the rest.
            fileReader = new FileReader(inputFilename);
            if (showIndex != 5 || !getFileExtension(inputFilename).equals("dat")) {
                fileReader.close();
            }
        } catch (FileNotFoundException e) {
            System.err.println("Input file does not exist; e = " + e);
            return;
        } catch (IOException ex) {
            Logger.getLogger(Viewing.class.getName()).log(Level.SEVERE, null, ex);
        }

        switch (showIndex) {
            case 4:  // powder
                // read Input file

                // powder diffraction
                if (inputFilename.substring(lastPoint + 1).equals("cif")) {   // cif file
                    // Titles of all diagrams in the CIF file go into the list, and the selection
                    // handler plots the one picked.
                    ReadCif reader = new ReadCif(inputFilename);
                    diffractions = reader.readDiagram();           // vector of non cif like descriptions
                    if (diffractions.size() > 0) {               // file contains diagrams
                        jScrollPane1.setVisible(true);
                        showButton.setVisible(false);
                        // One entry is chosen at a time.
                        defaultListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        for (int i = 0; i < diffractions.size(); i++) {
                            listModel.addElement(diffractions.get(i).title);
                        }
                        // Register for list selection events.  They can be either
                        // fired by the selection model or the list.  It's easiest
                        // to RTFM and see that the selection model inside the
                        // list fires ListSelectionEvents.
                        defaultListSelectionModel.addListSelectionListener(
                                new ListSelectionHandler());

                    }
                    // name of temporary uxd file
                    inputFilename = FlexCryst.TMP_PATH + "diagram.uxd";
                    lastPoint = inputFilename.lastIndexOf('.');
                    // Selecting the single row fires the handler registered above, so a lone
                    // diagram opens without a click.
                    if (diffractions.size() == 1) {              // a lone diagram is shown at once
                        fileList.setSelectedIndex(0);
                    }
                } else if (inputFilename.substring(lastPoint + 1).equals("uxd")
                        || inputFilename.substring(lastPoint + 1).equals("xye")) {
                    String[] labels = {"Powder diagram"};
                    String[][] filenames = {{inputFilename}};
                    float[] multipliers = {1.0f};
                    int[] modes = {XYPlot.DIRECT};
                    Color[] colors = {Color.red};
                    // The window title uses the part after the last '/'.
                    String file = inputFilename.substring(inputFilename.lastIndexOf("/") + 1);
                    XYPlot xyPlot = new XYPlot("Viewing: " + file, labels, filenames, multipliers, modes, colors);
                    xyPlot.startXYPlot();
                } else if (inputFilename.substring(lastPoint + 1).equals("fpf")) {
                    try {
                        // Reopened, because the probe reader was closed for every file that is not
                        // a potentials .dat file.
                        fileReader = new FileReader(inputFilename);
                    } catch (FileNotFoundException e) {
                        System.err.println("Input file does not exist; e = " + e);
                        System.exit(1);
                    }
                    int moleculeNumber = 1;
                    reader = new BufferedReader(fileReader);
                    // The sixth non-comment line holds a label token followed by the number of
                    // data rows.
                    for (int i = 0; i < 6; i++) {
                        s = getLine();
                    }
                    st = new StringTokenizer(s);
                    token = st.nextToken();
                    numberOfValues = Integer.valueOf(st.nextToken()).intValue();
                    try {
                        powder1OutputStream
                                = new FileOutputStream(FlexCryst.TMP_PATH + "powder1.uxd");
                        powder2OutputStream
                                = new FileOutputStream(FlexCryst.TMP_PATH + "powder2.uxd");
                        powder3OutputStream
                                = new FileOutputStream(FlexCryst.TMP_PATH + "powder3.uxd");
                    } catch (FileNotFoundException ex) {
                        System.err.println("Viewing.java.658: Inputfile not found");
                        return;
                    }
                    PrintStream powder1PrintStream = new PrintStream(powder1OutputStream);
                    PrintStream powder2PrintStream = new PrintStream(powder2OutputStream);
                    PrintStream powder3PrintStream = new PrintStream(powder3OutputStream);
                    // Each row holds x and three y values, which are split into three x-y files;
                    // for example, "1.5 100 98 2" writes "1.5 100.0" to powder1 and "1.5 98.0" to
                    // powder2.
                    for (int i = 0; i < numberOfValues; i++) {
                        s = getLine();         // read a line
                        st = new StringTokenizer(s);
                        float x = Float.valueOf(st.nextToken()).floatValue();
                        float y1 = Float.valueOf(st.nextToken()).floatValue();
                        float y2 = Float.valueOf(st.nextToken()).floatValue();
                        float y3 = Float.valueOf(st.nextToken()).floatValue();
                        powder1PrintStream.println(x + " " + y1);
                        powder2PrintStream.println(x + " " + y2);
                        powder3PrintStream.println(x + " " + y3);
                    }
                    powder1PrintStream.close();
                    powder2PrintStream.close();
                    powder3PrintStream.close();
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        Logger.getLogger(Viewing.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    String[] labels = {"experimental", "simulated", "error"};
                    String[][] filenames = {{FlexCryst.TMP_PATH + "powder1.uxd"}, {FlexCryst.TMP_PATH + "powder2.uxd"},
                    {FlexCryst.TMP_PATH + "powder3.uxd"}};

                    // Only with FlexCryst.DISPLAY set are the three curves plotted, as
                    // experimental, simulated and error.
                    if (FlexCryst.DISPLAY) {
                        float[] multipliers = {1.0f, 1.0f, 1.0f};
                        int[] modes = {XYPlot.DIRECT, XYPlot.DIRECT, XYPlot.DIRECT};
                        Color[] colors = {Color.green, Color.red, Color.blue};
                        XYPlot xyPlot = new XYPlot("Viewing powder diagram",
                                labels, filenames, multipliers, modes, colors);
                        xyPlot.startXYPlot();
                    }
                } else {                               // unvalid format
                    // Goes to System.out, so the message appears in the output area.
                    System.out.println("ERROR: file " + inputFilename + " has wrong ectension, must be *.uxd, *.xye, or *.fpf. ");
                }
                break;
            case 5:  // potentials
                String extension = getFileExtension(inputFilename);
                if (!extension.equals("dat")) {
                    System.out.println("ERROR: file " + inputFilename + " has wrong ectension, must be *.dat. ");
                    break;
                }
                // number of potentails
                reader = new BufferedReader(fileReader);
                // Counts the non-comment lines minus one, since the first line holds the x values;
                // for example, a header plus 45 curves gives nPot = 45.
                int nPot = -1;
                while ((s = getLine()) != null) {
                    nPot++;
                }

                try {
                    reader.close();
                } catch (IOException ex) {
                    Logger.getLogger(Viewing.class.getName()).log(Level.SEVERE, null, ex);
                }

                try {
                    fileReader = new FileReader(inputFilename);
                } catch (FileNotFoundException e) {
                    System.err.println("Input file does not exist; e = " + e);
                    System.exit(1);
                }
                reader = new BufferedReader(fileReader);
                // read number of Values
                s = getLine();
                // The first seven characters of the header line are skipped, and the remaining
                // tokens are the x values shared by all curves.
                s = s.substring(7);
                System.err.println(s);
                st = new StringTokenizer(s);
                int tmpTokenCount = st.countTokens();
                System.err.println("count = " + tmpTokenCount);
                double[][] x = new double[nPot][tmpTokenCount];
                double[][] y = new double[nPot][tmpTokenCount];
                Vector<String> title = new Vector<String>();
                for (int i = 0; i < tmpTokenCount; i++) {
                    token = st.nextToken();
                    x[0][i] = Float.parseFloat(token);   // x for each graph
                }
                // read the potentials
                int j = 0;
                // Each line holds two title tokens followed by tmpTokenCount y values; every row
                // points at the same x[0] array.
                while ((s = getLine()) != null) {
                    st = new StringTokenizer(s);
                    token = st.nextToken() + " " + st.nextToken();
                    title.add(token);
                    for (int i = 0; i < tmpTokenCount; i++) {
                        token = st.nextToken();
                        y[j][i] = Float.parseFloat(token);
                    }
                    x[j] = x[0];
                    j++;
                }
                try {
                    reader.close();
                } catch (IOException ex) {
                    Logger.getLogger(Viewing.class.getName()).log(Level.SEVERE, null, ex);
                }
                // lastIndexOf with a start of 30 searches backwards from index 30, so only a '/'
                // within the first 31 characters counts; with none, -1 keeps the whole name.
                int index = inputFilename.lastIndexOf("/", 30);
                // one window per 20 potentials, at most 10 windows
                int nGrace = (nPot + 19) / 20;
                nGrace = Math.min(10, nGrace);

                Grace[] grace = new Grace[nGrace];
                Thread[] graceThread = new Thread[nGrace];

                for (int i = 0; i < nGrace; i++) {
                    // Window i is placed at (100i, 100i) with size 500×500, and every window uses
                    // the same axis ranges, 0 to 10 and -0.4 to 1.0.
                    grace[i] = new Grace(i * 100, i * 100, 500, 500, tmpTokenCount,
                            i * 20, ((i + 1) * 20 <= nPot) ? (i + 1) * 20 : nPot, x, y, title,
                            0.0f, 10.0f, -0.4f, 1.0f,
                            "Potentials; file = " + inputFilename.substring(index + 1),
                            "Distance [A]", "energy [KJ/mole]");
                    graceThread[i] = new Thread(grace[i]);
                    graceThread[i].start();
                }
                break;
            // Modes 0 to 3 read molecules, and the timer scrolls the output area every 2000 ms
            // while the read is in progress.
            default:
                // keep the output area scrolled to the end while reading
                Timer timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    public void run() {
                        int lastPosition = outputArea.getDocument().getLength();
                        outputArea.setCaretPosition(lastPosition);
                        outputArea.update(outputArea.getGraphics());
                    }
                }, 0, 2000);

                MoleculeReader moleculeReader = new MoleculeReader();
                // The path is taken again from the text field, which here still matches
                // inputFilename.
                molecules = moleculeReader.read(filenameTextField.getText(), true, true);
                timer.cancel();
                // Overlay needs at least two molecules; it fills the list for picking pairs, and
                // the break skips the generic list setup below.
                if (showIndex == 3) {       // overlay -only two molecules
                    if (molecules == null || molecules.size() < 2) {
                        System.out.println("Viewing.java.699: Input file contains less than 2 molecules!");
                        return;
                    } else {
                        jScrollPane1.setVisible(true);
                        showButton.setVisible(false);
                        defaultListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        for (int i = 0; i < molecules.size(); i++) {
                            listModel.addElement(molecules.get(i).title);
                        }
                        // Register for list selection events.  They can be either
                        // fired by the selection model or the list.  It's easiest
                        // to RTFM and see that the selection model inside the
                        // list fires ListSelectionEvents.
                        defaultListSelectionModel.addListSelectionListener(
                                new ListSelectionHandler());
                        break;
                    }
                }
                if (molecules == null || molecules.isEmpty()) {
                    System.out.println("Viewing.java.712: No valid molecule description");
                } else {
                    if (molecules.size() > 1) { // more than one molecule
                        defaultListSelectionModel.clearSelection();
                        jScrollPane1.setVisible(true);
                        // setSize and setElementAt overwrite the rows of a previous load instead
                        // of appending to them.
                        listModel.setSize(molecules.size());
                        for (int i = 0; i < molecules.size(); i++) {
                            listModel.setElementAt(molecules.get(i).title, i);
                        }
                        // The handler is registered only on the first load, when the button still
                        // reads "Load", so reloading does not stack duplicate listeners.
                        if ("Load".equals(showButton.getText())) {
                            defaultListSelectionModel.addListSelectionListener(
                                    new ListSelectionHandler());
                            defaultListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                            showButton.setText("Reload");
                        } else {
                            showButton.setText("Reload");
                        }
                    } else {                // only one molecule
                        // A single molecule opens at once, named in the form "path#0#path".
                        filename = moleculeReader.getFilenameOfMolecule();
                        String string = filename + "#0#" + filename;
                        molecule = withContacts(molecules.get(0));
                        viewer = new Viewer(showIndex, string, molecule);
                        viewer.viewStructure(molecule, showIndex, string, viewer);
                        Thread viewerThread = new Thread(viewer);
                        viewerThread.start();
                    }
                }
                break;
        }
    }

    /**
     * reads the next non emty line from the file, skipping lines starting with '#'
     */
    public String getLine() {
        String s = null;
        try {
            do {
                // Counted before the read, so the final null read also increments linecount.
                linecount++;
                s = reader.readLine();
                if (s == null) {
                    return s;
                }
                s = s.trim();
            } while (s.equals("") || s.charAt(0) == '#');
        } catch (IOException e) {
            System.err.println("Viewing.java.832: Error while reading result file; e = " + e);
            System.exit(2);
        }
        return s;
    }

    /**
     * Extracts file extension from filename
     */
    public String getFileExtension(String name) {
        // Returns the text after the last dot; "a.tar.gz" gives "gz", a name without a dot comes
        // back whole, and "./examples/x" gives "/examples/x".
        int lastPoint = name.lastIndexOf('.');
        return name.substring(lastPoint + 1);
    }

    private void filenameTextFieldActionPerformed(ActionEvent evt) {
    }

    private void showComboBoxActionPerformed(ActionEvent evt) {
        // The index follows the combo box item order; before any change showIndex stays 0, which
        // matches the first item.
        showIndex = showComboBox.getSelectedIndex();
    }

    private void showButtonStateChanged(ChangeEvent evt) {
    }

    private void showButtonPropertyChange(PropertyChangeEvent evt) {
    }

    /**
     * Reacts to picks in the object list. In powder mode it writes the chosen diagram to the
     * temporary .uxd file and plots it; in overlay mode it collects reference/query pairs;
     * otherwise it opens a viewer for the chosen molecule.
     */
    class ListSelectionHandler implements ListSelectionListener {
        private FileOutputStream diagramOutputStream;
        private Viewer viewerm;

        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events fired while the selection is still changing are ignored, so each
            // pick is handled once.
            if (e.getValueIsAdjusting()) {
                // The mouse button has not yet been released
                return;
            }

            index = fileList.getSelectedIndex();
            // -1 after clearSelection, for example during a reload.
            if (index < 0) {
                return;
            }

            if (showIndex == 4) {       // diagram
                Diffraction tmp = diffractions.get(index);
                // A CIF entry without data points gets a message and no plot.
                if (tmp.numberOfValues == 0) {
                    System.err.println("Viewing.java.835: Cif description of " +
                            fileList.getModel().getElementAt(index) +
                            " does'nt contain a powder diagram");
                    return;
                }
                // write tmp file
                try {
                    // Same path that the load step stored in inputFilename, so the plot below
                    // reads this file; write failures are ignored silently.
                    String diagramName = FlexCryst.TMP_PATH + "diagram.uxd";
                    diagramOutputStream = new FileOutputStream(diagramName);
                    PrintStream diagramPrintStream = new PrintStream(diagramOutputStream);
                    for (int i = 0; i < tmp.numberOfValues; i++) {
                        diagramPrintStream.println(tmp.dataPairs[i].angle + " " + tmp.dataPairs[i].intensity);
                    }
                    diagramPrintStream.close();
                } catch (Exception e1) {
                }
                String[] labels = {"Powder diagram"};
                String[][] filenames = {{inputFilename}};
                float[] multipliers = {1.0f};
                int[] modes = {XYPlot.DIRECT};
                Color[] colors = {Color.red};
                String file = inputFilename.substring(inputFilename.lastIndexOf("/") + 1);  // extract title
                XYPlot xyPlot = new XYPlot("Viewing: " + file, labels, filenames, multipliers, modes, colors);
                xyPlot.startXYPlot();
            } else {  // molecule
                filename = FlexCryst.TMP_PATH + "FlexCrystMolecule.cssr";
                // Clicks alternate: the first sets the reference and the second the query, which
                // shows the overlay; a third click finds molecule2 set, clears both and starts a
                // new pair. For example, A then B shows A+B, and C then restarts with C as the
                // reference.
                if (showIndex == 3) {       // overlay
                    if (molecule2 != null) {
                        molecule1 = null;
                        molecule2 = null;
                    }
                    if (molecule1 == null) {
                        molecule1 = new Molecule(molecules.get(index));
                    } else {
                        molecule2 = new Molecule(molecules.get(index));
                        // superimpose molecule2 (query) onto molecule1 (reference)
                        dwmhofmann();
                        viewer = new Viewer(20, 20,
                                "FlexCryst->Viewer->Overlay: " + molecule1.title + " - " + molecule2.title,
                                0, filename + "#" + 0 + "#" + filename, molecule1, 2);
                                Thread viewerThread = new Thread(viewer);
                                viewerThread.start();
                    }
                    return;
                } else {            // viewer
                    // Viewer name in the form "temporary path#row#title".
                    String string = filename + "#" + index + "#" + fileList.getSelectedValue();
                    molecule = withContacts(molecules.get(index));
                    viewer = new Viewer(showIndex, string, molecule);
                    viewer.viewStructure(molecule, showIndex, string, viewer);

                    // limit the number of open windows and tile the new viewer on screen
                    int nFrame = JFrame.getFrames().length;
                    int maxWindows = 6;
                    Frame[] frames = JFrame.getFrames();
                    // The loop runs from index 2 up to nFrame − 12, so it disposes frames only
                    // when more than 14 exist; for example, 16 frames dispose indices 2 and 3.
                    for (int i = 2; i < nFrame - maxWindows * 2; i++) {
                        frames[i].dispose();
                        frames[i].dispose();
                    }
                    Dimension maximumSize = Toolkit.getDefaultToolkit().getScreenSize();
                    // The halved frame count picks the tile: column (n % 3 + 1) quarter-widths and
                    // row n % 2 half-heights, so n = 3 puts the viewer at x = width/4, y =
                    // height/2.
                    nFrame = nFrame / 2;
                    viewer.setSize(maximumSize.width / 4, maximumSize.height / 2);
                    viewer.setLocation((nFrame % 3 + 1) * maximumSize.width / 4, (nFrame % 2) * maximumSize.height / 2);
                    Thread viewerThread = new Thread(viewer);
                    viewerThread.start();
                }
            }
        }
    }
}
