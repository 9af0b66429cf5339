/*
 * Builds the Swing panel of the Score step: an activation key is checked while the panel is built,
 * a scoring run is started on a background thread, and its results are sorted, trimmed and written
 * afterwards. The constructor gets the key from stdin or from the configuration file, then builds
 * the widgets and fills them from an optional "|"-separated option string.
 * runButtonActionPerformed reads the crystals and stores paths and flags on the shared ScoreJava
 * runnable before starting it. calculationDone reads back the same temporary .fcc path that was
 * handed to the runnable. arm and dearm convert between 16-byte blocks and the 30-character key
 * text.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.InvalidKeyException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.SwingConstants;

/**
 * The panel uses absolute positioning, so every widget's place is the fixed rectangle given to it
 * in initComponents.
 */
public final class Score extends JPanel {
    
    /**
     * Static initialisers run in textual order, so pwd is set before loadLibrary receives it; the
     * native setGoon method depends on that library load.
     */
    private static String pwd = System.getProperty("user.dir");
    /**
     * The value returned by the library loader is kept in separator.
     */
    private static String separator = Load.loadLibrary(pwd);       // load score library
    /**
     * Owner of this panel; it supplies the frame and handles the back-to-main-menu action.
     */
    private FlexCryst flexCryst;
    private final JFrame frame;                                    // pointer to main frame
    /**
     * Shared with the scoring thread: runButtonActionPerformed writes its fields and then starts
     * it as a Thread.
     */
    private ScoreJava scoreRun;                                    // runnable for running score
    private FlexCryst0 flexCryst0;
    private File configurationFile;
    /**
     * Thirty characters of key text, either typed in or read from the configuration file;
     * showState(-500) checks it against the value derived from the MAC and the UID.
     */
    private String activationKey="";
    private ArrayList<Molecule> crystals; 
    /**
     * Set only when FlexCryst.DISPLAY holds; System.out is then rerouted through it into
     * outputArea.
     */
    MyOutputStream outputStream = null;
    private Thread scoreThread; 
    private int minimize;
    private PotentialsChooser potentialsChooser=null;     
    private String title;
    /**
     * Set when an option string is given, so runCommandline starts a run straight away.
     */
    public boolean runFromCommandline = false;
    
    // time
    public long time_initial;

    // GUI components
    private JMenuItem back;
    private JTextField crystalsOut;
    private JMenu fileMenu;
    private JMenu helpMenu;
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JTextField maxIndex;
    private JTextField maxWrite;
    private JMenuBar menuBar;
    private JCheckBox minimizeCheckBox;
    private JButton moleculeFinder;
    private JTextField moleculeTextField;
    private JTextArea outputArea;
    private JComboBox potentialsComboBox;
    private JMenuItem quit;
    private JButton resultFinder;
    private JButton runButton;
    private JScrollPane scrollPane;

    /**
     * Creates new form Score
     */
    public Score(FlexCryst flexCryst) {
        // Default size 560 by 800 with no option string; only the height is used later, because
        // setSize fixes the width at 600.
        this(flexCryst, new Dimension(560,800), null);
    } 
        
    public Score(FlexCryst flexCryst, Dimension dim, String options) {
        
        this.flexCryst=flexCryst;
        // The frame may be null (for example without a display), so every use of it below is
        // guarded.
        frame = flexCryst.frame;
        scoreRun = new ScoreJava(this);
        this.flexCryst0 = new FlexCryst0(scoreRun.getUID());
        // The UID shown in the title is the same string that dearm decodes below to key the
        // cipher.
        if (frame!=null) frame.setTitle("FlexCryst - Score, Version " + Version.getBuild() + " ("+scoreRun.getUID()+")");  

        // activation key
        try {
          configurationFile=new File(FlexCryst.LICENSE_FILE);
          // If this marker file exists, the UID is only decoded, no key is read or written and
          // showState(-500) is not called.
          if (new File("/u/devuser/.FlexCryst").exists()) {
              dearm(scoreRun.getUID());
              System.out.println("Score.java.83: Special version for devuser");
          }
          else {
            // No configuration file starts an interactive dialogue on stdin; answering 'n' to
            // either question ends the program.
            if (!configurationFile.exists()) {
              System.out.println("Configuration file does'nt exist.");
              System.out.println("You can create it now by answering the following questions.");
              byte input;
              DataInputStream dataInputStream = new DataInputStream(System.in);
              System.out.print("Should configuration file ~/FlexCryst.LICENSE_FILE be created [y/n]? ");
              // Skips carriage return, line feed and space bytes, so the first other byte is the
              // answer; end of input throws EOFException and exits through the catch below.
              input=dataInputStream.readByte(); while(input==13||input==10||input==32) input=dataInputStream.readByte();
              if(input=='n'){ System.err.println(); System.err.println("********** Score exits **********"); System.err.println(); System.exit(0);};
              System.out.print("Do you have an activation key [y/n]? ");
              input=dataInputStream.readByte(); while(input==13||input==10||input==32) input=dataInputStream.readByte();
              if(input=='n'){
                byte[] data;
                // Without a key, a request string is built: the six MAC bytes followed by UID
                // bytes 6 to 15 are encrypted with the decoded UID as the key and printed in the
                // armed 30-character form.
                data=scoreRun.mac();
                String suid=new String(scoreRun.getUID());
                byte[] uid=dearm(suid);
                byte[] data_crypt=new byte[16];
                for (int i=0;i<6;i++)data_crypt[i]=data[i];
                for (int i=6;i<16;i++)data_crypt[i]=uid[i];
                Rijndael crypt=new Rijndael();
                try {crypt.coreInit(uid,false);} catch (InvalidKeyException except){System.out.println(except);}
                byte[] data_check=new byte[16];
                crypt.coreCrypt(data_crypt,0,data_check,0);
                System.err.println(); 
                System.err.println("Sorry, for using this program you need an activation key.");
                System.err.println("For getting one please send an email to:"); 
                System.err.println("    activation@licensing.example"); 
                System.err.println(); 
                System.err.println("This email must contain the following 30 character long string"); 
                System.err.println("for identifying this version of FlexCryst"); 
                System.err.println("    "+new String(scoreRun.getUID())); 
                System.err.println(); 
                System.err.println("and the following 30 character long string"); 
                System.err.println("for identifying your computer"); 
                System.err.println("    "+arm(data_check)); 
                System.err.println(); 
                System.err.println("********** Score exits **********"); 
                System.err.println();
                System.exit(0);                   
              };
                System.out.print("Activation key: ? ");
                input=dataInputStream.readByte(); while(input==13||input==10||input==32) input=dataInputStream.readByte();
                activationKey="";
                activationKey+=(char)input;
                // The first non-blank byte plus 29 more raw bytes from System.in make up the
                // 30-character key, dashes included, which is the length arm produces.
                for (int i=1;i<30;i++) activationKey+=(char)(System.in.read());
                byte[] activationKeyField=new byte[30];
                byte[] data=scoreRun.mac();
                // Expected key block: MAC bytes fill positions 0 to 5 and are mirrored into 15
                // down to 10, and UID bytes 6 to 9 fill the middle. For example mac[0] lands in
                // positions 0 and 15 and mac[5] in 5 and 10.
                for (int i=0;i<6;i++) {activationKeyField[i]=data[i]; activationKeyField[15-i]=(byte)(data[i]);}
                byte[] uid=dearm(scoreRun.getUID());
                for (int i=6;i<10;i++) activationKeyField[i]=uid[i];
                Rijndael crypt=new Rijndael();
                try {crypt.coreInit(uid,false);} catch (InvalidKeyException except){System.out.println(except);}
                byte[] activationKeyEncryption= new byte[16];
                crypt.coreCrypt(activationKeyField,0,activationKeyEncryption,0);
                // The key is accepted only if the armed ciphertext of that block equals the typed
                // text character for character; only then is it saved, so a later start reads it
                // from the file.
                if(arm(activationKeyEncryption).equals(activationKey)) {
                  System.out.println("Activation key is ok");
                  FileWriter fileWriter = new FileWriter(configurationFile);
                  System.out.println("FlexCryst.LICENSE_FILE created");
                  String buffer = new String(activationKey);
                  fileWriter.write(buffer, 0, buffer.length());
                  fileWriter.close();
                }
                else
                  {
                    System.err.println(); 
                    System.err.println("=============================================="); 
                    System.err.println("The activation key is wrong.");
                    System.err.println("    It might be typed in incorrectly");
                    System.err.println("    or it isn't for the used hardware");
                    System.err.println("    or it isn't for the used software version.");
                    System.err.println("==============================================");
                    System.err.println(); 
                    System.exit(0);
                  };
            } else {
                // Reads exactly 30 characters; a shorter file gives the char 0xFFFF for each read
                // past the end.
                FileReader fileReader = new FileReader(configurationFile);
                for (int i=0;i<30;i++) activationKey+=(char)(fileReader.read());
            };
            // Checks the key just typed or read a second time, and exits on a mismatch.
            showState(-500);
          }
        } 
        catch (IOException except) {
            // Any I/O failure during the key handling, including end of stdin, ends the program.
            System.err.println("Score.java.231: Exception: "+except);
            System.exit(0);
        }
        
        // time
        time_initial = System.currentTimeMillis();
        System.err.println("initial time:     "+LocalDateTime.now());
      
        potentialsChooser = new PotentialsChooser();
      
        // Widgets must exist before the chooser is initialised on the combo box, the menu bar is
        // attached and help items are added to helpMenu.
        initComponents();
        
        potentialsChooser.init(potentialsComboBox);
        
        if (frame!=null) frame.getRootPane().setJMenuBar(menuBar);
        ScoreHelp help = new ScoreHelp();
	help.initMenu(helpMenu);   
        
        // The width is fixed at 600 to fit the widget bounds, whose right edge reaches x=600; the
        // height comes from the caller.
        this.setSize(600,(int)dim.getHeight());

        // --crystal=
        // --potentials=
        // --minimize=true
        // --output=
        // --maxIndex=int
        // --maxWrite=int
        // --nodisplay
        if (options!=null) 
        {
          runFromCommandline = true;
          // Options are "|"-separated, for example "--crystal=a.cif|--maxWrite=10|--nodisplay";
          // each recognised one overwrites the matching field's default.
          StringTokenizer st = new StringTokenizer(options,"|");
          try {
            String token=st.nextToken(); 
            // The loop has no exit condition of its own: every branch fetches the next token, and
            // when none is left the NoSuchElementException ends parsing. An empty string therefore
            // sets nothing.
            while (true) {
              if (token.startsWith("--crystal=")) {
                moleculeTextField.setText(token.substring(10));
                token=st.nextToken();
              } else if (token.startsWith("--potentials=")) { 
                // Three literal names select fixed combo indices: "Smith 2010" gives 0, "Smith
                // 2005" gives 1 and "Jones 1997" gives 2. Any other text is set as the editable
                // combo's item, usually a file path.
                if (token.substring(13).equals("Smith 2010"))         { potentialsComboBox.setSelectedIndex(0); token=st.nextToken();}
                else if (token.substring(13).equals("Jones 1997"))  { potentialsComboBox.setSelectedIndex(2); token=st.nextToken();}
                else if (token.substring(13).equals("Smith 2005"))   { potentialsComboBox.setSelectedIndex(1); token=st.nextToken();}
                else {potentialsComboBox.setSelectedItem(token.substring(13)); token=st.nextToken();}
              } else if (token.startsWith("--minimize=")) { 
                // Any value starting with "t", such as "true" or "t", ticks the box; anything else
                // clears it.
                minimizeCheckBox.setSelected(token.substring(11).startsWith("t"));
                token=st.nextToken();
              } else if (token.startsWith("--output=")) { 
                crystalsOut.setText(token.substring(9));
                token=st.nextToken();
              } else if (token.startsWith("--maxIndex=")) { 
                maxIndex.setText(token.substring(11));
                token=st.nextToken();
              } else if (token.startsWith("--maxWrite=")) { 
                maxWrite.setText(token.substring(11));
                token=st.nextToken();
              } else if (token.startsWith("--nodisplay")) {
                // Accepted and ignored here; the display decision comes from FlexCryst.DISPLAY.
                token=st.nextToken(); 
              } else {
                System.err.println("WARNING: parameter "+token+" unknwon. Parameter skipped."); 
                token=st.nextToken(); 
              }
            } 
          } catch (NoSuchElementException ex) {}
        }
        
        // Output is redirected only after construction, so the activation dialogue above still
        // prints to the console.
        if (FlexCryst.DISPLAY) {
            outputStream = new MyOutputStream(outputArea);
            System.setOut(new PrintStream(outputStream));   
        }
    }  
    
    public void runCommandline()
    {
      // Runs only when options were given; the null event is fine because the handler never reads
      // it.
      if (runFromCommandline) runButtonActionPerformed(null);
    }

    /**
     * Creates all widgets, wires each listener to its private handler method and places everything
     * at absolute bounds.
     */
    private void initComponents() {
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        back = new JMenuItem();
        quit = new JMenuItem();
        helpMenu = new JMenu();
        crystalsOut = new JTextField();
        runButton = new JButton();
        scrollPane = new JScrollPane();
        outputArea = new JTextArea();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        moleculeTextField = new JTextField();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        resultFinder = new JButton();
        minimizeCheckBox = new JCheckBox();
        moleculeFinder = new JButton();
        potentialsComboBox = new JComboBox<>();
        jLabel12 = new JLabel();
        jLabel8 = new JLabel();
        jLabel5 = new JLabel();
        maxIndex = new JTextField();
        jLabel1 = new JLabel();
        jLabel9 = new JLabel();
        maxWrite = new JTextField();
        jLabel11 = new JLabel();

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

        setLayout(null);

        crystalsOut.setText("./examples/output/score.cif");
        crystalsOut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                crystalsOutActionPerformed(evt);
            }
        });
        add(crystalsOut);
        crystalsOut.setBounds(300, 290, 270, 25);

        runButton.setText("Run");
        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });
        runButton.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                runButtonPropertyChange(evt);
            }
        });
        add(runButton);
        runButton.setBounds(510, 410, 90, 25);

        outputArea.setColumns(80);
        outputArea.setRows(10);
        scrollPane.setViewportView(outputArea);

        add(scrollPane);
        scrollPane.setBounds(20, 450, 570, 220);

        jLabel2.setText("Crystal description file");
        add(jLabel2);
        jLabel2.setBounds(20, 70, 119, 25);

        jLabel3.setFont(new Font("Dialog", 2, 12)); // NOI18N
        jLabel3.setText("(*.cif: convert other formats with \"convert\")");
        add(jLabel3);
        jLabel3.setBounds(20, 90, 280, 25);

        moleculeTextField.setText("./examples/benzene.cif");
        add(moleculeTextField);
        moleculeTextField.setBounds(300, 80, 270, 25);

        jLabel6.setText("Crystal Structures with Energy");
        add(jLabel6);
        jLabel6.setBounds(20, 280, 161, 25);

        jLabel7.setFont(new Font("Dialog", 2, 12)); // NOI18N
        jLabel7.setText("(*.cif, *.cssr, *.mol2, *.pdb, *.poly)");
        add(jLabel7);
        jLabel7.setBounds(20, 300, 174, 25);

        resultFinder.setText("...");
        resultFinder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resultFinderActionPerformed(evt);
            }
        });
        add(resultFinder);
        resultFinder.setBounds(570, 290, 30, 25);

        minimizeCheckBox.setText("Minimize before scoring");
        minimizeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                minimizeCheckBoxActionPerformed(evt);
            }
        });
        add(minimizeCheckBox);
        minimizeCheckBox.setBounds(20, 230, 154, 25);

        moleculeFinder.setText("...");
        moleculeFinder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                moleculeFinderActionPerformed(evt);
            }
        });
        add(moleculeFinder);
        moleculeFinder.setBounds(570, 80, 30, 25);

        potentialsComboBox.setEditable(true);
        potentialsComboBox.setFont(new Font("Dialog", 0, 12)); // NOI18N
        // Two default potential paths; the combo is editable, so any path typed in is also taken
        // as the selection.
        potentialsComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "./examples/optimize.potential.fcp", "./examples/output/optimize.potential.fcp" }));
        potentialsComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                potentialsComboBoxActionPerformed(evt);
            }
        });
        add(potentialsComboBox);
        potentialsComboBox.setBounds(300, 140, 300, 25);

        jLabel12.setFont(new Font("DejaVu Sans", 1, 13));
        jLabel12.setForeground(Color.red);
        jLabel12.setText("Input Parameters");
        add(jLabel12);
        jLabel12.setBounds(10, 30, 129, 25);

        jLabel8.setFont(new Font("DejaVu Sans", 1, 13));
        jLabel8.setForeground(new Color(0, 204, 0));
        jLabel8.setText("Output Parameters");
        add(jLabel8);
        jLabel8.setBounds(10, 260, 142, 25);

        jLabel5.setText("Potentials");
        add(jLabel5);
        jLabel5.setBounds(20, 140, 159, 25);

        maxIndex.setHorizontalAlignment(SwingConstants.RIGHT);
        maxIndex.setText("1000000");
        maxIndex.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                maxIndexActionPerformed(evt);
            }
        });
        add(maxIndex);
        maxIndex.setBounds(530, 200, 70, 25);

        jLabel1.setText("maximum number of crystals to write");
        add(jLabel1);
        jLabel1.setBounds(10, 350, 230, 15);

        jLabel9.setFont(new Font("Dialog", 2, 12)); // NOI18N
        jLabel9.setText("(*.dat, *.fcp: created by \"optimize\")");
        add(jLabel9);
        jLabel9.setBounds(20, 160, 230, 20);

        maxWrite.setHorizontalAlignment(SwingConstants.RIGHT);
        maxWrite.setText("1500");
        maxWrite.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                maxWriteActionPerformed(evt);
            }
        });
        add(maxWrite);
        maxWrite.setBounds(530, 350, 70, 25);

        jLabel11.setText("maximum number of crystals to read");
        add(jLabel11);
        jLabel11.setBounds(20, 200, 230, 15);
    }

    private void crystalsOutActionPerformed(ActionEvent evt) {
        
    }

    // start or stop threads
    private void runButtonActionPerformed(ActionEvent evt) {
          // The button text acts as the run state. "Run" or "Rerun" starts a run and switches the
          // text to "Stop". A click while it reads "Stop" matches neither branch and does nothing
          // here.
          if(runButton.getText().equals("Run")||runButton.getText().equals("Rerun")) {
              runButton.setText("Stop");
              runButton.setBackground(Color.red);  

              // moleculeReader
              MoleculeReader moleculeReader= new MoleculeReader();
              // A non-numeric maximum (to read, or to write in calculationDone) is reported and the
              // button is set back to "Rerun".
              int nMax;
              // Both maxima are parsed before any work is done; maxWrite is parsed only to check
              // it, and calculationDone parses it again.
              try {
                  nMax = Integer.valueOf(maxIndex.getText());
                  Integer.valueOf(maxWrite.getText());
              } catch (NumberFormatException e) {
                  System.out.println("ERROR: maximum number of crystals to read or write is no number");
                  runButton.setText("Rerun");
                  runButton.setBackground(Color.green);
                  return;
              }
              // At most nMax crystals are read from the file named in the text field; a null
              // result aborts below and resets the button.
              crystals = moleculeReader.read(moleculeTextField.getText(),true,true,true,nMax);
              // The checkbox is passed to the runnable as 1 or 0.
              minimize = minimizeCheckBox.isSelected()?1:0;
              scoreRun.minimize = minimize;
              scoreRun.moleculeCssr = FlexCryst.TMP_PATH+"FlexCrystMolecule.cif";

              // check if something was read
              if (crystals==null) {System.out.println("ERROR: no crystals read");runButton.setText("Rerun");runButton.setBackground(Color.green);return;}
 
              // The runnable gets the path that PotentialsChooser.fortranPotentials returns for
              // the current combo selection, not the selection itself.
              scoreRun.potentialsDat = potentialsChooser.fortranPotentials((String)potentialsComboBox.getSelectedItem());

              scoreRun.resultCssr = FlexCryst.TMP_PATH + "FlexCrystScoreResult.fcc";
              // Deleting and recreating the file leaves an empty result file at this path, so
              // output from an earlier run is gone before the new one starts. A failure to create
              // it is only logged.
              File fileResult = new File(scoreRun.resultCssr);
              fileResult.delete();

              try { 
                fileResult.createNewFile();
              } catch (IOException ex) {
                Logger.getLogger(Score.class.getName()).log(Level.SEVERE,null,ex);
              } 

              scoreRun.contacts = FlexCryst.TMP_PATH + "contacts.txt";
              scoreRun.gui = this;

              // The scoring thread is given one priority step below the calling thread (normally
              // the event thread), so the GUI stays responsive.
              Thread current = Thread.currentThread();
              scoreThread = new Thread(scoreRun);
              scoreThread.setPriority(current.getPriority()-1);
              scoreThread.start();
          } 
          else if(runButton.getText().equals("Exit"))
              System.exit(0);
    }

    /**
     * Puts the chosen output path into crystalsOut; cancelling the dialog leaves the field
     * unchanged.
     */
    private void resultFinderActionPerformed(ActionEvent evt) {
          JFileChooser fc = new JFileChooser();
          int returnVal = fc.showDialog(this,"Attach");
          if (returnVal == JFileChooser.APPROVE_OPTION) {
              File file = fc.getSelectedFile();
              crystalsOut.setText(file.getPath());
          } 
    }

    private void backActionPerformed(ActionEvent evt) {
        System.out.println("Back to FlexCryst");
          // Hands control back to the owning FlexCryst object.
          flexCryst.back();
    }

    private void quitActionPerformed(ActionEvent evt) {
          System.exit(0);
    }

    /**
     * Same as resultFinder, but fills the input crystal path.
     */
    private void moleculeFinderActionPerformed(ActionEvent evt) {
          JFileChooser fc = new JFileChooser();
          int returnVal = fc.showDialog(this,"Attach");
          if (returnVal == JFileChooser.APPROVE_OPTION) {
              File file = fc.getSelectedFile();
              moleculeTextField.setText(file.getPath());
          } 
    }

    private void potentialsComboBoxActionPerformed(ActionEvent evt) {
        potentialsChooser.actionPerformed(evt);
    }

    private void minimizeCheckBoxActionPerformed(ActionEvent evt) {
        
    }

    private void runButtonPropertyChange(PropertyChangeEvent evt) {
        
    }

    private void maxIndexActionPerformed(ActionEvent evt) {
        
    }

    private void maxWriteActionPerformed(ActionEvent evt) {
        
    }
 
    // score finished
    public void calculationDone()
    {
      // Reads the same temporary path that runButtonActionPerformed gave the runnable as
      // resultCssr.
      String filename = FlexCryst.TMP_PATH + "FlexCrystScoreResult.fcc";
      int nRead = Integer.MAX_VALUE;
      
      try {
        // read fcc-file
        crystals = new ReadFCC(filename,nRead);
        // An empty result returns here, before the viewer and the button reset, so the button
        // keeps its "Stop" text.
        if (crystals.isEmpty()){ System.err.println("601 Score.Java: crystals is empty"); return;}
      
        // sort shells after increasing energy
        Comparator<Molecule> energyComparator =
          (a,b)-> Double.compare(a.energyTotalCalc,b.energyTotalCalc);
        // Ascending total energy puts the lowest-energy structure first at index 0.
        crystals.sort(energyComparator);
      
        // delete shells with too high energy
        int max = Integer.valueOf(maxWrite.getText());
        // Removes from the end down to index max, keeping the first max entries. For example 2000
        // crystals with maxWrite 1500 removes indices 1999 to 1500; if max is at least the size,
        // nothing is removed.
        for (int i=crystals.size()-1;i>=max;i--) crystals.remove(i);

        // write result file
        MoleculeWriter moleculeWriter = new MoleculeWriter();
        // The output format is taken from the target path's extension by MoleculeWriter; the
        // field's text is used as it stands.
        moleculeWriter.write(crystals,crystalsOut.getText());
      } catch (OutOfMemoryError | IOException ex) { 
        // On running out of memory or an I/O failure, any partly written output file is deleted;
        // the in-memory list is kept for the viewer and the count.
        System.err.println("WARNING: too many crystals, crystal structures not stored."); 
        System.out.println("WARNING: too many crystals, crystal structures not stored."); 
        File file = new File(crystalsOut.getText());
        if(file.exists()) file.delete();
      }
 
      // start viewer
      if (FlexCryst.DISPLAY)
      {
        // show crystal structure, unless none is kept (a maximum of 0)
        if (!crystals.isEmpty()) {
          // The first entry is the lowest-energy structure after the sort. A maxWrite of 0 empties
          // the list, so no viewer opens.
          Molecule molecule=crystals.get(0);
          // The title gets the lattice energy rounded to one decimal, for example 123.456 becomes
          // "   G=123.5 KJ/mole"; sorting used the total energy instead.
          molecule.title+="   G="+String.format("%.1f",molecule.energyLatticeCalc)+" KJ/mole";
          // The contact list is built with the static potential held by MoleculeReader before the
          // structure is shown.
          molecule.setContactList(molecule.atoms.size(), molecule.residues, molecule.contacts, MoleculeReader.potential);
          Viewer viewer=new Viewer(molecule.title,Prediction.CONTACTS,filename,molecule);
          Thread viewerThread = new Thread(viewer);
          viewerThread.start();
        }

        // Setting "Rerun" allows the next click to start a new run.
        runButton.setText("Rerun");
        runButton.setBackground(Color.green);
      }
      
      // time
      ThreadDone threadDone = new ThreadDone();
      // Reports the time taken since the panel was built, because time_initial is set once in the
      // constructor and never reset.
      threadDone.message("Score", time_initial, FlexCryst.DISPLAY);
      
      // output
      System.err.println("result: "+crystals.size()+" most low energy structures on file "+crystalsOut.getText());
      System.out.println("result: "+crystals.size()+" most low energy structures on file "+crystalsOut.getText());
    }

    // Get the extension of a file.
    public String getFileExtension(String name) {
        
      // Returns the text after the last dot. For "a.b.cif" that is "cif"; a name with no dot gives
      // -1+1 = 0, so the whole name comes back.
      int lastPoint=name.lastIndexOf('.');
      return(name.substring(lastPoint+1));
    }
    
    // -500 checks the activation key, any other state repaints
    public void showState(float state)
    {
        // -500 is the only value with a meaning here; any other state, fractions included after
        // the int cast, just repaints.
        int tmp=(int)state;
        if (tmp==-500) {
          byte[] uid=dearm(scoreRun.getUID());
          byte[] mac=scoreRun.mac();
          int s=0;
          // Byte sums of the MAC, of the decoded key and of the UID are passed to the runnable's
          // cert before the key is compared.
          for (int i=0;i<6;i++) s+=mac[i];
          int a=0;
          byte[] activationKeyField=dearm(activationKey);
          for (int i=0;i<16;i++) a+=activationKeyField[i];
          int u=0;
          for (int i=0;i<16;i++) u+=uid[i];
          scoreRun.cert(s,a,u);
          byte[] data=new byte[16];
          for (int i=0;i<16;i++) data[i]=0;
          Rijndael crypt=new Rijndael();
          // Builds the same 16-byte block as the entry dialogue: MAC bytes at 0 to 5, mirrored at
          // 15 to 10, and UID bytes at 6 to 9. Together these cover all 16 positions.
          for (int i=0;i<6;i++) {data[i]=mac[i]; data[15-i]=data[i];}
          for (int i=6;i<10;i++) data[i]=uid[i];
          try {crypt.coreInit(uid,false);} catch (InvalidKeyException except){System.out.println(except);}
          byte[] activationKeyEncryption=new byte[16];
          crypt.coreCrypt(data,0,activationKeyEncryption,0);
          // A stored key that does not match exits the program even after it passed the entry
          // dialogue, for example when the hardware has changed.
          if(!activationKey.equals(arm(activationKeyEncryption))) {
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
          return;
        } 
        repaint();
    }
    
    // decode a 30 character key string into 16 bytes, 5 bits per letter
    public byte[] dearm(String input)
    {
      // The input must have at least 30 characters. Letter values are packed most significant bit
      // first into a 128-bit buffer, 5 bits each.
      byte[] b=new byte[16];
      int count=0;
      for (int i=0;i<16;i++) b[i]=0;
      String letters="ABCDEFGHJLMNPQRSTUVWXYZ123456789";
      // Reads character groups starting at 1, 7, 13, 19 and 25, five characters each, which skips
      // the leading letter and the dashes at 6, 12, 18 and 24. The 25 letters give 125 bits.
      for (int i=1;i<30;i+=6) {
        for(int j=i;j<i+5;j++) {
          // The alphabet has 32 letters, so each letter gives 5 bits. A character not in it gives
          // -1, and the &31 below turns that into 31, the same as '9'.
          int value=letters.lastIndexOf(input.charAt(j));
          int bcount=count/8;
          int rcount=count%8;
          // Works on a 16-bit window of the current byte and the next one, so a 5-bit value can
          // cross a byte boundary. For the last byte the lower half is 0.
          int tmp=((int)b[bcount]&0xff)<<8|(bcount<15?(int)b[bcount+1] & 0xff:0);
          // Shifts the value to the top of the window, then right by the bit offset. At count=5
          // (offset 5) it fills bits 2 to 0 of b[0] and bits 7 and 6 of b[1].
          tmp|=((value&31)<<(16-5)>>>rcount);
          if(bcount<15) b[bcount+1]=(byte)(tmp);
          b[bcount]=(byte)((tmp)>>>8);
          count+=5;
        }
      }
      // Bits 125 to 127, the low 3 bits of b[15], are not covered by the 25 letters; they come
      // from the leading letter, the part arm put there.
      b[15]|=letters.lastIndexOf(input.charAt(0))&7;
      for (int i=0; i<16 ; i++) {
        String hexString=Integer.toHexString((int)b[i]&0xff);
        while (hexString.length()<2) hexString="0"+hexString;
      }
      return b;
    }

    // encode 16 bytes as a 30 character key string, 5 bits per letter
    public String arm(byte[] data)
    {
      // Inverse of dearm, using the same 32-letter alphabet. The output is one leading letter plus
      // five groups of five letters joined by four dashes, which is 30 characters.
      String output= new String();
      String letters[]={"A","B","C","D","E","F","G","H","J","L","M","N","P","Q","R","S","T","U","V","W","X","Y","Z","1","2","3","4","5","6","7","8","9"};
      int count=0;
      for (int i=0;i<5;i++) {
        for (int j=0;j<5;j++) {
          int bcount=count/8;
          int rcount=count%8;
          // Same 16-bit window as in dearm; the lower half is 0 past the last byte of the input.
          int tmp=(0xff&(int)data[bcount])<<8|(bcount<data.length-1?0xff&(int)data[bcount+1]:0);
          // Moves the 5 bits starting at the current offset to the bottom. The 25th letter has
          // count 120, so it reads the top 5 bits of data[15].
          tmp>>>=(16-5-rcount);
          tmp&=31;
          count+=5;
          output+=letters[tmp];
        }
        if (i<4) output+="-";
      }
      // The leading letter carries the low 5 bits of data[15]; dearm uses only the lowest 3 of
      // them, the bits the groups miss.
      output=letters[(int)data[15]&31]+output;
      return output;
    }

    /**
     * Implemented in the native library loaded by the static initialiser.
     */
    public native void setGoon();
    
    /**
     * Sends System.out text into the output area once the constructor has redirected it.
     */
    class MyOutputStream extends OutputStream {
        JTextArea outputArea;
        
        public MyOutputStream(JTextArea outputArea) {
            this.outputArea = outputArea;
        }
        
        @Override
        public void write(int b) {
            // Each byte becomes its own string, using the platform's default charset, and is
            // appended straight away.
            byte[] bytes = new byte[1];  
            bytes[0] = (byte)b;
            outputArea.append(new String(bytes));
	}
    }
}
