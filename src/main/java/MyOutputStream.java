import java.io.OutputStream;

import javax.swing.JTextArea;

class MyOutputStream extends OutputStream {

	JTextArea outputArea;
	  
	public MyOutputStream(JTextArea outputArea){
	  this.outputArea=outputArea;
	}
	  
	/**
	 * Array writes arrive here one byte at a time, and each is appended at once.
	 */
	public void write(int b){
	  byte[] bs = {(byte)b};
	  outputArea.append(new String(bs));
	}
}
