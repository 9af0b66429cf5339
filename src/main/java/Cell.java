import java.util.Vector;

import javax.vecmath.Vector3d;

/**
 * unit cell with a,b,c, alpha, beta, gamma
 */
class Cell {

    float a, b, c, alpha, beta, gamma;

    /**
     *
     * returns a Cell built from a set of epipedVertices
     * 
     */
    Cell(Vector<Vector3d> epipedVertices){
	// the epipedVertices.elementAt(0) on them self dont tell much.
	// epipedVertices.elementAt(1) rotated \vetor{a}
	// epipedVertices.elementAt(3) rotated \vetor{b}
	// epipedVertices.elementAt(4) rotated \vetor{c}
	Vector3d a_vec = new Vector3d(epipedVertices.elementAt(1));
	Vector3d b_vec = new Vector3d(epipedVertices.elementAt(3));
	Vector3d c_vec = new Vector3d(epipedVertices.elementAt(4));
	// The vectors were copied, so the caller's vertices stay unchanged, and rotation does not
	// alter lengths.
	a = (float) a_vec.length();
	b = (float) b_vec.length();
	c = (float) c_vec.length();
	// Alpha is the angle between b and c, beta between a and c, and gamma between a and b,
	// converted from radians to degrees.
	alpha = (float) (c_vec.angle(b_vec)*180/Math.PI);
	beta = (float) (c_vec.angle(a_vec)*180/Math.PI);
	gamma = (float) (a_vec.angle(b_vec)*180/Math.PI);
    }
  
}
