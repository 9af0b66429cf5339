import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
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
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class Prediction extends JPanel {

    /**
     * Mode codes passed to Viewer: MOLECULE when showing the loaded molecule, CRYSTAL when showing
     * a predicted crystal.
     */
    public static final int MOLECULE = 0;
    public static final int CRYSTAL = 1;
    public static final int CONTACTS = 2;
    public static final int POWDER = 2;
    public static final int PREDICTION_MODE = 0;
    public static final int COMPARE_MODE = 1;
    /**
     * Static initialisation calls Load.loadLibrary with the working directory when the class is
     * first used, so it has already run before any constructor or native method; its return value
     * is kept as separator.
     */
    private static String pwd = System.getProperty("user.dir");
    private static String separator = Load.loadLibrary(pwd);
    private MyOutputStream outputStream;
    private FlexCryst flexCryst;
    /**
     * Space-group numbers from 1 to 230 whose first transformation-matrix entry is non-zero, in
     * ascending order; position i here is button i of the grid and drives every button-to-group
     * lookup.
     */
    private int availableSpacegroups[];
    /**
     * Indexed [column][row]: ten columns by eight rows, so at most 80 space groups get a button;
     * slots past availableSpacegroups.length stay null.
     */
    private JToggleButton[][] spacegroupButtons = new JToggleButton[10][8];
    private PredictionJava predictionRun;
    private FlexCryst0 flexCryst0;
    private File configurationFile;
    private String activationKey = new String();
    /**
     * Selection flags indexed directly by space-group number (0 to 230), where 1 means selected;
     * run() enables each flagged group natively before starting a thread.
     */
    private int spacegroups[] = new int[231];
    private String filenameOfMolecule;
    private ReadCssr readCssr;
    private ReadPdb readPdb;
    private ReadMol2 readMol2;
    private ReadCif readCif;
    private ReadPoly readPoly;
    private Molecule molecule;
    private Viewer viewer;
    private String filenameOfCrystals;
    /**
     * Crystals read back from the intermediate file by calculationDone; the "View crystal" button
     * picks one by its 1-based number.
     */
    private ArrayList<Molecule> crystals = new ArrayList<Molecule>();
    private Molecule crystal;
    private int maximalComputeTime;
    /**
     * Intermediate result file that the prediction thread fills; computeCoverage reads it after
     * every round and calculationDone converts it. It is deleted before each start so that earlier
     * results are not mixed in.
     */
    private String intermediateFilenameOfCrystals = FlexCryst.TMP_PATH + "FlexCrystPredictionResult.fcc";
    private Thread predictionThread;
    /**
     * Button of the space group currently being computed: showState paints it red when its group
     * starts and green when the next group starts.
     */
    private JToggleButton currentToggleButton;
    /**
     * Set only when an options string was given; loadMolecule then keeps the molecule paths from
     * the options instead of reading the text fields.
     */
    public boolean runFromCommandline = false;
    /**
     * rounds and the similarity ranges below are shared between run, showState and
     * computeCoverage; computeCoverage overwrites the ranges from the header of the similarity
     * file on every round.
     */
    private int rounds;
    private int nsim1;
    private int end2;
    private int end1;
    private int nsim2;
    private int beg2;
    private int beg1;
    private String similarityIndices;
    private long time1;
    private long time2;
    /**
     * Clustering threshold carried from round to round: each computeCoverage passes the previous
     * value into AverageLinkageClustering and stores the value it returns; it starts at
     * Float.MAX_VALUE.
     */
    private Float redLine = Float.MAX_VALUE;
    private File fileFirst;
    private File fileNew;
    private InetAddress address;
    /**
     * Target coverage in percent, and just below it the coverage last achieved in percent
     * (clustering fraction times 100); showState compares the two to decide when to stop.
     */
    private float coverage;
    private float coverageAchieved;
    private PotentialsChooser potentialsChooser = null;
    private int potentialFilesCount = 0;
    /**
     * Run parameters as text: the options string fills them in command-line mode, and with a
     * display run() overwrites them from the form just before starting.
     */
    private String p_timeout = null;
    private String p_coverage = null;
    private String p_molecule1 = null;
    private String p_molecule2 = null;
    private String p_potentials = null;
    private int p_potentialsIndex = 0;
    private String p_output = null;
    private final JFrame frame;
    /**
     * Start time handed to ThreadDone at the end; it is set after the activation-key step, so time
     * spent at the console prompts is not counted.
     */
    private final long time_initial;
    private JLabel bLabel;
    private JMenuItem back;
    private JLabel cLabel;
    private JTextField coverageTextField;
    private JButton crystalFinder;
    private JTextField crystalNumberTextField;
    private JTextField crystalTextField;
    private JTextField dimensionATextField;
    private JTextField dimensionBTextField;
    private JTextField dimensionCTextField;
    private JLabel dimensionLabel;
    private JMenu fileMenu;
    private JMenu helpMenu;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JProgressBar jProgressBar1;
    private JProgressBar jProgressBar2;
    public JButton loadMoleculeButton;
    private JTextField maximalComputeTimeField;
    private JMenuBar menuBar;
    private JButton moleculeFinder;
    private JTextField moleculeTextField;
    private JLabel numberOfCrystalsLabel;
    private JLabel numberOfCrystalsLabel1;
    private JTextArea outputArea;
    private JScrollPane outputPane;
    private JComboBox potentialsComboBox;
    private JMenuItem quit;
    public JButton runButton;
    private JButton secondMoleculeFinder;
    private JTextField secondMoleculeTextField;
    private JButton viewCrystalButton;

    /**
     * Command-line entry point: does nothing unless an options string switched on command-line
     * mode, then loads the molecule(s) and starts the run in the same order a user would click.
     */
    public void runCommandline() throws IOException {
        if (runFromCommandline) {
            loadMolecule();
            run();
        }
    }

    /**
     * Default size 600 x 700 and no options, so the panel starts in interactive mode.
     */
    public Prediction(FlexCryst flexCryst) {
        this(flexCryst, new Dimension(600, 700), null);
    }

    /**
     * Order matters: the licence check needs predictionRun's UID and MAC, initComponents needs
     * availableSpacegroups and potentialsChooser, and the options are applied to widgets only
     * after they exist.
     */
    public Prediction(FlexCryst flexCryst, Dimension dim, String options) {
        this.flexCryst = flexCryst;
        frame = flexCryst.frame;
        // The same UID string is used for the window title, for FlexCryst0 and in every
        // activation-key computation below.
        predictionRun = new PredictionJava(this);
        flexCryst0 = new FlexCryst0(predictionRun.getUID());
        if (frame != null) {
            frame.setTitle("FlexCryst - Prediction, Version " + Version.getBuild() + " (" + predictionRun.getUID() + ")");
        }

        // Any IOException while prompting or reading the licence file ends the program with status
        // 0.
        try {
            // get activation key
            configurationFile = new File(FlexCryst.LICENSE_FILE);
            if (new File("/u/jdoe/.FlexCryst").exists()) {
                dearm(predictionRun.getUID());
                System.out.println("Prediction.java.119: Special version for jdoe");
            } else {
                // No licence file: the key is obtained interactively on the console before the
                // user interface is built.
                if (!configurationFile.exists()) {
                    System.out.println("Configuration file does\'nt exist.");
                    System.out.println("You can create it now by answering the following questions.");
                    DataInputStream dataInputStream = new DataInputStream(System.in);
                    System.out.print("Should configuration file ~/FlexCryst.LICENSE_FILE be created [y/n]? ");
                    // Leading CR, LF and space bytes are skipped; only a lower-case 'n' quits, and
                    // any other byte counts as yes.
                    byte answer = dataInputStream.readByte();

                    while (answer == '\r' || answer == '\n' || answer == ' ') {
                        answer = dataInputStream.readByte();
                    }
                    if (answer == 'n') {
                        System.err.println();
                        System.err.println("********** Prediction exits **********");
                        System.err.println();
                        System.exit(0);
                    }
                    System.out.print("Do you have an activation key [y/n]? ");
                    answer = dataInputStream.readByte();
                    while (answer == '\r' || answer == '\n' || answer == ' ') {
                        answer = dataInputStream.readByte();
                    }
                    // Without a key the program prints two 30-character strings for the user to
                    // send and exits: the program UID, and a machine string built from the MAC
                    // address and the decoded UID.
                    if (answer == 'n') {
                        // get 6 byte mac address
                        byte[] macAddress = predictionRun.mac();
                        // decode the uid
                        String suid = new String(predictionRun.getUID());
                        byte[] uid = dearm(suid);
                        // encrypt to 16 byte
                        byte[] data = new byte[16];
                        for (int i = 0; i < 6; i++) {
                            data[i] = macAddress[i];
                        }
                        for (int i = 6; i < 16; i++) {
                            data[i] = uid[i];
                        }
                        Rijndael crypt = new Rijndael();
                        try {
                            crypt.coreInit(uid, false);
                        } catch (InvalidKeyException e) {
                            System.out.println(e);
                        }
                        byte[] encrypted = new byte[16];
                        crypt.coreCrypt(data, 0, encrypted, 0);

                        System.err.println();
                        System.err.println("Sorry, for using this program you need an activation key.");
                        System.err.println("For getting one please send an email to:");
                        System.err.println("    jdoe@mail.example");
                        System.err.println();
                        System.err.println("This email must contain the following 30 character long string");
                        System.err.println("for identifying this version of FlexCryst");
                        System.err.println("    " + new String(predictionRun.getUID()));
                        System.err.println();
                        System.err.println("and the following 30 character long string");
                        System.err.println("for identifying your computer");
                        // arm turns the 16 encrypted bytes into the same 30-character letter
                        // format that the activation key uses.
                        System.err.println("    " + arm(encrypted));

                        System.err.println();
                        System.err.println("********** Prediction exits **********");
                        System.err.println();
                        System.exit(0);
                    }
                    // The key is read as the first non-blank byte followed by exactly 29 further
                    // raw bytes, so dashes count and a shorter entry blocks until 30 characters
                    // arrive.
                    System.out.print("Activation key: ? ");
                    answer = dataInputStream.readByte();
                    activationKey = "";
                    while (answer == '\r' || answer == '\n' || answer == ' ') {
                        answer = dataInputStream.readByte();
                    }
                    activationKey += (char) answer;
                    // System.in is read directly here; DataInputStream.readByte reads from the
                    // same stream without buffering ahead, so no characters are lost between the
                    // two readers.
                    for (int i = 1; i < 30; i++) {
                        activationKey += (char) System.in.read();
                    }

                    // check activation key
                    byte[] activationKeyBytes = new byte[30];
                    byte[] macAddress = predictionRun.mac();
                    for (int i = 0; i < 6; i++) {
                        activationKeyBytes[i] = macAddress[i];
                        activationKeyBytes[15 - i] = macAddress[i];
                    }
                    byte[] uidBytes = dearm(predictionRun.getUID());
                    for (int i = 6; i < 10; i++) {
                        activationKeyBytes[i] = uidBytes[i];
                    }
                    Rijndael crypt = new Rijndael();
                    try {
                        crypt.coreInit(uidBytes, false);
                    } catch (InvalidKeyException e) {
                        System.out.println(e);
                    }
                    byte[] encrypted = new byte[16];
                    crypt.coreCrypt(activationKeyBytes, 0, encrypted, 0);
                    // The typed key must match the armed ciphertext exactly, dashes and case
                    // included.
                    if (arm(encrypted).equals(activationKey)) {
                        System.out.println("Activation key is ok");
                        // On success the 30 characters are written to the licence file, so later
                        // starts take the else branch and read it back.
                        FileWriter fileWriter = new FileWriter(configurationFile);
                        System.out.println("FlexCryst.LICENSE_FILE created");
                        String buffer = new String(activationKey);
                        fileWriter.write(buffer, 0, buffer.length());
                        fileWriter.close();
                    } else {
                        System.err.println();
                        System.err.println("==============================================");
                        System.err.println("The activation key is wrong.");
                        System.err.println("    It might be typed in incorrectly");
                        System.err.println("    or it isn\'t for the used hardware");
                        System.err.println("    or it isn\'t for the used software version.");
                        System.err.println("==============================================");
                        System.err.println();
                        System.exit(0);
                    }
                } else {
                    FileReader fileReader = new FileReader(configurationFile);
                    for (int i = 0; i < 30; i++) {
                        activationKey += (char) fileReader.read();
                    }
                }
                // Re-checks the key, whether typed or stored, against this machine and program
                // UID; the program exits if they do not match.
                showState(-500f); // check activation key
            }
        } catch (IOException e) {
            System.err.println("Prediction.java.231: Exception: " + e);
            System.exit(0);
        }
        time_initial = System.currentTimeMillis();
        // Two passes over groups 1 to 230: the first counts the available groups to size the
        // array, the second fills it in ascending order.
        int j = 0;
        for (int i = 1; i < 231; i++) {
            if (Crystal.transformationMatrices[i][0][0] != 0f) {
                j++;
            }
        }
        availableSpacegroups = new int[j];
        j = 0;
        for (int i = 1; i < 231; i++) {
            if (Crystal.transformationMatrices[i][0][0] != 0f) {
                availableSpacegroups[j] = i;
                j++;
            }
        }
        // The chooser must exist before initComponents, which installs it as the combo box model,
        // and is initialised with that combo box afterwards.
        potentialsChooser = new PotentialsChooser();
        potentialFilesCount = potentialsChooser.getPotentialFilesCount();
        initComponents();
        potentialsChooser.init(potentialsComboBox);
        if (frame != null) {
            frame.getRootPane().setJMenuBar(menuBar);
        }

        PredictionHelp help = new PredictionHelp();
        help.initMenu(helpMenu);

        // All flags start cleared; only options or button clicks set them.
        for (int i = 0; i < 231; i++) {
            spacegroups[i] = 0;
        }

        // Options look like "--timeout=0.5|--spacegroups=2|14|19-20|--output=out.cif". Each branch
        // fetches the next token itself, and the NoSuchElementException thrown after the last
        // token is what ends the loop.
        if (options != null) {
            runFromCommandline = true;
            // break "options" into its tokens, separated by '|'
            StringTokenizer args = new StringTokenizer(options, "|");
            try {
                // loop through the tokens
                String token = args.nextToken();
                while (true) {
                    if (token.startsWith("--timeout=")) {
                        p_timeout = token.substring(10);
                        // Hours to seconds: "0.5" gives 3600 * 0.5 = 1800.
                        maximalComputeTime = (int) (3600.0f * Float.parseFloat(p_timeout));
                        token = args.nextToken();
                        continue;
                    }

                    if (token.startsWith("--coverage=")) {
                        p_coverage = token.substring(11);
                        // Parsed with Integer.parseInt, so the value must be a whole number such
                        // as "50"; "50.5" throws NumberFormatException, which the catch below does
                        // not handle.
                        coverage = Integer.parseInt(p_coverage);
                        token = args.nextToken();
                        continue;
                    }
                    // The first value follows "=", and further tokens are taken as values until
                    // one starts with '-'; a range such as "19-20" contains '-' but does not start
                    // with it, so it stays inside the list.
                    if (token.startsWith("--spacegroups=")) {
                        token = token.substring(14);
                        do {
                            if (!token.contains("-")) {
                                int spacegroupNumber = Integer.parseInt(token);
                                boolean available = false;
                                int index = 0;
                                for (int i = 0; i < availableSpacegroups.length; i++) {
                                    if (availableSpacegroups[i] == spacegroupNumber) {
                                        available = true;
                                        index = i;
                                        break;
                                    }
                                }
                                // A single number is accepted only if it is one of
                                // availableSpacegroups; otherwise it is reported and ignored.
                                if (available) {
                                    spacegroups[spacegroupNumber] = 1;
                                } else {
                                    System.out.println("***** spacegroup " + spacegroupNumber + " not implemented.");
                                }
                            } else {
                                // An inclusive range "from-to" selects every available group
                                // inside it; unavailable numbers in the range are skipped without
                                // any message.
                                StringTokenizer groups = new StringTokenizer(token, "-");
                                String token1 = groups.nextToken();
                                int from = Integer.parseInt(token1);
                                token1 = groups.nextToken();
                                int to = Integer.parseInt(token1);
                                System.err.println("from " + from + " to " + to);
                                boolean available = false;
                                for (int i = 0; i < availableSpacegroups.length; i++) {
                                    if (availableSpacegroups[i] >= from && availableSpacegroups[i] <= to) {
                                        spacegroups[availableSpacegroups[i]] = 1;
                                    }
                                }
                            }
                            // If the space-group list is the last option, this nextToken throws
                            // and ends option parsing normally.
                            token = args.nextToken();
                        } while (!token.startsWith("-"));
                        continue;
                    }

                    if (token.startsWith("--molecule1=")) {
                        p_molecule1 = token.substring(12);
                        token = args.nextToken();
                        continue;
                    }

                    if (token.startsWith("--molecule2=")) {
                        p_molecule2 = token.substring(12);
                        token = args.nextToken();
                        continue;
                    }

                    if (token.startsWith("--output=")) {
                        p_output = token.substring(9);
                        token = args.nextToken();
                        continue;
                    }

                    // Three fixed names select combo box entries 0, 1 and 2 and leave p_potentials
                    // null; any other value is taken as a potentials file path.
                    if (token.startsWith("--potentials=")) {
                        System.err.println("potentials: " + token.substring(13));
                        p_potentials = null;
                        if (token.substring(13).equals("Doe 2010")) {
                            p_potentialsIndex = 0;
                        } else if (token.substring(13).equals("Filipini 1997")) {
                            p_potentialsIndex = 1;
                        } else if (token.substring(13).equals("Doe 2007")) {
                            p_potentialsIndex = 2;
                        } else {
                            p_potentials = token.substring(13);
                        }
                        token = args.nextToken();
                        continue;
                    }

                    // Accepted and skipped here; display handling depends on FlexCryst.DISPLAY,
                    // not on this token.
                    if (token.startsWith("--nodisplay")) {
                        token = args.nextToken();
                        continue;
                    }

                    // Unknown tokens are skipped with a warning rather than aborting the parse.
                    System.err.println("WARNING: parameter " + token + " unknwon. Parameter skipped.");
                    token = args.nextToken();
                }
            } // running out of tokens ends the loop
            catch (NoSuchElementException e) {
                // Runs once parsing is done; with a display the form is filled from the options so
                // that run() reads back the same values from its fields.
                if (FlexCryst.DISPLAY) {
                    setSize(600, (int) dim.getHeight());
                    outputStream = new MyOutputStream(outputArea);
                    // From here on, stderr goes into the output text area through MyOutputStream.
                    System.setErr(new PrintStream(outputStream));

                    // set all values in the graphical user interface
                    maximalComputeTimeField.setText(p_timeout);
                    // An option that was not given leaves its p_ value null, and that null is what
                    // the field receives.
                    coverageTextField.setText(p_coverage);

                    // Index i maps to column i % 10, row i / 10, the same layout initComponents
                    // uses. For example, i = 23 goes to column 3, row 2. Groups past the 80th
                    // have no button.
                    for (int i = 0; i < availableSpacegroups.length; i++) {
                        if (spacegroups[availableSpacegroups[i]] == 1 && i < 80) {
                            spacegroupButtons[i % 10][i / 10].setSelected(true);
                        }
                    }

                    moleculeTextField.setText(p_molecule1);
                    secondMoleculeTextField.setText(p_molecule2);
                    // A built-in name selects its index; a custom path is appended to the chooser
                    // model instead.
                    if (p_potentials == null) {
                        potentialsComboBox.setSelectedIndex(p_potentialsIndex);
                    } else {
                        PotentialsChooser chooser = (PotentialsChooser) potentialsComboBox.getModel();
                        chooser.addItem(new String(p_potentials));
                    }
                    crystalTextField.setText(p_output);
                }
            }
        }

        // Running and viewing stay disabled until loadMolecule enables Run and calculationDone
        // enables viewing.
        viewCrystalButton.setEnabled(false);
        crystalNumberTextField.setEnabled(false);
        numberOfCrystalsLabel.setEnabled(false);
        dimensionLabel.setEnabled(false);
        dimensionATextField.setEnabled(false);
        bLabel.setEnabled(false);
        dimensionBTextField.setEnabled(false);
        cLabel.setEnabled(false);
        dimensionCTextField.setEnabled(false);
        runButton.setEnabled(false);

    }

    /**
     * Inverse of arm: reads a 30-character key (a leading letter, then five dash-separated groups
     * of five letters) and returns 16 bytes. Each of the 25 group letters gives 5 bits, written
     * from the most significant bit down, and the leading letter supplies the last 3 bits.
     */
    public byte[] dearm(String string) {
        byte[] result = new byte[16];
        int count = 0;
        for (int i = 0; i < 16; i++) {
            result[i] = (byte) 0;
        }
        // 32 symbols, so each letter's index fits in exactly 5 bits.
        String letters = "ABCDEFGHJLMNPQRSTUVWXYZ123456789";
        // Groups start at 1, 7, 13, 19 and 25, so the dashes at 6, 12, 18 and 24 are skipped; 25
        // letters times 5 bits fill bits 0 to 124.
        for (int group = 1; group < 30; group += 6) {
            for (int index = group; index < group + 5; index++) {
                // A character outside the alphabet gives -1, which the mask below turns into 31,
                // the same value as '9'.
                int letterIndex = letters.lastIndexOf(string.charAt(index));
                int bcount = count / 8;
                int rcount = count % 8;
                // Reads bytes bcount and bcount+1 as a 16-bit window. Shifting the 5-bit value by
                // 11 - rcount places it right after the rcount bits already used: count 5 gives
                // shift 6, filling the low 3 bits of byte 0 and the top 2 of byte 1.
                int tmp = ((result[bcount] & 0xFF) << 8) | (bcount < 15 ? (result[bcount + 1] & 0xFF) : 0);

                tmp |= (letterIndex & 0x1F) << (11 - rcount);
                if (bcount < 15) {
                    result[bcount + 1] = (byte) tmp;
                }
                // The window is written back high byte last; at count 120 (bcount 15) there is no
                // following byte, so only byte 15 is updated.
                result[bcount] = (byte) (tmp >>> 8);
                count += 5;
            }
        }

        // The leading letter's low 3 bits fill bits 125 to 127, the part of byte 15 that the 25
        // letters cannot reach.
        result[15] |= letters.lastIndexOf(string.charAt(0)) & 7;
        for (int i = 0; i < 16; i++) {
            String s = Integer.toHexString(result[i] & 0xff);
            while (s.length() < 2) {
                s = "0" + s;
            }
        }
        return result;
    }

    /**
     * Encodes 16 bytes as 30 characters: 25 letters of 5 bits each taken from the most significant
     * bit down, in five groups of five separated by '-', preceded by one letter for the low bits
     * of the last byte.
     */
    public String arm(byte[] data) {
        String result = new String();
        String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "L",
            "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
            "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        int count = 0;
        for (int group = 0; group < 5; group++) {
            for (int index = 0; index < 5; index++) {
                int bcount = count / 8;
                int rcount = count % 8;
                // Same 16-bit window as dearm: shifting right by 11 - rcount and masking with 0x1F
                // extracts bits count to count+4; at count 120 only byte 15 contributes, giving
                // its top 5 bits.
                int value = (data[bcount] & 0xFF) << 8;
                value |= (bcount < (data.length - 1)) ? (data[bcount + 1] & 0xFF) : 0;
                value >>>= 11 - rcount;
                value &= 0x1F;
                count += 5;
                result += letters[value];
            }
            // No dash after the fifth group, so the result is 1 + 25 + 4 = 30 characters.
            if (group < 4) {
                result += "-";
            }
        }

        // The low 5 bits of byte 15 pick the leading letter, but dearm keeps only the low 3 of
        // them (bits 125 to 127).
        result = letters[data[15] & 0x1f] + result;
        return result;
    }

    /**
     * Builds the form with absolute positioning: every component is placed with setBounds, so
     * moving one component means editing its coordinates.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        back = new JMenuItem();
        quit = new JMenuItem();
        helpMenu = new JMenu();
        jLabel3 = new JLabel();
        moleculeTextField = new JTextField();
        moleculeFinder = new JButton();
        jLabel4 = new JLabel();
        jPanel1 = new JPanel();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        loadMoleculeButton = new JButton();
        viewCrystalButton = new JButton();
        crystalNumberTextField = new JTextField();
        numberOfCrystalsLabel = new JLabel();
        dimensionLabel = new JLabel();
        dimensionATextField = new JTextField();
        bLabel = new JLabel();
        dimensionBTextField = new JTextField();
        cLabel = new JLabel();
        dimensionCTextField = new JTextField();
        runButton = new JButton();
        jProgressBar1 = new JProgressBar();
        jProgressBar2 = new JProgressBar();
        potentialsComboBox = new JComboBox();
        jLabel9 = new JLabel();
        jLabel12 = new JLabel();
        secondMoleculeTextField = new JTextField();
        secondMoleculeFinder = new JButton();
        jLabel15 = new JLabel();
        maximalComputeTimeField = new JTextField();
        jLabel2 = new JLabel();
        coverageTextField = new JTextField();
        jLabel10 = new JLabel();
        jLabel13 = new JLabel();
        jLabel14 = new JLabel();
        crystalTextField = new JTextField();
        crystalFinder = new JButton();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel11 = new JLabel();
        outputPane = new JScrollPane();
        outputArea = new JTextArea();
        numberOfCrystalsLabel1 = new JLabel();
        jLabel16 = new JLabel();
        jLabel17 = new JLabel();

        fileMenu.setText("MainMenu");
        back.setText("Back to FlexCryst");
        back.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backActionPerformed(evt);
            }
        });

        fileMenu.add(back);

        quit.setText("Quit");
        quit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                quitActionPerformed(evt);
            }
        });

        fileMenu.add(quit);

        menuBar.add(fileMenu);

        helpMenu.setText("Help");
        menuBar.add(helpMenu);

        // A null layout means the panel does not resize or reflow its children.
        setLayout(null);

        jLabel3.setText("First Crystal or molecule");
        add(jLabel3);
        jLabel3.setBounds(10, 40, 220, 25);

        moleculeTextField.setText("./examples/PigmentRed181.cif");
        moleculeTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moleculeTextFieldActionPerformed(evt);
            }
        });
        add(moleculeTextField);
        moleculeTextField.setBounds(300, 50, 270, 25);

        moleculeFinder.setText("...");
        moleculeFinder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moleculeFinderActionPerformed(evt);
            }
        });
        add(moleculeFinder);
        moleculeFinder.setBounds(570, 50, 46, 25);

        jLabel4.setFont(new Font("Dialog", 2, 12));
        jLabel4.setText("(optional)");
        add(jLabel4);
        jLabel4.setBounds(20, 100, 280, 25);

        jPanel1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jPanel1.setPreferredSize(new java.awt.Dimension(192, 160));
        jPanel1.setLayout(null);

        // Button at column x, row y shows availableSpacegroups[10 * y + x]; showState and
        // calculationDone walk the grid in the same order to find a group's button.
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 10; x++) {
                if (10 * y + x < availableSpacegroups.length) {
                    spacegroupButtons[x][y] = new JToggleButton();
                    jPanel1.add(spacegroupButtons[x][y]);
                    spacegroupButtons[x][y].setBounds(x * 56 + 1, y * 20 + 10, 54, 20);
                    // The label is the space-group number and is parsed back with Integer.parseInt
                    // by the toggle handler and calculationDone, so it must stay purely numeric.
                    spacegroupButtons[x][y].setText(String.valueOf(availableSpacegroups[10 * y + x]));
                    spacegroupButtons[x][y].addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jToggleButtonActionPerformed(evt);
                        }
                    });
                }

            }
        }

        add(jPanel1);
        jPanel1.setBounds(40, 180, 570, 180);

        jLabel7.setText("Potential");
        add(jLabel7);
        jLabel7.setBounds(10, 120, 100, 25);

        jLabel8.setText("Spacegroups");
        add(jLabel8);
        jLabel8.setBounds(10, 160, 120, 25);

        loadMoleculeButton.setText("Load molecule");
        loadMoleculeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadMoleculeButtonActionPerformed(evt);
            }
        });
        add(loadMoleculeButton);
        loadMoleculeButton.setBounds(30, 480, 150, 25);

        viewCrystalButton.setText("View crystal ");
        viewCrystalButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewCrystalButtonActionPerformed(evt);
            }
        });
        add(viewCrystalButton);
        viewCrystalButton.setBounds(470, 540, 150, 25);

        // Crystal number is 1-based; viewCrystalButtonActionPerformed subtracts 1 to index the
        // list.
        crystalNumberTextField.setText("1");
        add(crystalNumberTextField);
        crystalNumberTextField.setBounds(60, 540, 20, 25);

        numberOfCrystalsLabel.setText("out of 0");
        add(numberOfCrystalsLabel);
        numberOfCrystalsLabel.setBounds(90, 540, 80, 25);

        dimensionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dimensionLabel.setText("Replication a:");
        add(dimensionLabel);
        dimensionLabel.setBounds(210, 540, 72, 25);

        dimensionATextField.setHorizontalAlignment(SwingConstants.CENTER);
        dimensionATextField.setText("2");
        add(dimensionATextField);
        dimensionATextField.setBounds(310, 540, 20, 25);

        bLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        bLabel.setText("b:");
        add(bLabel);
        bLabel.setBounds(340, 540, 10, 25);

        dimensionBTextField.setHorizontalAlignment(SwingConstants.CENTER);
        dimensionBTextField.setText("2");
        add(dimensionBTextField);
        dimensionBTextField.setBounds(350, 540, 20, 25);

        cLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        cLabel.setText("c:");
        add(cLabel);
        cLabel.setBounds(370, 540, 9, 25);

        dimensionCTextField.setHorizontalAlignment(SwingConstants.CENTER);
        dimensionCTextField.setText("2");
        add(dimensionCTextField);
        dimensionCTextField.setBounds(390, 540, 20, 25);

        runButton.setText("Run");
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });
        add(runButton);
        runButton.setBounds(470, 480, 150, 25);

        add(jProgressBar1);
        jProgressBar1.setBounds(40, 370, 240, 14);

        add(jProgressBar2);
        jProgressBar2.setBounds(340, 370, 220, 14);

        potentialsComboBox.setFont(new Font("Dialog", 0, 12));
        potentialsComboBox.setModel(potentialsChooser);
        potentialsComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                potentialsComboBoxActionPerformed(evt);
            }
        });
        add(potentialsComboBox);
        potentialsComboBox.setBounds(300, 130, 310, 25);

        jLabel9.setText("Second Crystal or molecule");
        add(jLabel9);
        jLabel9.setBounds(10, 80, 280, 25);

        jLabel12.setFont(new Font("Dialog", 2, 12));
        jLabel12.setText("(*.dat, *.fcp: created by \"optimize\")");
        add(jLabel12);
        jLabel12.setBounds(20, 140, 260, 25);

        secondMoleculeTextField.setText("./examples/fewwej.cif");
        secondMoleculeTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                secondMoleculeTextFieldActionPerformed(evt);
            }
        });
        add(secondMoleculeTextField);
        secondMoleculeTextField.setBounds(300, 90, 270, 25);

        secondMoleculeFinder.setText("...");
        secondMoleculeFinder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                secondMoleculeFinderActionPerformed(evt);
            }
        });
        add(secondMoleculeFinder);
        secondMoleculeFinder.setBounds(570, 90, 46, 25);

        jLabel15.setFont(new Font("DejaVu Sans", 1, 13));
        jLabel15.setForeground(Color.red);
        jLabel15.setText("Input Parameters");
        add(jLabel15);
        jLabel15.setBounds(10, 10, 129, 25);

        // Default limit of 0.1 hours, which run() turns into 360 seconds.
        maximalComputeTimeField.setText("0.1");
        maximalComputeTimeField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                maximalComputeTimeFieldActionPerformed(evt);
            }
        });
        add(maximalComputeTimeField);
        maximalComputeTimeField.setBounds(520, 390, 40, 25);

        jLabel2.setText("hours");
        add(jLabel2);
        jLabel2.setBounds(570, 390, 31, 25);

        // Default target of 50 percent; run() parses it as an integer.
        coverageTextField.setText("50");
        add(coverageTextField);
        coverageTextField.setBounds(240, 390, 40, 25);

        jLabel10.setText("%");
        add(jLabel10);
        jLabel10.setBounds(290, 390, 9, 25);

        jLabel13.setText("desired coverage");
        add(jLabel13);
        jLabel13.setBounds(110, 390, 140, 25);

        jLabel14.setText("maximum time");
        add(jLabel14);
        jLabel14.setBounds(400, 390, 78, 25);

        crystalTextField.setText("./examples/output/prediction.cif");
        crystalTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                crystalTextFieldActionPerformed(evt);
            }
        });
        add(crystalTextField);
        crystalTextField.setBounds(290, 440, 280, 25);

        crystalFinder.setText("...");
        crystalFinder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                crystalFinderActionPerformed(evt);
            }
        });
        add(crystalFinder);
        crystalFinder.setBounds(570, 440, 46, 25);

        jLabel5.setText("predicted Crystal Structures");
        add(jLabel5);
        jLabel5.setBounds(30, 440, 148, 15);

        jLabel6.setFont(new Font("Dialog", 2, 12));
        jLabel6.setText("(*.cif, *.cssr, *.mol2,  *.pdb)");
        add(jLabel6);
        jLabel6.setBounds(30, 460, 141, 15);

        jLabel11.setFont(new Font("DejaVu Sans", 1, 13));
        jLabel11.setForeground(new java.awt.Color(204, 0, 255));
        jLabel11.setText("Visualization");
        add(jLabel11);
        jLabel11.setBounds(10, 520, 93, 17);

        outputArea.setColumns(80);
        outputArea.setRows(10);
        outputPane.setViewportView(outputArea);

        add(outputPane);
        outputPane.setBounds(30, 580, 590, 160);

        numberOfCrystalsLabel1.setText("no.");
        add(numberOfCrystalsLabel1);
        numberOfCrystalsLabel1.setBounds(30, 540, 18, 25);

        jLabel16.setFont(new Font("DejaVu Sans", 1, 13));
        jLabel16.setForeground(new java.awt.Color(0, 204, 0));
        jLabel16.setText("Output Parameters");
        add(jLabel16);
        jLabel16.setBounds(10, 420, 142, 17);

        jLabel17.setFont(new Font("Dialog", 2, 12));
        jLabel17.setText("(*.cif, *.cssr, *.mol2, *.pdb, *.poly)");
        add(jLabel17);
        jLabel17.setBounds(20, 60, 280, 25);
    }//GEN-END:initComponents

    /**
     * Keeps spacegroups in step with the grid: the group number comes from the button label, and
     * getSelectedObjects returns null exactly when the button is not selected.
     */
    private void jToggleButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jToggleButtonActionPerformed
        JToggleButton toggleButton = (JToggleButton) evt.getSource();
        int id = Integer.parseInt(toggleButton.getText());

        if (toggleButton.getSelectedObjects() == null) {
            spacegroups[id] = 0;
        } else {
            spacegroups[id] = 1;
        }
    }//GEN-LAST:event_jToggleButtonActionPerformed

    /**
     * gets the extension of a filename. e.g. test.cssr returns "cssr"
     */
    public String getFileExtension(String name) {
        // Without a dot, lastIndexOf gives -1 and the whole name comes back; the last dot anywhere
        // counts, so "a.b/c" gives "b/c".
        int lastPoint = name.lastIndexOf('.');
        return name.substring(lastPoint + 1);
    }

    /**
     * Returns control to the surrounding FlexCryst application.
     */
    private void backActionPerformed(ActionEvent evt) {
        System.out.println("Back to FlexCryst");
        flexCryst.back();
    }

    private void quitActionPerformed(ActionEvent evt) {
        System.exit(0);
    }

    /**
     * Changing the first molecule path puts the form back to "needs loading": Load enabled, Run
     * and all viewing controls disabled. The finder calls this with a null event.
     */
    private void moleculeTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_moleculeTextFieldActionPerformed
        loadMoleculeButton.setEnabled(true);
        runButton.setEnabled(false);
        crystalNumberTextField.setEnabled(false);
        numberOfCrystalsLabel.setText("out of n");
        numberOfCrystalsLabel.setEnabled(false);
        viewCrystalButton.setEnabled(false);
        dimensionLabel.setEnabled(false);
        dimensionATextField.setEnabled(false);
        bLabel.setEnabled(false);
        dimensionBTextField.setEnabled(false);
        cLabel.setEnabled(false);
        dimensionCTextField.setEnabled(false);
    }//GEN-LAST:event_moleculeTextFieldActionPerformed

    /**
     * The chosen path goes into the text field, and the form is reset as if the user had edited
     * the field.
     */
    private void moleculeFinderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_moleculeFinderActionPerformed
        //Create a file chooser
        JFileChooser fc = new JFileChooser();
        int returnVal = fc.showDialog(this, "Attach");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            moleculeTextField.setText(file.getPath());
            moleculeTextFieldActionPerformed(null);
        }
    }//GEN-LAST:event_moleculeFinderActionPerformed

    private void crystalFinderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_crystalFinderActionPerformed
        //Create a file chooser
        JFileChooser fc = new JFileChooser();
        int returnVal = fc.showDialog(this, "Attach");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            crystalTextField.setText(file.getPath());
        }
    }//GEN-LAST:event_crystalFinderActionPerformed

    private void loadMoleculeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_loadMoleculeButtonActionPerformed
        try {
            loadMolecule();
        } catch (IOException ex) {
            Logger.getLogger(Prediction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_loadMoleculeButtonActionPerformed

    /**
     * Builds one combined molecule from the first file (and the optional second), shows it, and
     * writes it to a temporary CIF; run() later points the prediction thread at that file.
     */
    private void loadMolecule() throws IOException {
        MoleculeReader moleculeReader = new MoleculeReader();
        // In interactive mode the paths come from the text fields; in command-line mode the option
        // values are kept.
        if (!runFromCommandline) {
            p_molecule1 = moleculeTextField.getText();
            p_molecule2 = secondMoleculeTextField.getText();
        }

        filenameOfMolecule = p_molecule1;

        // A missing first file is reported on both streams and the method returns before Run is
        // enabled.
        File moleculeFile = new File(filenameOfMolecule);
        if (!moleculeFile.exists()) {
            String message = "ERROR: file " + moleculeFile + " does not exist.";
            System.err.println(message);
            System.out.println(message);
            return;
        }
        // Every molecule in the first file is read; the first becomes the base and the rest are
        // appended to it.
        ArrayList<Molecule> tmp = moleculeReader.read(filenameOfMolecule, true, true);
        molecule = tmp.get(0);
        molecule.spacegroup = 0;
        // Bounds are recomputed before each shift because addMolecule extends the base molecule,
        // so each molecule is placed after everything appended before it.
        for (int i = 1; i < tmp.size(); i++) {
            Molecule moleculeTmp = tmp.get(i);
            molecule.calc_minmax();
            moleculeTmp.calc_minmax();
            for (int iPosition = 0; iPosition < moleculeTmp.positions.size(); iPosition++) {
                float[] position = moleculeTmp.positions.get(iPosition);
                // Shift so that the new molecule's smallest x is 5 units beyond the base's
                // largest: with max x 10 and min x -2 the shift is 17, giving a new minimum of 15.
                position[0] += molecule.getMaxX() + 5f - moleculeTmp.getMinX();
                moleculeTmp.positions.setElementAt(position, iPosition);
            }
            molecule.addMolecule(moleculeTmp);
        }

        // "---", an empty name or none (no --molecule2 option) means there is no second molecule.
        // Otherwise it is placed beside the first with the same 5-unit gap, and the titles are
        // joined with '.'.
        if (p_molecule2 == null || p_molecule2.equals("---") || p_molecule2.equals("")) {
        } else {
            // Only the first molecule of the second file is used.
            moleculeReader = new MoleculeReader();
            Molecule molecule2 = moleculeReader.read(p_molecule2, true, true).get(0);
            molecule2.spacegroup = 0;
            molecule.calc_minmax();
            molecule2.calc_minmax();
            for (int i = 0; i < molecule2.positions.size(); i++) {
                float[] position = molecule2.positions.get(i);
                position[0] += molecule.getMaxX() + 5f - molecule2.getMinX();
                molecule2.positions.setElementAt(position, i);
            }
            molecule.title += "." + molecule2.title;
            molecule.addMolecule(molecule2);
        }

        // The viewer takes the right half of the screen, as a square as wide as half the screen,
        // and runs on its own thread.
        if (FlexCryst.DISPLAY) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            viewer = new Viewer(MOLECULE, molecule.title, molecule);
            int windowWidth = screenSize.width / 2;
            viewer.setBounds(windowWidth, 0, windowWidth, windowWidth);
            Thread viewerThread = new Thread(viewer);
            viewerThread.start();
        }
        // Loading succeeded, so Load is disabled until the path changes again and Run is enabled.
        loadMoleculeButton.setEnabled(false);
        runButton.setEnabled(true);

        // Writes the combined molecule to the fixed temporary path that run() assigns to
        // predictionRun.moleculeCssr.
        MoleculeWriter moleculeWriter = new MoleculeWriter();
        System.err.println("prediction.java " + FlexCryst.TMP_PATH + "FlexCrystMolecule.cif");
        ArrayList<Molecule> molecules = new ArrayList<Molecule>();
        molecules.add(molecule);
        moleculeWriter.write(molecules, FlexCryst.TMP_PATH + "FlexCrystMolecule.cif");

    }

    private void viewCrystalButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_viewCrystalButtonActionPerformed
        // Viewer title is the output file name, the 1-based crystal number between '#' signs and
        // the crystal's title.
        String s = filenameOfCrystals + " #" + Integer.valueOf(crystalNumberTextField.getText()) + "#";
        // Text that is not a number throws NumberFormatException, and a number outside 1 to
        // crystals.size() throws IndexOutOfBoundsException.
        crystal = crystals.get(Integer.parseInt(crystalNumberTextField.getText()) - 1);
        s += crystal.title;
        crystal.calc_minmax();
        viewer = new Viewer("Prediction-Viewer, Version " + Version.getBuild() + ": crystal " + Integer.valueOf(crystalNumberTextField.getText()) + " out of " + crystals.size(),
                CRYSTAL, s, crystal, Integer.parseInt(dimensionATextField.getText()), Integer.parseInt(dimensionBTextField.getText()), Integer.parseInt(dimensionCTextField.getText()));
        Thread viewerThread = new Thread(viewer);
        viewerThread.start();
    }//GEN-LAST:event_viewCrystalButtonActionPerformed

    /**
     * One handler for three button states: "Run" (and every command-line call) validates and
     * starts, "Rerun" restarts with the current form values, and any other text ("Stop") ends the
     * computation.
     */
    private void run() {
        // With a display the form is the source of truth and overwrites any option values just
        // before use.
        if (FlexCryst.DISPLAY) {
            p_potentials = potentialsChooser.fortranPotentials((String) potentialsComboBox.getSelectedItem());
            p_output = crystalTextField.getText();
            p_timeout = maximalComputeTimeField.getText();
            p_coverage = coverageTextField.getText();
            coverage = Integer.parseInt(p_coverage);
        }
        // The command-line path always takes this branch, because !DISPLAY short-circuits the
        // check of the button text.
        if (runButton.getText().equals("Run") || !FlexCryst.DISPLAY) {
            // check if output filename is ok
            if (!getFileExtension(p_output).equals("cssr") && !getFileExtension(p_output).equals("pdb") && !getFileExtension(p_output).equals("mol2") && !getFileExtension(p_output).equals("cif")) {
                // Only lower-case cif, cssr, mol2 and pdb extensions are accepted, so "out.CIF" is
                // rejected here.
                System.err.println("Crystal file name \'" + p_output + "\' has wrong extension.");
                return;
            }
            // Entries at or after PotentialsChooser.specialPotentials name files, which must exist
            // before anything starts.
            if (potentialsComboBox.getSelectedIndex() >= PotentialsChooser.specialPotentials && !new File(p_potentials).exists()) {
                System.err.println("Potentials file does not exist." + p_potentials);
                return;
            }

            runButton.setText("Stop");
            runButton.setBackground(Color.red);
            loadMoleculeButton.setEnabled(false);
            // Hours to seconds, with progress bar 1 covering one round: 0.1 hours is 360 seconds,
            // and over 20 rounds that gives a maximum of 18.
            maximalComputeTime = (int) (3600f * Float.valueOf(p_timeout));
            rounds = 20;
            // showState later rescales this bar to 0 to 100 percent of the coverage target.
            jProgressBar1.setMaximum(maximalComputeTime / rounds);
            predictionRun.max_time = maximalComputeTime;
            jProgressBar2.setMaximum(rounds);
            predictionRun.rounds = rounds;
            predictionRun.moleculeCssr = FlexCryst.TMP_PATH + "FlexCrystMolecule.cif";
            predictionRun.crystalCssr = intermediateFilenameOfCrystals;
            // The intermediate file from an earlier run is removed so that computeCoverage sees
            // only this run's structures.
            File file = new File(predictionRun.crystalCssr);
            file.delete();
            // Without a display the options do not set the combo box: a built-in name, or no
            // --potentials option, gives the chooser's entry at its index, as the combo box would.
            predictionRun.potentialsDat = p_potentials != null ? p_potentials : (String) potentialsChooser.getElementAt(p_potentialsIndex);
            predictionRun.gui = this;
            // The prediction thread runs one priority step below the calling thread, which keeps
            // the interface responsive.
            Thread currentThread = Thread.currentThread();
            predictionThread = new Thread(predictionRun);
            predictionThread.setPriority(currentThread.getPriority() - 1);
            // setGoon(1) comes before the space groups are enabled and the thread is started;
            // setGoon(0) is the call used to stop.
            setGoon(1);
            // find enabled spacegroups
            int n_spacegroups = 0;
            // Every flagged group is enabled natively, and counting them detects an empty
            // selection.
            for (int i = 0; i < 231; i++) {
                if (spacegroups[i] != 0) {
                    n_spacegroups++;
                    enableSpacegroup(i);
                }
            }
            // With nothing selected the button turns into a green "Rerun" and no thread is
            // started.
            if (n_spacegroups == 0) {
                System.err.println("ERROR: enable at least one space group");
                runButton.setText("Rerun");
                runButton.setBackground(Color.green);
                return;
            }
            predictionRun.coverage = (int) coverage;
            predictionThread.start();
        } else if (runButton.getText().equals("Rerun")) {
            runButton.setText("Stop");
            runButton.setBackground(Color.red);
            loadMoleculeButton.setEnabled(false);
            maximalComputeTime = (int) (3600f * Float.valueOf(maximalComputeTimeField.getText()));
            // Unlike the first run, this bar gets the whole time in seconds rather than the time
            // per round.
            jProgressBar1.setMaximum(maximalComputeTime);
            predictionRun.max_time = maximalComputeTime;
            predictionRun.coverage = (int) coverage;
            rounds = 20;
            jProgressBar2.setMaximum(rounds);
            jProgressBar2.setValue(0);
            predictionRun.moleculeCssr = FlexCryst.TMP_PATH + "FlexCrystMolecule.cif";
            predictionRun.crystalCssr = intermediateFilenameOfCrystals;
            File file = new File(predictionRun.crystalCssr);
            file.delete();
            predictionRun.potentialsDat = potentialsChooser.fortranPotentials((String) potentialsComboBox.getSelectedItem());
            predictionRun.gui = this;
            Thread currentThread = Thread.currentThread();
            predictionThread = new Thread(predictionRun);
            predictionThread.setPriority(currentThread.getPriority() - 1);
            setGoon(1);
            // find enabled spacegroups
            for (int i = 0; i < 231; i++) {
                if (spacegroups[i] != 0) {
                    System.out.println("Compute spacegroup " + i);
                    enableSpacegroup(i);
                }
            }
            // Clearing it keeps the first showState of the new run from painting a button of the
            // previous run green.
            currentToggleButton = null;
            predictionThread.start();
        } else {
            // Stop: the label goes back to "Run" and setGoon(0) is sent, the same signal showState
            // sends when the target is reached.
            runButton.setText("Run");
            setGoon(0);
        }
    }

    private void runButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        run();
    }//GEN-LAST:event_runButtonActionPerformed

    private void potentialsComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_potentialsComboBoxActionPerformed
        potentialsChooser.actionPerformed(evt);
    }//GEN-LAST:event_potentialsComboBoxActionPerformed

    private void maximalComputeTimeFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_maximalComputeTimeFieldActionPerformed
    }//GEN-LAST:event_maximalComputeTimeFieldActionPerformed

    private void secondMoleculeTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_secondMoleculeTextFieldActionPerformed
    }//GEN-LAST:event_secondMoleculeTextFieldActionPerformed

    private void secondMoleculeFinderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_secondMoleculeFinderActionPerformed
        //Create a file chooser
        JFileChooser fc = new JFileChooser();
        int returnVal = fc.showDialog(this, "Attach");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            secondMoleculeTextField.setText(file.getPath());
            secondMoleculeTextFieldActionPerformed(null);
        }
    }//GEN-LAST:event_secondMoleculeFinderActionPerformed

    private void crystalTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_crystalTextFieldActionPerformed
    }//GEN-LAST:event_crystalTextFieldActionPerformed


    /**
     * callback when the calculation is ready.
     */
    public void calculationDone() {
        // Called once the prediction thread finishes: the intermediate file is read in full and
        // written to the chosen output file, and the viewing controls are opened.
        filenameOfCrystals = p_output;
        String filename = intermediateFilenameOfCrystals;
        int nRead = Integer.MAX_VALUE;

        // The old output is deleted first so that the writer starts from an empty file.
        File file = new File(p_output);
        file.delete();

        try {
            // Integer.MAX_VALUE reads every structure; on failure the error is logged and the
            // crystals from before remain in the list.
            crystals = new ReadFCC(filename, nRead);
            MoleculeWriter moleculeWriter = new MoleculeWriter();
            moleculeWriter.write(crystals, p_output);
        } catch (IOException ex) {
            Logger.getLogger(Prediction.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The controls are touched only with a display; in command-line mode the output file is
        // the only result.
        if (FlexCryst.DISPLAY) {
            numberOfCrystalsLabel.setText("out of " + crystals.size());
            crystalNumberTextField.setEnabled(true);
            numberOfCrystalsLabel.setEnabled(true);
            viewCrystalButton.setEnabled(true);
            dimensionLabel.setEnabled(true);
            dimensionATextField.setEnabled(true);
            bLabel.setEnabled(true);
            dimensionBTextField.setEnabled(true);
            cLabel.setEnabled(true);
            dimensionCTextField.setEnabled(true);
            runButton.setText("Rerun");
            runButton.setBackground(Color.green);
            // Coverage as a fraction of the target, scaled to the bar: 40 out of 50 on a bar with
            // maximum 100 gives 80.
            float coverageTarget = Float.parseFloat(coverageTextField.getText());
            jProgressBar1.setValue((int) (coverageAchieved / coverageTarget * jProgressBar1.getMaximum()));
            // reselect the green and red spacegroup buttons and
            // restore their spacegroups
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 10; x++) {
                    if (10 * y + x < availableSpacegroups.length) {
                        JToggleButton tmp = spacegroupButtons[x][y];
                        // showState deselects each group's button and paints it red or green while
                        // it runs; here those buttons are selected again and their flags set, so a
                        // Rerun computes the same groups.
                        if (tmp.getBackground().equals(Color.green) || tmp.getBackground().equals(Color.red)) {
                            tmp.setBackground(null);
                            tmp.setSelected(true);
                            int id = Integer.parseInt(tmp.getText());
                            spacegroups[id] = 1;
                        }
                    }
                }
            }
        }

        // Reports the elapsed time since time_initial, measured after the activation step.
        ThreadDone threadDone = new ThreadDone();
        threadDone.message("Prediction", time_initial, FlexCryst.DISPLAY);

    }

    /**
     * Native run switch: 1 before a start, 0 to stop.
     */
    public native void setGoon(int goon);

    /**
     * callback function
     *
     * @param state -500: check the activation key; state<=-600: a round
     * (-state-600) is finished; other negative state: spacegroup -state is
     * being computed
     */
    public final void showState(float state) {
        // The float is truncated to an int, so a state such as -603.0f is handled as -603.
        int tmp = (int) state;

        // -500 is sent only by the constructor: it recomputes the expected key for this machine
        // and UID, compares it with activationKey and exits on mismatch.
        if (tmp == -500) {
            byte[] uidBytes = dearm(predictionRun.getUID());
            byte[] macBytes = predictionRun.mac();
            // Byte sums of the MAC address, of the decoded key and of the decoded UID go to
            // predictionRun.cert before the comparison; Java bytes are signed, so the sums can be
            // negative.
            int sumMac = 0;
            for (int i = 0; i < 6; i++) {
                sumMac += macBytes[i];
            }
            int sumAct = 0;
            byte[] activationKeyBytes = dearm(activationKey);
            for (int i = 0; i < 16; i++) {
                sumAct += activationKeyBytes[i];
            }
            int sumUid = 0;
            for (int i = 0; i < 16; i++) {
                sumUid += uidBytes[i];
            }
            // The block below is the same one the console check builds: MAC bytes at 0 to 5,
            // mirrored at 15 down to 10, and UID bytes 6 to 9.
            predictionRun.cert(sumMac, sumAct, sumUid);

            byte[] decrypted = new byte[16];
            for (int i = 0; i < 16; i++) {
                decrypted[i] = (byte) 0;
            }

            Rijndael crypt = new Rijndael();
            for (int i = 0; i < 6; i++) {
                decrypted[i] = macBytes[i];
                decrypted[15 - i] = decrypted[i];
            }
            System.arraycopy(uidBytes, 6, decrypted, 6, 4);
            try {
                crypt.coreInit(uidBytes, false);
            } catch (InvalidKeyException e) {
                System.out.println(e);
            }
            byte[] encrypted = new byte[16];
            crypt.coreCrypt(decrypted, 0, encrypted, 0);
            // Compared in armed form, so a stored key must match character for character, dashes
            // included.
            if (!activationKey.equals(arm(encrypted))) {
                System.err.println();
                System.err.println("==============================================");
                System.err.println("The activation key is wrong.");
                System.err.println("    It might be typed in incorrectly");
                System.err.println("    or it isn\'t for the used hardware");
                System.err.println("    or it isn\'t for the used software version.");
                System.err.println("==============================================");
                System.err.println();
                System.exit(0);
            }
            return;
        }


        // Every progress call redirects System.out into the output area, so round reports appear
        // in the window.
        if (FlexCryst.DISPLAY) {
            outputStream = new MyOutputStream(outputArea);
            System.setOut(new PrintStream(outputStream));
        }

        // tmp<=-600: number of the finished round
        if (tmp <= -600) {
            // Round number from the encoded state: -603 means round 3.
            int n_round = -tmp - 600;
            System.out.println("-------------------------------------------------------------------");
            System.out.println("number of round: " + n_round);
            System.out.println("target coverage: " + coverage);
            computeCoverage(n_round);
            // Stops when the target is reached and the similarity header reports end1 of at least
            // 20, or unconditionally at round 20 (state -620), which is the rounds value that
            // run() sets.
            if ((coverageAchieved >= coverage && end1 >= 20) || tmp == -620) {
                System.err.println("-------------------------------------------------------------------");
                System.err.println("final number of structures: " + nsim1);
                // Printed value is coverageAchieved + 0.05 with one decimal, so 49.91 is shown as
                // "50.0".
                System.err.println("final coverage of the energy landscape: " + String.format("%.1f", coverageAchieved + 0.05) + " % (target: " + coverage + "%)");
                System.err.println("predicted structures saved as: " + p_output);
                setGoon(0); // stop Threads
            }
            jProgressBar1.setMinimum(0);
            jProgressBar1.setMaximum(100);
            // The bar is reset to 0 to 100 and shows the achieved percentage of the target: 30 out
            // of 50 gives 60.
            jProgressBar1.setValue((int) (100.0 * coverageAchieved / coverage));
            jProgressBar2.setValue(-tmp - 600);
            return;
        }

        // Any other negative state means space group -state has started: -14 marks group 14. The
        // previous button turns green and this one is deselected and turns red.
        if (tmp < 0) {
            if (currentToggleButton != null) {
                currentToggleButton.setBackground(Color.green);
            }
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 10; x++) {
                    // Groups beyond the first 80 available ones have no button, so no button is
                    // marked for them.
                    if (10 * y + x < availableSpacegroups.length && availableSpacegroups[10 * y + x] == -tmp) {
                        currentToggleButton = spacegroupButtons[x][y];
                        currentToggleButton.setSelected(false);
                        currentToggleButton.setBackground(Color.red);
                        return;
                    }
                }
            }

        }
    }

    /**
     * Measures how much of the energy landscape the structures found so far cover: it compares
     * every intermediate structure with every other natively, adds names to the similarity matrix
     * and clusters it. It writes to nsim1, end1, redLine and coverageAchieved, which showState
     * reads.
     */
    public void computeCoverage(int round) {
        FileReader fileReader = null;
        BufferedReader reader = null;
        FileOutputStream fileoutputstream = null;

        String first = intermediateFilenameOfCrystals; // crystalstruktur einlesen
        fileFirst = new File(first);
        String tmp = first.substring(0, first.length() - 5);
        tmp = tmp.concat(String.valueOf(round));
        fileNew = new File(tmp.concat(".cssr"));
        // Before the first structures exist there is no file, and coverage keeps its previous
        // value.
        if (!fileFirst.exists()) {
            System.err.println("Prediction.java.1311: intermediateFilenameOfCrystals = " + intermediateFilenameOfCrystals);
            System.err.println("Prediction.java.1312:  = fileFirst" + fileFirst);
            System.err.flush();
            return;
        }
        ArrayList<Molecule> firstCrystals = null;
        try {
            firstCrystals = new ReadFCC(intermediateFilenameOfCrystals, Integer.MAX_VALUE);
        } catch (IOException e) {
            System.err.println(e);
        }
        if (firstCrystals == null) {
            System.err.println("Prediction.java.1320: firstCrystals = null");
            System.err.flush();
            return;
        }
        // Each structure gets its title or, when the title is empty, its 1-based number padded to
        // four digits: index 6 becomes "0007".
        String namelist[] = new String[firstCrystals.size()];

        String nullen = "0000000000";
        for (int i = 0; i < firstCrystals.size(); i++) {
            tmp = String.valueOf(i + 1);
            if (firstCrystals.get(i).title.equals("")) {
                namelist[i] = nullen.substring(0, 4 - tmp.length()) + tmp;
            } else {
                namelist[i] = firstCrystals.get(i).title;
            }
        }

        // An all-against-all comparison: both sets are the full list, ranges 1 to n.
        nsim1 = firstCrystals.size();
        nsim2 = nsim1;
        end1 = nsim1;
        end2 = nsim2;
        beg1 = 1;
        beg2 = 1;

        // The native compare writes raw similarity indices to this temporary file; it is then
        // copied, with names added, into FlexCrystSimilarity for clustering.
        similarityIndices = FlexCryst.TMP_PATH + "FlexCrystSimilarityIndices";

        time1 = System.currentTimeMillis();
        String diagramsFileName = "---";
        // Each string goes with its length for the native side; "---" is passed as the diagrams
        // file name.
        subroutineCompare(first, first.length(),
                diagramsFileName, diagramsFileName.length(),
                similarityIndices, similarityIndices.length(),
                nsim1, nsim2, beg1, end1, beg2, end2);
        time2 = System.currentTimeMillis();

        try {
            fileoutputstream = new FileOutputStream(FlexCryst.TMP_PATH + "FlexCrystSimilarity");
        } catch (FileNotFoundException e) {
            System.err.println(e);
        }

        // The clustering input is the header line (beg1 end1 beg2 end2) as written natively, then
        // end2 names one per line, then the remaining matrix lines unchanged.
        PrintStream similarityPrintStream = new PrintStream(fileoutputstream);
        try {
            try {
                fileReader = new FileReader(similarityIndices);
                reader = new BufferedReader(fileReader);
            } catch (FileNotFoundException e) {
                System.err.println("Input file does not exist; e = " + e);
                System.exit(1);
            }
            StringTokenizer st;
            // The header numbers replace the values set before the call, so end1 reflects what the
            // native compare actually wrote; showState tests it against 20.
            String s = reader.readLine();
            st = new StringTokenizer(s);
            beg1 = Integer.parseInt(st.nextToken());
            end1 = Integer.parseInt(st.nextToken());
            beg2 = Integer.parseInt(st.nextToken());
            end2 = Integer.parseInt(st.nextToken());
            similarityPrintStream.println(s);
            // Reading namelist for end2 entries assumes end2 is at most the number of structures
            // read.
            for (int i = 0; i < end2; i++) {
                similarityPrintStream.println(namelist[i]);
            }
            while ((s = reader.readLine()) != null) {
                similarityPrintStream.println(s);
            }
            reader.close();
            similarityPrintStream.close();

            // The previous threshold goes in, and the threshold returned is kept for the next
            // round; coverage is the clustering fraction turned into percent.
            AverageLinkageClustering clustering = new AverageLinkageClustering(this.redLine, 0);
            redLine = clustering.cluster(FlexCryst.TMP_PATH + "FlexCrystSimilarity", beg1, end1);
            coverageAchieved = 100f * clustering.getCoverage();
        } catch (IOException e) {
            System.err.println("Error when reading similarity matrix");
        }
    }

    /**
     * Native: marks one space-group number for the next computation; run() calls it for each
     * flagged group.
     */
    public native void enableSpacegroup(int spacegroup);

    /**
     * Native counterpart that clears every enabled group.
     */
    public native void disableAllSpacegroups();

    /**
     * Native similarity computation between structures beg1..end1 and beg2..end2 of fileName; the
     * indices go to similarityFileName, whose first line holds the four range values.
     */
    public native void subroutineCompare(
            String fileName, int fileNameLength,
            String diagramsFileName, int diagramsFileNameLength,
            String similarityFileName, int similarityFileNameLength,
            int nsim1, int nsim2, // number of structures
            int beg1, int end1,
            int beg2, int end2);

    /**
     * Stream that shows everything printed through System.out or System.err in the output text
     * area.
     */
    class MyOutputStream extends OutputStream {

        JTextArea outputArea;

        public MyOutputStream(JTextArea outputArea) {
            this.outputArea = outputArea;
        }

        /**
         * Every byte becomes its own one-character String, so a character encoded in several bytes
         * is appended in pieces and may not display correctly.
         */
        @Override
        public void write(int value) {
            byte[] bytes = {(byte) value};
            outputArea.append(new String(bytes));
        }
    }
}
