/*
 * Converts between fractional and Cartesian coordinates for a crystal cell given by edge lengths
 * and angles in degrees, and lists the eight corners of a parallelepiped. The constructor first
 * builds fract2cart from the cell parameters, then obtains cart2fract by inverting that matrix
 * through cofactors. transform2Cart and transform2Fractional apply the two matrices.
 * setParallelEpiped is static and does not use them.
 */
import java.util.Vector;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public final class ParallelEpiped {

    /**
     * Corners 0..3 form the base face (origin, a, a+b, b) and 4..7 the same face shifted by c. pe0
     * is stored as given and is not added to the other corners, and the a, b and c objects
     * themselves are stored rather than copies.
     */
    static Vector<Vector3d> setParallelEpiped(Vector3d pe0, Vector3d a, Vector3d b, Vector3d c) {
        Vector<Vector3d> peVector = new Vector<Vector3d>();
        peVector.add(pe0); //0 = 0
        peVector.add(a); //1 = a
        Vector3d tmp = new Vector3d();
        tmp.add(a, b);
        peVector.add(tmp); //2 = a+b
        peVector.add(b); //3 = b
        peVector.add(c); //4 = c

        tmp = new Vector3d();
        tmp.add(a, c);
        peVector.add(tmp); //5 = a+c
        tmp = new Vector3d();
        tmp.add(a, b);
        tmp.add(c);
        peVector.add(tmp); //6 = a+b+c
        tmp = new Vector3d();
        tmp.add(b, c);
        peVector.add(tmp); //7 = b+c
        return peVector;
    }
    double alpha;
    double beta;
    double gamma;
    Matrix3d fract2cart;
    Matrix3d cart2fract;

    public ParallelEpiped(double a, double b, double c,
            double falpha, double fbeta, double fgamma) {

        double deg2rad = Math.PI / 180;

        alpha = falpha * deg2rad;
        beta = fbeta * deg2rad;
        gamma = fgamma * deg2rad;

        double v;

        // For a right-angled cell all cosines are 0, so v = 1 / sin 90° = 1 and fract2cart becomes
        // diag(a, b, c).
        v = 1 - Math.pow(Math.cos(alpha), 2) - Math.pow(Math.cos(beta), 2) - Math.pow(Math.cos(gamma), 2) + 2 * Math.cos(alpha) * Math.cos(beta) * Math.cos(gamma);
        v = Math.sqrt(v) / Math.sin(gamma);

        // Places a along x and b in the xy-plane.
        fract2cart = new Matrix3d(a, b * Math.cos(gamma), c * Math.cos(beta), 0.0, b * Math.sin(gamma), c * (Math.cos(alpha) - Math.cos(beta) * Math.cos(gamma)) / Math.sin(gamma), 0, 0, c * v);

        cart2fract = new Matrix3d();
        Matrix3d abcMatrix = new Matrix3d();
        // The columns are the images of the three unit vectors, so abcMatrix equals fract2cart.
        abcMatrix.setColumn(0, transform2Cart(new Vector3PE(1, 0, 0)));
        abcMatrix.setColumn(1, transform2Cart(new Vector3PE(0, 1, 0)));
        abcMatrix.setColumn(2, transform2Cart(new Vector3PE(0, 0, 1)));
        // This is the cell volume, for example a*b*c for a right-angled cell. A degenerate cell
        // gives 0, and the division below then produces infinities or NaN.
        double determinant = abcMatrix.determinant();

        // inverse via cofactors divided by the determinant
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                cart2fract.setElement(row, col,
                        abcMatrix.getElement((row + 1) % 3, (col + 1) % 3) * abcMatrix.getElement((row + 2) % 3, (col + 2) % 3)
                        - abcMatrix.getElement((row + 1) % 3, (col + 2) % 3) * abcMatrix.getElement((row + 2) % 3, (col + 1) % 3));
                cart2fract.setElement(row, col, cart2fract.getElement(row, col) / determinant);
            }
        }
        // Transposing the cofactor matrix turns it into the adjugate, which makes the result the
        // true inverse.
        cart2fract.transpose();
    }

    public Vector3d transform2Cart(Vector3PE ep) {
        Vector3d result = new Vector3d();

        fract2cart.transform(new Vector3d(ep.x, ep.y, ep.z), result);

        return result;
    }

    public Vector3d transform2Fractional(Vector3d v) {
        Vector3d result = new Vector3d();

        cart2fract.transform(v, result);

        return result;
    }
}
