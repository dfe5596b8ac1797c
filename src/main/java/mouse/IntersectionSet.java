package mouse;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

/**
 * This class represents a set of all possible Intersection cassettes related to a given set.
 * For example, if given the set {A,B,C,D} it would automatically generate the set of cassettes:
 * {A_B, A_C, A_D, B_C, B_D, C_D, A_B_C, A_B_D, A_C_D, B_C_D, A_B_C_D}
 *
 */
public class IntersectionSet implements Serializable  {
	public static final long serialVersionUID = 20070729;
	public IntersectionCassette[][] intersections;
	int N;
	
	/**
	 * Row r holds subsets of size N - r, with C(N, N - r) slots. N = 4 gives rows of 1, 4 and 6. N
	 * must be at least 1; N = 1 gives no rows.
	 */
	public IntersectionSet(int n){
		N = n;
		intersections = new IntersectionCassette[N-1][];
		//Initialize the matrix so we can drop in the IntersectionCassette objects later with the right placement
		for (int intersection_size = N; intersection_size > 1; intersection_size--){
			int size = binomial(intersection_size, N);
			intersections[N - (intersection_size)] = new IntersectionCassette[size];
		}
	}
	
	/**
	 * Argument order is (k, n). Example: binomial(2, 4) = 24 / (2 * 2) = 6. The result is exact
	 * only while n! fits in a long, i.e. for n up to 20.
	 */
	static int binomial(int k, int n){
		return (int) (factorial(n)/(factorial(k)*factorial(n - k)));
	}
	
	static long factorial(int n) 
	{
	    if (n <= 1)     // base case
	        return 1; 
	    else 
	        return n * factorial(n - 1); 
	}
	
	public void printContents() {
		for (int i = 0; i < intersections.length; i++){
			System.out.println("Intersections with " + (N - i) + " tissues:");
			System.out.println(Arrays.deepToString(this.intersections[i]));
		}
	}
	
	/**
	 * input.length must equal N, since each row of findCombinations is read in the same order as
	 * the rows of intersections.
	 */
	public void calculateIntersections(BeforeAfterCassette[] input){
		Vector<Vector<Integer>[]> permutations = findCombinations(input);
		for (int i = 0; i < intersections.length; i++){
			for (int j = 0; j < intersections[i].length; j++){
				Vector<Integer> current_permutation = permutations.get(i)[j];
				intersections[i][j] = new IntersectionCassette("");
				for (int k = 0; k < current_permutation.size(); k++){
					intersections[i][j].addIntersectedCassette(input[current_permutation.get(k)]);
				}
			}
		}
	}
	
	/**
	 * Returns one array per subset size, from set.length down to 2, each holding every index
	 * subset of that size exactly once in random order. Fewer than two elements gives an empty
	 * result.
	 */
	static Vector<Vector<Integer>[]> findCombinations(Cassette[] set) {
		Vector<Vector<Integer>[]> results = new Vector<Vector<Integer>[]>();
		for (int i = set.length; i >= 2; i--) {
			int size = binomial(i, set.length);
			Vector<Integer>[] combinations = new Vector[size];
			for (int j = 0; j < size; j++) {
				combinations[j] = new Vector<Integer>();
			}
			// The seed comes from the clock, so the order changes between runs. Subsets are drawn
			// at random until all C(n, i) distinct ones are found, so running time is not fixed in
			// advance.
			Random randy = new Random();
			randy.setSeed(System.currentTimeMillis());
			Vector<Integer> permutation = new Vector<Integer>();
			int m = 0;
			int k = 0;
			while(m < size) {
				k = 0;
				permutation = new Vector<Integer>();
				while (k < i) {
					int selectSet = randy.nextInt(set.length);
					// Rejects repeated indices so each drawn subset has exactly i distinct
					// members.
					if(!permutation.contains(selectSet)){
						permutation.add(selectSet);
						k++;
					}
				}
				//Check to see if permutation exists already
				boolean exists = false;
				// Both subsets have size i, so containing every element means they are equal.
				for(int n = 0; n < m && !exists; n++) {
					boolean allin = true;
					for(int p = 0; p < permutation.size() && allin; p++){
						if(!combinations[n].contains(permutation.get(p))){
							allin = false;
						}
					}
					if(allin){
						exists = true;
					}
				}
				if(!exists) {
					combinations[m++] = permutation;
				}
			}
			results.add(combinations);
		}
			return results;
	}
}
