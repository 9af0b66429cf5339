/*
 * Reads an FCC text file, which has one keyword per line, into a list of Molecule objects, one per
 * record. The constructor scans lines in order, filling one Molecule from header keywords, a cell
 * block, symmetry operations and a block of sub-molecules, and appends it when a line starting
 * with "_end" closes the record. Several keywords consume a fixed number of following lines
 * themselves, so the file must follow that layout exactly. Reading stops at end of file or once
 * the list holds the requested number of records.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

/**
 * Reads molecule from the FCC file.
 *
 */


public class ReadFCC extends ArrayList<Molecule> {
    /**
     * <code>ReadFCC</code> constructor "reads" the FCC file
     *
     * @param pathName String
     * @throws IOException
     */
    public ReadFCC (String pathName, int nRead) throws IOException {
        File         fileIn;
        FileReader  fileReader;
        BufferedReader bufferedReader;

        fileIn = new File(pathName);
        fileReader = new FileReader(fileIn);
        bufferedReader = new BufferedReader(fileReader);
        String      s;
        Molecule     molecule = new Molecule();

        // maxRead keeps the requested limit; nRead is then reused to count the "data_" lines.
        int maxRead = nRead;
        nRead = 0;
        while ((s = bufferedReader.readLine()) != null) {
            if (s.startsWith("data_")) {
                nRead++;
                // The record title is everything after the data_ prefix.
                molecule.title = s.substring("data_".length());
            } else if (s.startsWith("_energy_lattice_calc")) {
                String string = s.substring("_energy_lattice_calc".length());
                // Float.valueOf ignores surrounding whitespace, so the text after the keyword
                // needs no trim, whereas the Integer.valueOf calls below trim first.
                molecule.energyLatticeCalc = Float.valueOf(string).floatValue();
            } else if (s.startsWith("_diffrn_ambient_temperature")) {
                String string = s.substring("_diffrn_ambient_temperature".length());
                molecule.temperature = (float) Float.valueOf(string);
            } else if (s.startsWith("_symmetry_Int_Tables_number")) {
                String string = s.substring("_symmetry_Int_Tables_number".length());
                molecule.spacegroup = (Integer.valueOf(string.trim()));
            } else if (s.startsWith("_flexcryst_cell")) {
                // Cell block: each of the next four lines holds three numbers, for the vectors a,
                // b, c and then the origin, from which the eight corner vertices are built.
                molecule.epipedVertices.setSize(8);
                s = bufferedReader.readLine();
                StringTokenizer st = new StringTokenizer(s);

                Vector3d a = new Vector3d(
                    Double.valueOf(st.nextToken()).doubleValue(),
                    Double.valueOf(st.nextToken()).doubleValue(),
                    Double.valueOf(st.nextToken()).doubleValue());
                s = bufferedReader.readLine();
                st = new StringTokenizer(s);

                Vector3d b = new Vector3d(
                    Double.valueOf(st.nextToken()).doubleValue(),
                    Double.valueOf(st.nextToken()).doubleValue(),
                    Double.valueOf(st.nextToken()).doubleValue());
                s = bufferedReader.readLine();
                st = new StringTokenizer(s);

                Vector3d c = new Vector3d(
                    Double.valueOf(st.nextToken()).doubleValue(),
                    Double.valueOf(st.nextToken()).doubleValue(),
                    Double.valueOf(st.nextToken()).doubleValue());
                s = bufferedReader.readLine();
                st = new StringTokenizer(s);

                Vector3d origin = new Vector3d(
                    Double.valueOf(st.nextToken()).doubleValue(),
                    Double.valueOf(st.nextToken()).doubleValue(),
                    Double.valueOf(st.nextToken()).doubleValue());
                molecule.epipedVertices = ParallelEpiped.setParallelEpiped(origin, a, b, c);
            } else if (s.startsWith("_flexcryst_symmetry_equiv_pos")) {
                String string = s.substring("_flexcryst_symmetry_equiv_pos".length());
                int    n      = Integer.valueOf(string.trim());
                // The count after the keyword says how many following lines are read; each line
                // must hold 12 numbers and fills one row per symmetry operation.
                molecule.symmetryOperations = new double [n][12];
                for (int i = 0; i < n; i++) {
                    s = bufferedReader.readLine();
                    StringTokenizer st = new StringTokenizer(s);
                    for (int j = 0; j < 12; j++) {
                        molecule.symmetryOperations[i][j] = Double.valueOf(st.nextToken());
                    }
                }
            } else if (s.startsWith("_flexcryst_molecules")) {
                // Each sub-molecule starts with an _energy_molecule line, then a _flexcryst_atoms
                // line with its atom count, then one line per atom whose second token is the atom
                // number and whose next three are coordinates; chains are named chain_0, chain_1
                // and so on.
                molecule.chainNames = new MyNameList();
                // Setting energy to 0 makes the _end step add it to the lattice energy, instead of
                // using the lattice energy alone as it does when energy is NaN.
                molecule.energy = 0.0f;

                String string = s.substring("_flexcryst_molecules".length());
                int    n      = Integer.valueOf(string.trim());

                for (int i = 0; i < n; i++) {
                // for each molecule
                    s = "chain_" + i;
                    molecule.chainNames.addName(s, i);
                    Molecule tmpMolecule = new Molecule();


                    s = bufferedReader.readLine();
                    // The keyword prefix is cut off by its length only, so the line must start
                    // with exactly that keyword.
                    string = s.substring("_energy_molecule".length());
                    tmpMolecule.energy = (float) Float.valueOf(string);

                    tmpMolecule.residues = 1;

                    s = bufferedReader.readLine();
                    string = s.substring("_flexcryst_atoms".length());
                    int n_atoms = Integer.valueOf(string.trim());
                    for (int j = 0; j < n_atoms; j++) {
                        s = bufferedReader.readLine();

                        StringTokenizer st = new StringTokenizer(s);
                        st.nextToken();
                        int atomNumber = Integer.valueOf(st.nextToken().trim()).intValue();
                        // Atoms are created through the outer record molecule and carry the chain
                        // index i as their residue, though they are stored in the sub-molecule.
                        Molecule.Atom atom = molecule.new Atom(atomNumber, i);

                        atom.resID = i;
                        tmpMolecule.atoms.add(atom);
                        float[] tmpFloat = {Float.valueOf(st.nextToken()).floatValue(), Float.valueOf(
                            st.nextToken()).floatValue(), Float.valueOf(st.nextToken()).floatValue()};
                        tmpMolecule.positions.add(tmpFloat);
                    }
                    tmpMolecule.cartToFract = new Matrix3d(0.000001, 0.0, 0.0, 0.0, 0.000001, 0.0,
                                                           0.0, 0.0, 0.000001);

                    // No bond table comes from the file, so createBondList receives null; the
                    // sub-molecule is then merged into the record molecule.
                    tmpMolecule.createBondList(null);
                    molecule.addMolecule(tmpMolecule);
                }
                // After merging, the record molecule keeps no bond list of its own.
                molecule.bondList = null;
            } // end of if (s.startsWith("_flexcryst_molecules"))
            else if (s.startsWith("_end")) {
                // Example: a lattice energy of -120 and an energy of -5 give a total of -125; if
                // energy is NaN, the total is -120.
                if (Double.isNaN(molecule.energy)) {
                    molecule.energyTotalCalc = molecule.energyLatticeCalc;
                } else {
                    molecule.energyTotalCalc = molecule.energyLatticeCalc + molecule.energy;
                }
                this.add(molecule);
                // A fresh Molecule keeps fields from one record out of the next.
                molecule = new Molecule(); // initialize and get ready for the next one
                // The check comes after the add, so with maxRead at 0 or below the first record is
                // still kept before reading stops.
                if (this.size() >= maxRead) break;
            } // end of else if (s.startsWith("_end"))
        }
        bufferedReader.close();
    } // end of const'r ReadFCC
} // end of class ReadFCC
