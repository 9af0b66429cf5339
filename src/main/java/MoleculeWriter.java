/*
 * Writes a list of molecules to one output file, with the format chosen by the filename's
 * extension. write opens the file, wraps each molecule in a new Crystal and passes it to
 * writeCrystal, which hands off to the Crystal's own writers or to the local CSP writer. The CSP
 * writer emits a CIF-style block per crystal, built from three steps. Symmetry operations become
 * xyz strings through symmetryXYZ, the cell volume is a determinant of three cell edges, and atom
 * positions become fractional through the inverse of the cell matrix. writeAsCSP stores that
 * inverse on the crystal's cartToFract field before using it.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public class MoleculeWriter {

    public MoleculeWriter() {
    }

    /**
     * If the name has no dot, lastIndexOf gives -1 and the whole name comes back; a trailing dot
     * gives "". Dots in directory names count too, so "run.1/out" yields "1/out".
     */
    public String getFileExtension(String name) {
        // get text after last point.
        int lastPoint = name.lastIndexOf('.');
        return name.substring(lastPoint + 1);
    }

    /**
     * All molecules go into one file, each wrapped in a Crystal and written in turn. Returns
     * false after an IOException, which is logged and reported, else true.
     */
    public boolean write(ArrayList<Molecule> crystals, String filename) {
        String extension = getFileExtension(filename);
        File file = new File(filename);
        // Any existing file is removed first; the boolean results of delete and createNewFile are
        // not checked, so a problem there only shows up if opening the stream throws.
        file.delete();
        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(filename);
            // PrintStream does not throw IOException on print, so failures while writing records
            // do not reach the catch below; only opening and closing can end in a false return.
            PrintStream printStream = new PrintStream(fileOutputStream);
            try {
                for (int i = 0; i < crystals.size(); i++) {
                    // Each molecule gets its own Crystal, and all blocks go one after another into
                    // the same stream.
                    Crystal crystal = new Crystal(crystals.get(i));
                    writeCrystal(crystal, printStream, extension);
                }
            } finally {
                // Closing in finally releases the file even when a writer throws an unchecked
                // exception, which then still propagates past the IOException handler.
                fileOutputStream.close();
            }
        } catch (IOException ex) {
            Logger.getLogger(MoleculeWriter.class.getName()).log(Level.SEVERE, null, ex);
            System.out.println("Error: cannot write " + filename + "; e = " + ex);
            return false;
        }
        return true;
    }

    /**
     * The match is case sensitive, so "CIF" falls to the default. The default writes nothing for
     * that crystal and reports to both stdout and stderr, yet write still returns true.
     */
    public void writeCrystal(Crystal crystal, PrintStream printStream, String extension) {
        switch (extension) {
            case "cssr":
                crystal.writeAsCssr(printStream);
                break;
            case "pdb":
                crystal.writeAsPdb(printStream);
                break;
            case "cif":
                crystal.writeAsCif(printStream);
                break;
            case "csp":
                writeAsCSP(printStream, crystal);
                break;
            case "mol2":
                crystal.writeAsMol2(printStream);
                break;
            default:
                System.out.println("Error: Output format for crystal structure not yet implemented");
                System.err.println("Error: Output format for crystal structure not yet implemented");
                break;
        }
    }

    /**
     * Emits one data_ block in CIF style: space group, symmetry operations, cell, fractional atom
     * sites, then lattice, conformer and total energies, closed by "#END" and a blank line so
     * later blocks stay separate.
     */
    private void writeAsCSP(PrintStream cifPrintStream, Crystal crystal) {
        cifPrintStream.println("data_" + crystal.title);
        cifPrintStream.println("_space_group_crystal_system " + crystal.crystalSystem);
        int spacegroup = crystal.spacegroup;
        // A positive number indexes the Hermann-Mauguin table directly and must lie within it;
        // zero or below is written as an isolated molecule with number 0.
        if (spacegroup >= 1) {
            cifPrintStream.println("_symmetry_space_group_name_H-M  '"
                    + Crystal.hermannMauguin[spacegroup] + "'");
            cifPrintStream.println("_symmetry_Int_Tables_number  "
                    + spacegroup);
        } else {
            cifPrintStream.println("_symmetry_space_group_name_H-M  molecule");
            cifPrintStream.println("_symmetry_Int_Tables_number  0");
        }
        cifPrintStream.println("loop_");
        cifPrintStream.println("_symmetry_equiv_pos_site_id");
        cifPrintStream.println("_symmetry_equiv_pos_as_xyz");
        cifPrintStream.flush();
        // Operations are numbered from 1 in array order. symmetryXYZ may shift negative
        // translations inside these arrays while formatting them.
        for (int i = 0; i < crystal.symmetryOperations.length; i++) {
            cifPrintStream.print((i + 1) + " ");
            String symmetryXYZ = symmetryXYZ(crystal.symmetryOperations[i]);
            cifPrintStream.println(symmetryXYZ);
        }
        // String.format uses the default locale, so the decimal separator in these cell values
        // follows it.
        Cell cell = new Cell(crystal.epipedVertices);
        cifPrintStream
                .println("_cell_length_a      " + String.format("%.3f", cell.a));
        cifPrintStream
                .println("_cell_length_b      " + String.format("%.3f", cell.b));
        cifPrintStream
                .println("_cell_length_c      " + String.format("%.3f", cell.c));
        cifPrintStream.println("_cell_angle_alpha   "
                + String.format("%.3f", cell.alpha));
        cifPrintStream.println("_cell_angle_beta    "
                + String.format("%.3f", cell.beta));
        cifPrintStream.println("_cell_angle_gamma   "
                + String.format("%.3f", cell.gamma));
        cifPrintStream.println("_cell_volume        "
                + String.format("%.3f", cellVolume(crystal.epipedVertices)));
        // Z is taken as the number of symmetry operations.
        int unitsZ = crystal.symmetryOperations.length;
        cifPrintStream.println("_cell_formula_units_Z "
                + unitsZ);
        cifPrintStream.println("loop_");
        cifPrintStream.println("_atom_site_label");
        cifPrintStream.println("_atom_site_type_symbol");
        cifPrintStream.println("_atom_site_fract_x");
        cifPrintStream.println("_atom_site_fract_y");
        cifPrintStream.println("_atom_site_fract_z");
        // The inverse cell matrix is kept on the crystal, replacing any earlier value, and then
        // applied to every atom.
        crystal.cartToFract = cartToFract(crystal.epipedVertices);
        for (int i = 0; i < crystal.referenceMolecule.numAtoms(); i++) {
            // The label is the trimmed atom name plus a 1-based index, so name " C" at index 0
            // gives "C1". The type column keeps the untrimmed name.
            String label = crystal.referenceMolecule.getAtom(i).atomName.trim() + (i + 1);
            String name = crystal.referenceMolecule.getAtom(i).atomName;
            float[] cartesian = crystal.referenceMolecule.positions.elementAt(i);
            Vector3d vec3d = new Vector3d(cartesian[0], cartesian[1], cartesian[2]);
            // Converts in place. With edges a=(2,0,0), b=(0,3,0), c=(0,0,4), the position
            // (1,1.5,2) becomes (0.5,0.5,0.5).
            crystal.cartToFract.transform(vec3d, vec3d);
            cifPrintStream.println(label + "\t" + name + "\t"
                    + String.format("%.3f", vec3d.x) + "\t" + String.format("%.3f", vec3d.y) + "\t"
                    + String.format("%.3f", vec3d.z));
        }
        cifPrintStream.println("_flexcryst_absolute_lattice_energy "
                + String.format("%.3f", crystal.energyLatticeCalc));
        // The conformer loop is written only when the reference molecule's energy is a number, not
        // NaN.
        if (!Double.isNaN(crystal.referenceMolecule.energy)) { //if reference molecule has energy:
            cifPrintStream.println("loop_");
            cifPrintStream.println("_flexcryst_conformer_title  ");
            cifPrintStream
                    .println("_flexcryst_conformer_free_energy  ");
            // The energy is split evenly over the residues and each row repeats the molecule's
            // title. For example, -30 over 3 residues gives three rows of -30/3 = -10.000. With
            // zero residues the loop body never runs, so no division happens.
            for (int i = 0; i < crystal.referenceMolecule.residues; i++) {
                double energy = crystal.referenceMolecule.energy
                        / crystal.referenceMolecule.residues;
                cifPrintStream.println(crystal.referenceMolecule.title + "\t"
                        + String.format("%.3f", energy));
            }
        }
        cifPrintStream.println("_flexcryst_absolute_free_energy "
                + String.format("%.3f", crystal.energyTotalCalc));

        cifPrintStream.println("#END");
        cifPrintStream.println("");
    }

    /**
     * Uses vertices 1, 3 and 4 directly as the edge vectors a, b and c, without subtracting vertex
     * 0. The expression is the determinant of the matrix with those columns, that is the triple
     * product a·(b×c). For a=(2,0,0), b=(0,3,0), c=(0,0,4) it gives 2·3·4 = 24, and the sign turns
     * negative for a left-handed set.
     */
    private double cellVolume(Vector<Vector3d> epipedVertices) {
        Vector3d a = new Vector3d(epipedVertices.elementAt(1));
        Vector3d b = new Vector3d(epipedVertices.elementAt(3));
        Vector3d c = new Vector3d(epipedVertices.elementAt(4));
        double cellVolume = a.x * b.y * c.z + b.x * c.y * a.z + c.x * a.y * b.z
                - c.x * b.y * a.z
                - b.x * a.y * c.z
                - a.x * c.y * b.z;
        return cellVolume;
    }

    /**
     * Reads the array as rows of a rotation in entries 0-8 and translations in entries 9-11, and
     * builds a string such as "1/2-x,y,-z". Translations are matched to sixths, quarters and
     * thirds by upper thresholds: 0.1 prints "1/6", and 0.834 or more prints nothing. Only
     * rotation entries of exactly 1 or -1 produce a term. vorzeichen records that a term is
     * already in the row, so a following positive variable needs a "+".
     */
    static String symmetryXYZ(double[] transformationMatrix) {
        String symmetryXYZ = "";
        boolean vorzeichen = false;

        // Each negative translation gets +1 once, and the caller's array is changed: -0.25 becomes
        // 0.75 and prints "3/4". Values below -1 stay negative and then print no translation.
        if (transformationMatrix[9] < -0.001) {
            transformationMatrix[9] += 1;
        }
        if (transformationMatrix[10] < -0.001) {
            transformationMatrix[10] += 1;
        }
        if (transformationMatrix[11] < -0.001) {
            transformationMatrix[11] += 1;
        }

        if (transformationMatrix[9] < 0.001) {
            // nothing
        } else if (transformationMatrix[9] < 0.167) {
            symmetryXYZ += "1/6";
            vorzeichen = true;
        } else if (transformationMatrix[9] < 0.251) {
            symmetryXYZ += "1/4";
            vorzeichen = true;
        } else if (transformationMatrix[9] < 0.334) {
            symmetryXYZ += "1/3";
            vorzeichen = true;
        } else if (transformationMatrix[9] < 0.501) {
            symmetryXYZ += "1/2";
            vorzeichen = true;
        } else if (transformationMatrix[9] < 0.667) {
            symmetryXYZ += "2/3";
            vorzeichen = true;
        } else if (transformationMatrix[9] < 0.751) {
            symmetryXYZ += "3/4";
            vorzeichen = true;
        } else if (transformationMatrix[9] < 0.834) {
            symmetryXYZ += "5/6";
            vorzeichen = true;
        }
        // Tracing row {-1,0,0} with translation 0.5: "1/2" is written, then "-x" follows without a
        // "+", giving "1/2-x".
        if (transformationMatrix[0] == 1) {
            if (vorzeichen) {
                symmetryXYZ += "+";
            }
            symmetryXYZ += "x";
            vorzeichen = true;
        } else if (transformationMatrix[0] == -1) {
            symmetryXYZ += "-x";
            vorzeichen = true;
        }
        if (transformationMatrix[1] == 1) {
            if (vorzeichen) {
                symmetryXYZ += "+";
            }
            symmetryXYZ += "y";
            vorzeichen = true;
        } else if (transformationMatrix[1] == -1) {
            symmetryXYZ += "-y";
            vorzeichen = true;
        }
        if (transformationMatrix[2] == 1) {
            if (vorzeichen) {
                symmetryXYZ += "+";
            }
            symmetryXYZ += "z";
        } else if (transformationMatrix[2] == -1) {
            symmetryXYZ += "-z";
        }

        // The comma ends the x row, and the flag is reset so the y row's first positive variable
        // gets no leading "+".
        symmetryXYZ += ",";
        vorzeichen = false;

        if (transformationMatrix[10] < 0.001) {
            // nothing
        } else if (transformationMatrix[10] < 0.167) {
            symmetryXYZ += "1/6";
            vorzeichen = true;
        } else if (transformationMatrix[10] < 0.251) {
            symmetryXYZ += "1/4";
            vorzeichen = true;
        } else if (transformationMatrix[10] < 0.334) {
            symmetryXYZ += "1/3";
            vorzeichen = true;
        } else if (transformationMatrix[10] < 0.501) {
            symmetryXYZ += "1/2";
            vorzeichen = true;
        } else if (transformationMatrix[10] < 0.667) {
            symmetryXYZ += "2/3";
            vorzeichen = true;
        } else if (transformationMatrix[10] < 0.751) {
            symmetryXYZ += "3/4";
            vorzeichen = true;
        } else if (transformationMatrix[10] < 0.834) {
            symmetryXYZ += "5/6";
            vorzeichen = true;
        }
        if (transformationMatrix[3] == 1) {
            if (vorzeichen) {
                symmetryXYZ += "+";
            }
            symmetryXYZ += "x";
            vorzeichen = true;
        } else if (transformationMatrix[3] == -1) {
            symmetryXYZ += "-x";
            vorzeichen = true;
        }
        if (transformationMatrix[4] == 1) {
            if (vorzeichen) {
                symmetryXYZ += "+";
            }
            symmetryXYZ += "y";
            vorzeichen = true;
        } else if (transformationMatrix[4] == -1) {
            symmetryXYZ += "-y";
            vorzeichen = true;
        }
        if (transformationMatrix[5] == 1) {
            if (vorzeichen) {
                symmetryXYZ += "+";
            }
            symmetryXYZ += "z";
        } else if (transformationMatrix[5] == -1) {
            symmetryXYZ += "-z";
        }

        // Same reset before the z row; the last term of each row leaves the flag unset because
        // nothing follows it in that row.
        symmetryXYZ += ",";
        vorzeichen = false;

        if (transformationMatrix[11] < 0.001) {
            // nothing
        } else if (transformationMatrix[11] < 0.167) {
            symmetryXYZ += "1/6";
            vorzeichen = true;
        } else if (transformationMatrix[11] < 0.251) {
            symmetryXYZ += "1/4";
            vorzeichen = true;
        } else if (transformationMatrix[11] < 0.334) {
            symmetryXYZ += "1/3";
            vorzeichen = true;
        } else if (transformationMatrix[11] < 0.501) {
            symmetryXYZ += "1/2";
            vorzeichen = true;
        } else if (transformationMatrix[11] < 0.667) {
            symmetryXYZ += "2/3";
            vorzeichen = true;
        } else if (transformationMatrix[11] < 0.751) {
            symmetryXYZ += "3/4";
            vorzeichen = true;
        } else if (transformationMatrix[11] < 0.834) {
            symmetryXYZ += "5/6";
            vorzeichen = true;
        }
        if (transformationMatrix[6] == 1) {
            if (vorzeichen) {
                symmetryXYZ += "+";
            }
            symmetryXYZ += "x";
            vorzeichen = true;
        } else if (transformationMatrix[6] == -1) {
            symmetryXYZ += "-x";
            vorzeichen = true;
        }
        if (transformationMatrix[7] == 1) {
            if (vorzeichen) {
                symmetryXYZ += "+";
            }
            symmetryXYZ += "y";
            vorzeichen = true;
        } else if (transformationMatrix[7] == -1) {
            symmetryXYZ += "-y";
            vorzeichen = true;
        }
        if (transformationMatrix[8] == 1) {
            if (vorzeichen) {
                symmetryXYZ += "+";
            }
            symmetryXYZ += "z";
        } else if (transformationMatrix[8] == -1) {
            symmetryXYZ += "-z";
        }

        return symmetryXYZ;
    }

    /**
     * Builds the fractional-to-Cartesian matrix with vertices 1, 3 and 4 as its columns, the same
     * edges cellVolume uses, and returns its inverse. A flat cell makes Matrix3d.invert throw
     * SingularMatrixException, which is unchecked and so escapes write's IOException handler.
     */
    private Matrix3d cartToFract(Vector<Vector3d> epipedVertices) {
        Matrix3d fractToCart = new Matrix3d(epipedVertices.elementAt(1).x,
                epipedVertices.elementAt(3).x, epipedVertices.elementAt(4).x,
                epipedVertices.elementAt(1).y, epipedVertices.elementAt(3).y,
                epipedVertices.elementAt(4).y, epipedVertices.elementAt(1).z,
                epipedVertices.elementAt(3).z, epipedVertices.elementAt(4).z);

        Matrix3d cartToFract = new Matrix3d();
        cartToFract.invert(fractToCart);
        return cartToFract;
    }
}
