/*
 * Builds synthetic diffraction diagrams, compares them pairwise with Diffraction.compare_diagrams,
 * writes the 4x4 indices into a similarity file, and clusters that file by single, complete,
 * average and centroid linkage. TreeView's Newick tree and crystal file are then checked against
 * root heights worked out from the same matrix. A second path overrides
 * CompareJava.subroutineCompare to capture what run passes on, and a last case checks the relative
 * error formula.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sun.reflect.ReflectionFactory;

/**
 * Compare behind the check: .uxd diagrams compared into the similarity file, clustered by each
 * linkage, and TreeView's tree file and retained crystals.
 */
class CompareTest {

    /** A diagram as Compare.readDiffractions builds it from a .uxd file, then integrated as run does. */
    static Diffraction uxd(String title, float center, float step) {
        // Samples one Gaussian peak of height 1 at center between 5 and 40; half a degree off
        // centre it gives exp(-0.25 / 0.5), about 0.61. The angle is summed in float, so whether
        // the last sample lands at 40 depends on the step.
        ArrayList<DataPair> pairs = new ArrayList<>();
        for (float angle = 5f; angle <= 40f; angle += step) {
            pairs.add(new DataPair(angle, (float) Math.exp(-Math.pow(angle - center, 2) / 0.5)));
        }
        Diffraction diffraction = new Diffraction(pairs);
        // The title becomes the leaf name in the tree file, which the pattern below matches on.
        diffraction.title = title;
        return diffraction.calcAntiderivative();
    }

    /**
     * Diagrams on different ranges, as read (list) and as computed (arrays), compare on their
     * overlap 1.5-2: there the merged curves are 0, 1 and 1, 1, which differ by 1 on the mean.
     */
    @Test
    void diagramsAsReadCompareOnTheirOverlapAndAnUnwritableSaveReturns(@TempDir Path tmp) {
        Diffraction read = new Diffraction(new ArrayList<>(List.of(new DataPair(1f, 0.5f), new DataPair(2f, 1f))));
        // The save path lies under a folder that does not exist, so the save below cannot create
        // its file and is expected to return without throwing.
        Diffraction computed = new Diffraction(tmp + "/missing/b.uxd", 2, 1.5f, 3f, new float[]{1.5f, 3f}, new float[]{1f, 1f});
        assertEquals(1f, Diffraction.compare_diagrams(read, computed));
        assertDoesNotThrow(computed::save);
    }

    @Test
    void diagramsClusterByPeakIntoTheTreeFileAndOneCrystalPerClusterIsKept(@TempDir Path tmp) throws Exception {
        // Sends the files written during clustering to the temporary folder.
        FlexCryst.TMP_PATH = tmp + "/";
        // peaks 0 and 2 lie close, and so do 1 and 3; the grids differ
        Diffraction[] d = {uxd("A p20", 20f, 0.05f), uxd("A p30", 30f, 0.07f), uxd("A p20.2", 20.2f, 0.07f),
            uxd("A p30.3", 30.3f, 0.05f)};
        // Filled while the file is written, so the expected root heights use exactly the indices
        // the clustering reads.
        float[][] m = new float[4][4];
        Path fcsi = tmp.resolve("similarityIndices.fcsi");
        // Header line, the four titles in order, then all sixteen 1-based "i j index" lines,
        // including the diagonal and both orders of each pair.
        try (PrintStream out = new PrintStream(fcsi.toFile())) { // Compare.calculationDone's layout
            out.println("1 4 1 4");
            for (Diffraction diffraction : d) out.println(diffraction.title);
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 4; j++) out.println((i + 1) + " " + (j + 1) + " " + (m[i][j] = Diffraction.compare_diagrams(d[i], d[j])));
        }
        String fcc = "";
        for (int i = 0; i < 4; i++) fcc += ScoreTest.fcc("c" + i, -1, 0);
        Files.writeString(tmp.resolve("c.fcc"), fcc);
        ArrayList<Molecule> crystals = new ReadFCC(tmp.resolve("c.fcc").toString(), 4);

        // Indices between the expected clusters {0, 2} and {1, 3}: pairs 1-0, 2-1, 3-0 and 3-2.
        float[] cross = {m[1][0], m[2][1], m[3][0], m[3][2]};
        float mean = (cross[0] + cross[1] + cross[2] + cross[3]) / 4;
        // Expected root per linkage, in list order: the smallest cross index, the largest, their
        // mean, and the mean less a quarter of each inner pair's index, which the Lance-Williams
        // centroid update gives when two merged pairs are joined.
        float[] root = {Math.min(Math.min(cross[0], cross[1]), Math.min(cross[2], cross[3])),
            Math.max(Math.max(cross[0], cross[1]), Math.max(cross[2], cross[3])), mean, mean - (m[2][0] + m[3][1]) / 4};
        List<Function<String, Float>> linkages = List.of(
                f -> new SingleLinkageClustering(0.1f, 1).cluster(f, 1, 4),
                f -> new CompleteLinkageClustering(0.1f, 1).cluster(f, 1, 4),
                f -> new AverageLinkageClustering(0.1f, 1).cluster(f, 1, 4),
                f -> new CentroidLinkageClustering(0.1f, 1, null).cluster(f, 1, 4));
        // The same tree and cluster paths are rewritten on each pass, so each check reads the
        // current linkage's output.
        for (int k = 0; k < 4; k++) {
            Path tree = tmp.resolve("compare.tree");
            Path clusters = tmp.resolve("compare.clusters.csp");
            TreeView view = new TreeView(linkages.get(k).apply(fcsi.toString()), tree.toString(), crystals, clusters.toString(), new int[]{0, 1, 2, 3});

            String newick = Files.readString(tree);
            Set<String> pairs = new TreeSet<>();
            // Matches innermost subtrees of two named leaves joined with branch length 0; the
            // sorted set ignores leaf order within a pair.
            Matcher pair = Pattern.compile("\\((A [^:]*):0, (A [^:]*):0\\)").matcher(newick);
            while (pair.find()) pairs.add(new TreeSet<>(List.of(pair.group(1), pair.group(2))).toString());
            assertEquals(Set.of("[A p20, A p20.2]", "[A p30, A p30.3]"), pairs, newick);
            // The root height is the number after the last colon of the Newick text.
            assertEquals(root[k], Float.parseFloat(newick.substring(newick.lastIndexOf(':') + 1)), 1e-6, newick);
            // One crystal per cluster, the first of each: c0 for {0, 2} and c1 for {1, 3}.
            assertEquals(List.of("data_c0", "data_c1"), ScoreTest.lines(clusters, "data_"));
            JScrollPane scroller = (JScrollPane) view.getComponent(0); // the four rows take 115 pixels
            scroller.setSize(600, 100);
            // Laying out after the resize makes the scroll pane decide its scroll bars for the
            // 100-pixel height.
            scroller.doLayout();
            assertTrue(scroller.getVerticalScrollBar().isVisible());
        }
    }

    /** A Compare window behind the check that only notes that the comparison has finished. */
    static class Done extends Compare {
        boolean done;
        Done() { super(null, null, null); }
        @Override public void calculationDone() { done = true; }
    }

    @Test
    void theComparisonGetsBothSetsCountsAndRanges() throws Exception {
        // A serialization constructor runs only JPanel's no-argument constructor, so Compare's and
        // Done's constructors are skipped and done starts false.
        Done gui = (Done) ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(Done.class, JPanel.class.getDeclaredConstructor()).newInstance();
        // Receives n1, n2, i, j, k and l in that order.
        int[] seen = new int[6];
        CompareJava job = new CompareJava(gui) {
            @Override public void subroutineCompare(String crystalCssr, int l1, String diagramsText, int l2,
                    String similarityIndices, int l3, int n1, int n2, int i, int j, int k, int l) {
                System.arraycopy(new int[]{n1, n2, i, j, k, l}, 0, seen, 0, 6);
            }
        };
        // Distinct values trace each slot: nsim1 3 to n1, nsim2 5 to n2, beg1 1 and end1 3 to i
        // and j, beg2 2 and end2 6 to k and l.
        job.nsim1 = 3; job.beg1 = 1; job.end1 = 3;
        job.nsim2 = 5; job.beg2 = 2; job.end2 = 6;
        job.run();
        assertArrayEquals(new int[]{3, 5, 1, 3, 2, 6}, seen);
        // run is expected to finish by calling calculationDone on the window it was given.
        assertTrue(gui.done);
    }

    @Test
    void theRelativeErrorDividesByTheRootOfTheSumOfSquares() {
        assertEquals(1f, new AverageLinkageClustering(0f, 0).relativ_error(2f, 0f), 1e-6f); // 2 / sqrt(4 + 0)
    }
}
