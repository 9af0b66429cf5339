/**
 * Holds rendering settings for spheres, cylinders, lines and ribbons as public non-final statics,
 * so a change made anywhere is seen by every reader.
 */
public class CrystalModelProperties {

    public static int SPHERE_SUBDIV = 8;
    public static float SPHERE_RADIUS = 1.5f;
    public static int LINE_THICKNESS = 1;
    public static int CYL_HDIV = 8;
    public static int CYL_VDIV = 1;
    public static float CYL_BOND_RADIUS = 0.3f;
    public static float CYL_CPK_RADIUS = 0.05f;
    public static int MAX_SPHERE_SUBDIV = 30;
    public static float RIBBON_WIDTH = 1.0f;
}
