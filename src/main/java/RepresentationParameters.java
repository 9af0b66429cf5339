public class RepresentationParameters {
	  // *********************************************
	  // representation parameters of all chains
	  // holds the representation type of each chain
	  // *********************************************
	  public int[] representation;   // representation numbers

	  /**
	   * constructor
	   * @param molecule
	   * @param rep
	   */
	  public RepresentationParameters(Molecule molecule, int rep)
	  {
	    // There is one entry per chain, indexed like molecule.chainNames, and every entry starts
	    // as rep.
	    representation = new int[molecule.chainNames.size()];		
		for (int i=0;i<molecule.chainNames.size();i++){
			representation[i]=rep;
		}
	  }
	}
