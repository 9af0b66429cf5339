/*
 * Runs a native scoring routine on a worker thread and tells the Score window when it returns. The
 * string fields, minimize and the four integers set by cert must be assigned before run starts,
 * because run reads them once and passes each string together with its length. While the routine
 * runs, callback forwards float progress values to the window and javaprint echoes text to
 * standard output. mac supplies the host's first non-empty hardware address, or a fixed six-byte
 * address when none is found.
 */
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class ScoreJava implements Runnable {
	String moleculeCssr ="";    
	String crystalCssr ="";
	String potentialsDat="";
	String resultCssr ="";
	String contacts ="";
	int max_time;
	int minimize;    
	
    Score gui;
    
    public ScoreJava(Score gui) {
        this.gui=gui;
    }

    public void run() {
    	// Each length is String.length(), the count of UTF-16 chars and not of bytes. If cert was
    	// never called, the four trailing integers are still zero.
    	subroutineScore(moleculeCssr,moleculeCssr.length(),
    			potentialsDat,potentialsDat.length(),
    			resultCssr,resultCssr.length(),
    			contacts,contacts.length(),
    			minimize,sumAct,sumMac,sumUid,sumXor);
        // Runs on the same thread, only after the native call returns, so the window is told
        // exactly once per run.
        gui.calculationDone();
    	
    }

	public native void subroutineScore(
	    			String molecule,int moleculeLength,
	    			String potentials,int potentialsLength,
	    			String result, int resultLength,
	    			String contacts, int contactsLength,
	    			int minimize, int sumAct, int sumMac, int sumUid, int sumXor);
	
	public native String getUID();

	public void callback(float value) {
		gui.showState(value);
	}
	
	int sumAct;
	int sumMac;
	int sumUid;
	int sumXor;
    public void cert(int sumMac, int sumAct, int sumUid) {
    	this.sumAct=sumAct;
		this.sumMac=sumMac;
		this.sumUid=sumUid;
    	// Bitwise complement of the XOR of the three stored values; for example 1, 2 and 4 XOR to
    	// 7, and ~7 gives -8.
    	sumXor=~(this.sumMac^this.sumAct^this.sumUid);
    }
    

	public void javaprint(String text) {
		System.out.println(text);		
	}
	
	
  	public byte[] mac()
  	{	
  		// fallback address, returned when no interface reports a hardware address
  		byte mac[]=new byte[6];
  		mac[0]=0;
  		mac[1]=(byte)0xe0;
  		mac[2]=0x4C;
  		mac[3]=(byte)0xc7;
  		mac[4]=0x02;
  		mac[5]=0x69;

  		try {
  			byte[] tmpMacAddr;
  		    Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
  		    // Interfaces are tried in the order the platform enumerates them, so the address
  		    // returned depends on that order. Interfaces with null or empty addresses, such as
  		    // loopback, are passed over.
  		    while (nis.hasMoreElements()) {
  		        NetworkInterface ni = nis.nextElement();
  		                tmpMacAddr = ni.getHardwareAddress();  
  		                if ( tmpMacAddr != null && tmpMacAddr.length != 0 ) {
  		                	return tmpMacAddr;
  		                }
  		    }
  		}
  		catch ( SocketException ex ) {
		  	System.err.println("SocketException:: " + ex.getMessage());
			ex.printStackTrace();
  		}
  		catch ( Exception ex ) {
		  	System.err.println("Exception:: " + ex.getMessage());
			ex.printStackTrace();
  		}
  	    // Reached when no interface had an address or the lookup threw;
  	    // NetworkInterface.getNetworkInterfaces may return null, and the NullPointerException that
  	    // follows is caught by the general handler.
  	    return mac;
  	}
  		
  }
