/*
 * Shows a set of x-y curves in a window and lets the mouse shift and zoom the plotted range. A
 * constructor stores the range and data, builds the FunctionBoard through initComponents, and
 * writes the curves as plain text to GraceData in FlexCryst.TMP_PATH. The frame and the board
 * share the plot range. The mouse handlers read the board's xbegin, xend, ybegin and yend, compute
 * a new range and write it back, or add pixel offsets to its deltax and deltay, then repaint. The
 * getters and setState expose and replace the curve arrays while the window is open.
 */
import java.awt.FlowLayout;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class Grace extends javax.swing.JFrame implements Runnable {
    // variables

    // number of curves and data points per curve
    int nPot, steps;
        
    // x and y values of each curve
    double x[][] = null;
    double y[][] = null;
        
    /**
     * Per-curve labels, which may be null. With null, no labels are written to GraceData and
     * getTitle returns a single space.
     */
    Vector<String> title;

    // coordinates for moving the figure
    private int xCoord, yCoord, x0Coord, y0Coord; 

    // plotted range
    private float xbegin, xend, ybegin, yend;

    // flags establishing actions
    private boolean button3Pressed = false, button2Pressed = false, button1Pressed = false;

    /**
     * nPotB and nPotE bound the curves handed to FunctionBoard, and nPot is their difference.
     */
    private int xaltCoord, nPotB = 0, nPotE = 0;

    /**
     * Drawing panel that holds the live plot range and the pan offsets that the mouse handlers
     * change.
     */
    public FunctionBoard functionBoard1;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    
    // constructor
    public Grace(int xw, int yw, int width, int height, int st, int nPotB, int nPotE, double x1[][], double y1[][], Vector<String> title, float xbeg, float xe, float yb, float ye, String head, String tX, String tY) {
        this.xbegin=xbeg; this.xend=xe; this.ybegin=yb; this.yend=ye;
        this.nPotB = nPotB;
        this.nPotE = nPotE;
        // Curve count. For example, nPotB 2 and nPotE 5 give nPot 3.
        this.nPot=nPotE-nPotB;
        
        // Must follow the assignments above, because FunctionBoard is created from the range and
        // from nPotB and nPotE.
        initComponents(); 
        functionBoard1.setTitleX(tX); functionBoard1.setTitleY(tY);
        functionBoard1.setToolTipText("shift graphics: mouse right;   zoom graphics: mouse left-right");
        setBounds(xw, yw, width, height);
        setTitle(head);
        
        // assigns all data points
        steps=st;
        // The arrays are kept by reference, rows by curve and columns by step, so each written row
        // needs at least steps entries.
        x=x1;
        y=y1;
        this.title=title;
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                // We write all data into a file "GraceData"
        String graceFileName=FlexCryst.TMP_PATH+"GraceData";
        FileOutputStream graceOutputStream=null;
        // A failure to open the file is printed to standard error and leaves the stream null.
        try { graceOutputStream =new FileOutputStream(graceFileName);
        } catch (FileNotFoundException e) {System.err.println(e);}
        // An unwritable GraceData is reported above; the window works without it.
        if (graceOutputStream == null) return;
        PrintStream gracePrintStream=new PrintStream(graceOutputStream);
        // GraceData layout is the curve count, one title per curve when titles exist, the step
        // count, then an x line and a y line for each curve and step. For 2 curves of 3 steps that
        // is 1 + 2 + 1 + 12 = 16 lines. Titles must hold at least nPot entries.
        gracePrintStream.println(nPot); if (title != null)  for (int i=0;i<nPot;++i) gracePrintStream.println(title.get(i));

        gracePrintStream.println(steps);
        // Rows 0 to nPot-1 of the arrays are written.
        for(int pot=0; pot < nPot; ++pot) { 
            for(int step=0; step < steps; ++step) {
                    gracePrintStream.println(x[pot][step]);
                    gracePrintStream.println(y[pot][step]);
                }
        }
         // Closing the PrintStream also closes the underlying file stream.
         gracePrintStream.close();
    }
    /**
     * Sets nPotB to 0 and nPotE to nPot. Unlike the other constructor, it sets no tooltip.
     */
    public Grace(int xw, int yw, int width, int height, int st, int nPot, double x1[][], double y1[][], Vector<String> title, float xbeg, float xe, float yb, float ye, String head,String tX, String tY) {
        this.xbegin=xbeg; this.xend=xe; this.ybegin=yb; this.yend=ye;
        this.nPot=nPot;
        this.nPotB = 0;
        this.nPotE = nPot;               
        initComponents();
        functionBoard1.setTitleX(tX); functionBoard1.setTitleY(tY);
        setBounds(xw, yw, width, height);
        setTitle(head);

        // assigns all data points
        steps=st;
        x=x1;
        y=y1;
        this.title=title;
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                // We write all data into a file "GraceData"
        String graceFileName=FlexCryst.TMP_PATH+"GraceData";
        FileOutputStream graceOutputStream=null;
        try { graceOutputStream =new FileOutputStream(graceFileName);
        } catch (FileNotFoundException e) {System.err.println(e);}
        // An unwritable GraceData is reported above; the window works without it.
        if (graceOutputStream == null) return;
        PrintStream gracePrintStream=new PrintStream(graceOutputStream);
        gracePrintStream.println(nPot); if (title != null)  for (int i=0;i<nPot;++i) gracePrintStream.println(title.get(i));

        gracePrintStream.println(steps);
        for(int pot=0; pot < nPot; ++pot) { 
            for(int step=0; step < steps; ++step) {
                    gracePrintStream.println(x[pot][step]);
                    gracePrintStream.println(y[pot][step]);
                }
        }
         gracePrintStream.close();
    }

 /**
  * The content pane has no layout manager, so setBounds alone places the board at fixed pixel
  * bounds.
  */
 private void initComponents() {
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        functionBoard1 = new FunctionBoard(xbegin, xend, ybegin, yend, nPotB, nPotE);
        functionBoard1.setGrace(this);
        
                
        jMenu1.setText("File");
        jMenuBar1.add(jMenu1);
                
        // The 900x500 minimum leaves room for the board, which reaches 70+800 = 870 across and
        // 50+400 = 450 down.
        setMinimumSize(new java.awt.Dimension(900, 500));
        addContainerListener(new java.awt.event.ContainerAdapter() {
            public void componentAdded(java.awt.event.ContainerEvent evt) {
                formComponentAdded(evt);
            }
        });
        getContentPane().setLayout(null);

        functionBoard1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        functionBoard1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                functionBoard1MousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                functionBoard1MouseReleased(evt);
            }
        });
        functionBoard1.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                functionBoard1MouseDragged(evt);
            }
        });
        functionBoard1.setLayout(new FlowLayout());
        
        getContentPane().add(functionBoard1);
        functionBoard1.setBounds(70, 50, 800, 400);

    }                        

    private void formComponentAdded(java.awt.event.ContainerEvent evt) {                                    
    }                                   

    /**
     * Chooses the drag mode. Right alone starts panning (button3Pressed). Middle, or left and
     * right pressed in either order, starts zooming (button2Pressed). Each start copies the
     * board's current range and records the press point as the drag origin.
     */
    private void functionBoard1MousePressed(java.awt.event.MouseEvent evt) {
        if(evt.getButton()== java.awt.event.MouseEvent.BUTTON3) {
            if(button1Pressed) {
                button1Pressed=false;
                button2Pressed=true;
                xbegin=functionBoard1.xbegin;
                xend = functionBoard1.xend;
                ybegin = functionBoard1.ybegin;
                yend = functionBoard1.yend;
                functionBoard1.correct();
                x0Coord=evt.getX();
                y0Coord=evt.getY();
                xCoord = x0Coord;
                yCoord = y0Coord;
            }
            else {
                button3Pressed = true;
                x0Coord=evt.getX();
                y0Coord=evt.getY();
                xCoord = x0Coord;
                yCoord = y0Coord;
                xbegin=functionBoard1.xbegin;
                xend = functionBoard1.xend;
                ybegin = functionBoard1.ybegin;
                yend = functionBoard1.yend;
            }
        }
        else if(evt.getButton()== java.awt.event.MouseEvent.BUTTON2) {
            button2Pressed = true;
            xbegin=functionBoard1.xbegin;
            xend = functionBoard1.xend;
            ybegin = functionBoard1.ybegin;
            yend = functionBoard1.yend;
            functionBoard1.correct();
            x0Coord=evt.getX();
            y0Coord=evt.getY();
            xCoord = x0Coord;
            yCoord = y0Coord;
        }
        else if(evt.getButton()== java.awt.event.MouseEvent.BUTTON1) {
            // Right is already held, so this switches from panning to zooming with the new press
            // point as origin. xCoord and yCoord keep their earlier values.
            if(button3Pressed) {
                button3Pressed=false;
                button2Pressed=true;
                xbegin=functionBoard1.xbegin;
                xend = functionBoard1.xend;
                ybegin = functionBoard1.ybegin;
                yend = functionBoard1.yend;
                x0Coord=evt.getX();
                y0Coord=evt.getY();       
            }
            else {
                // Left alone sets no mode; it only arms zooming for a following right press.
                button1Pressed=true;
            }
        }
        return;
    }                 

    /**
     * Only a right-button release clears the three flags, so releasing left or middle leaves the
     * current mode set.
     */
    private void functionBoard1MouseReleased(java.awt.event.MouseEvent evt) {                                             
        if(evt.getButton()== java.awt.event.MouseEvent.BUTTON3) {
            button1Pressed = false; button2Pressed = false; button3Pressed = false;
        }
        return;
    }                                            

    private void functionBoard1MouseDragged(java.awt.event.MouseEvent evt) {                                            
        if(button3Pressed) {
            // Pans by the distance since the previous drag event, not since the press. Moving from
            // x 100 to 115 adds 15 to deltax.
            x0Coord=xCoord;
            y0Coord=yCoord;
            xCoord=evt.getX();
            yCoord=evt.getY();
            functionBoard1.deltax+=xCoord-x0Coord;
            functionBoard1.deltay+=yCoord-y0Coord;
            repaint();
        }
        else if(button2Pressed) {
            // With this divisor, each 10 pixels of movement changes the scale factor by 0.5.
            float divisor = 200f;
            xCoord=evt.getX();
            yCoord=evt.getY();
            xbegin=functionBoard1.xbegin;
            xend = functionBoard1.xend;
            ybegin = functionBoard1.ybegin;
            yend = functionBoard1.yend;
            // A downward drag widens the range and stops once either span exceeds 1000. An upward
            // drag narrows it and stops once either span falls below 0.001.
            if ( (yCoord-y0Coord > 0) && ( (xend - xbegin > 1000) || (yend - ybegin > 1000) ) ) 
                return;
            else if ( (yCoord-y0Coord <= 0) && ( (xend - xbegin < 0.001) || (yend - ybegin < 0.001) ) )
                return;
            // Moves under 10 pixels are ignored, and the origin stays where it was until a step is
            // applied.
            if(Math.abs(xCoord-x0Coord) < 10 ) {}
            else {
                // The factor is 1 - dx/20. A dx of 10 gives 0.5 and doubles the x span about its
                // middle. A dx of -10 gives 1.5 and shrinks the span to two thirds. A dx of 20 or
                // more gives 0 or less and is skipped.
                float xFactor = 1 - (10*(xCoord-x0Coord))/divisor;
                if(xFactor > 0) {
                    float xMiddle=(xbegin+xend)/2;
                    float xWidth=(xend-xbegin)/xFactor;
                    functionBoard1.xbegin=xMiddle-xWidth/2;
                    functionBoard1.xend=xMiddle+xWidth/2;
                    // Resetting the origin only after a step makes each further 10 pixels a new
                    // step.
                    x0Coord=xCoord;
                    repaint();
                }
            }
            // The y axis follows the same rule with dy: dragging down widens the y range and
            // dragging up narrows it.
            if(Math.abs(yCoord-y0Coord) < 10 ) {return;}
            float factor = 1 - (10*(yCoord-y0Coord))/divisor;
            if(factor > 0) {
                float yMiddle=(ybegin+yend)/2;
                float yWidth=(yend-ybegin)/factor;
                functionBoard1.ybegin=yMiddle-yWidth/2;
                functionBoard1.yend=yMiddle+yWidth/2;
                y0Coord=yCoord;
                repaint();
            }
        }
        return;
    }                                           

    /**
     * Shows the window, so the frame can be started as a Runnable.
     */
    public void run() { setVisible(true); repaint();}
    
    // returns the number of data points
    public int getSteps() {
        return steps;
    }
    
    // returns the number of curves
    public int getNPot() {
        return nPot;
    }
    
    // returns x axis coordinates
    public double[][] getXCoord() {
        return x;
    }
    
    // returns y axis coordinates
    public double[][] getYCoord() {
        return y;
    }
    
    // returns titles
    public String getTitle(int i) {
        // With titles present, index i must exist in the vector. Without titles, a single space is
        // returned.
        if(title !=null) { return title.elementAt(i); } else return " ";
    }
    
    /**
     * Replaces the curve data and repaints. The range, nPotB, nPotE and GraceData stay as they
     * were.
     */
    void setState(int steps, int nPot, double[][] x, double[][] y, Vector<String> title) {
        this.nPot = nPot;
        this.steps = steps;
        this.x = x;
        this.y = y;
        this.title = title;
        repaint();
    }
}
