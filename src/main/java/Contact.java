import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public class Contact
{

    /**
     *
     * Empty Contact constructor.
     *
     */
    public Contact()
    {

    }

    /**
     *
     * Creates a contact between the atoms i and j with unknown energy and
     * distance.
     *
     * @param i index of the first atom
     * @param j index of the second atom
     */
    public Contact( int i, int j )
    {
        energy = Double.NaN;
        distance = Double.NaN;
        index_i = i;
        index_j = j;
        distance3d = new Vector3d( Double.NaN,
                                   Double.NaN,
                                   Double.NaN );
        shift = true;
    }

    public Contact( float[] contact, int nTotalAtoms )
    {
        energy = contact[0];
        // The cast binds before %, so 25.0 with 10 atoms gives index 5. A negative value gives a
        // negative index.
        index_i = (int) contact[7] % nTotalAtoms;
        index_j = (int) contact[8] % nTotalAtoms;
        distance3d = new Vector3d( Double.NaN,
                                   Double.NaN,
                                   Double.NaN );
        distance = Double.NaN;
        shift = true;
    }

    /**
     * Sets the short-range energy for the distance r using the parameters
     * provided in Potential.
     * <p>
     * energy = sum_k( y_k / r^(3k) ), k = 1..4
     *
     * @param r The distance in Angstroem.
     * @param t_i Type of the first atom.
     * @param t_j Type of the second atom.
     * @param pot The potential; if null the energy is set to 0.
     *
     */
    public void setEnergy( double r, int t_i, int t_j, Potential pot )
    {
        // Only whether pot is null matters here, because the coefficients come from the static
        // table Potential.y.
        if ( pot == null )
        {
            energy = 0.0;
        } else
        {
            // For r = 2 the four terms divide by 8, 64, 512 and 4096. An r of 0 yields an infinite
            // or NaN energy.
            double r_3 = Math.pow( r, 3.0 );
            double r_6 = r_3 * r_3;
            double r_9 = r_6 * r_3;
            double r_12 = r_9 * r_3;
            energy = Potential.y[t_i][t_j][0] / r_3;
            energy += Potential.y[t_i][t_j][1] / r_6;
            energy += Potential.y[t_i][t_j][2] / r_9;
            energy += Potential.y[t_i][t_j][3] / r_12;
        }
    }

    public void setDistance3d( Vector3d coord_i, Vector3d coord_j, Matrix3d fract2Cart )
    {
        Vector3d v = new Vector3d();
        v.sub( coord_i, coord_j );
        // Minimum image: each fractional difference is moved by the nearest whole cell, so 0.8
        // becomes -0.2.
        Vector3d shiftCrystal = new Vector3d( Math.rint( v.x ),
                                              Math.rint( v.y ),
                                              Math.rint( v.z ) );
        v.sub( shiftCrystal );
        // shift is only cleared here and is never set back. distance3d must already exist, and the
        // no-argument constructor does not create it.
        if ( shiftCrystal.length() == 0.0 )
        {
            shift = false;
        }
        fract2Cart.transform( v, distance3d );
        distance = distance3d.length();
    }

    public void print( int t_i, int t_j )
    {
        // String.format uses the default locale, so the decimal separator may be a comma.
        System.err.println( AtomTables.shortAtomTypes[t_i]
            + " ... " + AtomTables.shortAtomTypes[t_j]
            + ":   r = " + String.format( "%.2f", distance )
            + ",   g = " + String.format( "%.1f", energy ) );
    }
    public
    int index_i;
    public
    int index_j;
    public double distance;
    public double energy;
    public Vector3d distance3d;
    public boolean shift;
}
