/*
 * Reads a distance matrix and element names from a text file, clusters a chosen range of elements
 * by centroid linkage, counts the clusters cut off by a red line and writes the tree to a result
 * file. cluster drives the whole run. It loads the data, then repeatedly asks find_closest_pair
 * for the nearest two clusters and merges them in place in distanceMatrix, recording each merge in
 * result. It then calls count from the root and printTree to save the tree. count, countLeaves and
 * both printTree methods only read result, so cluster must have run first. Leaves are element
 * indices 0 and up, and merge node id -k refers to result[k-1].
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Comparator;
import java.util.StringTokenizer;

public class CentroidLinkageClustering {

    /**
     * Only the strict lower triangle of the first n active slots is read and updated during
     * merging; after a merge the new cluster takes slot js and the last active slot is moved into
     * slot is.
     */
    float[][] distanceMatrix;
    String[] namelist;

    int numberElements;    // number of elements
    int numberNodes;    // number of nodes (clusters) = numberElements - 1

    int[] index;

    /**
     * Id of the cluster held in each active matrix slot: an element index at first, a negative
     * merge-node id once merged.
     */
    int[] clusterId;

    /**
     * Cluster counts by size after the red-line cut: slot s for s from 1 to 8 counts clusters of
     * exactly s elements, slot 9 counts clusters of 9 or more, and slot 0 stays 0.
     */
    int[] clusters = new int[10];

    /**
     * Share of elements that end up in a cluster with at least one other element, from 0 to 1.
     */
    float coverage = 0;

    int[] number;        // # of elements in cluster

    /**
     * Merge steps in the order they happen; entry k is node id -(k+1), so the last entry is the
     * root.
     */
    Node[] result;

    int[] vector;

    double[] temp;

    int i, j, k;

    int beg1, end1, beg2, end2, dim1, dim2;

    BufferedReader reader;
    FileReader fileReader;

    String s;
    StringTokenizer st;

    /**
     * Largest distance read for the selected range; written in the header of the result file.
     */
    float max;

    /**
     * the redline determines which residues are
     * placed into clusters
     */
    private float redLine;
    /**
     * not yet initialized
     */
    float redLineOld = Float.MAX_VALUE;
    private float DefaultRedLine = 0.02f;

    /**
     * 0 means define redline on your own
     * 1 means use old one
     */
    private int mode;

    /**
     * the compare window this clustering tool has been called
     * from
     */
    private Compare parent;

    /**
     * constructor if redline is already defined
     *
     * @param redLine the redline to use when mode is not 0
     * @param mode    0 means define redline on your own
     *                1 means use old one
     */
    public CentroidLinkageClustering(float redLine, int mode,
                                      Compare parent) {
        // Only copied into redLine by cluster when mode is not 0; redLine itself is set nowhere
        // else.
        redLineOld = redLine;
        this.mode = mode;
        this.parent = parent;
    }

    /**
     * Returns the red line used. stop is clamped to both end1 and end2 from the header, and the
     * element count is stop - start + 1 after clamping. A missing file exits the program with
     * status 1, a read error with status 2.
     */
    public float cluster(String inFile, int start, int stop) {
        try {
            fileReader = new FileReader(inFile);
        } catch (FileNotFoundException e) {
            System.err.println("Input file does not exist; e = " + e);
            System.exit(1);
        }
        reader = new BufferedReader(fileReader);

        try {
            s = reader.readLine();
            st = new StringTokenizer(s);

            // The header line holds four integers: the begin and end of the first and of the
            // second matrix axis.
            beg1 = Integer.valueOf(st.nextToken()).intValue();
            end1 = Integer.valueOf(st.nextToken()).intValue();
            beg2 = Integer.valueOf(st.nextToken()).intValue();
            end2 = Integer.valueOf(st.nextToken()).intValue();

            // Clamp stop so the range fits both axes; e.g. stop 50 with end1 40 and end2 45
            // becomes 40.
            if (stop > end1) {
                stop = end1;
            }
            if (stop > end2) {
                stop = end2;
            }

            dim1 = end1 - beg1 + 1;
            dim2 = end2 - beg2 + 1;

            numberElements = stop - start + 1;
            numberNodes = numberElements - 1;

            distanceMatrix = new float[stop - start + 1][stop - start + 1];

            index = new int[numberElements];

            number = new int[numberElements];
            temp = new double[numberNodes];
            result = new Node[numberElements];
            vector = new int[numberElements];

            max = 0;

            namelist = new String[end1];

            // The file lists end1 names, one per line; only lines start-1 through stop-1 (counting
            // from 0) are kept, so the line at position start-1 lands in namelist[0].
            for (int line = 0; line < end1; line++) {
                if (line >= (start - 1) && line <= (stop - 1)) {
                    namelist[line - start + 1] = reader.readLine();
                } else {
                    reader.readLine();
                }
            }
            // Then dim1 * dim2 lines follow, each holding index1, index2 and a distance; entries
            // outside the range are read and dropped, and kept ones are stored at offsets from
            // start, so index start maps to row 0.
            for (int entry = 0; entry < (dim1 * dim2); entry++) {
                s = reader.readLine();
                st = new StringTokenizer(s);
                int index1 = Integer.valueOf(st.nextToken()).intValue();
                int index2 = Integer.valueOf(st.nextToken()).intValue();
                float tmp = Float.valueOf(st.nextToken()).floatValue();
                if (index1 >= start && index1 <= stop && index2 >= start &&
                    index2 <= stop) {
                    if (max < tmp) {
                        max = tmp;
                    }
                    distanceMatrix[index1 - start][index2 - start] = tmp;
                }
            }
            reader.close();
        } catch (IOException e) {
            System.err.println("Error while reading input file; e = " + e);
            System.exit(2);
        }

        // define the redline automatically
        if (mode == 0) {
            redLine = DefaultRedLine;
            System.err.println("Red line: " + redLine);
        }
        // redline was already user defined
        else {
            redLine = redLineOld;
        }

        // Before merging, slot j holds element j alone with size 1.
        clusterId = new int[numberElements];
        result = new Node[numberElements - 1];
        for (int node = 0; node < numberElements - 1; node++) {
            result[node] = new Node();
        }
        for (j = 0; j < numberElements; j++) {
            clusterId[j] = j;
            number[j] = 1;
        }
        // Each pass removes one cluster: n is the number of active slots, and the step index
        // numberElements - n runs from 0 up to numberNodes - 1.
        for (int n = numberElements; n > 1; n--) {
            int is = 1, js = 0;
            // find the closest pair of clusters
            ClosestPair closestPair = find_closest_pair(n, distanceMatrix);
            result[numberElements - n].distance = closestPair.distance;
            is = closestPair.i;
            js = closestPair.j;
            // save result of this step
            result[numberElements - n].left = clusterId[is];
            result[numberElements - n].right = clusterId[js];
            // fix the distance matrix
            int sum = number[is] + number[js];
            // Centroid update: d(new,k) = (d(is,k)*n_is + d(js,k)*n_js -
            // d(is,js)*n_is*n_js/sum)/sum. E.g. two single elements with d(is,k)=4, d(js,k)=2 and
            // d(is,js)=2 give (4 + 2 - 1)/2 = 2.5. The three loops cover k below js, between js
            // and is, and above is, each reading the pair from the lower triangle.
            j = 0;
            while (j < js) {
                distanceMatrix[js][j] = ((distanceMatrix[is][j] * number[is]) +
                                         (distanceMatrix[js][j] * number[js]) -
                                         ((distanceMatrix[is][js] *
                                           number[js] * number[is]) / sum)) /
                    sum;
                j++;
            }
            j = js + 1;
            while (j < is) {
                distanceMatrix[j][js] = ((distanceMatrix[is][j] * number[is]) +
                                         (distanceMatrix[j][js] * number[js]) -
                                         ((distanceMatrix[is][js] *
                                           number[js] * number[is]) / sum)) /
                    sum;
                j++;
            }
            j = is + 1;
            while (j < n) {
                distanceMatrix[j][js] = ((distanceMatrix[j][is] * number[is]) +
                                         (distanceMatrix[j][js] * number[js]) -
                                         ((distanceMatrix[is][js] *
                                           number[js] * number[is]) / sum)) /
                    sum;
                j++;
            }
            // Fill the freed slot is with the last active slot n-1 so slots 0 to n-2 stay
            // contiguous: entries go to row is for k below is and to column is for k above it.
            // When is equals n-1 the slot is copied onto itself.
            j = 0;
            while (j < is) {
                distanceMatrix[is][j] = distanceMatrix[n - 1][j];
                j++;
            }
            j = is + 1;
            while (j < (n - 1)) {
                distanceMatrix[j][is] = distanceMatrix[n - 1][j];
                j++;
            }
            // Sizes and ids follow the same move; the new cluster gets id n - numberElements - 1,
            // which is -1 for the first merge and -numberNodes for the last, the root.
            number[js] = sum;
            number[is] = number[n - 1];
            clusterId[js] = n - numberElements - 1;
            clusterId[is] = clusterId[n - 1];
        }
        // count only adds to these slots, so they are cleared before counting.
        for (i = 0; i < 10; i++) {
            clusters[i] = 0;
        }

        // count the clusters and their sizes, starting at the root
        count( -numberNodes);

        for (int size = 1; size < 9; size++) {
            System.err.println("AverageLinkageClustering.189: clusters with " +
                               size + " elements: " + clusters[size]);
        }
        System.err.println("AverageLinkageClustering.189: clusters with at least 9 elements: " +
                           clusters[9]);
        // E.g. 10 elements with 3 singletons give 1 - 0.3 = 0.7, printed as 70 %. If the root lies
        // below the red line, count adds nothing and coverage is 1.
        coverage = 1f - ((float) clusters[1] / (float) numberElements);
        System.err.println("coverage = " + coverage * 100f + " %");
        FileOutputStream outputFile;
        try {
            // Failing to open the result file is printed, and the red line is still returned.
            outputFile =
                new FileOutputStream(FlexCryst.TMP_PATH + "clusterResult");
            PrintStream printer = new PrintStream(outputFile);
            printTree(printer);
            printer.close();
        } catch (FileNotFoundException e) {
            System.out.println("ERROR: " + e);
        }
        return redLine;
    }

    /**
     * recursive counting of chunks and their sizes
     * beginning with root
     */
    public void count(int index) {
        int n = 0;
        // index is a node id, so -index - 1 is its slot in result; a leaf index of 0 or more would
        // give a negative slot.
        if ( -index - 1 < 0) {
            System.err.println("Index = " + ( -index - 1));
        }
        // A node below the red line is not split here. Each child of a node at or above it adds a
        // singleton if it is a leaf. It is split again if it is a node at or above the line.
        // Otherwise it counts as one cluster the size of its leaf count.
        if (result[ -index - 1].distance >= redLine) {
            // check if children of this cluster-node are above the redLine
            // if so, recurs to count them
            int leftChild = result[ -index - 1].left;
            // only one leaf of the left branch
            if (leftChild >= 0) {
                clusters[1]++;
            }
            // the left branch of this cluster-node is at or above the redLine
            else if (result[ -leftChild - 1].distance >= redLine) {
                count(leftChild);
            } else {
                n = countLeaves(leftChild);
                // Size 9 and every larger size all land in clusters[9].
                if (n < 10) {
                    clusters[n]++;
                } else {
                    clusters[9]++;
                }
            }
            int rightChild = result[ -index - 1].right;
            // only one leaf of the right branch
            if (rightChild >= 0) {
                clusters[1]++;
            }
            // the right branch of this cluster-node is at or above the redLine
            else if (result[ -rightChild - 1].distance >= redLine) {
                count(rightChild);
            } else {
                n = countLeaves(rightChild);
                if (n < 10) {
                    clusters[n]++;
                } else {
                    clusters[9]++;
                }
            }
        }
    }

    /**
     * count the number of leafs below
     * this cluster
     *
     * @param index of starting cluster
     * @return number of leaves in the branch
     */
    public int countLeaves(int index) {
        // A leaf id (0 or more) counts 1 and a node sums both children; e.g. a node joining
        // element 4 with a node over two elements gives 3.
        int n = 0;
        if (index >= 0) {
            return 1;
        }
        n = countLeaves(result[ -index - 1].left);
        n += countLeaves(result[ -index - 1].right);
        return n;
    }

    /**
     * find the two most similar clusters
     *
     * @param n              number of clusters still present
     * @param distanceMatrix groups distance matrix, as modified by the previous merging steps
     * @return -- the two most similar clusters
     */
    public ClosestPair find_closest_pair(int n, float[][] distanceMatrix) {

        // Starts from the pair (1, 0), so n must be at least 2; since only j < i is scanned, the
        // returned i is always greater than j, and the strict < keeps the first minimum in row
        // order on ties.
        double distance = distanceMatrix[1][0];
        int ip = 1;
        int jp = 0;
        for (int i = 1; i < n; i++) {
            for (int j = 0; j < i; j++) {
                double temp = distanceMatrix[i][j];
                if (temp < distance) {
                    distance = temp;
                    ip = i;
                    jp = j;
                }
            }
        }
        return new ClosestPair(distance, ip, jp);
    }

    /**
     * Writes a header line with numberElements and max, then the names one per line, then one line
     * per merge node from the root down to the first merge as id, left, right and distance, where
     * result[i] has id -i - 1.
     */
    public void printTree(PrintStream printer) {
        printer.println(numberElements + " " + max);
        for (int i = 0; i < numberElements; i++) {
            printer.println(namelist[i]);
        }
        for (int i = numberNodes - 1; i >= 0; i--) {
            printer.println( -i - 1 + " " + result[i].left + " " +
                            result[i].right + " " + result[i].distance);
        }
    }

    /**
     * Prints the names under node index to standard output, left subtree before right; a leaf
     * index prints only its own name.
     */
    public void printTree(int index) {
        if (index < 0) {
            int tmp;
            if ( (tmp = result[ -index - 1].left) < 0) {
                printTree(tmp);
            } else {
                System.out.println(namelist[tmp]);
            }
            if ( (tmp = result[ -index - 1].right) < 0) {
                printTree(tmp);
            } else {
                System.out.println(namelist[tmp]);
            }
        } else {
            System.out.println(namelist[index]);
        }
    }

    /**
     * One merge: the two children (leaf index 0 and up, or node id below 0) and the distance at
     * which they were joined.
     */
    class Node {
        double distance;
        int left;
        int right;
    }

    /**
     * Orders nodes by ascending merge distance; equal distances compare as 0.
     */
    class NodeComparator implements Comparator {
        public int compare(Object node1, Object node2) {
            double term1 = ( (Node) node1).distance;
            double term2 = ( (Node) node2).distance;
            if (term1 < term2) {
                return -1;
            } else {
                if (term1 > term2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Result of find_closest_pair: the smallest distance and its matrix row i and column j, with i
     * > j.
     */
    class ClosestPair {
        public double distance;
        public int i;
        public int j;

        public ClosestPair(double distance, int ip, int jp) {
            this.distance = distance;
            i = ip;
            j = jp;
        }
    }
}
