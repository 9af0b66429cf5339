import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Light;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Link;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Screen3D;
import javax.media.j3d.Shape3D;
import javax.media.j3d.SharedGroup;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import com.sun.j3d.utils.behaviors.mouse.MouseBehavior;
import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseWheelZoom;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.geometry.Text2D;
import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;
import com.sun.j3d.utils.universe.SimpleUniverse;

/**
 * The Java 3D scene of a Viewer. PropertyChange sets the state and calls redraw, which builds the
 * structure anew: atoms as pickable spheres, bonds as cylinders or lines (each atom draws the half
 * of a bond on its side, in its colour), labels, the lattice box and the contacts. Mouse buttons
 * rotate (left), zoom (middle) and translate (right) it, the wheel zooms; zooming shows in the
 * perspective projection.
 */
public class CrystalModel {

    static int[] colorSchemes = {0, 1, 2, 3};
    static String[] colorSchemeNames = {"Element", "Atom index", "Molecule", "Cell"};
    // 0 and 2 draw no spheres, so PropertyChange skips their redraw on a sphere resolution change
    static int[] reps = {0, 1, 2, 3};
    static String[] repNames = {"Lines", "Spacefill", "Sticks", "Ball and stick"};
    // a measurement in mode k takes k + 1 picked atoms
    static int[] measuringModes = {0, 1, 2, 3};
    static String[] measuringModesNames = {"Off", "Distance", "Angle", "Torsion"};
    static boolean epipedMode;
    static boolean labelMode;

    /** Radius of a ball in ball and stick, relative to the atom's radius. */
    static final float BALL_SCALE = 0.3f;

    /**
     * Built geometry: the sphere and cylinder geometries by radius, shared by the shapes of a
     * scene, and the scene itself under "scene". PropertyChange clears it when spheres or visible
     * atoms change, which makes the next redraw build anew.
     */
    HashMap<Object, Object> map = new HashMap<>();
    /** 0 parallel, 1 perspective; applied on redraw. */
    int projection;
    /** "file#index#title" of the shown structure. */
    String strFilename;

    private final JFrame frame;
    private final AtomColors atomColors = new AtomColors();
    private Canvas3D canvas;
    private TransformGroup mouseTransform;
    private BranchGroup content;
    private Background background;
    private final DirectionalLight[] lights = new DirectionalLight[4];
    private Color3f foreground = new Color3f(1f, 1f, 1f);
    private int bondWidth = 2;
    private int measuringMode;
    private final ArrayList<Integer> picked = new ArrayList<>();
    private Molecule molecule;
    private int colorScheme = -1;
    private float[][] palette;

    CrystalModel(JFrame frame, PropertyChange pc) {
        this.frame = frame;
    }

    /**
     * Lit with diffuse and specular light; the colouring attributes serve where lighting is off.
     */
    static Appearance createAppearance(float r, float g, float b) {
        Color3f color = new Color3f(r, g, b);
        Color3f ambient = new Color3f(0.3f * r, 0.3f * g, 0.3f * b);
        Appearance appearance = new Appearance();
        appearance.setMaterial(new Material(ambient, new Color3f(), color, new Color3f(0.6f, 0.6f, 0.6f), 40f));
        appearance.setColoringAttributes(new ColoringAttributes(color, ColoringAttributes.SHADE_GOURAUD));
        return appearance;
    }

    /**
     * Puts the canvas into the frame and builds what stays: background, lights (front on) and
     * the mouse behaviours, which turn the scene that redraw puts under them.
     */
    void init(JRootPane rootPane) {
        canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
        rootPane.getContentPane().add(canvas, BorderLayout.CENTER);
        SimpleUniverse universe = new SimpleUniverse(canvas);
        universe.getViewingPlatform().setNominalViewingTransform();
        BoundingSphere everywhere = new BoundingSphere(new Point3d(), 1000.0);

        BranchGroup root = new BranchGroup();
        background = new Background(new Color3f());
        background.setCapability(Background.ALLOW_COLOR_WRITE);
        background.setApplicationBounds(everywhere);
        root.addChild(background);
        AmbientLight ambient = new AmbientLight(new Color3f(0.4f, 0.4f, 0.4f));
        ambient.setInfluencingBounds(everywhere);
        root.addChild(ambient);
        // front, back, upper, lower: the direction the light shines in, seen from the viewer
        Vector3f[] directions = {new Vector3f(0f, 0f, -1f), new Vector3f(0f, 0f, 1f),
            new Vector3f(0f, -1f, 0f), new Vector3f(0f, 1f, 0f)};
        for (int i = 0; i < lights.length; i++) {
            lights[i] = new DirectionalLight(i == 0, new Color3f(1f, 1f, 1f), directions[i]);
            lights[i].setCapability(Light.ALLOW_STATE_READ);
            lights[i].setCapability(Light.ALLOW_STATE_WRITE);
            lights[i].setInfluencingBounds(everywhere);
            root.addChild(lights[i]);
        }
        mouseTransform = new TransformGroup();
        mouseTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        mouseTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        mouseTransform.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        mouseTransform.setCapability(Group.ALLOW_CHILDREN_WRITE);
        root.addChild(mouseTransform);
        MouseBehavior[] behaviors = {new MouseRotate(mouseTransform), new MouseZoom(mouseTransform),
            new MouseTranslate(mouseTransform), new MouseWheelZoom(mouseTransform)};
        for (MouseBehavior behavior : behaviors) {
            behavior.setSchedulingBounds(everywhere);
            root.addChild(behavior);
        }
        universe.addBranchGraph(root);

        canvas.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                pick(e.getX(), e.getY());
            }
        });
    }

    /**
     * Builds the scene of m anew, unless redrawScene is false and the scene built last is still
     * in map (a colour change has rebuilt it already). Returns 0.
     */
    int redraw(Molecule m, RepresentationParameters rp, int colorScheme, boolean redrawScene) {
        if (!redrawScene && map.containsKey("scene")) {
            return 0;
        }
        if (m != molecule) {
            // another structure: back to the start view
            molecule = m;
            mouseTransform.setTransform(new Transform3D());
        }
        usePalette(m, colorScheme);
        canvas.getView().setProjectionPolicy(projection == 1 ? View.PERSPECTIVE_PROJECTION : View.PARALLEL_PROJECTION);
        build(m, rp);
        return 0;
    }

    void changeColors(Molecule m, RepresentationParameters rp, int colorScheme) {
        if (colorScheme == this.colorScheme) {
            // the same scheme again comes from the colour tables, whose palette holds the new colours
            palette = AtomColors.colorArray;
        }
        molecule = m;
        usePalette(m, colorScheme);
        build(m, rp);
    }

    /**
     * AtomColors' palette is shared by all viewers: it is made again for this scene unless it is
     * the one this scene used last.
     */
    private void usePalette(Molecule m, int scheme) {
        if (AtomColors.colorArray != palette || scheme != colorScheme) {
            AtomColors.setColorArray(m, scheme);
            palette = AtomColors.colorArray;
            colorScheme = scheme;
        }
    }

    // the redraw that PropertyChange sends next draws or leaves the labels and the lattice
    void changeLabelMode(boolean mode) {
        labelMode = mode;
    }

    void changeEpipedMode(boolean mode) {
        epipedMode = mode;
    }

    /**
     * Switches light 1 (front), 2 (back), 3 (upper) or 4 (lower) on or off.
     */
    void changeLights(int light) {
        lights[light - 1].setEnable(!lights[light - 1].getEnable());
    }

    /**
     * 0 white, 1 black; labels and lattice take the other one.
     */
    void setBackgroundColor(Integer color) {
        boolean white = color.intValue() == 0;
        background.setColor(white ? new Color3f(1f, 1f, 1f) : new Color3f());
        foreground = white ? new Color3f() : new Color3f(1f, 1f, 1f);
    }

    /**
     * 1 thin, 2 middle, 4 thick: multiplies the line width and the cylinder radii.
     */
    void setBondWidth(Integer width) {
        bondWidth = width.intValue();
    }

    void setMeasuringMode(int mode) {
        measuringMode = mode;
        picked.clear();
        if (mode > 0) {
            System.out.println("Measuring " + measuringModesNames[mode].toLowerCase() + ": pick " + (mode + 1) + " atoms");
        }
    }

    private void build(Molecule m, RepresentationParameters rp) {
        if (content != null) {
            // the cached geometries may only be shared again once off the live scene
            content.detach();
        }
        int n = m.numAtoms();
        boolean[] shown = new boolean[n];
        for (int i = 0; i < n; i++) {
            Molecule.Atom atom = m.getAtom(i);
            shown[i] = atom.visible && m.atomChooser.visible[atom.atomNumber - 1];
        }
        ArrayList<Point3d> extent = new ArrayList<>();
        BranchGroup scene = new BranchGroup();
        scene.setCapability(BranchGroup.ALLOW_DETACH);
        TransformGroup structure = new TransformGroup();
        scene.addChild(structure);
        HashMap<Integer, IndexedBranchGroup> chains = new HashMap<>();
        int[][] bonds = m.getBondList();
        // replicated cells show the cell's atoms and bonds once each, shifted as their lattice boxes
        boolean replicated = Math.max(1, m.getReplicationA()) * Math.max(1, m.getReplicationB())
                * Math.max(1, m.getReplicationC()) > 1 && m.epipedVertices.size() >= 8;
        Group cell = replicated ? new SharedGroup() : structure;

        for (int i = 0; i < n; i++) {
            float[] p = m.getPosition(i);
            // hidden atoms too, so that hiding atoms keeps the view
            extent.add(new Point3d(p[0], p[1], p[2]));
            if (!shown[i]) {
                continue;
            }
            Molecule.Atom atom = m.getAtom(i);
            int rep = rp.representation[atom.chainIndex];
            IndexedBranchGroup chain = chains.get(atom.chainIndex);
            if (chain == null) {
                chain = new IndexedBranchGroup(atom.chainIndex);
                chains.put(atom.chainIndex, chain);
                cell.addChild(chain);
            }
            Appearance appearance = atomColors.getAppearance(m, i, colorScheme, 0);
            if (rep == 1 || rep == 3) {
                chain.addChild(sphere(i, p, radius(atom, rep), appearance, true));
            }
            for (int k = 0; bonds != null && k < bonds[i].length; k++) {
                int j = bonds[i][k];
                if (!shown[j] || rep == 1) {
                    continue;
                }
                float[] q = m.getPosition(j);
                float[] half = {(p[0] + q[0]) / 2, (p[1] + q[1]) / 2, (p[2] + q[2]) / 2};
                if (rep == 0) {
                    float[] color = atomColors.getColor(m, i, colorScheme);
                    Appearance line = new Appearance();
                    line.setColoringAttributes(new ColoringAttributes(new Color3f(color), ColoringAttributes.FASTEST));
                    line.setLineAttributes(new LineAttributes(CrystalModelProperties.LINE_THICKNESS * bondWidth,
                            LineAttributes.PATTERN_SOLID, false));
                    LineArray segment = new LineArray(2, GeometryArray.COORDINATES);
                    segment.setCoordinates(0, new float[]{p[0], p[1], p[2], half[0], half[1], half[2]});
                    chain.addChild(pickable(new IndexedShape(i, segment, line)));
                } else {
                    float r = rep == 2 ? CrystalModelProperties.CYL_BOND_RADIUS * bondWidth / 4
                            : CrystalModelProperties.CYL_CPK_RADIUS * bondWidth;
                    chain.addChild(cylinder(i, p, half, r, appearance));
                }
            }
            if (labelMode) {
                chain.addChild(label(AtomTables.shortAtomTypes[atom.type], p));
            }
        }

        if (replicated) {
            int atoms = extent.size();
            for (Vector3d shift : cellShifts(m)) {
                Transform3D t = new Transform3D();
                t.setTranslation(shift);
                TransformGroup placed = new TransformGroup(t);
                placed.addChild(new Link((SharedGroup) cell));
                structure.addChild(placed);
                for (int k = 0; k < atoms; k++) {
                    Point3d point = new Point3d(extent.get(k));
                    point.add(shift);
                    extent.add(point);
                }
            }
        }
        if (m.type == 2) {
            contacts(m, rp, shown, structure, extent);
        }
        if (epipedMode && m.epipedVertices.size() >= 8) {
            structure.addChild(lattice(m, extent));
        }
        structure.setTransform(fit(extent));

        content = scene;
        map.put("scene", scene);
        mouseTransform.addChild(scene);
    }

    private float radius(Molecule.Atom atom, int rep) {
        return rep == 1 ? atom.m_fRadius : BALL_SCALE * atom.m_fRadius;
    }

    private Node sphere(int index, float[] p, float r, Appearance appearance, boolean pickable) {
        Geometry geometry = (Geometry) map.get("sphere " + r);
        if (geometry == null) {
            geometry = new Sphere(r, Primitive.GENERATE_NORMALS | Primitive.GEOMETRY_NOT_SHARED,
                    CrystalModelProperties.SPHERE_SUBDIV, null).getShape().getGeometry();
            map.put("sphere " + r, geometry);
        }
        IndexedShape shape = new IndexedShape(index, geometry, appearance);
        shape.setType(IndexedShape.SPHERE);
        if (pickable) {
            pickable(shape);
        } else {
            shape.setPickable(false);
        }
        Transform3D t = new Transform3D();
        t.setTranslation(new Vector3d(p[0], p[1], p[2]));
        TransformGroup placed = new TransformGroup(t);
        placed.addChild(shape);
        return placed;
    }

    /**
     * A cylinder of radius r from p to q: the cached unit cylinder along y, turned onto q - p and
     * stretched to its length.
     */
    private Node cylinder(int index, float[] p, float[] q, float r, Appearance appearance) {
        Geometry geometry = (Geometry) map.get("cylinder " + r);
        if (geometry == null) {
            geometry = new Cylinder(r, 1f, Primitive.GENERATE_NORMALS | Primitive.GEOMETRY_NOT_SHARED,
                    CrystalModelProperties.CYL_HDIV, CrystalModelProperties.CYL_VDIV, null).getShape(Cylinder.BODY).getGeometry();
            map.put("cylinder " + r, geometry);
        }
        IndexedShape shape = new IndexedShape(index, geometry, appearance);
        shape.setType(IndexedShape.CYLINDER);
        pickable(shape);
        Vector3d axis = new Vector3d(q[0] - p[0], q[1] - p[1], q[2] - p[2]);
        Vector3d y = new Vector3d(0, 1, 0);
        Vector3d normal = new Vector3d();
        normal.cross(y, axis);
        if (normal.length() < 1e-9) {
            normal.set(1, 0, 0);
        }
        normal.normalize();
        Transform3D t = new Transform3D();
        t.setRotation(new AxisAngle4d(normal, y.angle(axis)));
        Transform3D stretch = new Transform3D();
        stretch.setScale(new Vector3d(1, axis.length(), 1));
        t.mul(stretch);
        t.setTranslation(new Vector3d((p[0] + q[0]) / 2, (p[1] + q[1]) / 2, (p[2] + q[2]) / 2));
        TransformGroup placed = new TransformGroup(t);
        placed.addChild(shape);
        return placed;
    }

    private static IndexedShape pickable(IndexedShape shape) {
        PickTool.setCapabilities(shape, PickTool.INTERSECT_TEST);
        return shape;
    }

    /**
     * The text turned towards the viewer and drawn over the atoms.
     */
    private Node label(String text, float[] p) {
        Text2D shape = new Text2D(text, foreground, "SansSerif", 36, Font.BOLD);
        shape.setRectangleScaleFactor(1f / 100);
        shape.setString(text);
        RenderingAttributes overAll = new RenderingAttributes();
        overAll.setDepthBufferEnable(false);
        shape.getAppearance().setRenderingAttributes(overAll);
        OrientedShape3D oriented = new OrientedShape3D(shape.getGeometry(), shape.getAppearance(),
                OrientedShape3D.ROTATE_ABOUT_POINT, new Point3f());
        oriented.setPickable(false);
        Transform3D t = new Transform3D();
        t.setTranslation(new Vector3d(p[0], p[1], p[2]));
        TransformGroup placed = new TransformGroup(t);
        placed.addChild(oriented);
        return placed;
    }

    /**
     * The box of the cell (corners 0 origin, 1 a, 2 a+b, 3 b, 4 c, 5 a+c, 6 a+b+c, 7 b+c), once
     * for each replication along a, b and c.
     */
    private Node lattice(Molecule m, ArrayList<Point3d> extent) {
        int[] edges = {0, 1, 1, 2, 2, 3, 3, 0, 4, 5, 5, 6, 6, 7, 7, 4, 0, 4, 1, 5, 2, 6, 3, 7};
        ArrayList<Vector3d> shifts = cellShifts(m);
        LineArray lines = new LineArray(edges.length * shifts.size(), GeometryArray.COORDINATES);
        int vertex = 0;
        for (Vector3d shift : shifts) {
            for (int corner : edges) {
                Point3d point = new Point3d(m.getParallelEpipedVertex(corner));
                point.add(shift);
                lines.setCoordinate(vertex++, point);
                extent.add(point);
            }
        }
        Appearance appearance = new Appearance();
        appearance.setColoringAttributes(new ColoringAttributes(foreground, ColoringAttributes.FASTEST));
        Shape3D box = new Shape3D(lines, appearance);
        box.setPickable(false);
        return box;
    }

    /**
     * The shifts of the cells replicated along a, b and c, the shown cell's first.
     */
    private static ArrayList<Vector3d> cellShifts(Molecule m) {
        ArrayList<Vector3d> shifts = new ArrayList<>();
        Vector3d origin = m.getParallelEpipedVertex(0);
        for (int ia = 0; ia < Math.max(1, m.getReplicationA()); ia++) {
            for (int ib = 0; ib < Math.max(1, m.getReplicationB()); ib++) {
                for (int ic = 0; ic < Math.max(1, m.getReplicationC()); ic++) {
                    Vector3d shift = new Vector3d();
                    shift.scaleAdd(ia, edge(m, 1, origin), shift);
                    shift.scaleAdd(ib, edge(m, 3, origin), shift);
                    shift.scaleAdd(ic, edge(m, 4, origin), shift);
                    shifts.add(shift);
                }
            }
        }
        return shifts;
    }

    private static Vector3d edge(Molecule m, int corner, Vector3d origin) {
        Vector3d edge = new Vector3d(m.getParallelEpipedVertex(corner));
        edge.sub(origin);
        return edge;
    }

    /**
     * Dashed lines from atom i to the nearest image of atom j, red where the contact repels and
     * green where it attracts. An image outside the shown cell gets a sphere; in the cell scheme
     * each neighbouring cell has a colour of its own.
     */
    private void contacts(Molecule m, RepresentationParameters rp, boolean[] shown, Group structure,
            ArrayList<Point3d> extent) {
        int n = m.numAtoms();
        ArrayList<String> cells = new ArrayList<>();
        ArrayList<float[]> vertices = new ArrayList<>();
        for (Contact contact : m.contacts) {
            // indices wrap around the atom count, as in Viewer.viewStructure
            int i = contact.index_i % n;
            int j = contact.index_j % n;
            if (!shown[i] || !shown[j]) {
                continue;
            }
            float[] p = m.getPosition(i);
            float[] q = m.getPosition(j);
            float[] end = q;
            if (!Double.isNaN(contact.distance3d.x)) {
                end = new float[]{(float) (p[0] - contact.distance3d.x), (float) (p[1] - contact.distance3d.y),
                    (float) (p[2] - contact.distance3d.z)};
            }
            float[] color = contact.energy > 0 ? new float[]{1f, 0f, 0f} : new float[]{0f, 1f, 0f};
            vertices.add(new float[]{p[0], p[1], p[2], color[0], color[1], color[2]});
            vertices.add(new float[]{end[0], end[1], end[2], color[0], color[1], color[2]});
            extent.add(new Point3d(end[0], end[1], end[2]));
            String cell = Math.round(end[0] - q[0]) + " " + Math.round(end[1] - q[1]) + " " + Math.round(end[2] - q[2]);
            int rep = rp.representation[m.getAtom(j).chainIndex];
            if (!cell.equals("0 0 0") && (rep == 1 || rep == 3)) {
                if (!cells.contains(cell)) {
                    cells.add(cell);
                }
                // AtomColors has 20 cell colours, 0 for the shown cell
                int cellIndex = 1 + cells.indexOf(cell) % 19;
                Appearance appearance = atomColors.getAppearance(m, j, colorScheme, cellIndex);
                structure.addChild(sphere(j, end, radius(m.getAtom(j), rep), appearance, false));
            }
        }
        if (vertices.isEmpty()) {
            return;
        }
        LineArray lines = new LineArray(vertices.size(), GeometryArray.COORDINATES | GeometryArray.COLOR_3);
        for (int v = 0; v < vertices.size(); v++) {
            float[] vertex = vertices.get(v);
            lines.setCoordinate(v, new float[]{vertex[0], vertex[1], vertex[2]});
            lines.setColor(v, new float[]{vertex[3], vertex[4], vertex[5]});
        }
        Appearance appearance = new Appearance();
        appearance.setLineAttributes(new LineAttributes(CrystalModelProperties.LINE_THICKNESS * bondWidth,
                LineAttributes.PATTERN_DASH, false));
        Shape3D shape = new Shape3D(lines, appearance);
        shape.setPickable(false);
        structure.addChild(shape);
    }

    /**
     * Moves the centre of the points to the origin and scales them into the unit sphere the view
     * starts from.
     */
    private static Transform3D fit(ArrayList<Point3d> points) {
        Transform3D t = new Transform3D();
        if (points.isEmpty()) {
            return t;
        }
        Point3d min = new Point3d(points.get(0));
        Point3d max = new Point3d(points.get(0));
        for (Point3d point : points) {
            min.set(Math.min(min.x, point.x), Math.min(min.y, point.y), Math.min(min.z, point.z));
            max.set(Math.max(max.x, point.x), Math.max(max.y, point.y), Math.max(max.z, point.z));
        }
        double scale = 0.8 / Math.max(max.distance(min) / 2, 1.0);
        Vector3d centre = new Vector3d(min);
        centre.add(max);
        centre.scale(-0.5 * scale);
        t.setScale(scale);
        t.setTranslation(centre);
        return t;
    }

    /**
     * In a measuring mode, a click on an atom picks it; with enough atoms picked, the distance,
     * angle or torsion goes to the output.
     */
    private void pick(int x, int y) {
        if (measuringMode == 0 || content == null) {
            return;
        }
        PickCanvas pickCanvas = new PickCanvas(canvas, content);
        pickCanvas.setMode(PickTool.GEOMETRY);
        pickCanvas.setTolerance(4f);
        pickCanvas.setShapeLocation(x, y);
        PickResult result = pickCanvas.pickClosest();
        if (result == null) {
            return;
        }
        int index = ((IndexedShape) result.getNode(PickResult.SHAPE3D)).getIndex();
        picked.add(index);
        System.out.println("Picked atom " + name(index));
        if (picked.size() == measuringMode + 1) {
            float[][] points = new float[picked.size()][];
            String names = "";
            for (int k = 0; k < points.length; k++) {
                points[k] = molecule.getPosition(picked.get(k));
                names += (k == 0 ? "" : " - ") + name(picked.get(k));
            }
            String unit = measuringMode == 1 ? " A" : " degrees";
            System.out.println(measuringModesNames[measuringMode] + " " + names + ": "
                    + String.format("%.3f", measure(points)) + unit);
            picked.clear();
        }
    }

    private String name(int index) {
        return molecule.getAtom(index).atomName.trim() + (index + 1);
    }

    /**
     * Two points give their distance, three the angle at the middle one, four the torsion angle
     * about the middle bond (IUPAC sign: positive when the near bond turns clockwise onto the
     * far one); angles in degrees.
     */
    static double measure(float[]... p) {
        Vector3d[] b = new Vector3d[p.length - 1];
        for (int k = 0; k < b.length; k++) {
            b[k] = new Vector3d(p[k + 1][0] - p[k][0], p[k + 1][1] - p[k][1], p[k + 1][2] - p[k][2]);
        }
        if (p.length == 2) {
            return b[0].length();
        }
        if (p.length == 3) {
            b[0].negate();
            return Math.toDegrees(b[0].angle(b[1]));
        }
        Vector3d n1 = new Vector3d();
        n1.cross(b[0], b[1]);
        Vector3d n2 = new Vector3d();
        n2.cross(b[1], b[2]);
        return Math.toDegrees(Math.atan2(b[1].length() * b[0].dot(n2), n1.dot(n2)));
    }

    /**
     * The picture of the canvas, drawn once more into an off-screen canvas of the same view and
     * size.
     */
    private BufferedImage snapshot() {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Canvas3D offScreen = new Canvas3D(SimpleUniverse.getPreferredConfiguration(), true);
        Screen3D screen = offScreen.getScreen3D();
        screen.setSize(canvas.getScreen3D().getSize());
        screen.setPhysicalScreenWidth(canvas.getScreen3D().getPhysicalScreenWidth());
        screen.setPhysicalScreenHeight(canvas.getScreen3D().getPhysicalScreenHeight());
        offScreen.setOffScreenBuffer(new ImageComponent2D(ImageComponent.FORMAT_RGB,
                new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)));
        canvas.getView().addCanvas3D(offScreen);
        offScreen.renderOffScreenBuffer();
        offScreen.waitForOffScreenRendering();
        canvas.getView().removeCanvas3D(offScreen);
        return offScreen.getOffScreenBuffer().getImage();
    }

    /**
     * Writes the picture to snapshotN.png in the run's temporary directory, N the first free
     * number, and says where.
     */
    void makeSnapshot() {
        BufferedImage image = snapshot();
        File file;
        int number = 0;
        do {
            file = new File(FlexCryst.TMP_PATH + "snapshot" + (++number) + ".png");
        } while (file.exists());
        try {
            ImageIO.write(image, "png", file);
            System.out.println("Snapshot written to " + file.getAbsolutePath());
        } catch (IOException e) {
            System.out.println("ERROR: snapshot not written to " + file + ": " + e);
        }
    }

    /**
     * Prints the picture, scaled to the page, after the print dialog.
     */
    void printSnapshot() {
        final BufferedImage image = snapshot();
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setJobName(frame.getTitle());
        printJob.setPrintable((graphics, pageFormat, page) -> {
            if (page > 0) {
                return Printable.NO_SUCH_PAGE;
            }
            double scale = Math.min(pageFormat.getImageableWidth() / image.getWidth(),
                    pageFormat.getImageableHeight() / image.getHeight());
            Graphics2D g2 = (Graphics2D) graphics;
            g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            g2.scale(scale, scale);
            g2.drawImage(image, 0, 0, null);
            return Printable.PAGE_EXISTS;
        });
        if (printJob.printDialog()) {
            try {
                printJob.print();
            } catch (PrinterException pe) {
                System.out.println("Error printing: " + pe);
            }
        }
    }
}
