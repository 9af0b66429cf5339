import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.PickBounds;
import javax.media.j3d.SceneGraphPath;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ViewerTest {

    @TempDir
    Path tmp;

    /**
     * The user's way: Viewer panel, a C-O pair in P21/c (pair.mol2), Show crystal, Load; the
     * Viewer shows the 8 atoms of the cell, hides the oxygens on request and takes a snapshot.
     */
    @Test
    void crystalSceneHoldsOnePickableSpherePerShownAtom() throws Exception {
        PrintStream out = System.out;
        try {
            FlexCryst.TMP_PATH = tmp + "/";
            FlexCryst.DISPLAY = false;
            Viewing viewing = new Viewing(new FlexCryst(new JFrame()), new Dimension(650, 900), null);
            String file = new File(getClass().getResource("/pair.mol2").toURI()).getPath();
            SwingUtilities.invokeAndWait(() -> {
                find(viewing, JTextField.class, null).setText(file);
                find(viewing, JComboBox.class, null).setSelectedItem("crystal");
                find(viewing, AbstractButton.class, "Load").doClick();
            });
            Viewer viewer = null;
            for (int wait = 0; wait < 100 && viewer == null; wait++) {
                Thread.sleep(200);
                for (Frame frame : Frame.getFrames()) {
                    if (frame instanceof Viewer && frame.isShowing()) {
                        viewer = (Viewer) frame;
                    }
                }
            }
            assertNotNull(viewer, "a Viewer window opens");
            assertEquals(8, spheres(viewer, 8), "C and O in each of the 4 copies");

            Viewer shown = viewer;
            SwingUtilities.invokeAndWait(() -> menuItem(shown, "Select atoms").doClick());
            for (Frame frame : Frame.getFrames()) {
                AbstractButton oxygen = find(frame, AbstractButton.class, "O ");
                if (oxygen != null) {
                    SwingUtilities.invokeAndWait(oxygen::doClick);
                }
            }
            assertEquals(4, spheres(viewer, 4), "the carbons only");

            SwingUtilities.invokeAndWait(() -> menuItem(shown, "Snapshot").doClick());
            BufferedImage image = ImageIO.read(tmp.resolve("snapshot1.png").toFile());
            int background = image.getRGB(0, 0);
            boolean drawn = false;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    drawn |= image.getRGB(x, y) != background;
                }
            }
            assertTrue(drawn, "the snapshot shows the atoms");
        } finally {
            System.setOut(out);
            FlexCryst.DISPLAY = true;
        }
    }

    /** Viewer panel, powder mode: the curves of an .fpf and the lone diagram of a .cif are plotted. */
    @Test
    void measuredDiagramsGoToTheirPlotFiles() throws Exception {
        PrintStream out = System.out;
        try {
            FlexCryst.TMP_PATH = tmp + "/";
            Viewing viewing = new Viewing(new FlexCryst(new JFrame()), new Dimension(650, 900), null);
            Path fpf = Files.writeString(tmp.resolve("fit.fpf"), "# fit\na\nb\nc\nd\ne\nvalues 2\n5.0 10 9 1\n5.5 20 18 2\n");
            Path cif = Files.writeString(tmp.resolve("one.cif"), "data_one\n_pd_meas_2theta_range_min 5.0\n"
                    + "_pd_meas_2theta_range_max 5.2\n_pd_meas_2theta_range_inc 0.1\nloop_\n_pd_meas_counts_total\n10 12 11\n");
            for (Path file : new Path[]{fpf, cif}) {
                SwingUtilities.invokeAndWait(() -> {
                    find(viewing, JTextField.class, null).setText(file.toString());
                    find(viewing, JComboBox.class, null).setSelectedItem("powder");
                    find(viewing, AbstractButton.class, "Load").doClick();
                });
            }
            assertEquals(List.of("5.0 9.0", "5.5 18.0"), Files.readAllLines(tmp.resolve("powder2.uxd")));
            assertEquals(3, Files.readAllLines(tmp.resolve("diagram.uxd")).size(), "the lone diagram, shown at once");
        } finally {
            System.setOut(out);
        }
    }

    /**
     * Viewer panel, Show contacts, benzene: the cell of four molecules gets the contacts between
     * its molecules and their images, ranked by the potential file.
     */
    @Test
    void contactsOfTheCellAreRankedByThePotential() throws Exception {
        PrintStream out = System.out;
        try {
            FlexCryst.TMP_PATH = tmp + "/";
            Viewing viewing = new Viewing(new FlexCryst(new JFrame()), new Dimension(650, 900), null);
            SwingUtilities.invokeAndWait(() -> {
                find(viewing, JTextField.class, null).setText("examples/benzene.cif");
                find(viewing, JComboBox.class, null).setSelectedItem("contacts");
                find(viewing, AbstractButton.class, "Load").doClick();
            });
            Field shown = Viewing.class.getDeclaredField("molecule");
            shown.setAccessible(true);
            Molecule cell = (Molecule) shown.get(viewing);
            assertEquals(48, cell.numAtoms());
            assertTrue(cell.energyLatticeCalc < 0, "lattice energy " + cell.energyLatticeCalc);
            Contact strongest = cell.contacts.get(cell.contacts.size() - 1);
            assertTrue(strongest.energy < 0 && strongest.distance > 3.3, strongest.energy + " kJ/mol at " + strongest.distance);
        } finally {
            System.setOut(out);
        }
    }

    /** Viewer > View > Select atoms on a chooser made without a listener: the click still hides the atom. */
    @Test
    void atomChooserWithoutListenerHidesAtoms() {
        AtomChooser chooser = new AtomChooser();
        chooser.initMenu(new JMenu());
        find(chooser.popup, AbstractButton.class, "O ").doClick();
        assertFalse(chooser.visible[Arrays.asList(AtomTables.shortAtomNames).indexOf("O ")]);
    }

    /** Colour by cell: the atoms of a 48-atom cell take the shown cell's colour, and a range's maximum the last colour. */
    @Test
    void cellColoursCoverEveryAtomAndTheRangeMaximum() {
        AtomColors.setColorArray(new Molecule(), 3);
        assertArrayEquals(AtomColors.colorArray[0], new AtomColors().getColor(new Molecule(), 30, 3));
        assertEquals(19, AtomColors.mapFloat2Color(10f, 0f, 10f));
    }

    /** Viewer > Colors > Save colors > Molecule colors before any colour by molecule: the failure is reported, the program goes on. */
    @Test
    void failedColourSaveIsReported() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            System.setErr(new PrintStream(log, true));
            AtomColors.colorArrayByChain = null;
            Molecule molecule = new Molecule();
            molecule.chainNames.addName("A", null);
            new ColorFiles(molecule, null, null).actionPerformed(new ActionEvent(this, 0, "Molecule colors"));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().startsWith("Exception: "), log.toString());
    }

    /** Movie panel: View waits for Run, which reads the molecule it shows. */
    @Test
    void movieViewWaitsForRun() {
        PrintStream out = System.out;
        try {
            AbstractButton view = find(new Movie(null, new Dimension(600, 800), null), AbstractButton.class, "View");
            assertFalse(view.isEnabled());
        } finally {
            System.setOut(out);
        }
    }

    /** A stool in a compiled scene still switches its signature. */
    @Test
    void stoolSignatureSwitchesInACompiledScene() {
        Stool stool = new Stool();
        BranchGroup scene = new BranchGroup();
        scene.addChild(stool);
        scene.compile();
        assertDoesNotThrow(() -> stool.setSignature(false));
    }

    /**
     * A narrow range labels its ticks with the step's decimals, on an XYPlot's axis and on a Grace
     * board; a Grace opens where its data file cannot be written, and an XYPlot without curves
     * paints blank.
     */
    @Test
    void plotsLabelNarrowRangesAndOpenWithoutTheirFiles() throws Exception {
        FlexCryst.TMP_PATH = tmp + "/missing/";
        String uxd = Files.writeString(tmp.resolve("narrow.uxd"), "-0.03 1\n0.01 3\n0.04 2\n").toString();
        CoordinateSystem axis = new CoordinateSystem(60, 500, 550,
                new XYGraph[]{new XYGraph(new String[]{uxd}, 1, XYPlot.DIRECT, 60, 500, 550)});
        BufferedImage plot = new BufferedImage(500, 600, BufferedImage.TYPE_INT_RGB);
        axis.drawAxis(white(plot));
        double[][] x = {{-0.03, 0.04}};
        Grace[] graces = {new Grace(0, 0, 500, 500, 2, 0, 1, x, x, null, -0.03f, 0.04f, 0, 1, "", "", ""),
            new Grace(0, 0, 500, 500, 2, 1, x, x, null, -0.03f, 0.04f, 0, 1, "", "", "")};
        BufferedImage board = new BufferedImage(700, 400, BufferedImage.TYPE_INT_RGB);
        graces[1].functionBoard1.paint(white(board));
        String[] labels = {"-0.03", "-0.02", "-0.01", "0.00", "0.01", "0.02", "0.03", "0.04"};
        for (int i = 1; i < labels.length; i++) { // the first shares its corner with the y axis' lowest label
            assertTrue(labelled(plot, plot.createGraphics().getFont(), labels[i], 60 + i * axis.xret * axis.wUnity, 505), labels[i]);
            assertTrue(labelled(board, graces[1].functionBoard1.getFont(), labels[i], 50 + i * 80, 385), labels[i]);
        }
        new XYPlot().paint(white(plot));
    }

    /** File > Save data as ... of a plot whose data file is gone reports it, and the program goes on. */
    @Test
    void savingAPlotWhoseDataFileIsGoneReturns() throws Exception {
        XYPlot plot = new XYPlot("", new String[]{""}, new String[][]{{tmp + "/gone.uxd"}}, new float[]{1},
                new int[]{XYPlot.DIRECT}, new Color[]{Color.red});
        Thread user = new Thread(() -> {
            for (int wait = 0; wait < 100; wait++) {
                for (Window window : Window.getWindows()) {
                    JFileChooser chooser = window.isShowing() ? find(window, JFileChooser.class, null) : null;
                    if (chooser != null) {
                        SwingUtilities.invokeLater(() -> {
                            chooser.setSelectedFile(tmp.resolve("saved.uxd").toFile());
                            chooser.approveSelection();
                        });
                        return;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        user.start();
        SwingUtilities.invokeAndWait(plot::save);
        user.join();
        assertTrue(Files.exists(tmp.resolve("saved.uxd")));
    }

    /** Whether text, in the given font, stands on the baseline centred within 2 px of x. */
    private static boolean labelled(BufferedImage plot, Font font, String text, double x, int baseline) {
        BufferedImage label = new BufferedImage(plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = label.createGraphics();
        g.setFont(font);
        int width = g.getFontMetrics().stringWidth(text);
        boolean found = false;
        for (int dx = -2; dx <= 2 && !found; dx++) {
            white(label);
            g.setColor(Color.black);
            g.drawString(text, (int) x - width / 2 + dx, baseline);
            found = true;
            for (int px = (int) x - width / 2 - 5; px < (int) x + width / 2 + 5; px++) {
                for (int py = baseline - 12; py <= baseline; py++) {
                    found &= plot.getRGB(px, py) == label.getRGB(px, py);
                }
            }
        }
        return found;
    }

    private static Graphics2D white(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return g;
    }

    /** Waits until the scene holds the expected number of pickable spheres, and counts them. */
    private static int spheres(Viewer viewer, int expected) throws InterruptedException {
        Canvas3D canvas = find(viewer, Canvas3D.class, null);
        int count = -1;
        for (int wait = 0; wait < 100 && count != expected; wait++) {
            Thread.sleep(200);
            SceneGraphPath[] paths = canvas.getView().getViewPlatform().getLocale()
                    .pickAll(new PickBounds(new BoundingSphere(new Point3d(), 1e6)));
            count = 0;
            for (int i = 0; paths != null && i < paths.length; i++) {
                if (paths[i].getObject() instanceof IndexedShape
                        && ((IndexedShape) paths[i].getObject()).getType() == IndexedShape.SPHERE) {
                    count++;
                }
            }
        }
        return count;
    }

    private static <T> T find(Component component, Class<T> type, String text) {
        if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JMenuItem menuItem(JFrame frame, String text) {
        ArrayList<MenuElement> elements = new ArrayList<>();
        elements.add(frame.getJMenuBar());
        for (int i = 0; i < elements.size(); i++) {
            MenuElement element = elements.get(i);
            if (element instanceof JMenuItem && text.equals(((JMenuItem) element).getText())) {
                return (JMenuItem) element;
            }
            for (MenuElement sub : element.getSubElements()) {
                elements.add(sub);
            }
        }
        return null;
    }
}
