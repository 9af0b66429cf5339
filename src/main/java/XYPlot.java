/*
 * Displays one or more curves in a Swing window, each curve built by XYGraph from a row of file
 * names, a multiplier and a mode, and drawn over axes from a CoordinateSystem fitted to all
 * curves. The parallel arrays filenames, multipliers, modes, colors and labels are indexed by
 * curve and must stay aligned. Painting records the panel height, which the click handler needs to
 * find the row hit. A row can be moved to index 0 so it is drawn on top. A File menu saves the
 * first input file as a .uxd copy or prints the plot as one page.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileNameExtensionFilter;

public class XYPlot extends GraphicsSurface
  implements ActionListener, Printable {

  private static final long serialVersionUID = 1L;
  /**
   * Shared by every plot and used only to offset each new window's position.
   */
  private static int instantiationCount = 0;

  /**
   * Mode values held in the modes array and handed unchanged to XYGraph.
   */
  public static int DIRECT = 0;
  public static int INTEGRATED = 1;
  public static int DIFF = 2;

  FileReader fileReader = null;
  boolean dataAvailable = false;
  float[] x;
  float[] y;
  int dataLines = 0;
  String title;
  String[] labels;
  String[][] filenames = null;
  Color[] colors = null;
  float[] multipliers = null;
  int[] modes = null;
  /**
   * Panel height from the last paint; it stays 0 until the first drawGraphics call, so the click
   * hit test depends on a prior paint.
   */
  int height = 0;

  public XYPlot() {
    // No curves: the plot stays blank and clicks hit no row.
    filenames = new String[0][];
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        formMouseClicked(evt);
      }
    });

  }


  /**
   * Keeps the given arrays without copying, so a click that reorders curves also reorders the
   * caller's arrays.
   */
  public XYPlot(String title, String[] labels, String[][] filenames,
    float[] multipliers, int[] modes, Color[] colors) {
    this.title = title;
    this.labels = labels;
    this.filenames = filenames;
    this.multipliers = multipliers;
    this.modes = modes;
    this.colors = colors;

    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        formMouseClicked(evt);
      }
    });
  }

  /**
   * Moves the clicked diagram to the top of the drawing order.
   */
  private void formMouseClicked(MouseEvent evt) {
    // Rows are 20 pixels tall, start 113 pixels above the bottom edge and lie within 140 pixels of
    // the left edge; with the default constructor filenames is empty, so no click matches.
    if (evt.getY() >= height - 113
      && evt.getY() < height - 113 + filenames.length * 20
      && evt.getX() <= 140) {
      // Example: height 600 and a click at y 507 gives (507 - 487) / 20 = 1, so row 1 is picked.
      int top = (evt.getY() - (height - 113)) / 20;
      String[] tmpFilenames = filenames[top];
      float tmpMultiplier = multipliers[top];
      Color tmpColor = colors[top];
      int tmpMode = modes[top];
      // Rotates entries 0 to top down by one slot in all four arrays; for top 2, old 0 and 1 move
      // to 1 and 2, and old 2 goes to 0.
      for (int i = top; i > 0; i--) {
        filenames[i] = filenames[i - 1];
        multipliers[i] = multipliers[i - 1];
        colors[i] = colors[i - 1];
        modes[i] = modes[i - 1];
      }
      filenames[0] = tmpFilenames;
      multipliers[0] = tmpMultiplier;
      colors[0] = tmpColor;
      modes[0] = tmpMode;
      repaint();
    } else {
      return;
    }
  }

  public static void main(String[] args) {
    Board board = new Board(new XYPlot());
    JFrame f = new JFrame("xy Plot");
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    f.getContentPane().add(board, BorderLayout.CENTER);
    f.pack();
    f.setSize(500, 600);
    f.setVisible(true);
    board.surface.startGraphicsSurface();
  }

  /**
   * METHOD drawGraphics: draws graphics on a Graphics2D
   */
  public void drawGraphics(Graphics2D g2, int border, int width, int height, String[][] filenames) {
    // Stored here for formMouseClicked, which has no other source for the height.
    this.height = height;
    g2.setBackground(Color.WHITE);
    g2.clearRect(0, 0, width, height);
    // With no curves only the white background is drawn, which also avoids indexing the null
    // multiplier and color arrays of the default constructor.
    if (filenames.length == 0) {
      return;
    }

    XYGraph[] xyGraph = new XYGraph[filenames.length];
    for (int i = 0; i < filenames.length; i++) {
      // Curves and axes share a plot height reduced by 150 pixels, leaving space below the drawing
      // area.
      xyGraph[i] = new XYGraph(filenames[i], multipliers[i], modes[i], border, width,
        height - 150);
    }

    // Built after every graph exists, because it receives all of them.
    CoordinateSystem coordinateSystem
      = new CoordinateSystem(border, width, height - 150, xyGraph);
    coordinateSystem.drawAxis(g2);
    for (int i = filenames.length - 1; i >= 0; i--) {
      //upper graphic must be plotted last, therefore i goes downwards
      xyGraph[i].plot(g2, colors[i], coordinateSystem);
    }
    // A legend appears only with two or more curves: a colored bar and its label in 20-pixel rows
    // near the top left.
    if (filenames.length > 1) {
      for (int i = 0; i < filenames.length; i++) {
        g2.setColor(colors[i]);
        g2.fillRect(border + 30, border + 30 + 20 * i, 20, 2);
        g2.setColor(Color.black);
        g2.drawString(labels[i], border + 55, border + 35 + 20 * i);
      }
    }

  }

  /**
   * METHOD createGraphics2D: returns the given graphics object as a Graphics2D.
   */
  public Graphics2D createGraphics2D(int width, int height, Graphics g) {
    return (Graphics2D) g;
  }

  /**
   * method paint: draws a graphics on the internal graphics area.
   * Uses drawGraphics for painting the canvas.
   */
  public void paint(Graphics g) {
    Dimension d = getSize();
    Graphics2D g2 = createGraphics2D(d.width, d.height, g);
    drawGraphics(g2, 60, d.width, d.height, filenames);
    g2.dispose();
  }

  public int print(Graphics g, PageFormat pageFormat,
    int pageIndex) {
    // The plot fits on a single page, so any index past 0 ends the job.
    if (pageIndex > 0) {
      return (NO_SUCH_PAGE);
    } else {
      Graphics2D g2d = (Graphics2D) g;
      // Shifts the origin into the printable area of the page before the normal paint runs.
      g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
      paint(g2d);
      return (PAGE_EXISTS);
    }
  }

  public void actionPerformed(ActionEvent evt) {
    System.out.println("TreeView.268: actionPerformed is called; evt = " + evt);
    // The command string is the menu item text, so it must match the label used in startXYPlot;
    // any other command prints.
    if (evt.getActionCommand().equals("Save data as ...")) {
      //save file as *.uxd:
      save();
    } else {
      print();
    }

  }

  /** given the file name, get its extension
   */
  public String getFileExtension(String name) {
    // When the name has no dot, lastIndexOf gives -1 and the whole name is returned, e.g. "data"
    // yields "data".
    int lastPoint = name.lastIndexOf('.');
    return name.substring(lastPoint + 1);
  }

  public void save() {
    boolean repeat = false;
    File file = null;
    String line;
    BufferedReader reader = null;

    FileNameExtensionFilter filter = new FileNameExtensionFilter(
      "Extension: uxd", "uxd");

    JFileChooser fc = new JFileChooser();
    fc.addChoosableFileFilter(filter);

    // The dialog reopens until a name ending in .uxd is chosen; cancelling it leaves without
    // writing anything.
    do {
      int returnVal = fc.showDialog(this, "Attach");

      if (returnVal == JFileChooser.APPROVE_OPTION) {
        file = fc.getSelectedFile();
      } else {
        return;
      }

      if (getFileExtension(file.getName()).equals("uxd")) {
        repeat = false;
      } else {
        System.out.println("ERROR: Wrong file extension; must be uxd");
        repeat = true;
      }
    } while (repeat);

    String inputFilename;
    FileOutputStream outputStream = null;

    // Only the first file of the first curve is copied, so at least one curve with one file is
    // required.
    inputFilename = filenames[0][0];

    try {
      outputStream = new FileOutputStream(file);
    } catch (FileNotFoundException e) {
      System.err.println(e);
      return;
    }

    PrintStream ps = new PrintStream(outputStream);

    try {
      try {
        fileReader = new FileReader(inputFilename);
        reader = new BufferedReader(fileReader);
      } catch (FileNotFoundException e) {
        System.err.println("Compare.317: Input file does not exist; e = " + e);
        ps.close();
        return;
      }

      // Copies text line by line, so line endings follow the platform's separator rather than the
      // input's.
      while ((line = reader.readLine()) != null) {
        ps.println(line);
      }
      reader.close();
      ps.close();
    } catch (IOException e) {
      System.out.println("Error when reading similarity matrix");
    }

  }

  /**
   * Shows the system print dialog and, if accepted, prints this plot through print(Graphics,
   * PageFormat, int).
   */
  public void print() {
    //get default printing job.
    PrinterJob printJob = PrinterJob.getPrinterJob();
    //make this plot the printable object.
    printJob.setPrintable(this);
    //handle printing dialog.
    if (printJob.printDialog()) {
      try {
        //finally we print!
        printJob.print();
      } catch (PrinterException pe) {
        System.out.println("Error printing: " + pe);
      }
    }
    //else--> print job was canceled
  }

  /**
   * Opens a titled window with a File menu whose two items both report to actionPerformed.
   */
  public void startXYPlot() {
    Board board = new Board(this);
    JFrame f = new JFrame(title);

    JMenuBar menuBar = new JMenuBar();
    f.getRootPane().setJMenuBar(menuBar);
    JMenu fileMenu = new JMenu("File");
    menuBar.add(fileMenu);
    JMenuItem saveData = new JMenuItem("Save data as ...");
    fileMenu.add(saveData);
    saveData.addActionListener(this);
    //implement printing:
    JMenuItem print = new JMenuItem("Print");
    fileMenu.add(print);
    print.addActionListener(this);

    f.getContentPane().add(board, BorderLayout.CENTER);
    instantiationCount++;
    f.pack();
    instantiationCount++;
    // The counter rises by two per window, so the first window is placed at (340, 40).
    f.setLocation(300 + instantiationCount * 20, instantiationCount * 20);
    f.setSize(500, 700);
    f.setVisible(true);
    board.surface.startGraphicsSurface();
  }

  /**
   * Replaces the curve file rows and redraws; the other parallel arrays must cover the new row
   * count.
   */
  public void setState(String[][] filenames) {
    this.filenames = filenames;
    repaint();
  }

}
