/*
 * Extends a Java 3D BranchGroup with an integer index that callers set and read. The int
 * constructor grants capabilities to read, write and extend children and to detach the group.
 * Cloning copies the index onto a fresh instance built with the no-argument constructor.
 */
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Node;
import javax.media.j3d.TransformGroup;

public class IndexedBranchGroup extends BranchGroup {
	private int index;

    public IndexedBranchGroup() {}

	public IndexedBranchGroup(int ind) {
		index = ind;
		this.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		this.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		this.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		this.setCapability(BranchGroup.ALLOW_DETACH);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int ind) {
		index = ind;
	}

    public void addChild(TransformGroup tg) {
		super.addChild(tg);
	}

	@Override
    public Node cloneNode(boolean forceDuplicate) {
	        IndexedBranchGroup unc = new IndexedBranchGroup();
	        unc.duplicateBranchGroup(this, forceDuplicate);
	        return unc;
	    }

	void duplicateBranchGroup( IndexedBranchGroup nc,
	            boolean forceDuplicate) {
	        super.duplicateNode(nc, forceDuplicate);
	        index = nc.index;

	    }
}
