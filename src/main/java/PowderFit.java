/*
 * A Swing panel that takes an experimental powder diagram, a background polynomial order and a
 * reflex count, and starts a separate runner thread to fit line profiles. Reading the annotated
 * result file then produces three temporary XY files and a cleaned diagram, which can be plotted.
 * Before any of this, the constructor checks a 30-character activation key against the machine's
 * MAC bytes and the runner's UID. The key is either read from a license file or entered once on
 * the console; arm and dearm convert between 16 bytes and that text. Two View menu windows load
 * crystal lists from refined.cssr and result.cssr and open a viewer thread per selected crystal.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The panel is laid out with absolute bounds and is also the object that the runner receives as
 * its gui, so the fit's settings and its output file names all come from these text fields.
 */
public class PowderFit extends JPanel {

    /**
     * Evaluated once at class initialization, before any constructor runs, so the working
     * directory is fixed for the whole program run.
     */
    static private String pwd = System.getProperty("user.dir");
    /**
     * Also evaluated at class initialization, right after pwd, because the static initializers run
     * in textual order and this call needs pwd to be set already.
     */
    static private String separator = Load.loadLibrary(pwd);

    /**
     * Owner of this panel; its frame receives the title and menu bar, and its back() is called
     * from the MainMenu item.
     */
    private FlexCryst flexCryst;
    /**
     * Runner that performs the fit on its own thread; it also supplies the UID and MAC bytes used
     * in the activation check, and receives the input fields in runButtonActionPerformed.
     */
    private PowderFitJava powderFitRun;
    private FlexCryst0 flexCryst0;
    private File configurationFile;
    /**
     * Starts empty so that reading the license file, which appends one character at a time, yields
     * exactly the 30 characters read.
     */
    private String activationKey = new String();
    private MyOutputStream outputStream;
    private Thread powderThread;
    /**
     * Filled each time the Refined window opens; the view button indexes it with the 1-based
     * number typed by the user.
     */
    private ArrayList<Molecule> refinedCrystals;
    /**
     * The dimension fields below are single instances shared by the Refined and Result windows, so
     * each window reads the replication counts from the same fields.
     */
    private JTextField refinedCrystalNumberTextField = new JTextField();
    private JTextField dimensionATextField = new JTextField();
    private JTextField dimensionBTextField = new JTextField();
    private JTextField dimensionCTextField = new JTextField();
    private ArrayList<Molecule> resultCrystals;
    private JTextField resultCrystalNumberTextField = new JTextField();
    private PotentialsChooser potentialsChooser = null;
    private String intermediateFilenameOfCrystals = null;
    public boolean runFromCommandline = false;
    private final JFrame frame;
    private Thread powderFitThread;
    /**
     * Counts every line that getLine reads, including the blank and '#' lines it skips.
     */
    private int linecount;
    /**
     * The reader, the current line, the tokenizer and the value count are kept as fields because
     * calculationDone and getLine share them.
     */
    private FileReader fileReader;
    private BufferedReader reader;
    private String s;
    private StringTokenizer st;
    private String token;
    private int numberOfValues;
    private FileOutputStream xOutputStream;
    private FileOutputStream powder1OutputStream;
    private FileOutputStream powder2OutputStream;
    private FileOutputStream powder3OutputStream;
    private FileOutputStream resultOutputStream;
    private JMenuItem back;
    private JButton cleanedPowderDiagramFinder;
    private JTextField cleanedPowderDiagramTextField;
    private JLabel orderLabel;
    private JMenu fileMenu;
    private JMenu helpMenu;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JMenuBar menuBar;
    private JTextField numberOfReflexesTextField;
    private JTextField orderTextField;
    private JTextArea outputArea1;
    private PopupMenu popupMenu1;
    private JButton powderDiagramFinder;
    private JTextField powderDiagramTextField;
    private JButton powderUxdFinder;
    private JLabel powderUxdLabel;
    private JLabel powderDiagramLabel;
    private JLabel cleanedPowderDiagramLabel;
    private JTextField powderUxdTextField;
    private JMenuItem quit;
    private JMenuItem refinedMenuItem;
    private JMenuItem resultMenuItem;
    private JButton runButton;
    private JScrollPane scrollPane;
    private JMenu viewMenu;

    /**
     * Creates new form PowderFit
     *
     * @param flexCryst
     * @param dim
     */
    public PowderFit(FlexCryst flexCryst, Dimension dim, String options) {
        super();
        this.flexCryst = flexCryst;
        this.frame = flexCryst.frame;

        // The runner gets this panel at construction; its UID is used for the console output, the
        // window title and both activation checks.
        this.powderFitRun = new PowderFitJava(this);
        System.out.println(this.powderFitRun.getUID());

        flexCryst0 = new FlexCryst0(this.powderFitRun.getUID());

        // The frame may be null, so the title and the menu bar are only set when a frame exists.
        if (this.frame != null) {
            this.frame.setTitle("FlexCryst - PowderFit, Version "
                    + Version.getBuild()
                    + " (" + this.powderFitRun.getUID() + ")");
        }

        try {
            this.configurationFile = new File(FlexCryst.LICENSE_FILE);

            // When this marker file exists, the UID is decoded and the console prompt, the license
            // file and showState(-500) are all skipped.
            if ((new File("/u/developer/.FlexCryst")).exists()) {
                dearm(this.powderFitRun.getUID());
                System.out.println("PowderFit.java.85: Special version for developer");
            } else {

                // A missing license file starts a console dialogue; an existing one is read in the
                // else branch, and both paths then go on to showState(-500).
                if (!this.configurationFile.exists()) {
                    System.out.println("Configuration file does'nt exist.");
                    System.out.println("You can create it now by answering the following questions.");

                    DataInputStream dataInputStream = new DataInputStream(System.in);
                    System.out.print("Should configuration file ~/FlexCryst.LICENSE_FILE be created [y/n]? ");

                    // Reads raw bytes from standard input; CR (13), LF (10) and space (32) are
                    // skipped, so the answer is the first other byte.
                    byte b = dataInputStream.readByte();

                    while (b == 13 || b == 10 || b == 32) {
                        b = dataInputStream.readByte();
                    }

                    // Only byte 110 ('n') counts as no; any other first character is taken as yes.
                    if (b == 110) {
                        System.err.println();
                        System.err.println("********** Prediction exits **********");
                        System.err.println();
                        System.exit(0);
                    }

                    System.out.print("Do you have an activation key [y/n]? ");
                    b = dataInputStream.readByte();

                    while (b == 13 || b == 10 || b == 32) {
                        b = dataInputStream.readByte();
                    }

                    //
                    // Create new activation key 
                    // 
                    if (b == 110) {
                        // With no key, a 16-byte block is built from the six MAC bytes followed by
                        // bytes 6 to 15 of the decoded UID. That block is encrypted with the UID
                        // as key and printed in armored form, and the program then exits.
                        byte mac1[] = this.powderFitRun.mac();
                        String suid = new String(this.powderFitRun.getUID());
                        byte uid[] = this.dearm(suid);
                        byte mac2[] = new byte[16];

                        for (int i = 0; i < 6; i++) {
                            mac2[i] = mac1[i];
                        }

                        for (int i = 6; i < 16; i++) {
                            mac2[i] = uid[i];
                        }

                        Rijndael crypt = new Rijndael();

                        try {
                            // An InvalidKeyException is only printed, and execution continues to
                            // the encryption step.
                            crypt.coreInit(uid, false);
                        } catch (InvalidKeyException e) {
                            System.out.println(e);
                        }

                        byte mac3[] = new byte[16];
                        crypt.coreCrypt(mac2, 0, mac3, 0);

                        //
                        // Print proposed activation key 
                        //
                        System.err.println();
                        System.err.println("Sorry, for using this program you need an activation key.");
                        System.err.println("For getting one please send an email to:");
                        System.err.println("    activation@vendor.example");
                        System.err.println();
                        System.err.println("This email must contain the following 30 character long string");
                        System.err.println("for identifying this version of FlexCryst");
                        System.err.println("    " + new String(this.powderFitRun.getUID()));
                        System.err.println();
                        System.err.println("and the following 30 character long string");
                        System.err.println("for identifying your computer");
                        // arm turns the 16 encrypted bytes into the 30-character form (one letter,
                        // then five dash-separated groups of five).
                        System.err.println("    " + arm(mac3));
                        System.err.println();
                        System.err.println("********** Prediction exits **********");
                        System.err.println();
                        System.exit(0);
                    }

                    System.out.print("Activation key: ? ");
                    b = dataInputStream.readByte();

                    while (b == 13 || b == 10 || b == 32) {
                        b = dataInputStream.readByte();
                    }

                    // The key is the first non-whitespace byte plus the next 29 bytes exactly as
                    // typed, 30 characters in all. Any whitespace inside those 29 stays part of
                    // the key.
                    this.activationKey = "";
                    this.activationKey += (char) b;

                    for (int i = 1; i < 30; i++) {
                        this.activationKey += (char) System.in.read();
                    }

                    /*
                     * Verify activation key 
                     */
                    byte[] mac2 = new byte[30];
                    byte mac1[] = this.powderFitRun.mac();

                    for (int i = 0; i < 6; i++) {
                        mac2[i] = mac1[i];
                        mac2[15 - i] = mac1[i];
                    }

                    byte uid[] = this.dearm(this.powderFitRun.getUID());

                    for (int i = 6; i < 10; i++) {
                        mac2[i] = uid[i];
                    }

                    Rijndael crypt = new Rijndael();

                    try {
                        crypt.coreInit(uid, false);
                    } catch (InvalidKeyException e) {
                        System.out.println(e);
                    }

                    byte mac3[] = new byte[16];
                    crypt.coreCrypt(mac2, 0, mac3, 0);

                    // Only on an exact string match is the key stored; otherwise the program
                    // prints the error box and exits with status 0.
                    if (arm(mac3).equals(this.activationKey)) {
                        System.out.println("Activation key is ok");

                        // The file gets just the 30 key characters and no newline, which matches
                        // the 30-character read in the else branch.
                        FileWriter fileWriter = new FileWriter(this.configurationFile);
                        System.out.println("FlexCryst.LICENSE_FILE created");
                        String buffer = new String(this.activationKey);

                        fileWriter.write(buffer, 0, buffer.length());
                        fileWriter.close();
                    } else {
                        System.err.println();
                        System.err.println("==============================================");
                        System.err.println("The activation key is wrong.");
                        System.err.println("    It might be typed in incorrectly");
                        System.err.println("    or it isn't for the used hardware");
                        System.err.println("    or it isn't for the used software version.");
                        System.err.println("==============================================");
                        System.err.println();
                        System.exit(0);
                    }
                } else {
                    //Read activation key 
                    FileReader fileReader = new FileReader(this.configurationFile);

                    for (int i = 0; i < 30; i++) {
                        this.activationKey
                                = this.activationKey + (char) fileReader.read();
                    }
                }

                // Repeats the key check on every start, for keys that were just entered and for
                // keys read from the file.
                showState(-500);
            }

        } catch (Exception e) {
            System.err.println("PowderFit.java.233: Exception: " + e);
            System.exit(0);
        }

        // initComponents must run before the menu bar and the help menu are used, because it is
        // the method that creates both.
        this.potentialsChooser = new PotentialsChooser();
        initComponents();

        if (this.frame != null) {
            this.frame.getRootPane().setJMenuBar(this.menuBar);
        }

        // Fills the Help menu that initComponents created but left empty.
        PowderFitHelp help = new PowderFitHelp();
        help.initMenu(this.helpMenu);
        // The width is fixed at 600, which matches the absolute bounds used in initComponents;
        // only the height follows the given dimension.
        setSize(600, (int) dim.getHeight());
    }

    /**
     * Starts a run right away when runFromCommandline is set, taking the same path as a click on
     * Run with a null event.
     */
    public void runCommandline() {
        if (this.runFromCommandline) {
            this.runButtonActionPerformed(null);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Creates every component first, then wires the menus and places each widget at fixed
        // pixel bounds, since the layout manager is set to null below.
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        back = new JMenuItem();
        quit = new JMenuItem();
        viewMenu = new JMenu();
        refinedMenuItem = new JMenuItem();
        resultMenuItem = new JMenuItem();
        helpMenu = new JMenu();
        popupMenu1 = new PopupMenu();
        jLabel1 = new JLabel();
        powderUxdLabel = new JLabel();
        powderUxdTextField = new JTextField();
        powderUxdFinder = new JButton();
        orderLabel = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        powderDiagramLabel = new JLabel();
        powderDiagramTextField = new JTextField();
        powderDiagramFinder = new JButton();
        jLabel6 = new JLabel();
        runButton = new JButton();
        cleanedPowderDiagramLabel = new JLabel();
        cleanedPowderDiagramTextField = new JTextField();
        cleanedPowderDiagramFinder = new JButton();
        jLabel7 = new JLabel();
        orderTextField = new JTextField();
        numberOfReflexesTextField = new JTextField();
        scrollPane = new JScrollPane();
        outputArea1 = new JTextArea();

        fileMenu.setText("MainMenu");
        back.setText("Back to FlexCryst");
        back.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        backActionPerformed(evt);
                    }
                });

        fileMenu.add(back);

        quit.setText("Quit");
        quit.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        quitActionPerformed(evt);
                    }
                });

        fileMenu.add(quit);

        menuBar.add(fileMenu);

        viewMenu.setText("View");
        refinedMenuItem.setText("Refined crystal");
        refinedMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        refinedMenuItemActionPerformed(evt);
                    }
                });

        viewMenu.add(refinedMenuItem);

        resultMenuItem.setText("Result crystal");
        resultMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        resultMenuItemActionPerformed(evt);
                    }
                });

        viewMenu.add(resultMenuItem);

        menuBar.add(viewMenu);

        helpMenu.setText("Help");
        menuBar.add(helpMenu);

        popupMenu1.setLabel("popupMenu1");
        // With a null layout, each component stays invisible until setBounds gives it a size,
        // which is why every add is followed by setBounds.
        setLayout(null);

        jLabel1.setFont(new Font("Dialog", 1, 14));
        jLabel1.setForeground(new Color(0, 204, 0));
        jLabel1.setText("Output Parameters for Line Profiling");
        add(jLabel1);

        jLabel1.setBounds(10, 190, 286, 17);

        powderUxdLabel.setText("Experimental powder diagram");
        add(powderUxdLabel);

        powderUxdLabel.setBounds(30, 40, 212, 15);

        // The default paths point into ./examples, so a run with no edits reads the sample diagram
        // and writes below ./examples/output.
        powderUxdTextField.setText("./examples/PigmentRed181.uxd");
        powderUxdTextField.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        powderUxdTextFieldActionPerformed(evt);
                    }
                });

        add(powderUxdTextField);

        powderUxdTextField.setBounds(250, 40, 310, 25);

        powderUxdFinder.setText("...");
        powderUxdFinder.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        powderUxdFinderActionPerformed(evt);
                    }
                });

        add(powderUxdFinder);

        powderUxdFinder.setBounds(560, 40, 30, 25);

        orderLabel.setText("Order of the polynomial fit for the background (<=10)");
        add(orderLabel);

        orderLabel.setBounds(30, 90, 377, 15);

        jLabel2.setFont(new Font("DejaVu Serif", 2, 12));
        jLabel2.setText("(*.uxd, *.xye)");
        add(jLabel2);

        jLabel2.setBounds(50, 58, 82, 15);

        jLabel3.setText("Number of reflexes to be included in the profile fit");
        add(jLabel3);

        jLabel3.setBounds(30, 120, 353, 15);

        jLabel4.setFont(new Font("Dialog", 1, 14));
        jLabel4.setForeground(Color.red);
        jLabel4.setText("Input Parameters for Line Profiling");
        add(jLabel4);

        jLabel4.setBounds(10, 20, 272, 17);

        powderDiagramLabel.setText("Annotated powder diagram");
        add(powderDiagramLabel);

        powderDiagramLabel.setBounds(30, 220, 195, 15);

        powderDiagramTextField.setText("./examples/output/PowderFit.fpf");
        powderDiagramTextField.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        powderDiagramTextFieldActionPerformed(evt);
                    }
                });

        add(powderDiagramTextField);

        powderDiagramTextField.setBounds(260, 220, 300, 25);

        powderDiagramFinder.setText("...");
        powderDiagramFinder.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        powderDiagramFinderActionPerformed(evt);
                    }
                });

        add(powderDiagramFinder);

        powderDiagramFinder.setBounds(560, 220, 30, 25);

        jLabel6.setFont(new Font("DejaVu Serif", 2, 12));
        jLabel6.setText("(*.fpf)");
        add(jLabel6);

        jLabel6.setBounds(50, 240, 36, 15);

        runButton.setText("Run");
        runButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        runButtonActionPerformed(evt);
                    }
                });

        add(runButton);

        runButton.setBounds(500, 370, 90, 25);

        cleanedPowderDiagramLabel.setText("Cleaned Powder Diagram ");
        add(cleanedPowderDiagramLabel);

        cleanedPowderDiagramLabel.setBounds(30, 280, 183, 15);

        cleanedPowderDiagramTextField.setText("./examples/output/PowderFit.uxd");
        cleanedPowderDiagramTextField.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        cleanedPowderDiagramTextFieldActionPerformed(evt);
                    }
                });

        add(cleanedPowderDiagramTextField);

        cleanedPowderDiagramTextField.setBounds(260, 280, 300, 25);

        cleanedPowderDiagramFinder.setText("...");
        cleanedPowderDiagramFinder.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        cleanedPowderDiagramFinderActionPerformed(evt);
                    }
                });

        add(cleanedPowderDiagramFinder);

        cleanedPowderDiagramFinder.setBounds(560, 280, 30, 25);

        jLabel7.setFont(new Font("DejaVu Serif", 2, 12));
        jLabel7.setText(" (*.uxd, *xye)");
        add(jLabel7);

        jLabel7.setBounds(50, 300, 82, 15);

        // The defaults are a background polynomial of order 4 and 18 reflexes; the label asks for
        // an order of at most 10, but nothing here checks that.
        orderTextField.setText("4");
        orderTextField.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        orderTextFieldActionPerformed(evt);
                    }
                });

        add(orderTextField);

        orderTextField.setBounds(540, 80, 50, 25);

        numberOfReflexesTextField.setText("18");
        numberOfReflexesTextField.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        numberOfReflexesTextFieldActionPerformed(evt);
                    }
                });

        add(numberOfReflexesTextField);

        numberOfReflexesTextField.setBounds(540, 110, 50, 25);

        outputArea1.setColumns(80);
        outputArea1.setRows(10);
        scrollPane.setViewportView(outputArea1);
        add(scrollPane);

        scrollPane.setBounds(10, 410, 580, 280);

    }//GEN-END:initComponents

    /**
     * Copies the chosen path into the text field only when the user approves the dialog;
     * cancelling leaves the field unchanged.
     */
    private void powderUxdFinderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_powderUxdFinderActionPerformed
        JFileChooser fc = new JFileChooser();

        int returnVal = fc.showDialog(this, "Attach");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            this.powderUxdTextField.setText(file.getPath());
        }
    }//GEN-LAST:event_powderUxdFinderActionPerformed

    /**
     * Returns the text after the last dot, e.g. "a.b.uxd" gives "uxd"; with no dot, lastIndexOf
     * gives -1, so the whole name is returned.
     */
    public String getFileExtension(String name) {
        int i_point = name.lastIndexOf('.');

        return (name.substring(i_point + 1));
    }

    /**
     * Same effect as runCommandline, but without the flag check.
     */
    public void cont() {
        this.runButtonActionPerformed(null);
    }

    /**
     * Hands control back to the owning window through its back() method.
     */
    private void backActionPerformed(ActionEvent evt) {//GEN-FIRST:event_backActionPerformed
        System.out.println("Back to FlexCryst");
        this.flexCryst.back();
    }//GEN-LAST:event_backActionPerformed

    private void quitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_quitActionPerformed
        System.exit(0);
    }//GEN-LAST:event_quitActionPerformed

    /**
     * Opens a new window on each call. Adding the shared number and dimension fields here takes
     * them out of any window that held them before, since a Swing component has only one parent.
     */
    private void refinedMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_refinedMenuItemActionPerformed
        final JLabel dimensionLabel = new JLabel();
        final JLabel bLabel = new JLabel();
        final JLabel cLabel = new JLabel();
        final JButton viewCrystalButton = new JButton();
        final JLabel crystalOutOfLabel = new JLabel();
        final JFrame frame = new JFrame();

        frame.setTitle("FlexCryst-PowderFit");
        // The frame is shown before it is filled, and setSize at the end gives it its final
        // 400x300 size.
        frame.setVisible(true);
        frame.getContentPane().setLayout(null);

        viewCrystalButton.setText("View refined crystal no.");
        viewCrystalButton.setMargin(new Insets(2, 5, 2, 5));
        viewCrystalButton.setBounds(30, 50, 190, 25);

        frame.getContentPane().add(viewCrystalButton);
        viewCrystalButton.addActionListener((ActionEvent evt1) -> {
            viewRefinedCrystalButtonActionPerformed(evt1);
        });

        // Resets the selection to crystal 1 each time the window opens, and sets the replication
        // counts back to 2, 2 and 2.
        this.refinedCrystalNumberTextField.setText("1");
        frame.getContentPane().add(this.refinedCrystalNumberTextField);
        this.refinedCrystalNumberTextField.setBounds(230, 50, 30, 25);

        // refined.cssr is read like result.cssr in the Result window.
        this.refinedCrystals = new ReadCssr("refined.cssr").readMolecule(false, true);
        // The count comes from the list that was just read, so the label matches the current
        // contents of refined.cssr.
        crystalOutOfLabel.setText("out of " + this.refinedCrystals.size());
        frame.getContentPane().add(crystalOutOfLabel);
        crystalOutOfLabel.setBounds(270, 50, 80, 25);

        dimensionLabel.setText("Replication in direction a:");
        dimensionLabel.setEnabled(true);
        dimensionLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        frame.getContentPane().add(dimensionLabel);
        dimensionLabel.setBounds(20, 90, 200, 15);

        this.dimensionATextField.setHorizontalAlignment(SwingConstants.CENTER);
        this.dimensionATextField.setText("2");
        this.dimensionATextField.setEnabled(true);

        frame.getContentPane().add(this.dimensionATextField);
        this.dimensionATextField.setBounds(225, 90, 30, 15);

        bLabel.setText("b:");
        bLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        bLabel.setEnabled(true);

        frame.getContentPane().add(bLabel);
        bLabel.setBounds(60, 110, 160, 15);

        this.dimensionBTextField.setHorizontalAlignment(SwingConstants.CENTER);
        this.dimensionBTextField.setText("2");
        this.dimensionBTextField.setEnabled(true);

        frame.getContentPane().add(this.dimensionBTextField);
        this.dimensionBTextField.setBounds(225, 110, 30, 15);

        cLabel.setText("c:");
        cLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        cLabel.setEnabled(true);

        frame.getContentPane().add(cLabel);
        cLabel.setBounds(60, 130, 160, 15);

        this.dimensionCTextField.setHorizontalAlignment(SwingConstants.CENTER);
        this.dimensionCTextField.setText("2");
        this.dimensionCTextField.setEnabled(true);

        frame.getContentPane().add(this.dimensionCTextField);
        this.dimensionCTextField.setBounds(225, 130, 30, 15);

        frame.setSize(400, 300);
    }//GEN-LAST:event_refinedMenuItemActionPerformed

    /**
     * Takes the 1-based number from the text field. A number outside 1..size throws
     * IndexOutOfBoundsException, and non-numeric text throws NumberFormatException before any
     * viewer is built.
     */
    private void viewRefinedCrystalButtonActionPerformed(ActionEvent evt1) {
        Viewer viewer;

        String fileLabel = "refined.cssr #" + Integer.valueOf(this.refinedCrystalNumberTextField.getText());
        Molecule m = this.refinedCrystals.get(Integer.parseInt(this.refinedCrystalNumberTextField.getText()) - 1);
        // calc_minmax is called on the molecule before it is handed to the Viewer.
        m.calc_minmax();

        // The replication counts are parsed from the shared dimension fields at the moment of the
        // click.
        viewer = new Viewer(
                "PowderFit: refined crystal"
                + " " + Integer.valueOf(this.refinedCrystalNumberTextField.getText())
                + " out of " + this.refinedCrystals.size(),
                1,
                fileLabel,
                m,
                Integer.parseInt(this.dimensionATextField.getText()),
                Integer.parseInt(this.dimensionBTextField.getText()),
                Integer.parseInt(this.dimensionCTextField.getText()));

        // Shows the molecule's similarity value in a green strip added to the south of the
        // viewer's content pane.
        JLabel label = new JLabel("          Similarity: " + m.similarity);
        label.setBackground(Color.GREEN);
        label.setOpaque(true);

        viewer.getContentPane().add("South", label);

        // Each click starts its own viewer thread, so several crystals can be open at once.
        Thread viewerThread = new Thread(viewer);
        viewerThread.start();
    }

    /**
     * Same window as the Refined view, but it reads result.cssr before adding the components, and
     * its button opens entries of resultCrystals.
     */
    private void resultMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_resultMenuItemActionPerformed
        final JLabel dimensionLabel = new JLabel();
        final JLabel bLabel = new JLabel();
        final JLabel cLabel = new JLabel();
        final JButton viewCrystalButton = new JButton();
        final JLabel crystalOutOfLabel = new JLabel();
        final JFrame frame = new JFrame();

        frame.setTitle("FlexCryst-PowderFit");
        frame.setVisible(true);

        // The file is read again on each open, so the list matches result.cssr as it is at that
        // moment.
        ReadCssr readCssr = new ReadCssr("result.cssr");
        this.resultCrystals = readCssr.readMolecule(false, true);

        frame.getContentPane().setLayout(null);

        viewCrystalButton.setText("View result crystal no.");
        viewCrystalButton.setMargin(new Insets(2, 5, 2, 5));
        viewCrystalButton.setBounds(30, 50, 190, 25);

        frame.getContentPane().add(viewCrystalButton);
        viewCrystalButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        viewResultButtonActionPerformed(evt);
                    }
                });

        this.resultCrystalNumberTextField.setText("1");
        frame.getContentPane().add(this.resultCrystalNumberTextField);
        this.resultCrystalNumberTextField.setBounds(230, 50, 30, 25);

        crystalOutOfLabel.setText("out of " + this.resultCrystals.size());
        frame.getContentPane().add(crystalOutOfLabel);
        crystalOutOfLabel.setBounds(270, 50, 80, 25);

        dimensionLabel.setText("Replication in direction a:");
        dimensionLabel.setEnabled(true);
        dimensionLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        frame.getContentPane().add(dimensionLabel);
        dimensionLabel.setBounds(20, 90, 200, 15);

        this.dimensionATextField.setHorizontalAlignment(SwingConstants.CENTER);
        this.dimensionATextField.setText("2");
        this.dimensionATextField.setEnabled(true);

        frame.getContentPane().add(this.dimensionATextField);
        this.dimensionATextField.setBounds(225, 90, 30, 15);

        bLabel.setText("b:");
        bLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        bLabel.setEnabled(true);

        frame.getContentPane().add(bLabel);
        bLabel.setBounds(60, 110, 160, 15);

        this.dimensionBTextField.setHorizontalAlignment(SwingConstants.CENTER);
        this.dimensionBTextField.setText("2");
        this.dimensionBTextField.setEnabled(true);

        frame.getContentPane().add(this.dimensionBTextField);
        this.dimensionBTextField.setBounds(225, 110, 30, 15);

        cLabel.setText("c:");
        cLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        cLabel.setEnabled(true);

        frame.getContentPane().add(cLabel);
        cLabel.setBounds(60, 130, 160, 15);

        this.dimensionCTextField.setHorizontalAlignment(SwingConstants.CENTER);
        this.dimensionCTextField.setText("2");
        this.dimensionCTextField.setEnabled(true);

        frame.getContentPane().add(this.dimensionCTextField);
        this.dimensionCTextField.setBounds(225, 130, 30, 15);

        frame.setSize(400, 300);
    }//GEN-LAST:event_resultMenuItemActionPerformed

    /**
     * The Enter key in this field does nothing; the value is read only when Run is pressed.
     */
    private void powderUxdTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_powderUxdTextFieldActionPerformed
    }//GEN-LAST:event_powderUxdTextFieldActionPerformed

    private void powderDiagramTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_powderDiagramTextFieldActionPerformed
    }//GEN-LAST:event_powderDiagramTextFieldActionPerformed

    /**
     * Same pattern as the other file choosers: the path is set only on approval.
     */
    private void powderDiagramFinderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_powderDiagramFinderActionPerformed
        JFileChooser fc = new JFileChooser();

        int returnVal = fc.showDialog(this, "Attach");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            this.powderDiagramTextField.setText(file.getPath());
        }
    }//GEN-LAST:event_powderDiagramFinderActionPerformed

    /**
     * The button's text acts as the run state: "Run" or "Rerun" starts a fit, "Exit" quits, and
     * clicking while it reads "Stop" matches neither branch, so nothing happens.
     */
    private void runButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        if (this.runButton.getText().equals("Run") || this.runButton.getText().equals("Rerun")) {
            // The input path is copied before the numbers are parsed; if parsing fails, the runner
            // keeps this new path but the old order and reflex count.
            this.powderFitRun.powderUxd = this.powderUxdTextField.getText();
            // Both fields must parse as integers. Otherwise parseInt throws NumberFormatException,
            // the thread below is not started and the button keeps its text.
            this.powderFitRun.order = Integer.parseInt(this.orderTextField.getText());
            this.powderFitRun.numberOfReflexes = Integer.parseInt(this.numberOfReflexesTextField.getText());
            // The button turns to a red "Stop" from here until calculationDone sets it to "Rerun".
            this.runButton.setText("Stop");
            this.runButton.setBackground(Color.red);
            this.powderFitRun.powderDiagram = this.powderDiagramTextField.getText();
            this.powderFitRun.cleanedPowderDiagram = this.cleanedPowderDiagramTextField.getText();
            // Hands this panel to the runner right before its thread starts.
            this.powderFitRun.gui = this;

            this.powderFitThread = new Thread(this.powderFitRun);
            // One below the caller's priority; Thread.setPriority throws IllegalArgumentException
            // if the caller already runs at Thread.MIN_PRIORITY.
            this.powderFitThread.setPriority(Thread.currentThread().getPriority() - 1);
            this.powderFitThread.start();
        } else if (this.runButton.getText().equals("Exit")) {
            System.exit(0);
        }
    }//GEN-LAST:event_runButtonActionPerformed

    /**
     * Empty like the other text-field handlers; the field is read only at Run.
     */
    private void cleanedPowderDiagramTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cleanedPowderDiagramTextFieldActionPerformed
    }//GEN-LAST:event_cleanedPowderDiagramTextFieldActionPerformed

    private void cleanedPowderDiagramFinderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cleanedPowderDiagramFinderActionPerformed
        JFileChooser fc = new JFileChooser();

        int returnVal = fc.showDialog(this, "Attach");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            this.cleanedPowderDiagramTextField.setText(file.getPath());
        }
    }//GEN-LAST:event_cleanedPowderDiagramFinderActionPerformed

    /**
     * Empty; the order is parsed only when Run is pressed.
     */
    private void orderTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_orderTextFieldActionPerformed
    }//GEN-LAST:event_orderTextFieldActionPerformed

    private void numberOfReflexesTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_numberOfReflexesTextFieldActionPerformed
    }//GEN-LAST:event_numberOfReflexesTextFieldActionPerformed

    /**
     * The Result window's counterpart of viewRefinedCrystalButtonActionPerformed, with the same
     * 1-based indexing and the same parse errors.
     */
    private void viewResultButtonActionPerformed(ActionEvent evt) {
        Viewer viewer;

        String fileLabel = "result.cssr" + " #" + Integer.valueOf(this.resultCrystalNumberTextField.getText());
        Molecule m = this.resultCrystals.get(Integer.parseInt(this.resultCrystalNumberTextField.getText()) - 1);
        m.calc_minmax();

        viewer = new Viewer(
                "PowderFit: result crystal"
                + " " + Integer.valueOf(this.resultCrystalNumberTextField.getText())
                + " out of " + this.resultCrystals.size(),
                1,
                fileLabel,
                m,
                Integer.parseInt(this.dimensionATextField.getText()),
                Integer.parseInt(this.dimensionBTextField.getText()),
                Integer.parseInt(this.dimensionCTextField.getText()));

        JLabel label = new JLabel("          Similarity: " + m.similarity);
        label.setBackground(Color.GREEN);
        label.setOpaque(true);

        viewer.getContentPane().add("South", label);

        Thread viewerThread = new Thread(viewer);
        viewerThread.start();
    }

    /**
     * Returns the next line that is neither blank nor starting with '#', already trimmed, or null
     * at end of file. An IOException ends the program with status 2.
     */
    public String getLine() {
        String s = null;

        try {
            boolean notValid;

            do {
                // The counter is raised before each read, so it also counts the final read that
                // returns null.
                linecount++;
                s = this.reader.readLine();

                if (s == null) {
                    return (s);
                }

                s = s.trim();
                // The charAt(0) check is only reached when the trimmed line is not empty, thanks
                // to the short-circuit ||.
                notValid = s.equals("") || (s.charAt(0) == '#');
            } while (notValid);
        } catch (IOException e) {
            System.err.println("PowderFit.java.820: Error while reading result file; e = " + e);
            System.exit(2);
        }

        return (s);
    }

    /**
     * Reads the annotated diagram named in the second path field and splits its columns into three
     * temporary files, writes the cleaned diagram file, and optionally plots it. Afterwards it
     * sets the button to "Rerun".
     */
    public void calculationDone() {
        System.err.println("PowderFit calculation done");

        try {
            // A missing annotated file ends the program with status 1.
            this.fileReader = new FileReader(this.powderDiagramTextField.getText());
        } catch (FileNotFoundException e) {
            System.err.println("Input file does not exist; e = " + e);
            System.exit(1);
        }

        int moleculeNumber = 1;
        this.reader = new BufferedReader(this.fileReader);

        // Of the non-comment lines, only the sixth is kept; its second token gives the number of
        // data rows that follow. For example, "points 1200" would give 1200 rows.
        for (int i = 0; i < 6; i++) {
            s = getLine();
        }

        System.err.println(this.s);

        st = new StringTokenizer(this.s);
        token = st.nextToken();
        numberOfValues = Integer.valueOf(st.nextToken());

        try {
            // All four outputs are opened before any row is read; if one fails, the ones already
            // opened are closed and the user can retry.
            this.powder1OutputStream = new FileOutputStream(FlexCryst.TMP_PATH + "powder1.uxd");
            this.powder2OutputStream = new FileOutputStream(FlexCryst.TMP_PATH + "powder2.uxd");
            this.powder3OutputStream = new FileOutputStream(FlexCryst.TMP_PATH + "powder3.uxd");
            this.resultOutputStream = new FileOutputStream(this.cleanedPowderDiagramTextField.getText());
        } catch (FileNotFoundException ex) {
            Logger.getLogger(PowderFit.class.getName()).log(Level.SEVERE, null, ex);
            // Closes what this call opened (streams of an earlier call are closed already), and
            // lets the user run the fit again.
            try {
                this.reader.close();
                for (FileOutputStream opened : new FileOutputStream[]{this.powder1OutputStream, this.powder2OutputStream, this.powder3OutputStream}) {
                    if (opened != null) {
                        opened.close();
                    }
                }
            } catch (IOException e) {
                System.err.println(e);
            }
            // On failure the button reads "Rerun" but stays red, which tells it apart from the
            // green "Rerun" after a successful run.
            this.runButton.setText("Rerun");
            this.runButton.setBackground(Color.red);
            return;
        }

        // Each row has four numbers, x y1 y2 y3; each temporary file gets x with one y, and the
        // cleaned diagram gets x with y2.
        PrintStream powder1PrintStream = new PrintStream(this.powder1OutputStream);
        PrintStream powder2PrintStream = new PrintStream(this.powder2OutputStream);
        PrintStream powder3PrintStream = new PrintStream(this.powder3OutputStream);
        PrintStream cleanedPowderDiagram = new PrintStream(this.resultOutputStream);

        // Reads exactly numberOfValues rows, and each row must hold at least four numeric tokens.
        for (int i = 0; i < numberOfValues; i++) {
            s = getLine();

            st = new StringTokenizer(s);
            float x = Float.valueOf(st.nextToken());
            float y1 = Float.valueOf(st.nextToken());
            float y2 = Float.valueOf(st.nextToken());
            float y3 = Float.valueOf(st.nextToken());

            powder1PrintStream.println(x + " " + y1);
            powder2PrintStream.println(x + " " + y2);
            powder3PrintStream.println(x + " " + y3);
            // The cleaned diagram holds the same x and y2 pairs as powder2.uxd, written to the
            // path the user chose.
            cleanedPowderDiagram.println(x + " " + y2);
        }

        powder1PrintStream.close();
        powder2PrintStream.close();
        powder3PrintStream.close();
        cleanedPowderDiagram.close();

        System.out.println("PowderFit calculation done");

        // Labels, files, multipliers, modes and colors are parallel arrays: entry i of each
        // describes curve i (green experimental, red cleaned, blue fit).
        String labels[] = {
            "experimental (normed)", "cleaned ", "background + fitted reflections "
        };

        String[][] filenames = {
            {
                FlexCryst.TMP_PATH + "powder1.uxd"
            },
            {
                FlexCryst.TMP_PATH + "powder2.uxd"
            },
            {
                FlexCryst.TMP_PATH + "powder3.uxd"
            }
        };

        // Only when display is enabled are the three curves plotted; the files are written either
        // way.
        if (FlexCryst.DISPLAY) {
            float multipliers[] = {
                1.0f, 1.0f, 1.0f
            };
            int modes[] = {
                XYPlot.DIRECT, XYPlot.DIRECT, XYPlot.DIRECT
            };
            Color[] colors = {
                Color.green, Color.red, Color.blue
            };
            XYPlot xyPlot = new XYPlot(
                    "FlexCryst PowderFit: Result of powder refinement",
                    labels,
                    filenames,
                    multipliers,
                    modes,
                    colors);
            xyPlot.startXYPlot();
        }

        // A green "Rerun" marks a finished run; the next click on the button starts a new fit.
        this.runButton.setText("Rerun");
        this.runButton.setBackground(Color.green);
    }

    public void addBondsToCrystals(String moleculeFile, String inputCrystalFile, String outputCrystalFile) {
        // Copies the bond columns of the reference molecule in moleculeFile onto
        // every atom line of inputCrystalFile, then rewrites inputCrystalFile in place. If
        // inputCrystalFile does not exist, nothing happens. A missing reference file ends the
        // program with status 0.
        FileReader fileReader = null;
        // Both readers are set only inside their try blocks; after a FileNotFoundException, the
        // program exits before they are used.
        FileReader crystalCssrFileReader = null;

        // 
        // First read input crystals and count number of molecules
        // 
        File file = new File(inputCrystalFile);

        // The file is first parsed to get the number of crystals, nc, and then read again as raw
        // text to rewrite it.
        if (file.exists()) {
            ReadCssr readCssr = new ReadCssr(inputCrystalFile);
            ArrayList<Molecule> crystals = readCssr.readMolecule(false, true);

            // 
            // Reopen input crystal file and read as text
            // Then close it
            // 
            try {
                fileReader = new FileReader(inputCrystalFile);
            } catch (FileNotFoundException e) {
                System.err.println("PowderFit,java.969: Input file does not exist; e = " + e);
                System.exit(0);
            }

            BufferedReader reader = new BufferedReader(fileReader);

            // 
            // Open the appropriate reference crystal file
            // 
            try {
                crystalCssrFileReader = new FileReader(moleculeFile);
            } catch (FileNotFoundException e) {
                System.err.println("PowderFit.java.978: Input file does not exist; e = " + e);
                System.exit(0);
            }

            BufferedReader crystalCssrReader = new BufferedReader(crystalCssrFileReader);

            // 
            // Read the third line of the cssr - it contains the number of atoms
            // 
            String tmpLine = new String();
            StringTokenizer st;

            try {
                // The first two lines are skipped; the first token of the third line is the atom
                // count, na.
                tmpLine = crystalCssrReader.readLine();
                tmpLine = crystalCssrReader.readLine();
                tmpLine = crystalCssrReader.readLine();
                st = new StringTokenizer(tmpLine);

                int na = Integer.parseInt(st.nextToken());
                String bonds[] = new String[na];

                // 
                // Skip one line, then keep the part of every atom line
                // after column 41 (the bond columns)
                // 
                try {
                    tmpLine = crystalCssrReader.readLine();

                    for (int bondIndex = 0; bondIndex < na; bondIndex++) {
                        bonds[bondIndex] = crystalCssrReader.readLine();
                        // Each atom line of the reference must have at least 41 characters, or
                        // substring throws StringIndexOutOfBoundsException.
                        bonds[bondIndex] = bonds[bondIndex].substring(41);
                    }

                    crystalCssrReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // 
                // Every crystal structure in the input file has
                // 4 header lines followed by na atom lines
                // 
                int nc = crystals.size();
                // Assumes every crystal has 4 header lines and the same na atom lines as the
                // reference. For example, na = 3 and nc = 2 give 14 lines to read.
                int nl = nc * (na + 4);
                String line[] = new String[nl];

                for (int lineIndex = 0; lineIndex < nl; lineIndex++) {
                    line[lineIndex] = reader.readLine();
                }

                reader.close();

                // 
                // For every crystal structure keep the header lines
                // and replace the bond columns of every atom line
                // by those of the reference crystal
                // 
                for (int crystalIndex = 0; crystalIndex < nc; crystalIndex++) {
                    int l = 0;
                    int ianf = (na + 4) * crystalIndex + 4;
                    int iend = ianf + na;

                    // The header lines are kept as they are; only the newline that readLine
                    // removed is added back.
                    for (int line1 = (na + 4) * crystalIndex; line1 < ianf; line1++) {
                        line[line1] += "\n";
                    }

                    for (int line1 = ianf; line1 < iend; line1++) {
                        // Keeps the first 41 columns of each atom line and appends the reference
                        // atom's bond columns in order; l restarts at 0 for each crystal.
                        line[line1] = line[line1].substring(0, 41) + bonds[l++] + "\n";
                    }
                }

                // 
                // Overwrite the input crystal file with the completed lines
                // 
                FileOutputStream fileOutputStream = new FileOutputStream(inputCrystalFile);

                for (int lineIndex = 0; lineIndex < (na + 4) * nc; lineIndex++) {
                    fileOutputStream.write(line[lineIndex].getBytes());
                }

                fileOutputStream.close();
            } catch (IOException e) {
                System.err.println("PowderFit.java.1044: Error while reading input file; e = " + e);
                System.exit(0);
            }
        }
    }

    /**
     * dearm()
     *
     * <p>
     * This routine decodes a 30 character long string using only 32 different
     * characters
     *
     * </p>
     *
     * <p>
     * Input: text: 30 character long string
     * </p>
     *
     * <p>
     * Output: array of 128 Bit
     *
     * </p>
     *
     *
     *
     * @param text 30 character long string
     *
     * @return
     */
    public byte[] dearm(String text) {
        // Packs 25 letters of 5 bits each into bits 0 to 124 of 16 bytes, most significant bit
        // first, then puts the low 3 bits of the first letter's index into the last 3 bits.
        byte result[] = new byte[16];
        int count = 0;

        for (int i = 0; i < 16; i++) {
            result[i] = 0;
        }

        // A 32-letter alphabet, so each letter's index is a 5-bit value from 0 to 31.
        String letters = "ABCDEFGHJLMNPQRSTUVWXYZ123456789";
        int bcount;
        int rcount;

        // Reads positions 1 to 5, 7 to 11, 13 to 17, 19 to 23 and 25 to 29, which skips position 0
        // and the dashes that arm puts at 6, 12, 18 and 24.
        for (int i1 = 1; i1 < 30; i1 += 6) {
            for (int i = i1; i < i1 + 5; i++) {
                // A character not in the alphabet gives -1, and -1 & 0x1f is 31, so it decodes the
                // same as '9'.
                int value = letters.lastIndexOf(text.charAt(i));
                bcount = count / 8;
                rcount = count % 8;

                // A 16-bit window over bytes bcount and bcount+1 lets a 5-bit value cross a byte
                // edge. For example, "B" (index 1) at count 0 sets bit 11, so result[0] becomes
                // 0x08.
                int tmp = ((result[bcount] & 0xff) << 8) | ((bcount < 15) ? (result[bcount + 1] & 0xff) : 0);
                tmp |= ((value & 0x1f) << (16 - 5 - rcount));

                if (bcount < 15) {
                    result[bcount + 1] = (byte) tmp;
                }

                // Writes back the high half of the window; the low half was already stored in the
                // next byte, except at byte 15, which has no neighbour.
                result[bcount] = (byte) (tmp >>> 8);
                count += 5;
            }
        }

        // Bits 125 to 127 get the low 3 bits of the first letter's index; the other 2 bits of that
        // index are dropped.
        result[15] |= letters.lastIndexOf(text.charAt(0)) & 0x07;

        for (int i = 0; i < 16; i++) {
            String s = Integer.toHexString(result[i] & 0xff);

            while (s.length() < 2) {
                s = "0" + s;
            }
        }

        return (result);
    }

    /**
     * arm()
     *
     * <p>
     * This routine encodes a 16 bytes long array into a 30 character long string
     * using only 32 different characters
     * </p>
     *
     * <p>
     * Input: data - array
     * </p>
     *
     * <p>
     * Output: 30 character long string
     *
     * </p>
     *
     *
     *
     * @param data
     *
     * @return
     */
    public String arm(byte data[]) {
        // Inverse packing: 25 letters of 5 bits each are taken from bits 0 to 124 in groups of
        // five, joined with dashes, and the letter for the low 5 bits of data[15] is put in front,
        // 30 characters in all.
        String result = new String();

        String letters[]
                = {
                    "A", "B", "C", "D", "E",
                    "F", "G", "H", "J", "L",
                    "M", "N", "P", "Q", "R",
                    "S", "T", "U", "V", "W",
                    "X", "Y", "Z", "1", "2",
                    "3", "4", "5", "6", "7",
                    "8", "9"
                };
        int count = 0;

        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                int value;
                int bcount = count / 8;
                int rcount = count % 8;
                // Builds a 16-bit window from byte bcount and the next byte, or zero past the end
                // of the array. For example, data[0] = 0x08 at count 0 shifts right by 11 to give
                // 1, the letter "B".
                value = (data[bcount] & 0xff) << 8;
                value |= ((bcount < (data.length - 1)) ? (data[bcount + 1] & 0xff) : 0);
                value >>>= (16 - 5 - rcount);
                value &= 0x1f;
                count += 5;

                result += letters[value];
            }

            // A dash goes after each of the first four groups only, so the output has four dashes.
            if (i < 4) {
                result += "-";
            }
        }

        // Data needs at least 16 bytes; the first letter repeats the low 5 bits of byte 15, which
        // overlap bits 123 to 124 from the last group.
        result = letters[data[15] & 0x1f] + result;

        return (result);
    }

    /**
     * showState()
     *
     * <p>
     * For state -500 the stored activation key is checked against the MAC
     * address and the UID; the program exits if it does not match.
     * </p>
     */
    public void showState(float state) {
        // The float state is truncated to an int; only -500 runs the key check, and every other
        // value does nothing.
        int tmp = (int) state;

        switch (tmp) {
            case -500:
                // Check the activation key against MAC address and UID 
                byte uid1[];
                uid1 = dearm(this.powderFitRun.getUID());

                byte mac1[];
                mac1 = this.powderFitRun.mac();

                int sumMac = 0;

                // The bytes are signed, so these sums can be negative; the three sums are passed
                // to the runner's cert before the comparison.
                for (int i = 0; i < 6; i++) {
                    sumMac += mac1[i];
                }

                int sumAct = 0;
                byte act1[];
                act1 = dearm(this.activationKey);

                for (int i = 0; i < 16; i++) {
                    sumAct += act1[i];
                }

                int sumUid = 0;

                for (int i = 0; i < 16; i++) {
                    sumUid += uid1[i];
                }

                this.powderFitRun.cert(sumMac, sumAct, sumUid);

                byte mac2[];
                mac2 = new byte[16];

                for (int i = 0; i < 16; i++) {
                    mac2[i] = 0;
                }

                Rijndael crypt = new Rijndael();

                // Builds the same block as the console check: MAC bytes 0 to 5, the same bytes
                // mirrored into positions 15 down to 10, and UID bytes 6 to 9 in between.
                for (int i = 0; i < 6; i++) {
                    mac2[i] = mac1[i];
                    mac2[15 - i] = mac2[i];
                }

                for (int i = 6; i < 10; i++) {
                    mac2[i] = uid1[i];
                }

                try {
                    crypt.coreInit(uid1, false);
                } catch (InvalidKeyException e) {
                    System.out.println(e);
                }

                byte mac3[] = new byte[16];
                crypt.coreCrypt(mac2, 0, mac3, 0);

                // The stored key must equal the armored ciphertext character for character; any
                // difference prints the error box and exits with status 0.
                if (!this.activationKey.equals(arm(mac3))) {
                    System.err.println();
                    System.err.println("==============================================");
                    System.err.println("The activation key is wrong.");
                    System.err.println("    It might be typed in incorrectly");
                    System.err.println("    or it isn't for the used hardware");
                    System.err.println("    or it isn't for the used software version.");
                    System.err.println("==============================================");
                    System.err.println();
                    System.exit(0);
                }

                break;

            default:
                break;
        }
    }

    /**
     * These native accessors are implemented outside Java, and nothing in this class calls them.
     */
    public native void setGoon(int goon);

    public native void setMinstruc(int minstruc);

    public native void setMaxstruc(int maxstruc);

    public native void setFmaxnoise(float fmaxnoise);

    public native int getMinstruc();

    public native int getMaxstruc();

    public native float getFmaxnoise();

    public native void setCrystalStructures(int crystalStructures);

    /**
     * An OutputStream that appends what is written to a text area; each byte is turned into its
     * own one-character string.
     */
    class MyOutputStream extends OutputStream {

        JTextArea outputArea;

        public MyOutputStream(JTextArea outputArea) {
            this.outputArea = outputArea;
        }

        /**
         * Only the low 8 bits of b are kept, as OutputStream.write(int) defines.
         */
        public void write(int b) {
            byte b1[] = new byte[1];
            b1[0] = (byte) b;
            this.outputArea.append(new String(b1));
        }
    }
}
