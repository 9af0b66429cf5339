import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
* Clustering by average linkage in a triangular matrix
*
* @param from1   int    index range: start
* @param to1     int    index range: stop
* @param mode    int    0: automatic
* mode    1: manual (red line passed in by the caller)
* @param redLineOld float  red line (ValueRedLine for average linkage clustering)
* @param parent  Compare compare object
**/
public class AverageLinkageClustering
{
	// maximum distance between two structures 
	float max;
	
	//the two dimensional list of distances (individual simlarity scores)
	float [][] distanceMatrix;
	
	//the two dimensional boolean list of distances which is from gray to true
  boolean [][] sgMatrix;
  
	//the list of structures
	String [] namelist;
	
	//index from original matrix to current position
	int [] index;
	
	//cluster identification number
	int[] clusterId;
	
	//number of elements in the cluster
	int [] number;
	
	//nodes of the resultant tree
	Node [] result;
	
	//temp vector for intermediate storage
	int [] vector;
	
	//intermediate storage of distances in a line
	double [] temp;
	
	//dimension of the matrix
	int numberElements, numberNodes;
	
	//counting variables
	int i, j, k;
	
	//range variables for first and second index
	int beg1, end1, beg2, end2;
	
	//dimension of the range
	int dim1, dim2;
	
	//mode variable: 0: automatic, 1 : interactive
	int mode;
	
	// input buffers
	BufferedReader reader;
	FileReader fileReader;
	
	// current input line and its tokenizer
	String s;
	StringTokenizer st;
	
  //old value for the red line	
	float redLineOld = Float.MAX_VALUE;
		
	//red line used for the clustering
	float redLine;
	/**
	 * Red line used in mode 0; the value passed to the constructor is then ignored.
	 */
	private float DefaultRedLine = 0.02f;
	private Compare parent;
	
	float coverage = 0.0f;
	
	//constructor
	public AverageLinkageClustering (float redLineOld, int mode)	{
		// No parent is set here, so this instance never reports progress.
		super();
		this.redLineOld = redLineOld;
		this.mode = mode;
		//non interactive mode
		parent = null;
	}	
	
	//constructor
	public AverageLinkageClustering (float redLineOld, int mode, Compare parent)	{
		super();
		this.redLineOld = redLineOld;
		this.mode = mode;
		this.parent = parent;
	}	
	
	/**
	* @param inputFile String  input file name
	* @param to1       int     number of drawn structures
	**/
	public float cluster (String inputFile, int from1, int to1)
	{
		//try to read data in the input file buffer
		try
		{
			// A missing file ends the whole process with status 1 instead of returning.
			fileReader = new FileReader (inputFile);
		}
		catch (FileNotFoundException e)
		{
			System.err.println ("AverageLinkageClustering.72: Input file does not exist; e = "+ e);
			System.exit (1);
		}
		reader = new BufferedReader (fileReader);
		
		//try to read pairwise data from the buffer file
		try
		{
			s = reader.readLine ();
			
			//read the index information
			st = new StringTokenizer (s);
			// The first line holds four integers: the 1-based ranges beg1..end1 and beg2..end2 of
			// the distance block that follows.
			beg1 = Integer.valueOf(st.nextToken ()).intValue ();
			end1 = Integer.valueOf(st.nextToken ()).intValue ();
			beg2 = Integer.valueOf(st.nextToken ()).intValue ();
			end2 = Integer.valueOf(st.nextToken ()).intValue ();
			
			// Clamp the last drawn index to both ranges: from1=1, to1=50, end1=40, end2=45 gives
			// to1=40.
			if (end1 < to1)	to1 = end1;
			if (end2 < to1) to1 = end2;
			
			dim1 = end1 - beg1 + 1;
			dim2 = end2 - beg2 + 1;
			
			// Example: from1=3, to1=12 gives 10 structures and 9 merges.
			numberElements = to1 - from1 + 1;
			numberNodes = numberElements - 1;
			
			//tree with less than two nodes cannot be printed and does not make any sense
			if (numberNodes < 1) {
				reader.close ();
				return (redLineOld);
			}
			
			// The clustering below reads only entries [i][j] with i greater than j.
			distanceMatrix = new float [to1 - from1 + 1] [to1 - from1 + 1];
			sgMatrix = new boolean [to1 - from1 + 1] [to1 - from1 + 1];
			
		
			index = new int [numberElements];
			number = new int [numberElements];
			result = new Node [numberElements];
			vector = new int [numberElements];
			temp = new double [numberNodes];
		
			max = 0.0f;
				
			//store namelist in namelist
			namelist = new String [end1];
			// The file lists end1 names, but only lines from1..to1 are kept, packed from slot 0.
			// With from1=3, the third line lands in namelist[0].
			for (int i = 0; i < end1; i++)
				if (i >= (from1-1) && i <= (to1-1))
					namelist [i - from1 + 1] = reader.readLine ();
			else reader.readLine ();

			//store distances in the range one to the range two
			for (int i = 0; i < dim1 * dim2; i++)
			{
				// Each line holds two 1-based indices and a value, optionally followed by three
				// more tokens.
				s = reader.readLine ();
				//read the index information
				st = new StringTokenizer (s);
				
				int index1 = Integer.valueOf(st.nextToken ()).intValue ();
				int index2 = Integer.valueOf(st.nextToken ()).intValue ();
				float tmp = Float.valueOf(st.nextToken ()).floatValue ();
				boolean sg = true;
				//second numbers represent gray/truth
				// new programs will write this, but old programs will not 
				try{
					//try to read the gray/true
					st.nextToken();
					st.nextToken();
					// Only the third extra token sets the flag. It is true when that token is
					// exactly "t", and also true when the extra tokens are absent.
					sg = st.nextToken().equals("t");
					//sg set to true if sg == t
				}catch(NoSuchElementException e){
					sg = true;
					//sg Set to true otherwise
				}
				//is this pair of molecules in the range we're going to draw?				
				if (index1 >= from1 && index1 <= to1 && index2 >= from1 && index2 <= to1)
				{
					//is this a similarity scores larger than the one we already have?
					if (max < tmp) max = tmp;
					// Pairs outside from1..to1 are read and dropped. A pair given twice keeps its
					// last value.
					distanceMatrix [index1 - from1] [index2 - from1] = tmp;
					//note whether distance matrix origionally set tru for computed or grey for was read in
					sgMatrix [index1 - from1] [index2 - from1] = sg;
				}
			}
			
 			reader.close ();		
    }
		catch (IOException e)
		{
			System.err.println ("Error while reading input file; e = " + e);
			System.exit (2);
		}
		  
		//create a local variable
		String blanks = "                                        ";


		//prepare output format
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		DecimalFormat df = (DecimalFormat) numberFormat;
		String pattern = "##0.000";
		df.applyPattern(pattern);
 
  	//in automatic mode use the default red line
		if (mode == 0)
		{
			redLine = DefaultRedLine;
		}
		else redLine = redLineOld;

		clusterId = new int [numberElements];
		// One node per merge, numberElements - 1 in all. Node k gets cluster id -(k+1).
		result = new Node [numberElements - 1];
		for (int i = 0; i < (numberElements-1); i++) result [i] = new Node ();
		
		for (j = 0; j < numberElements; j++)
		{
			clusterId [j] = j;
			number [j] = 1;
		}
			
		//while the matrix still holds some elements
		for (int n = numberElements; n > 1; n--)
		{
			int is = 1;
			int js = 0;
			
			
			//update the progress bar
			if (parent!= null) parent.progress ((float)(numberElements - n)/(float)(numberElements - 1));
			
			 // is is always greater than js, because the search only visits i > j.
			 ClosestPair closePair = find_closest_pair (n, distanceMatrix);
			
			result [numberElements - n].distance = closePair.distance;
			is = closePair.i;
			js = closePair.j;
			result [numberElements - n].left = clusterId [is];
			result [numberElements - n].right = clusterId [js];
			
			//the size of the merged cluster
			int sum = number [is] + number [js];
			
			//merge clusters i and j and store the result in j
			for (j = 0; j < js; j++)
			{
				// Size-weighted mean keeps this average linkage. For sizes 2 and 1 with distances
				// 0.3 and 0.6, the merged distance is (0.6+0.6)/3 = 0.4. The three loops exist
				// because lower-triangle entries take the larger index first.
				distanceMatrix [js] [j] = distanceMatrix [is] [j] * number [is] + distanceMatrix [js] [j] * number [js];
				distanceMatrix [js] [j] /= sum;
			}
								
			for (j = js + 1; j < is; j++)
			{
				distanceMatrix [j] [js] = distanceMatrix [is] [j] * number [is] + distanceMatrix [j] [js] * number [js];
				distanceMatrix [j] [js] /= sum;
			}
			
			for (j = is + 1; j < n; j++)
			{
				distanceMatrix [j] [js] = distanceMatrix [j] [is] * number [is] + distanceMatrix [j] [js] * number [js];
				distanceMatrix [j] [js] /= sum;
			}
			
			//move items left to the right including 
			for (j = 0; j < is; j++)
				distanceMatrix [is] [j] = distanceMatrix [n - 1] [j];
			
			//move items below downwards including last
			for (j = is + 1; j < n - 1; j++)
				distanceMatrix [j] [is] = distanceMatrix [n - 1] [j];
			
			// Row is has already been merged and then refilled from the last active row, so
			// clusters stay at 0..n-2. Sizes and ids follow the same move, and number[is] must not
			// change before the merge loops above.
			number [js] = sum;
			number [is] = number [n - 1];
			// The new id is negative: the first merge (n = numberElements) gives -1, meaning
			// result[0]. Ids >= 0 are original structures.
			clusterId [js] = n - numberElements - 1;
			clusterId [is] = clusterId [n - 1];
		}		
	
		//reset the cluster size histogram
		for (i = 0; i < 10; i++)
		    clusters[i] = 0;
		// Start at the root, the last merge, whose id is -numberNodes.
		count(-numberNodes);
		int clusters_number=0;
		for (int i=1; i<9; i++)
		    clusters_number+=clusters[i];
		// Coverage is the share of structures not left as singletons: 10 structures with 2
		// singletons give 80.0 %.
		coverage=(1.f-(float)clusters[1]/numberElements);
		// Bucket 9 holds every cluster of nine or more members. Buckets 1..8, singletons included,
		// were summed above.
		clusters_number+=clusters[9];
		System.out.println("similarity: "+redLine);
		System.out.println("number of structures: "+numberElements); 
		System.out.println("number of clusters:  "+clusters_number);
		System.out.println("achieved coverage: "+ String.format("%.1f", coverage*100.f)+" %"); 
		
		//try to print the tree to file
		try
		{
			// The result file is overwritten on every call. Failure to open it is reported, and the
			// red line is still returned.
			FileOutputStream outputFile = new FileOutputStream (FlexCryst.TMP_PATH + "clusterResult"); 
			PrintStream printer = new PrintStream (outputFile);
			printTree (printer);
			printer.close ();
		}
		catch (FileNotFoundException e)
		{
		    		System.out.println ("ERROR: " + e);
		}
		
		// Returns the red line actually used, which in mode 0 is the default.
		return (redLine);
	}

	public float getCoverage() {
	    return coverage;
	}
	
	/**
	 * lambda^k * e^-lambda / k!, with the factorial divided out step by step. For lambda=2, k=2
	 * this is 2e^-2, about 0.271.
	 */
	public  float  poisson(double lambda, int k) {
		double p;
		p = Math.pow(lambda,k)*  Math.exp(-lambda);
		
		for (int i = 1; i<=k; i++) p/=i;
		return (float)p;
	}
	
	int [] clusters=new int[10];
	
	/**
	 * Expects a node id, i.e. a negative value -k that refers to result[k-1].
	 */
	public void count(int i) {
	    int n=0;
	    if((-i-1) < 0) { 
		System.err.println("Index = "+(-i-1));
	    }
	    // A node at or above the red line is split. A leaf child counts as a singleton, and a
	    // child below the line counts as one cluster of its leaf count. If the root itself is
	    // below the line, nothing is counted.
	    if(result[-i-1].distance>= redLine) {
		int child = result[-i-1].left;
		if(child>=0) {
		    clusters[1]++;
		} else {
		    if(result[-child-1].distance>= redLine) {
		    	count(child);
		    } else {
		    	n= countLeaves(child);
		    	if(n<10)
		    		clusters[n]++;
		    	else
		    		clusters[9]++;
		    }
		}
		
		
		child = result[-i-1].right;
		if(child>=0) {
		    clusters[1]++;
		} else {
		    if(result[-child-1].distance>= redLine) {
		    	count(child);
		    } else {
		    	n= countLeaves(child);
		    	if(n<10)
		    		clusters[n]++;
		    	else
		    		clusters[9]++;
		    }
		}
	    } 
	}
	
	
	/**
	 * Ids >= 0 are leaves. Recursion depth equals the tree height, up to numberElements - 1.
	 */
	public int countLeaves(int i) {
	    int n=0;
	    if(i>=0) {
	    	return 1;
	    } else {
	    	n= countLeaves(result[-i-1].left);
	    	n+= countLeaves(result[-i-1].right);
	    }
	    return n;
	}

	
	/**
	* Finds the closest pair
	**/
	ClosestPair find_closest_pair (int n, float [][] dist)
	{
		// Needs n >= 2. Strict < keeps the first minimum in scan order on ties.
		double distance = dist[1][0];
		int ip=1, jp=0;
		
		for (int i = 1; i < n; i++)
		   	for (int j = 0; j < i; j++)
		   	{
				double temp1 = dist [i] [j];
  				if (temp1 < distance)
  				{
  					distance = temp1;
  					ip = i; jp = j;
  				}
  	 		}
		return (new ClosestPair (distance, ip, jp));
	}

	public void printTree (PrintStream printer)
	{
			// Header line: structure count and the largest stored value, followed by one name per
			// line.
			printer.println (numberElements + " " + max);
			for (int i = 0; i < numberElements; i++)
				printer.println (namelist [i]);
			// Nodes are printed root first, each as its id, both children and its merge distance.
			for (int i = numberNodes - 1; i >= 0; i--)
				printer.println ((-i - 1) + " " + result [i].left + " " + result [i].right + " " + result [i].distance);
	}

	//print the tree without normalisation (debugging only)
	public void printTree (int i)
	{
		// Prints leaf names depth-first, left before right.
		if (i < 0)
		{
			int tmp;
			//if left subtree is a cluster
			if ((tmp = result [-i - 1].left) < 0)
			{
				printTree (tmp);
			}
			else System.out.println (namelist [tmp]);
			
			//if the right subtree is a cluster
			if ((tmp = result [-i - 1].right) < 0)
			{
				printTree (tmp);
			}
			else System.out.println (namelist [tmp]);
		}
		else System.out.println (namelist [i]);
	}
		
	class Node
	{
		//distance between cluster
		double distance;
		
		//left and right nodes
		int left, right;
	}

	//node comparator inner class
	class NodeComparator implements Comparator
	{
		//constructor
		public NodeComparator ()
		{
			super ();
		}
		
		//compare function
		@Override
		public int compare (Object object1, Object object2)
		{
			// Orders nodes by ascending merge distance; equal distances compare as 0.
			double term1 = ((Node) object1).distance;
			double term2 = ((Node) object2).distance;
						
			if (term1 < term2) return (-1);
			else if (term1 > term2) return (1);
			else return (0);
		}
	}
	
	//inner class structure for closest pair in finding search routine
	class ClosestPair
	{
		public double distance;
		public int i; 
		public int j;
		
		public ClosestPair (double x1, int x2, int x3)
		{
			distance = x1; i = x2; j = x3;
		}
	}
	
	//routine for calculating the relative error
    public float relativ_error (float f_corr, float f_obs)
    {
    	// Example: f_corr=3, f_obs=1 gives divisor sqrt(9+1), about 3.162, and error about 0.632.
    	float divisor = (float)(Math.sqrt (Math.pow (f_corr, 2.0) + Math.pow (f_obs, 2.0)));

    	float error;
    	
    	if (divisor == 0.0)
    		error = 0.0f;
    	else
    		error = (f_corr - f_obs) / divisor;
    	
    	return (error);
    }
}
