/**
 * Prints a completion banner and the initial, final and elapsed times, once to standard output and
 * once to standard error, then ends the JVM with status 0 when DISPLAY is false. Elapsed
 * milliseconds are formatted as a GMT date with HH:mm:ss, so whole days drop out: 90061000 ms
 * prints 01:01:01.
 */
public class ThreadDone{
	void message(String name, long time_initial, boolean DISPLAY) {
		System.out.println("--------------------- "+name+": calculation done ---------------------");
		//get Date/time parser
		java.text.SimpleDateFormat dateFormat1 = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		java.text.SimpleDateFormat dateFormat2 = new java.text.SimpleDateFormat("HH:mm:ss");
		java.util.TimeZone timeZone = java.util.TimeZone.getTimeZone("GMT");
		dateFormat2.setTimeZone(timeZone); // elapsed time is formatted as a duration, without zone offset
		
		long time_final = System.currentTimeMillis();
		long time_elapsed = time_final - time_initial; // in milliseconds
		
		System.out.println("initial time: "+dateFormat1.format(new java.util.Date(time_initial)));
		System.out.println("final   time: "+dateFormat1.format(new java.util.Date(time_final)));
		System.out.println("elapsed time: "+dateFormat2.format(new java.util.Date(time_elapsed)));
		
		System.err.println("--------------------- "+name+": calculation done ---------------------");
		System.err.println("initial time: "+dateFormat1.format(new java.util.Date(time_initial)));
		System.err.println("final   time: "+dateFormat1.format(new java.util.Date(time_final)));
		System.err.println("elapsed time: "+dateFormat2.format(new java.util.Date(time_elapsed)));
		
		if (!DISPLAY) {System.out.println("ThreadDone: System.exit(0) reached"); System.exit(0);}
	}
}
