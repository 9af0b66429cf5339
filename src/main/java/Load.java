/**
 * Load the native library.
 */
public class Load {

    /**
     * Loads the native library from the lib folder under the working directory and returns the
     * path separator it used. A non-64-bit build exits with status 20. Any OS other than Linux or
     * Windows throws UnsatisfiedLinkError.
     */
    public static String loadLibrary(String pwd) {

	String separator = null;

	if ( !FlexCryst.BIT64 ) {
	    System.err.println("Error: 32 bit versions not furthermore supported.");
	    System.exit(20);
	}
	else {
	    String library = null;
	    if (System.getProperty("os.name").equals("Linux")) {
		library = FlexCryst.NATIVE_SO;
		separator = "/";
	    }
	    else if (System.getProperty("os.name").startsWith("Windows")) {
		separator = "\\";
		library = "FlexCrystNative.dll";
		System.err.println(pwd);
		System.err.println(System.getProperty("java.library.path"));
	    }
	    else {
		throw new UnsatisfiedLinkError("Error: no native library for " + System.getProperty("os.name") + ", only for Linux and Windows.");
	    }

        String libraryPath= System.getProperty("user.dir")+separator+"lib";
        System.setProperty("java.library.path",libraryPath);
        // System.load takes the absolute path built here, so loading does not depend on the
        // java.library.path value set above.
        System.load(libraryPath +separator+library);
	}
	return separator;
    }

}
