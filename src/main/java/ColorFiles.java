/*
 * Offers a "Save colors" submenu whose two items write the current colour tables to files in a
 * fixed directory on the C: drive. actionPerformed tells the items apart by their action command.
 * "Atom colors" writes one line per row of AtomColors.colorArrayByName to NameFile. "Molecule
 * colors" writes one line per chain of the molecule from AtomColors.colorArrayByChain to a file
 * named after the chain count. The directory is created when missing, and any failure while saving
 * is printed without stopping the program.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ColorFiles implements ActionListener, ViewerMenuItem {
	Molecule molecule;
	JFrame frame;
	PropertyChange propertyChange;
	JMenu colorItem = new JMenu ("Save colors");
	File configurationFile;
	FileOutputStream fileOutputStream = null;
	PrintWriter printWriter = null;

	/**
	 * Constructor
	 */
	public ColorFiles(final Molecule molecule, JFrame frame, final PropertyChange pc) {
		propertyChange = pc;
		this.molecule = molecule;

	}

	public void initMenu(JMenu menu) {
		menu.add(colorItem);
		guiInit();
	}

	public void actionPerformed (ActionEvent actionEvent) {
		String command = actionEvent.getActionCommand();
		System.out.println("ColorFiles.42: ColorTables action performed, event: " + command);
		if (command.equals("Atom colors")) {
			try {
				configurationFile = new File("C:/FlexCrystGui/.FlexCryst");
				if (!configurationFile.exists()){
					System.out.println("Create directory .FlexCryst");
					// mkdirs also creates any missing parent directories.
					new File("C:/FlexCrystGui/.FlexCryst").mkdirs();
				}
				System.out.println("save file NameColors");
				fileOutputStream = new FileOutputStream("C:/FlexCrystGui/.FlexCryst/NameFile");
				printWriter = new PrintWriter(fileOutputStream);
				for(int i = 0; i < AtomColors.colorArrayByName.length; i++){
					// Each line holds the first three columns of a row, separated by spaces.
					printWriter.println(AtomColors.colorArrayByName[i][0] + " " + AtomColors.colorArrayByName[i][1] + " " + AtomColors.colorArrayByName[i][2]);
				}
				printWriter.close();
			}catch(Exception e) {
				// A failed save is reported and the program goes on.
				System.err.println("Exception: " + e);
			}

		} else if (command.equals("Molecule colors")) {
			System.out.println("Number of molecules = " + molecule.chainNames.size());
			for (int i = 0; i < molecule.chainNames.size(); i++) {
				System.out.println("ColorFiles.46:     " + molecule.chainNames.getName(i));
			}
			try {
				configurationFile = new File("C:/FlexCrystGui/.FlexCryst");
				if (!configurationFile.exists()){
					System.out.println("ColorFiles.72: Create directory .FlexCryst");
					new File("C:/FlexCrystGui/.FlexCryst").mkdirs();
				}
				System.out.println("ColorFiles.75: Save file .FlexCryst/" + molecule.chainNames.size() + "ChainFile");
				// The chain count is part of the file name, e.g. 3 chains give 3ChainFile, so
				// molecules with different chain counts keep separate files.
				fileOutputStream = new FileOutputStream("C:/FlexCrystGui/.FlexCryst/" + molecule.chainNames.size() + "ChainFile");
				printWriter = new PrintWriter(fileOutputStream);
				for(int i = 0; i < molecule.chainNames.size(); i++){
					printWriter.println(AtomColors.colorArrayByChain[i][0] + " " + AtomColors.colorArrayByChain[i][1] + " " + AtomColors.colorArrayByChain[i][2]);
				}
				printWriter.close();
			}catch(Exception e) {
				System.err.println("Exception: " + e);
			}
		}
	}


	/**
	 * Both items send their label as the action command, which actionPerformed compares against.
	 */
	public void guiInit() {
		JMenuItem menuItem = new JMenuItem("Atom colors");
		menuItem.addActionListener(this);
		colorItem.add(menuItem);
		menuItem = new JMenuItem("Molecule colors");
		menuItem.addActionListener(this);
		colorItem.add(menuItem);
	}
}
