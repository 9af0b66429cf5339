// Helper class to store symmetry operators 
class Symop{
	/**
	 * Both arrays start zero-filled, so a new Symop is not the identity.
	 */
	public float[][] rot = new float[3][3];
	public float[] trans = new float[3];
}
