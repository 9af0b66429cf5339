/*
 * Builds a Swing panel that collects the inputs for a potential-optimization run and starts
 * OptimizePotentialsJava on a background thread. The inputs are reference and training CIF files,
 * a crystal limit, a time limit, the step type, the atom types and the output file names. The
 * constructor first checks an activation key, reading it from the license file or asking for it on
 * the console. It then builds the components, sends System.out into the output area and parses a
 * "|"-separated option string, pressing Run when the options run out. The run button's text
 * carries the state from step to step: "Run", then "runnig step n of 4", then "Continue" (set by
 * calculationDone), then the next step or "Finished". calculationDone reads the written potential
 * table and opens Grace plot threads, showState turns numeric codes into phase, progress and
 * license actions, and arm and dearm convert between 16-byte blocks and 30-character key strings.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.security.InvalidKeyException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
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

public class OptimizePotentials extends JPanel
{
  /**
   * Owning application; its frame gets the title and menu bar, and the Back menu item calls its
   * back().
   */
  private FlexCryst          flexCryst       = null;
  /**
   * Worker runnable shared by every step; a new Thread wraps it each time, and it also supplies
   * the UID and MAC bytes used by the key checks.
   */
  private OptimizePotentialsJava  optimizePotentialsRun;
  /**
   * Thread of the step now running; replaced each time Run or Continue starts a step.
   */
  private Thread             optimizePotentialsThread;
  /**
   * Set only in the cif branch of the run handler, to the fixed temporary molecule file, and
   * handed to the worker as both crystal filenames.
   */
  private String             crystalsFilename;
  private File               configurationFile;
  /**
   * Thirty characters taken from the license file or the console; showState(-500) compares it with
   * the armored encrypted block and exits on a mismatch.
   */
  private String             activationKey   = new String();
  /**
   * Changed only by showState codes -520 to -523, and decides whether a plain positive value sets
   * the progress maximum or the progress value.
   */
  private int                phase;                         //0 Setup, 1 minimierung running, 2 size ok, 3 run ends
  /**
   * Total iteration count, recorded when showState receives a value in phase 2.
   */
  public int                 iterations;
  /**
   * Wall-clock start in milliseconds, taken after the key check and later passed to ThreadDone for
   * the elapsed-time report.
   */
  public long                time_initial;
  private JFrame             frame;
  /**
   * Ten columns by ceil(n/10) rows; atom type k sits at [k % 10][k / 10]. With 25 types there are
   * 3 rows and type 13 is at [3][1]; cells past the last type stay null.
   */
  private JToggleButton[][]  atomTypes       = new JToggleButton[10][(AtomTables.shortAtomTypes.length + 9) / 10];
  /**
   * One '0' or '1' per atom type in AtomTables order, turned into a String for the worker when a
   * run starts.
   */
  private char[]             selectedTypes   = new char[AtomTables.shortAtomTypes.length];
  /**
   * Set by --potential_type and used directly as the combo-box index; an unknown name falls back
   * to 0.
   */
  private int		     p_potentialType = 0; /* 
		0 = vdW
		1 = tabelled
		2 = Fit
		3 = series
		*/
  private int                linecount;
  /**
   * Shared between getLine and calculationDone, which must assign it before calling getLine.
   */
  BufferedReader 	     reader          = null;
  private String 	     s;
  private StringTokenizer    st;
  private String 	     token;
  /**
   * calculationDone opens plot windows only while this is null.
   */
  Grace 		     grace           = null;
  /**
   * Receives everything written to System.out after construction and puts it into outputArea.
   */
  private MyOutputStream     outputStream;
   private static String pwd;

      

  /**
   * Runs once when the class is initialized, so Load.loadLibrary has run before any constructor
   * code calls into the worker.
   */
  static
  {
    Load.loadLibrary(pwd);
  }

  /**
   * Creates the optimize-potentials panel
   */
  public OptimizePotentials(FlexCryst flexCryst, Dimension dim, String options)
  {
    this.flexCryst = flexCryst;
    frame          = flexCryst.frame;
    optimizePotentialsRun = new OptimizePotentialsJava(this);		
    // The new FlexCryst0 is not kept, so only the effects of its constructor matter.
    new FlexCryst0(optimizePotentialsRun.getUID());
    if(frame != null)
    {
      frame.setTitle("FlexCryst - OPTIMIZE_POTENTIALS, Version " + Version.getBuild());
      // Closing the window ends the whole JVM.
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
    try
    {
      configurationFile = new File(FlexCryst.LICENSE_FILE);
      // When this marker file exists, both the console key dialog and the showState(-500) check
      // are skipped, and the bytes returned by dearm are not used.
      File configurationFile1  = new File("/u/devuser/.FlexCryst");
      if(configurationFile1.exists())
      {
        dearm(optimizePotentialsRun.getUID());
        System.out.println("OptimizePotentials.java.66: Special version for Alex");
      }
      else
      { 
        // Without a license file the key is obtained through a console dialog; with one, its first
        // 30 characters are taken as the key.
        if(!configurationFile.exists())
        {
          System.out.println("Configuration file does'nt exist.");
          System.out.println("You can create it now by answering the following questions.");

          // Reads raw bytes from standard input; later lines also read from System.in directly,
          // and both sources take bytes from the same stream in order.
          DataInputStream dataInputStream = new DataInputStream(System.in);
          byte b;

          System.out.print("Should configuration file ~/FlexCryst.LICENSE_FILE be created [y/n]? ");
          b = dataInputStream.readByte();
          // Skips CR, LF and spaces so that the newline left over from an earlier answer is not
          // taken as the answer.
          while(b == 0x0d || b == 0x0a || b == ' ' )
          {
            b = dataInputStream.readByte();
          }
          // Only a lowercase 'n' exits; every other byte counts as yes.
          if(b == 'n')
          {
            System.err.println();
            System.err.println("********** OptimizePotentials exits **********");
            System.err.println();
            System.exit(0);
          }
               
          System.out.print("Do you have an activation key [y/n]? ");
          b = dataInputStream.readByte();
          while (b == 0x0d || b == 0x0a || b == ' ') b = dataInputStream.readByte();
          // A lowercase 'n' prints the two identification strings and exits; any other answer goes
          // on to read the key.
          if (b == 'n')
          {
            byte[] macAddress = optimizePotentialsRun.mac();
            String suid = optimizePotentialsRun.getUID();
            byte[] uid = dearm(suid);
            // The 16-byte block holds the first 6 MAC bytes followed by bytes 6 to 15 of the
            // decoded UID; it is encrypted under the UID and armored into the machine string.
            // mac() must return at least 6 bytes.
            byte[] data = new byte[16];
            System.arraycopy(macAddress, 0, data, 0, 6);
            System.arraycopy(uid, 6, data, 6, 10);
            Rijndael crypt = new Rijndael();
            try {
              // The 16-byte decoded UID is the cipher key; a failed init is only printed and
              // execution continues.
              crypt.coreInit(uid, false );
            }
            catch (InvalidKeyException e) 
            {
              System.out.println(e);
            }
            byte[] encrypted = new byte[16];
            crypt.coreCrypt(data, 0, encrypted, 0);
            System.err.println();
            System.err.println("Sorry, for using this program you need an activation key.");
            System.err.println("For getting one please send an email to:");
            System.err.println("    activation@vendor.example");
            System.err.println();
            System.err.println("This email must contain the following 30 character long string");
            System.err.println("for identifying this version of FlexCryst");
            System.err.println("    " + optimizePotentialsRun.getUID());
            System.err.println();
            System.err.println("and the following 30 character long string");
            System.err.println("for identifying your computer");
            // arm always yields 30 characters: one prefix character, 25 code characters and 4
            // dashes.
            System.err.println("    " + arm(encrypted));
            System.err.println();
            System.err.println("********** OptimizePotentials exits **********");
            System.err.println();
            System.exit(0);
          }
          System.out.print("Activation key: ? ");

          // Takes the first non-blank byte and then exactly 29 more raw bytes, so the key must be
          // typed as 30 characters, dashes included, with nothing in between.
          b = dataInputStream.readByte();
          activationKey = "";
          while (b == 0x0d || b == 0x0a || b == ' ') b = dataInputStream.readByte();
          activationKey += (char) b;
          for (int i = 1; i < 30; i++) activationKey += (char) System.in.read();
          // The expected block puts each MAC byte at both i and 15 - i, so MAC byte 0 lands at 0
          // and 15 and MAC byte 5 at 5 and 10. Bytes 6 to 9 come from the UID, and only the first
          // 16 of the 30 bytes are encrypted.
          byte[] x = new byte[30];
          byte[] macAddress = optimizePotentialsRun.mac();
          for (int i = 0; i < 6; i++) 
          {
            x[i] = macAddress[i];
            x[15 - i] = macAddress[i];
          }
          byte[] uid = dearm(optimizePotentialsRun.getUID());
          System.arraycopy(uid, 6, x, 6, 4);
          Rijndael crypt = new Rijndael();
          try 
          {
            crypt.coreInit(uid, false );
          }
          catch (InvalidKeyException e)
          {
            System.out.println(e);
          }
          byte[] encrypted = new byte[16];
          crypt.coreCrypt(x, 0, encrypted, 0);
          // A matching key is written to the license file, so the next start reads it instead of
          // asking again.
          if(arm(encrypted).equals(activationKey))
          {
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
          }
        }
        else
        {
          // Reads exactly 30 characters with no line ending expected.
          FileReader fileReader = new FileReader(configurationFile);
          for(int i = 0; i < 30; i++) activationKey += (char)fileReader.read();
        }
        // Re-derives the expected block and exits unless the key matches; this runs both for a
        // newly typed key and for one read from the file.
        showState(-500);
      }
    }
    catch(IOException e)
    {
      System.err.println("OptimizePotentials.java.214: Exception: " + e);
      System.exit(0);
    }
    time_initial = System.currentTimeMillis();
    System.err.println("initial time:     " + LocalDateTime.now());
    
    // Every atom type starts deselected, matching the toggle buttons created in initComponents.
    for (int i = 0; i < AtomTables.shortAtomTypes.length; i++) selectedTypes[i] = '0';
    // The PotentialsChooser instance is not kept.
    new PotentialsChooser();
    // The components must exist before the menu bar is attached and before the options below write
    // into the text fields.
    initComponents();
    if (frame != null) frame.getRootPane().setJMenuBar(menuBar);
    OptimizePotentialsHelp optimizePotentialsHelp = new OptimizePotentialsHelp();
    optimizePotentialsHelp.initMenu(helpMenu);
    setSize(600, (int) dim.getHeight());
    outputStream = new MyOutputStream(outputArea);
    // From here on, output of this class and of the worker goes to outputArea; the console prompts
    // above went to the real standard output.
    System.setOut(new PrintStream(outputStream));
    if(options != null)
    { 
      // For "--crystals=a.cif|--atom_types=C|H|--timeout=2", the crystals field gets a.cif, C and
      // H are selected, and the atom-type loop stops at "--timeout=2" because it starts with "-".
      // An empty string throws at once and so starts a run with the default fields; a null string
      // starts nothing.
      StringTokenizer args = new StringTokenizer(options, "|");
      try
      {
        String token = args.nextToken();
        // Every branch advances token. The loop ends only when nextToken runs out, and the catch
        // below then starts the run automatically.
        parseArguments: while (true)
        {
          if (token.startsWith("--nodisplay"))
          {
            FlexCryst.DISPLAY = false;
            token = args.nextToken();
          }
          else if (token.startsWith("--max_crystals=")) 
          {
            // Each substring offset equals the length of its option prefix, for example 15 for
            // "--max_crystals=".
            maxCrystalsTextField.setText(token.substring(15));     
	    token = args.nextToken();
	  }			
          else if (token.startsWith("--crystals=")) 
          {
            System.out.println("Training set (input): " + token.substring(11));
            crystalStructureTextField.setText(token.substring(11));
 	    token = args.nextToken();
	  }
          else if (token.startsWith("--timeout=")) 
          {
            maximalComputeTimeField.setText(token.substring(10) );
 	    token = args.nextToken();
	  }	
          else if (token.startsWith("--potential_type=")) 
          {
	    // Maps each name to the combo-box index used for the step choice.
	    switch(token.substring(17))
            {
	      case "vdW":        p_potentialType = 0; break;
	      case "tabelled":   p_potentialType = 1; break;
	      case "Fit":        p_potentialType = 2; break;
	      case "series":     p_potentialType = 3; break;
	      default:           p_potentialType = 0; break;
            }
            potentialTypeComboBox.setSelectedIndex(p_potentialType);
 	    token = args.nextToken();
	  }
          else if (token.startsWith("--structure_vectors=")) 
          { 
	    analyticalInTextField.setText(token.substring(20));
 	    token = args.nextToken();
	  }	    
          else if (token.startsWith("--potential_flexcryst=")) 
          {
	    System.out.println("Potential (input/output): " + token.substring(22));
	    potentialTextField.setText(token.substring(22));
 	    token = args.nextToken();
	  }	    
          else if (token.startsWith("--atom_types=")) 
          {
	    // The text after "=" is the first type name, and each following token not starting with
	    // "-" is another one. When a list ends the option string, nextToken throws and the run
	    // starts.
	    token = token.substring(13);
	    do
            { 
              int atomTypeNumber; 
              // Linear search for an exact, case-sensitive match in the short type names.
              for (atomTypeNumber = 0;
                   atomTypeNumber < AtomTables.shortAtomTypes.length && !token.equals(AtomTables.shortAtomTypes[atomTypeNumber]);
                   atomTypeNumber++) ;
              if (atomTypeNumber == AtomTables.shortAtomTypes.length)
              {
                System.err.println("WARNING: atom type " + token + " unknown. Atom type skipped.");
              }
              else
              {
                selectedTypes[atomTypeNumber] = '1';
                // Selecting the button keeps the grid in step with selectedTypes; its action
                // listener is not fired by setSelected.
                atomTypes[atomTypeNumber % 10][atomTypeNumber / 10].setSelected(true);
              }
              token = args.nextToken();
	    }
            while (token != null && !token.startsWith("-"));
	    // The token already holds the next option, so the loop restarts without reading another
	    // one.
	    continue parseArguments;
	  }
          else if (token.startsWith("--potential_table=")) 
          {
	    analyticalOutTextField.setText(token.substring(18));
 	    token = args.nextToken();
	  }	    
          else
          {
            // An unknown token is reported and skipped; parsing goes on with the next one.
            System.err.println("WARNING: parameter " + token + " unknwon. Parameter skipped.");
            token = args.nextToken();
          }
        }
      }
      catch (NoSuchElementException e)
      {
        System.err.println("No more arguments");
        System.err.flush();
        // Reached whenever the option tokens run out, so the string always ends in an automatic
        // press of Run.
        runButton.doClick();
      }
    }    
  }    
  
  /**
   * Decodes a 30-character key string into 16 bytes. Each character is a 5-bit index into a
   * 32-symbol alphabet. The characters at positions 1-5, 7-11, 13-17, 19-23 and 25-29 (skipping
   * the dashes at 6, 12, 18 and 24) give 125 bits, packed most-significant first. The prefix
   * character then fills the remaining 3 low bits of the last byte.
   */
  public static byte[] dearm(String f)
  {
    byte[] x = new byte[16];
    int ii = 0;
    for(int i = 0; i < 16; i++) x[i] = (byte)0;
    String letters = "ABCDEFGHJLMNPQRSTUVWXYZ123456789";
    for(int es = 1; es < 30; es += 6)for(int jj = es; jj < es + 5; jj++)
    {
      // A character outside the alphabet, lowercase included, gives -1, whose low five bits (31)
      // make it decode like '9'.
      int n = letters.lastIndexOf(f.charAt(jj));
      int bi = ii / 8;
      int ri = ii % 8;
      // Works on a 16-bit window of bytes bi and bi+1. Shifting by 11 - ri puts the five bits at
      // window bits ri..ri+4 counted from the top. For ii = 5 (bi 0, ri 5), the value fills the
      // last 3 bits of x[0] and the first 2 bits of x[1].
      int tmp = (((int)(x[bi]) & 0xff) << 8) |
                 (bi < 15 ? ((int)(x[bi + 1]) & 0xff) : 0);
      tmp |= (n & 0x1f) << (11 - ri);
      if(bi < 15) x[bi + 1] = (byte)tmp;
      x[bi] = (byte)(tmp >>> 8);
      ii += 5;
    }
    // Bits 125-127 are left free by the 25 groups and take the low three bits of the prefix
    // character.
    x[15] |= letters.lastIndexOf(f.charAt(0)) & 7;
    for(int i = 0; i < 16; i++) 
    {
      String s = Integer.toHexString((int)(x[i]) & 0xff);
      while(s.length() < 2) s = "0" + s;
    } 
    return x;
  }

  /**
   * Encodes at least 16 bytes as a 30-character key string. It reads 25 five-bit groups
   * most-significant first from the first 125 bits and writes them as 5 blocks of 5 symbols joined
   * by dashes. It then puts the symbol for the low five bits of x[15] in front.
   */
  public static String arm(byte[] x)
  {
    int ii = 0;
    String f = new String();
    String y[] = { "A", "B", "C", "D", "E", "F", "G", "H", "J", "L", "M", "N", "P", "Q", "R",
                   "S", "T", "U", "V", "W", "X", "Y", "Z", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    for(int kk = 0; kk < 5; kk++)	
    { 
      for(int jj = 0; jj < 5; jj++) 
      {
	int bi = ii / 8;
	int ri = ii % 8;
	int n = (((int)(x[bi]) & 0xff) << 8);
	// The byte after the last one is read as 0, so the window never runs past the array.
	n |= (bi < x.length - 1 ? ((int)(x[bi + 1]) & 0xff) : 0);
	n >>>= (11 - ri);
	n &= 0x1f;
	ii += 5;
	f += y[n];
      }
      if(kk < 4) f += "-";
    }
    // The prefix is added last, which gives the 1 + 25 + 4 = 30 character layout that dearm
    // expects.
    f = y[x[15] & 0x1f] + f;
    return f;
  }

  /**
   * Creates every widget, gives it absolute bounds on a null layout, sets the default values and
   * connects each listener to its handler.
   */
  private void initComponents()
  {
    menuBar = new JMenuBar();
    jMenu1 = new JMenu();
    back = new JMenuItem();
    quit = new JMenuItem();
    helpMenu = new JMenu();
    minimizationProgressBar = new JProgressBar();
    jInternalFrame1 = new JInternalFrame();
    crystalStructureTextField = new JTextField();
    jLabel1 = new JLabel();
    jLabel3 = new JLabel();
    crystalFinderButton = new JButton();
    jLabel5 = new JLabel();
    analyticalInFinderButton = new JButton();
    maxCrystalsTextField = new JTextField();
    jLabel9 = new JLabel();
    jPanel1 = new JPanel();
    analyticalOutFinderButton = new JButton();
    analyticalOutTextField = new JTextField();
    runButton = new JButton();
    analyticalInTextField = new JTextField();
    potentialTypeComboBox = new JComboBox<String>();
    jLabel6 = new JLabel();
    jLabel7 = new JLabel();
    potentialTextField = new JTextField();
    jLabel8 = new JLabel();
    jLabel13 = new JLabel();
    jLabel12 = new JLabel();
    potentialFinderButton = new JButton();
    jLabel14 = new JLabel();
    maximalComputeTimeField = new JTextField();
    jLabel16 = new JLabel();
    jLabel18 = new JLabel();
    jLabel19 = new JLabel();
    jScrollPane2 = new JScrollPane();
    outputArea = new JTextArea();
    jLabel11 = new JLabel();
    jLabel15 = new JLabel();
    crystalStructureTextField1 = new JTextField();
    refTextField = new JTextField();
    jLabel2 = new JLabel();
    crystalFinderButton1 = new JButton();

    jMenu1.setText("MainMenu");

    back.setText("Back to FlexCryst");
    back.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        backActionPerformed(evt);
      }
    });

    jMenu1.add(back);

    quit.setText("Quit");
    quit.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        quitActionPerformed(evt);
      }
    });

    jMenu1.add(quit);

    menuBar.add(jMenu1);

    helpMenu.setText("Help");
    menuBar.add(helpMenu);

    jInternalFrame1.setVisible(true);

    // With the null layout, components are placed only by their setBounds calls, and the panel's
    // size comes from setSize in the constructor.
    setPreferredSize(new Dimension(0, 0));
    setLayout(null);

    crystalStructureTextField.setText("./examples/c_h.cif");
    crystalStructureTextField.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        crystalStructureTextFieldActionPerformed(evt);
      }
    });

    add(crystalStructureTextField);
    crystalStructureTextField.setBounds(310, 60, 290, 30);

    jLabel1.setText("Training Set (*.cif)");
    add(jLabel1);
    jLabel1.setBounds(30, 70, 270, 15);

    jLabel3.setFont(new Font("Dialog", 1, 14));
    jLabel3.setForeground(new Color(0, 204, 0));
    jLabel3.setText("Output Parameters");
    add(jLabel3);
    jLabel3.setBounds(20, 540, 122, 17);

    crystalFinderButton.setText("...");
    crystalFinderButton.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        crystalFinderButtonActionPerformed(evt);
      }
    });

    add(crystalFinderButton);
    crystalFinderButton.setBounds(600, 60, 30, 30);

    jLabel5.setFont(new Font("DejaVu Serif", 2, 12));
    jLabel5.setText("written to temporary directory");
    add(jLabel5);
    jLabel5.setBounds(40, 570, 270, 15);

    analyticalInFinderButton.setText("...");
    analyticalInFinderButton.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        analyticalInFinderButtonActionPerformed(evt);
      }
    });

    add(analyticalInFinderButton);
    analyticalInFinderButton.setBounds(600, 480, 30, 30);

    // Parsed with Integer.parseInt when Run is pressed; text that is not an integer throws inside
    // the event handler.
    maxCrystalsTextField.setText("5000");
    maxCrystalsTextField.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        maxCrystalsTextFieldActionPerformed(evt);
      }
    });

    add(maxCrystalsTextField);
    maxCrystalsTextField.setBounds(310, 120, 70, 30);

    jLabel9.setFont(new Font("Dialog", 1, 14));
    jLabel9.setText("Warnings and Information");
    add(jLabel9);
    jLabel9.setBounds(20, 620, 270, 17);

    jPanel1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
    jPanel1.setLayout(null);

    // Fills the grid row by row; in a partial last row the cells past the type count stay null.
    for(int y = 0; y < (AtomTables.shortAtomTypes.length + 9) / 10; y++) for(int x = 0; x < 10; x++)
    {
      if (10 * y + x < AtomTables.shortAtomTypes.length)
      {
        atomTypes[x][y] = new JToggleButton();
        jPanel1.add(atomTypes[x][y]);
        // Columns are 60 px wide and rows 20 px high inside jPanel1.
        atomTypes[x][y].setBounds(x * 60 + 1, y * 20 + 5, 58, 20);
        atomTypes[x][y].setText(AtomTables.shortAtomTypes[y * 10 + x]);
        // Every toggle shares one handler, which finds the atom type from the button's text.
        atomTypes[x][y].addActionListener(new ActionListener()
        {

          public void actionPerformed(ActionEvent evt)
          {
            jToggleButtonActionPerformed(evt);
          }
        });
      }
    }

    add(jPanel1);
    jPanel1.setBounds(30, 180, 600, 280);

    analyticalOutFinderButton.setText("...");
    analyticalOutFinderButton.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        analyticalOutFinderButtonActionPerformed(evt);
      }
    });

    add(analyticalOutFinderButton);
    analyticalOutFinderButton.setBounds(600, 560, 30, 30);

    analyticalOutTextField.setText("optimize.potential.dat");
    analyticalOutTextField.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        analyticalOutTextFieldActionPerformed(evt);
      }
    });

    add(analyticalOutTextField);
    analyticalOutTextField.setBounds(310, 560, 290, 30);

    runButton.setText("Run");
    runButton.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        runButtonActionPerformed(evt);
      }
    });

    add(runButton);
    runButton.setBounds(470, 600, 160, 30);

    analyticalInTextField.setText("structure_vectors.dat");
    analyticalInTextField.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        analyticalInTextFieldActionPerformed(evt);
      }
    });

    add(analyticalInTextField);
    analyticalInTextField.setBounds(310, 480, 290, 30);

    // The first four entries follow p_potentialType codes 0 to 3, and the run passes the selected
    // index + 1 as the step. "series expansion" (index 3) therefore becomes step 4.
    potentialTypeComboBox.setModel(new DefaultComboBoxModel<String>(new String[] 
    {"Radial Distribution Functions", "tabelled Potentials", "Fit series to tabelled potentials ",
     "series expansion", " "      } ) );
    potentialTypeComboBox.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        potentialTypeComboBoxActionPerformed(evt);
      }
    });

    add(potentialTypeComboBox);
    potentialTypeComboBox.setBounds(310, 90, 310, 30);

    jLabel6.setText("Struture Vectors");
    add(jLabel6);
    jLabel6.setBounds(30, 490, 270, 15);

    jLabel7.setText("hours");
    add(jLabel7);
    jLabel7.setBounds(580, 130, 50, 15);

    potentialTextField.setText("./examples/output/optimize.potential.fcp");
    potentialTextField.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        potentialTextFieldActionPerformed(evt);
      }
    });

    add(potentialTextField);
    potentialTextField.setBounds(310, 520, 290, 30);

    jLabel8.setText("Potential as FlexCryst-format");
    add(jLabel8);
    jLabel8.setBounds(30, 520, 270, 15);

    jLabel13.setFont(new Font("Dialog", 1, 14));
    jLabel13.setForeground(Color.red);
    jLabel13.setText("Input Parameters");
    add(jLabel13);
    jLabel13.setBounds(10, 10, 111, 17);

    jLabel12.setFont(new Font("Dialog", 1, 14));
    jLabel12.setForeground(new Color(255, 102, 0));
    jLabel12.setText("Input/Output Parameters");
    add(jLabel12);
    jLabel12.setBounds(20, 470, 160, 17);

    potentialFinderButton.setText("...");
    potentialFinderButton.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        potentialFinderButtonActionPerformed(evt);
      }
    });

    add(potentialFinderButton);
    potentialFinderButton.setBounds(600, 520, 30, 30);

    jLabel14.setText("Choose the step of optimization");
    add(jLabel14);
    jLabel14.setBounds(30, 100, 270, 15);

    // Hours, as the label says; parsed with Float.parseFloat into the worker's max_time.
    maximalComputeTimeField.setText(".1");
    maximalComputeTimeField.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        maximalComputeTimeFieldActionPerformed(evt);
      }
    });

    add(maximalComputeTimeField);
    maximalComputeTimeField.setBounds(520, 120, 50, 30);

    jLabel16.setText("CPU time limit");
    add(jLabel16);
    jLabel16.setBounds(420, 130, 110, 15);

    jLabel18.setText("Maximum Number of Crystal Structures");
    add(jLabel18);
    jLabel18.setBounds(30, 130, 270, 20);

    jLabel19.setText("Select  desired atom types");
    add(jLabel19);
    jLabel19.setBounds(200, 160, 230, 15);

    // Target of the redirected System.out stream.
    outputArea.setColumns(80);
    outputArea.setRows(10);
    jScrollPane2.setViewportView(outputArea);

    add(jScrollPane2);
    jScrollPane2.setBounds(40, 640, 590, 140);

    jLabel11.setText("Potential as Table");
    add(jLabel11);
    jLabel11.setBounds(30, 560, 270, 15);

    jLabel15.setFont(new Font("DejaVu Serif", 2, 12));
    jLabel15.setText("written to temporary directory");
    add(jLabel15);
    jLabel15.setBounds(40, 500, 270, 15);

    crystalStructureTextField1.setText("./examples/c_h.cif");
    crystalStructureTextField1.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        crystalStructureTextField1ActionPerformed(evt);
      }
    });

    add(crystalStructureTextField1);
    crystalStructureTextField1.setBounds(310, 60, 290, 30);

    refTextField.setText("./examples/referenceSet.cif");
    refTextField.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        refTextFieldActionPerformed(evt);
      }
    });

    add(refTextField);
    refTextField.setBounds(310, 30, 290, 30);

    jLabel2.setText("Reference Set (*.cif)");
    add(jLabel2);
    jLabel2.setBounds(30, 40, 270, 15);

    crystalFinderButton1.setText("...");
    crystalFinderButton1.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        crystalFinderButton1ActionPerformed(evt);
      }
    });

    add(crystalFinderButton1);
    crystalFinderButton1.setBounds(600, 30, 30, 30);

  }                        

  /**
   * Records a toggle's state in selectedTypes. getSelectedObjects returns null when the button is
   * not selected, which is stored as '0'. Every button's text comes from the type table, so the
   * search always finds an index.
   */
  private void jToggleButtonActionPerformed(ActionEvent evt)
  {                                                 
    int i = 0;
    JToggleButton source = (JToggleButton)evt.getSource();
    String name = source.getText();
    for(i = 0; i < AtomTables.shortAtomTypes.length && !name.equals(AtomTables.shortAtomTypes[i]); i++);
    if(source.getSelectedObjects() == null) selectedTypes[i] = '0';
    else selectedTypes[i] = '1';
  }                                                

  /**
   * Returns the text after the last '.', or the whole name when there is no dot: "a/b.cif" gives
   * "cif" and "data" gives "data". The check is case-sensitive, so ".CIF" is rejected by the run
   * handler.
   */
  public String getFileExtension(String filename) 
  {
    int lastPoint = filename.lastIndexOf('.');
    return  filename.substring(lastPoint + 1);
  }    

  /**
   * Dispatches on the button text. "Run" copies the inputs and starts step 1 or later. "Continue"
   * starts the next step or finishes after step 4. Any other text with a step of at most 4 only
   * recolors the button.
   */
  private void runButtonActionPerformed(ActionEvent evt)
  {                                          
    runButton.setFocusPainted(false);
    if(runButton.getText().equals("Run"))
    {
      int nMax = Integer.parseInt(maxCrystalsTextField.getText());
      String filename;
      filename = crystalStructureTextField.getText();
      MoleculeReader moleculeReader = new MoleculeReader();
      switch(getFileExtension(filename))
      {
        case "cif":
        {
          String filenameRef;
          filenameRef = refTextField.getText();
          // The reference set, cut to nMax structures, is written to references.cif in the
          // temporary directory before the training set is read.
          ArrayList<Molecule> crystals = moleculeReader.read(filenameRef, true, true, true, nMax); 
          MoleculeWriter moleculeWriter = new MoleculeWriter();
          moleculeWriter.write(crystals, FlexCryst.TMP_PATH + "references.cif");
          crystals = moleculeReader.read(filename, true, true, true, nMax); 
          crystalsFilename = FlexCryst.TMP_PATH + "FlexCrystMolecule.cif";
          break;
        }
        // A name without a lowercase cif extension marks the field red and starts nothing.
        default:
        System.out.println("ERROR Input file " + filename + " has wrong extension (OptimizePotenials.java).");
        System.err.println("ERROR Input file " + filename + " has wrong extension (OptimizePotenials.java).");
        crystalStructureTextField.setForeground(Color.red);
        runButton.setBackground(Color.green);
        return;
      }

      Thread current = Thread.currentThread();
      // All worker fields are set before the thread starts, and the worker reads them on its own
      // thread.
      optimizePotentialsRun.max_time = Float.parseFloat(maximalComputeTimeField.getText());
      optimizePotentialsRun.crystalDescriptionFilename = crystalsFilename;
      optimizePotentialsRun.crystalsFilename         = crystalsFilename;
      // A name from the file chooser is absolute and is taken as it is.
      optimizePotentialsRun.analyticalOutFilename      = (new File(analyticalOutTextField.getText()).isAbsolute() ? "" : FlexCryst.TMP_PATH) + analyticalOutTextField.getText();
      optimizePotentialsRun.analyticalInFilename       = analyticalInTextField.getText();
      optimizePotentialsRun.filenameOfMolecule       = crystalStructureTextField.getText();
      optimizePotentialsRun.errornousCrystalStructures = potentialTextField.getText();
      optimizePotentialsRun.desiredPotentialType           = potentialTypeComboBox.getSelectedIndex() + 1;
      optimizePotentialsRun.temporaryDirectory       = FlexCryst.TMP_PATH;
      optimizePotentialsRun.gui                      = this;
      optimizePotentialsRun.selectedTypes            = new String(selectedTypes);
      runButton.setBackground(Color.gray);
      runButton.setText("runnig step " + optimizePotentialsRun.desiredPotentialType + " of 4");
      optimizePotentialsThread = new Thread(optimizePotentialsRun);
      // The worker runs one priority level below the thread that pressed the button.
      optimizePotentialsThread.setPriority(current.getPriority() - 1);
      optimizePotentialsThread.start();
    }
    else if(runButton.getText().equals("Continue") && optimizePotentialsRun.desiredPotentialType >= 4)
    {
      optimizePotentialsRun.desiredPotentialType++;
      runButton.setBackground(Color.green);
      runButton.setText("Finished");
    }
    else if(runButton.getText().equals("Continue") && optimizePotentialsRun.desiredPotentialType < 4)
    {
      optimizePotentialsRun.desiredPotentialType++;
      runButton.setBackground(Color.gray);
      runButton.setText("runnig step " + optimizePotentialsRun.desiredPotentialType + " of 4");
      optimizePotentialsThread = new Thread(optimizePotentialsRun);
      optimizePotentialsThread.start();
    }      
    else if(optimizePotentialsRun.desiredPotentialType <= 4)
    {
      runButton.setText("Patience!!!");
      int R = (int)(Math.random() * 256.);
      int G = (int)(Math.random() * 256.);
      int B = (int)(Math.random() * 256.);
      Color randomColor = new Color(R, G, B);
      runButton.setBackground(randomColor);
    }
  }                                         

  private void crystalFinderButtonActionPerformed(ActionEvent evt)
  {                                               
    // Each file-chooser button copies the chosen path into its field; a cancelled dialog leaves
    // the field unchanged.
    JFileChooser fc = new JFileChooser();
    int returnVal = fc.showDialog(this, "Attach");
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      File file = fc.getSelectedFile();
      crystalStructureTextField.setText(file.getPath());
      crystalStructureTextFieldActionPerformed(null);
    }
  }                                              

  private void crystalStructureTextFieldActionPerformed(ActionEvent evt)
  {                                                  
  }                                                 

  private void analyticalInFinderButtonActionPerformed(ActionEvent evt)
  {                                                     
    JFileChooser fc = new JFileChooser();
    int returnVal = fc.showDialog(this, "Attach");
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      File file = fc.getSelectedFile();
      analyticalInTextField.setText(file.getPath());
      analyticalInTextFieldActionPerformed(null);
    }
  }                                                    

  private void analyticalInTextFieldActionPerformed(ActionEvent evt)
  {                                                 
  }                                                

  private void analyticalOutFinderButtonActionPerformed(ActionEvent evt)
  {                                                         
    JFileChooser fc = new JFileChooser();
    int returnVal = fc.showDialog(this, "Attach");
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      File file = fc.getSelectedFile();
      analyticalOutTextField.setText(file.getPath());
      analyticalOutTextFieldActionPerformed(null);
    }
  }                                                        

  private void analyticalOutTextFieldActionPerformed(ActionEvent evt)
  {                                                 
  }                                                

  private void backActionPerformed(ActionEvent evt)
  {                                     
    // This text appears in outputArea, since System.out was redirected in the constructor.
    System.out.println("Back to FlexCryst");
    flexCryst.back();
  }                                    

  private void quitActionPerformed(ActionEvent evt)
  {                                    
    System.exit(0);
  }                                    

  private void maxCrystalsTextFieldActionPerformed(ActionEvent evt)
  {                                                 
  }                                                

  private void potentialTypeComboBoxActionPerformed(ActionEvent evt)
  {                                                    
  }                                                   

  private void potentialTextFieldActionPerformed(ActionEvent evt)
  {                                                  
  }                                                 

  private void maximalComputeTimeFieldActionPerformed(ActionEvent evt)
  {                                                        
  }                                                       

  private void potentialFinderButtonActionPerformed(ActionEvent evt)
  {                                                  
    JFileChooser fc = new JFileChooser();
    int returnVal = fc.showDialog(this, "Attach");
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      File file = fc.getSelectedFile();
      potentialTextField.setText(file.getPath());
      potentialTextFieldActionPerformed(null);
    }
  }                                                 

  private void crystalStructureTextField1ActionPerformed(ActionEvent evt)
  {                                                           
  }                                                          

  private void refTextFieldActionPerformed(ActionEvent evt)
  {                                         
  }                                        

  private void crystalFinderButton1ActionPerformed(ActionEvent evt)
  {                                                
  }                                               

  /**
   * Returns the next trimmed line that is neither blank nor starts with '#', or null at end of
   * input. It uses the shared reader, which must be set first, and an I/O error ends the program
   * with status 2.
   */
  public String getLine()
  {
    String s = null;
    try
    {
      do
      {
        linecount++;
        s = reader.readLine();
        if(s == null) return s;
        s = s.trim();
      } while(s.equals("") || s.charAt(0) == '#');
    }
    catch(IOException e)
    {
      System.err.println("Viewing.java.832: Error while reading result file; e = " + e);
      System.exit(2);
    }
    return s;
  }
  /**
   * Implementation of the callback routine from the Algorithm-GUI
   */
  public void calculationDone()
  {
    if(FlexCryst.DISPLAY)
    {
      paintImmediately(runButton.getBounds());
      runButton.setText("Continue");
      runButton.setBackground(Color.yellow);
      // Same relative-or-absolute rule as the output name passed to the worker.
      String inputFilename = (new File(analyticalOutTextField.getText()).isAbsolute() ? "" : FlexCryst.TMP_PATH) + analyticalOutTextField.getText();
      /* read file analyticalOutTextField to create a graphic representation */
      FileReader fileReader = null;
      try
      {
        fileReader = new FileReader(inputFilename);
      }
      catch(FileNotFoundException ex)
      {
        Logger.getLogger(OptimizePotentials.class.getName()).log(Level.SEVERE, null, ex);
        System.err.println(ex);
        System.err.println("ERROR: reading of " + inputFilename + " failed.");
        return;
      }
      // Starts at -1 because the first non-comment line is the distance header, so npot counts
      // only the data lines. It stays below 1 when the file has no data lines.
      int npot = -1;
      reader = new BufferedReader(fileReader);
      while((s = getLine()) != null)
      {
        npot++;
      }
      // A table with no data rows marks the button and atom panel red and returns early;
      // ThreadDone is then not called.
      if(npot < 1)
      {
        runButton.setText("Correct");
        runButton.setBackground(Color.red);
        jPanel1.setBackground(Color.red);
        System.out.println("ERROR: Selected atom types do not occur in the training set, select other atom types. Optimization aborted.");
        return;
      }
      try
      {
        
        fileReader.close();
      }
      catch(IOException ex)
      {
        Logger.getLogger(OptimizePotentials.class.getName()).log(Level.SEVERE, null, ex);
      }
      try
      {
        fileReader = new FileReader(inputFilename);
      }
      catch(FileNotFoundException ex)
      {
        Logger.getLogger(OptimizePotentials.class.getName()).log(Level.SEVERE, null, ex);
      }
      reader = new BufferedReader(fileReader);
      s = getLine();
      // The first 7 characters of the header are dropped, and every remaining token is a distance.
      // A header with 3 distances and 4 data rows gives steps 3 and 4x3 arrays.
      s = s.substring(7);
      st = new StringTokenizer(s);
      int steps = st.countTokens();
      double[][] x      = new double[npot][steps];
      Vector<String> title  = new Vector<>();
      for(int i = 0; i < steps; i++)
      {
        token = st.nextToken();
        // The distances go into row 0, which every row then shares.
        x[0][i] = Float.parseFloat(token);
      }
      /* read data */
      int j = 0;
      double[][] y      = new double[npot][steps];
      while((s = getLine()) != null)
      {
        st = new StringTokenizer(s);
        // The first two tokens of each data line form its plot title. The remaining steps
        // values are y values at the header distances.
        token = st.nextToken() + " " + st.nextToken();
        title.add(token);
        for(int i = 0; i < steps; i++)
        {
          token = st.nextToken();
          y[j][i] = Float.parseFloat(token);
        }
        // Each row points at the same distance array, not a copy.
        x[j] = x[0];
        j++;
      }
      if(grace == null)
      {
        // lastIndexOf searches backward from index 30, so only a slash in the first 31 characters
        // counts; without one, index is -1 and the whole name is used in the title.
        int index = inputFilename.lastIndexOf("/", 30);
        // Twenty curves per plot and at most 10 plots, so rows past 200 are not shown. With 45
        // rows, plots cover rows 0-20, 20-40 and 40-45.
        int nGrace = (npot + 19) / 20;
        nGrace = Math.min(10, nGrace);      /* at most 10 plots */
        Grace[] graceLocal = new Grace[nGrace];
        Thread[] graceThread = new Thread[nGrace];
        float yAxisPositionY = 10;
        String yAxisTitle;
        // The y-axis label depends on the last column of the first two rows (of the only row
        // when there is one).
        if(y[0][steps - 1] == 0.0 && (npot == 1 || y[1][steps - 1] == 0.0))
        {
          yAxisTitle = "-contacts [1/A\u00b3]          +contacts [1/A\u00b3]";
          yAxisPositionY = 2.f;
        }
        else if(y[0][steps - 1] == 0.0)
        {
          yAxisTitle = "energy [KJ/mole]           contacts [1/A\u00b3]";
        }
        else
        {
          yAxisTitle = "energy [KJ/mole]";
        }
        for(int graceIndex = 0; graceIndex < nGrace; graceIndex++)
        {
          // Each window is offset by 50 px and shows its slice of rows with a distance axis from 0
          // to 10 and a value axis from -5 to 5.
          graceLocal[graceIndex] = new Grace(graceIndex * 50, graceIndex * 50, 500, 500, steps,
                graceIndex * 20, (graceIndex + 1) * 20 <= npot ? (graceIndex + 1) * 20 : npot,
                x, y, title, 0.f, 10.f, -5.f, 5.f, "Potentials; file = " + 
                inputFilename.substring(index + 1), "Distance [A]", yAxisTitle);
          graceThread[graceIndex] = new Thread(graceLocal[graceIndex]);
          graceThread[graceIndex].start();
        }
      }
    }
    ThreadDone threadDone = new ThreadDone();
    threadDone.message("OptimizePotential ", time_initial, FlexCryst.DISPLAY);
  }

  /**
   * Truncates the value to an int and treats negative codes as commands. -520, -521, -522 and -523
   * set phase 1, 2, 3 and 0. -500 runs the license check. -510 and -530 do nothing. -600 and below
   * print a round number, so -603 prints "End of round 3". Any other value goes to the phase
   * switch.
   */
  public void showState(float x)
  {
    int y = (int)x;
    if(y == -530)
    {
      return;
    }
    if(y == -530)
    { 
      return;
    }

    if(y == -520)
    { 
      phase = 1;
      return;
    }
    if(y == -521)
    { 
      phase = 2;
      return;
    }
    if(y == -522)
    { 
      phase = 3;
      return;
    }		
    if(y == -523)
    { 
      phase = 0;
      return;
    }		
    if(y == -510)
    {
      return;
    }
    if(y == -500)
    {
      // The signed sums of the MAC, key and UID bytes are passed to the worker's cert before the
      // key comparison.
      byte[] uid = dearm(optimizePotentialsRun.getUID());
      byte[] mac = optimizePotentialsRun.mac();
      int i, sumMac = 0, sumAct = 0, sumUid = 0;
      for (i = 0; i < 6; i++) sumMac += mac[i];
      byte[] activationKey1 = dearm(activationKey);
      for(i = 0; i < 16; i++) sumAct += activationKey1[i];
      for(i = 0; i < 16; i++) sumUid += uid[i];

      optimizePotentialsRun.cert(sumMac,  sumAct, sumUid);
      byte[] decrypted = new byte[16];
      for(i = 0; i < 16; i++) decrypted[i] = 0;
      Rijndael crypt = new Rijndael();
      // Builds the same block layout as the console check, with the MAC bytes mirrored and UID
      // bytes 6 to 9 in the middle.
      for(i = 0; i < 6; i++)
      {
        decrypted[i] = (byte)mac[i];
        decrypted[15 - i] = decrypted[i];
      }
      System.arraycopy(uid, 6, decrypted, 6, 4);
      try
      {
        crypt.coreInit(uid, false );
      }
      catch (InvalidKeyException e)
      {
        System.out.println(e);
      }
      byte[] encrypted = new byte[16];
      crypt.coreCrypt(decrypted, 0, encrypted, 0);
      // A mismatch exits the program; a match simply returns.
      if(!activationKey.equals(arm(encrypted)))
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
      }
      return;
    } 
    if(y <= -600)
    {
      System.out.println("End of round " + (-y - 600));
      return;
    }
    // Phase 2 treats the value as the iteration total and phase 3 as the current progress; phases
    // 0 and 1 ignore it.
    switch(phase)
    {
      case 0:
        return;
      case 1:
        return;
      case 2:
        minimizationProgressBar.setMaximum((int)x);
        iterations = (int)x;
        return;
      case 3:
        minimizationProgressBar.setValue((int)x);
        return;
      default:
        return;
    }
  }
  // Variables declaration - do not modify                     
  private JButton            analyticalInFinderButton;
  private JTextField         analyticalInTextField;
  private JButton            analyticalOutFinderButton;
  private JTextField         analyticalOutTextField;
  private JMenuItem          back;
  private JButton            crystalFinderButton;
  private JButton            crystalFinderButton1;
  private JTextField         crystalStructureTextField;
  private JTextField         crystalStructureTextField1;
  private JMenu              helpMenu;
  private JComboBox<String>          potentialTypeComboBox;
  private JInternalFrame     jInternalFrame1;
  private JLabel             jLabel1;
  private JLabel             jLabel11;
  private JLabel             jLabel12;
  private JLabel             jLabel13;
  private JLabel             jLabel14;
  private JLabel             jLabel15;
  private JLabel             jLabel16;
  private JLabel             jLabel18;
  private JLabel             jLabel19;
  private JLabel             jLabel2;
  private JLabel             jLabel3;
  private JLabel             jLabel5;
  private JLabel             jLabel6;
  private JLabel             jLabel7;
  private JLabel             jLabel8;
  private JLabel             jLabel9;
  private JMenu              jMenu1;
  private JPanel             jPanel1;
  private JScrollPane        jScrollPane2;
  private JTextField         maxCrystalsTextField;
  private JTextField         maximalComputeTimeField;
  private JMenuBar           menuBar;
  private JProgressBar       minimizationProgressBar;
  private JTextArea          outputArea;
  private JButton            potentialFinderButton;
  private JTextField         potentialTextField;
  private JMenuItem          quit;
  private JTextField         refTextField;
  /**
   * Its text is the state that runButtonActionPerformed dispatches on.
   */
  private JButton            runButton;

}
