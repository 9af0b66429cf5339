/*
 * Reduces a crystal's three cell vectors to edge lengths, angles in degrees and its space group.
 * Angle 0 lies between b and c, angle 1 between c and a, and angle 2 between a and b. So three
 * mutually perpendicular vectors of length 5 give angles of 90 and translations of 5. Both
 * constructors compute the same values from different crystal types.
 */
import javax.vecmath.Vector3f;

public class Crysin {

    float[] translations = new float[3];
    float[] angles = new float[3];
    int spacegroup;

    Crysin(Crystal crystal) {
        angles[0] = (float) (crystal.b.angle(crystal.c) * 180 / Math.PI);
        angles[1] = (float) (crystal.c.angle(crystal.a) * 180 / Math.PI);
        angles[2] = (float) (crystal.a.angle(crystal.b) * 180 / Math.PI);
        spacegroup = crystal.spacegroup;
        translations[0] = crystal.a.length();
        translations[1] = crystal.b.length();
        translations[2] = crystal.c.length();

    }

    Crysin(Fcrystal fcrystal) {
        Vector3f a = new Vector3f(fcrystal.a);
        Vector3f b = new Vector3f(fcrystal.b);
        Vector3f c = new Vector3f(fcrystal.c);
        angles[0] = (float) (b.angle(c) * 180 / Math.PI);
        angles[1] = (float) (c.angle(a) * 180 / Math.PI);
        angles[2] = (float) (a.angle(b) * 180 / Math.PI);
        spacegroup = fcrystal.spacegroup;
        translations[0] = a.length();
        translations[1] = b.length();
        translations[2] = c.length();

    }
}
