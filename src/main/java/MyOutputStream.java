import java.io.OutputStream;

import javax.swing.JTextArea;

class MyOutputStream extends OutputStream {

	JTextArea outputArea;
	  
	public MyOutputStream(JTextArea outputArea){
	  this.outputArea=outputArea;
	}
	  
	/**
	 * Single bytes are appended at once.
	 */
	public void write(int b){
	  byte[] bs = {(byte)b};
	  outputArea.append(new String(bs));
	}

	/**
	 * A PrintStream hands over whole encoded characters here, so they are decoded together.
	 */
	public void write(byte[] b, int off, int len){
	  outputArea.append(new String(b, off, len));
	}
}
