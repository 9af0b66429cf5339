/*
 * Reads a Tripos MOL2 file that may hold several molecule records and turns each record into a
 * Molecule, returning the reference molecules of Crystal objects built from them. The constructor
 * only stores the path, and readMolecule does all of the reading; every line read through readLine
 * is also copied to a mol2 file in the temporary directory. For each record it reads the title and
 * count lines, then scans the CRYSIN, ATOM, BOND and GIBBSENERGY sections until the next MOLECULE
 * header or end of file, and finally assembles cell, atoms and bonds. Reading and section parsing
 * share their state through the class fields.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.vecmath.Vector3f;

public class ReadMol2 {

    PrintWriter printer;
    BufferedReader reader;
    String  inputFilename;
    FileReader  fileReader;
    String outputFileName;
    FileOutputStream fileOutputStream;
    PrintStream printStream;
    ArrayList<String> vname;
    ArrayList<Float> vx;
    ArrayList<Float> vy;
    ArrayList<Float> vz;
    ArrayList<Vector3f> cartesian;
    String s;
    /**
     * Neighbour table from the last BOND section, 0-based; it is set back to null after each
     * record so the next record cannot reuse it.
     */
    int [][] bonds = null;
    /**
     * Counts the records that readMolecule converts.
     */
    int n_conversion;
    ArrayList<Molecule> molecules = new ArrayList<>();
    /**
     * Kept between records: a record without a GIBBSENERGY section takes the value from the record
     * before it, or 0 for the first record.
     */
    private double energy;
   

    /**
     * <code>ReadMol2</code> constructor stores the name of the mol2 file
     *
     * @param pathName String
         */
    public ReadMol2( String pathName)
    {
        inputFilename=pathName;
    }
  
    /**
     * Echoes each line, including a final null, to the copy file; a read error ends the program,
     * so callers see null only at end of file.
     */
    private String readLine() {
        try { String result = reader.readLine();
        printStream.println(result);
        return result;
    }
    
    catch(IOException e) {
        System.err.println("Error while reading input file; e = "+e);
        System.exit(0);
    }
    return null; // to please the compiler
    }
    
  
    public ArrayList<Molecule> readMolecule() {
        n_conversion=0;
       
     
        outputFileName=FlexCryst.TMP_PATH+"FlexCrystMoleculeMol2.mol2";
        
        try {
            fileOutputStream=new FileOutputStream(outputFileName);
        }
        catch(FileNotFoundException e) {
            System.out.println(e);
        }
        // printStream must be set before the first readLine, which writes to it.
        printStream=new PrintStream(fileOutputStream);
      
         
             
        try {
            fileReader=new FileReader(inputFilename);
        }
        catch(FileNotFoundException e) {
            System.err.println("Input file does not exist; e = "+e);
            System.exit(0);
        }
         reader=new BufferedReader(fileReader);
         // The first header line is consumed here, before the loop; each later record's header
         // line is consumed as the scan's end marker.
         s=readLine();
         System.err.println("ReadMol2 "+s);
         while(true) { // handle more than one molecule
            // Defaults for a record without a CRYSIN section: a cell with sides of 1 and 90 degree
            // angles, space group 0 and setting 1.
            float a=1.0f;
            float b=1.0f;
            float c=1.0f;
            float alpha=90.0f;
            float beta=90.0f;
            float gamma=90.0f;
            int spacegroup=0;
            int setting=1;
            int number_atoms=0;
            int nbonds=0;
            int nsubstructures=0;
            Molecule molecule=new Molecule();
            vname=new ArrayList<String>();
            vx=new ArrayList<Float>();
            vy=new ArrayList<Float>();
            vz=new ArrayList<Float>();
            cartesian=new ArrayList<Vector3f>();
             n_conversion++;
             // After the header come the title line and then the counts line, giving atoms, bonds
             // and substructures, each of them optional.
             s=readLine();
             System.err.println("105 ReadMol2 "+s);
             molecule.title=s; // name of the molecule
             s=readLine();
             System.err.println("108 ReadMol2 "+s);
             StringTokenizer st=new StringTokenizer(s);
                int ntok=st.countTokens();
                if (ntok > 0) number_atoms=Integer.parseInt(st.nextToken());
                if (ntok > 1) nbonds=Integer.parseInt(st.nextToken());
                if (ntok > 2) nsubstructures=Integer.parseInt(st.nextToken());
               
                
                // Scans section headers until the next MOLECULE header or end of file; lines that
                // match no case are skipped.
                do {
                  s=readLine();
                  if (s==null) break;
   
                  switch(s) {
                case  "@<TRIPOS>CRYSIN":
                // The eight values sit on one line: three cell lengths, three angles, the space
                // group and the setting.
                s=readLine(); // One more line, to be read
                st=new StringTokenizer(s);
                a=Float.parseFloat(st.nextToken());
                b=Float.parseFloat(st.nextToken());
                c=Float.parseFloat(st.nextToken());
                alpha=Float.parseFloat(st.nextToken());
                beta=Float.parseFloat(st.nextToken());
                gamma=Float.parseFloat(st.nextToken());
                spacegroup=Integer.parseInt(st.nextToken());
                setting=Integer.parseInt(st.nextToken());
                break;
                case "@<TRIPOS>ATOM":
               
                // Reads exactly as many lines as the counts line gives; the atom type token is cut
                // at its first dot and padded to two characters, so C.ar becomes "C " and Cl stays
                // Cl.
                for(int i=0; i < number_atoms; i++) {
                        s=readLine();
                        st=new StringTokenizer(s);
                        st.nextToken(); // Subsequent index of atom
                        // The atom name column is skipped; the element comes from the type token
                        // after the coordinates.
                        st.nextToken();
                        Float tmpx = Float.parseFloat(st.nextToken());
                        Float tmpy = Float.parseFloat(st.nextToken());
                        Float tmpz = Float.parseFloat(st.nextToken());
                        Vector3f tmp_vec = new Vector3f(tmpx, tmpy, tmpz);
                        cartesian.add(tmp_vec);
                        String name = st.nextToken();
                        int point = name.indexOf('.');
                        if (point > 0) name = name.substring(0, point);
                        if (name.length() < 2) name += " "; 
                       vname.add(name);
                       
                } 
               break;
               case "@<TRIPOS>BOND":
                   if (s!=null) {
                        // Indexed by the file's 1-based atom numbers, hence number_atoms + 1
                        // lists, while the stored neighbours are 0-based. Example: bond "1 1 2"
                        // puts 1 into list 1 and 0 into list 2, so bonds[0] = {1} and bonds[1] =
                        // {0}.
                        ArrayList<ArrayList<Integer>> neighbours = new ArrayList<ArrayList<Integer>>();
                        for (int i=0; i<(number_atoms + 1); i++) neighbours.add(new ArrayList<Integer>());
                        for(int i=0; i < nbonds; i++) {
                                
                                s=readLine();
                                st = new StringTokenizer(s);
                                st.nextToken();
                                int atom1 = Integer.parseInt(st.nextToken());
                                int atom2 = Integer.parseInt(st.nextToken());
                                neighbours.get(atom1).add(atom2 - 1);
                                neighbours.get(atom2).add(atom1 - 1);
                       
                        }
                        // Skipping the empty slot 0 makes bonds[k] hold the neighbours of atom k
                        // in 0-based numbering.
                        bonds = new int[number_atoms][];
                        for (int atomIndex=0; atomIndex<number_atoms; atomIndex++)  {
                                bonds[atomIndex] = new int[neighbours.get(atomIndex+1).size()];
                                for (int bondIndex=0; bondIndex < neighbours.get(atomIndex+1).size(); bondIndex++) {
                                        bonds[atomIndex][bondIndex] = neighbours.get(atomIndex+1).get(bondIndex);
                                }
                        }
                   }
                   
                        break;
          
    
                case "@<TRIPOS>GIBBSENERGY":
                    s=readLine();
        
                    // The energy value must stand alone on the line after the section header.
                    energy = Double.valueOf(s);
                    System.err.println("ReadMOl2.java "+energy);
        
        
                }
          } while (s != null && !(s.equals("@<TRIPOS>MOLECULE")));
                
                
               
               molecule.energy=energy;
                molecule.setParallelEpiped(a,b,c,alpha,beta,gamma);
                molecule.spacegroup=spacegroup;
            molecule.setting=setting;
            molecule.residues=1;
            // Atoms are numbered from 0 in file order, matching the order of the positions list.
            for (int i=0; i<cartesian.size(); i++) {
                Vector3f vector3f=cartesian.get (i);
            float tmp[]={vector3f.x,vector3f.y,vector3f.z};
                molecule.positions.add (tmp);
                String atomName=vname.get (i);
                Molecule.Atom atom=molecule.new Atom(i,atomName);
                molecule.atoms.add (atom);
            }
            // Fractional coordinates depend on the cell set above, so this step comes after
            // setParallelEpiped; the bonds and residue IDs are derived from them.
            if (bonds != null) { // the record's BOND section
                molecule.cartToFract = Crystal.cartToFract(molecule);
                molecule.createBondList(bonds);
                molecule.setResID();
                bonds = null;
            }
            Crystal crystal=new Crystal(molecule);
            
               
            // Each record contributes the referenceMolecule of a Crystal built from it.
            molecules.add(crystal.referenceMolecule);
        
        // Null marks end of file; otherwise the scan stopped on a MOLECULE header, and the next
        // pass reads that record.
        if (s==null) {
            break;
        }
        
    } // while(true)
     
        return molecules;
    
} // readMolecule
} //ReadMol2
