/*
 * Swing panel that collects four inputs for creating DL_POLY input files (CONFIG, FIELD, TABLE)
 * and runs the work off the event thread. The file choosers and Enter in any text field call
 * haveWeAllParameters, which enables the run button once no field still shows its placeholder. A
 * click copies the field values into the single DlpolyJava runner and starts a new thread on it.
 * The runner calls calculationDone when the native routine returns, and that turns the button
 * green.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Dlpoly extends JPanel{
  
  private FlexCryst flexCryst;
  /**
   * Taken from flexCryst and possibly null; in that case neither the title nor the menu bar is
   * set.
   */
  private JFrame frame;
  
  /**
   * One runner serves all runs; its input fields are overwritten before each thread starts.
   */
  private final DlpolyJava dlpolyRun;
  /**
   * The last worker thread started, null before the first run; it is checked to block overlapping
   * runs.
   */
  private Thread dlpolyThread = null;
  
  private static String pwd;
  
  private static String separator;
  
  static {
    Load.loadLibrary(pwd);
  }
  
  /**
  * Creation of DL_POLY GUI
  */  
  public Dlpoly(FlexCryst flexCryst, Dimension dim, String options) {
    
    this.flexCryst = flexCryst;
    this.frame = flexCryst.frame;
    // The runner keeps this panel so it can report back through calculationDone.
    dlpolyRun = new DlpolyJava(this);
    
    if (this.frame != null) {
      this.frame.setTitle("FlexCryst - DL_POLY, Version "+Version.getBuild());
    }
    initComponents();
    // Installed only after initComponents, because that is where menuBar is created.
    if (frame != null) frame.getRootPane().setJMenuBar(menuBar);
    
    // The width is fixed at 600 pixels; only the height follows dim.
    this.setSize(600,(int)dim.getHeight());
  }
  
  
  private void initComponents() {//GEN-BEGIN:initComponents
    menuBar = new JMenuBar();
    fileMenu = new JMenu();
    backMenuItem = new JMenuItem();
    quitMenuItem = new JMenuItem();
    helpMenu = new JMenu();
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    jLabel3 = new JLabel();
    runButton = new JButton();
    jLabel4 = new JLabel();
    jLabel5 = new JLabel();
    jLabel6 = new JLabel();
    crystalDescriptionTextField = new JTextField();
    resultTextField = new JTextField();
    crystalFinderButton = new JButton();
    resultFinderButton = new JButton();
    numberOfWaterMoleculesTextField = new JTextField();
    concentrationTextField = new JTextField();
    jLabel7 = new JLabel();
    
    fileMenu.setText("File");
    backMenuItem.setText("Back to FlexCryst");
    backMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        backMenuItemActionPerformed(evt);
      }
    });
    
    fileMenu.add(backMenuItem);
    
    quitMenuItem.setText("Quit");
    quitMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        quitMenuItemActionPerformed(evt);
      }
    });
    
    fileMenu.add(quitMenuItem);
    
    menuBar.add(fileMenu);
    
    helpMenu.setText("Help");
    menuBar.add(helpMenu);
    
    // Absolute layout: each component is placed in pixels by the setBounds call after it, so
    // moving one means editing its coordinates.
    setLayout(null);
    jLabel1.setText("Crystal description");
    add(jLabel1);
    jLabel1.setBounds(50, 100, 130, 30);
    
    jLabel2.setText("Desired concentration");
    add(jLabel2);
    jLabel2.setBounds(50, 180, 150, 30);
    
    jLabel3.setText("Number of water molecules");
    add(jLabel3);
    jLabel3.setBounds(50, 140, 172, 30);
    
    runButton.setBackground(new Color(0, 204, 0));
    runButton.setText("Create DL_POLY input files (CONFIG, FIELD, TABLE)");
    // Stays disabled until haveWeAllParameters sees that all four fields have left their
    // placeholders.
    runButton.setEnabled(false);
    runButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        runButtonActionPerformed(evt);
      }
    });
    
    add(runButton);
    runButton.setBounds(140, 380, 370, 25);
    
    jLabel4.setFont(new Font("Dialog", 1, 18));
    jLabel4.setText("Input");
    add(jLabel4);
    jLabel4.setBounds(30, 70, 70, 30);
    
    jLabel5.setFont(new Font("Dialog", 1, 18));
    jLabel5.setText("Output");
    add(jLabel5);
    jLabel5.setBounds(30, 240, 120, 30);
    
    jLabel6.setText("Directory for resulting files");
    add(jLabel6);
    jLabel6.setBounds(50, 290, 190, 30);
    
    // This placeholder, like the other three, must match the string compared in
    // haveWeAllParameters exactly, or the button never enables.
    crystalDescriptionTextField.setText("<Crystal description>");
    crystalDescriptionTextField.setToolTipText("");
    crystalDescriptionTextField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        crystalDescriptionTextFieldActionPerformed(evt);
      }
    });
    
    add(crystalDescriptionTextField);
    crystalDescriptionTextField.setBounds(250, 100, 260, 30);
    
    resultTextField.setText("<Directory for results>");
    resultTextField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        resultTextFieldActionPerformed(evt);
      }
    });
    
    add(resultTextField);
    resultTextField.setBounds(240, 290, 270, 30);
    
    crystalFinderButton.setText("...");
    crystalFinderButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        crystalFinderButtonActionPerformed(evt);
      }
    });
    
    add(crystalFinderButton);
    crystalFinderButton.setBounds(510, 100, 30, 30);
    
    resultFinderButton.setText("jButton2");
    resultFinderButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        resultFinderButtonActionPerformed(evt);
      }
    });
    
    add(resultFinderButton);
    resultFinderButton.setBounds(510, 290, 30, 30);
    
    numberOfWaterMoleculesTextField.setText("<n>");
    numberOfWaterMoleculesTextField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        numberOfWaterMoleculesTextFieldActionPerformed(evt);
      }
    });
    
    add(numberOfWaterMoleculesTextField);
    numberOfWaterMoleculesTextField.setBounds(250, 140, 70, 30);
    
    concentrationTextField.setText("<?>");
    concentrationTextField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        concentrationTextFieldActionPerformed(evt);
      }
    });
    
    add(concentrationTextField);
    concentrationTextField.setBounds(250, 180, 69, 30);
    
    jLabel7.setText("mol/l");
    add(jLabel7);
    jLabel7.setBounds(330, 180, 35, 30);
    
  }//GEN-END:initComponents
  
  private void backMenuItemActionPerformed(ActionEvent evt) {
  }
  
  private void quitMenuItemActionPerformed(ActionEvent evt) {
    // Ends the whole JVM, including any worker thread that is still running.
    System.exit(0);
  }
  
  private void runButtonActionPerformed(ActionEvent evt) {
    final Thread current = Thread.currentThread();
    // A click while the previous run still works is ignored: both runs would share the runner's
    // fields and outputs.
    if (dlpolyThread != null && dlpolyThread.isAlive()) return;
    
    dlpolyRun.crystalDescriptionFilename = crystalDescriptionTextField.getText();
    dlpolyRun.resultDirectoryFilename = resultTextField.getText();
    // Integer and Float parsing throws NumberFormatException on non-numeric text. That stops this
    // handler before any thread is created, but the two string fields have already been
    // overwritten.
    dlpolyRun.waterMolecules = new Integer(numberOfWaterMoleculesTextField.getText());
    dlpolyRun.concentration = new Float(concentrationTextField.getText());
    
    // Fields are assigned before start(), so the new thread sees them. One priority step below the
    // caller keeps the GUI responsive. Each run starts another thread on the same runner object.
    dlpolyThread = new Thread(dlpolyRun);
    dlpolyThread.setPriority(current.getPriority()-1);
    dlpolyThread.start();
  }
  
  private void resultFinderButtonActionPerformed(ActionEvent evt) {
    JFileChooser fc = new JFileChooser();
    
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    
    int returnVal = fc.showDialog(this, "Attach");
    
    //Process the results.
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      // Only an approved choice changes the field and rechecks; Cancel leaves everything as it is.
      File file = fc.getSelectedFile();
      resultTextField.setText(file.getPath());
      this.haveWeAllParameters();
    }
  }
  
  private void crystalFinderButtonActionPerformed(ActionEvent evt) {
    JFileChooser fc = new JFileChooser();
    
    int returnVal = fc.showDialog(this, "Attach");
    
    //Process the results.
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();
      crystalDescriptionTextField.setText(file.getPath());
    }
    // Unlike the directory chooser, this rechecks even after Cancel, which changes nothing if the
    // fields are unchanged.
    this.haveWeAllParameters();
  }
  
  private void crystalDescriptionTextFieldActionPerformed(ActionEvent evt) {
    // Text-field action events fire on Enter, so a typed value can enable the button only after
    // Enter is pressed.
    this.haveWeAllParameters();
  }
  
  private void resultTextFieldActionPerformed(ActionEvent evt) {
    this.haveWeAllParameters();
  }
  
  private void numberOfWaterMoleculesTextFieldActionPerformed(ActionEvent evt) {
    this.haveWeAllParameters();
  }
  
  private void concentrationTextFieldActionPerformed(ActionEvent evt) {
    this.haveWeAllParameters();
  }
  
  public void haveWeAllParameters(){
    // Compares against the initial placeholders only, so any other text, empty text included,
    // counts as set. The method only enables the button and never disables it.
    if ( !crystalDescriptionTextField.getText().equals("<Crystal description>") &&
        !resultTextField.getText().equals("<Directory for results>") &&
        !numberOfWaterMoleculesTextField.getText().equals("<n>") &&
        !concentrationTextField.getText().equals("<?>") ) { // have we everything?
      runButton.setEnabled(true);
    }
  }
  
  public void calculationDone(){
    // Called by DlpolyJava.run on the worker thread once the native routine returns.
    runButton.setBackground(Color.green);
    System.out.println("Dlpoly.java.212: Dlpoly done!");
  }
  
  
  /**
   * Components created in initComponents; each is null until that method runs.
   */
  private JMenuBar menuBar;
  private JMenu fileMenu;
  private JMenuItem backMenuItem;
  private JMenuItem quitMenuItem;
  private JMenu helpMenu;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JButton runButton;
  private JLabel jLabel4;
  private JLabel jLabel5;
  private JLabel jLabel6;
  private JTextField crystalDescriptionTextField;
  private JTextField resultTextField;
  private JButton crystalFinderButton;
  private JButton resultFinderButton;
  private JTextField numberOfWaterMoleculesTextField;
  private JTextField concentrationTextField;
  private JLabel jLabel7;
}
