import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Version {
	public static String getBuild(){
		return "Aug 2020";
	}
	
	/**
	 * Reads the current local time on each call and formats it as year/month/day, two spaces, then
	 * 24-hour time.
	 */
	public static String getDate(){
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd  HH:mm"); // date and time format
		LocalDateTime time = LocalDateTime.now(); // Store the current local date and time in an object
		return dtf.format(time); // Convert the local time to a string of date-time
	}
	
}
