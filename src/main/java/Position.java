/**
 * Holds three rotation angles and a three-component translation, all starting at zero.
 */
public class Position {

  Position() {   
    angles = new float[3];
    angles[0]=0;
    angles[1]=0;
    angles[2]=0;
    trans[0]=0;
    trans[1]=0;
    trans[2]=0;
  } // end of constructor

  float[] angles;
  float[] trans=new float[3];
}
