import java.awt.Graphics2D;

import javax.swing.JPanel;

// Base panel for graphics surfaces

public abstract class GraphicsSurface extends JPanel implements Runnable {

  // variables
  public Thread thread;
  protected long sleepAmount;

  // starts a thread with minimal priority
  public void startGraphicsSurface() {
	// Each call starts a new thread that only requests a repaint and then ends.
	thread=new Thread(this);
	thread.setPriority(Thread.MIN_PRIORITY);
	thread.setName("xy");
	thread.start();
    }

  // repaints the surface
  public void run() {
    repaint();
    }

  // draws the graphics

  public abstract void drawGraphics(Graphics2D g2, int border, int width, int height, String[][] filenames);
  }
