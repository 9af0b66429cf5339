/*
 * Extends a Java 3D Shape3D with an integer index and a type code, where 1 marks a sphere, 2 a
 * cylinder and 0 means unset. The full constructor also lets picking intersect the geometry.
 * Cloning copies the index and type to a new shape.
 */
import javax.media.j3d.Appearance;
import javax.media.j3d.Geometry;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;

public class IndexedShape extends Shape3D {

	private int index;
	// if more than three types of shapes use Hash or includes
	static final int SPHERE = 1;
	static final int CYLINDER = 2;
	private int type = 0;


    public IndexedShape() { }

	public IndexedShape(int ind,Geometry geom, Appearance app) {
		super(geom, app);
		// lets picking intersect the geometry
		geom.setCapability(Geometry.ALLOW_INTERSECT);
		index = ind;

	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int ind) {
		index = ind;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
    public Node cloneNode(boolean forceDuplicate) {
        IndexedShape usc = new IndexedShape();
        usc.duplicateNode(this, forceDuplicate);
        return usc;
    }

    /**
     * Overloads Node.duplicateNode for IndexedShape arguments, and the call in cloneNode resolves
     * to this overload.
     */
    void duplicateNode( IndexedShape nc, boolean forceDuplicate) {
        super.duplicateNode(nc,forceDuplicate);
        index = nc.index;
        type = nc.type;
    }


}
