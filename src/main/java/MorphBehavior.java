import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Morph;
import javax.media.j3d.WakeupCondition;
import javax.media.j3d.WakeupOnElapsedFrames;

/**
 * A behavior node that animates a Morph node by iterating over the
 * morph target objects that can gradually morph between them.
 *
 */
public class MorphBehavior extends Behavior {

    private Morph targetMorph;	// target morph node
    private MyAlpha alpha;		// the alpha driving this behavior
    private double[] weights = null;		// array of weights
    /**
     * Wakes every frame; true makes the wakeup passive.
     */
    private WakeupCondition trigger = new WakeupOnElapsedFrames(0, true);
    int timesteps;

    /**
     * Create a Behavior node to animate the morph node by iterating
     * over the morph target objects at the rate determined by Alpha.
     */
    MorphBehavior(Morph targetMorph, MyAlpha alpha, int timesteps) {
        this.targetMorph = targetMorph;
        this.alpha = alpha;
        this.timesteps = timesteps;
        // The length must equal the number of geometries in the Morph, or setWeights rejects it.
        weights = new double[timesteps];
        for (int i = 0; i < timesteps; i++) {
            weights[i] = 0.0;
        }
    }

    /**
     * Initialize the behavior.
     */
    @Override
    public void initialize() {

        // set the trigger to be the elapsed frame criteria
        wakeupOn(trigger);
    }

    /**
     * Run the behavior
     */
    @Override
    public void processStimulus(Enumeration criteria) {
        // Cleared each frame because the pair of nonzero weights moves as alpha advances.
        for (int i = 0; i < timesteps; i++) {
            weights[i] = 0.0;
        }
        // set weights: blend the current target with the next one, wrapping around to the first.
        // Example: timesteps 5, alpha 0.6 gives 2.4, so weights[2]=0.6 and weights[3]=0.4, which
        // sum to 1. Alpha must stay within 0..1, or alphaIndex runs past the array.
        float alphaValue = (timesteps - 1) * alpha.value();
        int alphaIndex = (int) alphaValue;
        float delta = alphaValue - alphaIndex;
        weights[alphaIndex] = 1.0 - delta;
        if (alphaIndex < (timesteps - 1)) {
            weights[alphaIndex + 1] = delta;
        } else {
            // Only reached at alpha 1, where delta is 0, so weights[0] stays 0.
            weights[0] = delta;
        }
        targetMorph.setWeights(weights);

        // set the trigger again.
        wakeupOn(trigger);

    }
}
