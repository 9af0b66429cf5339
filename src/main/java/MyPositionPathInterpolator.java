/*
 * Position path interpolator that keeps its own reference to the knot array and, before the
 * inherited transform computation runs, finds the knot segment holding the alpha value.
 */
import javax.media.j3d.PositionPathInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3f;

public class MyPositionPathInterpolator extends PositionPathInterpolator {
    float knots[];
	
    public MyPositionPathInterpolator(MyAlpha alpha, TransformGroup target,
				      Transform3D axisOfPos,
				      float knots[], Point3f positions[]){
	super(alpha,target, axisOfPos, knots, positions);
	this.knots = knots;
    }



    @Override
	public void computeTransform(float alphaValue, Transform3D transform){

	int currentKnotIndex = 0;
	float currentInterpolationValue = 0;

	// E.g. knots 0, 0.5, 1 and alpha 0.75: i = 2 matches, giving index 1 and (0.75 - 0.5) / 0.5 =
	// 0.5; an alpha at or below knots[0] gives 0 and 0.
	for(int i = 0; i<knots.length; i++){
	    if(  (i == 0 && alphaValue <= knots[i]) ||
		 (i > 0 && alphaValue >= knots[i-1] && alphaValue <= knots[i])){
		if (i==0){
		    currentInterpolationValue = 0;
		    currentKnotIndex = 0;
		}
		else{
		    currentInterpolationValue = (alphaValue - knots[i-1])/(knots[i]-knots[i-1]);
		    currentKnotIndex = i-1;
		}
		break;
	    }
	}
	super.computeTransform(alphaValue,  transform);
    }
}
