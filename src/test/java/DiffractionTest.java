import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DiffractionTest {

    /** A diagram with one peak at the given angle, on the grid min..max with n values. */
    static Diffraction peak(float center, float min, float max, int n) {
        float[] angle = new float[n];
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            angle[i] = min + i * (max - min) / (n - 1);
            values[i] = (float) Math.exp(-Math.pow(angle[i] - center, 2) / 0.5);
        }
        return new Diffraction("peak " + center, n, min, max, angle, values);
    }

    @Test
    void integratedDiagramsOnDifferentGridsAreCloserTheCloserTheirPeaks() {
        Diffraction reference = peak(20f, 5f, 40f, 701).calcAntiderivative();
        float same = Diffraction.compare_diagrams(reference, peak(20f, 5f, 40f, 351).calcAntiderivative());
        float near = Diffraction.compare_diagrams(reference, peak(21f, 5f, 40f, 351).calcAntiderivative());
        float far = Diffraction.compare_diagrams(reference, peak(30f, 5f, 40f, 351).calcAntiderivative());
        assertTrue(same < 0.01f, "same peak: " + same);
        assertTrue(same < near && near < far, same + " " + near + " " + far);
    }
}
