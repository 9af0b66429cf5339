class DlpolyJava  implements Runnable{
  
  String crystalDescriptionFilename;
  String resultDirectoryFilename;
  private final Dlpoly gui;
  int waterMolecules;
  float concentration;
  
  public DlpolyJava(Dlpoly aDlpoly) {
    gui=aDlpoly;
  }
  
  
  /**
   * The fields must be set before the thread starts. String lengths are passed alongside the names
   * for the native routine. The GUI is notified only after it returns.
   */
  public void run(){
    subroutineBuildField(crystalDescriptionFilename, crystalDescriptionFilename.length(),
            resultDirectoryFilename, resultDirectoryFilename.length(),
            waterMolecules, concentration);
  gui.calculationDone();
  }
  
  
  /**
   * Native routine that creates the DL_POLY input files for the given crystal
   * description in the result directory.
   */
  public native void subroutineBuildField(String crystalDescriptionFilename,int length1,
										String resultDirectoryFilename,int length2,
										int waterMolecules, float concentration);
  
  public void javaprint(String s) {
    System.out.println(s);
  }
  
}
