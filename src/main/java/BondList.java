import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class BondList {
    /**
     * Each bond line holds two 1-based atom numbers, and the loop stops at the first line starting
     * with "endloop_". The bond lines are read from r after its next line.
     */
    BondList(BufferedReader r, int numberOfAtoms) throws IOException{
	//atom are indexed from 1, so substract one from each
	String s = r.readLine();
	s = r.readLine();
	ArrayList[] bonds = new ArrayList[numberOfAtoms];
	//start out with empty neighbor list
	for (int i = 0; i<bonds.length; i++) {
	    bonds[i] = new ArrayList();
	}
	//and then rad the rest
	for(; !s.startsWith("endloop_"); s = r.readLine()) {
	    StringTokenizer st = new StringTokenizer(s);
	    //we expect two integers, the atom numbers in this order
	    int a1 = Integer.parseInt(st.nextToken())-1;
	    int a2 = Integer.parseInt(st.nextToken())-1;
	    // Each bond is stored on both atoms, so a pair listed twice appears twice.
	    bonds[a1].add(a2);
	    bonds[a2].add(a1);
	}
	int[][] bondlist = bondList(bonds);
	System.err.println(Arrays.deepToString(bondlist));
    }

    /**
     * Copies each neighbor list into an int array, keeping its order.
     */
    private int[][] bondList(ArrayList[]bonds) {
	//will contain the neighbor list
	int[][] bondList = new int[bonds.length][];
	for (int i = 0; i<bonds.length; i++) {
	    bondList[i] = new int[bonds[i].size()];
	    for (int j = 0; j<bonds[i].size(); j++) {
		bondList[i][j] = (Integer)bonds[i].get(j);
	    }
	}
	return bondList;	
    }
}
