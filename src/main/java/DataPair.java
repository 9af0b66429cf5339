/**
 * Holds one angle and intensity point. The copy constructor makes an independent copy, and the
 * no-argument constructor gives zeros.
 */
class DataPair {
    public float angle;
    public float intensity;

    public DataPair(float angle, float intensity) {
        this.angle = angle;
        this.intensity = intensity;
    }

    public DataPair(DataPair pair) {
        angle = pair.angle;
        intensity = pair.intensity;
    }

    public DataPair() {
        angle = 0;
        intensity = 0;
    }
}
