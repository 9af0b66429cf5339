/*
 * Builds a single-linkage hierarchical clustering from a distance file and writes the tree to
 * clusterResult under the temporary path. cluster reads a header of four integers, one name per
 * line and dim1*dim2 lines of "row column distance", and keeps only rows and columns in
 * resLo..resHi. It builds the pointer representation (the SLINK scheme), then turns it into merge
 * nodes sorted by distance. A node reference below zero, -i-1, points to result[i], and one at
 * zero or above is an element. count, countLeaves and printTree walk these references after
 * cluster has run.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;

public class SingleLinkageClustering {

	float[][] distanceMatrix;
	String[] namelist;
	int numberElements;
	int numberNodes;
	int[] index;
	Node[] result;
	int[] vector;
	double[] temp;
	int i, j, k;
	int beg1, end1, beg2, end2;
	int dim1, dim2;

	BufferedReader reader;
	FileReader fileReader;
	String s;
	StringTokenizer st;

	float max;

	class Node {
		double distance;
		int left;
		int right;
	}

	/**
	 * Tallies clusters by size in count: slot n holds clusters of n elements, and slot 9 holds
	 * clusters of 9 or more.
	 */
	private int[] clusters;
	private float redLine;
	private float DefaultRedLine = 0.02f; // red line used when mode is 0
	private int mode; // 0: use the default red line, otherwise the one passed to the constructor
	private float redLineOld = Float.MAX_VALUE;
	private Object parent = null;

	public SingleLinkageClustering (float redLineOld, int mode) {
		clusters = new int[10];
		this.redLineOld=redLineOld;
		this.mode=mode;
	}

	public SingleLinkageClustering (float redLineOld, int mode, Compare parent) {
		clusters = new int[10];
		this.redLineOld=redLineOld;
		this.mode=mode;
		this.parent=parent;
	}


	/*
	 * Reads a distance matrix file, performs single linkage hierarchical
	 * clustering on the entries resLo..resHi and writes the tree to "clusterResult".
	 */

	public float cluster(String fileName, int resLo, int resHi) {

		try { fileReader = new FileReader(fileName); }
		catch (FileNotFoundException e) {
			System.err.println("Input file does not exist; e = " + e);
			System.exit(1);
		}
		reader = new BufferedReader(fileReader);
		try {
			s = reader.readLine();
			st = new StringTokenizer(s);
			beg1 = Integer.valueOf(st.nextToken()).intValue();
			end1 = Integer.valueOf(st.nextToken()).intValue();
			beg2 = Integer.valueOf(st.nextToken()).intValue();
			end2 = Integer.valueOf(st.nextToken()).intValue();
			
			// Only resHi is clipped to the matrix bounds; resLo is used as given.
			if (resHi>end1) resHi=end1;
			if (resHi>end2) resHi=end2;
			
			dim1 = end1 - beg1 + 1;
			dim2 = end2 - beg2 + 1;

			// For example resLo=3 and resHi=7 give 5 elements and 4 merge nodes.
			numberElements = resHi-resLo+1;
			numberNodes = numberElements-1;
			distanceMatrix = new float[resHi-resLo+1][resHi-resLo+1];
			index = new int[numberElements];
			result = new Node[numberElements];
			vector= new int[numberElements];
			temp  = new double[numberNodes];
			max = 0.0f;

			// Every name line in the header is consumed so the reader reaches the matrix. The name
			// on file line resLo-1 (0-based) is stored at slot 0.
			namelist = new String[end1];
			for (int line = 0; line < end1; line++) {

				if (line>=resLo-1 && line <= resHi-1){
					namelist[line-resLo+1] = reader.readLine();
				} else {
					reader.readLine();
				}

			}
			
			// reads the matrix entries in range and keeps track of the max distance
			for (int entry = 0; entry < dim1*dim2; entry++) {
				s = reader.readLine();
				st = new StringTokenizer(s);

				int index1 = Integer.valueOf(st.nextToken()).intValue();
				int index2 = Integer.valueOf(st.nextToken()).intValue();
				float tmp = Float.valueOf(st.nextToken()).floatValue();

				// File indices use the same numbering as resLo, so index1=resLo maps to row 0. max
				// covers only the entries that are kept.
				if(index1>=resLo && index1<=resHi && index2>=resLo && index2<=resHi){
					if (max < tmp) {
						max = tmp;
					}
					distanceMatrix[index1-resLo][index2-resLo] = tmp;
				}

			}
			reader.close();
		} catch(IOException e) {
			System.err.println("Error while reading input file; e = " + e);
			System.exit(2);
		}

		if(mode==0){
			redLine=DefaultRedLine;
			System.err.println("Red line: "+redLine);
		} else {
			redLine=redLineOld;
		}

		// MAX_VALUE stands for an unmerged height; the last element keeps it, which is why only
		// numberNodes entries are sorted.
		for (i=0;i<numberElements;i++) result[i] = new Node();    	
		for (i=0;i<numberElements;i++) {
			vector[i] = i;
			result[i].distance = Double.MAX_VALUE;
		}

		for (i=0;i<numberElements;i++) {
			// Only the lower triangle [i][j] with j<i is read, so upper-triangle entries in the
			// file never affect the tree.
			for (j=0;j<i;j++) temp[j] = distanceMatrix[i][j];
			for (j=0;j<i;j++) {
				k = vector[j];
				if (result[j].distance >= temp[j]) {
					if (result[j].distance < temp[k]) temp[k] = result[j].distance;
					result[j].distance = temp[j];
					vector[j] = i;
				} else {
					if (temp[j] < temp[k]) temp[k] = temp[j];
				}
			}
			// Repoints j to the new element i when j's merge height is not below that of its
			// current target.
			for (j=0;j<i;j++) {
				if (result[j].distance >= result[vector[j]].distance) vector[j] = i;
			}
		}

		// left temporarily holds each entry's element number so it survives the sort.
		for (i=0;i<numberNodes;i++) result[i].left = i;
		Arrays.sort(result,0,numberNodes,new NodeComparator());

		for (i=0;i<numberElements;i++) index[i] = i;    	
		// Merges run in ascending distance. After node i joins j's cluster with k's, index[k]
		// becomes -i-1, so a later merge that involves k refers to node i. The first merge
		// therefore creates node -1.
		for (i=0;i<numberNodes;i++) {
			j = result[i].left;
			k = vector[j];
			result[i].left = index[j];
			result[i].right = index[k];
			index[k] = (-i - 1);
		}

		try {
			FileOutputStream outputFile = new FileOutputStream(FlexCryst.TMP_PATH+"clusterResult");
			PrintStream printer = new PrintStream(outputFile);
			printTree(printer);
			printer.close();
		} catch (FileNotFoundException e) {
			System.out.println("ERROR: " + e);
		}
		return redLine;
		

	}

	/**
	 * index must be a node reference below zero. A node at or above redLine is split. A leaf child
	 * counts as a cluster of one, a child at or above redLine is split recursively, and a lower
	 * child is counted as one cluster of its leaf count.
	 */
	public void count (int index) {
		int n = 0;
		if((-index-1) < 0) System.err.println("Index = "+(-index-1));
		if (result[-index - 1].distance >= redLine) {

			//Left
			if ((n = result[-index - 1].left) >= 0) clusters[1]++;
			else if (result[-n - 1].distance >= redLine) count(n);
			else {
				n = countLeaves(n);
				if (n < 10) clusters[n]++;
				else clusters[9]++;
			}

			//Right
			if ((n = result[-index - 1].right) >= 0) clusters[1]++;
			else if (result[-n - 1].distance >= redLine) count(n);
			else {
				n = countLeaves(n);
				if (n < 10) clusters[n]++;
				else clusters[9]++;
			}
		}
	}

	/**
	 * Counts the elements under a reference by recursing to the leaves; a single element returns
	 * 1.
	 */
	public int countLeaves (int index) {
		int n = 0;
		if (index >= 0)	return 1;

		n  = countLeaves(result[-index - 1].left);
		n += countLeaves(result[-index - 1].right);
		return n;
	}

	/**
	 * Writes the element count and max distance, then the names, then the nodes from the highest
	 * distance down as "id left right distance".
	 */
	public void printTree(PrintStream printer) {
		printer.println(numberElements+" "+max);
		// Print namelist
		for(int line = 0; line < numberElements; line++){
			printer.println(namelist[line]);
		}
		for (int node = numberNodes-1; node >= 0; node--){
			printer.println((-node - 1) + " " + result[node].left + " " + result[node].right + " " + result[node].distance);			
		}

	}

	/**
	 * Prints leaf names to standard output in left-to-right tree order.
	 */
	public void printTree(int index) {
		int tmp = 0;

		if (index < 0) {
			if ((tmp = result[-index - 1].left) < 0) printTree(tmp);
			else System.out.println(namelist[tmp]);

			if ((tmp = result[-index - 1].right) < 0) printTree(tmp);
			else System.out.println(namelist[tmp]);
		} else System.out.println(namelist[index]);
	}

	/**
	 * Orders nodes by ascending distance. Arrays.sort on objects is stable, so ties keep their
	 * element order.
	 */
	class NodeComparator implements Comparator<Node> {
		public int compare(Node node1, Node node2) {
			double dist1 = node1.distance;
			double dist2 = node2.distance;
			if (dist1 < dist2) return -1;
			else if (dist1 > dist2) return 1;
			else return 0;
		}
	}
}
