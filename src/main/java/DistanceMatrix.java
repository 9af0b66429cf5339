/*
 * Builds a symmetric matrix of pairwise atom distances. The first overload converts Cartesian
 * positions to fractional coordinates with cartToFract. The second inverts that matrix and asks a
 * Contact for each pair's distance, computing only the upper triangle and mirroring it.
 */
import java.util.ArrayList;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

class DistanceMatrix {
  static double[][] distanceMatrix (ArrayList<float[]> positions, Matrix3d cartToFract) {
    int numAtoms = positions.size();
    Vector3d [] fractional = new Vector3d[ numAtoms ];
    for ( int i = 0; i < numAtoms; i++) {
      float[] coords = positions.get(i);
      Vector3d tmp_vec = new Vector3d( coords[0], coords[1], coords[2] );
      cartToFract.transform(tmp_vec, tmp_vec);
      fractional[i] = tmp_vec;
    }
    return distanceMatrix (positions, cartToFract, fractional);
  }
  
  static double[][] distanceMatrix (ArrayList positions, Matrix3d cartToFract, Vector3d[] fractional) {
    int numAtoms = positions.size();
    Matrix3d fractToCart = new Matrix3d();
    fractToCart.invert (cartToFract);
    try {
      double[][] distanceMatrix = new double[ numAtoms ][ numAtoms ];
      for (int i = 0; i < numAtoms; i++) {
        for (int j = i+1; j < numAtoms; j++) {
          Contact contact = new Contact (i, j);
          contact.setDistance3d(fractional[i], fractional[j], fractToCart);
          distanceMatrix[i][j] = contact.distance;
          distanceMatrix[j][i] = contact.distance;
        }
        // The diagonal gets Float.MAX_VALUE instead of 0, so a minimum over a row never picks the
        // atom itself.
        distanceMatrix[i][i] = Float.MAX_VALUE;
      }
      return distanceMatrix;
    } catch (OutOfMemoryError E) {
      System.err.println("WARNING:  too many atom in the unit cell ("+numAtoms+"), structure skipped.");
      System.err.println (E);
      return null;
    }
  }
}
