/*
 * Holds a crystal cell as three Cartesian edge vectors a, b, c with origin o, plus energy, space
 * group, residue count and a list of positions. Constructors fill it from another Fcrystal, from
 * cell lengths and degree angles in a Crysin, or from the vectors of a Crystal.
 */
import java.util.ArrayList;

class Fcrystal {

    float a[]=new float[3],b[]=new float[3],c[]=new float[3];
    float o[]=new float[3];
    double energy;
    int spacegroup;
    int n_residues;
    ArrayList<Position> pos=new ArrayList<>();

    public Fcrystal() {
    }

    /**
     * Arrays and Position objects are shared with source, not duplicated, so editing a vector in
     * place changes both crystals.
     */
    public Fcrystal(Fcrystal source) {
        a=source.a;
        b=source.b;
        c=source.c;
        o=source.o;
        energy=source.energy;
        spacegroup=source.spacegroup;
        n_residues=source.n_residues;
        for(int i=0;i<source.pos.size();i++){
            pos.add(source.pos.get(i));
        }
    }

    public Fcrystal(Crysin cell) {

        float vec_zero[]={0.0f,0.0f,0.0f};
        float a_x,a_y,a_z,b_x,b_y,b_z,c_z,c_x,c_y;
        spacegroup=cell.spacegroup;
        float at=cell.translations[0]; float bt=cell.translations[1]; float ct=cell.translations[2];
        // Angles arrive in degrees, but Math's trig functions take radians.
        float alp=(float)(cell.angles[0]/180.0*Math.PI);
        float bet=(float)(cell.angles[1]/180.0*Math.PI);
        float gam=(float)(cell.angles[2]/180.0*Math.PI);
        // Cartesian cell vectors: a along x, b in the xy-plane
        a_x=at; a_y=0; a_z=0;
        b_x=(float)(bt*Math.cos(gam));b_y=(float)(bt*Math.sin(gam));b_z=0;
        c_x=(float)(ct*Math.cos(bet));
        c_y=(float)(ct*(Math.cos(alp)-Math.cos(bet)*Math.cos(gam))/Math.sin(gam));
        // delta is sqrt(1-cos²α-cos²β-cos²γ+2cosαcosβcosγ); for a cubic cell all cosines are about
        // 0, so delta≈1 and c≈(0,0,ct).
        double fhelp=1-Math.pow(Math.cos(alp),2)-Math.pow(Math.cos(bet),2)-Math.pow(Math.cos(gam),2);
        double delta=Math.sqrt(fhelp+2*Math.cos(alp)*Math.cos(bet)*Math.cos(gam));
        c_z=(float)(ct*delta/Math.sin(gam));
        a[0]=a_x; a[1]=a_y; a[2]=a_z;
        b[0]=b_x; b[1]=b_y; b[2]=b_z;
        c[0]=c_x; c[1]=c_y; c[2]=c_z;
        o = vec_zero.clone();
    }

    /**
     * Sets one residue and a zero origin, and leaves pos empty.
     */
    Fcrystal(Crystal crystal) {
        a = new float[] {crystal.a.x,crystal.a.y,crystal.a.z};
        b = new float[] {crystal.b.x,crystal.b.y,crystal.b.z};
        c = new float[] {crystal.c.x,crystal.c.y,crystal.c.z};
        energy = crystal.energy;
        n_residues=1;
        o= new float[] {0.0f,0.0f,0.0f};
        spacegroup = crystal.spacegroup;
    }


}
