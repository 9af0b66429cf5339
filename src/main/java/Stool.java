/*
 * Builds a Java 3D stool as a Group: four legs, each with a side bracket, a flat seat and a
 * switchable 3D text signature. Every constructor sets the construction and seat appearances
 * first, then calls createSceneGraph, which passes them to each Box when it is created. The four
 * legs are Links to one SharedGroup, each placed at a corner and turned a further quarter turn
 * about Y, so each bracket runs along a different side. Box sizes are half-extents, so every
 * height below is twice its number.
 */
import com.sun.j3d.utils.geometry.Box;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.QuadCurve2D;

import javax.media.j3d.Appearance;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.Group;
import javax.media.j3d.Link;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.SharedGroup;
import javax.media.j3d.Switch;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class Stool extends Group
{
    private static final String versionstr =
        " Stool.java 0.5, "+"2004-01-30:10:41:32,";
    private static final String copyrstr =
        "Copyright (C) 2003-2004 Alex Sample";
    // hue for the construction
    private static final float colAnglChairC=(float)30/256f;
    // hue for the seat
    private static final float colAnglChairS=(float)134/256f;
    /**
     * Material arguments are ambient, emissive, diffuse and specular colors, then shininess.
     * Saturation and brightness 0 give black, so neither material glows. Shininess 2 against 64
     * makes the frame dull and the seat glossy.
     */
    private static final Material chairCMat=new Material(
        new Color3f(new Color(Color.HSBtoRGB(colAnglChairC, 0.55f, 0.4f))),
        new Color3f(new Color(Color.HSBtoRGB(colAnglChairC, 0.0f, 0.0f))),
        new Color3f(new Color(Color.HSBtoRGB(colAnglChairC, 0.6f, 0.5f))),
        new Color3f(new Color(Color.HSBtoRGB(colAnglChairC, 0.6f, 0.45f))),2f);
    private static final Material chairSMat=new Material(
        new Color3f(new Color(Color.HSBtoRGB(colAnglChairS, 0.95f, 0.8f))),
        new Color3f(new Color(Color.HSBtoRGB(colAnglChairS, 0.0f, 0.0f))),
        new Color3f(new Color(Color.HSBtoRGB(colAnglChairS, 1f, 0.9f))),
        new Color3f(new Color(Color.HSBtoRGB(colAnglChairS, 1f, 0.85f))),
        64f);
    private Appearance constructionAppear;
    private Appearance seatAppearance;
    private Switch signature;
    
    /**
     * Needs both appearance fields set beforehand; calling it again would add a second set of
     * children.
     */
    protected void createSceneGraph()
    {
        Transform3D transf=null;
        TransformGroup tg=null;

        // leg
        SharedGroup qrtConstr=new SharedGroup();
        // The leg is 0.86 tall, and each placement lifts it by 0.43, so it stands from y=0 to
        // y=0.86.
        qrtConstr.addChild(new Box(0.03f,0.43f,0.03f,constructionAppear));
        // bracket
        transf=new Transform3D();
        // Relative to the leg, the bracket spans x -0.03..0.57 and sits just behind it in z, at
        // -0.05..-0.03.
        transf.setTranslation(new Vector3f(0.27f,0.35f,-0.04f));
        tg=new TransformGroup(transf);
        tg.addChild(new Box(0.3f,0.08f,0.01f,constructionAppear));
        qrtConstr.addChild(tg);
        // place 1st leg
        transf=new Transform3D(); 
        transf.setTranslation(new Vector3f(-0.26f,0.43f,-0.26f));
        tg=new TransformGroup(transf);
        tg.addChild(new Link(qrtConstr));
        addChild(tg);
        // place 2nd leg
        transf=new Transform3D();
        transf.rotY(Math.PI/2d);
        transf.setTranslation(new Vector3f(-0.26f,0.43f,0.26f));
        tg=new TransformGroup(transf);
        tg.addChild(new Link(qrtConstr));
        addChild(tg);
        // place 3rd leg
        transf=new Transform3D(); 
        transf.rotY(Math.PI);
        transf.setTranslation(new Vector3f(0.26f,0.43f,0.26f));
        tg=new TransformGroup(transf);
        tg.addChild(new Link(qrtConstr));
        addChild(tg);
        // place 4th leg
        transf=new Transform3D();
        transf.rotY(3d*(Math.PI/2d));
        transf.setTranslation(new Vector3f(0.26f,0.43f,-0.26f));
        tg=new TransformGroup(transf);
        tg.addChild(new Link(qrtConstr));
        addChild(tg);

        // place the seat
        transf=new Transform3D();
        // The seat is 0.02 thick and centered at 0.87, so its underside at 0.86 rests on the leg
        // tops.
        transf.setTranslation(new Vector3f(0f,0.87f,0f));
        tg=new TransformGroup(transf);
        tg.addChild(new Box(0.35f,0.01f,0.35f,seatAppearance));
        addChild(tg);

        // signature text
        FontExtrusion quadCextr=new FontExtrusion(
            new QuadCurve2D.Float(0f,0f,0.1f,0.2f,0.2f,0f));
        Text3D versionString=new Text3D(
            new Font3D(new Font(null,Font.PLAIN,3),quadCextr),
            versionstr,
            new Point3f(),
            Text3D.ALIGN_CENTER,
            Text3D.PATH_RIGHT);
        // signature consists only of shape so that text can be switched off
        Shape3D shp=new Shape3D(versionString);
        versionString=new Text3D(
            new Font3D(new Font(null,Font.PLAIN,3),quadCextr),
            copyrstr,
            new Point3f(0f,-5f,0f),
            Text3D.ALIGN_CENTER,
            Text3D.PATH_RIGHT);
        shp.addGeometry(versionString);
        shp.setAppearance(constructionAppear);
        
        tg=new TransformGroup();
        transf=new Transform3D();
        // A font size of 3 scaled by 0.008 gives text about 0.024 tall. The second line, 5 text
        // units down, lands 0.04 below the first.
        transf.setScale(0.008f);
        transf.setTranslation(new Vector3f(0f,0.8f,-0.2901f));
        tg.setTransform(transf);
        tg.addChild(shp);
        // CHILD_ALL shows the signature at first. The write capability must be set now, before the
        // group can be live.
        signature=new Switch(Switch.CHILD_ALL);
        signature.setCapability(Switch.ALLOW_SWITCH_WRITE);
        signature.addChild(tg);
        addChild(signature);
    }

    public Stool()
    {
        constructionAppear=new Appearance();
        constructionAppear.setMaterial(chairCMat);
        seatAppearance=new Appearance();
        seatAppearance.setMaterial(chairSMat);
        createSceneGraph();
    }

    public Stool(Material construction,Material seat)
    {
        constructionAppear=new Appearance();
        constructionAppear.setMaterial(construction);
        seatAppearance=new Appearance();
        seatAppearance.setMaterial(seat);
        createSceneGraph();
    }

    public Stool(Appearance construction,Appearance seat)
    {
        constructionAppear=construction;
        seatAppearance=seat;
        createSceneGraph();
    }

    /**
     * Only replaces the stored appearances, which the getters then return. Boxes already built
     * keep the Appearance objects they were given.
     */
    public void setAppearance(Appearance appConstr, Appearance appSeat)
    {
        constructionAppear=appConstr;
        seatAppearance=appSeat;
    }

    public Appearance getCAppearance()
    {
        return constructionAppear;
    }

    public Appearance getSAppearance()
    {
        return seatAppearance;
    }
    
    /**
     * Works on a live scene too, since the switch is built with ALLOW_SWITCH_WRITE.
     */
    public void setSignature(boolean onoff)
    {
        // one should take care that the switch has some children
        // and that no other index than 0 is used
        signature.setWhichChild(onoff?Switch.CHILD_ALL:Switch.CHILD_NONE);
    }
}
