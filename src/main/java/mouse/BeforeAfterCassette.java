/*
 * Builds a gene set from two groups of cassettes, a before group and an after group, each member
 * paired with an Integer key. refresh combines each group into one cassette by union or
 * intersection, then combines the two results by difference, minus or inverse minus, and stores
 * the resulting genes and contents on this object. Adding or removing members does not recompute,
 * so refresh must be called after changes; the constructor and clone call it themselves. When the
 * after group is empty, only the before combination is used.
 */
package mouse;

import java.util.Vector;

/**
 * This class calculates the difference between two cassettes (genelists).
 *
 */
public class BeforeAfterCassette extends Cassette {
	public static final long serialVersionUID = 20070729;
	public Vector<Cassette> before;
	public Vector<Cassette> after;
	public Vector<Integer> beforeKeys;
	public Vector<Integer> afterKeys;
	/**
	 * Selects how members within each group are combined; refresh accepts only UNION or
	 * INTERSECTION here and throws for any other value.
	 */
	private byte intersection_method;
	/**
	 * Selects how the before and after results are combined; refresh accepts only DIFFERENCE,
	 * MINUS or INVERSEMINUS here.
	 */
	private byte difference_method;
	private boolean is_temporal;
	private String comment = "";
	
	public static final byte UNION = 0;
	public static final byte INTERSECTION = 1;
	public static final byte MINUS = 2;
	public static final byte DIFFERENCE = 3;
	public static final byte INVERSEMINUS = 4;
	
	/**
	 * clear must run before refresh so the group vectors exist; with both groups empty, refresh
	 * leaves genes empty and contents as passed in.
	 */
	public BeforeAfterCassette(String name, String contents, boolean temporal){
		super(name, contents);
		this.intersection_method = UNION;
		this.difference_method = MINUS;
		this.is_temporal = temporal;
		clear();
		refresh();
	}
	
	public BeforeAfterCassette(String name, String contents){
		this(name, contents, true);
	}
	
	public BeforeAfterCassette(String label){
		this(label, label);
	}
	
	/**
	 * Clones each member and re-adds it with its own key, so order and keys are kept; the method
	 * settings are copied before the final refresh so the clone's genes match this object's.
	 */
	public BeforeAfterCassette clone(){
		BeforeAfterCassette result = new BeforeAfterCassette(this.label, this.contents, isTemporal());
		for (int i = 0; i < before.size(); i++){
			result.addBefore(before.get(i).clone(), beforeKeys.get(i));
		}
		for (int i = 0; i < after.size(); i++){
			result.addAfter(after.get(i).clone(), afterKeys.get(i));
		}
		result.setDifferenceMethod(this.getDifferenceMethod());
		result.setIntersectionMethod(this.getIntersectionMethod());
		result.setComment(this.comment);
		result.refresh();
		return result;
	}
	
	public String getComment(){
		return comment;
	}
	
	public void setComment(String new_comment){
		this.comment = new_comment;
	}
	
	/**
	 * Turning temporal off discards the after group and its keys, and turning it back on does not
	 * restore them; no refresh is done here.
	 */
	public void setTemporal(boolean process){
		this.is_temporal = process;
		if (!is_temporal){
			after = new Vector<Cassette>();
			afterKeys = new Vector<Integer>();
		}
	}
	
	public void setIntersectionMethod(byte method){
		this.intersection_method = method;
	}
	
	public byte getIntersectionMethod(){
		return this.intersection_method;
	}
	
	public byte getDifferenceMethod(){
		return this.difference_method;
	}
	
	public void setDifferenceMethod(byte method){
		this.difference_method = method;
	}
	
	/**
	 * Keys act as member identity: a key already present makes the call a no-op returning false,
	 * even for a different cassette. The two vectors grow together so index i in one matches index
	 * i in the other.
	 */
	public boolean addBefore(Cassette c, Integer s){
		if (!beforeKeys.contains(s)){
			before.add(c);
			beforeKeys.add(s);
			return true;
		}
			
		return false;
	}
	
	public void clear(){
		before = new Vector<Cassette>();
		beforeKeys = new Vector<Integer>();
		after = new Vector<Cassette>();
		afterKeys = new Vector<Integer>();
		genes = new Vector<Gene>();
	}
	
	/**
	 * Removes only the first member with a matching label, and the key at the same index, keeping
	 * the two vectors aligned.
	 */
	public void removeBefore(String s){
		for (int i = 0; i < before.size(); i++){
			if (before.get(i).getLabel().equals(s)){
				before.remove(i);
				beforeKeys.remove(i);
				break;
			}
		}
	}
	
	public void removeBefore(Cassette c){
		removeBefore(c.getLabel());
	}
	
	public void removeAfter(String s){
		for (int i = 0; i < after.size(); i++){
			if (after.get(i).getLabel().equals(s)){
				after.remove(i);
				afterKeys.remove(i);
				break;
			}
		}
	}
	
	public void removeAfter(Cassette c){
		removeAfter(c.getLabel());
	}
	
	public boolean addAfter(Cassette c, Integer s){
		if (!afterKeys.contains(s)){
			after.add(c);
			afterKeys.add(s);
			return true;
		}
			
		return false;
	}
	
	public Vector<Cassette> getBefore(){
		return before;
	}
	
	public Vector<Cassette> getAfter(){
		return after;
	}
	
	public boolean isTemporal(){
		return this.is_temporal;
	}
	
	/**
	 * Example with UNION and MINUS: before holds {a,b} and {b,c}, after holds {c}; the before
	 * union is {a,b,c}, and minus {c} gives {a,b}.
	 */
	public void refresh(){
		genes = new Vector<Gene>();
		if (before.size() > 0){
			Cassette before_union = before.get(0);
			for (int i = 1; i < before.size(); i++){
				Cassette current = before.get(i);
				switch (intersection_method){
					case INTERSECTION:
						before_union = before_union.intersectWith(current);
						break;
					case UNION:
						before_union = before_union.unionWith(current);
						break;
					default:
						throw new RuntimeException("Illegal intersection method selected: "+intersection_method);
				}
			}
			// The method fields are only checked while folding, so a group of one member never
			// throws for a bad intersection method.
			if (after.size() > 0){
				Cassette after_union = after.get(0);
				for (int i = 1; i < after.size(); i++){
					Cassette current = after.get(i);
					switch (intersection_method){
					case INTERSECTION:
						after_union = after_union.intersectWith(current);
						break;
					case UNION:
						after_union = after_union.unionWith(current);
						break;
					default:
						throw new RuntimeException("Illegal intersection method selected: "+intersection_method);
					}
				}
				
				// DIFFERENCE keeps genes found on exactly one side, MINUS keeps before genes
				// absent from after, INVERSEMINUS keeps after genes absent from before.
				switch (difference_method){
					case DIFFERENCE:
						before_union = before_union.difference(after_union);
						break;
					case MINUS:
						before_union = before_union.minus(after_union);
						break;
					case INVERSEMINUS:
						before_union = after_union.minus(before_union);
						break;
					default:
						throw new RuntimeException("Illegal difference method selected: "+difference_method);
				}
			}
			// With one before member and no after members, genes becomes that member's own vector,
			// so later changes to either show in both.
			genes = before_union.genes;
			this.contents = before_union.contents;
		}
	}
	
	/**
	 * The label built here is not what getLabel returns for the result, since IntersectionCassette
	 * builds its label from its members.
	 */
	public IntersectionCassette intersectWith(BeforeAfterCassette c){
		IntersectionCassette result = new IntersectionCassette("(" + label + ") INTER (" + c.label + ")", 
				"(" + contents + ") INTER (" + c.contents + ")");
		result.addIntersectedCassette(this);
		result.addIntersectedCassette(c);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		// Equality is by label alone; members, keys and stage are ignored.
		if (o instanceof BeforeAfterCassette){
			BeforeAfterCassette b = (BeforeAfterCassette) o;
			return b.getLabel().equals(this.getLabel());
		} else {
			return false;
		}

	}
	
	/**
	 * Every label, the last included, is followed by a comma; an empty group gives an empty
	 * string.
	 */
	public String toStringBefore(){
		String result = "";
		for (int i = 0; i < before.size(); i++){
			result += before.get(i).getLabel() + ",";
		}
		return result;
	}
	
	public String toStringAfter(){
		String result = "";
		for (int i = 0; i < after.size(); i++){
			result += after.get(i).getLabel() + ",";
		}
		return result;
	}
	
	public String toString(){
		String result = "Name: " + label + "\n";
		result += "Before: " + this.toStringBefore() + "\n";
		result += "After: " + this.toStringAfter();
		return result;
	}

}
