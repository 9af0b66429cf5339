/*
 * Loads a file of molecule frames, shows the first frame's coordinate ranges in two tables, and
 * opens a 3D viewer that shows only the atoms inside a box the user edits. The constructor routes
 * System.out into a text area that scrolls itself to new text. Run reads the file through
 * ReadPoly, fills both tables, attaches all frames' atom positions to the first molecule as
 * timesteps, labels bonded groups of atoms by depth-first search and then enables View. View reads
 * the box from the right-hand table, sets each atom's visibility and starts a Viewer on its own
 * thread, using the molecule and file name that Run set.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.JTextArea;

public class Movie extends javax.swing.JPanel implements java.awt.event.AdjustmentListener{

  String filenameOfMolecule;
  ReadPoly readPoly;
  ArrayList<Molecule> moleculeVector;
  private MyOutputStream outputStream;
  private JScrollBar scrollBar;
  /**
   * Largest scroll bar maximum seen so far; it starts at 0, so the first growth of the output
   * scrolls to the end.
   */
  private int maximum;
  private Molecule molecule;
  /**
   * Group label per atom index, filled by depthFirstSearch: 0 means not yet reached, and groups
   * are numbered from 1.
   */
  private int[] residue;
  /**
   * Neighbour lists from the molecule: bonds[i] holds the indices of the atoms bonded to atom i.
   */
  private int[][] bonds;
  private Viewer viewer;
  private javax.swing.JLabel inputLabel;
  private javax.swing.JTextField inputTextField;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JScrollPane jScrollPane2;
  private javax.swing.JScrollPane jScrollPane3;
  private javax.swing.JTable jTable1;
  private javax.swing.JTable jTable2;
  private javax.swing.JTable jTable3;
  private javax.swing.JTextArea outputArea;
  private javax.swing.JScrollPane outputPane;
  private javax.swing.JButton runButton;
  private javax.swing.JButton viewButton;


   
  /**
   * The panel is 600 wide and as tall as dim; a null parent leaves any window title unchanged.
   */
  public Movie(javax.swing.JFrame parent, Dimension dim, String about){
    initComponents();
	    
	if (parent != null){
    	parent.setTitle("FlexCryst - Movie, Version "+Version.getBuild());	    	
    }   
   
    setSize(600,(int)dim.getHeight());
    
    outputStream = new MyOutputStream(outputArea);
    scrollBar =  outputPane.getVerticalScrollBar();

    scrollBar.addAdjustmentListener(this);
    // Replaces the bounds set in initComponents: the output pane starts at y 500 and fills the
    // height left, e.g. a height of 800 gives 800 - 560 = 240 pixels.
    outputPane.setBounds(20, 500, 560, (int)dim.getHeight()-560);	
    outputPane.setVisible(true);
    // From here on every System.out print in the process is appended to outputArea through
    // MyOutputStream.
    System.setOut(new PrintStream(outputStream));
  }

    /**
     * Keeps the newest output in view: only when the content has grown past the last recorded
     * maximum is the value moved to maximum minus the visible amount, e.g. maximum 300 and visible
     * 100 give value 200; between growths the user may scroll freely.
     */
    public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e){
	if (maximum < scrollBar.getMaximum()){
	    scrollBar.setValue((maximum=scrollBar.getMaximum())-scrollBar.getVisibleAmount());
	}
    }
    

  private void initComponents() {
    jScrollPane1 = new javax.swing.JScrollPane();
    jTable3 = new javax.swing.JTable();
    jPanel1 = new javax.swing.JPanel();
    inputLabel = new javax.swing.JLabel();
    inputTextField = new javax.swing.JTextField();
    runButton = new javax.swing.JButton();
    jScrollPane2 = new javax.swing.JScrollPane();
    jTable2 = new javax.swing.JTable();
    jScrollPane3 = new javax.swing.JScrollPane();
    jTable1 = new javax.swing.JTable();
    viewButton = new javax.swing.JButton();
    outputPane = new javax.swing.JScrollPane();
    outputArea = new javax.swing.JTextArea();

    jTable3.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {
	{"x", new Float(0.0), new Float(0.0)},
	{"y", new Float(0.0), new Float(0.0)},
	{null, new Float(0.0), new Float(0.0)}
      },
      new String [] {
	"axis", "min", "max"
      }
      ) {
      // Declaring Float for min and max makes JTable edit those cells as numbers, so the values
      // read back stay Float, as the casts in viewButtonActionPerformed expect; the axis column is
      // read-only.
      Class[] types = new Class [] {
	String.class, Float.class, Float.class
      };
      boolean[] canEdit = new boolean [] {
	false, true, true
      };
      
      public Class getColumnClass(int columnIndex) {
	return types [columnIndex];
      }
      
      public boolean isCellEditable(int rowIndex, int columnIndex) {
	return canEdit [columnIndex];
      }
    });
    jScrollPane1.setViewportView(jTable3);

    jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
    // With no layout manager, every child keeps exactly the bounds given by its setBounds call.
    jPanel1.setLayout(null);

    inputLabel.setText("Input file");
    jPanel1.add(inputLabel);
    inputLabel.setBounds(50, 40, 66, 14);
    inputTextField.setText("/home/jdoe/HISTORY-I.poly");
    jPanel1.add(inputTextField);
    inputTextField.setBounds(140, 40, 260, 18);

    runButton.setBackground(new java.awt.Color(0, 255, 51));
    runButton.setText("Run");
    runButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  runButtonActionPerformed(evt);
	}
      });

    jPanel1.add(runButton);
    runButton.setBounds(270, 90, 61, 24);

    jTable2.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {
	{"x", new Float(0.0), new Float(0.0)},
	{"y", new Float(0.0), new Float(0.0)},
	{"z", new Float(0.0), new Float(0.0)}
      },
      new String [] {
	"axis", "min", "max"
      }
      ) {
      Class[] types = new Class [] {
	String.class, Float.class, Float.class
      };
      boolean[] canEdit = new boolean [] {
	false, true, true
      };
      
      public Class getColumnClass(int columnIndex) {
	return types [columnIndex];
      }
      
      public boolean isCellEditable(int rowIndex, int columnIndex) {
	return canEdit [columnIndex];
      }
    });
    jScrollPane2.setViewportView(jTable2);

    jPanel1.add(jScrollPane2);
    // Right-hand table: the box View uses to choose visible atoms; Run sets it to the first
    // frame's ranges and the user may narrow it.
    jScrollPane2.setBounds(360, 140, 210, 62);

    jTable1.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {
	{"x", new Float(0.0), new Float(0.0)},
	{"y", new Float(0.0), new Float(0.0)},
	{"z", new Float(0.0), new Float(0.0)}
      },
      new String [] {
	"axis", "min", "max"
      }
      ) {
      Class[] types = new Class [] {
	String.class, Float.class, Float.class
      };
      boolean[] canEdit = new boolean [] {
	false, true, true
      };
      
      public Class getColumnClass(int columnIndex) {
	return types [columnIndex];
      }
      
      public boolean isCellEditable(int rowIndex, int columnIndex) {
	return canEdit [columnIndex];
      }
    });
    jScrollPane3.setViewportView(jTable1);

    jPanel1.add(jScrollPane3);
    // Left-hand table: shows the first frame's coordinate ranges after Run.
    jScrollPane3.setBounds(20, 140, 220, 62);

    viewButton.setBackground(new java.awt.Color(255, 0, 0));
    viewButton.setText("View");
    // Run enables it, since View needs the molecule that Run reads.
    viewButton.setEnabled(false);
    viewButton.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent evt) {
	  viewButtonActionPerformed(evt);
	}
      });

    jPanel1.add(viewButton);
    viewButton.setBounds(270, 240, 67, 24);

    outputArea.setColumns(80);
    outputArea.setRows(10);
    outputPane.setViewportView(outputArea);

    jPanel1.add(outputPane);
    outputPane.setBounds(20, 500, 560, 170);

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
			      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			      .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
			      );
    layout.setVerticalGroup(
			    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 670, Short.MAX_VALUE)
			    );
  }

  /**
   * Needs the file to yield at least one molecule, since frame 0 is read with get(0) and an empty
   * list throws IndexOutOfBoundsException.
   */
  private void runButtonActionPerformed(ActionEvent evt) {
    filenameOfMolecule =inputTextField.getText();
    readPoly = new ReadPoly(filenameOfMolecule);
    moleculeVector=readPoly.readMolecule();
    
    int numberOfTimesteps=moleculeVector.size(),numberOfAtoms;
    
    molecule = moleculeVector.get(0);
    
    jTable1.setValueAt(new Float(molecule.getMinX()),0,1);
    jTable1.setValueAt(new Float(molecule.getMaxX()),0,2);
    jTable1.setValueAt(new Float(molecule.getMinY()),1,1);
    jTable1.setValueAt(new Float(molecule.getMaxY()),1,2);
    jTable1.setValueAt(new Float(molecule.getMinZ()),2,1);
    jTable1.setValueAt(new Float(molecule.getMaxZ()),2,2);
    jTable2.setValueAt(new Float(molecule.getMinX()),0,1);
    jTable2.setValueAt(new Float(molecule.getMaxX()),0,2);
    jTable2.setValueAt(new Float(molecule.getMinY()),1,1);
    jTable2.setValueAt(new Float(molecule.getMaxY()),1,2);
    jTable2.setValueAt(new Float(molecule.getMinZ()),2,1);
    jTable2.setValueAt(new Float(molecule.getMaxZ()),2,2);

    numberOfAtoms=molecule.numAtoms();

    // The first frame's atom count is used for every frame: timesteps[t][a] holds the three
    // coordinates of atom a in frame t.
    float timesteps[][][]=new float[numberOfTimesteps][numberOfAtoms][3];
    for (int i=0;i<numberOfTimesteps;i++){
      Molecule tmpMolecule=moleculeVector.get(i);
      for (int j=0;j<numberOfAtoms;j++) timesteps[i][j]=tmpMolecule.getPosition(j);
    }
    molecule.setTimesteps(timesteps);
    
    // determine chain names from bonds
    residue=new int[numberOfAtoms+1];
    int residues=0;
    bonds=molecule.getBondList();
    
    // Each atom still labeled 0 starts a new group, and all atoms reachable through bonds get its
    // label; e.g. with atom 0 bonded to 1 and atom 2 unbonded, residue becomes 1, 1, 2.
    for (int i=0;i<numberOfAtoms;i++) {
      if (residue[i]==0) {
	residues+=1;
	depthFirstSearch(i,residues);
      }
    }
    
    // determine number of lines
    int numberOfLines=0;
    float moleculeCoordinates[];
    int bondList[][];
    
    moleculeCoordinates=molecule.getCoords();
    bondList=molecule.getBondList();
    // Counts every entry of every atom's neighbour list, e.g. lists {1}, {0, 2}, {1} give 4;
    // vertexArray then reserves 6 floats per line, two endpoints of three coordinates each, so 24.
    for (int i=0;i<bondList.length;i++) numberOfLines+=bondList[i].length;
    System.out.println("Movie.168: Number of lines = "+numberOfLines);
    float[] vertexArray=new float[6*numberOfLines];

    molecule=moleculeVector.get(0);
    bondList=molecule.getBondList();
    moleculeCoordinates=molecule.getCoords();

	// All atoms start hidden; View decides visibility from the box.
	for (int i=0;i<numberOfAtoms;i++) molecule.getAtom(i).visible=false;
	
	// group atom indices by chain index
	Vector<Vector<Integer>> chains=new Vector<Vector<Integer>>();
	chains.add(new Vector<Integer>());
	int numChains=molecule.chainNames.size();
	// One bucket per chain name plus bucket 0, so each atom's chainIndex must lie between 0 and
	// numChains, or get throws.
	for (int i=1; i<=numChains;i++) chains.add(new Vector<Integer>());
	
	for (int i=0;i<numberOfAtoms;i++)
	  chains.get(molecule.getAtom(i).chainIndex).add(new Integer(i));
      
      // Only at this point are molecule and filenameOfMolecule set, which View reads.
      viewButton.setEnabled(true);
      viewButton.setBackground(Color.green);
  }

  
  /**
   * A new Viewer is built on every click, and atom visibility is set before its thread starts.
   * Bounds are inclusive on all three axes, e.g. with x from 0 to 2 an atom at x = 2 is shown.
   */
  private void viewButtonActionPerformed(ActionEvent evt) {
    float minX = ((Float)jTable2.getValueAt(0, 1)).floatValue();
    float maxX = ((Float)jTable2.getValueAt(0, 2)).floatValue();
    float minY = ((Float)jTable2.getValueAt(1, 1)).floatValue();
    float maxY = ((Float)jTable2.getValueAt(1, 2)).floatValue(); 
    float minZ = ((Float)jTable2.getValueAt(2, 1)).floatValue();
    float maxZ = ((Float)jTable2.getValueAt(2, 2)).floatValue(); 

    viewer = new Viewer("Movie-Viewer, Version "+Version.getBuild()+": Molecule",0,filenameOfMolecule,molecule);

    for (int i=0;i<molecule.numAtoms();i++) {
      float x = molecule.getPosition(i)[0];
      float y = molecule.getPosition(i)[1];
      float z = molecule.getPosition(i)[2];
      if (minX <= x && x <= maxX && minY <= y && y <= maxY && minZ <= z && z <= maxZ) molecule.getAtom(i).visible=true;
      else molecule.getAtom(i).visible=false;
    }
    Thread viewerThread = new Thread(viewer);
    viewerThread.start();
  }
   
  
  /**
   * Labels atom i with k and recurses into each neighbour still labeled 0, so a label is never
   * overwritten; nesting deepens by one for each atom reached along a path.
   */
  public void depthFirstSearch(int i, int k){
	residue[i]=k;
	molecule.setChainName(k,i);
	for (int j=0;j<bonds[i].length;j++) {
	  if (residue[bonds[i][j]]==0) depthFirstSearch(bonds[i][j],k);	
	}
  }


  class MyOutputStream extends OutputStream {
    JTextArea outputArea;
      
    public MyOutputStream(JTextArea outputArea){
      this.outputArea=outputArea;
    }
      
    /**
     * The byte is decoded on its own, so a byte that is only part of a multi-byte character is not
     * joined with the rest of it.
     */
    public void write(int b){
      byte[] bs = {(byte)b};
      outputArea.append(new String(bs));
    }

    // A PrintStream hands over whole encoded characters here, so they are decoded together.
    public void write(byte[] b, int off, int len){
      outputArea.append(new String(b, off, len));
    }
  }
}
