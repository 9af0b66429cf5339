/*
 * Freezes the shared MyAlpha from preRender until postSwap, so every read of its value while one
 * frame is drawn gets the same number.
 */
import java.awt.GraphicsConfiguration;

import javax.media.j3d.Canvas3D;

public class MyCanvas3D extends Canvas3D {
    
    MyAlpha alpha;

    public MyCanvas3D(GraphicsConfiguration graphicsConfiguration, MyAlpha myAlpha){
	super(graphicsConfiguration);
	alpha = myAlpha;
    }
    
    public void preRender() {
	alpha.pause();
    }
	
    public void postSwap() {
	alpha.resume();
    }
}
