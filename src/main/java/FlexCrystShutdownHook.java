/**
 * Thread whose run only prints a start message to standard error.
 */
public class FlexCrystShutdownHook extends Thread {

    @Override
    public void run() {
        System.err.println("Hook FlexCrystShutdownHook thread started");

    }

}
