class DataPair {
    public float angle;
    public float intensity;

    public DataPair(float ang, float intensi) {
        angle = ang;
        intensity = intensi;
    }

    /**
     * Copies both values, so later changes to pair do not affect this one.
     */
    public DataPair(DataPair pair) {
        angle = pair.angle;
        intensity = pair.intensity;
    }

    public DataPair() {
        angle = 0;
        intensity = 0;
    }
}
