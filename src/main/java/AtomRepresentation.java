/**
 * Representation of an Atom so that it can be represented in any
 * number of ways.
 */
public class AtomRepresentation {

	int rep = 0;
	int color = 0;
	
	/**
	 * Only stores the two integer codes, and the fields stay package-visible and mutable.
	 */
	public AtomRepresentation( int rep, int color ) {
		this.rep = rep;
		this.color = color; 
	}
	
}
