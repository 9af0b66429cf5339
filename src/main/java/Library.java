/**
 * Returns the text after a name's last dot, or the whole name when it has none.
 */
class Library {

    static String getFileExtension(String name) {
	    int lastPoint = name.lastIndexOf('.');
	    return name.substring(lastPoint+1);
	}

}
