/*
 * Builds a chair for a Java 3D scene by adding a labelled back to the parts that the Stool parent
 * creates. createSceneGraph assembles the back in its own TransformGroup from three slats, two
 * posts and three text labels. It then tilts and lifts that group and lets the parent build its
 * parts before attaching the back. The construction and seat appearances come from the parent, so
 * the constructors only pass their arguments on.
 */
import com.sun.j3d.utils.geometry.Box;

import java.awt.Font;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3f;

/**
 * The Chair object. This object extends the Stool object
 * by adding a labelled back to the chair.
 */
public class Chair extends Stool {

  protected void createSceneGraph() {
    Transform3D  transf = null;
    TransformGroup tg = null;
    TransformGroup chairBack = null;

    // Every part of the back is placed relative to this group's origin, the centre of the top
    // slat, so moving the group at the end moves them all together.
    chairBack = new TransformGroup();

    // Box sizes are half-extents, so each slat is 0.70 wide, 0.16 high and 0.02 deep; slat centres
    // 0.24 apart leave gaps of 0.08.
    chairBack.addChild(new Box(0.35f, 0.08f, 0.01f, super.getSAppearance()));

    transf = new Transform3D();
    transf.setTranslation(new Vector3f(0.0f, -0.24f, 0.0f));
    tg = new TransformGroup(transf);
    tg.addChild(new Box(0.35f, 0.08f, 0.01f, super.getSAppearance()));
    chairBack.addChild(tg);

    transf = new Transform3D();
    transf.setTranslation(new Vector3f(0.0f, -0.48f, 0.0f));
    tg = new TransformGroup(transf);
    tg.addChild(new Box(0.35f, 0.08f, 0.01f, super.getSAppearance()));
    chairBack.addChild(tg);

    transf = new Transform3D();
    // The posts reach from y 0.04 down to y -0.96, and their z range of 0.01 to 0.07 starts at the
    // slats' +z face.
    transf.setTranslation(new Vector3f(-0.26f, -0.46f, 0.04f));
    tg = new TransformGroup(transf);
    tg.addChild(new Box(0.03f, 0.50f, 0.03f, super.getCAppearance()));
    chairBack.addChild(tg);

    transf = new Transform3D();
    transf.setTranslation(new Vector3f(0.26f, -0.46f, 0.04f));
    tg = new TransformGroup(transf);
    tg.addChild(new Box(0.03f, 0.50f, 0.03f, super.getCAppearance()));
    chairBack.addChild(tg);

    Appearance textAppear = new Appearance();
    ColoringAttributes textColor = new ColoringAttributes();
    textColor.setColor(1.0f, 0.0f, 0.0f);
    textAppear.setColoringAttributes(textColor);
    textAppear.setMaterial(new Material());
    // The font has size 1; each label's transform scales it down to 0.1.
    Font3D font3D = new
      Font3D(new Font("Helvetica", Font.PLAIN, 1),
             new FontExtrusion());
    Text3D textGeom = new Text3D(font3D, "Forschung" + '\u221A' );
    textGeom.setAlignment(Text3D.ALIGN_CENTER);

    Shape3D textShape = new Shape3D();
    textShape.setGeometry(textGeom);
    textShape.setAppearance(textAppear);
    Transform3D textTransform = new Transform3D();
    // set(0.1) replaces the whole matrix with a uniform scale, so it must come before
    // setTranslation; the later mul applies the half-turn about Y to the text before it is scaled
    // and moved, turning the lettering to face the other way.
    textTransform.set( 0.1 );
    Transform3D trans = new Transform3D();
    trans.rotY( Math.PI);
    textTransform.setTranslation(new Vector3f(0.0f, -0.02f, 0.0f));
    textTransform.mul(trans);
    TransformGroup textTg = new TransformGroup( textTransform );
    textTg.addChild(textShape);
    chairBack.addChild(textTg);

    textGeom = new Text3D(font3D, "Lehre?");
    textGeom.setAlignment(Text3D.ALIGN_CENTER);

    textShape = new Shape3D();
    textShape.setGeometry(textGeom);
    textShape.setAppearance(textAppear);
    textTransform = new Transform3D();
    textTransform.set( 0.1 );
    trans = new Transform3D();
    trans.rotY(Math.PI);
    textTransform.setTranslation(new Vector3f(0.0f, -0.27f, 0.0f));
    textTransform.mul(trans);
    textTg = new TransformGroup( textTransform );
    textTg.addChild(textShape);
    chairBack.addChild(textTg);

    textGeom = new Text3D(font3D, "Verwaltung?");
    textGeom.setAlignment(Text3D.ALIGN_CENTER);

    textShape = new Shape3D();
    textShape.setGeometry(textGeom);
    textShape.setAppearance(textAppear);
    textTransform = new Transform3D();
    textTransform.set( 0.1 );
    trans = new Transform3D();
    trans.rotY(Math.PI);
    textTransform.setTranslation(new Vector3f(0.0f, -0.52f, 0.0f));
    textTransform.mul(trans);
    textTg = new TransformGroup( textTransform );
    textTg.addChild(textShape);
    chairBack.addChild(textTg);

    transf = new Transform3D();
    // rotX also replaces the whole matrix, so the translation is set after it; the back leans by 5
    // degrees and is lifted to y 1.66 and moved 0.35 along z.
    transf.rotX((float) (5 * Math.PI / 180.0));
    transf.setTranslation(new Vector3f(0.0f, 1.66f, 0.35f));
    chairBack.setTransform(transf);
    // The parent's parts are built first and the back is added after them.
    super.createSceneGraph();
    addChild(chairBack);
  }

  /**
   * Constructor using the Stool defaults.
   */
  public Chair() {
    super();
  }

  /**
   * Constructor which allows setting a Material for both construction and
   * seat appearances
   * @param construction  the material to use for the construction
   * @param seat the material to use for the seat
   */
  public Chair(Material construction, Material seat) {
    super(construction, seat);
  }

  /**
   * Constructor which allow setting two appearances
   * @param construction  the appearance to use for the construction
   * @param seat the appearance to use for the seat
   */
  public Chair(Appearance construction, Appearance seat) {
    super(construction, seat);
  }
}
