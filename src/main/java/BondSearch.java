import java.util.ArrayList;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

/**
 * Class for searching possible bonds.
 */
public  class BondSearch
{
    /**
     * Searches the bonds between the atoms of a molecule.
     * @param molec the molecule to search.
     * @param cutoff zero disables the search.
     * @return the neighbor list of each atom, or null if there are no atoms or cutoff is zero.
     */
    public static int[][]bondSearch(Molecule molec, float cutoff){
	int n_atoms=molec.numAtoms();
	ArrayList<ArrayList<Integer>> nbrList =new ArrayList<ArrayList<Integer>>();
	for(int k=0; k<n_atoms; k++){
	    nbrList.add(new ArrayList<Integer>());
	}
	// no need to search unless there are atoms and a cutoff
	if((n_atoms==0) || cutoff==0.0f){
	    return null;		
	}
	// invert cartToFract
	Matrix3d cartToFract=molec.cartToFract;
	Matrix3d fractToCart=new Matrix3d(); 
	fractToCart.invert(cartToFract);
	Vector3d[] r_fract=new Vector3d[molec.atoms.size()];
	for(int i=0;i<molec.atoms.size(); i++){
	    float []xyz=molec.positions.get(i);
	    // convert to fractional coordinates:
	    Vector3d tmp_vec=new Vector3d(xyz[0],xyz[1],xyz[2]);
	    cartToFract.transform(tmp_vec,tmp_vec);
	    r_fract[i]=tmp_vec;
	}
	// get the atoms as an arrayList
	ArrayList atomsArrayList=new ArrayList(molec.atoms);
	// Every entry of dist is overwritten in the loop below.
	double[][] dist = DistanceMatrix.distanceMatrix(atomsArrayList, cartToFract, r_fract);
	// fill the distance matrix with the contact distances
	for(int i=0; i<n_atoms; i++){
	    // run through the atoms:
	    for(int j=i+1;j<n_atoms;j++){
		Contact contact=new Contact(i,j);
		// still have to use fracttocart here...
		contact.setDistance3d(r_fract[i],r_fract[j], fractToCart);
		dist[i][j]=contact.distance;
		// we need both to look for possible bonds:
		dist[j][i]=contact.distance;
	    } 
	    // exclude the distance of an atom to itself:
	    dist[i][i]=Float.MAX_VALUE;
	}
	for(int i=0;i<n_atoms;i++){
	    int atom_number0=molec.getAtom(i).atomNumber;
	    for(int j=i+1;j<n_atoms;j++){
		int atom_number1=molec.getAtom(j).atomNumber;
		// The bond threshold comes from a table indexed by both atom numbers; only distances
		// strictly below it count.
		float bondDistance=AtomTables.bondDistances[atom_number0][atom_number1];
		// check distance between atoms...
		if(dist[i][j]<bondDistance){
		    // add that neighbor
		    nbrList.get(i).add(j);
		    // can't forget to add i to j:
		    nbrList.get(j).add(i);      
		}
	    }
	}
	// special side loop for H atoms, as they commonly fail their coordination capability:
	// firstly, find those atoms in this system:
	boolean[] isH= new boolean[n_atoms];
	for(int i=0;i<n_atoms;i++){
	    String s0=molec.getAtom(i).atomName;
	    // Names must match with the trailing space: "H " or "D ", not "H".
	    if(s0.equals("H ")||s0.equals("D ")){
		isH[i]=true;
	    } else {
		isH[i]=false;
	    }
	}
	// run through these again and search for non H atoms within 3 angstroms
	for(int i=0;i<n_atoms;i++){
	    // is H and no neighbors:
	    if(isH[i]&&nbrList.get(i).isEmpty()){
		// find the atom with the smallest distance:
		int j_min=0;
		// j_min is only used once a non-H atom closer than 3 has been found; otherwise no bond is
		// added.
		float distanceMin=Float.MAX_VALUE;
		for(int j=0;j<n_atoms;j++){
		    // not itself or any other H atoms
		    if(((float)dist[i][j])<distanceMin&&!isH[j]){
			j_min=j;
			distanceMin=(float)dist[i][j];
		    }
		}
		if(distanceMin<3.f){
		    nbrList.get(i).add(j_min);
		    // can't forget to add i to j:
		    nbrList.get(j_min).add(i);      
		}    
	    }
	}
	// extra step: In some cases molecules reside outside the 
	// box (like 0.5 or 1.5, depending on how one regards it I guess)
	// reposition these within the box. One must have 
	// gotten through the neighbor list before making these changes, as
	// the distance calculation includes periodic boundary conditions
	for(int i=0;i<n_atoms;i++){
	    // fetch fractional coordinates: 
	    Vector3d r3d =new Vector3d(r_fract[i]);
	    // move these to fit in the box
	    r3d.x=r3d.x-Math.floor(r3d.x+0.5d);
	    r3d.y=r3d.y-Math.floor(r3d.y+0.5d);
	    r3d.z=r3d.z-Math.floor(r3d.z+0.5d);
	    // transform back to cartesian coordinates
	    fractToCart.transform(r3d);
	    float []position_i={(float)r3d.x,(float)r3d.y,(float)r3d.z};
	    // set the new position
	    molec.positions.set(i,position_i);
	}
	// one and the same atom can still be listed as neighbor
	// of an atom several times. Cleaning up this mess...
	// declare a newNbrList of the same kind: ~efficiency is not
	// vital here, getting the bonds correct is
	int [][] cleanedNbrList =new int[n_atoms][];
	for(int i=0; i<n_atoms; i++){
	    ArrayList<Integer> v = nbrList.get(i);
	    ArrayList<Integer> nbrsv = new ArrayList<Integer>();
	    for(int j=0; j<v.size(); j++){
		int n = v.get(j);
		boolean repetition=false;
		for(int k=0; k<nbrsv.size(); k++){
		    // Integer is compared with int here, so it unboxes and compares values.
		    if(nbrsv.get(k)==n){
			repetition=true;
			break;
		    }
		}
		// Keeps the first occurrence, preserving the original neighbor order.
		if(!repetition)
		    nbrsv.add(n);
	    }
	    int []nbrs = new int[nbrsv.size()];
	    for(int j=0; j<nbrsv.size(); j++){
		nbrs[j] = nbrsv.get(j);
	    }
	    cleanedNbrList[i] = nbrs;
	}
	    
	return cleanedNbrList;
    }
}
