import java.io.File;

/**
 * Removes the content of a folder.
 */
public class DeleteDirectory {

    /**
     * Deletes everything below directory, sub-folders included; the folder itself stays. Nothing
     * happens when it does not exist.
     */
    static void deleteDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDirectory(file);
            }
            file.delete();
        }
    }
}
