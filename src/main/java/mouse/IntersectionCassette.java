/*
 * Holds an ordered list of BeforeAfterCassette objects and keeps its genes as their intersection,
 * recomputing after each one is added. refresh folds the list through Cassette.intersectWith and
 * copies the final genes and contents onto this object. getLabel joins the members' labels with a
 * comma and line break instead of using the constructor's label.
 */
package mouse;

import java.util.Vector;

/**
 * This class represents an intersection of many "BeforeAfterCassette" objects
 * at once, meaning only genes whose expression is contained in all intersected
 * cassettes are put into this object's genelist.
 * 
 */
public class IntersectionCassette extends Cassette {
	public static final long serialVersionUID = 20070729;
	public Vector<BeforeAfterCassette> intersected_cassettes;
	
	public IntersectionCassette(String name, String contents){
		super(name, contents);
		intersected_cassettes = new Vector<BeforeAfterCassette>();
	}
	
	public IntersectionCassette(String label){
		this(label, label);
	}
	
	public void addIntersectedCassette(BeforeAfterCassette c){
		this.intersected_cassettes.add(c);
		refresh();
	}
	
	public Vector<BeforeAfterCassette> getIntersectedCassette(){
		return this.intersected_cassettes;
	}
	
	@Override
	public String getLabel(){
		String result = "";
		for (int i = 0; i < intersected_cassettes.size(); i++){
			result += intersected_cassettes.get(i).getLabel();
			if (i < intersected_cassettes.size() - 1)
				result += ", \n ";
		}
		return result;
	}
	
	/**
	 * An empty list leaves genes empty and contents unchanged; a single member makes genes that
	 * member's own vector.
	 */
	public void refresh(){
		genes = new Vector<Gene>();
		if (intersected_cassettes.size() > 0){
			Cassette c = intersected_cassettes.get(0);
			for (int i = 1; i < intersected_cassettes.size(); i++){
				c = c.intersectWith(intersected_cassettes.get(i));
			}
			genes = c.genes;
			this.contents = c.contents;
		}
	}
	
	/**
	 * Unlike Cassette.intersectWith, this changes the receiver: b is added here and this same
	 * object is returned.
	 */
	public IntersectionCassette intersectWith(BeforeAfterCassette b){
		this.addIntersectedCassette(b);
		return this;
	}

}
