/*
 * Builds a Swing panel that converts a molecule file from one format to another, with the formats
 * chosen by file extension, and shows all System.out text in the panel's text area. The
 * constructor lays out the widgets and puts the menu bar on the shared frame when there is one. It
 * then redirects standard output, so println calls from anywhere in the program appear in the
 * panel. The Convert button reads the input path. It then either moves the CSSR file found under
 * FlexCryst.TMP_PATH onto the output path, or passes the molecules to MoleculeWriter for any other
 * output format. The menu items return to the main program, quit, or open help.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Convert extends JPanel {

    /**
     * The parent program object: its frame gets the title and menu bar, and its back() is called
     * from the menu.
     */
    private FlexCryst flexCryst;
    private JFrame frame;
    private MyOutputStream outputStream;

    public Convert(FlexCryst flexCryst, Dimension dim, String options, JMenu helpMenu) {
        super();
        this.flexCryst = flexCryst;
        // frame may be null, in which case the title and menu bar steps are skipped and the panel
        // still works.
        frame = flexCryst.frame;
        if (frame != null) {
            frame.setTitle("FlexCryst - Convert, Version " + Version.getBuild());
        }
        // This must run before the menu bar is installed and before the stream is built, because
        // both use fields it creates. If it ran later, setJMenuBar would receive null and the
        // stream's first write would fail.
        initComponents();
        if (frame != null) {
            frame.getRootPane().setJMenuBar(menuBar);
        }
        // The width is fixed at 600 to match the absolute bounds used in initComponents; only the
        // height follows dim.
        this.setSize(600, (int) dim.getHeight());
        outputStream = new MyOutputStream(outputArea);
        // This replaces the standard output of the whole process, not only this panel's, and it
        // stays redirected after the user goes back.
        System.setOut(new PrintStream(outputStream));
    }

    /**
     * Adapts the text area to an OutputStream so that it can back a PrintStream.
     */
    class MyOutputStream extends OutputStream {

        JTextArea outputArea;

        public MyOutputStream(JTextArea outputArea) {
            this.outputArea = outputArea;
        }

        @Override
        public void write(int value) {
            // Each byte becomes its own one-character string in the platform charset and is
            // appended at once, so printed text appears in the area as it is written.
            byte[] bytes = new byte[1];
            bytes[0] = (byte) value;
            outputArea.append(new String(bytes));
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        back = new JMenuItem();
        quit = new JMenuItem();
        help = new JMenuItem();
        titleLabel = new JLabel();
        outputPane = new JScrollPane();
        outputArea = new JTextArea();
        extensionLabel = new JLabel();
        inputLabel = new JLabel();
        inputFormatsLabel = new JLabel();
        inputFileTextField = new JTextField();
        inputFileFinderButton = new JButton();
        outputFileLabel = new JLabel();
        outputFormatsLabel = new JLabel();
        outputFileTextField = new JTextField();
        outputFileFinderButton = new JButton();
        runButton = new JButton();

        fileMenu.setText("MainMenu");
        back.setText("Back to FlexCryst");
        back.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        backActionPerformed(evt);
                    }
                });

        fileMenu.add(back);

        quit.setText("Quit");
        quit.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        quitActionPerformed(evt);
                    }
                });

        fileMenu.add(quit);

        help.setText("Help");
        help.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        helpActionPerformed(evt);
                    }
                });

        fileMenu.add(help);

        menuBar.add(fileMenu);

        // With a null layout, every component below needs explicit setBounds; the coordinates
        // assume the 600-pixel width set in the constructor.
        setLayout(null);

        titleLabel.setFont(new Font("Dialog", Font.BOLD, 24));
        titleLabel.setText("Format conversion");
        add(titleLabel);
        titleLabel.setBounds(160, 20, 260, 60);

        outputArea.setColumns(20);
        outputArea.setRows(5);
        outputPane.setViewportView(outputArea);

        add(outputPane);
        // The log area fills y 410 to 600, below the Convert button at y 320.
        outputPane.setBounds(20, 410, 540, 190);

        extensionLabel.setText("The types of the files are taken from the file extensions");
        add(extensionLabel);
        extensionLabel.setBounds(10, 100, 420, 20);

        inputLabel.setText("Input file");
        add(inputLabel);
        inputLabel.setBounds(90, 160, 70, 15);

        inputFormatsLabel.setFont(new Font("Dialog", Font.ITALIC, 12));
        inputFormatsLabel.setText("(*.cif, *.cssr, *.mol2, *.pdb, *.poly)");
        add(inputFormatsLabel);
        inputFormatsLabel.setBounds(20, 175, 240, 15);

        // The default paths are relative, so they resolve against the directory the program was
        // started from.
        inputFileTextField.setText("./examples/benzene.cif");
        add(inputFileTextField);
        inputFileTextField.setBounds(270, 160, 260, 30);

        inputFileFinderButton.setText("...");
        inputFileFinderButton.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        inputFileFinderButtonActionPerformed(evt);
                    }
                });

        add(inputFileFinderButton);
        inputFileFinderButton.setBounds(530, 160, 30, 30);

        outputFileLabel.setText("Output file");
        add(outputFileLabel);
        outputFileLabel.setBounds(90, 220, 90, 15);

        outputFormatsLabel.setFont(new Font("Dialog", Font.ITALIC, 12));
        outputFormatsLabel.setText("(*.cif, *.cssr, *.mol2, *.pdb, *.poly)");
        add(outputFormatsLabel);
        outputFormatsLabel.setBounds(20, 235, 240, 15);

        outputFileTextField.setText("./examples/output/convert.mol2");
        add(outputFileTextField);
        outputFileTextField.setBounds(270, 220, 260, 30);

        outputFileFinderButton.setText("...");
        outputFileFinderButton.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        outputFileFinderButtonActionPerformed(evt);
                    }
                });

        add(outputFileFinderButton);
        outputFileFinderButton.setBounds(530, 220, 30, 30);

        runButton.setBackground(new Color(0, 204, 51));
        runButton.setText("Convert");
        runButton.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        runButtonActionPerformed(evt);
                    }
                });

        add(runButton);
        runButton.setBounds(220, 320, 98, 25);

    }

    private void backActionPerformed(ActionEvent evt) {                                             
        System.out.println("Back to FlexCryst");
        flexCryst.back();
    }                                            

    private void quitActionPerformed(ActionEvent evt) {                                             
        // Ends the whole JVM with status 0, not only this panel.
        System.exit(0);
    }                                            

    private void outputFileFinderButtonActionPerformed(ActionEvent evt) {                                                       
        JFileChooser fc = new JFileChooser();
        int returnVal = fc.showDialog(this, "Attach");
        // Cancel or an error leaves the text field unchanged; only an approved choice replaces the
        // path.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            outputFileTextField.setText(file.getPath());
        }
    }

    private void inputFileFinderButtonActionPerformed(ActionEvent evt) {

        JFileChooser fc = new JFileChooser();

        int returnVal = fc.showDialog(this, "Attach");

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            inputFileTextField.setText(file.getPath());
        }
    }

    /**
     * Returns the text after the last dot. For example, "data/x.cif" gives "cif". With no dot,
     * lastIndexOf gives -1 and the whole name comes back. A dot in a directory name, as in
     * "./examples/benzene", yields "/examples/benzene".
     */
    public String getFileExtension(String name) {
        int lastPoint = name.lastIndexOf('.');
        return name.substring(lastPoint + 1);
    }

    private void runButtonActionPerformed(ActionEvent evt) {
        ArrayList<Molecule> molecules = null;
        MoleculeReader moleculeReader = new MoleculeReader();

        // The output file is deleted and recreated empty before any reading, so a run that fails
        // later leaves an empty file where an earlier result was.
        File file = new File(outputFileTextField.getText());
        file.delete();
        try {
            file.createNewFile();
        } catch (IOException ex) {
            // A failure here is only logged; the conversion still goes on.
            Logger.getLogger(Score.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Takes "cif" and "CIF", the spellings MoleculeReader reads.
        if (getFileExtension(inputFileTextField.getText()).matches("cif|CIF") &&
                getFileExtension(outputFileTextField.getText()).equals("cssr")) {

            // CIF to CSSR
            int result = 0;
            String filename = inputFileTextField.getText();
            // Reads the input frame by frame on the same file name until readOneMolecule returns
            // 0. An IOException on any pass ends the run before the move and without the done
            // message.
            do {
                try {
                    result = moleculeReader.readOneMolecule(filename);
                } catch (IOException ex) {
                    Logger.getLogger(Convert.class.getName()).log(Level.SEVERE, null, ex);
                    System.out.println("ERROR: cannot read " + filename + "; e = " + ex);
                    return;
                }
            } while (result != 0); // more frames available
            // The result is taken from this fixed name under TMP_PATH and moved over the empty
            // file created above.
            String cssrFileName = FlexCryst.TMP_PATH +
                    "FlexCrystMolecule.cssr";
            try {
                Files.move(new File(cssrFileName).toPath(), new File(outputFileTextField.getText()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                System.out.println("ERROR: cannot write " + outputFileTextField.getText() + "; e = " + ex);
                return;
            }

        } else {
            // Only non-CIF input reaches this branch. CSSR output is detected with
            // endsWith(".cssr"), so "x.CSSR" goes to the writer branch instead. This path uses the
            // four-argument read and moves the same temporary CSSR file.
            if (outputFileTextField.getText().endsWith(".cssr")) {
                molecules = moleculeReader.read(inputFileTextField.getText(), false, false, false);
                try {
                    Files.move(new File(FlexCryst.TMP_PATH + "FlexCrystMolecule.cssr").toPath(),
                            new File(outputFileTextField.getText()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ex) {
                    System.out.println("ERROR: cannot write " + outputFileTextField.getText() + "; e = " + ex);
                    return;
                }
            } else {
                // All other output formats go through MoleculeWriter with the output name. The
                // reader and the writer report their own errors.
                molecules = moleculeReader.read(inputFileTextField.getText(), false, false);
                MoleculeWriter moleculeWriter = new MoleculeWriter();
                // A null molecule list, or a false return from write, ends the run without the
                // done message.
                if (molecules == null || !moleculeWriter.write(molecules, outputFileTextField.getText())) {
                    return;
                }
            }
        }
        // Reached only when a branch completes. The message goes to the panel through the
        // redirected System.out and also to the unredirected error stream.
        System.out.println("Conversion done.");
        System.err.println("Conversion done.");
    }

    private void helpActionPerformed(ActionEvent evt) {
        // MainMenu doesn't work anymore
        System.err.println("INFO: MainMenu not working further more.");
        System.out.println("INFO: MainMenu not working further more.");
        // Builds the help window for ConvertHelpText.html, the same page ConvertHelp opens.
        new HelperContents("FlexCryst-Convert", "ConvertHelpText.html");
    }

    /**
     * The widget fields are created in initComponents and stay null until the constructor calls
     * it.
     */
    private JMenuItem back;
    private JMenu fileMenu;
    private JMenuItem help;
    private JButton inputFileFinderButton;
    private JTextField inputFileTextField;
    private JLabel inputLabel;
    private JLabel titleLabel;
    private JLabel extensionLabel;
    private JLabel inputFormatsLabel;
    private JLabel outputFormatsLabel;
    private JMenuBar menuBar;
    private JTextArea outputArea;
    private JButton outputFileFinderButton;
    private JLabel outputFileLabel;
    private JTextField outputFileTextField;
    private JScrollPane outputPane;
    private JMenuItem quit;
    private JButton runButton;
}
