/**
 * Holds one diffraction pattern as parallel angle and intensity arrays sized by the constructor,
 * plus its range values and seven background values.
 */
public class P_Diffraction {

    public P_Diffraction(int n_in) {
        n_values = n_in;
        angle = new float[n_in];
        intensities = new float[n_in];
    } // end of constructor
    public String title;
    public int n_values;
    public float max_intensity;
    public float min_angle, max_angle;
    public float[] angle;
    public float[] intensities;  // -> y-value
    public float[] background = new float[7];

    public P_Diffraction() {
    } // end of defaultconstructor

}
