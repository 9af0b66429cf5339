/*
 * Keeps the list of potential files shown in a combo box: two fixed example files, then user-added
 * paths, with the "My own potentials" entry kept at the end. init copies the list into the box.
 * Choosing that last entry in actionPerformed opens a file chooser and inserts the picked path
 * just before it, and addItem does the same for a given path. After each insertion the whole list
 * is rewritten to a history file under a fixed directory. fortranPotentials maps four named
 * potential sets to numeric codes.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;

public class PotentialsChooser extends DefaultComboBoxModel {

    /**
     * Index where the duplicate search starts, so the search skips the two example files.
     */
    public static final int specialPotentials = 2;
    /**
     * Fixed capacity of 200 entries, which bounds how many paths can be added.
     */
    public String[] potentialFiles = new String[200];
    public int potentialFilesCount;
    File configurationFile = null;
    Component parent = null;
    JComboBox potentialsComboBox = null;
    int selectedIndex = -1;

    public PotentialsChooser() {

        potentialFiles[0] = new String("./examples/FlexCrystPotential.fcp");
        potentialFiles[1] = new String("./examples/FlexCrystPotential.dat");
        potentialFiles[2] = new String("My own potentials");


        // Only creates a File object; nothing is read from or written to disk here.
        new File("C:/FlexCrystGui/.FlexCryst/potentialFiles");
        potentialFilesCount = 3;
    }

    public void init(JComboBox aComboBox) {
        int i;
        String s;

        this.potentialsComboBox = aComboBox;
        for (i = 0; i < potentialFilesCount; i++) {
            s = potentialFiles[i];
            aComboBox.insertItemAt(s, i);
        }
        aComboBox.setSelectedItem(potentialFiles[0]);
    }

    /**
     * Counts the entries before the trailing "My own potentials" one.
     */
    public int getPotentialFilesCount() {
        return potentialFilesCount - 1;
    }

    public void addItem(String selected) {

        int i;
        FileOutputStream streamFile;
        PrintWriter writer;
        boolean found = false;

        for (i = specialPotentials; i < potentialFilesCount; i++) {
            if (potentialFiles[i].equals(selected)) {
                potentialsComboBox.setSelectedItem(selected);
                found = true;
                break;
            }
        }
        if (!found) { // insert right after selection
            // Overwrites the marker slot with the new path and puts the marker one slot later.
            // Example: with count 3, [fcp, dat, My own] becomes [fcp, dat, path, My own] and count
            // becomes 4.
            potentialFiles[potentialFilesCount - 1] = selected;
            potentialsComboBox.insertItemAt(selected, potentialFilesCount - 1);
            potentialFiles[potentialFilesCount] = "My own potentials";
            potentialFilesCount++;

            // save history of selections
            try {
                configurationFile = new File("C:/FlexCrystGui/.FlexCryst");
                if (!configurationFile.exists()) {
                    System.out.println("Create directory .FlexCryst");
                    new File("C:/FlexCrystGui/.FlexCryst").mkdir();
                }
                // Rewrites the whole history each time; a failure is only printed, and the list in
                // memory keeps the new entry.
                streamFile = new FileOutputStream("C:/FlexCrystGui/.FlexCryst/potentialFiles");
                writer = new PrintWriter(streamFile);
                for (i = 0; i < potentialFilesCount; i++) {
                    writer.println(potentialFiles[i]);
                }
                writer.close();
            } catch (Exception e) {
                System.err.println("Exception: " + e);
            }
            potentialsComboBox.setSelectedItem(selected);

        } // end if
    }

    public void actionPerformed(ActionEvent evt) {
        String newSelection;
        JFileChooser fc;
        FileOutputStream streamFile;
        PrintWriter writer;

        // The first event after construction is ignored and only sets selectedIndex, which stays
        // at 0 from then on.
        if (selectedIndex < 0) {
            selectedIndex = 0;
            return;
        }
        JComboBox cb = (JComboBox) evt.getSource();

        newSelection = (String) cb.getSelectedItem();

        //our task only, if "my own" found
        String selected;
        int i;
        if (newSelection.equals("My own potentials")) {
            fc = new JFileChooser();
            int returnVal = fc.showDialog(parent, "Attach");
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                selected = fc.getSelectedFile().getPath();
                for (i = specialPotentials; i < potentialFilesCount; i++) {
                    if (potentialFiles[i].equals(selected)) {
                        cb.setSelectedItem(selected);
                        return;
                    }
                }//end for all "mine"
                // Relies on the selected index being the marker's index, so the path takes the
                // marker's slot and the marker moves one place down.
                potentialFiles[cb.getSelectedIndex()] = selected;
                cb.insertItemAt(selected, cb.getSelectedIndex());
                potentialFiles[potentialFilesCount] = "My own potentials";
                potentialFilesCount++;

                // save history of selections
                try {
                    configurationFile = new File("C:/FlexCrystGui/.FlexCryst");
                    if (!configurationFile.exists()) {
                        System.out.println("Create directory .FlexCryst");
                        new File("C:/FlexCrystGui/.FlexCryst").mkdir();
                    }
                    streamFile = new FileOutputStream("C:/FlexCrystGui/.FlexCryst/potentialFiles");
                    writer = new PrintWriter(streamFile);
                    for (i = 0; i < potentialFilesCount; i++) {
                        writer.println(potentialFiles[i]);
                    }
                    writer.close();
                } catch (Exception e) {
                    System.err.println("Exception: " + e);
                }
                cb.setSelectedItem(selected);
            } // end if approve
        } // end if "select your own"
    }

    /**
     * Any other name, such as a file path, is returned unchanged.
     */
    public String fortranPotentials(String name) {

        if (name.equals("Marlow 2010")) {
            return "1";
        } else if (name.equals("Filipini 1997")) {
            return "2";
        } else if (name.equals("Marlow 2005")) {
            return "3";
        } else if (name.equals("Marlow 2013")) {
            return "4";
        } else {
            return name;
        }

    }
}
