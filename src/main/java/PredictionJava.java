import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class PredictionJava implements Runnable {
	
	int max_time;
	int rounds;
	String moleculeCssr = "";
	String crystalCssr = "";
	String potentialsDat = "";
	Prediction gui;
	
	int act, macSum, uid, check, coverage;
	
	public PredictionJava(Prediction gui){
		this.gui = gui;
	}
	
	/**
	 * Blocks until the C run ends, then tells the GUI it is done. Fields and cert() values must be
	 * set before the thread starts.
	 */
	public void run() {
		subroutinePrediction(max_time, rounds,
													moleculeCssr, moleculeCssr.length(),
													crystalCssr, crystalCssr.length(),
													potentialsDat, potentialsDat.length(),
													act, macSum, uid,
													check, coverage);
		gui.calculationDone();
    }
	
	/**
	 * check is the bitwise NOT of the XOR of the three sums. For example, 1, 2 and 4 give 7, so
	 * check is -8.
	 */
	public void cert(int sumMac, int sumAct, int sumUid) {
		act = sumAct; 
		macSum = sumMac; 
		uid = sumUid;
		check = ~(sumMac ^ sumAct ^ sumUid);
	}

	/**
	 * The aim of the subroutinePrediction method is to start the prediction
	 * program which itself is written in C.<BR>
	 * During the run the prediction program calls the callback method
	 * where new results are sent from the C part to the Java part. If this
	 * happens the callback method is called and the new state is shown.
	 *
	 * @param max_time contains the maximum number of cpu seconds the calculation should run.
	 * @param rounds contains number of crystals the algorithm starts with.
	 * @param moleculeCssr contains the data read from the molecule.cssr file
	 * @param moleculeCssrLength contains the length of the data read from the molecule.cssr file
	 * @param crystalCssr contains the data read from the crystal.cssr file
	 * @param crystalCssrLength contains the length of the data read from the crystal.cssr file
	 * @param potentialsDat contains the data read from the potentials.dat file
	 * @param potentialsDatLength contains the length of the data read from the potentials.dat file
	 */
	public native void subroutinePrediction(int max_time,
									int rounds,
									String moleculeCssr,
									int moleculeCssrLength,
									String crystalCssr,
									int crystalCssrLength,
									String potentialsDat,
									int potentialsDatLength,
                	int act,
                	int macSum,
                	int uid,
                	int check,
                	int coverage
  ); 
	
	public native String getUID();

  public class OrthogonalMatrix {
    
    public OrthogonalMatrix(){
    }
  }

  /**
   * Gets the addresses of all usual Network Interface Card's (NIC).
   * This method loops through all NICs and if the address of this NIC is available then the address is used.
   * If no address is found a default address is used.
   * @return the MAC address of a network card (if it exists)
   */
  public byte[] mac(){
    // Fixed fallback returned when no interface yields a hardware address or when enumeration
    // throws.
    byte[] macAddr = new byte[] {(byte)0x00, (byte)0xe0, 0x4c, (byte)0xc7, 0x02, 0x69};
    byte[] tmpMacAddr = null;
    Enumeration nis;
    NetworkInterface ni;
    try {
      nis = NetworkInterface.getNetworkInterfaces();
      // The first interface in enumeration order with a non-empty hardware address wins.
      do {
        if (!nis.hasMoreElements()) {
          return macAddr;
        }
        ni = (NetworkInterface) nis.nextElement();
        tmpMacAddr = ni.getHardwareAddress();
      } while ((tmpMacAddr == null) || (tmpMacAddr.length == 0));
      return tmpMacAddr;
    } catch (SocketException ex) {
      System.err.println("SocketException:: " + ex.getMessage());
      ex.printStackTrace();
      return macAddr;
    } catch (Exception ex) {
      System.err.println("Exception:: " + ex.getMessage());
      ex.printStackTrace();
      return macAddr;
    }
  }
  
		/**
	 * Callback method. Called from within the subroutinePrediction routine.
	 *
	 */
	public synchronized void callback(float value) {
		gui.showState(value);
	}

	/**
			* Special method to print out Java messages from within C
			* (DON'T ERASE THIS !)
			*/
		public void javaprint(String s){
			System.out.println(s);
			// Flushing makes each message show at once even when standard output is buffered.
			System.out.flush();
	}
}
