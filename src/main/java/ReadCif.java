import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Vector3d;

/**
 * Reads CIF files: crystal structures, one Molecule per data block with atoms, and powder
 * diagrams, one Diffraction per data block.
 */
public class ReadCif {

    String inputFilename;
    /**
     * The blocks of the file and the next one readOneMolecule reads; read at its first call.
     */
    private ArrayList<Block> blocks;
    private int next;

    ReadCif(String pathName) {
        inputFilename = pathName;
    }

    /**
     * Reads at most maxCrystals structures and copies their blocks to TMP_PATH + TMP_CRYSTALS,
     * the file handed to the engine. Without generateVector only the copy is made and the list
     * stays empty. The molecules get cartToFract, a bond list and residues, as ReadMol2's do.
     */
    ArrayList<Molecule> readMolecule(boolean generateVector, int maxCrystals) {
        ArrayList<Molecule> molecules = new ArrayList<Molecule>();
        ArrayList<Block> blocks = read();
        if (blocks == null) {
            System.exit(0);
        }
        try (PrintStream copy = new PrintStream(new FileOutputStream(FlexCryst.TMP_PATH + FlexCryst.TMP_CRYSTALS))) {
            int n = 0;
            for (int i = 0; i < blocks.size() && n < maxCrystals; i++) {
                Block block = blocks.get(i);
                if (block.column("_atom_site_fract_x") == null) {
                    continue;
                }
                n++;
                block.lines.forEach(copy::println);
                if (generateVector) {
                    molecules.add(molecule(block));
                }
            }
        } catch (IOException e) {
            System.err.println("Error while writing " + FlexCryst.TMP_PATH + FlexCryst.TMP_CRYSTALS + "; e = " + e);
        }
        return molecules;
    }

    /**
     * Reads the next structure and appends it as CSSR to TMP_PATH/FlexCrystMolecule.cssr, which
     * the first call empties. Returns the number of blocks still to come; a missing file throws
     * FileNotFoundException.
     */
    int readOneMolecule() throws IOException {
        boolean append = blocks != null;
        if (!append) {
            blocks = read();
            if (blocks == null) {
                throw new FileNotFoundException(inputFilename);
            }
        }
        try (PrintStream cssr = new PrintStream(new FileOutputStream(FlexCryst.TMP_PATH + "FlexCrystMolecule.cssr", append))) {
            while (next < blocks.size()) {
                Block block = blocks.get(next++);
                if (block.column("_atom_site_fract_x") != null) {
                    molecule(block).writeAsCssr(cssr);
                    break;
                }
            }
        } catch (IOException e) {
            System.err.println("Error while writing " + FlexCryst.TMP_PATH + "FlexCrystMolecule.cssr; e = " + e);
        }
        return blocks.size() - next;
    }

    /**
     * One diagram per block, titled with the block name; a block without intensities gives a
     * diagram with 0 values. The angles come from a 2-theta column or from the range items.
     */
    ArrayList<Diffraction> readDiagram() {
        ArrayList<Diffraction> diffractions = new ArrayList<Diffraction>();
        ArrayList<Block> blocks = read();
        if (blocks == null) {
            return diffractions;
        }
        for (Block block : blocks) {
            ArrayList<String> intensities = block.column("_pd_meas_counts_total", "_pd_meas_intensity_total",
                    "_pd_proc_intensity_total");
            ArrayList<String> angles = block.column("_pd_meas_2theta_scan", "_pd_proc_2theta_corrected");
            int n = intensities == null ? 0 : intensities.size();
            float[] angle = new float[n];
            float[] values = new float[n];
            double min = number(block.get("_pd_meas_2theta_range_min", "0"));
            double max = number(block.get("_pd_meas_2theta_range_max", "0"));
            double inc = number(block.get("_pd_meas_2theta_range_inc", String.valueOf((max - min) / (n - 1))));
            for (int i = 0; i < n; i++) {
                angle[i] = (float) (angles != null ? number(angles.get(i)) : min + i * inc);
                values[i] = (float) number(intensities.get(i));
            }
            diffractions.add(new Diffraction(block.name, n, n > 0 ? angle[0] : 0, n > 0 ? angle[n - 1] : 0, angle, values));
        }
        return diffractions;
    }

    /**
     * The blocks of the file, or null with the readers' message if it does not exist.
     */
    private ArrayList<Block> read() {
        ArrayList<Block> blocks = new ArrayList<Block>();
        try (BufferedReader reader = new BufferedReader(new FileReader(inputFilename))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().toLowerCase().startsWith("data_")) {
                    blocks.add(new Block(line.trim().substring(5).split("\\s")[0]));
                }
                if (!blocks.isEmpty()) {
                    blocks.get(blocks.size() - 1).lines.add(line);
                }
            }
        } catch (FileNotFoundException e) {
            System.err.println("Input file does not exist; e = " + e);
            return null;
        } catch (IOException e) {
            System.err.println("Error while reading input file; e = " + e);
        }
        blocks.forEach(Block::parse);
        return blocks;
    }

    /**
     * The structure of a block with atoms: cell, space group (number, else symbol), the operator
     * loop when there is a space group, the atoms, and the tags Crystal.writeAsCif writes.
     */
    private Molecule molecule(Block block) {
        Molecule molecule = new Molecule();
        molecule.title = block.name;
        String[] cellTags = {"_cell_length_a", "_cell_length_b", "_cell_length_c",
            "_cell_angle_alpha", "_cell_angle_beta", "_cell_angle_gamma"};
        float[] cell = new float[6];
        for (int i = 0; i < 6; i++) {
            cell[i] = (float) number(block.get(cellTags[i], i < 3 ? "1" : "90"));
        }
        molecule.setParallelEpiped(cell[0], cell[1], cell[2], cell[3], cell[4], cell[5]);
        String number = block.get("_symmetry_int_tables_number", block.get("_space_group_it_number", null));
        String symbol = block.get("_symmetry_space_group_name_h-m", block.get("_space_group_name_h-m_alt", null));
        if (number != null) {
            molecule.spacegroup = Integer.parseInt(number);
        } else if (symbol != null) {
            ReadPdb symbols = new ReadPdb(inputFilename);
            molecule.spacegroup = symbols.getSpacegroup(symbol);
            if (molecule.spacegroup < 0) { // full symbols such as "P 1 21/c 1"
                molecule.spacegroup = symbols.getSpacegroup(symbol.replaceAll(" 1(?= |$)", ""));
            }
        }
        ArrayList<String> operators = block.column("_symmetry_equiv_pos_as_xyz", "_space_group_symop_operation_xyz");
        if (operators != null && molecule.spacegroup > 0) {
            molecule.symmetryOperations = new double[operators.size()][];
            for (int i = 0; i < operators.size(); i++) {
                molecule.symmetryOperations[i] = Crystal.parseOperator(operators.get(i));
            }
        }
        molecule.crystalSystem = block.get("_space_group_crystal_system", block.get("_symmetry_cell_setting", ""));
        molecule.temperature = (float) number(block.get("_diffrn_ambient_temperature", "298"));
        molecule.energyLatticeCalc = number(block.get("_flexcryst_absolute_lattice_energy", "NaN"));
        molecule.energyTotalCalc = number(block.get("_flexcryst_absolute_free_energy", "NaN"));
        ArrayList<String> conformerEnergies = block.column("_flexcryst_conformer_free_energy");
        if (conformerEnergies != null) {
            molecule.energy = 0;
            for (String energy : conformerEnergies) {
                molecule.energy += number(energy);
            }
        }

        ParallelEpiped pe = new ParallelEpiped(cell[0], cell[1], cell[2], cell[3], cell[4], cell[5]);
        ArrayList<String> x = block.column("_atom_site_fract_x");
        ArrayList<String> y = block.column("_atom_site_fract_y");
        ArrayList<String> z = block.column("_atom_site_fract_z");
        ArrayList<String> names = block.column("_atom_site_type_symbol", "_atom_site_label");
        for (int i = 0; i < x.size(); i++) {
            Vector3d position = pe.transform2Cart(new Vector3PE(number(x.get(i)), number(y.get(i)), number(z.get(i))));
            molecule.positions.add(new float[]{(float) position.x, (float) position.y, (float) position.z});
            molecule.addAtom(molecule.new Atom(i + 1, ReadCssr.element(names.get(i))));
        }
        molecule.residues = 1;
        molecule.cartToFract = Crystal.cartToFract(molecule);
        molecule.createBondList(null);
        molecule.setResID();
        return molecule;
    }

    /**
     * A CIF number, its standard uncertainty in brackets dropped: "7.390(2)" gives 7.39.
     */
    static double number(String value) {
        int bracket = value.indexOf('(');
        return Double.parseDouble(bracket < 0 ? value : value.substring(0, bracket));
    }

    /**
     * One data block: its name, its lines, and its values by tag (lower case), one for a single
     * item and one per row for a loop column.
     */
    static class Block {

        String name;
        ArrayList<String> lines = new ArrayList<String>();
        HashMap<String, ArrayList<String>> items = new HashMap<String, ArrayList<String>>();
        private ArrayList<String> loopTags;
        private boolean loopHeader;
        private int column;
        private String tag;

        Block(String name) {
            this.name = name;
        }

        /**
         * The value of the first tag present, or otherwise; "?" and "." (unknown, inapplicable)
         * count as absent.
         */
        String get(String tag, String otherwise) {
            ArrayList<String> values = items.get(tag);
            if (values == null || values.isEmpty() || values.get(0).equals("?") || values.get(0).equals(".")) {
                return otherwise;
            }
            return values.get(0);
        }

        /**
         * The values of the first of the tags present, or null.
         */
        ArrayList<String> column(String... tags) {
            for (String tag : tags) {
                if (items.containsKey(tag) && !items.get(tag).isEmpty()) {
                    return items.get(tag);
                }
            }
            return null;
        }

        /**
         * Splits the lines after the data_ line into words, quoted strings and ';' text fields;
         * '#' starts a comment.
         */
        void parse() {
            for (int i = 1; i < lines.size(); i++) {
                String line = lines.get(i);
                if (line.startsWith(";")) {
                    StringBuilder text = new StringBuilder(line.substring(1));
                    while (++i < lines.size() && !lines.get(i).startsWith(";")) {
                        text.append('\n').append(lines.get(i));
                    }
                    value(text.toString());
                    continue;
                }
                int k = 0;
                while (k < line.length()) {
                    char ch = line.charAt(k);
                    int end = k + 1;
                    if (ch == '#') {
                        break;
                    } else if (ch == '\'' || ch == '"') {
                        // a quote ends the string only before a blank or the end of the line
                        while (end < line.length() && !(line.charAt(end) == ch
                                && (end + 1 == line.length() || Character.isWhitespace(line.charAt(end + 1))))) {
                            end++;
                        }
                        value(line.substring(k + 1, Math.min(end, line.length())));
                        end++;
                    } else if (!Character.isWhitespace(ch)) {
                        while (end < line.length() && !Character.isWhitespace(line.charAt(end))) {
                            end++;
                        }
                        word(line.substring(k, end));
                    }
                    k = end;
                }
            }
        }

        private void word(String word) {
            if (word.startsWith("_")) {
                tag = word.toLowerCase();
                items.put(tag, new ArrayList<String>());
                if (loopHeader) {
                    loopTags.add(tag);
                    tag = null;
                } else {
                    loopTags = null;
                }
            } else if (word.equalsIgnoreCase("loop_")) {
                loopTags = new ArrayList<String>();
                loopHeader = true;
                column = 0;
                tag = null;
            } else {
                value(word);
            }
        }

        private void value(String value) {
            loopHeader = false;
            if (tag != null) {
                items.get(tag).add(value);
                tag = null;
            } else if (loopTags != null && !loopTags.isEmpty()) {
                items.get(loopTags.get(column)).add(value);
                column = (column + 1) % loopTags.size();
            }
        }
    }
}
