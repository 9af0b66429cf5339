/*
 * Builds the Swing panel that collects input and output paths and a potentials choice for a powder
 * refinement, then hands them to a PowderJava runnable started on its own thread. Construction
 * first runs the activation check. The key comes from FlexCryst.LICENSE_FILE or is typed on
 * standard input and saved when it matches; a mismatch or exception exits. The run button's label
 * is the state shared with the run: Run or Rerun starts a thread, Continue notifies the run
 * waiting on powderRun's monitor, and calculationDone sets Rerun again. showState(-500) hands
 * checksums to PowderJava via cert; other states only repaint.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.security.InvalidKeyException;

import javax.swing.JButton;
import javax.swing.JComboBox;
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

/**
 * Panel for Powder: refines crystal structures against an experimental powder diagram (usually the
 * cleaned diagram PowderFit writes). The native run (PowderJava) plots the experimental, simulated
 * and difference diagrams after each step and waits for Continue. The constructor runs the
 * activation check.
 */
public class Powder extends JPanel {

    /**
     * Static fields initialize in textual order, so this is set before separator's initializer
     * below reads it.
     */
    static private String pwd = System.getProperty("user.dir");
    /**
     * Runs once, when the class is first initialized and so before any constructor; the returned
     * value is kept but not read elsewhere in this class.
     */
    static private String separator = Load.loadLibrary(pwd);

    private FlexCryst flexCryst;
    private final JFrame frame;
    /**
     * Shared with the run thread: the button handler fills its public path fields before each
     * start and uses it as the monitor for Continue.
     */
    private PowderJava powderRun;
    private FlexCryst0 flexCryst0;
    private File configurationFile;
    /**
     * Starts empty so the += loops below build exactly 30 characters.
     */
    private String activationKey = "";
    /**
     * Each Run or Rerun replaces it with a new thread.
     */
    private Thread powderThread;
    private PotentialsChooser potentialsChooser;
    /**
     * Set when a run starts and passed to ThreadDone.message in calculationDone.
     */
    private long time_initial;
    boolean runFromCommandline = false;
    /**
     * Package-private; its label doubles as the run state that runButtonActionPerformed and
     * calculationDone switch on.
     */
    JButton runButton = new JButton("Run");
    private JMenuBar menuBar = new JMenuBar();
    private JMenu helpMenu = new JMenu("Help");
    /**
     * Relative defaults resolve against the working directory, the same one held in pwd.
     */
    private JTextField powderUxdTextField = new JTextField("./examples/output/PowderFit.uxd");
    private JTextField crystalTextField = new JTextField("./examples/output/prediction.cssr");
    private JTextField moleculeTextField = new JTextField("./examples/molecule.cssr");
    /**
     * Editable, so getSelectedItem may return typed text rather than a listed entry.
     */
    private JComboBox potentialsComboBox = new JComboBox<>();
    private JTextField bestStructureTextField = new JTextField("./examples/output/Powder.cssr");
    private JTextField comparisonTextField = new JTextField("./examples/output/Powder.fpf");
    /**
     * 10 rows and 80 columns are only preferred sizes; under the null layout the scroll pane's
     * bounds decide what is shown.
     */
    private JTextArea outputArea = new JTextArea(10, 80);

    public Powder(FlexCryst flexCryst, Dimension dim, String options) {
        this.flexCryst = flexCryst;
        this.frame = flexCryst.frame;
        // PowderJava must exist first: both the frame title and FlexCryst0 need its UID.
        this.powderRun = new PowderJava(this);
        this.flexCryst0 = new FlexCryst0(this.powderRun.getUID());

        // flexCryst.frame may be null; then neither the title nor the menu bar is set.
        if (this.frame != null) {
            this.frame.setTitle("FlexCryst - Powder, Version " + Version.getBuild()
                    + " (" + this.powderRun.getUID() + ")");
        }

        // Reads or asks for the 30-character activation key and checks it, as PowderFit does; the
        // key's text form is OptimizePotentials' static arm/dearm. Any exception here, end of input
        // included, ends the program with status 0.
        try {
            this.configurationFile = new File(FlexCryst.LICENSE_FILE);

            if (!this.configurationFile.exists()) {
                System.out.println("Configuration file does'nt exist.");
                System.out.println("You can create it now by answering the following questions.");

                // readByte throws EOFException at end of input instead of returning a value, which
                // sends control to the outer catch.
                DataInputStream dataInputStream = new DataInputStream(System.in);
                System.out.print("Should configuration file ~/FlexCryst.LICENSE_FILE be created [y/n]? ");
                // CR, LF and space are skipped; only 'n' means no.
                byte b = dataInputStream.readByte();
                while (b == 13 || b == 10 || b == 32) {
                    b = dataInputStream.readByte();
                }
                // The test is case-sensitive: an answer of 'N' counts as yes.
                if (b == 'n') {
                    System.err.println();
                    System.err.println("********** Powder exits **********");
                    System.err.println();
                    System.exit(0);
                }

                System.out.print("Do you have an activation key [y/n]? ");
                // The line end left over from the previous answer, such as the LF after 'y', is
                // consumed by this loop.
                b = dataInputStream.readByte();
                while (b == 13 || b == 10 || b == 32) {
                    b = dataInputStream.readByte();
                }

                // Without a key the identifiers of this version and of this computer are printed
                if (b == 'n') {
                    // The computer identifier is MAC bytes 0-5 followed by UID bytes 6-15, run
                    // through the Rijndael object keyed with the UID bytes; mac() must return at
                    // least 6 bytes and the dearmed UID at least 16.
                    byte mac1[] = this.powderRun.mac();
                    byte uid[] = OptimizePotentials.dearm(this.powderRun.getUID());
                    byte mac2[] = new byte[16];
                    for (int i = 0; i < 6; i++) {
                        mac2[i] = mac1[i];
                    }
                    for (int i = 6; i < 16; i++) {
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

                    System.err.println();
                    System.err.println("Sorry, for using this program you need an activation key.");
                    System.err.println("For getting one please send an email to:");
                    System.err.println("    activation@vendor.example");
                    System.err.println();
                    System.err.println("This email must contain the following 30 character long string");
                    System.err.println("for identifying this version of FlexCryst");
                    System.err.println("    " + this.powderRun.getUID());
                    System.err.println();
                    System.err.println("and the following 30 character long string");
                    System.err.println("for identifying your computer");
                    // Printed in the same 30-character form as the UID so both can be sent
                    // together.
                    System.err.println("    " + OptimizePotentials.arm(mac3));
                    System.err.println();
                    System.err.println("********** Powder exits **********");
                    System.err.println();
                    System.exit(0);
                }

                System.out.print("Activation key: ? ");
                b = dataInputStream.readByte();
                while (b == 13 || b == 10 || b == 32) {
                    b = dataInputStream.readByte();
                }
                this.activationKey = "" + (char) b;
                for (int i = 1; i < 30; i++) {
                    this.activationKey += (char) System.in.read();
                }

                // Same block as in showState(-500): MAC bytes 0-5, mirrored at 15-10, UID bytes 6-9
                byte[] mac2 = new byte[30];
                byte mac1[] = this.powderRun.mac();
                for (int i = 0; i < 6; i++) {
                    mac2[i] = mac1[i];
                    mac2[15 - i] = mac1[i];
                }
                byte uid[] = OptimizePotentials.dearm(this.powderRun.getUID());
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

                if (OptimizePotentials.arm(mac3).equals(this.activationKey)) {
                    System.out.println("Activation key is ok");
                    // FileWriter creates the file or overwrites it; only the 30 key characters are
                    // written, which is what the reading branch expects.
                    FileWriter fileWriter = new FileWriter(this.configurationFile);
                    System.out.println("FlexCryst.LICENSE_FILE created");
                    fileWriter.write(this.activationKey, 0, this.activationKey.length());
                    fileWriter.close();
                } else {
                    wrongKey();
                }
            } else {
                FileReader fileReader = new FileReader(this.configurationFile);
                for (int i = 0; i < 30; i++) {
                    this.activationKey += (char) fileReader.read();
                }
            }

            // Checks the key on both branches and gives PowderJava its cert values
            showState(-500);
        } catch (Exception e) {
            System.err.println("Powder.java: Exception: " + e);
            System.exit(0);
        }

        // Must be set before initComponents, whose combo box listener forwards every action to it.
        this.potentialsChooser = new PotentialsChooser();
        initComponents();
        this.potentialsChooser.init(this.potentialsComboBox);

        if (this.frame != null) {
            // Replaces whatever menu bar the shared frame showed before.
            this.frame.getRootPane().setJMenuBar(this.menuBar);
        }
        // helpMenu is already on the menu bar from initComponents, so the items added here appear
        // there.
        new PowderHelp().initMenu(this.helpMenu);
        // The width is fixed at 600; only the height follows dim.
        setSize(600, (int) dim.getHeight());

        // Messages of the run, the engine's included, go to the output area from here on
        if (FlexCryst.DISPLAY) {
            // Redirection comes after the key check, so the activation prompts and errors above
            // still reach the console.
            System.setOut(new PrintStream(new MyOutputStream(this.outputArea)));
        }
    }

    /**
     * Builds the menus and the form; with the null layout set below, every component is placed by
     * explicit setBounds in a 600-pixel-wide area.
     */
    private void initComponents() {
        JMenu fileMenu = new JMenu("MainMenu");
        JMenuItem back = new JMenuItem("Back to FlexCryst");
        back.addActionListener((ActionEvent evt) -> {
            System.out.println("Back to FlexCryst");
            // Leaves the panel through FlexCryst; a run thread already started is not stopped
            // here.
            this.flexCryst.back();
        });
        fileMenu.add(back);
        JMenuItem quit = new JMenuItem("Quit");
        // Exits at once, whether or not a run is in progress.
        quit.addActionListener((ActionEvent evt) -> System.exit(0));
        fileMenu.add(quit);
        this.menuBar.add(fileMenu);

        JMenu editMenu = new JMenu("Edit");
        JMenuItem parameters = new JMenuItem("Parameters");
        parameters.addActionListener((ActionEvent evt) -> {
            // A new form for each click, given this panel.
            PowderParameters powderParameters = new PowderParameters(this);
            // Its form has no layout manager, so pack() alone leaves it without room
            powderParameters.setSize(360, 330);
            powderParameters.setVisible(true);
        });
        editMenu.add(parameters);
        this.menuBar.add(editMenu);
        this.menuBar.add(this.helpMenu);

        setLayout(null);

        JLabel inputLabel = new JLabel("Input Parameters");
        inputLabel.setFont(new Font("Dialog", 1, 14));
        inputLabel.setForeground(Color.red);
        add(inputLabel);
        inputLabel.setBounds(10, 20, 272, 17);

        // Rows start 50 pixels apart at y 50, 100 and 150; each hint sits 18 pixels below its
        // label, e.g. y 68 for the first row.
        addFileField("Experimental powder diagram", "(*.uxd: cleaned by PowderFit)", this.powderUxdTextField, 50);
        addFileField("Crystal structures", "(*.cssr)", this.crystalTextField, 100);
        addFileField("Molecule", "(*.cssr)", this.moleculeTextField, 150);

        JLabel potentialsLabel = new JLabel("Potentials");
        add(potentialsLabel);
        potentialsLabel.setBounds(30, 200, 212, 15);
        this.potentialsComboBox.setEditable(true);
        this.potentialsComboBox.addActionListener((ActionEvent evt) -> this.potentialsChooser.actionPerformed(evt));
        add(this.potentialsComboBox);
        this.potentialsComboBox.setBounds(250, 200, 340, 25);

        JLabel outputLabel = new JLabel("Output Parameters");
        outputLabel.setFont(new Font("Dialog", 1, 14));
        outputLabel.setForeground(new Color(0, 204, 0));
        add(outputLabel);
        outputLabel.setBounds(10, 250, 286, 17);

        addFileField("Best structure", "(*.cssr)", this.bestStructureTextField, 280);
        addFileField("Comparison of the diagrams", "(*.fpf)", this.comparisonTextField, 330);

        // All button clicks go through runButtonActionPerformed, which reads the label to pick the
        // action.
        this.runButton.addActionListener((ActionEvent evt) -> runButtonActionPerformed(evt));
        add(this.runButton);
        this.runButton.setBounds(500, 380, 90, 25);

        JScrollPane scrollPane = new JScrollPane(this.outputArea);
        add(scrollPane);
        // Covers y 420 to 690; with a panel height below 690 the bottom of the output area is cut
        // off.
        scrollPane.setBounds(10, 420, 580, 270);
    }

    /**
     * One file row: label, format hint below it, text field, and a "..." button choosing the file.
     */
    private void addFileField(String text, String hint, JTextField textField, int y) {
        JLabel label = new JLabel(text);
        add(label);
        label.setBounds(30, y, 212, 15);
        JLabel hintLabel = new JLabel(hint);
        hintLabel.setFont(new Font("DejaVu Serif", 2, 12));
        add(hintLabel);
        hintLabel.setBounds(50, y + 18, 190, 15);
        add(textField);
        // The field spans x 250 to 560 and the "..." button 560 to 590, so they touch without
        // overlap.
        textField.setBounds(250, y, 310, 25);
        JButton finder = new JButton("...");
        finder.addActionListener((ActionEvent evt) -> {
            JFileChooser fc = new JFileChooser();
            // Cancel or closing the dialog leaves the field's text unchanged; "Attach" is only the
            // approve button's label.
            if (fc.showDialog(this, "Attach") == JFileChooser.APPROVE_OPTION) {
                textField.setText(fc.getSelectedFile().getPath());
            }
        });
        add(finder);
        finder.setBounds(560, y, 30, 25);
    }

    private void runButtonActionPerformed(ActionEvent evt) {
        // The button text holds the state: "Run" or "Rerun" starts a run, "Continue" wakes the run
        // waiting in PowderJava.callback after a plot, and "Stop" ignores clicks.
        if (this.runButton.getText().equals("Run") || this.runButton.getText().equals("Rerun")) {
            this.runButton.setText("Stop");
            this.runButton.setBackground(Color.red);

            // Paths are copied only at start, so edits made during a run take effect at the next
            // Rerun.
            this.powderRun.powderUxd = this.powderUxdTextField.getText();
            this.powderRun.crystalCssr = this.crystalTextField.getText();
            this.powderRun.moleculeCssr = this.moleculeTextField.getText();
            // fortranPotentials turns the shown choice into the value PowderJava gets, whether
            // picked from the list or typed.
            this.powderRun.potentialsDat = this.potentialsChooser.fortranPotentials((String) this.potentialsComboBox.getSelectedItem());
            this.powderRun.bestStructureCssr = this.bestStructureTextField.getText();
            this.powderRun.comparison = this.comparisonTextField.getText();

            this.time_initial = System.currentTimeMillis();
            this.powderThread = new Thread(this.powderRun);
            // The run goes one priority step below the caller
            this.powderThread.setPriority(Thread.currentThread().getPriority() - 1);
            this.powderThread.start();
        } else if (this.runButton.getText().equals("Continue")) {
            this.runButton.setText("Stop");
            // notify needs powderRun's monitor, otherwise IllegalMonitorStateException is thrown;
            // it wakes one thread waiting on that object.
            synchronized (this.powderRun) {
                this.powderRun.notify();
            }
        }
    }

    /**
     * Resets the label and colour so the next click starts a fresh thread with the current field
     * values.
     */
    void calculationDone() throws IOException {
        this.runButton.setText("Rerun");
        this.runButton.setBackground(Color.green);
        System.out.println("result: best structure on file " + this.bestStructureTextField.getText()
                + ", comparison on file " + this.comparisonTextField.getText());
        // Without a display this ends the program
        new ThreadDone().message("Powder", this.time_initial, FlexCryst.DISPLAY);
    }

    /**
     * -500 checks the activation key against MAC address and UID and gives PowderJava its cert
     * values; the program exits if the key does not match. Any other state (PowderJava.callback's
     * step) repaints.
     */
    void showState(float state) {
        // The float is truncated toward zero, so -500.7 also takes the key-check path while -499.5
        // only repaints.
        if ((int) state != -500) {
            repaint();
            return;
        }
        byte uid1[] = OptimizePotentials.dearm(this.powderRun.getUID());
        byte mac1[] = this.powderRun.mac();
        // Each byte is signed, -128 to 127, so the six-byte sum stays within -768 to 762 and the
        // 16-byte sums below within -2048 to 2032.
        int sumMac = 0;
        for (int i = 0; i < 6; i++) {
            sumMac += mac1[i];
        }
        int sumAct = 0;
        // dearm must yield at least 16 bytes from the stored key, or the loop throws
        // ArrayIndexOutOfBoundsException.
        byte act1[] = OptimizePotentials.dearm(this.activationKey);
        for (int i = 0; i < 16; i++) {
            sumAct += act1[i];
        }
        int sumUid = 0;
        for (int i = 0; i < 16; i++) {
            sumUid += uid1[i];
        }
        // cert gets the sums before the comparison below, so it is called even for a key that then
        // fails.
        this.powderRun.cert(sumMac, sumAct, sumUid);

        byte mac2[] = new byte[16];
        for (int i = 0; i < 6; i++) {
            mac2[i] = mac1[i];
            // Mirrors the MAC: mac2[15] equals mac1[0] and mac2[10] equals mac1[5], leaving bytes
            // 6-9 for the UID.
            mac2[15 - i] = mac2[i];
        }
        for (int i = 6; i < 10; i++) {
            mac2[i] = uid1[i];
        }
        Rijndael crypt = new Rijndael();
        try {
            crypt.coreInit(uid1, false);
        } catch (InvalidKeyException e) {
            System.out.println(e);
        }
        byte mac3[] = new byte[16];
        crypt.coreCrypt(mac2, 0, mac3, 0);
        // A match returns silently; a mismatch ends the program through wrongKey.
        if (!this.activationKey.equals(OptimizePotentials.arm(mac3))) {
            wrongKey();
        }
    }

    /**
     * Static, so both the key-entry path and showState can call it; it exits with status 0 after
     * the message.
     */
    private static void wrongKey() {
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

    // First and last structure and fmax_noise live in the native engine, as for PowderFit:
    // subroutinePowder takes no argument for them.
    public native void setMinstruc(int minstruc);

    public native void setMaxstruc(int maxstruc);

    public native void setFmaxnoise(float fmaxnoise);

    /**
     * Calling any of these native methods before the matching library is linked throws
     * UnsatisfiedLinkError.
     */
    public native int getMinstruc();

    public native int getMaxstruc();

    public native float getFmaxnoise();
}
