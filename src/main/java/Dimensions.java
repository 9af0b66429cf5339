/**
 * static final int constants are inlined where they are read, so classes using them must be
 * recompiled after a change.
 */
public class Dimensions {
  //these parameters indicate maximal sizes of investigated models
  static final int MAX_ATOMS = 500;
  static final int MAX_MOL = 20;
  static final int MAX_CONTACTS = 12;
  //when loading data from external files, a priori dimensions have to be known
  public static final int MAX_REFLECTIONS = 5000;
  static final int MAX_RESIDUES = 40;
  static final int MAX_SYM = 1000;
  static final int N_BACKGROUND = 7;
  static final int N2 = 113;
}
