/*
 * Shows a small dialog that builds a cassette of randomly chosen gene IDs and hands it to the main
 * window. On OK it reads a name and a size from the two text fields and, on first use, fills the
 * shared static gene pool from a database query. It then draws pool entries at random until the
 * cassette reaches the requested size. The cassette is wrapped as the before side of a
 * before/after cassette and inserted into the main window at the index given when the dialog was
 * opened.
 */
package dordevio;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JOptionPane;

import mouse.BeforeAfterCassette;
import mouse.Cassette;
import mouse.Gene;
import mouse.Main;

public class Random extends javax.swing.JDialog {    
    /**
     * Main window that receives the finished cassette and supplies the database user and password;
     * set only by the two-argument constructor.
     */
    private MouseMainWindow parent;
    /**
     * Position passed to parent.addCassette when the result is inserted.
     */
    private int index;
    /**
     * Stays null until OK succeeds.
     */
    protected BeforeAfterCassette finalresult;
    /**
     * Static, so every dialog shares one pool. It is loaded on the first OK and reused after that.
     * If the query fails it is dropped, so the next OK loads it again.
     */
    static Vector<String> genepool;
    
    /**
     * Used by main for standalone display; this constructor sets neither parent nor index.
     */
    public Random(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }
    
    private void initComponents() {
        txtSize = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        cmdOK = new javax.swing.JButton();
        cmdCancel = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        txtName = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();

        // Absolute layout, so every component below is placed by fixed x, y coordinates.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        getContentPane().add(txtSize, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 40, 30, -1));

        jLabel1.setText("Size of Random Set");
        getContentPane().add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, -1, -1));

        cmdOK.setText("OK");
        cmdOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        getContentPane().add(cmdOK, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 70, -1, -1));

        cmdCancel.setText("Cancel");
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        getContentPane().add(cmdCancel, new org.netbeans.lib.awtextra.AbsoluteConstraints(160, 70, -1, -1));

        jLabel2.setText("genes");
        getContentPane().add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(200, 40, -1, -1));

        getContentPane().add(txtName, new org.netbeans.lib.awtextra.AbsoluteConstraints(50, 10, 190, -1));

        jLabel3.setText("Name");
        getContentPane().add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, -1));

        pack();
    }
    
    /**
     * Non-modal constructor used from the main window; parent and index must be set here for OK to
     * work.
     */
    public Random(MouseMainWindow parent, int index) {
        super(parent);
        this.initComponents();
        
        this.parent = parent;
        this.index = index;
    }
    
    /**
     * Every early return leaves the dialog open, so the user can correct the input and press OK
     * again.
     */
    private void cmdOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed
        //make the new cassette
       
        Cassette result = new Cassette(txtName.getText(), "0");
        
        int size;
        
        
        try {
            // Non-integer text such as "ten" goes to the catch; a zero or negative value parses
            // fine and gives an empty cassette, since the fill loop never runs.
            size = Integer.parseInt(txtSize.getText());
        } catch (NumberFormatException nfe) {
            // Reported only on standard output, not in a dialog.
            System.out.println("The size of the cassette must be an integer.");
            
            return;
        }
        
        //make the random generator
        java.util.Random randy = new java.util.Random();
        // Seeded from the clock, so each OK gives a different draw.
        randy.setSeed(System.currentTimeMillis());
        
        //generate a list of max genes
        if( genepool == null ) {
            Connection con = null;
            try {
                // Rows go straight into the shared pool, so the catch must null it to avoid
                // keeping a partial list.
                genepool = new Vector();

                // Load the Sybase JDBC driver
                Class.forName("com.sybase.jdbc3.jdbc.SybDriver");

                // Create a connection to the server
                con = DriverManager.getConnection(
        "jdbc:sybase:Tds:db.example:4025",
                                        parent.user, parent.pwd);

                Statement stmt = con.createStatement();            
                // Groups by marker and takes the maximum accession ID in each group, so each
                // marker with expressed, non-allele-genotype results adds one ID string to the
                // pool.
                String query = "SELECT MAX(a.accID) AS genes "
                + "FROM MRK_Mouse_View m, ACC_Accession a, GXD_Expression e, "
                + "GXD_Structure s "
                + "WHERE m._Marker_key = a._Object_key "
                + "AND a._MGIType_key = 2 "
                + "AND a._LogicalDB_key in (13, 41, 1) "
                + "AND a.preferred = 1 "
                + "AND a._Object_key = e._Marker_key "
                + "AND e.expressed = 1 "
                + "AND e._Structure_key = s._Structure_key "
                + "AND not exists (SELECT 1 from GXD_AlleleGenotype g "
                + "where e._Genotype_key = g._Genotype_key) "
                + "GROUP BY a._Object_key";

                ResultSet rs = stmt.executeQuery( query );
                
                while( rs.next() ) {
                    genepool.add( rs.getString( 1 ));
                }                    
            } catch( Exception e ) {
                e.printStackTrace();
                genepool = null;
                JOptionPane.showMessageDialog(this, "Error reading the genes from the database.", "Database Error", JOptionPane.ERROR_MESSAGE);
                return;
            } finally {
                // Runs on success and failure alike, so the connection is released before the pool
                // is used.
                Main.closeConnection(con);
            }
        } 
        
        
        // Draws with replacement, so the same gene ID can be picked more than once.
        while( result.size() < size ) {
            // nextInt needs a positive bound, so this call throws when the query returned no rows.
            int selectGene = randy.nextInt( genepool.size());            
            Gene selectedrow = new Gene( genepool.get( selectGene ));
            result.add( selectedrow );
        }
        
        // add result cassette to main GUI
        this.finalresult = new BeforeAfterCassette( result.getLabel());
        // The random cassette becomes the before side at position 0; refresh is called after
        // adding it.
        finalresult.addBefore( result , 0 );
        finalresult.refresh();
        // The count on the main window is raised after each cassette is added.
        parent.addCassette( index, finalresult );
        parent.count++;
        
        // The main window and its content pane are re-enabled only on OK; Cancel disposes without
        // touching them.
        parent.setEnabled( true );
        parent.getContentPane().setEnabled(true);
        
        dispose();
                
    }//GEN-LAST:event_cmdOKActionPerformed
    
    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }
    
    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Builds the dialog on the Swing event thread with a throwaway frame as owner.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Random(new javax.swing.JFrame(), true).setVisible(true);
            }
        });
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JTextField txtName;
    private javax.swing.JTextField txtSize;
    // End of variables declaration//GEN-END:variables
    
}
