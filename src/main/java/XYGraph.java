/*
 * Reads two-column numeric text files into x and y arrays and draws them as a line graph on a
 * Graphics2D. The constructor loads the first file scaled by multiplier. In XYPlot.DIFF mode it
 * subtracts a second file's y values; in XYPlot.INTEGRATED mode it turns y into a running sum
 * ending at 1. plot stores the CoordinateSystem's scale and origin in fields, and plotIntegral and
 * the getters reuse them, so plot must run first.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class XYGraph {
	
	/**
	 * Pass codes for readFile, kept apart from the field mode, which holds the XYPlot mode.
	 */
	private static final int LOAD = 0;
	private static final int SUB = 1;
	FileReader  fileReader;
    int dataLines;
	float        x[];
	float        y[];
    float xbegin = 0f, xend = 0f, ybegin = 0f, yend = 0f;
    float xmin = 0f, xmax = 0f, ymin = 0f, ymax = 0f;
    float wUnity, hUnity;
    int border, width, height;
    double xret, xfexp, yret, yfexp;
    float multiplier; 
    int mode;
    String filename;
    
    /**
     * filenames[1] is read only in DIFF mode. The extents below cover only the dataLines points
     * left after reading.
     */
    public XYGraph(String[] filenames, float multiplier, int mode, int border, int width, int height) {
        this.multiplier = multiplier;
    	this.mode = mode;
        this.border = border;
        this.width = width;
        this.height = height;
        filename = filenames[0];

        if ( mode != XYPlot.DIFF ) {
        	readFile(filenames[0], LOAD);
          }
          else {
            	readFile(filenames[0], LOAD);
            	readFile(filenames[1], SUB);
          }

        xmin = 1.0E10f; xmax = 0.0f;
        ymin = 1.0E10f; ymax = 0.0f;
        for (int i = 0; i < dataLines; i++) {
            xmin = Math.min(x[i], xmin); xmax = Math.max(x[i], xmax);
            ymin = Math.min(y[i], ymin); ymax = Math.max(y[i], ymax);

        }
    }


    /*
     * reads x/y pairs from the file; LOAD fills the arrays,
     * SUB subtracts the y values from the loaded ones
    */
    private void readFile(String filename, int mode) {
    	// The file is read twice: once to count non-empty lines and size the arrays, and once to
    	// parse them. For .xye files the first line is skipped in both passes. The parameter mode
    	// shadows the field, so the XYPlot checks use this.mode.
    	int iLast;
    	
        // dataLines counts only non-empty lines and is reset on each call. After the SUB pass it
        // holds the second file's count, capped at the first file's, and later loops use that
        // count.
        dataLines = 0;
        // A missing file on this first open only returns, leaving dataLines at 0. On the second
        // open below, it ends the program.
        try {
        	fileReader = new FileReader(filename);
            } catch (FileNotFoundException e) {
            	System.err.println("XYGraph.101: Input file does not exist; e = " + e);
            	return;
            }
            BufferedReader reader = new BufferedReader(fileReader);

        try {
           iLast = filename.lastIndexOf('.');
           if (filename.substring(iLast+1).equals("xye")) 
          		{  
              		reader.readLine(); 
           		} 
          	 while (true) {                              
              	String lineIn = reader.readLine();      
              	if (lineIn == null) break;              
              	if(lineIn.length() != 0) dataLines++;   
          	}                                         
        } catch (IOException e) {                       
          System.err.println("Error while reading input file; e = " + e);
          System.exit(0);
        }
    
        if (mode == LOAD){
        x = new float[dataLines];
        y = new float[dataLines];
    	}
        else dataLines = Math.min(dataLines, x.length);
    	
          try {reader.close();} catch (IOException e) {
          	System.err.println("XYGraph.java.122: Input file cannot be closed; e = "
          		+ e);
          	System.exit(0);
        	}

        
    	try {fileReader = new FileReader(filename);} catch (FileNotFoundException e) {
       		System.err.println("XYGraph.java.128: Input file does not exist; e = "
				+ e);
			System.exit(0);
        	}
        BufferedReader reader2 = new BufferedReader(fileReader);
        String lineIn;
        try {
            int iData = 0;
			iLast = filename.lastIndexOf('.');
			if (filename.substring(iLast+1).equals("xye")) 
				{  
					reader2.readLine(); 
					} 
        
        	while (true) {                                      
            	lineIn = reader2.readLine();                        
            	// Parsing stops after dataLines values, so in SUB a longer second file is read
            	// only up to the first file's length.
            	if (lineIn == null || iData == dataLines) break;
            	int len = lineIn.length();             
            	if(len != 0){                                       
            	// The first token is x and the second is y; further tokens are ignored. A line
            	// with one token or a non-numeric token throws an unchecked exception out of the
            	// constructor.
            	StringTokenizer st = new StringTokenizer(lineIn);  

               	switch (mode) {
					case LOAD:
					x[iData] = Float.parseFloat(st.nextToken());       
					// Each y becomes the previous y plus multiplier times the value read. For
					// example, values 1, 2, 3 with multiplier 2 give 2, 6, 12.
					if (this.mode == XYPlot.INTEGRATED && iData>0)
						{   
						y[iData] = y[iData-1] + multiplier * (Float.parseFloat(st.nextToken()));
						}
					else
						{ 
						y[iData] = multiplier * (Float.parseFloat(st.nextToken()));
						}
					break;

					
					case SUB:
					// x values must equal the loaded ones exactly as floats, or the program exits.
					// The subtracted y is not scaled by multiplier.
					if (x[iData] != Float.parseFloat(st.nextToken()))
					   {System.err.println("Error when building difference; angles differ"); System.exit(0);}
					y[iData] -= Float.parseFloat(st.nextToken());       // read y-value and subtract it
					break;	
            	}
				iData++;
            	}
          	}
	    } catch (IOException e) {                               
            System.err.println("Error while reading input file; e = " + e);
            System.exit(0);
        }
            
            try {reader2.close();} catch (IOException e) {
            System.err.println("XYGraph.java.168: Input file cannot be closed; e = "
                + e);
        		System.exit(0);             
        		}

			// Dividing by the last value makes the series end at 1, so 2, 6, 12 becomes about
			// 0.17, 0.5, 1, and ymax becomes 1.
			if (this.mode == XYPlot.INTEGRATED){
				ymax = y[dataLines-1];
				 for (int i=0; i<dataLines; i++){
						y[i] = y[i]/ymax;
					}
				ymax = y[dataLines-1];
			}
    }


    /*
     * draws the graph
     */
    public void plot(Graphics2D g2, Color color, CoordinateSystem coordinateSystem) {
        border   = coordinateSystem.getBorder();
        xbegin   = coordinateSystem.getXbegin();
        ybegin   = coordinateSystem.getYBegin();
        wUnity   = coordinateSystem.getWUnity();
        ymax     = coordinateSystem.getYmax();
        hUnity   = coordinateSystem.getHUnity();
        // A missing file leaves no points (see readFile), so there is no line to draw.
        if (dataLines == 0) {
            return;
        }
        GeneralPath gp = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        // Screen x is (x - xbegin) * wUnity + border; for example, x 10, xbegin 5, wUnity 2 and
        // border 20 give 30. Screen y is subtracted from height - border, with height from the
        // constructor, so larger values are drawn higher.
        gp.moveTo ((x[0]-xbegin)*wUnity+border, height-border-(-ybegin + y[0]*coordinateSystem.ykorr)*hUnity);
        for (int i = 1; i<dataLines; i++) {
           gp.lineTo ((x[i]-xbegin)*wUnity+border, height-border-(-ybegin + y[i]*coordinateSystem.ykorr)*hUnity);
        }
        g2.setColor(color);
        g2.setStroke(new BasicStroke(1.0f));
        g2.draw(gp);
    }

    /**
     * Draws the running sum of y divided by its total, starting at 0 and leaving out y[0]. For
     * example, y 4, 1, 3 gives sums 0, 1, 4, then 0, 0.25, 1. Vertical position is (ymax - value)
     * * hUnity + border, using ymax stored by plot rather than height, ybegin or ykorr.
     */
    public void plotIntegral(Graphics2D g2, Color color) {
    	float[] ynorm = new float [dataLines];
    	// integral normalized
    	ynorm[0] = 0.0f;
   		for (int i = 1; i<dataLines; i++) {
    		ynorm[i] = ynorm[i-1] + y[i];
    	}
   		float sum = ynorm[dataLines-1];
   		for (int i = 0; i<dataLines; i++) {
    		ynorm[i] = ynorm[i]/sum;
    	}

        GeneralPath gp = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        gp.moveTo ((x[0]-xbegin)*wUnity+border, (ymax-ynorm[0])*hUnity+border);
   		for (int i = 1; i<dataLines; i++) {
            gp.lineTo ((x[i]-xbegin)*wUnity+border, (ymax-ynorm[i])*hUnity+border);
        }
        g2.setColor(color);
        g2.setStroke(new BasicStroke(1.0f));
        g2.draw(gp);
   		}

    /**
     * The getters return the values stored by the latest plot call, or the field defaults before
     * any call.
     */
    public float getXbegin() {
        return xbegin;
    }

    public float getYbegin() {
        return ybegin;
    }

    public float getWUnity() {
        return wUnity;
    }

    public float getHUnity() {
        return hUnity;
    }

    public float getYmax() {
        return ymax;
    }
}
