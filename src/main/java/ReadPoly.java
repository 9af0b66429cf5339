import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.vecmath.Vector3d;

/**
 * Reads a DL_POLY CONFIG or HISTORY file, one Molecule per frame, and writes the frames as CSSR to
 * TMP_PATH/FlexCrystMoleculePoly.cssr. Layout: title line; "levcfg imcon [natms]"; per frame (in
 * HISTORY after a "timestep" line giving natms, levcfg and imcon anew) the cell vectors a, b, c on
 * three lines when imcon > 0, then per atom a line starting with its name and a line x y z,
 * followed by a velocity line when levcfg > 0 and a force line when levcfg > 1.
 */
public class ReadPoly {

    String inputFilename;

    public ReadPoly(String pathName) {
        inputFilename = pathName;
    }

    /**
     * A frame with a periodic cell (imcon > 0) holds the whole cell and gets space group 1; one
     * without stays a molecule (space group 0) in a unit box. Each frame has its bond list,
     * residues and extent (calc_minmax).
     */
    public ArrayList<Molecule> readMolecule() {
        ArrayList<Molecule> molecules = new ArrayList<Molecule>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(inputFilename));
        } catch (FileNotFoundException e) {
            System.err.println("Input file does not exist; e = " + e);
            System.exit(0);
        }
        try (PrintStream cssr = new PrintStream(new FileOutputStream(FlexCryst.TMP_PATH + "FlexCrystMoleculePoly.cssr"))) {
            String title = reader.readLine().trim();
            StringTokenizer st = new StringTokenizer(reader.readLine());
            int levcfg = Integer.parseInt(st.nextToken());
            int imcon = Integer.parseInt(st.nextToken());
            int natms = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : Integer.MAX_VALUE;
            String s;
            while ((s = reader.readLine()) != null && !s.trim().isEmpty()) {
                Molecule molecule = new Molecule();
                molecule.title = title;
                if (s.trim().startsWith("timestep")) {
                    st = new StringTokenizer(s);
                    st.nextToken();
                    molecule.title = title + " timestep " + st.nextToken();
                    natms = Integer.parseInt(st.nextToken());
                    levcfg = Integer.parseInt(st.nextToken());
                    imcon = Integer.parseInt(st.nextToken());
                    s = reader.readLine();
                }
                if (imcon > 0) {
                    Vector3d a = vector(s);
                    Vector3d b = vector(reader.readLine());
                    Vector3d c = vector(reader.readLine());
                    molecule.epipedVertices = ParallelEpiped.setParallelEpiped(new Vector3d(), a, b, c);
                    molecule.spacegroup = 1;
                    s = reader.readLine();
                } else {
                    molecule.setParallelEpiped(1f, 1f, 1f, 90f, 90f, 90f);
                }
                for (int i = 0; i < natms && s != null && !s.trim().isEmpty(); i++) {
                    String name = new StringTokenizer(s).nextToken();
                    Vector3d position = vector(reader.readLine());
                    for (int k = 0; k < Math.min(levcfg, 2); k++) {
                        reader.readLine();
                    }
                    molecule.positions.add(new float[]{(float) position.x, (float) position.y, (float) position.z});
                    molecule.addAtom(molecule.new Atom(i + 1, ReadCssr.element(name)));
                    if (i + 1 < natms) {
                        s = reader.readLine();
                    }
                }
                molecule.residues = 1;
                molecule.cartToFract = Crystal.cartToFract(molecule);
                molecule.createBondList(null);
                molecule.setResID();
                molecule.calc_minmax();
                molecule.writeAsCssr(cssr);
                molecules.add(molecule);
            }
            reader.close();
        } catch (IOException e) {
            System.err.println("Error while reading input file; e = " + e);
            System.exit(0);
        }
        return molecules;
    }

    private static Vector3d vector(String s) {
        StringTokenizer st = new StringTokenizer(s);
        return new Vector3d(Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()),
                Double.parseDouble(st.nextToken()));
    }
}
