import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Score behind the check: the engine's .fcc result read, sorted by energy, cut and written. */
class ScoreTest {

    /** One block of an .fcc result: a P1 cell holding a C1-O1 molecule (types 11 and 24). */
    static String fcc(String title, double latticeEnergy, double moleculeEnergy) {
        return "data_" + title + "\n_energy_lattice_calc " + latticeEnergy + "\n_symmetry_Int_Tables_number 1\n"
                + "_flexcryst_cell\n5.0 0.0 0.0\n0.0 6.0 0.0\n0.0 0.0 7.0\n0.0 0.0 0.0\n"
                + "_flexcryst_symmetry_equiv_pos 1\n1 0 0 0 1 0 0 0 1 0 0 0\n"
                + "_flexcryst_molecules 1\n_energy_molecule " + moleculeEnergy + "\n_flexcryst_atoms 2\n"
                + "C 11 1.0 1.0 1.0\nO 24 1.0 1.0 2.2\n_end\n";
    }

    static List<String> lines(Path file, String prefix) throws Exception {
        return Files.readAllLines(file).stream().filter(s -> s.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    void resultIsSortedByTotalEnergyAndTheLowestAreWritten(@TempDir Path tmp) throws Exception {
        Path result = tmp.resolve("FlexCrystScoreResult.fcc");
        Files.writeString(result, fcc("high", -80, 5) + fcc("low", -100, 2) + fcc("mid", -90, 1));
        // as Score.calculationDone with maxWrite 2
        ArrayList<Molecule> crystals = new ReadFCC(result.toString(), Integer.MAX_VALUE);
        crystals.sort(Comparator.comparingDouble(m -> m.energyTotalCalc));
        for (int i = crystals.size() - 1; i >= 2; i--) crystals.remove(i);
        Path out = tmp.resolve("score.csp");
        new MoleculeWriter().write(crystals, out.toString());

        assertEquals(List.of("data_low", "data_mid"), lines(out, "data_"));
        assertEquals(List.of("_flexcryst_absolute_free_energy -98.000", "_flexcryst_absolute_free_energy -89.000"),
                lines(out, "_flexcryst_absolute_free_energy"));
        assertEquals(List.of("C1\tC \t0.200\t0.167\t0.143", "C1\tC \t0.200\t0.167\t0.143"), lines(out, "C1"));
        assertEquals(List.of("O2\tO \t0.200\t0.167\t0.314", "O2\tO \t0.200\t0.167\t0.314"), lines(out, "O2"));
    }
}
