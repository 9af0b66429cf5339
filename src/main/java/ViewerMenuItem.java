/*
 * Lets a component add its own entries to a menu it is given.
 */
import javax.swing.JMenu;

public interface ViewerMenuItem {
	public void initMenu(JMenu menu);
}
