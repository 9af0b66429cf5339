/*
 * Reads a PDB text file block by block and writes each block as a CSSR crystal record into a
 * temporary file, while copying every consumed input line into a second temporary PDB file.
 * readMolecule opens the reader and both output streams. Each pass of its outer loop resets the
 * name and coordinate vectors, takes the cell and space group from a CRYST1 line, collects ATOM
 * and HETATM records as converted coordinates, skips through to END, and prints the cell, the atom
 * count and one line per atom. readLine and the echo steps share the reader and printStream
 * fields, so readMolecule must open them before any read. The method returns null once no further
 * CRYST1, ATOM or HETATM line remains.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class ReadPdb
{
	/**
	 * Only stores the path; no file is opened until readMolecule runs.
	 */
	public ReadPdb(String filename)
	{
	    inputFilename = filename;
	}

	/**
	 * Returns the next input line, or null at end of input; a line read is copied to printStream,
	 * which readMolecule must have opened first. An I/O error ends the JVM with status 0.
	 */
	private String readLine()
	{
		String result = null;
		try
		{
			result = reader.readLine();
			if (result != null) printStream.println(result);
		}
		catch (IOException e)
		{
			System.err.println("Error while reading input file; e = " + e);
			System.exit(0);
		}
		return result;
	}

	/**
	 * Returns the space-group number, the index in Crystal.hermannMauguin, of the matching symbol, or -1 if none
	 * matches. Quotes, parentheses, underscores and spaces are dropped and case is ignored, so "p
	 * 21/c" and "P21/C" compare equal.
	 */
	public int getSpacegroup(String token)
	{
		token = token.replace('\'', ' ');
		token = token.replace('(', ' ');
		token = token.replace(')', ' ');
		token = token.replace('_', ' ');
		token = token.replaceAll(" ", "");

		int sg = -1;
		for (int j = 0; j < Crystal.hermannMauguin.length; j++)
		{
			String tmp = Crystal.hermannMauguin[j].replaceAll(" ", "");
			if (token.equalsIgnoreCase(tmp))
			{
				sg = j;
				break;
			}
		}
		return sg;
	}

	/**
	 * Loops over blocks that end in END and appends one CSSR record per block; its single return
	 * gives null at end of input, after closing the CSSR stream. A missing input file or a read
	 * error ends the JVM with status 0, and malformed numeric fields throw NumberFormatException
	 * from the parse calls.
	 */
	public ArrayList<Molecule> readMolecule()
	{
		// Unit-length edges and right angles apply when no CRYST1 line has been seen, with
		// spacegroup 0 and an empty symbol printed as they are. These values and pe are declared
		// outside the block loop, so a later block without CRYST1 keeps the previous block's cell
		// and space group.
		float a = 1f;
		float b = 1f;
		float c = 1f;
		float alpha = 90f;
		float beta = 90f;
		float gamma = 90f;
		int spacegroup = 0;
		String spacegroupSymbol = "";
    
		// Overwritten on every call; it receives an echo of each input line consumed, both through
		// readLine and through the direct reads below.
		outputFileName = FlexCryst.TMP_PATH + "FlexCrystMoleculePdb.pdb";
		ParallelEpiped pe = new ParallelEpiped(1.0,1.0,1.0,90.0,90.0,90.0);
    
		// make output PDB file PrintStream
		try
		{
			fileOutputStream = new FileOutputStream(outputFileName);
		}
		catch (FileNotFoundException e)
		{
			System.out.println(e);
		}
		printStream = new PrintStream(fileOutputStream);
    
		// make BufferedReader for input PDB file
		try
		{
			fileReader = new FileReader(inputFilename);
		}
		catch (FileNotFoundException e)
		{
			System.err.println("Input file does not exist; e = " + e);
			System.exit(0);
		}
    
		reader = new BufferedReader(fileReader);
    
		String type = "";
		StringTokenizer st = null;

		// make output CSSR file PrintStream
		String cssrFileName = FlexCryst.TMP_PATH + "FlexCrystMoleculePdb.cssr";
		// The CSSR stream stays open across blocks and is closed only when input runs out, at the
		// return below.
		FileOutputStream cssrOutputStream = null;
		try
		{
			cssrOutputStream = new FileOutputStream(cssrFileName);
		}
		catch (FileNotFoundException e)
		{
			System.out.println(e);
		}
		PrintStream cssrPrintStream = new PrintStream(cssrOutputStream);

		do
		{
			// Fresh vectors for each block mean each CSSR record lists only its own block's atoms;
			// vname, vx, vy and vz stay parallel, with index i describing one atom.
			vname = new Vector<String>();
			vx = new Vector<Float>();
			vy = new Vector<Float>();
			vz = new Vector<Float>();
		
			// skip lines until 'CRYST1', 'ATOM' or 'HETATM' token is found
			do
			{
				// A null line means end of input; breaking leaves type unchanged, and the check
				// after this loop then closes the CSSR stream and returns.
				s = readLine();
				if (s == null) break;
				s1 = s.trim();
				if (s1.length() != 0)
				{
					// A blank line keeps the previous type, so it is skipped. The record name fills
					// columns 1-6 and may touch a five-digit serial, as in "HETATM10000".
					st = new StringTokenizer(s.replaceFirst("^HETATM", "HETATM "));
					type = st.nextToken();
				}
			}
			while (!type.equals("CRYST1") && !type.equals("ATOM") && !type.equals("HETATM"));
			if (s == null)
			{
				cssrPrintStream.close();
				return null;
			}
			
			// CRYST1 values are read as whitespace-separated tokens in the order a, b, c, alpha,
			// beta, gamma.
			if (type.equals("CRYST1"))
			{
				a = Float.parseFloat(st.nextToken());
				b = Float.parseFloat(st.nextToken());
				c = Float.parseFloat(st.nextToken());
				alpha = Float.parseFloat(st.nextToken());
				beta = Float.parseFloat(st.nextToken());
				gamma = Float.parseFloat(st.nextToken());
				// The symbol starts at index 55, which is PDB column 56, and is cut to at most 11
				// characters, so it covers columns 56 to 66; a line shorter than 55 characters
				// gives an empty symbol.
				spacegroupSymbol = s.length() >= 55 ? s.substring(55) : "";
				if (spacegroupSymbol.length() >= 11) 
					spacegroupSymbol = spacegroupSymbol.substring(0, 11);
				spacegroupSymbol.trim();
				spacegroup = getSpacegroup(spacegroupSymbol);
				// Worked example: "P 1 21/c 1" becomes "P 21/c", because the pattern removes each
				// " 1" that is followed by a space or by the end, while " 21" stays since its
				// space comes before a 2.
				if (spacegroup < 0) // full symbols such as "P 1 21/c 1"
					spacegroup = getSpacegroup(spacegroupSymbol.replaceAll(" 1(?= |$)", ""));
				// pe is rebuilt from the parsed cell, and both atom loops pass their coordinates
				// through it.
				pe = new ParallelEpiped(a,b,c,alpha,beta,gamma);
				try
				{
					// The line after CRYST1 is read and echoed directly, and its first token
					// becomes type so that the next loop can test it.
					s = reader.readLine();
					printStream.println(s);
				}
				catch (IOException e)
				{
					System.err.println("Error while reading input file; e = " + e);
					System.exit(0);
				}
				st = new StringTokenizer(s.replaceFirst("^HETATM", "HETATM "));
				type = st.nextToken();
			}
			
			//until 'ATOM' or 'HETATM' token is found
			while	( ( 
					(! type.equals("ATOM")) ) && 
					(! type.equals("HETATM")) )
			{
				// Skips records such as SCALE until the first atom record of the block.
				s = readLine();
				st = new StringTokenizer(s.replaceFirst("^HETATM", "HETATM "));
				type = st.nextToken();
			}


			NumberFormat nf = NumberFormat.getInstance();
			if (nf instanceof DecimalFormat)
			{
				((DecimalFormat) nf).setDecimalSeparatorAlwaysShown(true);
			}
			nf.setMinimumFractionDigits(3);
        
			// number2serial holds each atom's record serial by atom index; it feeds serial2number
			// and the serial suffix of each CSSR atom name.
			Vector<Integer> number2serial = new Vector<Integer>();
			Float tmpx, tmpy, tmpz;
			Vector3f fractionalElement;
			Vector3f v;
        
			int numberOfAtoms = 0;
			int nrMax = 0;
			// process lines with token 'ATOM' or 'HETATM'
			do
			{
				// get serial number
				numberOfAtoms++;
				// nrMax tracks the largest serial seen so that serial2number can be sized from it.
				int nr = Integer.parseInt(st.nextToken());
				nrMax = (nr > nrMax) ? nr : nrMax;
				number2serial.add(Integer.valueOf(nr));
            
				// get element type
				String name;
				// Lines shorter than 76 characters give "  ", a line of exactly 76 gives an empty
				// name, and one of 77 gives the single character at index 76; longer lines give
				// columns 77-78 trimmed.
				if (s.length() < 76)
				{
					name = "  ";
				}
				else if (s.length() < 77)
				{
					name = s.substring(76);
				}
				else
				{
					name = s.substring(76,78).trim();
				}
				// fall back to the atom name if the element column is missing or numeric
				if ((name.equals("  ")) || (name.length() == 0) || (Character.isDigit(name.charAt(0))) || ((name.length() > 1) && (Character.isDigit(name.charAt(1)))))
				{
					// The fallback uses atom-name columns 13-14. For two characters, a leading
					// digit, 'A' or 'B' is dropped ("1H" becomes "H"); otherwise the second letter
					// is lowercased ("CL" becomes "Cl").
					name = s.substring(12,14);
					name = name.trim();
					if (name.length() > 1)
					{
						if	((!Character.isDigit(name.charAt(0))) && 
								(!(name.charAt(0) == 'A')) && 
								(!(name.charAt(0) == 'B')) )
						{
							String s1 = name.substring(0,1);
							name = s1.concat(name.substring(1).toLowerCase());
						}
						else
						{
							name = name.substring(1);
						}
					}
					name.trim();
				}
            
				// get position of atom
				tmpx = Float.valueOf(s.substring(30,38));
				tmpy = Float.valueOf(s.substring(38,46));
				tmpz = Float.valueOf(s.substring(46,54));
				fractionalElement = new Vector3f();
				v = new Vector3f(tmpx, tmpy, tmpz);
				fractionalElement =	new Vector3f(pe.transform2Fractional(new Vector3d(v)));
            
				vname.add(name);
				vx.add(Float.valueOf(fractionalElement.x));
				vy.add(Float.valueOf(fractionalElement.y));
				vz.add(Float.valueOf(fractionalElement.z));
            
				// TER lines are skipped so that chains separated by TER stay in one block. End of
				// input becomes "END   ", whose token END ends this loop and the scans that
				// follow.
				do
				{
					s = readLine();
					if (s == null) s = "END   ";
					st = new StringTokenizer(s.replaceFirst("^HETATM", "HETATM "));
					type = st.nextToken();
				}
				while (type.equals("TER"));
			}
			while ((type.equals("ATOM")) || (type.equals("HETATM")));
            
			// Records between the atom run and END are skipped, but a HETATM reached here starts
			// the second collection loop below.
			while (	( !(type.equals("HETATM")) ) &&
					( !(type.equals("END")) ))
			{
				s = readLine();
				if (s == null) s = "END   ";
				st = new StringTokenizer(s.replaceFirst("^HETATM", "HETATM "));
				type = st.nextToken();
			}
        
			// Later HETATM records use only atom-name columns 13-14. A two-character name starting
			// with 'A' or 'N' keeps only its second character, and a remaining two-letter name is
			// lowercased after its first letter, so "FE" becomes "Fe".
			if (! type.equals("END"))
				do
				{
					numberOfAtoms++;
					int nr = Integer.parseInt(st.nextToken());
					nrMax = (nr > nrMax) ? nr : nrMax;
					number2serial.add(new Integer(nr));
				
					// get element type
					String name = s.substring(12,14);
					if ((name.length() == 2) && ((name.charAt(0) == 'A') || (name.charAt(0) == 'N')))
						 name = name.substring(1);
					name = name.trim();
					if (name.length() > 1)
                	{
						String s1 = name.substring(0,1);
						name = s1.concat(name.substring(1).toLowerCase());
                	}

					// get position of atom
					tmpx = new Float(Float.parseFloat(s.substring(30,38)));
					tmpy = new Float(Float.parseFloat(s.substring(38,46)));
					tmpz = new Float(Float.parseFloat(s.substring(46,54)));
					fractionalElement = new Vector3f();
					v = new Vector3f(tmpx, tmpy, tmpz);
					fractionalElement =	new Vector3f(pe.transform2Fractional(new Vector3d(v)));
				
					vname.add(name);
					vx.add(new Float(fractionalElement.x));
					vy.add(new Float(fractionalElement.y));
					vz.add(new Float(fractionalElement.z));
				
					try
					{
						// The line is read directly rather than through readLine, so that end of
						// input can be replaced by "END   " before the echo.
						s = reader.readLine();
						if (s == null) s = "END   ";
						printStream.println(s);
					}
					catch (IOException e)
					{
						System.err.println("Error while reading input file; e = " + e);
						System.exit(0);
					}
					st = new StringTokenizer(s.replaceFirst("^HETATM", "HETATM "));
					type = st.nextToken();
				}
				while (type.equals("HETATM"));
        
			// serial2number is indexed by serial, sized by the largest serial, and holds -1 for
			// serials absent from the block. After the fill below, a third atom with serial 7 maps
			// 7 to 2; if a serial repeats, the later atom's index wins.
			int[] serial2number = new int[nrMax + 1];
        
			int i1 = 0;
        
			while (i1 < serial2number.length)
			{
				try
				{
					serial2number[i1++] = -1;
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					System.out.println("ArrayIndexOutOfBoundsException: " + e);
					System.out.println("file: " + this.inputFilename + ", nrMax, i1: " + nrMax + ", " + i1);
					break;
				}
			}
        
			for (int i = 0; i < number2serial.size(); i++)
			{
				serial2number[(number2serial.elementAt(i)).intValue()] = i;
			}
        
			// skip lines until 'CONECT' or 'END' token is found
			while ( (! type.equals("CONECT")) &&
					(! type.equals("END")) )
			{
				try
				{
					s = reader.readLine();
					if (s == null) s = "END   ";
					printStream.println(s);
				}
				catch (IOException e)
				{
					System.err.println("Error while reading input file; e = " + e);
					System.exit(0);
				}
				// Unlike the first scan, this split does not separate HETATM from its serial, and
				// a blank line here has no token, so nextToken throws NoSuchElementException.
				st = new StringTokenizer(s);
				type = st.nextToken();
			}
        
			// One list per atom, copied into bonds below, so that bonds[i] has as many entries as
			// neighbours[i].
			Vector[] neighbours = new Vector[numberOfAtoms];
			for (int i = 0; i < numberOfAtoms; i++) neighbours[i] = new Vector();
        
			// skip lines with token 'CONECT'
			while (type.equals("CONECT"))
			{
				try
				{
					s = reader.readLine();
					if (s == null) s = "END   ";
					printStream.println(s);
				}
				catch (IOException e)
				{
					System.err.println("Error while reading input file; e = " + e);
					System.exit(0);
				}
				st = new StringTokenizer(s);
				type = st.nextToken();
			}
        
			// skip remaining lines until 'END'
			if (! type.equals("END"))
				do
				{
					try
					{
						s = reader.readLine();
						if (s == null) s = "END   ";
						printStream.println(s);
					}
					catch (IOException e)
					{
						System.err.println("Error while reading input file; e = " + e);
						System.exit(0);
					}
					st = new StringTokenizer(s);
					type = st.nextToken();
				}
				while (! type.equals("END"));
        
			// bonds[i] holds 0-based atom indices, which the atom lines write out 1-based.
			bonds = new int[numberOfAtoms][];
			for (int i = 0; i < numberOfAtoms; i++)
			{
				bonds[i] = new int[neighbours[i].size()];
				for (int j = 0; j < neighbours[i].size(); j++) bonds[i][j] = ((Integer)neighbours[i].elementAt(j)).intValue();
			}
            
            // blanks.substring(0, w - len) right-aligns a field of length len in width w, and it
            // throws if len exceeds w.
            String blanks = "                                        ";
            // The US locale fixes the decimal point, and "##0.000" always prints three decimals,
            // so 10.5 becomes "10.500" and is padded to "  10.500" in an eight-column field;
            // values must therefore fit eight characters, at most 9999.999.
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat df = (DecimalFormat)numberFormat;
            String pattern = "##0.000";
            // The first line gives a, b and c in eight columns each after 38 spaces. The second
            // gives alpha, beta and gamma the same way after 21 spaces, then "SPGR =" with the
            // number right-aligned in three columns (-1 prints as " -1") and the raw symbol.
            df.applyPattern(pattern);
            
            // cell lengths
            cssrPrintStream.println("                                      " + blanks.substring(0, 8 - df.format(a).length()) + df.format(a) + 
            											blanks.substring(0, 8 - df.format(b).length()) + df.format(b) +
            											blanks.substring(0, 8 - df.format(c).length()) + df.format(c));
            // cell angles and space group
            cssrPrintStream.println("                     " + blanks.substring(0, 8 - df.format(alpha).length()) + df.format(alpha) +
            											blanks.substring(0, 8 - df.format(beta).length()) + df.format(beta)    +
            											blanks.substring(0, 8 - df.format(gamma).length()) + df.format(gamma) + "    SPGR =" + 
            											blanks.substring(0, 3 - String.valueOf(spacegroup).length()) + String.valueOf(spacegroup) + " " +spacegroupSymbol);

            
            // The atom count is right-aligned in four columns and followed by a fixed trailer, so
            // 42 gives "  42   0 ...". Five-digit counts use five columns with one space fewer
            // before the 0, and six digits end the JVM after a message.
            String na = String.valueOf(numberOfAtoms);
            if	(na.length() < 5)
            	{ na =  blanks.substring(0, 4 - na.length()) + na + "   0 Created by FlexCryst"; }
            else 
            	try {  na =  blanks.substring(0, 5 - na.length()) + na + "  0 Created by FlexCryst"; }
            	catch(java.lang.IndexOutOfBoundsException e)
            		{
            			System.err.println("IndexOutOfBoundsException: " + e);
            			System.err.println("file: " + this.inputFilename + ", number of atoms: " + na);
            			System.exit(0);
            		}
            cssrPrintStream.println(na);
            cssrPrintStream.println("     ");
            
            // one line per atom: number, name, fractional coordinates and bonded atoms
            pattern = "##0.000";
            df.applyPattern(pattern);
            for (int i = 0; i < numberOfAtoms; i++)
			{
            	// Atom numbers are 1-based and right-aligned in four columns plus a space; five or
            	// more digits are cut to their first five characters, so 123456 gives "12345".
            	String nr = String.valueOf(i+1);
            	if (nr.length() < 5)
            		nr = blanks.substring(0, 4 - nr.length()) + nr + " ";
            	else
            		nr = nr.substring(0, 5);
            	// The name is the element plus the serial modulo 1000, padded to five characters,
            	// so "C" with serial 1234 gives "C234 ".
            	String name = vname.elementAt(i) + number2serial.elementAt(i).intValue()%1000;
            	name = name + blanks.substring(0, 5 - name.length());
            	String sx = df.format(vx.elementAt(i));
            	String sy = df.format(vy.elementAt(i));
            	String sz = df.format(vz.elementAt(i));
            	String sbonds;
            	// Coordinates are right-aligned in nine columns, so 0.25 becomes "    0.250". A
            	// value too wide prints a message and breaks out of the atom loop, and the block's
            	// later atoms are not written.
            	try
	            	{ sx = blanks.substring(0, 9 - sx.length()) + sx;
	            	  sy = blanks.substring(0, 9 - sy.length()) + sy;
	            	  sz = blanks.substring(0, 9 - sz.length()) + sz;
	            	  sbonds = "";
	            	}
		            catch(java.lang.IndexOutOfBoundsException e)
		            	{
		            		System.out.println("IndexOutOfBoundsException: " + e);
		            		System.out.println("file: " + this.inputFilename + ", sx, sy, sz: " + sx + ", " + sy + ", " + sz);
		            		break;
		            	}
            	for (int j = 0; j < bonds[i].length; j++)
            		{
            			// Each bonded atom is written 1-based, right-aligned in four columns.
            			String tmp = String.valueOf(bonds[i][j]+1);
            			sbonds += blanks.substring(0, 4 - tmp.length()) + tmp;
            		}
	            	
            	cssrPrintStream.println(nr + name + " " + sx + " " + sy + " " + sz + " " + sbonds);
			}
		}
		while (1 == 1);
	}
	
	FileOutputStream fileOutputStream;
	/**
	 * Echo target for every consumed line; readMolecule opens it and readLine uses it.
	 */
	PrintStream printStream;
	FileReader fileReader;     
	/**
	 * Shared by readLine and by the direct reads in readMolecule.
	 */
	BufferedReader reader;
	String inputFilename;
	String outputFileName;
	PrintWriter printer;
	                                                         	
	String[] hermannMauguin = {
			"P 1", "P -1", "P 2", "P 21", "C 2", "P M", "P C", "C M", "C C", "P 2/M", "P 21/M", "C 2/M", "P 2/C", "P 21/C", "C 2/C", "P 2 2 2", 
			"P 2 2 21", "P 21 21 2", "P 21 21 21", "C 2 2 21", "C 2 2 2", "F 2 2 2", "I 2 2 2", "I 21 21 21", "P M M 2", "P M C 21", "P C C 2", 
			"P M A 2", "P C A 21", "P N C 2", "P M N 21", "P B A 2", "P N A 21", "P N N 2", "C M M 2", "C M C 21", "C C C 2", "A M M 2", 
			"A B M 2", "A M A 2", "A B A 2", "F M M 2", "F D D 2", "I M M 2", "I B A 2", "I M A 2", "P M M M", "P N N N", "P C C M", "P B A N", 
			"P M M A", "P N N A", "P M N A", "P C C A", "P B A M", "P C C N", "P B C M", "P N N M", "P M M N", "P B C N", "P B C A", "P N M A", 
			"C M C M", "C M C A", "C M M M", "C C C M", "C M M A", "C C C A", "F M M M", "F D D D", "I M M M", "I B A M", "I B C A", "I M M A", 
			"P 4", "P 41", "P 42", "P 43", "I 4", "I 41", "P -4", "I -4", "P 4/M", "P 42/M", "P 4/N", "P 42/N", "I 4/M", "I 41/A", "P 4 2 2", 
			"P 4 21 2", "P 41 2 2", "P 41 21 2", "P 42 2 2", "P 42 21 2", "P 43 2 2", "P 43 21 2", "I 4 2 2", "I 41 2 2", "P 4 M M", "P 4 B M", 
			"P 42 C M", "P 42 N M", "P 4 C C", "P 4 N C", "P 42 M C", "P 42 B C", "I 4 M M", "I 4 C M", "I 41 M D", "I 41 C D", "P -4 2 M", 
			"P -4 2 C", "P -4 21 M", "P -4 21 C", "P -4 M 2", "P -4 C 2", "P -4 B 2", "P -4 N 2", "I -4 M 2", "I -4 C 2", "I -4 2 M", "I -4 2 D", 
			"P 4/M M M", "P 4/M C C", "P 4/N B M", "P 4/N N C", "P 4/M B M", "P 4/M N C", "P 4/N M M", "P 4/N C C", "P 42/M M C", "P 42/M C M", 
			"P 42/N B C", "P 42/N N M", "P 42/M B C", "P 42/M N M", "P 42/N M C", "P 42/N C M", "I 4/M M M", "I 4/M C M", "I 41/A M D", 
			"I 41/A C D", "P 3", "P 31", "P 32", "R 3", "P -3", "R -3", "P 3 1 2", "P 3 2 1", "P 31 1 2", "P 31 2 1", "P 32 1 2", "P 32 2 1", 
			"R 3 2", "P 3 M 1", "P 3 1 M", "P 3 C 1", "P 3 1 C", "R 3 M", "R 3 C", "P -3 1 M", "P -3 1 C", "P -3 M 1", "P -3 C 1", "R -3 M", 
			"R -3 C", "P 6", "P 61", "P 65", "P 62", "P 64", "P 63", "P -6", "P 6/M", "P 63/M", "P 6 2 2", "P 61 2 2", "P 65 2 2", "P 62 2 2", 
			"P 64 2 2", "P 63 2 2", "P 6 M M", "P 6 C C", "P 63 C M", "P 63 M C", "P -6 M 2", "P -6 C 2", "P -6 2 M", "P -6 2 C", "P 6/M M M", 
			"P 6/M C C", "P 63/M C M", "P 63/M M C", "P 2 3", "F 2 3\tF23", "I 2 3", "P 21 3", "I 21 3", "P M -3", "P N -3", "F M -3", "F D -3", 
			"I M -3", "P A -3", "I A -3", "P 4 3 2", "P 42 3 2", "F 4 3 2", "F 41 3 2", "I 4 3 2", "P 43 3 2", "P 41 3 2", "I 41 3 2", "P -4 3 M", 
			"F 4 -3 M", "I -4 3 M", "P -4 3 N", "F -4 3 C", "I -4 3 D", "P M -3 M", "P N -3 N", "P M -3 N", "P N -3 M", "F M -3 M", "F M -3 C", 
			"F D -3 M", "F D -3 C", "I M -3 M", "I A -3 D"
	};
	
	int index;
	int number;
	
	int numberOfAtoms;
	
	/**
	 * Element names and converted coordinates for the current block, one entry per atom in read
	 * order.
	 */
	Vector<String> vname;
	Vector<Float> vx;
	Vector<Float> vy;
	Vector<Float> vz;

	int[][] bonds;
	int[] valence;

	String title;
	/**
	 * Current input line, shared between readLine's callers and the column parsing steps.
	 */
	String s;
	String s1;
	String[] atom;
}
