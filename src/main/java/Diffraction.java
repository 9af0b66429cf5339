/*
 * Holds one diffraction pattern as angle and intensity pairs over an angle range, and scores how
 * far two patterns differ. calcAntiderivative turns a pattern into a cumulative curve scaled to
 * end at 1. compare_diagrams passes two patterns on the same grid straight to sInt; otherwise it
 * first merges both onto shared angles inside their overlap and rescales them. Each constructor
 * except the empty one allocates one slot beyond numberOfValues, and compare_diagrams writes a
 * 360-degree marker there, so that slot must exist before comparing.
 */
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

public class Diffraction {
  
  
  public static final int NORMALIZE_TO_MAXIMUM = 1;
  public static final int NORMALIZE_INTEGRAL = 2;
  
  public String title;
  public int numberOfValues;
  
  private float minimalAngle, maximalAngle;
  /**
   * Angle step, set only by the five-argument constructor and 0 otherwise; compare_diagrams treats
   * equal step, range and count as the same grid.
   */
  private float delta;
  
  DataPair[] dataPairs = null;
  
  public float sum;
  // Constructors
  
  public Diffraction (String title, int size, float minAngle, float maxAngle, 
      float angle[], float values[]) {
    this.title = title;
    this.numberOfValues = size;
    this.minimalAngle = minAngle;
    this.maximalAngle = maxAngle;
    // One slot more than numberOfValues, for the 360-degree end marker written in
    // compare_diagrams.
    dataPairs = new DataPair[numberOfValues+1];
    for (int i=0; i < numberOfValues; i++) 
      dataPairs[i] = new DataPair (angle[i], values[i]);
    dataPairs[numberOfValues] = new DataPair();
  }

  /**
   * Every slot, the spare one included, gets a fresh DataPair so callers can set angle and
   * intensity in place, as calcAntiderivative and compare_diagrams do.
   */
  Diffraction (String title, int size, float minAngle, float maxAngle, float delta) {
    this.title = title;
    this.numberOfValues = size;
    this.minimalAngle = minAngle;
    this.maximalAngle = maxAngle;
    this.delta = delta;
    dataPairs = new DataPair[numberOfValues+1];
    for (int i=0; i <= numberOfValues; i++)
      dataPairs[i] = new DataPair();
  }
  Diffraction(ArrayList<DataPair> newData) {
    // As in the other constructors, the array has a spare slot for the end marker. newData must
    // be non-empty and sorted by angle, because the range is read from its first and last
    // entries. delta stays 0.
    dataPairs = new DataPair[newData.size()+1];
    dataPairs[newData.size()] = new DataPair();
    title = "";
    minimalAngle = newData.get(0).angle;
    maximalAngle = newData.get(newData.size()-1).angle;
    numberOfValues = newData.size();
    for (int i = 0; i < newData.size(); i++)
      dataPairs[i] = newData.get(i);
  }
  
  public Diffraction() {
  }
  
  /**
   * Calculate antiderivative (integral) of an XRD pattern stored in this class
   */
  public Diffraction calcAntiderivative() {
    Diffraction diffOut = new Diffraction(this.title,this.numberOfValues,this.minimalAngle,this.maximalAngle,this.delta);
    diffOut.dataPairs[0].angle = this.dataPairs[0].angle;
    diffOut.dataPairs[0].intensity = this.dataPairs[0].intensity;
    for (int i=1; i<numberOfValues; i++) {
      diffOut.dataPairs[i].angle = this.dataPairs[i].angle;
      diffOut.dataPairs[i].intensity = this.dataPairs[i].intensity + diffOut.dataPairs[i-1].intensity;
    }
    for (int i=0; i<numberOfValues; i++) {
      // The running sum turns 1, 2, 3 into 1, 3, 6, and this division gives 1/6, 0.5, 1. The
      // divisor is reread on each pass but changes only on the last pass, where it divides itself
      // to 1. A total of 0 gives NaN or infinite values.
      diffOut.dataPairs[i].intensity = diffOut.dataPairs[i].intensity / diffOut.dataPairs[numberOfValues-1].intensity;
    }
    return diffOut;
  }

  public void save() {
    String fileName = this.title;
    FileOutputStream outputStream = null;
    try {
      // The title is used as the file path; if the file cannot be opened, the error goes to stderr
      // and nothing is written.
      outputStream = new FileOutputStream(fileName);
    } catch (FileNotFoundException e) {
      System.err.println(e);
      return;
    }
    PrintStream printStream = new PrintStream(outputStream);
    for (int k=0; k<this.numberOfValues; k++)
      printStream.println(this.dataPairs[k].angle+" "+this.dataPairs[k].intensity);
  }
  
  public static float compare_diagrams(Diffraction diff_1, Diffraction diff_2) {
    float result;
    // Same step, range and count means the points line up index by index, so no merge is needed.
    if ( diff_1.delta == diff_2.delta && diff_1.minimalAngle == diff_2.minimalAngle && 
    diff_1.maximalAngle == diff_2.maximalAngle && diff_1.numberOfValues == diff_2.numberOfValues ) {
      result = sInt( diff_1, diff_2);
    }
    else {
      float minimalAngle = Float.max ( diff_1.minimalAngle, diff_2.minimalAngle );
      float maximalAngle = Float.min ( diff_1.maximalAngle, diff_2.maximalAngle );
      // Each pass consumes at most one point from one input, so n1 + n2 bounds both the passes and
      // the merged length.
      int numberOfValues = diff_1.numberOfValues + diff_2.numberOfValues;
      Diffraction diff_1_int = new Diffraction( diff_1.title, numberOfValues, minimalAngle, maximalAngle, diff_1.delta );
      Diffraction diff_2_int = new Diffraction( diff_2.title, numberOfValues, minimalAngle, maximalAngle, diff_2.delta );

      float angle, angle_1, angle_2, integral_1 = 0, integral_2 = 0;
      int index_1 = 0, index_2 = 0, size = -1;
      // End markers: once one pattern's points are used up, its current angle reads 360, so only
      // the other pattern advances. This writes into the spare slots of the inputs.
      diff_1.dataPairs[ diff_1.numberOfValues ].angle = 360.0f;
      diff_2.dataPairs[ diff_2.numberOfValues ].angle = 360.0f;

      for (int i = 0; i < numberOfValues; i++) {
        angle_1 = diff_1.dataPairs[index_1].angle;
        angle_2 = diff_2.dataPairs[index_2].angle;
        // Once both current angles pass maximalAngle, nothing advances and the remaining passes do
        // nothing.
        if ( ! (Float.min(angle_1,angle_2) > maximalAngle) ) {
          if ( Float.min(angle_1,angle_2) >= minimalAngle ) {
            size++;
            // Each merged step holds each pattern's latest intensity, and 0 before that pattern's
            // first point. Example: angles 10, 20 and 15, 20 merge to 10, 15, 20, 20. On a tie
            // diff_2 moves first, and diff_1 moves on the next pass.
            if ( angle_1 < angle_2 ) {
              integral_1 = diff_1.dataPairs[index_1].intensity;
              angle = angle_1; index_1++;
            }
            else {
              integral_2 = diff_2.dataPairs[index_2].intensity;
              angle = angle_2; index_2++;
            }
            diff_1_int.dataPairs[size].angle = angle;
            diff_2_int.dataPairs[size].angle = angle;
            diff_1_int.dataPairs[size].intensity = integral_1;
            diff_2_int.dataPairs[size].intensity = integral_2;
          }
          else if ( angle_1 < angle_2 ) {
            index_1++;
          }
          else {
            index_2++;
          }
        }
      }
      // Last merged values. If no angle fell inside the overlap, size is still -1 and this index
      // throws.
      float norm_1 = diff_1_int.dataPairs[ size ].intensity;
      float norm_2 = diff_2_int.dataPairs[ size ].intensity;
      size++;
      diff_1_int.numberOfValues = size;
      diff_2_int.numberOfValues = size;

      // Scales each merged curve so its last value is 1, as calcAntiderivative leaves it. A last
      // value of 0 gives NaN or infinite values.
      if ( norm_1 != 1.0 )
      {
        for (int i = 0; i < size; i++)
          diff_1_int.dataPairs[i].intensity = diff_1_int.dataPairs[i].intensity / norm_1;
      }
      if ( norm_2 != 1.0 )
      {
        for (int i = 0; i < size; i++)
          diff_2_int.dataPairs[i].intensity = diff_2_int.dataPairs[i].intensity / norm_2;
      }
      result = sInt( diff_1_int, diff_2_int);
    }
    return result;
  }
  
  /**
   * The first loop sums |ref - sim| over indices 0 to n-2, because r is added one pass late. The
   * second loop keeps adding to that sum without resetting it, with sim shifted by a correction
   * that moves meanError toward ref after each point. The total is divided by n. Example: ref 0,
   * 0.5, 1 and sim 0, 0.3, 1 give a first sum of 0.2, then add 0 and 0.2, so the result is 0.4/3.
   */
  public static float sInt (Diffraction sim_diff, Diffraction ref_diff) {
    float func;
    float r = ref_diff.dataPairs[0].intensity - sim_diff.dataPairs[0].intensity;
    func = 0;
    for (int i = 1; i < ref_diff.numberOfValues; i++) {
      func = func + Math.abs( r );
      r = ref_diff.dataPairs[i].intensity - sim_diff.dataPairs[i].intensity;
    }
    float meanError = func / ref_diff.numberOfValues;
    float correction = 0;
    r = ref_diff.dataPairs[0].intensity - sim_diff.dataPairs[0].intensity;
    for (int i = 1; i < ref_diff.numberOfValues; i++) {
      func = func + Math.abs( r );
      float simIntensity = sim_diff.dataPairs[i].intensity + correction;
      r = ref_diff.dataPairs[i].intensity - simIntensity;
      if ( r > 0 ) {
        correction = correction + meanError;
      }
      else {
        correction = correction - meanError;
      }
    }
    func = func / ref_diff.numberOfValues;
    return func;
  }

  public static void print_diffraction( String s, Diffraction diff ) {
    System.err.println("********** "+s+" **********");
    System.err.println("n_values:    "+diff.numberOfValues);
    System.err.println("min_angle:    "+diff.minimalAngle);
    System.err.println("max_angle:    "+diff.maximalAngle);
    for (int i=0; i<diff.numberOfValues; i++)
      System.err.println( "     angle, intensity: "+i+"  "+diff.dataPairs[i].angle + " "+diff.dataPairs[i].intensity );
    System.err.println("********** end of diffraction **********");
  }

}
