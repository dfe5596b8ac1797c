/*
 * Runs an interactive console session: it reads dataset numbers, checks each against the database,
 * loads the expressed genes of every accepted dataset into a Cassette, then optionally lists every
 * group of two or more datasets and intersects the groups the user picks, saving chosen results to
 * text files. The connection is opened first with credentials from a resource bundle and closed
 * once all gene lists are loaded, so the intersection steps use only data in memory. Each yes or
 * no answer is a single character read straight from System.in.
 */
package mouse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ResourceBundle;
import java.util.Vector;

public class Main {
	
	/**
	 * Any failure on close is ignored silently, a null argument included.
	 */
	public static void closeResultSet(ResultSet rst) {
		try {
			rst.close();
		}
		catch (Exception e) {
		}
	}
	
	public static void closeConnection(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		}
		catch (Exception e) {
			System.out.println("Error closing database connection.");
		}
	}
	
	public static void closeStatement(Statement stat) {
		try {
			stat.close();
		}
		catch (Exception e) {
		}
	}
	
	public static void closePreparedStatement(PreparedStatement stat) {
		closeStatement(stat);
	}
	
	/**
	 * Loads the JDBC driver class by name before connecting; any failure prints a message and
	 * returns null, which main checks before going on.
	 */
	public static Connection establishConnection(String url, String username, String password) {
		Connection con = null;
		try {
			Class.forName("com.sybase.jdbc3.jdbc.SybDriver").newInstance();
			con = DriverManager.getConnection(url, username, password);
		}
		catch (Exception e){
			e.printStackTrace();
			System.out.println("JDBC connection failed.");
		}

		return con;
	}
	
	
	/**
	 * Used for dataset lines only; the Y/N answers are read from System.in directly.
	 */
	private static BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

	public static void main(String[] args) throws Exception {
		int counter = 0;

		char another = 'Y';
		boolean dataexists = false;
		boolean inputvalid = false;
		Vector<String> datasets = new Vector<String>();
		Vector<String> tissuelabel = new Vector<String>();
		Vector<String> stagelabel = new Vector<String>();
		Vector<Vector<Integer>[]> permutations = new Vector<Vector<Integer>[]>();
		
		String dataset;
		PreparedStatement query;
		ResultSet results;
		
		ResourceBundle login = ResourceBundle.getBundle("mouse.database");
		Connection con = establishConnection("jdbc:sybase:Tds:db.example:4025",login.getString("user"),login.getString("password"));
		if (con == null) {
			return;
		}
		
		while (another == 'Y' || another == 'y') {
			System.out.println("Please enter dataset:");
			dataset = stdin.readLine();
						
			try {
				// Only checks that the trimmed text parses as an integer; the untrimmed text is
				// what is placed into the query.
				Integer.parseInt(dataset.trim());
				inputvalid = true;
				
			}	catch (NumberFormatException nfe) {
					System.out.println("The dataset you entered must be an integer.");
					inputvalid = false;
				}
			
			if (inputvalid){
				query = con.prepareStatement("SELECT printName, _Stage_key FROM GXD_Structure WHERE edinburghKey = " + dataset + "");
				results = query.executeQuery();
					
				// A dataset is kept only when the lookup returns a row; datasets, tissuelabel and
				// stagelabel grow together so index i names the same dataset in all three, and the
				// same number may be entered twice.
				if (results.next()) {
					datasets.add(dataset);
					tissuelabel.add(results.getString(1));
					stagelabel.add(results.getString(2));
					counter++;

					System.out.println("You have " + counter + " dataset(s) in the list.");						
					int i = 0;
					for (i=0; i<counter; i++){							
						System.out.println((i+1) + ". " + datasets.get(i) + " : " + tissuelabel.get(i) +", Stage " + stagelabel.get(i));
					}
				}
				else {
					System.out.println("The dataset you have entered is not valid.");
				}
				closeResultSet(results);
				closePreparedStatement(query);
			}
			
			System.out.println("Do you wish to enter another dataset? Y/N");
			// Takes one byte as the answer and then drops one more, so this assumes exactly one
			// character was typed before Enter.
			another = (char)System.in.read();
				 //Required to account for line break character ('\n')
				 System.in.read();
		}
		
		// One cassette per accepted dataset, labelled with its dataset number, in entry order.
		Cassette[] genelists = new Cassette[counter];
		
		for (int k = 0; k < counter; k++){
			genelists[k] = new Cassette(datasets.get(k));
			query = con.prepareStatement("SELECT distinct ac.accID FROM ACC_Accession ac, GXD_Expression e,GXD_Structure s " + 
					" WHERE ac._MGIType_key = 2 AND  ac._LogicalDB_key = 1 AND  ac.preferred = 1 AND  ac.prefixPart = 'MGI:' AND ac._Object_key = e._Marker_key AND e.expressed = 1 AND e._Structure_key = s._Structure_key AND s.edinburghKey = " + 
					 datasets.get(k) + " " + "AND not exists (SELECT 1 from GXD_AlleleGenotype g where e._Genotype_key = g._Genotype_key)");
			ResultSet result = query.executeQuery();
			while (result.next()) {
				// Cassette.add also drops any repeated accession ID.
				genelists[k].add(new Gene(result.getString(1)));
			}
			closeResultSet(result);
			closePreparedStatement(query);
			System.out.println(genelists[k].label);
			for (int i = 0; i < genelists[k].size(); i++){
				System.out.println(genelists[k].get(i));
			}

		}
		closeConnection(con);
		System.out.println("Final list of datasets:");		
		
		for (int j=0; j<counter; j++){
			System.out.println((j+1) + ". Dataset " + datasets.get(j) + " contains " + genelists[j].size() + " genes.");
		}
		
		another = 'N';
		System.out.println("Do you wish to calculate all possible intersection permutations now? (Y/N)");
		another = (char)System.in.read();
		 //Required to account for line break character ('\n')
		 System.in.read();
		if ((another == 'Y') || (another == 'y')) {
		System.out.println("List of intersection permutations:");
		// For n datasets this gives groups of size n down to 2, largest first, each group a vector
		// of indexes into genelists; with n = 3 that is one group of three, then three pairs.
		// Fewer than two datasets give an empty list.
		permutations = IntersectionSet.findCombinations(genelists);
		for (int i = 0; i < permutations.size(); i++) {
			// permutations.size() - i + 1 equals the group size of row i: for n = 4 there are 3
			// rows, so i = 0 prints 4.
			System.out.println("------" + (permutations.size()-(i)+1) + "------");
			for (int j = 0; j < permutations.get(i).length; j++) {
				for (int k = 0; k < permutations.get(i)[j].size(); k++) {
					System.out.print(genelists[permutations.get(i)[j].get(k)].label + "-");
				}
				System.out.println();
			}
			System.out.println("-------------");
		}
		}
		else {			
			System.out.println("Exiting program...");
		}
		
		// Reached only when the user agreed to list the groups, since another still holds that
		// answer.
		if ((another == 'Y') || (another == 'y')) {
			another = 'N';
			System.out.println("Do you wish to perform the intersections now? (Y/N)");
			another = (char)System.in.read();
			 //Required to account for line break character ('\n')
			 System.in.read();
			if (another != 'Y' && another != 'y') {
				System.out.println("Exiting program...");
			}
			else {
				for (int i = 0; i < permutations.size(); i++) {
					for (int j = 0; j < permutations.get(i).length; j++) {
						String permie = permutationString(genelists, permutations, i, j);
						System.out.println("Do you want to perform an intersection on: " + permie + " ? (Y/N)");
						another = 'N';
						another = (char)System.in.read();
						 //Required to account for line break character ('\n')
						 System.in.read();
						if ((another == 'Y') || (another == 'y')) {
							// Folds the chosen cassettes with Cassette.intersectWith, which builds
							// new cassettes, so genelists stays unchanged; result order follows
							// the last cassette folded in.
							Cassette intersectResult = genelists[permutations.get(i)[j].get(0)];						
							for (int k = 1; k < permutations.get(i)[j].size(); k++) {
								intersectResult = intersectResult.intersectWith(genelists[permutations.get(i)[j].get(k)]);
							}
							System.out.println(intersectResult);
							System.out.println("Would you like to save this result in a text file? (Y/N)");
							another = 'N';
							another = (char)System.in.read();
							 //Required to account for line break character ('\n')
							 System.in.read();
							if ((another == 'Y') || (another == 'y')) {
								// The name is built from the group's labels with their trailing
								// hyphens, e.g. permie12-34-.txt for datasets 12 and 34, in the
								// working directory.
								File filey = new File("permie" + permie + ".txt");
								PrintWriter printey = new PrintWriter(new FileWriter(filey));
								printey.println("Intersection Results for " + permie);
								printey.println("-----------------------------------");
								for(int m = 0; m < intersectResult.size(); m++){
									printey.println(intersectResult.get(m));
								}
								printey.flush();
								printey.close();
							}
						}
					}
				}
			}
		}
	}
	
	public static String permutationString(Cassette[] set, Vector<Vector<Integer>[]> permutations, int K, int I) {
		String output = "";
		for(int n = 0; n < permutations.get(K)[I].size(); n++) {
			output += set[permutations.get(K)[I].get(n)].label + "-";
		}
		return output;
	}
	
	public static void test() {
	}

}
