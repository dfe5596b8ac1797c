/*
 * Holds a list of genes kept free of duplicates under Gene.equals, with a label and a contents
 * string, and builds new cassettes by intersection, union, symmetric difference and minus. Each
 * operation leaves both operands unchanged and returns a fresh cassette whose label and contents
 * wrap the operands' strings around an operator word, so nested operations read as bracketed
 * expressions. Membership tests use Vector.contains, so each operation takes time proportional to
 * the product of the two sizes.
 */
package mouse;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

/**
 * This is a class which is intended to represent a set of genes, with
 * operations such that the set operations such as union, intersection, and difference
 * can be performed on it.
 *
 */
public class Cassette implements Serializable {
	public static final long serialVersionUID = 20070729;
	public Vector<Gene> genes;
	public String label;
	public String contents;
	public String stage;
	
	public Cassette(String name, String contents){
		this.label = name;
		this.contents = contents;
		genes = new Vector<Gene>();
	}
	
	public Cassette(String label){
		this(label, label);
	}
	
	/**
	 * Copies the list but shares the Gene objects; stage is copied too, so the clone equals its
	 * source.
	 */
	public Cassette clone(){
		Cassette result = new Cassette(this.label, this.contents);
		for (int i = 0; i < this.size(); i++){
			result.add(this.get(i));
		}
		result.stage = this.stage;
		return result;
	}
	
	/**
	 * Result order follows c, not this: {a,b} intersected with {b,a} gives b then a.
	 */
	public Cassette intersectWith(Cassette c){
		Cassette result = new Cassette("(" + label + ") INTER (" + c.label + ")", 
				"(" + contents + ") INTER (" + c.contents + ")");
		for (int i = 0; i < c.size(); i++){
			Gene current_gene = c.get(i);
			if (this.genes.contains(current_gene)){
				result.add(current_gene);
			}
		}
		return result;
	}
	
	public Gene get(int i){
		return genes.get(i);
	}
	
	/**
	 * Every set operation adds through here, which keeps the no-duplicate rule.
	 */
	public void add(Gene g){
		if (!genes.contains(g)){
			genes.add(g);
		}
	}
	
	public int size(){
		return genes.size();
	}
	
	public String toString(){
		String result = this.label + " [";
		for (int i = 0; i < this.size(); i++){
			result += this.get(i).toString() + " ";
		}
		
		result += "]";
		return result;
	}
	
	public String getLabel(){
		return this.label;
	}
	
	public String getGenes(){
		String result = "";
		for (int i = 0; i < this.size(); i++){
			result += this.get(i).toString() + " ";
		}
		return result;
	}
	
	/**
	 * This cassette's genes come first in their order, then c's genes not already present.
	 */
	public Cassette unionWith(Cassette c){
		Cassette result = new Cassette("(" + label + ") UNION (" + c.label + ")", 
				"(" + contents + ") UNION (" + c.contents + ")");
		for (int i = 0; i < genes.size(); i++){
			result.add(genes.get(i));			
		}
		for (int i = 0; i < c.size(); i++){
			Gene current_gene = c.get(i);
			if (!this.genes.contains(current_gene)){
				result.add(c.get(i));
			}
		}
		return result;
	}
	
	/**
	 * Symmetric difference: {a,b} with {b,c} gives a then c.
	 */
	public Cassette difference(Cassette c){
		Cassette result = new Cassette("(" + label + ") DIFF (" + c.label + ")", 
				"(" + contents + ") DIFF (" + c.contents + ")");
		for (int i = 0; i < this.size(); i++){
			if (!c.genes.contains(this.get(i))){
				result.add(this.get(i));
			}
		}
		for (int i = 0; i < c.size(); i++){
			if (!this.genes.contains(c.get(i))){
				result.add(c.get(i));
			}
		}
		return result;
	}
	
	public Cassette minus(Cassette c){
		Cassette result = new Cassette("(" + label + ") MINUS (" + c.label + ")", 
				"(" + contents + ") MINUS (" + c.contents + ")");
		for (int i = 0; i < this.size(); i++){
			if (!c.genes.contains(this.get(i))){
				result.add(this.get(i));
			}
		}
		return result;
	}

	/**
	 * Equal when labels match and stages match, with two null stages counting as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Cassette){
			Cassette c = (Cassette) o;
			return c.getLabel().equals(this.getLabel()) && Objects.equals(c.stage, this.stage);
		} else {
			return false;
		}

	}

}
