/*
 * Reads molecule or crystal files, choosing a reader from the file extension. With generateVector
 * true, read returns the molecules. With it false, read leaves the result as
 * FlexCrystMolecule.cssr in FlexCryst.TMP_PATH, writing or moving the file there, and returns
 * null. getFilenameOfMolecule returns the temporary path chosen by the last read. The constructor
 * loads a potential from a fixed example path into a static field shared by all instances.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Read a molecule or a poly or crystal file.
 */

public class MoleculeReader {

    private ReadCssr readCssr;
    private ReadPdb readPdb;
    private ReadMol2 readMol2;
    private ReadCif readCif;
    private ReadPoly readPoly;

    private String filenameOfMolecule = null;
    String extension=null;

    /**
     * Replaced by each new MoleculeReader.
     */
    static Potential potential;

    public MoleculeReader() {
	File filenamePotential = new File("./examples/FlexCrystPotential.fcp");
	potential = new Potential(filenamePotential);
    }  
/**
 * getFileExtension.
 * @param name
 */
    public String getFileExtension(String name) {
	int lastPoint = name.lastIndexOf('.');
	return name.substring(lastPoint+1);
    }

    /**
     * Defaults generateVector to true, so the molecule list is returned.
     */
    public ArrayList<Molecule> read(String filename, boolean copy, boolean computeResidues) {
        return read(filename, copy, computeResidues, true);
    }

    public ArrayList<Molecule> read(String filename, boolean copy, boolean computeResidues, boolean generateVector) {
        // Reads with no crystal limit.
        return read(filename, copy, computeResidues, generateVector,Integer.MAX_VALUE);
    }


/**
 * read.
 * @param filename
 */
    public ArrayList<Molecule> read(String filename, boolean copy,boolean computeResidues, boolean generateVector,int maxCrystals) {
	    filenameOfMolecule = filename;
	    ArrayList<Molecule> molecules=null;
        // Extensions match only in all-lower or all-upper case. Anything else prints an error and
        // returns null.
        switch(getFileExtension(filenameOfMolecule)) {
        case "cssr": case "CSSR":
        readCssr = new ReadCssr(filenameOfMolecule);
        molecules=readCssr.readMolecule();
        // This reader is not read; only the path it names is recorded.
        readCssr = new ReadCssr(FlexCryst.TMP_PATH+"FlexCrystMolecule.cssr");
        filenameOfMolecule=FlexCryst.TMP_PATH+"FlexCrystMolecule.cssr";
        break;
        case "pdb": case "PDB":
        readPdb = new ReadPdb(filenameOfMolecule);
        molecules=readPdb.readMolecule();
        // The returned list comes from reading FlexCrystMoleculePdb.cssr in the temporary folder,
        // which replaces the list from the pdb reader.
        readCssr = new ReadCssr(FlexCryst.TMP_PATH+"FlexCrystMoleculePdb.cssr");
        molecules=readCssr.readMolecule();
        filenameOfMolecule = FlexCryst.TMP_PATH+"FlexCrystMoleculePdb.cssr";
        break;
        case "mol2": case "MOL2":
        readMol2 = new ReadMol2(filenameOfMolecule);
        molecules=readMol2.readMolecule();
        filenameOfMolecule = FlexCryst.TMP_PATH+"FlexCrystMolecule.cssr";
        // With generateVector false the molecules are written straight to the final file, so no
        // move follows.
        if (!generateVector) new MoleculeWriter().write(molecules, filenameOfMolecule);
        break;
        case "cif": case "CIF":
        readCif = new ReadCif(filenameOfMolecule);
        // Only the cif reader takes maxCrystals.
        molecules=readCif.readMolecule(generateVector,maxCrystals);
        // When generateVector is false, this .cif path is later moved to the .cssr name.
        filenameOfMolecule = FlexCryst.TMP_PATH+"FlexCrystMolecule.cif";
        break;
        case "poly": case "POLY":
        readPoly = new ReadPoly(filenameOfMolecule);
        molecules=readPoly.readMolecule();
        readCssr = new ReadCssr(FlexCryst.TMP_PATH+"FlexCrystMoleculePoly.cssr");
        filenameOfMolecule = FlexCryst.TMP_PATH+"FlexCrystMoleculePoly.cssr";
        break;
        case "fcc": case "FCC":
        System.out.println("MoleculeReader: filenameOfMolecule "+filenameOfMolecule);
            try {
                // ReadFCC is itself the molecule list. A read failure is logged and yields null.
                molecules= new ReadFCC(filenameOfMolecule, Integer.MAX_VALUE);
            } catch (IOException ex) {
                Logger.getLogger(MoleculeReader.class.getName()).log(Level.SEVERE, null, ex);
                System.out.println("ERROR: cannot read file "+filename+"; e = "+ex);
                return null;
            }
        // Expects at least one molecule.
        System.out.println("MoleculeReader: spacegroup "+molecules.get(0).spacegroup);
        filenameOfMolecule = FlexCryst.TMP_PATH+"FlexCrystMolecule.cssr";
        if (!generateVector) new MoleculeWriter().write(molecules, filenameOfMolecule);
        break;

        default:
        System.out.println("ERROR: file "+filename+ " has wrong ectension, must be *.cif, *.cssr, *.mol2, *.pdb, or *.poly. ");
        return null;
         }
        // Past this point generateVector is false. Any other temporary file is moved onto
        // FlexCrystMolecule.cssr, replacing an existing one, and a failed move is only logged.
        if(generateVector) return molecules;
        if (! ( filenameOfMolecule.equals(FlexCryst.TMP_PATH+"FlexCrystMolecule.cssr") ))
            try {
                Files.move(new File(filenameOfMolecule).toPath(), new File(FlexCryst.TMP_PATH+"FlexCrystMolecule.cssr").toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                Logger.getLogger(MoleculeReader.class.getName()).log(Level.SEVERE, null, ex);
            }
	    // Null here means the result is in the file, not that reading failed.
	    return null;
    }

    public String getFilenameOfMolecule() {
	return filenameOfMolecule;
    }

    /** Read molecules one by one from a cif file.
     */
    public int readOneMolecule(String filename) throws IOException {
        // The first call fixes the extension. Later calls ignore filename and keep reading from
        // the same cif reader, which must already exist.
        if (extension==null) {
            extension=getFileExtension(filename);
            if (extension.equals("cif") || extension.equals("CIF"))
                readCif = new ReadCif(filename);
        }
        return readCif.readOneMolecule();
    }

    ArrayList<Molecule> read(String filename) throws IOException {
        // All flags are on, so the list is returned and every crystal is read.
        boolean copy=true;
        boolean computeResidues=true;
        boolean generateVector=true;
            return this.read(filename,copy,computeResidues,generateVector);
    }
}
