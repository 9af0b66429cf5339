/*
 * Alpha whose value can be frozen: pause stores the current value, which value returns until
 * resume clears the flag and lets Alpha resume.
 */
import javax.media.j3d.Alpha;

public class MyAlpha extends Alpha {
    boolean paused = false;
    float myValue;

    public MyAlpha(int loopCount, long increasingAlphaDuration) {
	super(loopCount, increasingAlphaDuration);
    }

    public float value(){
	float result;
	if (paused) result = myValue;
	else result = super.value();
	return result;
    }

    public void pause(){
	if (!paused){
	    myValue = super.value();
	    paused = true;
	} 
    }

    public void resume(){
	paused = false;
	super.resume();
    }
}
