import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * CompleteLinkageClustering contains all the routines necessary for the
 * clustering of the results of a xtal-comp-calculation.
 *
 */
public class CompleteLinkageClustering
{

    public CompleteLinkageClustering( float redLineOld, int mode )
    {
        this.redLineOld = redLineOld;
        this.mode = mode;
        parent = null;
    }

    public CompleteLinkageClustering(
        float redLineOld, int mode, Compare parent )
    {
        this.redLineOld = redLineOld;
        this.mode = mode;
        this.parent = parent;
    }

    /**
     * Reads the distance matrix and runs the whole clustering procedure for
     * the structures from1 to to1. The result tree is written to the file
     * "clusterResult" in the temporary directory.
     *
     * The input file has the following structure:
     *
     * first row: beg1 end1 beg2 end2
     *
     * next end1 rows: names of the structures in correct order
     *
     * everything below that: entries of the distance matrix in the format i j
     * distance
     *
     * @param inputFile path to the input file
     * @param from1 first structure to cluster
     * @param to1 last structure to cluster
     * @return the red line used for counting the clusters
     */
    public float cluster( String inputFile, int from1, int to1 )
    {
        // A missing input file ends the process with exit code 1, and a read error further down
        // exits with 2.
        try
        {
            fileReader = new FileReader( inputFile );
        } catch ( FileNotFoundException e )
        {
            System.err.println( "Input file does not exist; e = " + e );
            System.exit( 1 );
        }

        reader = new BufferedReader( fileReader );

        try
        {

            // read first row
            s = reader.readLine();
            st = new StringTokenizer( s );
            beg1 = Integer.valueOf( st.nextToken() );
            end1 = Integer.valueOf( st.nextToken() );
            beg2 = Integer.valueOf( st.nextToken() );
            end2 = Integer.valueOf( st.nextToken() );
            // to1 is clamped to both end1 and end2. from1 is 1-based and is not checked.
            if ( to1 > end1 )
            {
                to1 = end1;
            }
            if ( to1 > end2 )
            {
                to1 = end2;
            }
            dim1 = end1 - beg1 + 1;
            dim2 = end2 - beg2 + 1;

            // initialize global variables
            numberElements = to1 - from1 + 1;
            numberNodes = numberElements - 1;
            // The matrix has one row per structure in from1..to1, shifted so that it starts at 0.
            distanceMatrix = new float[to1 - from1 + 1][to1 - from1 + 1];
            index = new int[numberElements];
            result = new Node[numberElements];
            vector = new int[numberElements];
            temp = new double[numberNodes];

            // read number_of_structures rows labelled with the names of the
            // structures and get distance matrix
            max = 0;

            // namelist is sized for all end1 names but is filled from index 0 with only the
            // selected ones. The other name rows are read and dropped to keep the reader in step.
            namelist = new String[end1];
            for ( int i = 0; i < end1; i++ )
            {
                if ( i >= from1 - 1 && i <= to1 - 1 )
                {
                    namelist[i - from1 + 1] = reader.readLine();
                } else
                {
                    reader.readLine();
                }
            }
            // read distances
            for ( int i = 0; i < dim1 * dim2; i++ )
            {
                // All dim1*dim2 lines are consumed, including pairs outside the range. Indices in
                // the file are 1-based.
                s = reader.readLine();
                st = new StringTokenizer( s );
                int i1 = Integer.valueOf( st.nextToken() );
                int i2 = Integer.valueOf( st.nextToken() );
                float tmp = Float.valueOf( st.nextToken() );
                // max is the largest distance inside the range and becomes the header of the
                // written tree.
                if ( i1 >= from1 && i1 <= to1 && i2 >= from1 && i2 <= to1 )
                {
                    if ( max < tmp )
                    {
                        max = tmp;
                    }
                    // The clustering reads only entries whose first index is above the second, so
                    // the file must supply those.
                    distanceMatrix[i1 - from1][i2 - from1] = tmp;
                }
            } // for i (dim1*dim2)
            reader.close();
        } catch ( IOException e )
        {
            System.err.println( "Error while reading input file; e = " + e );
            System.exit( 2 );
        }

        if ( mode == 0 )
        {
            redLine = DefaultRedLine;
            System.err.println( "Red line: " + redLine );
        } else
        {
            redLine = redLineOld;
        }

        // run clustering
        clusterId = new int[numberElements];
        // Internal nodes get the ids -1, -2 and so on, and id -(k+1) refers to result[k]. Ids of 0
        // and above are structures.
        result = new Node[numberElements - 1];
        for ( int node = 0; node < numberElements - 1; node++ )
        {
            result[node] = new Node();
        }
        for ( j = 0; j < numberElements; j++ )
        {
            clusterId[j] = j;
        }
        // Each pass merges the closest pair and shrinks the active block of the lower-triangular
        // matrix to n-1 rows.
        for ( int n = numberElements; n > 1; n-- )
        {
            int is = 1;
            int js = 0;
            ClosestPair closestPair = find_closest_pair( n, distanceMatrix );
            result[numberElements - n].distance = closestPair.distance;
            is = closestPair.i;
            js = closestPair.j;
            // This is complete linkage: toward every other cluster the merged cluster keeps the
            // larger of the two distances. The result is stored in row js because is is always
            // above js.
            for ( j = 0; j < js; j++ )
            {
                distanceMatrix[js][j] = Math.max( distanceMatrix[is][j],
                                                  distanceMatrix[js][j] );
            }
            for ( j = js + 1; j < is; j++ )
            {
                distanceMatrix[j][js] = Math.max( distanceMatrix[is][j],
                                                  distanceMatrix[j][js] );
            }
            for ( j = is + 1; j < n; j++ )
            {
                distanceMatrix[j][js] = Math.max( distanceMatrix[j][is],
                                                  distanceMatrix[j][js] );
            }
            // Row is is now free, so the last active row n-1 is copied into it. Together with
            // clusterId[is] below, this keeps the active block contiguous.
            for ( j = 0; j < is; j++ )
            {
                distanceMatrix[is][j] = distanceMatrix[n - 1][j];
            }
            for ( j = is + 1; j < n - 1; j++ )
            {
                distanceMatrix[j][is] = distanceMatrix[n - 1][j];
            }
            result[numberElements - n].left = clusterId[is];
            result[numberElements - n].right = clusterId[js];
            // The new node gets the id n - numberElements - 1. On the first merge n equals
            // numberElements, so the id is -1 and points at result[0].
            clusterId[js] = n - numberElements - 1;
            clusterId[is] = clusterId[n - 1];
        }

        // initialize array clusters with 0, first index is the number of
        // elements of a cluster, entry is how often does this kind of cluster
        // occur
        for ( i = 0; i < 10; i++ )
        {
            clusters[i] = 0;
        }
        // The last merge is the root, result[numberNodes-1], whose id is -numberNodes.
        count( -numberNodes );
        // print out results
        for ( int i = 1; i < 9; i++ )
        {
            System.err.println( "CompleteLinkageClustering.189: clusters with " + i + " elements: " + clusters[i] );
        }
        System.err.println( "CompleteLinkageClustering.189: clusters with at least 9 elements: " + clusters[9] );
        // Coverage is the share of structures that do not stand alone. With 10 structures and 2
        // singletons it is 0.8, printed as 80.0 %.
        coverage = 1 - (float) clusters[1] / (float) numberElements;
        System.err.println( "coverage = " + coverage * 100 + " %" );
        try
        {
            FileOutputStream outputFile = new FileOutputStream( FlexCryst.TMP_PATH
                + "clusterResult" );
            PrintStream printer = new PrintStream( outputFile );
            printTree( printer );
            printer.close();
        } catch ( FileNotFoundException e )
        {
            System.out.println( "ERROR: " + e );
        }
        return redLine;
    }

    /**
     * The recursive method count counts the clusters above the red line and
     * stores the result in the array clusters.
     *
     * @param element: identifies a point or a cluster
     */
    public void count( int element )
    {
        int n = 0;

        if ( -element - 1 < 0 )
        {
            System.err.println( "Index = " + (-element - 1) );
        }
        // A node at or above the red line is split. Each child then becomes a singleton, is split
        // further, or counts as one cluster of its leaf count, with sizes of 9 and more sharing
        // clusters[9]. If the root is below the line nothing is counted, and clusters[0] is never
        // used.
        if ( result[-element - 1].distance >= redLine )
        {
            int leftChild = result[-element - 1].left;
            if ( leftChild >= 0 )
            {
                clusters[1] += 1;
            } else if ( result[-leftChild - 1].distance >= redLine )
            {
                count( leftChild );
            } else
            {
                n = countLeaves( leftChild );
                if ( n < 10 )
                {
                    clusters[n] += 1;
                } else
                {
                    clusters[9] += 1;
                }
            }

            int rightChild = result[-element - 1].right;
            if ( rightChild >= 0 )
            {
                clusters[1] += 1;
            } else if ( result[-rightChild - 1].distance >= redLine )
            {
                count( rightChild );
            } else
            {
                n = countLeaves( rightChild );
                if ( n < 10 )
                {
                    clusters[n] += 1;
                } else
                {
                    clusters[9] += 1;
                }
            }
        }
    }

    /**
     * The method countLeaves counts the number of structures in a cluster, the
     * argument of the method is one of the cluster, the whole tree or a single
     * structure.
     *
     * @param element: identifies a point or a cluster
     * @return number of structures within an element
     */
    public int countLeaves( int element )
    {
        int n = 0;

        if ( element >= 0 )
        {
            return 1;
        } else
        {
            n = countLeaves( result[-element - 1].left );
            n += countLeaves( result[-element - 1].right );
            return n;
        }
    }

    /**
     * This method looks for the 2 structures with the smallest distance.
     *
     * @param n number of clusters/elements
     * @param distanceMatrix array of distances
     * @return ClosestPair
     */
    ClosestPair find_closest_pair( int n, float[][] distanceMatrix )
    {
        // Requires n >= 2. Only the strict lower triangle is scanned, so the returned i is always
        // above j. On ties the first pair in row order wins.
        double distance = distanceMatrix[1][0];
        int ip = 1;
        int jp = 0;
        for ( int i = 1; i < n; i++ )
        {
            for ( int j = 0; j < i; j++ )
            {
                double temp1 = distanceMatrix[i][j];
                if ( temp1 < distance )
                {
                    distance = temp1;
                    ip = i;
                    jp = j;
                }
            }
        }
        return new ClosestPair( distance, ip, jp );
    }

    public void printTree( PrintStream printer )
    {
        // Writes the element count and max, then the names, then the nodes from the root down as
        // "id left right distance".
        printer.println( numberElements + " " + max );
        for ( int i = 0; i < numberElements; i++ )
        {
            printer.println( namelist[i] );
        }
        for ( int i = numberNodes - 1; i >= 0; i-- )
        {
            printer.println( (-i - 1) + " " + result[i].left + " "
                + result[i].right + " " + result[i].distance );
        }
    }

    /**
     * Prints the names of all structures below the given element.
     *
     * @param element identifies a point or a cluster
     */
    public void printTree( int element )
    {
        int tmp;
        if ( element < 0 )
        {
            if ( (tmp = result[-element - 1].left) < 0 )
            {
                printTree( tmp );
            } else
            {
                System.out.println( namelist[tmp] );
            }
            if ( (tmp = result[-element - 1].right) < 0 )
            {
                printTree( tmp );
            } else
            {
                System.out.println( namelist[tmp] );
            }
        } else
        {
            System.out.println( namelist[element] );
        }
    }
    private int[] clusters = new int[10];
    // cutoff distance above which clusters are split up
    private float redLine;
    private float redLineOld = Float.MAX_VALUE;
    private int mode;
    private Object parent;
    private float DefaultRedLine = 0.02f;
    float[][] distanceMatrix;
    String[] namelist;
    private float coverage;
    int numberElements;
    int numberNodes;
    int[] index;
    int[] clusterId;
    Node[] result;
    int[] vector;
    double[] temp;
    int i;
    int j;
    int k;
    int beg1, end1, beg2, end2, dim1, dim2;
    BufferedReader reader;
    FileReader fileReader;
    String s;
    StringTokenizer st;
    float max;

    /**
     * Orders nodes by ascending distance, and equal distances compare as 0.
     */
    class NodeComparator implements Comparator
    {

        @Override
        public int compare( Object o1, Object o2 )
        {
            double term1 = ((Node) o1).distance;
            double term2 = ((Node) o2).distance;
            if ( term1 < term2 )
            {
                return -1;
            }
            if ( term1 > term2 )
            {
                return 1;
            }
            return 0;
        }
    }

    class Node
    {
        double distance;
        /**
         * A non-negative child is a structure index. A negative child -(k+1) refers to result[k].
         */
        int left;
        int right;
    }

    class ClosestPair
    {
        public ClosestPair( double distance, int i, int j )
        {
            this.distance = distance;
            this.i = i;
            this.j = j;
        }
        public double distance;
        public int i;
        public int j;
    }
}
