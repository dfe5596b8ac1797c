/*
 * Carries one gene record whose identity, for equality and for the duplicate checks in cassettes,
 * is geneID alone, while toString prefers print_name when it is set.
 */
package mouse;

import java.io.Serializable;

public class Gene implements Serializable {
	public static final long serialVersionUID = 20070729;
	public static final short YES = 1;
	public static final short NO = 2;
	public static final short UNKNOWN = 3;
	public String geneID;
	public short expressed;
	public String goID;
	public int theiler;
	public String tissue;
	public String comment;
	public String uniprot_key;
	
	public String print_name;
	
	public Gene(){
		
	}
	
	public Gene(String id){
		geneID = id;
	}
	
	public boolean equals(Object o){
		if (o instanceof Gene){
			return equals((Gene) o);
		} else {
			return false;
		}
	}
	
	/**
	 * Throws NullPointerException when this gene's geneID is null, as it is after the no-argument
	 * constructor.
	 */
	public boolean equals(Gene g){
		return this.geneID.equals(g.geneID);
	}
	
	public String toString(){
		if (print_name == null){
			return geneID;
		}
		return print_name;
	}

}
