/*
 * Computes pairwise similarity indices between powder diffraction diagrams and clusters them into
 * a tree shown in its own window; the diagrams are read from diagram files or derived from crystal
 * structure files. The constructor first checks a 30-character activation key against bytes from
 * CompareJava. When no key file exists it prompts on the console, then builds the panel, sends
 * System.out into the output area and applies '|'-separated options. A run goes
 * runButtonActionPerformed, readCrystals or readDiffractions, the n-by-n index file,
 * calculationDone, a linkage handler, then createDendrogram. The diffractions, namelist, inverted,
 * firstCrystals and angle-grid fields carry data between these steps, so they must run in that
 * order.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Serves both as the panel holding every control and as the listener for the Print items of
 * dendrogram windows. Button handlers run on the Swing event thread, so long computations here
 * block repainting unless paintImmediately is called.
 */
public class Compare extends JPanel implements AdjustmentListener, ActionListener {

    /**
     * Type codes for an input file, chosen by extension in runButtonActionPerformed. The type of
     * set A plus four times the type of set B gives the kind case: crystals for A and a diagram
     * for B give 1 + 4 * 2 = 9. A type of 0 means an unrecognised extension.
     */
    final static int CRYSTAL = 1;
    final static int DIAGRAM = 2;
    /**
     * Linkage codes stored in linkageMethod and switched on in calculationDone and
     * createDendrogram. An int field starts at 0, so SINGLE_LINKAGE applies when nothing else is
     * chosen.
     */
    final static int SINGLE_LINKAGE = 0;
    final static int COMPLETE_LINKAGE = 1;
    final static int AVERAGE_LINKAGE = 2;
    final static int CENTROID_LINKAGE = 3;
    final static int CRYSTAL_DESCRIPTION = 1;
    final static int POWDER_DIAGRAM = 2;
    /**
     * Initial label of the run button; runButtonActionPerformed computes only while the label
     * equals this text or "Rerun".
     */
    static String START_TEXT = "Compute Similarity Indices";
    private static String pwd = System.getProperty("user.dir");
    /**
     * Static initialisation, so Load.loadLibrary runs once with the working directory, when the
     * class is first loaded and before any constructor.
     */
    private static String separator = Load.loadLibrary(pwd);
    private FlexCryst flexCryst;
    private FlexCryst0 flexCryst0;
    private CompareJava compareRun;
    /**
     * Installed as System.out by the constructor, so every later System.out print in the JVM lands
     * in outputArea.
     */
    private MyOutputStream outputStream;
    /**
     * Key file; after a successful console activation it holds the 30 typed characters.
     */
    private File configurationFile; // FlexCryst.LICENSE_FILE
    /**
     * Holds exactly 30 characters once set, typed or read from configurationFile, and is compared
     * with arm() output, which is also 30 characters long.
     */
    private String activationKey = "";
    /**
     * Compared with DIAGRAM by two of the file choosers; in that mode they offer directories only.
     */
    private int mode = CRYSTAL;
    /**
     * One display name per diffraction, index-aligned with diffractions and with the rows of the
     * similarity matrix. calculationDone writes these names into the user's indices file.
     */
    private String[] namelist;
    /**
     * Names the temporary matrix file inside calculationDone and the user's indices file inside
     * createDendrogram.
     */
    private String similarityInputFilename;
    private String nameListFilename = FlexCryst.TMP_PATH + "nameList";
    private boolean createDendrogram;
    private Thread compareThread;
    /**
     * Set by a command-line option, by a radio button handler or before the automatic clustering
     * in calculationDone; createDendrogram switches on it.
     */
    private int linkageMethod;
    /**
     * Counts opened dendrogram windows, so each new window is placed 25 pixels further right and
     * down than the previous one.
     */
    private int dendrogramCount;
    private TreeView treeView;
    /**
     * Threshold passed to the clustering; it is replaced by the value each cluster() call returns
     * and then handed to TreeView.
     */
    private float redLine = Float.MAX_VALUE;
    /**
     * Tree output path, copied from treeTextField only when a known linkage runs, and null until
     * the first such run.
     */
    private String treeFilename = null;
    /**
     * Last progress value given to showState; a smaller new value means a new computation pass has
     * begun.
     */
    private float oldState = 0;
    /**
     * Structures from the most recent readCrystals call. When both sets are crystals it holds
     * those of set B, the second file read. createDendrogram passes this list to TreeView.
     */
    ArrayList<Molecule> firstCrystals = null;
    ArrayList<Molecule> firstCrystals2 = null;
    private String filenameOfDiagram;
    private ReadCif readCif;
    private PrintStream compareOutputStream;
    /**
     * set when Compare is started from the command line
     */
    public boolean runFromCommandline;

    /**
     * inverted can be used to invert the order of the similarity rows
     */
    int[] inverted;
    private JFrame frame;
    /**
     * Diagrams of the current run, in the order the files are read. The list is rebuilt on every
     * run button press and is the basis of the matrix and of namelist.
     */
    ArrayList<Diffraction> diffractions;
    /**
     * Angle grid handed to WriteLpz2 for crystals. runButtonActionPerformed resets it to 4, 40 and
     * 5000 before each run. Reading a .uxd file replaces it with the range and point count of that
     * file's last diagram.
     */
    private float min_angle;
    private float max_angle;
    private int numberOfValues;

    /**
     * Creates a new instance of Compare
     *
     * @param flexCryst
     * @param dim
     * @param options
     */
    public Compare(FlexCryst flexCryst, Dimension dim, String options) {
        // These fields are set before the key check because dearm, arm and showState all rely on
        // compareRun.
        this.flexCryst = flexCryst;
        // frame may be null; every use of it below is guarded.
        frame = flexCryst.frame;
        // CompareJava supplies the identity string (getUID), the six-byte hardware address (mac)
        // and the cert call used by the key checks.
        compareRun = new CompareJava(this);
        flexCryst0 = new FlexCryst0(compareRun.getUID());
        runFromCommandline = false;

        if (frame != null) {
            frame.setTitle("FlexCryst - Compare, Version "
                    + Version.getBuild() + " (" + compareRun.getUID() + ")");
        }
        try {

            configurationFile = new File(FlexCryst.LICENSE_FILE); // FlexCryst.LICENSE_FILE

            // When this path exists, dearm runs, but neither the console activation nor the
            // showState(-500) check below takes place.
            if ((new File("/u/robin/.FlexCryst")).exists()) {
                // special developer version
                dearm(compareRun.getUID());
                System.out.println("Compare.java.104: Special version for Robin");
            } else {
                // Without a key file the user is asked on the console. Any first non-blank answer
                // other than 'n' continues.
                if (!(configurationFile.exists())) {
                    // activation later with key
                    System.out.println("Configuration file does'nt exist.");
                    System.out.println("You can create it now by answering the following questions.");
                    System.out.print("Should configuration file ~/FlexCryst.LICENSE_FILE be created [y/n]? ");
                    // Reads single bytes; the loops skip blanks and the line break left over from
                    // the previous answer.
                    DataInputStream in = new DataInputStream(System.in);
                    byte ch;
                    ch = in.readByte();
                    while (ch == '\n' || ch == '\r' || ch == ' ') {
                        ch = in.readByte();
                    }
                    // An answer of 'n' ends the program with status 0 and creates no file.
                    if (ch == 'n') {
                        System.err.println();
                        System.err.println("********** Prediction exits **********");
                        System.err.println();
                        System.exit(0);
                    }
                    System.out.print("Do you have an activation key [y/n]? ");
                    ch = in.readByte();
                    while (ch == '\n' || ch == '\r' || ch == ' ') {
                        ch = in.readByte();
                    }
                    // Without a key, a 16-byte request block is built from MAC bytes 0-5 and
                    // identity bytes 6-15. It is encrypted with the decoded identity as a 128-bit
                    // key and printed in the same 30-character form a key has. Afterwards the flow
                    // still asks for a key.
                    if (ch == 'n') {

                        byte[] encrypted;
                        byte[] mac = compareRun.mac();
                        String suid = new String(compareRun.getUID());
                        byte[] uid = dearm(suid);

                        byte[] plain = new byte[16];
                        for (int i = 0; i < 6; i++) {
                            plain[i] = mac[i];
                        }
                        for (int i = 6; i < 16; i++) {
                            plain[i] = uid[i];
                        }
                        Rijndael crypt = new Rijndael();
                        try {
                            crypt.coreInit(uid, false);
                        } catch (InvalidKeyException e) {
                            System.out.println(e);
                        }
                        encrypted = new byte[16];
                        crypt.coreCrypt(plain, 0, encrypted, 0);

                        System.err.println();
                        System.err.println("Sorry, for using this program you need an activation key.");
                        System.err.println("For getting one please send an email to:");
                        System.err.println("    licensing@flexcryst.example");
                        System.err.println();
                        System.err.println("This email must contain the following 30 character long string");
                        System.err.println("for identifying this version of FlexCryst");
                        System.err.println("    " + (new String(compareRun.getUID())));
                        System.err.println();
                        System.err.println("and the following 30 character long string");
                        System.err.println("for identifying your computer");
                        System.err.println("    " + arm(encrypted));
                        System.err.println();
                    }
                    //activation and saving key
                    System.out.print("Activation key: ? ");
                    ch = in.readByte();
                    activationKey = "";
                    while (ch == '\n' || ch == '\r' || ch == ' ') {
                        ch = in.readByte();
                    }
                    activationKey += (char) ch;
                    for (int i = 1; i < 30; i++) {
                        activationKey += (char) System.in.read();
                    }
                    // The expected plaintext mirrors the MAC: mac[0] lands at 0 and 15, mac[5] at
                    // 5 and 10, and identity bytes 6-9 sit in between. Only the first 16 of the 30
                    // bytes enter the cipher. showState(-500) rebuilds the same block.
                    byte[] keyBytes = new byte[30];
                    byte[] encrypted;
                    byte[] mac = compareRun.mac();
                    for (int i = 0; i < 6; i++) {
                        keyBytes[i] = mac[i];
                        keyBytes[15 - i] = mac[i];
                    }
                    byte[] uid = dearm(compareRun.getUID());
                    for (int i = 6; i < 10; i++) {
                        keyBytes[i] = uid[i];
                    }
                    Rijndael crypt = new Rijndael();
                    try {
                        crypt.coreInit(uid, false);
                    } catch (InvalidKeyException e) {
                        System.out.println(e);
                    }
                    encrypted = new byte[16];
                    crypt.coreCrypt(keyBytes, 0, encrypted, 0);
                    // A match stores the key in the file, so later starts take the reading branch
                    // below; a mismatch exits with status 0.
                    if (arm(encrypted).equals(activationKey)) {
                        System.out.println("Activation key is ok");
                        FileWriter fileWriter = new FileWriter(configurationFile);
                        System.out.println("FlexCryst.LICENSE_FILE created");
                        String s = new String(activationKey);
                        fileWriter.write(s, 0, s.length());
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
                    FileReader fileReader = new FileReader(configurationFile);
                    for (int i = 0; i < 30; i++) {
                        activationKey += (char) fileReader.read();
                    }
                }
                // The -500 sentinel makes showState verify the key against this machine. This call
                // runs before initComponents, which works only because that branch touches no
                // components.
                showState(-500);
            }
        } catch (IOException e) {
            System.err.println("Prediction.java.231: Exception: " + e);
            System.exit(0);
        }

        // Components exist only from this call on, so menu, help and stream setup must follow it.
        initComponents();
        if (frame != null) {
            frame.getRootPane().setJMenuBar(menuBar);
        }
        CompareHelp help = new CompareHelp();
        help.initMenu(helpMenu);
        setSize(600, (int) dim.getHeight());
        // output messages into window 'outputArea'
        outputStream = new MyOutputStream(outputArea);
        System.setOut(new PrintStream(outputStream));
        // A non-null options string marks a command-line run. Tokens are split on '|', and every
        // branch below must advance to the next token.
        if (options != null) {
            runFromCommandline = true;
            StringTokenizer args = new StringTokenizer(options, "|"); // options are separated by '|'
            try {
                // The loop has no exit condition of its own: nextToken throws
                // NoSuchElementException after the last token, which ends parsing. An empty
                // options string already throws on this first call.
                String token = args.nextToken();
                System.err.println("Compare.java.251: token = |" + token + "|");
                while (true) {

                    if (token.startsWith("--input=")) {
                        // A command-line input means one set only; "---" is the marker
                        // runButtonActionPerformed treats as no set B.
                        firstCrystalTextField.setText(token.substring("--input=".length()));
                        secondCrystalTextField.setText("---");
                        token = args.nextToken();

                    } else if (token.startsWith("--similarity_indices=")) {
                        similarityIndicesTextField.setText(token.substring("--similarity_indices=".length()));
                        token = args.nextToken();

                    } else if (token.startsWith("--clustering_tree=")) {
                        treeTextField.setText(token.substring("--clustering_tree=".length()));
                        token = args.nextToken();

                    } else if (token.startsWith("--crystals_out=")) {
                        clustersTextField.setText(token.substring("--crystals_out=".length()));
                        token = args.nextToken();

                    } else if (token.startsWith("--threshold=")) {
                        thresholdTextField.setText(token.substring("--threshold=".length()));
                        token = args.nextToken();

                    } else if (token.startsWith("--linkage=")) {
                        // The linkage name is matched by substring, so any value containing
                        // "average" selects average linkage; a value containing none of the names
                        // keeps the current method.
                        if (token.substring("--linkage=".length()).contains("single")) {
                            linkageMethod = SINGLE_LINKAGE;
                        } else if (token.substring("--linkage=".length()).contains("complete")) {
                            linkageMethod = COMPLETE_LINKAGE;
                        } else if (token.substring("--linkage=".length()).contains("average")) {
                            linkageMethod = AVERAGE_LINKAGE;
                        } else if (token.substring("--linkage=".length()).contains("centroid")) {
                            linkageMethod = CENTROID_LINKAGE;
                        }
                        token = args.nextToken();
                    } else {
                        // skip unknown options
                        token = args.nextToken();
                    }
                }
            } catch (NoSuchElementException e) {
                System.err.println("No more arguments");
            }
        }
    }

    /**
     * Starts the computation as if the run button were pressed, but only when options were parsed
     * in the constructor.
     */
    public void runCommandline() {
        if (runFromCommandline) {
            runButtonActionPerformed(null);
        }
    }

    // decodes a 30 character key string (5 bits per character) into 16 bytes
    public byte[] dearm(String symbol) {
        int idint;
        int i, bitOffset, byteIndex, bits;
        int group;

        byte[] bytes = new byte[16];
        int bitCount = 0;
        for (i = 0; i < 16; i++) {
            bytes[i] = 0;
        }

        // 32-symbol alphabet, so each character's index fits in 5 bits.
        java.lang.String characters = "ABCDEFGHJLMNPQRSTUVWXYZ123456789";
        // Groups start at positions 1, 7, 13, 19 and 25 and have five characters each. This skips
        // the leading character and the separators at 6, 12, 18 and 24; the 25 characters read
        // give 125 bits.
        for (group = 1; group < 30; group = group + 6) {
            for (i = group; i < group + 5; i++) {
                // A character outside the alphabet gives -1, and -1 & 0x1F is 31, the last symbol.
                // A string shorter than 30 characters throws StringIndexOutOfBoundsException.
                idint = characters.lastIndexOf(symbol.charAt(i));
                byteIndex = bitCount / 8;
                bitOffset = bitCount % 8;
                // Works on a 16-bit window made of the byte at bitCount/8 and the next byte;
                // shifting by 11 - offset places the five bits MSB-first. Example: bitCount 5 is
                // offset 5 and shift 6, filling window bits 10..6, i.e. the low three bits of byte
                // 0 and the top two of byte 1.
                bits = ((bytes[byteIndex] & 0xFF) << 8) | ((byteIndex < 15) ? bytes[byteIndex + 1] & 0xFF : 0x00);
                bits |= ((idint & 0x1F) << (11 - bitOffset)) & 0xffff;
                // For byte 15 (bitCount 120) there is no next byte, so only the upper half of the
                // window is stored.
                if (byteIndex < 15) {
                    bytes[byteIndex + 1] = (byte) bits;
                }
                bytes[byteIndex] = (byte) (bits >>> 8);
                bitCount += 5;
            }
        }
        // The leading character supplies the last three bits, completing 125 + 3 = 128.
        bytes[15] |= characters.lastIndexOf(symbol.charAt(0)) & 7;

        String hex;
        for (i = 0; i < 16; i++) {
            hex = Integer.toHexString((int) (bytes[i]) & 0xFF);
            while (hex.length() < 2) {
                hex = "0" + hex;
            }
        }

        return bytes;
    }

    /**
     * Reverse of dearm's layout: reads the first 125 bits of data as 25 five-bit symbols,
     * MSB-first, in five dash-separated groups, then prepends the symbol for the low five bits of
     * data[15]. The result always has 1 + 25 + 4 = 30 characters, shaped like
     * Xaaaaa-aaaaa-aaaaa-aaaaa-aaaaa, and data needs at least 16 bytes.
     */
    public String arm(byte data[]) {
        String s = new String();
        String[] ids = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        int bitOffset;

        int i, j, byteIndex, value, bitCount = 0;

        for (i = 0; i < 5; i++) {
            for (j = 0; j < 5; j++) {
                byteIndex = bitCount / 8;
                bitOffset = bitCount % 8;
                value = (data[byteIndex] & 0xFF) << 8;
                // Past the last byte, the lower half of the window is zero.
                value |= (byteIndex < data.length - 1) ? data[byteIndex + 1] & 0xFF : 0x00;
                // Shifting right by 11 - offset brings the wanted five bits to the bottom; dearm
                // shifts by the same amount to put them back.
                value >>>= (11 - bitOffset);
                value &= 0x1F;
                bitCount += 5;
                s = s + ids[value];
            }
            if (i < 4) {
                s = s + "-";
            }
        }
        s = ids[data[15] & 0x1F] + s;

        return s;
    }

    /**
     * Post-processes the temporary index file after a run. It reads the header and all n*n entries
     * into a matrix, rewrites the file through the inverted permutation, then copies it to the
     * user's indices file with the names inserted after the header, and finally enables
     * clustering.
     */
    public void calculationDone() {
        BufferedReader inputFileReader = null;
        // read similarity matrix
         similarityInputFilename = FlexCryst.TMP_PATH + "FlexCrystSimilarityIndices";

        // Red marks linkage methods not yet run on the new indices; createDendrogram turns each
        // one green after it clusters.
        singleLinkageRadioButton.setForeground(Color.red);
        completeLinkageRadioButton.setForeground(Color.red);
        averageLinkageRadioButton.setForeground(Color.red);
        centroidLinkageRadioButton.setForeground(Color.red);
        try {
            try {
                inputFileReader = new BufferedReader(new FileReader(similarityInputFilename));
            } catch (FileNotFoundException e) {
                System.err.println("Compare.317: Input file does not exist; e = " + e);
                System.exit(1);
            }
            String s;
            StringTokenizer st;
            s = inputFileReader.readLine();
            st = new StringTokenizer(s);
            // The header holds the 1-based first and last index of both sets. The matrix is sized
            // by end1 only, so it relies on end2 being equal to end1, as runButtonActionPerformed
            // writes it.
            int beg1 = Integer.parseInt(st.nextToken());
            int end1 = Integer.parseInt(st.nextToken());
            int beg2 = Integer.parseInt(st.nextToken());
            int end2 = Integer.parseInt(st.nextToken());
            float[][] matrix = new float[end1][end1];
            // Expects exactly end1 * end1 lines of the form "i j value" with 1-based i and j.
            for (int line = 0; line < end1 * end1; line++) {
                s = inputFileReader.readLine();
                st = new StringTokenizer(s);
                int index1 = Integer.valueOf(st.nextToken());
                int index2 = Integer.valueOf(st.nextToken());
                matrix[index1 - 1][index2 - 1] = Float.valueOf(st.nextToken());
            }
            try {
                inputFileReader.close();
            } catch (IOException ex) {
                System.err.println("Compare.349: Error when closing input file; e = " + ex);
                System.exit(1);
            }
            int[] sorted = new int[end1];
            inverted = new int[end1];
            float min0 = 0f;
            int n = 0;
            int minX = 0;
            int minY = 0;
            float[][] sortedMatrix = new float[end1][end1];
            // inverted is filled with the identity here, so sortedMatrix equals matrix. The
            // permutation still sets the name order below and the leaf map TreeView receives.
            for (int row = 0; row < end1; row++) {
                for (int col = 0; col < end1; col++) {
                    inverted[row] = row;
                    inverted[col] = col;
                    sortedMatrix[row][col] = matrix[inverted[row]][inverted[col]];
                }
            }

            FileOutputStream similarityOutputStream = null;
            try {
                // The temporary file is overwritten with the same header and the reordered
                // entries; the copy below reads it back.
                similarityOutputStream = new FileOutputStream(similarityInputFilename);
            } catch (FileNotFoundException e) {
                System.err.println(e);
            }
            PrintStream similarityPrintStream = new PrintStream(similarityOutputStream);
            similarityPrintStream.println(beg1 + " " + end1 + " " + beg2 + " " + end2);
            for (int row = 0; row < end1; row++) {
                for (int col = 0; col < end1; col++) {
                    similarityPrintStream.println((row + 1) + " " + (col + 1) + " " + sortedMatrix[row][col]);
                }
            }
        } catch (IOException e) {
            System.out.println("Compare.java.473: Error when reading similarity matrix");
            return;
        }

        // Copies to the user's file. If that file can't be created, the run button turns red and
        // clustering stays disabled.
        FileOutputStream similarityOutputStream = null;
        try {
            similarityOutputStream = new FileOutputStream(similarityIndicesTextField.getText());
        } catch (FileNotFoundException e) {
            String message = "File " + similarityIndicesTextField.getText() + " can't be created";
            System.err.println("Error: " + e);
            System.out.println("ERROR: " + e);
            runButton.setText("Rerun");
            runButton.setBackground(Color.red);
            progressLabel.setText(message);
            return;
        }
        PrintStream similarityPrintStream = new PrintStream(similarityOutputStream);

        try {
            try {
                inputFileReader = new BufferedReader(new FileReader(similarityInputFilename));
            } catch (FileNotFoundException e) {
                System.err.println("Compare.378: Input file does not exist; e = " + e);
                System.exit(1);
            }
            String s;
            StringTokenizer st;
            s = inputFileReader.readLine();
            st = new StringTokenizer(s);
            int beg1 = Integer.valueOf(st.nextToken());
            int end1 = Integer.valueOf(st.nextToken());
            int beg2 = Integer.valueOf(st.nextToken());
            int end2 = Integer.valueOf(st.nextToken());
            // The user file holds the header line, then end2 names in inverted order, then the
            // matrix lines. A reader of this file must skip the name lines.
            similarityPrintStream.println(s); // first line of file
            for (int i = 0; i < end2; i++) {
                similarityPrintStream.println(namelist[inverted[i]]); // names
            }
            // max is the number of matrix lines: a header of 1 3 1 3 gives 9, so after 3 copied
            // lines the bar shows 33.
            float max = (float) ((end1 - beg1 + 1.0) * (end2 - beg2 + 1.0));
            int count = 0;
            progressLabel.setText("Storing results");
            progressBar.setMaximum(100);
            progressBar.setValue(0);
            while ((s = inputFileReader.readLine()) != null) {
                similarityPrintStream.println(s);
                ++count;
                progressBar.setValue((int) (count / max * 100));
            }
            inputFileReader.close();
            similarityPrintStream.close();

            progressBar.setValue(0);

            // The clustering range now ends at the item count; for example, 12 items give the
            // range 1 to 12.
            end1TextField.setText(String.valueOf(end1));
            setClusterCommandEnabled(true);
        } catch (IOException e) {
            System.out.println("Error when reading similarity matrix");
            return;
        }

        runButton.setText("Rerun");
        runButton.setBackground(Color.orange);
        progressLabel.setText("Calculation done");
        // On the command line the chosen linkage runs at once, and each handler exits afterwards
        // when there is no display.
        if (runFromCommandline) {
            switch (linkageMethod) {
                case SINGLE_LINKAGE:
                    singleLinkageRadioButton.setSelected(true);
                    singleLinkageRadioButtonActionPerformed(null);
                    break;
                case COMPLETE_LINKAGE:
                    completeLinkageRadioButton.setSelected(true);
                    completeLinkageRadioButtonActionPerformed(null);
                    break;
                case AVERAGE_LINKAGE:
                    averageLinkageRadioButton.setSelected(true);
                    averageLinkageRadioButtonActionPerformed(null);
                    break;
                case CENTROID_LINKAGE:
                    centroidLinkageRadioButton.setSelected(true);
                    centroidLinkageRadioButtonActionPerformed(null);
                    break;
            }
        }
    }

    /**
     * Serves as a progress callback and, for the sentinel -500, as the activation check.
     */
    public void showState(float state) {
        int tmp = (int) state;
        if (tmp == -500) {
            //check whether activation key belongs to computer hardware
            byte[] uid = dearm(compareRun.getUID());
            byte[] mac = compareRun.mac();
            // Sums of signed bytes, each in -128..127, handed to compareRun.cert together with the
            // key and identity sums.
            int sumMac = 0;
            for (int i = 0; i < 6; i++) {
                sumMac = sumMac + mac[i];
            }
            
            int sumAct = 0;
            byte[] act = dearm(activationKey);
            for (int i = 0; i < 16; i++) {
                sumAct += act[i];
            }
            
            int sumUid = 0;
            for (int i = 0; i < 16; i++) {
                sumUid += uid[i];
            }
            compareRun.cert(sumMac, sumAct, sumUid);
            // Rebuilds the plaintext block exactly as the console activation does and encrypts it
            // with the decoded identity as key. The armoured result is compared with the stored
            // key, and a mismatch ends the program with status 0.
            byte[] plain = new byte[16];
            for (int i = 0; i < 16; i++) {
                plain[i] = 0;
            }
            Rijndael crypt = new Rijndael();
            for (int i = 0; i < 6; i++) {
                plain[i] = mac[i];
                plain[15 - i] = plain[i];
            }

            for (int i = 6; i < 10; i++) {
                plain[i] = uid[i];
            }
            try {
                crypt.coreInit(uid, false);
            } catch (InvalidKeyException e) {
                System.out.println(e);
            }
            byte[] encrypted = new byte[16];
            crypt.coreCrypt(plain, 0, encrypted, 0);
            if (!(activationKey.equals(arm(encrypted)))) {
                System.err.println();
                System.err.println("==============================================");
                System.err.println("The activation key is wrong.");
                System.err.println("    The computers mac address is wrong");
                System.err.println("    Please check your internet connection");
                System.err.println("==============================================");
                System.err.println();
                System.exit(0);
            }
            // The check updates no progress widgets, which do not exist yet when the constructor
            // calls it.
            return;
        } else if (state < oldState) {
            progressLabel.setText("Computing similarity");
        }
        // The bar value is state times 100, truncated toward zero; 0.257 becomes 25.
        progressBar.setValue((int) (state * 100));
        oldState = state;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates every widget first; the rest of the method configures and places them.
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        back = new JMenuItem();
        quit = new JMenuItem();
        helpMenu = new JMenu();
        typeButtonGroup = new ButtonGroup();
        outputPane = new JScrollPane();
        outputArea = new JTextArea();
        firstCrystalLabel = new JLabel();
        secondCrystalTextField = new JTextField();
        secondCrystalFinder = new JButton();
        runButton = new JButton();
        similarityIndicesLabel = new JLabel();
        similarityIndicesTextField = new JTextField();
        similarityIndicesFinder = new JButton();
        jLabel5 = new JLabel();
        beg1TextField = new JTextField();
        jLabel6 = new JLabel();
        end1TextField = new JTextField();
        clusteringMethodLabel = new JLabel();
        singleLinkageRadioButton = new JRadioButton();
        averageLinkageRadioButton = new JRadioButton();
        completeLinkageRadioButton = new JRadioButton();
        centroidLinkageRadioButton = new JRadioButton();
        jLabel2 = new JLabel();
        thresholdTextField = new JTextField();
        jLabel3 = new JLabel();
        treeTextField = new JTextField();
        progressBar = new JProgressBar();
        progressLabel = new JLabel();
        clusteringTreeFinder = new JButton();
        firstCrystalTextField = new JTextField();
        firstCrystalFinder = new JButton();
        clustersTextField = new JTextField();
        clustersFinder = new JButton();
        jLabel13 = new JLabel();
        firstCrystalLabel1 = new JLabel();
        firstCrystalTypes1 = new JLabel();
        jLabel12 = new JLabel();
        jLabel8 = new JLabel();
        jLabel11 = new JLabel();
        jLabel14 = new JLabel();
        firstCrystalLabel2 = new JLabel();
        jLabel15 = new JLabel();
        firstCrystalTypes3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel17 = new JLabel();
        jLabel1 = new JLabel();
        potentialsDatLabel2 = new JLabel();

        // MainMenu offers returning to FlexCryst and quitting; the constructor fills the Help menu
        // through CompareHelp.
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

        menuBar.add(fileMenu);

        helpMenu.setText("Help");
        menuBar.add(helpMenu);

        // No layout manager is used: each component is placed in pixels by the setBounds call that
        // follows it, so moving or resizing one means editing those numbers.
        setLayout(null);

        outputArea.setColumns(20);
        outputArea.setRows(5);
        outputPane.setViewportView(outputArea);

        add(outputPane);
        outputPane.setBounds(30, 560, 540, 130);

        // Font style 1 is Font.BOLD and 2 is Font.ITALIC.
        firstCrystalLabel.setFont(new Font("Dialog", 1, 14)); // NOI18N
        firstCrystalLabel.setText("Step 1: Calculation of the Similarity Indices");
        add(firstCrystalLabel);
        firstCrystalLabel.setBounds(140, 20, 337, 17);

        // Default for set B; runButtonActionPerformed treats a blank field or "---" as no set B.
        secondCrystalTextField.setText("./examples/benzen01.uxd");
        secondCrystalTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                secondCrystalTextFieldActionPerformed(evt);
            }
        });
        add(secondCrystalTextField);
        secondCrystalTextField.setBounds(260, 80, 280, 27);

        secondCrystalFinder.setText("...");
        secondCrystalFinder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                secondCrystalFinderActionPerformed(evt);
            }
        });
        add(secondCrystalFinder);
        secondCrystalFinder.setBounds(540, 80, 49, 25);

        // The label text is the run guard in runButtonActionPerformed; it becomes "Rerun" after a
        // run or after a failed check.
        runButton.setText(START_TEXT);
        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });
        add(runButton);
        runButton.setBounds(340, 240, 240, 20);

        similarityIndicesLabel.setText("Similarity indices (optional)");
        add(similarityIndicesLabel);
        similarityIndicesLabel.setBounds(30, 160, 220, 15);

        // Default user indices file, in the temporary directory.
        similarityIndicesTextField.setText(FlexCryst.TMP_PATH + "similarityIndices.fcsi");
        similarityIndicesTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                similarityIndicesTextFieldActionPerformed(evt);
            }
        });
        add(similarityIndicesTextField);
        similarityIndicesTextField.setBounds(260, 160, 280, 27);

        similarityIndicesFinder.setText("...");
        similarityIndicesFinder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                similarityIndicesFinderActionPerformed(evt);
            }
        });
        add(similarityIndicesFinder);
        similarityIndicesFinder.setBounds(540, 160, 49, 25);

        jLabel5.setText("Range");
        add(jLabel5);
        jLabel5.setBounds(30, 330, 60, 15);

        beg1TextField.setText("1");
        add(beg1TextField);
        beg1TextField.setBounds(120, 330, 30, 27);

        jLabel6.setText("to");
        add(jLabel6);
        jLabel6.setBounds(170, 330, 15, 15);

        // Upper bound of the clustering range; calculationDone and the indices field action
        // overwrite it with the item count.
        end1TextField.setText("1500");
        add(end1TextField);
        end1TextField.setBounds(190, 330, 40, 27);

        clusteringMethodLabel.setText("Choose Clustering Method");
        // Clustering controls start disabled; setClusterCommandEnabled enables them once indices
        // exist.
        clusteringMethodLabel.setEnabled(false);
        add(clusteringMethodLabel);
        clusteringMethodLabel.setBounds(260, 330, 220, 15);

        singleLinkageRadioButton.setText("Single linkage");
        singleLinkageRadioButton.setEnabled(false);
        singleLinkageRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                singleLinkageRadioButtonActionPerformed(evt);
            }
        });
        add(singleLinkageRadioButton);
        singleLinkageRadioButton.setBounds(260, 350, 125, 23);

        averageLinkageRadioButton.setText("Average linkage");
        averageLinkageRadioButton.setEnabled(false);
        averageLinkageRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                averageLinkageRadioButtonActionPerformed(evt);
            }
        });
        add(averageLinkageRadioButton);
        averageLinkageRadioButton.setBounds(260, 380, 139, 23);

        completeLinkageRadioButton.setText("Complete linkage");
        completeLinkageRadioButton.setEnabled(false);
        completeLinkageRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                completeLinkageRadioButtonActionPerformed(evt);
            }
        });
        add(completeLinkageRadioButton);
        completeLinkageRadioButton.setBounds(410, 350, 148, 23);

        centroidLinkageRadioButton.setText("Centroid linkage");
        centroidLinkageRadioButton.setEnabled(false);
        centroidLinkageRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                centroidLinkageRadioButtonActionPerformed(evt);
            }
        });
        add(centroidLinkageRadioButton);
        centroidLinkageRadioButton.setBounds(410, 380, 142, 23);

        jLabel2.setText("Threshold");
        add(jLabel2);
        jLabel2.setBounds(30, 360, 80, 15);

        // createDendrogram reads this field with Float.parseFloat, so a non-numeric entry throws
        // there.
        thresholdTextField.setText(Float.toString(0.02f));
        thresholdTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                thresholdTextFieldActionPerformed(evt);
            }
        });
        add(thresholdTextField);
        thresholdTextField.setBounds(120, 360, 89, 27);

        jLabel3.setText("Clustering tree (optional)   ");
        add(jLabel3);
        jLabel3.setBounds(20, 460, 200, 15);

        treeTextField.setText("./examples/output/compare.tree");
        add(treeTextField);
        treeTextField.setBounds(250, 460, 280, 27);

        progressBar.setForeground(new Color(0, 255, 0));
        // The maximum of 20 is temporary: readCrystals sets it to the diagram count and
        // calculationDone sets it to 100.
        progressBar.setMaximum(20);
        add(progressBar);
        progressBar.setBounds(10, 220, 570, 14);

        progressLabel.setFont(new Font("DejaVu Serif", 2, 12)); // NOI18N
        progressLabel.setText("progress");
        add(progressLabel);
        progressLabel.setBounds(30, 240, 310, 15);

        clusteringTreeFinder.setText("...");
        clusteringTreeFinder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clusteringTreeFinderActionPerformed(evt);
            }
        });
        add(clusteringTreeFinder);
        clusteringTreeFinder.setBounds(530, 460, 49, 25);

        firstCrystalTextField.setText("./examples/benzene.cif");
        firstCrystalTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                firstCrystalTextFieldActionPerformed(evt);
            }
        });
        add(firstCrystalTextField);
        firstCrystalTextField.setBounds(260, 50, 280, 27);

        firstCrystalFinder.setText("...");
        firstCrystalFinder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                firstCrystalFinderActionPerformed(evt);
            }
        });
        add(firstCrystalFinder);
        firstCrystalFinder.setBounds(540, 50, 49, 25);

        // Output path for clustered structures. runButtonActionPerformed fills it for crystal-only
        // runs and sets "<not available>" for all others; TreeView receives this text.
        clustersTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clustersTextFieldActionPerformed(evt);
            }
        });
        add(clustersTextField);
        clustersTextField.setBounds(250, 500, 280, 27);

        clustersFinder.setText("...");
        clustersFinder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clustersFinderActionPerformed(evt);
            }
        });
        add(clustersFinder);
        clustersFinder.setBounds(530, 500, 49, 25);

        jLabel13.setFont(new Font("DejaVu Sans", 1, 13)); // NOI18N
        jLabel13.setForeground(new Color(255, 0, 0));
        jLabel13.setText("Input Parameters");
        add(jLabel13);
        jLabel13.setBounds(10, 310, 129, 17);

        firstCrystalLabel1.setText("Set B  (optional)");
        add(firstCrystalLabel1);
        firstCrystalLabel1.setBounds(30, 80, 140, 15);

        firstCrystalTypes1.setFont(new Font("DejaVu Serif", 2, 12)); // NOI18N
        firstCrystalTypes1.setText("(*.fcsi)");
        add(firstCrystalTypes1);
        firstCrystalTypes1.setBounds(50, 180, 60, 15);

        jLabel12.setFont(new Font("DejaVu Sans", 1, 13)); // NOI18N
        jLabel12.setForeground(new Color(255, 102, 0));
        jLabel12.setText("temporary files");
        add(jLabel12);
        jLabel12.setBounds(10, 140, 113, 17);

        jLabel8.setFont(new Font("Dialog", 1, 14)); // NOI18N
        jLabel8.setText("Step 2: Calculation of the Clustering Tree");
        add(jLabel8);
        jLabel8.setBounds(150, 290, 328, 17);

        jLabel11.setFont(new Font("DejaVu Sans", 1, 13)); // NOI18N
        jLabel11.setForeground(new Color(0, 204, 0));
        jLabel11.setText("Output Parameters");
        add(jLabel11);
        jLabel11.setBounds(10, 430, 142, 17);

        jLabel14.setText("Clustered Crystal Structures ");
        add(jLabel14);
        jLabel14.setBounds(20, 500, 220, 15);

        firstCrystalLabel2.setText("Set A  ");
        add(firstCrystalLabel2);
        firstCrystalLabel2.setBounds(30, 60, 50, 15);

        jLabel15.setFont(new Font("DejaVu Sans", 1, 13)); // NOI18N
        jLabel15.setForeground(new Color(255, 0, 0));
        jLabel15.setText("Input Parameters");
        add(jLabel15);
        jLabel15.setBounds(10, 40, 129, 17);

        firstCrystalTypes3.setFont(new Font("DejaVu Serif", 2, 12)); // NOI18N
        firstCrystalTypes3.setText("(most accurate, slowest)");
        add(firstCrystalTypes3);
        firstCrystalTypes3.setBounds(260, 410, 150, 15);

        jLabel4.setFont(new Font("DejaVu Serif", 2, 12)); // NOI18N
        jLabel4.setText("Available Formats:");
        add(jLabel4);
        jLabel4.setBounds(50, 110, 190, 15);

        jLabel17.setFont(new Font("DejaVu Serif", 2, 12)); // NOI18N
        jLabel17.setText("Crystal: *.cif, *.cssr, *.mol2, *.pdb, *.poly");
        add(jLabel17);
        jLabel17.setBounds(190, 110, 320, 15);

        jLabel1.setFont(new Font("DejaVu Serif", 2, 12)); // NOI18N
        jLabel1.setText("Powder Diagram: *.uxd");
        add(jLabel1);
        jLabel1.setBounds(190, 130, 320, 15);

        potentialsDatLabel2.setFont(new Font("Dialog", 2, 12)); // NOI18N
        potentialsDatLabel2.setText("(requires crystals for set A and empty set B, *.cif, *.cssr)");
        add(potentialsDatLabel2);
        potentialsDatLabel2.setBounds(20, 520, 404, 15);
    }// </editor-fold>//GEN-END:initComponents

    private void backActionPerformed(ActionEvent evt) {//GEN-FIRST:event_backActionPerformed
        flexCryst.back();
    }//GEN-LAST:event_backActionPerformed

    private void quitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_quitActionPerformed
        System.exit(0);
    }//GEN-LAST:event_quitActionPerformed

    /**
     * Main computation: validates paths, reads both sets into diffractions and computes every
     * pairwise index into the temporary file. It then writes the names and hands over to
     * calculationDone. With any other button label it only rewrites the name list.
     */
    private void runButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        File firstFile = null;
        int length1 = 0;
        int length2 = 0;
        // Reset on every press, before the label check, so even the name-list branch starts with
        // an empty list.
        diffractions = new ArrayList<Diffraction>();
        if (runButton.getText().equals(START_TEXT) || runButton.getText().equals("Rerun")) {

            // ****** Check whether input and output files are accesible

            String[] inputFilename = new String[2];

            String extension = null;
            int[] type = new int[2];
            int kind = 0; // type of set A + 4 * type of set B: 1 = crystals, 2 = diagram, 5 = both crystals, 6 = diagram and crystals, 9 = crystals and diagram, 10 = both diagrams

            inputFilename[0] = firstCrystalTextField.getText();
            inputFilename[1] = secondCrystalTextField.getText();
            int isets = 2;

            // A blank field or "---" means one set; the field is normalised to "---".
            if (inputFilename[1].equals("") || inputFilename[1].equals("---")) {
                isets = 1;
                secondCrystalTextField.setText("---");
            }

            // *****  Test, whether acceptable file exists  *****

            for (int index = 0; index < isets; index++) {
                // Opening a reader is the existence test; on failure only the last path segment is
                // shown in the label.
                try {
                    new FileReader(inputFilename[index]);
                } catch (FileNotFoundException e) {
                    System.err.println("ERROR: " + inputFilename[index] + " does not exist");
                    runButton.setText("Rerun");
                    runButton.setBackground(Color.red);
                    progressLabel.setText("file '.../" + inputFilename[index].substring(inputFilename[index].lastIndexOf('/') + 1) + "' does not exist");
                    return;
                }
            }

            // ***** test, whether output file can be written ****

            String fileending;
            String filename = similarityIndicesTextField.getText();
            // Opening a FileWriter creates or empties the output file, so an old indices file is
            // truncated here, before any result exists.
            try {
                new FileWriter(filename);
            } catch (IOException ex) {
                System.err.println("ERROR: " + ex);
                runButton.setText("Rerun");
                runButton.setBackground(Color.red);
                // Shows the last 20 characters of the path, or all of a shorter one.
                fileending = filename.substring(Math.max(0, filename.length() - 20));
                progressLabel.setText("file '..." + fileending + "' can't be created");
                return;
            }

            // ****** prepare input ******

            progressLabel.setText("Preparing input files");
            // Repaints the label at once; the rest runs on the event thread and would otherwise
            // show nothing until it finishes.
            paintImmediately(progressLabel.getBounds());

            for (int index = 0; index < isets; index++) {

                // The extension is whatever follows the last dot, matched case-sensitively. A name
                // without a dot yields the whole name, which maps to 0. With one set, type[1]
                // stays 0.
                extension = inputFilename[index].substring(inputFilename[index].lastIndexOf('.') + 1);
                switch (extension) {
                    case "cif":
                    case "CIF":;
                    case "mol2":
                    case "pdb":
                    case "cssr":
                    case "CSSR": 
                        type[index] = CRYSTAL;
                        break;
                    case "xye":
                    case "uxd":
                        type[index] = DIAGRAM;
                        break;
                    default:
                        type[index] = 0;
                        break;
                }
            }

            // Unlisted kinds read nothing and then fail the size check below. These are 0 for an
            // unknown set A alone, and 4 or 8 for an unknown set A with a known set B.
            kind = type[0] + 4 * type[1];
            
            // Default grid for crystal diagrams. Cases 6 and 9 read the .uxd file first, so its
            // range and point count replace these values before the crystals are computed.
            max_angle = 40f;
            numberOfValues = 5000;
            min_angle = 4f;
            switch (kind) {
                case 1: {
                    try {
                        // Read errors are only logged; an empty result is then caught by the item
                        // count check.
                        readCrystals(inputFilename[0], "A ");
                    } catch (IOException ex) {
                        Logger.getLogger(Compare.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // Only a single crystal set gets a cluster output path; every other kind sets
                    // "<not available>".
                    clustersTextField.setText("./examples/output/compare.clusters.cif");
                    break;
                }
                case 2:
                    readDiffractions(inputFilename[0], "A ");
                    clustersTextField.setText("<not available>");
                    break;
                case 5: {
                    try {
                        readCrystals(inputFilename[0], "A ");
                    } catch (IOException ex) {
                        Logger.getLogger(Compare.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    try {
                        readCrystals(inputFilename[1], "B ");
                    } catch (IOException ex) {
                        Logger.getLogger(Compare.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    clustersTextField.setText("<not available>");
                    break;
                }
                case 6: {
                    // Kind 6 is a diagram set A and a crystal set B; the diagram file is read
                    // first to set the grid.
                    readDiffractions(inputFilename[0], "B ");
                    try {
                        readCrystals(inputFilename[1], "A ");
                    } catch (IOException ex) {
                        Logger.getLogger(Compare.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    clustersTextField.setText("<not available>");
                    break;
                }
                case 9:
                    // Kind 9 is a crystal set A and a diagram set B; again the diagram file is
                    // read first.
                    readDiffractions(inputFilename[1], "B ");
                    try {
                        readCrystals(inputFilename[0], "A ");
                    } catch (IOException ex) {
                        Logger.getLogger(Compare.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    clustersTextField.setText("<not available>");
                    break;
                case 10:
                    readDiffractions(inputFilename[0], "A ");
                    readDiffractions(inputFilename[1], "B ");
                    clustersTextField.setText("<not available>");
                    break;
            }


            // At least two diagrams are needed to build a matrix.
            if (diffractions.size() <= 1) {
                String message = "ERROR: the input files contain only " + diffractions.size() + " items";
                runButton.setText("Rerun");
                runButton.setBackground(Color.red);
                progressLabel.setText(message);
                return;
            }

            for (int k = 0; k < diffractions.size(); k++) {
                // Each diagram is replaced by the object calcAntiderivative returns;
                // compare_diagrams sees only these replacements.
                diffractions.set(k, diffractions.get(k).calcAntiderivative());
            }
            // Both ranges span every item, so the file holds all n*n ordered pairs including
            // self-pairs. For example, 3 items give the header "1 3 1 3" and 9 lines;
            // calculationDone relies on this square shape.
            int ibeg2 = 0;
            int ibeg1 = 0;
            int iend2;
            int iend1 = iend2 = diffractions.size();

            FileOutputStream outputFile = null;
            try {
                outputFile = new FileOutputStream(FlexCryst.TMP_PATH + "FlexCrystSimilarityIndices");

                // try-with-resources closes the printer, and with it the file, before
                // calculationDone reads it.
                try (PrintStream printer = new PrintStream(outputFile)) {
                    printer.println((ibeg1 + 1) + " " + iend1 + " " + (ibeg2 + 1) + " " + iend2);
                    float sim;
                    for (int firstIndex = ibeg1; firstIndex < iend1; firstIndex++) {
                        for (int secondIndex = ibeg2; secondIndex < iend2; secondIndex++) {
                            sim = Diffraction.compare_diagrams(diffractions.get(firstIndex), diffractions.get(secondIndex));
                            printer.println("" + (firstIndex + 1) + " " + (secondIndex + 1) + " " + sim);
                        }
                    }
                }

            } catch (FileNotFoundException e) {
                System.out.println(e);
                System.exit(0);
            }
            /*
             * use numbers for diffractions without a title
             */
            namelist = new String[diffractions.size()];
            // Untitled items get their 1-based number padded to four digits: item 7 becomes
            // "0007". From 10000 items on, 4 minus the length is negative and substring throws.
            String nullen = "0000000000";
            for (int i = 0; i < diffractions.size(); i++) {
                String tmpString = String.valueOf(i + 1);
                if (diffractions.get(i).title.equals("")) {
                    namelist[i] = (nullen.substring(0, 4 - tmpString.length())) + tmpString;
                } else {
                    namelist[i] = diffractions.get(i).title;
                }
            }
            // The name list file holds the item count on its first line, then one name per line.
            try {
                outputFile = new FileOutputStream(FlexCryst.TMP_PATH + "nameList");
                PrintStream printer = new PrintStream(outputFile);
                // first line: number of diffractions
                printer.println(namelist.length);
                for (int i = 0; i < namelist.length; i++) {
                    printer.println(namelist[i]);
                }
            } catch (FileNotFoundException e) {
                System.out.println(e);
                System.exit(0);
            }
            // calculationDone reads both the temporary file and namelist, so both must be complete
            // before this call.
            createDendrogram = true;
            calculationDone(); // store the similarity indices

            try {
                // The same list is written once more after calculationDone has run.
                outputFile = new FileOutputStream(FlexCryst.TMP_PATH + "nameList");
                PrintStream printer = new PrintStream(outputFile);
                // first line: number of diffractions
                printer.println(namelist.length);
                for (int i = 0; i < namelist.length; i++) {
                    printer.println(namelist[i]);
                }
            } catch (FileNotFoundException e) {
                System.out.println(e);
                System.exit(0);
            }

        } else {
            // Reached only when the run button shows a label other than the two start texts;
            // relies on namelist from an earlier run.
            try {
                FileOutputStream outputFile = new FileOutputStream(FlexCryst.TMP_PATH + "nameList");
                PrintStream printer = new PrintStream(outputFile);
                // first line: number of diffractions
                printer.println(namelist.length);
                for (int i = 0; i < namelist.length; i++) {
                    printer.println(namelist[i]);
                }
            } catch (FileNotFoundException e) {
                System.out.println(e);
                System.exit(0);
            }
            return;
        }
    }//GEN-LAST:event_runButtonActionPerformed

    /**
     * reads crystal structures and adds their computed powder diagrams to diffractions
     * @param filename
     * @param prefix
     * @throws IOException
     */
    private void readCrystals(String filename, String prefix) throws IOException {
        MoleculeReader moleculeReader = new MoleculeReader();
        Vector<P_Diffraction> p_diffractions = new Vector<P_Diffraction>();
        // Replaces firstCrystals with this file's structures; only their count is passed on below.
        firstCrystals = moleculeReader.read(filename, true, true);
        WriteLpz2 writeLpz2 = new WriteLpz2();
        // WriteLpz2 rereads the file by name and fills p_diffractions on the current angle grid,
        // updating the progress bar itself.
        writeLpz2.computeDiffractions(filename, p_diffractions,
                firstCrystals.size(), min_angle, max_angle, numberOfValues, progressBar);
        // The bar now counts converted diagrams, one step per item.
        progressBar.setMaximum(p_diffractions.size());
        progressBar.setValue(0);

        for (int i = 0; i < p_diffractions.size(); i++) {
            Diffraction diff = new Diffraction();
            P_Diffraction p_diffraction = p_diffractions.get(i);
            // The prefix, "A " or "B ", sets the items of the two sets apart in their titles and
            // therefore in namelist.
            diffractions.add(new Diffraction(prefix + p_diffraction.title,
                    p_diffraction.n_values,
                    p_diffraction.min_angle, p_diffraction.max_angle,
                    p_diffraction.angle, p_diffraction.intensities));
            progressBar.setValue(i + 1);
            // Forces a repaint of the bar area, because the loop runs on the event thread.
            progressBar.paintImmediately(0, 0, 470, 30);
        }

    }

    public void progress(float value) {
    }

    /**
     * reads powder diagrams from a file into diffractions
     * @param filename
     */
    private void readDiffractions(String filename, String prefix) {
        // The format is chosen by the text after the last dot, matched case-sensitively.
        int lastPoint = filename.lastIndexOf('.');
        String extension = filename.substring(lastPoint + 1);

        if (extension.equals("cif")) {
            readCif = new ReadCif(filename);
            // CIF files yield their diagrams through ReadCif.
            diffractions.addAll(readCif.readDiagram());
        } else {
            if (extension.equals("uxd")) {
                BufferedReader inputFileReader;
                FileReader fileReader;
                try {
                    fileReader = new FileReader(filename);
                } catch (FileNotFoundException e) {
                    System.err.println("Compare.761: Input file does not exist; e = " + e);
                    return;
                }
                inputFileReader = new BufferedReader(fileReader);

                int count = 0;
                ArrayList<DataPair> dataPairs = new ArrayList<>();
                float oldAngle = -1;
                try {
                    String s;
                    StringTokenizer st;
                    DataPair dataPair;
                    // Expects one "angle intensity" pair per line, and blank lines are skipped. A
                    // line with fewer than two tokens throws NoSuchElementException and a
                    // non-number throws NumberFormatException; neither is caught here.
                    while ((s = inputFileReader.readLine()) != null) {
                        if (s.trim().equals("")) {
                            continue;
                        }
                        st = new StringTokenizer(s);
                        float angle = Float.parseFloat(st.nextToken());
                        float intensity = Float.parseFloat(st.nextToken());
                        // Within a diagram the angles must rise strictly; any other angle closes
                        // the current diagram and starts the next with this point. oldAngle
                        // returns to -1, so the point after a split is compared with -1. Example:
                        // 10, 20, 30, 5, 15 gives [10,20,30] and [5,15].
                        if (angle > oldAngle) {
                            oldAngle = angle;
                            dataPair = new DataPair(angle, intensity);
                            dataPairs.add(dataPair);
                            count++;
                        } else {
                            // a falling angle starts the next diagram
                            oldAngle = -1;
                            diffractions.add(new Diffraction(dataPairs));
                            dataPairs = new ArrayList<>();
                            dataPair = new DataPair(angle, intensity);
                            dataPairs.add(dataPair);
                            count = 1;
                        }
                    }
                    inputFileReader.close();
                } catch (IOException e) {
                    System.out.println("Compare.451: Error " + e);
                    return;
                }
                // Only the last diagram gets a title here, two spaces plus the file name; earlier
                // ones keep whatever Diffraction(dataPairs) sets.
                Diffraction diffraction = new Diffraction(dataPairs);
                diffraction.title = "  " + filename.substring(filename.lastIndexOf("/") + 1);
                diffractions.add(diffraction);
                // The grid fields take the last diagram's range and count. An empty file leaves
                // dataPairs empty, so get(0) throws after the empty diagram has been added.
                min_angle = dataPairs.get(0).angle;
                max_angle = dataPairs.get(dataPairs.size() - 1).angle;
                numberOfValues = dataPairs.size();
            } else {
                // These formats add nothing, so the caller's item count check decides what happens
                // next.
                if (extension.equals("xye")) {
                    System.err.println("Error: format *.xye not implemented, file omitted");
                } else {
                    if (extension.equals("fpf")) {
                        System.err.println("Error: format *.fpf not implemented, file omitted");
                    } else {
                        System.err.println("Compare.java.1737: Unknown potentials type");
                        // Any other extension sets the list to null.
                        diffractions = null;
                    }
                }
            }
        }


    }

    /**
     * Clusters the user's indices file with the selected linkage and builds a TreeView from the
     * result. When FlexCryst.DISPLAY is set, it shows the tree in a new window with a Print menu.
     */
    public void createDendrogram() {
        similarityInputFilename = similarityIndicesTextField.getText();
        // The user's file is clustered, not the temporary one; if it is missing, only a message is
        // printed.
        if (!(new File(similarityInputFilename)).exists()) {
            System.out.println("File " + similarityIndicesTextField.getText() + " does not exist.");
            return;
        }
        // The range is 1-based and comes from the text fields; a non-number throws
        // NumberFormatException.
        int from1 = Integer.parseInt(beg1TextField.getText());
        int to1 = Integer.parseInt(end1TextField.getText());
        String linkageName = "";
        switch (linkageMethod) {
            case SINGLE_LINKAGE: {
                linkageName = "Single(Minimum) Linkage";
                // Each branch follows the same steps: parse the threshold, cluster the range, keep
                // the returned value as redLine, mark the button green and take the tree path.
                redLine = Float.parseFloat(thresholdTextField.getText());
                SingleLinkageClustering clustering = new SingleLinkageClustering(redLine, 1, this);
                redLine = clustering.cluster(similarityInputFilename, from1, to1);
                System.out.println("Compare: Clustering done!");
                singleLinkageRadioButton.setForeground(Color.green);
                treeFilename = treeTextField.getText();
                break;
            }
            case COMPLETE_LINKAGE: {
                linkageName = "Complete(Maximum) Linkage";
                redLine = Float.parseFloat(thresholdTextField.getText());
                CompleteLinkageClustering clustering = new CompleteLinkageClustering(redLine, 1, this);
                redLine = clustering.cluster(similarityInputFilename, from1, to1);
                System.out.println("Compare: Clustering done!");
                completeLinkageRadioButton.setForeground(Color.green);
                treeFilename = treeTextField.getText();
                break;
            }
            case AVERAGE_LINKAGE: {
                linkageName = "Average Linkage";
                redLine = Float.parseFloat(thresholdTextField.getText());
                AverageLinkageClustering clustering = new AverageLinkageClustering(redLine, 1, this);
                redLine = clustering.cluster(similarityInputFilename, from1, to1);
                System.out.println("Compare: Clustering done!");
                averageLinkageRadioButton.setForeground(Color.green);
                treeFilename = treeTextField.getText();
                break;
            }
            case CENTROID_LINKAGE: {
                linkageName = "Centroid Linkage";
                redLine = Float.parseFloat(thresholdTextField.getText());
                CentroidLinkageClustering clustering = new CentroidLinkageClustering(redLine, 1, this);
                redLine = clustering.cluster(similarityInputFilename, from1, to1);
                System.out.println("Compare: Clustering done!");
                centroidLinkageRadioButton.setForeground(Color.green);
                treeFilename = treeTextField.getText();
                break;
            }
            default:
                // An unknown code clusters nothing, and the tree below is built with the previous
                // redLine and treeFilename.
                System.out.println("Unknown linkage Method");
                break;
        }
        /**
         * displaying treeview
         */
        
        JFrame f = null;
        if (FlexCryst.DISPLAY) {
            f = new JFrame("Dendrogramm: " + linkageName);
            ++dendrogramCount;
            // Windows cascade by 25 pixels; the third one is placed at (175, 75).
            f.setLocation(100 + 25 * dendrogramCount, 25 * dendrogramCount);
            // The closing handler does nothing, so JFrame's default close action, hiding the
            // window, applies.
            f.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                }
            });
        }
        
        // create TreeView and filter out specified crystals
        // TreeView counts its leaves from the range's first crystal, inverted from crystal 1
        treeView = new TreeView(redLine, treeFilename, firstCrystals, clustersTextField.getText(),
                inverted == null ? null : java.util.Arrays.copyOfRange(inverted, from1 - 1, inverted.length));
        
        if (FlexCryst.DISPLAY) {
            JMenuBar menuBar = new JMenuBar();
            f.getRootPane().setJMenuBar(menuBar);
            JMenu fileMenu = new JMenu("File");
            menuBar.add(fileMenu);
            JMenuItem print = new JMenuItem("Print");
            fileMenu.add(print);
            // Each window's Print item keeps that window's tree.
            print.putClientProperty(TreeView.class, treeView);
            // The Print handler looks up the tree through the item's client property, because the
            // treeView field is replaced on each call.
            print.addActionListener(this);
            JScrollPane scrollPane = new JScrollPane(treeView);
            scrollPane.setOpaque(true);
            f.setContentPane(scrollPane);
            f.pack();
            f.setVisible(true);
        }

    }

    /**
     * On Enter, reads the header of an existing indices file and enables clustering without a new
     * computation. A missing file exits with status 1 and a read error with status 2.
     */
    private void similarityIndicesTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_similarityIndicesTextFieldActionPerformed
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(similarityIndicesTextField.getText());
        } catch (FileNotFoundException e) {
            System.err.println("Compare.1053: Input file does not exist; e = " + e);
            System.exit(1);
        }
        BufferedReader inputFileReader = new BufferedReader(fileReader);
        String s;
        StringTokenizer st;
        try {
            s = inputFileReader.readLine();
            st = new StringTokenizer(s);
            st.nextToken();
            // The second header token, the last index of set A, becomes the range end. The third
            // token is only consumed, so a header with fewer than three tokens throws
            // NoSuchElementException, which is not caught.
            end1TextField.setText(st.nextToken());
            st.nextToken();
            inputFileReader.close();
        } catch (IOException e) {
            System.err.println("Error while reading input file; e = " + e);
            System.exit(2);
        }
        setClusterCommandEnabled(true);
    }//GEN-LAST:event_similarityIndicesTextFieldActionPerformed

    /**
     * Without a display each linkage handler ends the program after one clustering, which is how a
     * command-line run finishes.
     */
    private void singleLinkageRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_singleLinkageRadioButtonActionPerformed
        linkageMethod = SINGLE_LINKAGE;
        createDendrogram();
        if (!FlexCryst.DISPLAY) {
            System.exit(0);
        }
    }//GEN-LAST:event_singleLinkageRadioButtonActionPerformed

    private void averageLinkageRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_averageLinkageRadioButtonActionPerformed
        linkageMethod = AVERAGE_LINKAGE;
        createDendrogram();
        if (!FlexCryst.DISPLAY) {
            System.exit(0);
        }
    }//GEN-LAST:event_averageLinkageRadioButtonActionPerformed

    private void completeLinkageRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_completeLinkageRadioButtonActionPerformed
        linkageMethod = COMPLETE_LINKAGE;
        createDendrogram();
        if (!FlexCryst.DISPLAY) {
            System.exit(0);
        }
    }//GEN-LAST:event_completeLinkageRadioButtonActionPerformed

    private void centroidLinkageRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_centroidLinkageRadioButtonActionPerformed
        linkageMethod = CENTROID_LINKAGE;
        createDendrogram();
        if (!FlexCryst.DISPLAY) {
            System.exit(0);
        }
    }//GEN-LAST:event_centroidLinkageRadioButtonActionPerformed

    private void secondCrystalTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_secondCrystalTextFieldActionPerformed
        // Only warns; the message appears in the output area because System.out is redirected.
        if (!(new File(secondCrystalTextField.getText())).exists()) {
            System.out.println("***** Compare: Input file " + secondCrystalTextField.getText() + " does not exist!");
        }
    }//GEN-LAST:event_secondCrystalTextFieldActionPerformed

    private void secondCrystalFinderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_secondCrystalFinderActionPerformed
        final JFileChooser fc = new JFileChooser();

        // In DIAGRAM mode the chooser offers directories only.
        if (mode == DIAGRAM) {
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        int returnVal = fc.showDialog(this, "Attach");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            secondCrystalTextField.setText(file.getPath());
        }

    }//GEN-LAST:event_secondCrystalFinderActionPerformed

    private void similarityIndicesFinderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_similarityIndicesFinderActionPerformed
        final JFileChooser fc = new JFileChooser();

        if (mode == DIAGRAM) {
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        int returnVal = fc.showDialog(this, "Attach");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            similarityIndicesTextField.setText(file.getPath());
        }

    }//GEN-LAST:event_similarityIndicesFinderActionPerformed

    private void thresholdTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_thresholdTextFieldActionPerformed
        // Pressing Enter in the threshold field only deselects the average linkage button; the new
        // threshold is read at the next clustering.
        averageLinkageRadioButton.setSelected(false);
    }//GEN-LAST:event_thresholdTextFieldActionPerformed

    private void clusteringTreeFinderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clusteringTreeFinderActionPerformed
        final JFileChooser fc = new JFileChooser();

        int returnVal = fc.showDialog(this, "Attach");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            treeTextField.setText(file.getPath());
        }
    }//GEN-LAST:event_clusteringTreeFinderActionPerformed

    private void firstCrystalTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_firstCrystalTextFieldActionPerformed
    }//GEN-LAST:event_firstCrystalTextFieldActionPerformed

    private void firstCrystalFinderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_firstCrystalFinderActionPerformed
        final JFileChooser fc = new JFileChooser();

        int returnVal = fc.showDialog(this, "Attach");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            firstCrystalTextField.setText(file.getPath());
        }
    }//GEN-LAST:event_firstCrystalFinderActionPerformed

    private void clustersFinderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clustersFinderActionPerformed
        final JFileChooser fc = new JFileChooser();

        int returnVal = fc.showDialog(this, "Attach");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            clustersTextField.setText(file.getPath());
        }
    }//GEN-LAST:event_clustersFinderActionPerformed

    private void clustersTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clustersTextFieldActionPerformed
    }//GEN-LAST:event_clustersTextFieldActionPerformed
    /**
     * enables or disables clusteringMethodLabel and all linkage radio buttons
     * @param mode
     */
    public void setClusterCommandEnabled(boolean mode) {
        clusteringMethodLabel.setEnabled(mode);
        singleLinkageRadioButton.setEnabled(mode);
        averageLinkageRadioButton.setEnabled(mode);
        completeLinkageRadioButton.setEnabled(mode);
        centroidLinkageRadioButton.setEnabled(mode);
    }

    /**
     * Native method: its body must come from a loaded native library, and calling it without one
     * throws UnsatisfiedLinkError.
     */
    public native void setGoon(int goon);

    @Override
    public void adjustmentValueChanged(AdjustmentEvent evt) {
        // Any adjustment event delivered to this listener throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Only the Print items of dendrogram windows register this panel as listener, so the source is
     * a JMenuItem carrying its TreeView as a client property.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        ((TreeView) ((JMenuItem) evt.getSource()).getClientProperty(TreeView.class)).print();

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JRadioButton averageLinkageRadioButton;
    private JMenuItem back;
    private JTextField beg1TextField;
    private JRadioButton centroidLinkageRadioButton;
    private JLabel clusteringMethodLabel;
    private JButton clusteringTreeFinder;
    private JTextField clustersTextField;
    private JRadioButton completeLinkageRadioButton;
    private JTextField end1TextField;
    private JMenu fileMenu;
    private JButton firstCrystalFinder;
    private JButton secondCrystalFinder;
    private JLabel firstCrystalLabel;
    private JLabel firstCrystalLabel1;
    private JLabel firstCrystalLabel2;
    private JTextField firstCrystalTextField;
    private JLabel firstCrystalTypes1;
    private JLabel firstCrystalTypes3;
    private JMenu helpMenu;
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel17;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel8;
    private JMenuBar menuBar;
    private JTextArea outputArea;
    private JScrollPane outputPane;
    private JLabel potentialsDatLabel2;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private JMenuItem quit;
    private JButton runButton;
    private JTextField secondCrystalTextField;
    private JLabel similarityIndicesLabel;
    private JTextField similarityIndicesTextField;
    private JButton similarityIndicesFinder;
    private JRadioButton singleLinkageRadioButton;
    private JTextField thresholdTextField;
    private JTextField treeTextField;
    private ButtonGroup typeButtonGroup;
    private JButton clustersFinder;
    // End of variables declaration//GEN-END:variables

    class MyOutputStream extends OutputStream {

        /**
         * The text area this stream appends to; it shadows the panel's field of the same name.
         */
        JTextArea outputArea;

        public MyOutputStream(JTextArea outputArea) {
            this.outputArea = outputArea;
        }

        @Override
        public void write(int value) {
            // Each byte is turned into a String on its own with the platform charset, so
            // characters that need more than one byte are not rebuilt.
            byte[] bytes = {(byte) value};
            outputArea.append(new String(bytes));
        }
    }

}
