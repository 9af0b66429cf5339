/*
 * Reads a hierarchical clustering result from a temporary file, lays its merge tree out as a
 * dendrogram on a scrollable panel, and can print it or write it in Newick form. The constructor
 * does all the setup in a fixed order: parse names and merges, order the leaves with positions,
 * place nodes with coordinates, then optionally pick one representative molecule per cluster with
 * select and write them out. Painting rescales the distance axis to the panel width each time.
 * Dragging on the panel moves the red cut line, which select compares against merge distances.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RepaintManager;

public final class TreeView extends JPanel implements Printable {

	BufferedReader reader;
	FileReader fileReader;
	String s;
	StringTokenizer st;
	/**
	 * Number of leaves; the tree has one fewer internal node.
	 */
	int numberElements;
	/**
	 * positionlist maps a display row to a leaf index, and inversePositionlist maps a leaf index
	 * back to its row.
	 */
	int[] positionlist, inversePositionlist;
	/**
	 * Internal nodes live at indices 1 to numberElements-1, with the root last; index 0 is never
	 * filled.
	 */
	Node[] tree; // Steckt alle Infomrationen des Baumes
	/**
	 * count is the number of leaves placed so far by positions and ends equal to the number of
	 * rows drawn.
	 */
	int count = 0, indent = 40, x0, rulerHeight = 40;
	/**
	 * Pixels per distance unit horizontally and per row vertically.
	 */
	float scalex,scaley = 15;
	boolean treeBuilt = false;
	float max;
	String[] namelist;
	JScrollPane scroller;	
	/**
	 * Cut height in distance units; select retains one leaf per cluster below it.
	 */
	float redLine;
	String treeFilename;
	private JPanel drawingPane;
	PrintStream treePrinter;
	/**
	 * Per leaf index, whether that leaf was chosen as a cluster representative.
	 */
	private boolean retain[];
	ArrayList<Molecule> crystals;

	// creating a tree view of a clustered tree:
	// input: text file from an external cluster program
	// it will do its own setup
	public TreeView(float redLine, String outputFilename, ArrayList<Molecule> crystals, String eliminationResult, int[] inverted) {
		super(new BorderLayout());
		this.redLine = redLine;
		this.crystals = crystals;
		treeFilename = outputFilename;
		drawingPane = new DrawingPane();
		drawingPane.setBackground(Color.white);
		scroller = new JScrollPane(drawingPane);
		this.add(scroller, BorderLayout.CENTER);
		// reading the tree from the input file which is the output file from the external cluster program
		try {
			fileReader = new FileReader(FlexCryst.TMP_PATH + "clusterResult");
		} catch (FileNotFoundException e) {
			System.err.println("TreeView.81: Input file does not exist; e = " + e);
			System.exit(1);
		}
		reader = new BufferedReader(fileReader);
		try { // reading the full input file
			s = reader.readLine(); // Anzahl und Laenge in ersten Zeil von input:
			st = new StringTokenizer(s); // tokenizer dafuer erstellen

			numberElements = Integer.valueOf(st.nextToken()).intValue(); // Anzahl der Eintraege
			max = Float.valueOf(st.nextToken()).floatValue(); // Laenge oder Distanz
			// Initial horizontal scale, e.g. max 2.5 gives 300; paintComponent replaces it on
			// every paint.
			scalex = (int) (750f / max);
			namelist = new String[numberElements]; // Namen Speichern
			retain = new boolean[numberElements];
			for (int i = 0; i < numberElements; i++) { // Namen der Eintraege, werden als Varibale zwischen gespeichert
				retain[i] = false;
				s = reader.readLine();
				// Long names become the first 35 characters plus "...", so at most 38 characters.
				if (s.length() > 38)
					s = s.substring(0, 35) + "...";
				namelist[i] = s; // Namen einlesen
			}
			tree = new Node[numberElements];
			for (int i = 0; i < numberElements - 1; i++) { // Einlesen der Baumstruktur
				s = reader.readLine();
				st = new StringTokenizer(s); //Tokenizer erstellen
				// Merge rows name their node with a negative number, so negating it gives the
				// array slot.
				int index = -Integer.valueOf(st.nextToken()).intValue(); // Index Eintragen
				int left = Integer.valueOf(st.nextToken()).intValue(); // linke Seite nehmen
				int right = Integer.valueOf(st.nextToken()).intValue(); // rechte Seite
				float distance = Float.valueOf(st.nextToken()).floatValue(); // Distanz bestimmen
				tree[index] = new Node(left, right, distance); // Node erstellen usw.
			}
		} catch (IOException e) {
			System.err.println("Error while reading input file; e = " + e);
			System.exit(2);
		}
		
		positionlist = new int[numberElements]; // Hilfvariablen berechnen und fuellen
		inversePositionlist = new int[numberElements];
		// -1 marks rows that positions never fills, which the drawing code skips.
		for (int i = 0; i < numberElements; i++)
			positionlist[i] = -1;
		// Must run before the inverse map is built and before coordinates, which reads leaf rows
		// from inversePositionlist.
		positions(numberElements - 1);
		for (int i = 0; i < numberElements; i++) {
			if (positionlist[i] >= 0)
				inversePositionlist[positionlist[i]] = i;
		}
		coordinates(numberElements-1);
		// Height fits every row at 15 pixels plus the ruler and a margin.
		drawingPane.setPreferredSize(new Dimension(600, (int) (count * scaley + rulerHeight + 15)));
		treeBuilt = true;
			
		if (treeFilename != null) {
			try {
				FileOutputStream outputFile = new FileOutputStream(treeFilename);
				treePrinter = new PrintStream(outputFile);
				newickTree(numberElements - 1);
				treePrinter.close();
			} catch(FileNotFoundException ex){
				System.out.println("ERROR: File " + treeFilename + " can't be created.");
			}
		}
		
		// The molecule file is only written when the result name has a dot after its first
		// character and molecules were supplied.
		if (eliminationResult.lastIndexOf('.') > 0 && crystals != null) {
			// Runs after coordinates because select compares each node's x3 against redLine.
			select(numberElements - 1);
			ArrayList<Molecule> moleculeList = new ArrayList<Molecule>(); 
			for (int i = 0; i < numberElements; i++){
				if (retain[i]) {
					// inverted maps a leaf index to the position of its molecule in crystals.
					moleculeList.add(crystals.get(inverted[i]));
				}
			}
			MoleculeWriter moleculeWriter = new MoleculeWriter();
			moleculeWriter.write(moleculeList, eliminationResult);
		}
	}


	public String getFileExtension (String name) {
		// Without a dot lastIndexOf gives -1, so the whole name is returned; "a.b.mol" gives
		// "mol".
		int lastPoint = name.lastIndexOf('.');
		return name.substring(lastPoint+1);
	}

	/**
	 * Recursively places a subtree: x3 is the merge distance, leaf ends sit at x 0 on their row,
	 * and internal child ends attach to the child's own merge point, so children are placed before
	 * their parent's midpoint.
	 */
	public void coordinates(int index) {
		tree[index].x3 = tree[index].distance;
		if (tree[index].left < 0) {
			coordinates(-tree[index].left);
			tree[index].y1 = tree[-tree[index].left].y3;
			tree[index].x1 = tree[-tree[index].left].x3;
		} else {
			tree[index].y1 = inversePositionlist[tree[index].left];
			tree[index].x1 = 0;
		}
		if (tree[index].right < 0) {
			coordinates(-tree[index].right);
			tree[index].y2 = tree[-tree[index].right].y3;
			tree[index].x2 = tree[-tree[index].right].x3;
		} else {
			tree[index].y2 = inversePositionlist[tree[index].right];
			tree[index].x2 = 0;
		}
		// Parent sits halfway between its children, e.g. leaves on rows 0 and 1 give y3 0.5.
		tree[index].y3 = (tree[index].y1 + tree[index].y2) / 2f;
	}

	/**
	 * In-order walk that lists leaves left before right, giving the top-to-bottom row order in
	 * which branches never cross.
	 */
	public void positions(int index) {
		if (tree[index].left < 0)
			positions(-tree[index].left);
		else
			positionlist[count++] = tree[index].left;
		if (tree[index].right < 0)
			positions(-tree[index].right);
		else
			positionlist[count++] = tree[index].right;
	}

	public void printTree(int index) {
		System.out.println("\nNode " + index);
		tree[index].print();
		if (tree[index].left < 0)
			printTree(-tree[index].left);
		if (tree[index].right < 0)
			printTree(-tree[index].right);
	}

	/**
	 * Writes the subtree as nested parentheses, leaves with branch length 0 and each group
	 * followed by its merge distance.
	 */
	public void newickTree(int index) {
		treePrinter.print("(");
		if (tree[index].left < 0)
			newickTree(- tree[index].left);
		else
			treePrinter.print(namelist[tree[index].left] + ":0");
		treePrinter.print(", ");
        if (tree[index].right < 0)
			newickTree(-tree[index].right);
		else
			treePrinter.print(namelist[tree[index].right] + ":0");
		treePrinter.print("):" + tree[index].distance);
	}

	/**
	 * Returns the smallest leaf index in the subtree and marks retain wherever a node above
	 * redLine has a child at or below it, so each cluster cut by the line keeps its
	 * lowest-numbered leaf.
	 */
	public int select(int index) {
		// Starting value larger than the leaf indices expected here, so the first comparison
		// always replaces it.
		tree[index].min = 10000;
		if (tree[index].left < 0){
			int tmp = select(-tree[index].left);
			if (tree[index].min > tmp)
				tree[index].min = tmp;
			// Example: redLine 0.5, this node at 0.8, and an internal child at 0.3 holding leaves
			// 4 and 7 retains leaf 4.
			if (tree[index].x3 > redLine && tree[-tree[index].left].x3 <= redLine)
				retain[tmp] = true;
		} else {
			// A leaf joined directly above the line forms its own cluster and is retained.
			if (tree[index].x3 > redLine)
				retain[tree[index].left] = true;
			if (tree[index].min > tree[index].left)
				tree[index].min = tree[index].left;
		}
		if (tree[index].right < 0){
			int tmp = select(-tree[index].right);
			if (tree[index].min > tmp)
				tree[index].min = tmp;
			if (tree[index].x3 > redLine && tree[-tree[index].right].x3 <= redLine)
				retain[tmp] = true;
		} else {
			if (tree[index].x3 > redLine)
				retain[tree[index].right] = true;
			if (tree[index].min > tree[index].right)
				tree[index].min = tree[index].right;
		}
		return tree[index].min;
	}

	/**
	 * A negative left or right refers to another node by its negated index, a non-negative one to
	 * a leaf; x1/y1 and x2/y2 are the children's end points and x3/y3 the merge point.
	 */
	class Node { // Datenstruktur
		int left, right, min;
		float distance, x1, x2, x3, y1, y2, y3; // verschiedene Koordinaten etc.
		public Node(int left, int right, float distance) {
			this.left = left;
			this.right = right;
			this.distance = distance;
		}
		public void print() {
			System.out.println("left:     " + left);
			System.out.println("right:    " + right);
			System.out.println("distance: " + distance);
			System.out.println("x1:       " + x1);
			System.out.println("x2:       " + x2);
			System.out.println("x3:       " + x3);
			System.out.println("y1:       " + y1);
			System.out.println("y2:       " + y2);
			System.out.println("y3:       " + y3);
		}
	}

	/**
	 * Printing only starts when the user confirms the system print dialog.
	 */
	public void print() {
		PrinterJob printJob = PrinterJob.getPrinterJob();
		printJob.setPrintable(this);
		if (printJob.printDialog()) {
			try {
				printJob.print();
			} catch(PrinterException pe) {
				System.out.println("Error printing: " + pe);
			}
		}
	}

	@Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		System.err.println("TreeView 337: page height, width, pageIndex = " + pageFormat.getImageableHeight() + ", " + pageFormat.getImageableWidth() + ", " + pageIndex);
		// The whole tree is drawn on a single page, so every later page index is refused.
		if (pageIndex > 0)
			 return (NO_SUCH_PAGE);
		 else {
			 Graphics2D g2d = (Graphics2D)g;
			 g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			 // Double buffering is turned off for the paint into the printer graphics and turned
			 // back on afterwards.
			 disableDoubleBuffering(TreeView.this);
			 paint(g2d);
			 enableDoubleBuffering(TreeView.this);
		 return (PAGE_EXISTS);
		 }
    }

    public static void disableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(false);
    }

    public static void enableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(true);
    }

	public class DrawingPane extends JPanel {
		MouseListener ml = new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) { };
			@Override
			public void mouseEntered(MouseEvent e) { };
			@Override
			public void mouseExited(MouseEvent e) { };
			@Override
			public void mousePressed(MouseEvent e) { System.err.println("mousePressed" + e.paramString()) ; };
			@Override
			public void mouseReleased(MouseEvent e) { System.err.println("mouseReleased" + e.paramString()) ; };
		};
		MouseMotionListener mml = new MouseMotionListener( ) {
			@Override
			public void mouseDragged(MouseEvent e) {
				System.err.println("mouseDragged" + e.paramString());
				// Converts the mouse x back to distance units with the x0 and scalex from the last
				// paint.
				redLine = (e.getX()-x0)/scalex;
				coordinates(numberElements-1);
				repaint();
			};
			@Override
			public void mouseMoved(MouseEvent e) { };
		 };

		DrawingPane() {
			addMouseListener(ml);
			addMouseMotionListener(mml);
		};

	    @Override
	    protected void paintComponent(Graphics g) {
	        super.paintComponent(g);
			if (!treeBuilt) return;
	        Graphics2D g2 = (Graphics2D) g;
	        GraphicsConfiguration gc = g2.getDeviceConfiguration();
	        GraphicsDevice gd = gc.getDevice();
	        gc = gd.getDefaultConfiguration();
	        gc.getBounds();
			int deviceType = gd.getType();	   // device type is RASTER_SCREEN or PRINTER or IMAGE_BUFFER
	        int width = getWidth();
			// Image buffers and printers get fixed scale factors so the drawing fits their
			// surface.
			if (deviceType == GraphicsDevice.TYPE_IMAGE_BUFFER)
				g2.scale(480./width, .8);
			else if (deviceType == GraphicsDevice.TYPE_PRINTER)
				g2.scale(.77734375, .5);
	        g2.setFont(g2.getFont().deriveFont(10f));
			Font font = g2.getFont();
			java.awt.font.FontRenderContext frc
				= g2.getFontRenderContext();
			double namelength = 0;
			double tmp;
			for (int i = 0; i < namelist.length; i ++){
				java.awt.font.TextLayout layout
					= new java.awt.font.TextLayout(namelist[i], font, frc);
				if ((tmp = Math.ceil(layout.getAdvance())) > namelength)
					namelength = tmp;
			} 
			// Tree starts right of the widest name, so labels never overlap branches.
			x0 = indent + (int)namelength + 5;
		// Scale x axis first
			double xmin = 0;
			double xmax = tree[numberElements-1].x3;
			// Guards the logarithm below against a zero range.
			if (xmax <= 0) xmax = 1;
			double xrange = xmax - xmin;
			// Picks a round tick spacing: for xmax 2.4, xfexp is -1, sx 0.48, xf 4.8, so spacing
			// xret becomes 0.5.
			double xfexp = Math.floor(Math.log(xrange/3)/Math.log(10));
			double sx = xrange/5./(java.lang.Math.pow(10,xfexp))/10;
			double rx = Math.floor(sx);
			double xf = 10 *(sx - rx);
			double xtmp;
			// The leading digit is rounded to 1, 2, 5 or 10 so ticks fall on round values.
			if (xf < 1.5) xtmp = 1.0D;
				else if (xf < 3.0) xtmp = 2.0D;
				else if (xf < 7.0) xtmp = 5.0D;
				else xtmp = 10.0D;
			sx = rx + xtmp/10;
			double xret = sx*10 * (java.lang.Math.pow(10,xfexp));
			// Axis is widened to whole tick steps, e.g. 2.4 with step 0.5 ends at 2.5.
			double xbegin = (float)(Math.floor(xmin/xret) * xret);
			double xend = (float)(Math.ceil(xmax/xret) * xret);
			// Fits the widened axis between x0 and the right indent.
			scalex = (float)((width-x0-indent)/(xend-xbegin));
			// draw x axis
	        g2.drawLine(x0, 10, x0 + (int) (scalex * (xend)), 10);
			// draw the tree
	        for (int i = 1; i < numberElements; i++) {
	            // Each internal node draws two horizontal branches from its children to its merge
	            // distance and a vertical joining line; the loop starts at 1 because slot 0 is
	            // empty.
	            g2.drawLine(x0 + (int) (scalex * (tree[i].x1)), rulerHeight + (int) (scaley * (tree[i].y1)),
	                    x0 + (int) (scalex * (tree[i].x3)), rulerHeight + (int) (scaley * (tree[i].y1)));
	            g2.drawLine(x0 + (int) (scalex * (tree[i].x2)), rulerHeight + (int) (scaley * (tree[i].y2)),
	                    x0 + (int) (scalex * (tree[i].x3)), rulerHeight + (int) (scaley * (tree[i].y2)));
	            g2.drawLine(x0 + (int) (scalex * (tree[i].x3)), rulerHeight + (int) (scaley * (tree[i].y1)),
	                    x0 + (int) (scalex * (tree[i].x3)), rulerHeight + (int) (scaley * (tree[i].y2)));
	        }
			// A redLine of exactly 0 is treated as having no cut line.
			if (redLine != 0) {
				g2.setColor(Color.red);
				g2.drawLine(x0 + (int)(scalex * (redLine)), 10,
					x0 + (int)(scalex * (redLine)), (int) (count * scaley + rulerHeight));
				g2.setColor(Color.black);
			}
			int lengthOfMajorTicks = 15;
			int lengthOfMinorTicks = 7;
			FontMetrics fontMetrics = g2.getFontMetrics();
			// draw Major Ticks
			for (int i = 0; i <= (int)((xend-xbegin)/xret+0.5); i ++) {
				// For range 0 to 2.5 with step 0.5 the bound is 5, so six major ticks are drawn.
				g2.drawLine(x0 + (int)((xbegin+i*xret) * scalex), 10,
					x0 + (int)((xbegin+i*xret) * scalex), 10 + lengthOfMajorTicks);
				int minorXTicks = 4;
				// The last major tick gets no minor ticks, keeping them inside the axis.
				if (i == (int)((xend-xbegin)/xret+0.5)) break;
				// draw the Minor Ticks for one Major Tick
				for (int j = 0; j <= minorXTicks; j++) 
					g2.drawLine(x0 + (int)((xbegin+i*xret+j*xret/(minorXTicks+1)) * scalex), 10,
					x0 + (int)((xbegin+i*xret+j*xret/(minorXTicks+1)) * scalex), 10 + lengthOfMinorTicks);
			}
			// draw numbers
			String zeros = "00000000000000000000000";
			for (int i = 0; i <= (int)((xend-xbegin)/xret+0.5); i ++) {
				double value = xbegin + i * xret;
				int v1 = (int)value;
				String s = String.valueOf(v1);
				// fractional digits, padded with leading zeros
				if (xfexp < 0) {
					// Fractional digits are padded to -xfexp places, e.g. value 0.05 with xfexp -2
					// gives "0.05".
					int v2 = (int)((value - v1) * java.lang.Math.pow(10,-xfexp) + 0.5);
					String strv2 = String.valueOf(v2);
					s += "." + zeros.substring(0, (int)(-xfexp-strv2.length())) + strv2;
				}

				int sWidth = fontMetrics.stringWidth(s);
				// Each label is centred under its tick by subtracting half its width.
				g2.drawString(s, x0 + (int)((xbegin+i*xret) * scalex - sWidth/2), 10 + lengthOfMajorTicks + 11);
			}
			// list of molecule name
			for (int i = 0; i < numberElements; i++)
				if (positionlist[i] >= 0){
					// The first two characters of a name act as a marker: "A " names are blue, all
					// others red, and the marker is not drawn.
					if (namelist[positionlist[i]].substring(0,2).equals("A "))
						g2.setColor(Color.blue);
					else g2.setColor(Color.red);
					// Retained representatives are prefixed with "x".
					if (retain[positionlist[i]])
						g2.drawString("x " + namelist[positionlist[i]].substring(2), 20, rulerHeight + 4 + i * scaley);
					else 
						g2.drawString("  " + namelist[positionlist[i]].substring(2), 20, rulerHeight + 4 + i * scaley);
					g2.setColor(Color.black);
				}
	    }

	}
}
