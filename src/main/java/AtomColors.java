/*
 * Holds the shared colour palettes used to draw atoms: colorArray holds RGB floats from 0 to 1,
 * and appearanceArray holds one Java 3D Appearance per entry at the same index. setColorArray
 * picks the palette for a scheme (0 by element name, 1 by atom index, 2 by residue, 3 by cell) and
 * rebuilds both arrays. The getColor, getAppearance and map methods then turn an atom into an
 * index by scaling its position in its range to the palette length. All of this state is static,
 * so every instance sees the same palette, and mapName2Color relies on the atoms map that the
 * constructor fills.
 */
import java.util.Hashtable;

import javax.media.j3d.Appearance;

public class AtomColors {

	/**
	 * Named RGB triples on the same 0 to 1 scale that rgb_2_OpenGL produces.
	 */
	static float[] faBlue = {0.0f,0.0f,1.0f};
	static float[] faGreen = {0.0f,1.0f,0.0f};
	static float[] faRed = {1.0f,0.0f,0.0f};
	static float[] faWhite = {1.0f,1.0f,1.0f};
	static float[] faCyan = {0.0f,1.0f,1.0f};
	static float[] faYellow = {1.0f,1.0f,0.0f};
	static float[] faSilver = {0.60f,0.60f,0.60f};
	static float[] faTan = {0.5f,0.5f,0.2f};
	static float[] faBlack = {0.0f,0.0f,0.0f};
	static float[] faGray = {0.35f,0.35f,0.35f};
	static float[] faOrange = {1.0f,0.5f,0.0f};
	static float[] faPink = {1.0f,0.6f,0.6f};
	static float[] faPurple = {0.65f,0.0f,0.65f};
	static float[] faLime = {0.5f,0.9f,0.4f};
	static float[] faMauve = {0.9f,0.4f,0.7f};
	static float[] faOchre = {0.5f,0.3f,0.0f};
	static float[] faIceBlue = {0.5f,0.5f,0.75f};

	/**
	 * Stays null until scheme 0 is first chosen, then keeps the element palette, including any
	 * setColor changes, across later scheme switches.
	 */
	public static float[][] colorArrayByName = null;
	/**
	 * Rebuilt on each scheme 2 choice, so setChainColor changes last only until the next one.
	 */
	public static float[][] colorArrayByChain = null;
	/**
	 * Active palette, replaced whenever setColorArray runs; lookups need that call first.
	 */
	public static float[][] colorArray;
	public static Appearance[] appearanceArray;

	public static Hashtable<String, Integer> atoms = new Hashtable<String,Integer>();

	public AtomColors(){

		for(int i = 0; i<AtomTables.shortAtomNames.length;i++){
			// Maps each short name to its index; a repeated name keeps the later index.
			atoms.put(AtomTables.shortAtomNames[i], i);
		}

	}

	/**
	 * Method to generate <code>numColors</code> different RGB colors. Values for the R, G, and B elements are floats
	 * between 0.0 and 1.0.
	 * @param numColors int
	 * @return float[][]
	 */
	public static float[][] createColorsByIndexRange(int numColors) {
		// Builds a cube of grid steps per channel, with grid the rounded-up cube root of
		// numColors, so it returns at least numColors entries: for 110, grid is 5, giving 125
		// colours with channel values 0, 0.2, 0.4, 0.6 and 0.8, never 1.0.
		double grid = Math.ceil(Math.pow(numColors, 1.0 / 3.0));
		int numColorsLocal = (int)Math.pow(grid,3.0);
		float[][] colors = new float[numColorsLocal][3];
		int max = (int)grid;
		float mesh = (float)(1.0 / grid);
		int iColor = 0;
		// The first loop fills channel 0, the second channel 1 and the third channel 2, so the
		// last channel varies fastest.
		for (int iRed = 0; iRed < max; iRed++) {
			for (int iBlue = 0; iBlue < max; iBlue++) {
				for (int iGreen = 0; iGreen < max; iGreen++) {
					colors[iColor][0] = iRed * mesh;
					colors[iColor][1] = iBlue * mesh;
					colors[iColor++][2] = iGreen * mesh;
				}
			}
		}
		float lightGray = mesh/2f;
		// The black first entry and the brightest last grid entry are replaced by greys at mesh/2
		// and 1 - mesh/2, which is 0.1 and 0.9 for 125 colours; with one colour both writes hit
		// entry 0, leaving 0.5.
		colors[0]=new float[]{lightGray,lightGray,lightGray};
		float darkGray = 1-lightGray;
		colors[numColorsLocal-1]=new float[]{darkGray,darkGray,darkGray};
		return colors;
	}

	public float[] getColor(int atomNumber){
		// Scales the atom number's share of the name table to the palette length. With the scheme
		// 0 palette both lengths match, so atom 22 maps to entry 22; against 125 colours and 110
		// names it maps to round(0.2 * 125) = 25.
		float tmp = ((float)atomNumber)/AtomTables.shortAtomNames.length;
		return colorArray[ Math.round(tmp*colorArray.length) ];
	}

	public float[] getChainColor(int chainNumber){
		// Divides and multiplies by the same length, so the index is chainNumber itself up to
		// float rounding.
		float tmp = ((float)chainNumber)/colorArray.length;
		return colorArray[ Math.round(tmp*colorArray.length) ];
	}

	public float[] getColor(Molecule molec, int index, int colorScheme){
		switch (colorScheme){
		// Each case scales a position within its range to the palette length: element index among
		// names, atom index among atoms, or residue ID among residues.
		case 0: return colorArray[mapName2Color(AtomTables.shortAtomNames.length, molec.atoms.get(index).atomName)];
		case 1: return colorArray[mapIndex2Color(molec.atoms.size(), index)];
		case 2: return colorArray[mapIndex2Color(molec.residues, molec.atoms.get(index).resID)];
		// Scheme 3 colours by cell, and the molecule's own atoms lie in the shown cell, colour 0.
		case 3: return colorArray[0];
		}
		// Any scheme other than 0 to 3 gives null.
		return null;
	}

	public Appearance getAppearance(Molecule molec, int index, int colorScheme, int cellIndex){
		switch (colorScheme){
		case 0: 
			// The name is trimmed here, and mapName2Color pads it back to two characters if it
			// became shorter.
			String name = molec.getAtom(index).atomName.trim();
			return appearanceArray[mapName2Color(AtomTables.shortAtomNames.length, name)];
		case 1: return appearanceArray[mapIndex2Color(molec.atoms.size(), index)];
		case 2: return appearanceArray[mapIndex2Color(molec.residues, molec.atoms.get(index).resID)];
		// The cell index is used as is, so with the 20-colour scheme 3 palette it must lie in 0 to
		// 19.
		case 3: return appearanceArray[cellIndex];
		}
		return null;
	}

	public static int mapIndex2Color(int totalindices, int index){
		// For example, with 50 atoms scheme 1 builds 64 colours, and atom 10 gives round(0.2 * 64)
		// = 13.
		float tmp = (float)index/totalindices;
		return Math.round( tmp*colorArray.length );
	}

	public static int mapName2Color(int totalindices, String name){
		// A one-character name is padded with a trailing space, so keys for single-letter names
		// must carry that space; a name missing from the map makes unboxing the null lookup throw
		// a NullPointerException.
		if (name.length()<2){
			name=name+" ";
		}
		int index = atoms.get(name);
		float tmp = ((float)index)/totalindices;
		return Math.round(tmp*colorArray.length);
	}

	/**
	 * Linear scaling with truncation; for example, value 2.5 in the range 0 to 10 with 20 colours
	 * gives 5; the maximum itself gives the last colour.
	 */
	public static int mapFloat2Color(float value, float min, float max){
		float sz = max-min;
		float newval = ((value-min)/sz)*colorArray.length;
		return Math.min((int)newval, colorArray.length-1);
	}

	public static void setColorArray(Molecule molec, int scheme){

		// size feeds only the default branch; schemes 1 and 2 size their palettes directly.
		int size;
		switch(scheme){
		case 0: size = 0;
		break;
		case 1: size = molec.atoms.size();
		break;
		case 2: size = molec.residues;
		break;
		case 3:
		default: size = 0;
		}
		switch(scheme){
		// The element palette is built only on the first scheme 0 call. It starts from a generated
		// grid of at least the table size, so entries past the fixed list keep grid colours, and
		// then each listed index gets a fixed RGB value.
		case 0: if (colorArrayByName==null){
			colorArrayByName = new float[AtomTables.shortAtomNames.length][3];
			colorArrayByName = createColorsByIndexRange(AtomTables.shortAtomNames.length);
			colorArrayByName[0] = rgb_2_OpenGL(255,255,192);
			colorArrayByName[1] = rgb_2_OpenGL(217,255,255);
			colorArrayByName[2] = rgb_2_OpenGL(204,128,255);
			colorArrayByName[3] = rgb_2_OpenGL(194,255,0);
			colorArrayByName[4] = rgb_2_OpenGL(255,181,181);
			colorArrayByName[5] = rgb_2_OpenGL(144,144,144);
			colorArrayByName[6] = rgb_2_OpenGL(48,80,248);
			colorArrayByName[7] = rgb_2_OpenGL(255,13,13);
			colorArrayByName[8] = rgb_2_OpenGL(144,224,80);
			colorArrayByName[9] = rgb_2_OpenGL(179,227,245);
			colorArrayByName[10] = rgb_2_OpenGL(171,92,242);
			colorArrayByName[11] = rgb_2_OpenGL(138,255,0);
			colorArrayByName[12] = rgb_2_OpenGL(191,166,166);
			colorArrayByName[13] = rgb_2_OpenGL(240,200,160);
			colorArrayByName[14] = rgb_2_OpenGL(255,128,0);
			colorArrayByName[15] = rgb_2_OpenGL(255,255,48);
			colorArrayByName[16] = rgb_2_OpenGL(31,240,31);
			colorArrayByName[17] = rgb_2_OpenGL(128,209,227);
			colorArrayByName[18] = rgb_2_OpenGL(143,64,212);
			colorArrayByName[19] = rgb_2_OpenGL(61,255,0);
			colorArrayByName[20] = rgb_2_OpenGL(230,230,230);
			colorArrayByName[21] = rgb_2_OpenGL(191,194,199);
			colorArrayByName[22] = rgb_2_OpenGL(166,166,171);
			colorArrayByName[23] = rgb_2_OpenGL(138,153,199);
			colorArrayByName[24] = rgb_2_OpenGL(156,122,199);
			colorArrayByName[25] = rgb_2_OpenGL(224,102,51);
			colorArrayByName[26] = rgb_2_OpenGL(240,144,160);
			colorArrayByName[27] = rgb_2_OpenGL(80,208,80);
			colorArrayByName[28] = rgb_2_OpenGL(200,128,51);
			colorArrayByName[29] = rgb_2_OpenGL(125,128,176);
			colorArrayByName[30] = rgb_2_OpenGL(194,143,143);
			colorArrayByName[31] = rgb_2_OpenGL(194,143,143);
			colorArrayByName[31] = rgb_2_OpenGL(102,143,143);
			colorArrayByName[32] = rgb_2_OpenGL(189,128,227);
			colorArrayByName[33] = rgb_2_OpenGL(255,161,0);
			colorArrayByName[34] = rgb_2_OpenGL(166,41,41);
			colorArrayByName[35] = rgb_2_OpenGL(92,184,209);
			colorArrayByName[36] = rgb_2_OpenGL(112,46,176);
			colorArrayByName[37] = rgb_2_OpenGL(0,255,0);
			colorArrayByName[38] = rgb_2_OpenGL(148,255,255);
			colorArrayByName[39] = rgb_2_OpenGL(148,224,224);
			colorArrayByName[40] = rgb_2_OpenGL(115,194,201);
			colorArrayByName[41] = rgb_2_OpenGL(84,181,181);
			colorArrayByName[42] = rgb_2_OpenGL(59,158,158);
			colorArrayByName[43] = rgb_2_OpenGL(36,143,143);
			colorArrayByName[44] = rgb_2_OpenGL(10,125,140);
			colorArrayByName[45] = rgb_2_OpenGL(0,105,133);
			colorArrayByName[46] = rgb_2_OpenGL(192,192,192);
			colorArrayByName[47] = rgb_2_OpenGL(255,217,143);
			colorArrayByName[48] = rgb_2_OpenGL(166,117,115);
			colorArrayByName[49] = rgb_2_OpenGL(102,128,128);
			colorArrayByName[50] = rgb_2_OpenGL(158,99,181);
			colorArrayByName[51] = rgb_2_OpenGL(212,122,0);
			colorArrayByName[52] = rgb_2_OpenGL(148,0,148);
			colorArrayByName[53] = rgb_2_OpenGL(66,158,176);
			colorArrayByName[54] = rgb_2_OpenGL(87,23,143);
			colorArrayByName[55] = rgb_2_OpenGL(0,201,0);
			colorArrayByName[56] = rgb_2_OpenGL(112,212,255);
			colorArrayByName[57] = rgb_2_OpenGL(255,255,199);
			colorArrayByName[58] = rgb_2_OpenGL(217,255,199);
			colorArrayByName[59] = rgb_2_OpenGL(199,255,199);
			colorArrayByName[60] = rgb_2_OpenGL(163,255,199);
			colorArrayByName[61] = rgb_2_OpenGL(143,255,199);
			colorArrayByName[62] = rgb_2_OpenGL(97,255,199);
			colorArrayByName[63] = rgb_2_OpenGL(69,255,199);
			colorArrayByName[64] = rgb_2_OpenGL(48,255,199);
			colorArrayByName[65] = rgb_2_OpenGL(31,255,199);
			colorArrayByName[66] = rgb_2_OpenGL(0,255,156);
			colorArrayByName[67] = rgb_2_OpenGL(0,230,117);
			colorArrayByName[68] = rgb_2_OpenGL(0,212,82);
			colorArrayByName[69] = rgb_2_OpenGL(0,191,56);
			colorArrayByName[70] = rgb_2_OpenGL(0,171,36);
			colorArrayByName[71] = rgb_2_OpenGL(77,194,255);
			colorArrayByName[72] = rgb_2_OpenGL(77,166,255);
			colorArrayByName[73] = rgb_2_OpenGL(33,148,214);
			colorArrayByName[74] = rgb_2_OpenGL(38,125,171);
			colorArrayByName[75] = rgb_2_OpenGL(38,102,150);
			colorArrayByName[76] = rgb_2_OpenGL(23,84,135);
			colorArrayByName[77] = rgb_2_OpenGL(208,208,224);
			colorArrayByName[78] = rgb_2_OpenGL(255,209,35);
			colorArrayByName[79] = rgb_2_OpenGL(184,184,208);
			colorArrayByName[80] = rgb_2_OpenGL(166,84,77);
			colorArrayByName[81] = rgb_2_OpenGL(87,89,97);
			colorArrayByName[82] = rgb_2_OpenGL(158,79,181);
			colorArrayByName[83] = rgb_2_OpenGL(171,92,0);
			colorArrayByName[84] = rgb_2_OpenGL(117,79,69);
			colorArrayByName[85] = rgb_2_OpenGL(66,130,150);
			colorArrayByName[86] = rgb_2_OpenGL(66,0,102);
			colorArrayByName[87] = rgb_2_OpenGL(0,125,0);
			colorArrayByName[88] = rgb_2_OpenGL(112,171,250);
			colorArrayByName[89] = rgb_2_OpenGL(0,186,255);
			colorArrayByName[90] = rgb_2_OpenGL(0,161,255);
			colorArrayByName[91] = rgb_2_OpenGL(0,143,255);
			colorArrayByName[92] = rgb_2_OpenGL(0,128,255);
			colorArrayByName[93] = rgb_2_OpenGL(0,107,255);
			colorArrayByName[94] = rgb_2_OpenGL(84,92,242);
			colorArrayByName[95] = rgb_2_OpenGL(120,92,227);
			colorArrayByName[96] = rgb_2_OpenGL(138,79,227);
			colorArrayByName[97] = rgb_2_OpenGL(161,54,212);
			colorArrayByName[98] = rgb_2_OpenGL(179,31,212);
			colorArrayByName[99] = rgb_2_OpenGL(179,31,186);
			colorArrayByName[100] = rgb_2_OpenGL(179,13,166);
			colorArrayByName[101] = rgb_2_OpenGL(189,13,135);
			colorArrayByName[102] = rgb_2_OpenGL(199,0,102);
			colorArrayByName[103] = rgb_2_OpenGL(204,0,89);
			colorArrayByName[104] = rgb_2_OpenGL(209,0,79);
			colorArrayByName[105] = rgb_2_OpenGL(217,0,69);
			colorArrayByName[106] = rgb_2_OpenGL(224,0,56);
			colorArrayByName[107] = rgb_2_OpenGL(230,0,46);
			colorArrayByName[108] = rgb_2_OpenGL(235,0,38);
			colorArrayByName[109] = rgb_2_OpenGL(238,230,133);
			colorArray = new float[AtomTables.shortAtomNames.length][3];
		}
			colorArray = new float[AtomTables.shortAtomNames.length][3];
			// System.arraycopy copies row references, so colorArray and colorArrayByName share
			// each row; setColor replaces rows in both rather than editing one in place.
			System.arraycopy(colorArrayByName, 0, colorArray, 0, AtomTables.shortAtomNames.length);
			break;
		// There is at least one palette slot per atom, because createColorsByIndexRange rounds up
		// to a whole cube.
		case 1: colorArray = createColorsByIndexRange(molec.atoms.size());
		break;
		// colorArray receives the first residues rows of the chain palette, sharing those row
		// arrays with colorArrayByChain.
		case 2: colorArrayByChain = createColorsByIndexRange(molec.residues);
		colorArray = new float[molec.residues][];
		System.arraycopy(colorArrayByChain, 0, colorArray, 0, molec.residues);
		break;
		case 3: float[][] cellColors = {{255,255,0},{255,51,0},{255,153,102},{255,102,204},{153,102,255},
				{102,204,255},{102,255,153},{204,255,102},{204,102,51},{204,51,153},{102,51,204},
				{51,153,204},{51,204,102},{153,204,51},{153,51,0},{153,0,102},{51,0,153},{0,102,153},
				{0,153,51},{102,153,0}};
		float[][] tmp = new float[cellColors.length][3];
		for (int i1 = 0; i1 < cellColors.length; i1++){
			for(int i2=0;i2<cellColors[i1].length;i2++){
				// The array holds floats, so this is floating division: {255, 51, 0} becomes {1.0,
				// 0.2, 0.0}.
				tmp[i1][i2] = (cellColors[i1][i2]/255);
			}
		}
		colorArray = tmp;
		break;
		default: colorArray = createColorsByIndexRange(size);
		}
		// Rebuilt after every scheme so that appearanceArray has one Appearance per colorArray
		// entry at the same index.
		appearanceArray = new Appearance[colorArray.length];
		for (int i = 0; i < colorArray.length; i++){
			appearanceArray[i] = CrystalModel.createAppearance(colorArray[i][0],colorArray[i][1],colorArray[i][2]);
		}
	}

	public void setColor(int atomNumber, float[] color){
		// Needs the scheme 0 palette to exist, since it also writes colorArrayByName; the change
		// therefore survives switching to another scheme and back to 0.
		colorArray[atomNumber] = color;
		colorArrayByName[atomNumber] = color;
		appearanceArray[atomNumber] = CrystalModel.createAppearance(colorArray[atomNumber][0],colorArray[atomNumber][1],colorArray[atomNumber][2]);
	}

	public void setChainColor(int chainNumber, float[] color){
		// Also writes colorArrayByChain and the matching Appearance, keeping the three arrays
		// aligned at this index.
		colorArray[chainNumber] = color;
		colorArrayByChain[chainNumber] = color;
		appearanceArray[chainNumber] = CrystalModel.createAppearance(colorArray[chainNumber][0],colorArray[chainNumber][1],colorArray[chainNumber][2]);
	}

	/**
	 * rgb_2_OpenGL - a static method for converting rgb colors to openGl floats. 
	 * @param r1 int - red color value.
	 * @param g1 int - green color value.
	 * @param b1 int - blue color value.
	 * @return float[] - the converted floating values.
	 */
	public static float[] rgb_2_OpenGL(int r1, int g1, int b1) {
		float []tmp = new float[3];
		// Dividing by 255f keeps the result fractional, so 255 gives 1.0 and 128 about 0.502.
		tmp[0] = r1/255f;
		tmp[1] = g1/255f;
		tmp[2] = b1/255f;
		return tmp;
	}


}
