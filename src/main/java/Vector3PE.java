/**
 * Holds three public double components, set once by the constructor.
 */
public class Vector3PE {
	
	public double x,y,z;		
	
	Vector3PE(double kx, double ky, double kz) {
		x=kx;
		y=ky;
		z=kz;
	}
}
