/*
 * Provides a window for building and editing one before/after gene set. The user picks a stage,
 * browses that stage's structure tree and adds structures to a "before" or "after" list; the genes
 * expressed in each structure and its descendants are fetched from a database. Two static maps,
 * filled once by createMaps from the whole structure table, drive both the tree built by
 * recursivelyPopulate and the descendant walk in getCassetteFromDB. The window works on a copy of
 * the caller's dataset: each handler changes that copy and then calls refresh, which rebuilds the
 * tables, labels and gene list from it. The parent window is disabled while this one is open and
 * receives the copy when Add is pressed; the File menu reads or writes the copy with Java object
 * serialization.
 */
package dordevio;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import mouse.BeforeAfterCassette;
import mouse.Cassette;
import mouse.Gene;
import mouse.Main;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * A frame that edits one BeforeAfterCassette. refresh() is the only place that copies dataset
 * state into the widgets, so a new handler should change dataset and then call refresh rather than
 * update widgets itself.
 */
public class DatasetDetails extends JFrame
{
    /**
     * The window that opened this one. It supplies the database user and password, is disabled
     * while this frame is open, and receives the finished dataset from Add.
     */
    private MouseMainWindow parent;
    /**
     * The working copy being edited. File > Open replaces it entirely, and the Remove and Swap
     * handlers change its vectors directly.
     */
    protected BeforeAfterCassette dataset;
    /**
     * Slot passed back to parent.addCassette when Add is pressed.
     */
    private int index;
    /**
     * Path of the last file opened or chosen in Save as. It is null until then, and while it is
     * null Save prompts just like Save as.
     */
    private String filename;
    
    //Map of structure id -> structure name, edinburgh key
    //Map of structure id -> vector of children ids
    public static HashMap<Integer, Entry> property_map;
    /**
     * Shared by every window and filled by createMaps. A structure with no parent is listed under
     * key 0, because getInt returns 0 for an SQL NULL parent key.
     */
    public static HashMap<Integer, Vector<Integer>> children_map;
    
    /**
     * Collects every gene expressed in the given structures and all their descendants into a new
     * Cassette labelled structure_name with the given contents. structure_key is a comma-separated
     * list of structure ids. The method opens its own connection per call and returns null after
     * showing an error dialog on any failure.
     */
    public static Cassette getCassetteFromDB(String structure_key, String structure_name, String contents, String user, String pwd)
    {
        Connection con = null;
        try
        {
            // Loads the JDBC driver class so that DriverManager can resolve the URL on the next
            // line.
            Class.forName("com.sybase.jdbc3.jdbc.SybDriver");
            con = DriverManager.getConnection("jdbc:sybase:Tds:db.example:4025", user, pwd);
            
            Statement stmt = con.createStatement();

            // Example: "12,7,12,x" gives the queue [12, 7]. Entries that do not parse as integers
            // are skipped silently, and repeated ids are kept only once. Only these starting keys
            // are deduplicated; children are appended as they are found.
            String[] structure_keys = structure_key.split(",");
            Cassette result = new Cassette(structure_name, contents);
            
            Vector<Integer> query_nodes = new Vector<Integer>();
            for (int i = 0; i < structure_keys.length; i++) {
                try {
                    int key = Integer.parseInt(structure_keys[i]);
                    if (!query_nodes.contains(key))
                        query_nodes.add(key);
                } catch (Exception e) {}
            }
            
            // Walk the requested structures and all their descendants, collecting expressed genes
            while (query_nodes.size() > 0) {
                System.out.println("Processing " + query_nodes.get(0));
                // For the structure at the head of the queue, this selects one accession id per
                // marker that has an expressed result there. MAX grouped by object key picks the
                // single largest id for each marker. Results whose genotype appears in
                // GXD_AlleleGenotype are excluded.
                String query = "SELECT MAX(a.accID) FROM MRK_Mouse_View m, ACC_Accession a, GXD_Expression e, GXD_Structure s "+
                        "WHERE m._Marker_key = a._Object_key AND a._MGIType_key = 2 "+
                        "AND a._LogicalDB_key in (13, 41, 1) AND a.preferred = 1 "+
                        "AND a._Object_key = e._Marker_key AND e.expressed = 1 "+
                        "AND e._Structure_key = s._Structure_key AND s._Structure_key = " + query_nodes.get(0) + " "+
                        "AND not exists (SELECT 1 from GXD_AlleleGenotype g where e._Genotype_key = g._Genotype_key) "+
                        "GROUP BY a._Object_key";
                
                ResultSet rs = stmt.executeQuery(query);
                
                // Children are looked up before the head is removed and are appended to the back,
                // so structures are visited breadth-first. Example: start [12] with children
                // 12→[20,21] and 20→[30] visits 12, 20, 21, 30. A null children_map throws here
                // and lands in the catch.
                Vector<Integer> children = children_map.get(query_nodes.get(0));
                
                query_nodes.remove(0);
                if (children != null) query_nodes.addAll(children);

                // Rows from every visited structure go into the same Cassette, so the result
                // covers the whole subtree.
                while(rs.next())
                {
                    Gene current = new Gene(rs.getString(1));
                    result.add(current);
                }
            }
            
            return result;
        }
        catch(Exception e)
        {
            // Any failure ends here. The user sees a dialog and the caller gets null. The add
            // handlers treat null as "add nothing", and the refresh handler treats it as "keep the
            // old cassette".
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Error reading " + structure_name + " from the database.", "Database Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        finally
        {
            // Runs on success and on failure alike. con is still null if loading the driver or
            // opening the connection threw.
            Main.closeConnection(con);
        }
    }
    
    /**
     * Loads the whole structure table in one query and builds both static maps in memory, so the
     * tree and the descendant walk need no per-node queries. On any error both maps are set back
     * to null.
     */
    public static void createMaps(String usr, String pwd) {        
        Connection con = null;
        try {
            // New maps are assigned before the query. Calling this again therefore discards the
            // previous contents rather than merging with them.
            property_map = new HashMap<Integer, Entry>();
            children_map = new HashMap<Integer, Vector<Integer>>();
            Class.forName("com.sybase.jdbc3.jdbc.SybDriver");
            con = DriverManager.getConnection("jdbc:sybase:Tds:db.example:4025", usr, pwd);
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT _Structure_key, _Parent_key, printName, edinburghKey FROM GXD_Structure");

            while (rs.next()) {
                // Keyed by the structure's own id. A NULL edinburghKey column reads as 0 through
                // getInt.
                property_map.put(rs.getInt(1), new Entry(rs.getInt(1), rs.getString(3), rs.getInt(4)));
                // Appends this structure to its parent's child list and creates the list on the
                // first child. The put repeats on every row but stores the same Vector after the
                // first time. Children keep the row order the query returned.
                Vector<Integer> v = children_map.get(rs.getInt(2));
                if (v == null) v = new Vector<Integer>();
                v.add(rs.getInt(1));
                
                children_map.put(rs.getInt(2), v);
            }
            
        } 
        catch (Exception e) {
            e.printStackTrace();
            // Left unset, so the next window builds them again.
            property_map = null;
            children_map = null;
        }
        finally {
            Main.closeConnection(con);
        }
    }
    
    /**
     * Builds the display subtree rooted at key, depth-first from children_map. Each node's user
     * object is the Entry from property_map, whose toString supplies the visible text. A key
     * missing from property_map yields a node with a null user object. The recursion is as deep as
     * the structure tree.
     */
    public static DefaultMutableTreeNode recursivelyPopulate(int key) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(property_map.get(key));
                
        Vector<Integer> children = children_map.get(key);
        if (children != null)
            for (int i = 0; i < children.size(); i++) {
                root.add(recursivelyPopulate(children.get(i)));
            }
        
        return root;
    }
    
    /**
     * Builds 27 combo entries. Index 0 is a prompt with id 0, which cboStageActionPerformed treats
     * as "clear the tree". Ids 1 through 26 are the stages, and the add handlers use the id to
     * build the "TS" prefix.
     */
    public static DefaultComboBoxModel createSelectBoxOptions() {
        Entry[] options = new Entry[27];
        options[0] = new Entry(0, "PLEASE SELECT A THEILER STAGE");
        
        for (int i = 1; i < 27; i++) {
            options[i] = new Entry(i, "Theiler Stage " + i);
        }
        
        return new DefaultComboBoxModel(options);
    }
    
    /**
     * Requires parent to be non-null, because its user, pwd and enabled state are used at once.
     */
    public DatasetDetails(MouseMainWindow parent, BeforeAfterCassette dataset, int index) 
    {
        this.parent = parent;
        // Edits go to a clone, so Cancel leaves the caller's object untouched. A null argument
        // starts an empty dataset with an empty label.
        this.dataset = (dataset == null ? new BeforeAfterCassette("") : dataset.clone());
        this.index = index;
        
        // The maps are loaded once per run and shared by all windows. They are null here only
        // before the first load or after a failed one, so a failed load is retried by the next
        // window.
        if (property_map == null)
            createMaps(parent.user, parent.pwd);
        
        // The widgets must exist before the tables, tree and radio buttons are configured below
        // and before refresh fills them.
        initComponents();
        
        // Disabling the parent makes this frame behave as a modal editor. formWindowClosed, Cancel
        // and Add enable it again.
        parent.setEnabled(false);
        parent.getContentPane().setEnabled(false);
        
        // Single selection keeps getLastSelectedPathComponent, which both add buttons use, to one
        // node.
        treeStructures.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        // Grouping makes the two type buttons mutually exclusive. refresh still sets both of them
        // explicitly from dataset.isTemporal().
        radioButtonGroup.add(optProcess); radioButtonGroup.add(optStructure);
        
        // getColumn looks columns up by header text, so these strings must match the headers given
        // to the table models in initComponents.
        tblBefore.getColumn("Stage").setPreferredWidth(10);
        tblBefore.getColumn("Structure Name").setPreferredWidth(250);
        tblBefore.getColumn("Size").setPreferredWidth(10);
        tblAfter.getColumn("Stage").setPreferredWidth(10);
        tblAfter.getColumn("Structure Name").setPreferredWidth(250);
        tblAfter.getColumn("Size").setPreferredWidth(10);
        
        // Column 1 is Structure Name. It is drawn by TextAreaRenderer instead of the default
        // renderer in both tables.
        tblBefore.getColumnModel().getColumn(1).setCellRenderer(new TextAreaRenderer());
        tblAfter.getColumnModel().getColumn(1).setCellRenderer(new TextAreaRenderer());
        
        refresh();
    }
    
    /**
     * Copies the whole dataset state into the window: name, type, comment, method labels, both
     * tables and the gene list. Every editing handler calls it after changing dataset.
     */
    protected void refresh()
    {
        // dataset.refresh() runs before anything is read, so every widget below shows the state
        // left by that call.
        dataset.refresh();
        
        txtName.setText(dataset.getLabel());
        
        // A temporal (Process) dataset shows both lists. A non-temporal (Structure) one relabels
        // the first list "Tissues" and hides the After table and its buttons.
        if (dataset.isTemporal())
        {
            beforeLabel.setText("Before");
            afterLabel.setVisible(true);
            tblAfter.setVisible(true);
            tblAfter.setEnabled(true);
            cmdAfterAdd.setVisible(true);
            cmdAfterMinus.setVisible(true);
        }
        else
        {
            beforeLabel.setText("Tissues");
            afterLabel.setVisible(false);
            tblAfter.setVisible(false);
            tblAfter.setEnabled(false);
            cmdAfterAdd.setVisible(false);
            cmdAfterMinus.setVisible(false);
        }
        
        // Swapping is offered only when the After list is visible.
        cmdSwap.setEnabled(dataset.isTemporal());
        
        optProcess.setSelected(dataset.isTemporal());
        optStructure.setSelected(!dataset.isTemporal());
        
        commentText.setText(dataset.getComment());
        
        // Any difference method other than DIFFERENCE or MINUS is shown as "Inverse Minus".
        if (dataset.getDifferenceMethod() == BeforeAfterCassette.DIFFERENCE)
            lblBetweenGroup.setText("Difference");
        else if (dataset.getDifferenceMethod() == BeforeAfterCassette.MINUS)
            lblBetweenGroup.setText("Minus");
        else
            lblBetweenGroup.setText("Inverse Minus");
        
        // Any intersection method other than INTERSECTION is shown as "Union".
        if (dataset.getIntersectionMethod() == BeforeAfterCassette.INTERSECTION)
            lblWithinGroup.setText("Intersection");
        else
            lblWithinGroup.setText("Union");
        
        // Rows are cleared and rebuilt in the order of dataset.before. Table row i therefore
        // always matches index i of both before and beforeKeys, which the remove handlers rely on.
        DefaultTableModel model = (DefaultTableModel)tblBefore.getModel();
        while(model.getRowCount() > 0) model.removeRow(0);
        
        for (int i = 0; i < dataset.before.size(); i++)
        {
            model.addRow(new Object[]{dataset.before.get(i).stage, dataset.before.get(i).label, dataset.before.get(i).size()});
        }
        
        // Same rebuild for the After table, keeping row i aligned with after and afterKeys.
        model = (DefaultTableModel)tblAfter.getModel();
        while(model.getRowCount() > 0) model.removeRow(0);
        
        for (int i = 0; i < dataset.after.size(); i++)
        {
            model.addRow(new Object[]{dataset.after.get(i).stage, dataset.after.get(i).label, dataset.after.get(i).size()});
        }
        
        // A new list model is built on every call, so the list always shows the genes the dataset
        // holds after its own refresh.
        DefaultListModel listModel = new DefaultListModel();
        for (int i = 0; i < dataset.size(); i++)
        {
            listModel.addElement(dataset.get(i));
        }
        
        geneList.setModel(listModel);
    }
    
    /**
     * Creates every widget, lays out the north, center and south panels, and wires each listener
     * to a handler method. It sets no dataset values; refresh supplies them afterward. The center
     * panel places the stage combo, tree, buttons, tables and gene list at absolute pixel
     * positions.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        radioButtonGroup = new ButtonGroup();
        NORTH = new JPanel();
        n_c = new JPanel();
        optProcess = new JRadioButton();
        optStructure = new JRadioButton();
        jLabel4 = new JLabel();
        n_e = new JPanel();
        cmdAdvancedSettings = new JButton();
        n_w = new JPanel();
        jLabel3 = new JLabel();
        txtName = new JTextField();
        CENTER2 = new JPanel();
        cboStage = new JComboBox();
        beforeLabel = new JLabel();
        cmdBeforeAdd = new JButton();
        jScrollPane2 = new JScrollPane();
        tblBefore = new JTable();
        jScrollPane1 = new JScrollPane();
        treeStructures = new JTree();
        cmdAfterAdd = new JButton();
        jScrollPane3 = new JScrollPane();
        tblAfter = new JTable();
        afterLabel = new JLabel();
        cmdBeforeMinus = new JButton();
        cmdAfterMinus = new JButton();
        jScrollPane4 = new JScrollPane();
        geneList = new JList();
        jLabel5 = new JLabel();
        SOUTH = new JPanel();
        s_c = new JPanel();
        jScrollPane5 = new JScrollPane();
        commentText = new JTextArea();
        s_n = new JPanel();
        jLabel6 = new JLabel();
        south1 = new JPanel();
        s1_east = new JPanel();
        cmdSwap = new JButton();
        cmdRefresh = new JButton();
        cmdOK = new JButton();
        cmdCancel = new JButton();
        s1_west = new JPanel();
        lblWithinGroup = new JLabel();
        jLabel1 = new JLabel();
        lblBetweenGroup = new JLabel();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        openMenuItem = new JMenuItem();
        saveMenuItem = new JMenuItem();
        saveAsMenuItem = new JMenuItem();
        exitMenuItem = new JMenuItem();
        helpMenu = new JMenu();
        displayHelpItem = new JMenuItem();

        // DISPOSE_ON_CLOSE makes closing the frame fire windowClosed, where the parent is enabled
        // and shown again.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Dataset Details");
        // Keeps the frame above the disabled parent.
        setAlwaysOnTop(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        NORTH.setLayout(new BorderLayout());

        n_c.setLayout(new FlowLayout(FlowLayout.RIGHT));

        optProcess.setText("Process");
        optProcess.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        optProcess.setMargin(new Insets(0, 0, 0, 0));
        optProcess.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                optProcessActionPerformed(evt);
            }
        });

        n_c.add(optProcess);

        optStructure.setText("Structure");
        optStructure.setToolTipText("");
        optStructure.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        optStructure.setMargin(new Insets(0, 0, 0, 0));
        optStructure.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                optStructureActionPerformed(evt);
            }
        });

        n_c.add(optStructure);

        jLabel4.setFont(new Font("Tahoma", 1, 11));
        jLabel4.setText("Type");
        n_c.add(jLabel4);

        NORTH.add(n_c, BorderLayout.CENTER);

        n_e.setLayout(new FlowLayout(FlowLayout.RIGHT));

        cmdAdvancedSettings.setText("Advanced Settings");
        cmdAdvancedSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdAdvancedSettingsActionPerformed(evt);
            }
        });

        n_e.add(cmdAdvancedSettings);

        NORTH.add(n_e, BorderLayout.EAST);

        n_w.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel3.setFont(new Font("Tahoma", 1, 11));
        jLabel3.setText("Cassette Name");
        n_w.add(jLabel3);

        txtName.setColumns(32);
        txtName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtNameActionPerformed(evt);
            }
        });
        txtName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                txtNameFocusLost(evt);
            }
        });

        n_w.add(txtName);

        NORTH.add(n_w, BorderLayout.WEST);

        getContentPane().add(NORTH, BorderLayout.NORTH);

        CENTER2.setLayout(new AbsoluteLayout());

        CENTER2.setBorder(BorderFactory.createEtchedBorder());
        // Stage 0 is selected first, so the tree starts with only its hidden placeholder root.
        cboStage.setModel(createSelectBoxOptions());
        cboStage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cboStageActionPerformed(evt);
            }
        });

        CENTER2.add(cboStage, new AbsoluteConstraints(10, 10, 300, -1));

        beforeLabel.setFont(new Font("Tahoma", 1, 11));
        beforeLabel.setText("Before");
        CENTER2.add(beforeLabel, new AbsoluteConstraints(430, 0, -1, -1));

        cmdBeforeAdd.setText(">");
        // Both add buttons start disabled. treeStructuresValueChanged enables them only while a
        // node is selected.
        cmdBeforeAdd.setEnabled(false);
        cmdBeforeAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdBeforeAddActionPerformed(evt);
            }
        });

        CENTER2.add(cmdBeforeAdd, new AbsoluteConstraints(320, 50, -1, -1));

        tblBefore.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Stage", "Structure Name", "Size"
            }
        ) {
            // Size is declared as Integer so it is rendered as a number. All three columns are
            // read-only, so the tables only change through refresh.
            Class[] types = new Class [] {
                String.class, String.class, Integer.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane2.setViewportView(tblBefore);

        CENTER2.add(jScrollPane2, new AbsoluteConstraints(430, 20, 490, 120));

        // A blank placeholder root, hidden by setRootVisible(false), stays until a stage is
        // chosen.
        treeStructures.setModel(new DefaultTreeModel(
            new DefaultMutableTreeNode(new Entry(0, ""))
        ));
        treeStructures.setRootVisible(false);
        treeStructures.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                treeStructuresValueChanged(evt);
            }
        });

        jScrollPane1.setViewportView(treeStructures);

        CENTER2.add(jScrollPane1, new AbsoluteConstraints(10, 40, 300, 240));

        cmdAfterAdd.setText(">");
        cmdAfterAdd.setEnabled(false);
        cmdAfterAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdAfterAddActionPerformed(evt);
            }
        });

        CENTER2.add(cmdAfterAdd, new AbsoluteConstraints(320, 210, -1, -1));

        tblAfter.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Stage", "Structure Name", "Size"
            }
        ) {
            Class[] types = new Class [] {
                String.class, String.class, Integer.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane3.setViewportView(tblAfter);

        CENTER2.add(jScrollPane3, new AbsoluteConstraints(430, 160, 490, 120));

        afterLabel.setFont(new Font("Tahoma", 1, 11));
        afterLabel.setText("After");
        CENTER2.add(afterLabel, new AbsoluteConstraints(430, 140, -1, -1));

        cmdBeforeMinus.setText("<");
        cmdBeforeMinus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdBeforeMinusActionPerformed(evt);
            }
        });

        CENTER2.add(cmdBeforeMinus, new AbsoluteConstraints(320, 80, -1, -1));

        cmdAfterMinus.setText("<");
        cmdAfterMinus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdAfterMinusActionPerformed(evt);
            }
        });

        CENTER2.add(cmdAfterMinus, new AbsoluteConstraints(320, 240, -1, -1));

        // Uses the disabled text-field background so the gene list looks read-only. It only
        // reflects the dataset's genes.
        geneList.setBackground(UIManager.getDefaults().getColor("TextField.disabledBackground"));
        jScrollPane4.setViewportView(geneList);

        CENTER2.add(jScrollPane4, new AbsoluteConstraints(930, 20, 120, 260));

        jLabel5.setFont(new Font("Tahoma", 1, 11));
        jLabel5.setText("Contains");
        CENTER2.add(jLabel5, new AbsoluteConstraints(930, 0, -1, -1));

        getContentPane().add(CENTER2, BorderLayout.CENTER);

        SOUTH.setLayout(new BorderLayout());

        s_c.setLayout(new FlowLayout(FlowLayout.LEFT));

        commentText.setColumns(128);
        commentText.setRows(4);
        // The comment reaches the dataset only when this field loses focus. A typed comment is
        // therefore saved or added once focus has moved elsewhere, such as to a button.
        commentText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                commentTextFocusLost(evt);
            }
        });

        jScrollPane5.setViewportView(commentText);

        s_c.add(jScrollPane5);

        SOUTH.add(s_c, BorderLayout.CENTER);

        s_n.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel6.setText("Comment");
        s_n.add(jLabel6);

        SOUTH.add(s_n, BorderLayout.NORTH);

        south1.setLayout(new BorderLayout());

        cmdSwap.setText("Swap Before/After");
        cmdSwap.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdSwapActionPerformed(evt);
            }
        });

        s1_east.add(cmdSwap);

        cmdRefresh.setText("Refresh from DB");
        cmdRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdRefreshActionPerformed(evt);
            }
        });

        s1_east.add(cmdRefresh);

        // Labelled Add. It hands the dataset to the parent and closes the frame.
        cmdOK.setText("Add");
        cmdOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        s1_east.add(cmdOK);

        cmdCancel.setText("Cancel");
        cmdCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        s1_east.add(cmdCancel);

        south1.add(s1_east, BorderLayout.EAST);

        lblWithinGroup.setFont(new Font("Tahoma", 0, 10));
        // Placeholder text; refresh replaces it with the dataset's intersection method name.
        lblWithinGroup.setText("jLabel1");
        s1_west.add(lblWithinGroup);

        jLabel1.setText("/");
        s1_west.add(jLabel1);

        lblBetweenGroup.setFont(new Font("Tahoma", 0, 10));
        // Placeholder text; refresh replaces it with the dataset's difference method name.
        lblBetweenGroup.setText("jLabel7");
        s1_west.add(lblBetweenGroup);

        south1.add(s1_west, BorderLayout.WEST);

        SOUTH.add(south1, BorderLayout.SOUTH);

        getContentPane().add(SOUTH, BorderLayout.SOUTH);

        fileMenu.setText("File");
        openMenuItem.setText("Open");
        openMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(openMenuItem);

        saveMenuItem.setText("Save");
        saveMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(saveMenuItem);

        saveAsMenuItem.setText("Save as...");
        saveAsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveAsMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(saveAsMenuItem);

        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText("Help");
        displayHelpItem.setText("Help...");
        displayHelpItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                displayHelpItemActionPerformed(evt);
            }
        });

        helpMenu.add(displayHelpItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        pack();
    }//GEN-END:initComponents

    /**
     * Swaps the lists and their key vectors together, so each cassette keeps its key at the same
     * index.
     */
    private void cmdSwapActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdSwapActionPerformed
        Vector<Integer> tmpKeys = dataset.beforeKeys;
        Vector<Cassette> tmp = dataset.before;
        
        dataset.beforeKeys = dataset.afterKeys;
        dataset.before = dataset.after;
        
        dataset.afterKeys = tmpKeys;
        dataset.after = tmp;
        
        refresh();
    }//GEN-LAST:event_cmdSwapActionPerformed

    /**
     * Re-queries every cassette by its stored structure key, preserving order, stage text, label
     * and contents. Genes from descendants are collected again from the current maps.
     */
    private void cmdRefreshActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdRefreshActionPerformed
        // The vectors are held in locals so the loops below iterate these objects, not whatever
        // the dataset fields hold after clear().
        Vector<Integer> beforeKeys = dataset.beforeKeys;
        Vector<Integer> afterKeys = dataset.afterKeys;
        
        Vector<Cassette> before = dataset.before;
        Vector<Cassette> after = dataset.after;
        
        dataset.clear();
        
        for (int i = 0; i < beforeKeys.size(); i++) {
            // Each stored key is sent alone as a one-key string, reusing the old label and
            // contents.
            Cassette c = getCassetteFromDB(beforeKeys.get(i) + "", before.get(i).label, before.get(i).contents, parent.user, parent.pwd);
            // On a database error the old cassette is kept, so a failed refresh drops no row. The
            // stage string is copied over in both cases.
            if (c == null) c = before.get(i);
            c.stage = before.get(i).stage;
            dataset.addBefore(c, beforeKeys.get(i));
        }
        
        for (int i = 0; i < afterKeys.size(); i++) {
            // Same rebuild for the After list, so the pairing of after and afterKeys is preserved.
            Cassette c = getCassetteFromDB(afterKeys.get(i) + "", after.get(i).label, after.get(i).contents, parent.user, parent.pwd);
            if (c == null) c = after.get(i);
            c.stage = after.get(i).stage;
            dataset.addAfter(c, afterKeys.get(i));
        }
        
        refresh();
    }//GEN-LAST:event_cmdRefreshActionPerformed
    
    protected void refreshCassettesFromDB()
    {
        
    }
    /**
     * Opens the help window non-modally, with this frame as its owner.
     */
    private void displayHelpItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_displayHelpItemActionPerformed
        new DatasetDetailsHelp(this, false).setVisible(true);
    }//GEN-LAST:event_displayHelpItemActionPerformed

    /**
     * Runs after any dispose of this frame: Cancel, Add, File > Exit or the close box. It enables
     * the parent again and makes it visible.
     */
    private void formWindowClosed(WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        parent.setEnabled(true);
        parent.getContentPane().setEnabled(true);
        parent.setVisible(true);
    }//GEN-LAST:event_formWindowClosed

    /**
     * Replaces the working copy with a dataset read from a chosen file and shows it. A cancelled
     * chooser changes nothing.
     */
    private void openMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openMenuItemActionPerformed
        JFileChooser fc = new JFileChooser();
        
        // The relative path is resolved against the process working directory.
        fc.setCurrentDirectory(new File("./projects/cassettes/"));
        fc.setMultiSelectionEnabled(false);
        
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            // filename is set before loading, so a later Save writes to this path even if the load
            // fails.
            filename = fc.getSelectedFile().getAbsolutePath();

            try (FileInputStream in = new FileInputStream(filename); ObjectInputStream ois = new ObjectInputStream(in))
            {
                // Only the working copy changes. The parent's entry changes only if Add is pressed
                // afterward.
                dataset = (BeforeAfterCassette)ois.readObject();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, "Error loading file.", "Load Error", JOptionPane.ERROR_MESSAGE);
                // A failed load leaves an empty dataset rather than the previous one, and the
                // following refresh shows it.
                dataset = new BeforeAfterCassette("");
            }

            refresh();
        }
    }//GEN-LAST:event_openMenuItemActionPerformed

    private void saveAsMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveAsMenuItemActionPerformed
        saveAs(null);
    }//GEN-LAST:event_saveAsMenuItemActionPerformed

    private void saveMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveMenuItemActionPerformed
        saveAs(filename);
    }//GEN-LAST:event_saveMenuItemActionPerformed

    /**
     * With fn null the user picks a file, filename is updated, and the dataset is written there.
     * Otherwise the dataset is written to the stored filename. Save before any Open or Save as
     * passes null, so it prompts too.
     */
    private void saveAs(String fn)
    {
        if (fn == null)
        {
            JFileChooser fc = new JFileChooser();
            fc.setCurrentDirectory(new File("./projects/cassettes/"));
            fc.setMultiSelectionEnabled(false);

            // Cancelling the chooser returns without writing anything and leaves filename
            // unchanged.
            if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
                return;

            filename = fc.getSelectedFile().getAbsolutePath();
        }

        // Writes the whole dataset with Java serialization. The try-with-resources block closes
        // the stream whether writing succeeds or fails.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filename)))
        {
            oos.writeObject(dataset);
            oos.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Error saving file.", "Save Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Discards the working copy. dispose also fires windowClosed, which enables the parent again
     * and makes it visible.
     */
    private void cmdCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
        parent.setEnabled(true);
        parent.getContentPane().setEnabled(true);
        dispose();
    }//GEN-LAST:event_cmdCancelActionPerformed

    private void cmdOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed
        // label is set from the name field on Enter or when it loses focus. An empty label keeps
        // the window open and shows a warning.
        if (dataset.label.equals(""))
            JOptionPane.showMessageDialog(this, "Please enter a name for the new dataset.", "Unnamed Dataset", JOptionPane.WARNING_MESSAGE);
        else
        {
            // Hands this frame's copy to the parent at slot index. The static count on
            // MouseMainWindow rises by one for each successful Add.
            parent.addCassette(index, dataset);
            MouseMainWindow.count++;
            
            parent.setEnabled(true);
            parent.getContentPane().setEnabled(true);

            dispose();
        }
    }//GEN-LAST:event_cmdOKActionPerformed

    /**
     * Copies the typed name into the dataset when the field loses focus, for example when Add is
     * clicked. The name check in cmdOKActionPerformed then sees the new text.
     */
    private void txtNameFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtNameFocusLost
        dataset.label = txtName.getText();
    }//GEN-LAST:event_txtNameFocusLost

    private void commentTextFocusLost(FocusEvent evt) {//GEN-FIRST:event_commentTextFocusLost
        dataset.setComment(commentText.getText());
    }//GEN-LAST:event_commentTextFocusLost

    /**
     * The options dialog is modal and owned by this frame, so setVisible blocks until it closes.
     */
    private void cmdAdvancedSettingsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdAdvancedSettingsActionPerformed
        DatasetDetailsOptions dialog = new DatasetDetailsOptions(this, true);
        dialog.setLocation(300, 200);
        dialog.setVisible(true);
    }//GEN-LAST:event_cmdAdvancedSettingsActionPerformed

    /**
     * Switches to one list and calls refresh to hide the After widgets.
     */
    private void optStructureActionPerformed(ActionEvent evt) {//GEN-FIRST:event_optStructureActionPerformed
        dataset.setTemporal(false);
        refresh();
    }//GEN-LAST:event_optStructureActionPerformed

    /**
     * Switches to two lists and calls refresh to show the After widgets.
     */
    private void optProcessActionPerformed(ActionEvent evt) {//GEN-FIRST:event_optProcessActionPerformed
        dataset.setTemporal(true);
        refresh();
    }//GEN-LAST:event_optProcessActionPerformed

    /**
     * Removes the selected After rows from both after and afterKeys.
     */
    private void cmdAfterMinusActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdAfterMinusActionPerformed
        int[] selections = tblAfter.getSelectedRows();
        
        // Rows are removed from the highest index down, because getSelectedRows is ascending and
        // removing a lower row first would shift the higher ones. Example: selected [1, 3] removes
        // 3 then 1; going upward would remove 1 and then the row that was at 4. The int argument
        // selects Vector.remove(int), so afterKeys loses an entry by position, not by value.
        for (int i = selections.length - 1; i >= 0; i--)
        {
            dataset.after.remove(selections[i]);
            dataset.afterKeys.remove(selections[i]);
        }
        // With nothing selected the window is not redrawn.
        if (selections.length > 0)
            refresh();
    }//GEN-LAST:event_cmdAfterMinusActionPerformed

    private void cmdBeforeMinusActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdBeforeMinusActionPerformed
        int[] selections = tblBefore.getSelectedRows();
        
        // Same descending removal as for the After table, keeping before and beforeKeys aligned by
        // position.
        for (int i = selections.length - 1; i >= 0; i--)
        {   
            dataset.before.remove(selections[i]);
            dataset.beforeKeys.remove(selections[i]);
        }
        
        if (selections.length > 0)
            refresh();
    }//GEN-LAST:event_cmdBeforeMinusActionPerformed

    /**
     * Fetches the genes of the selected structure and its descendants and appends them as a new
     * After entry for the chosen stage.
     */
    private void cmdAfterAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdAfterAddActionPerformed
        // The button is enabled only while a tree node is selected, so a node is expected here.
        Entry selection = (Entry)((DefaultMutableTreeNode)treeStructures.getLastSelectedPathComponent()).getUserObject();
        
        Entry stage = (Entry)cboStage.getSelectedItem();
        // Example: stage 12 and structure "heart" give the label "TS12: heart". The contents are
        // the bare structure name, and only the selected structure's id is passed as the key.
        Cassette c = getCassetteFromDB(selection.id + "", "TS" + stage.id + ": " + selection.name, selection.name, parent.user, parent.pwd);
        // A database error was already shown by getCassetteFromDB, so the list is left unchanged.
        if (c == null) return;
        c.stage = "TS" + stage.id;
        
        // refresh runs only when addAfter reports that the cassette was added.
        if (dataset.addAfter(c, selection.id)) refresh();
    }//GEN-LAST:event_cmdAfterAddActionPerformed

    private void cmdBeforeAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdBeforeAddActionPerformed
        Entry selection = (Entry)((DefaultMutableTreeNode)treeStructures.getLastSelectedPathComponent()).getUserObject();
        
        Entry stage = (Entry)cboStage.getSelectedItem();
        // Same label scheme as the After add, for example "TS3: heart".
        Cassette c = getCassetteFromDB(selection.id + "", "TS" + stage.id + ": " + selection.name, selection.name, parent.user, parent.pwd);
        if (c == null) return;
        c.stage = "TS" + stage.id;
        
        // refresh runs only when addBefore reports that the cassette was added.
        if (dataset.addBefore(c, selection.id)) refresh();
    }//GEN-LAST:event_cmdBeforeAddActionPerformed

    private void txtNameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtNameActionPerformed
        // Pressing Enter in the name field stores the name, just as losing focus does.
        dataset.label = txtName.getText();
    }//GEN-LAST:event_txtNameActionPerformed

    /**
     * Keeps both add buttons enabled exactly while a node is selected.
     */
    private void treeStructuresValueChanged(TreeSelectionEvent evt) {//GEN-FIRST:event_treeStructuresValueChanged
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeStructures.getLastSelectedPathComponent();
        
        if (node == null)
        {
            cmdBeforeAdd.setEnabled(false);
            cmdAfterAdd.setEnabled(false);
            return;
        }
        
        cmdBeforeAdd.setEnabled(true);
        cmdAfterAdd.setEnabled(true);
    }//GEN-LAST:event_treeStructuresValueChanged

    /**
     * Rebuilds the structure tree for the chosen stage. The prompt entry with id 0 empties the
     * tree.
     */
    private void cboStageActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cboStageActionPerformed
        DefaultTreeModel model = (DefaultTreeModel)treeStructures.getModel();
        Entry item = (Entry)cboStage.getSelectedItem();
        
        if (item.id != 0) {
            Connection con = null;
            try {
                Class.forName("com.sybase.jdbc3.jdbc.SybDriver");
                con = DriverManager.getConnection("jdbc:sybase:Tds:db.example:4025", parent.user, parent.pwd);
                Statement stmt = con.createStatement();
                // Finds the stage's top-level structure, the one without a parent. Only the first
                // row is read; if there is none, rs.getInt throws and the catch leaves the
                // previous tree in place.
                ResultSet rs = stmt.executeQuery("SELECT _Structure_key FROM GXD_Structure WHERE _Stage_key = " + item.id + " AND _Parent_key IS NULL");
                rs.next();

                // Only the root key comes from this connection. The tree is built from the
                // in-memory maps, so a failed createMaps makes this throw into the catch.
                model.setRoot(recursivelyPopulate(rs.getInt(1)));
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                Main.closeConnection(con);
            }
        } else {
            model.setRoot(null);
        }
        
        // Reload runs on every path, including after a failed query.
        model.reload();
    }//GEN-LAST:event_cboStageActionPerformed

    /**
     * dispose fires windowClosed, which enables the parent again, without adding the dataset.
     */
    private void exitMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exitMenuItemActionPerformed
        dispose();
    }//GEN-LAST:event_exitMenuItemActionPerformed
    
    /**
     * Lets other classes set the between-group label text directly. The next refresh overwrites it
     * from dataset.getDifferenceMethod().
     */
    public void setBetweenGroupLabel(String name)
    {
        lblBetweenGroup.setText(name);
    }
    
    /**
     * Item shown in the stage combo and the structure tree. id is a stage number or a structure
     * key, name is the displayed text, and edbkey is kept only for structures loaded by
     * createMaps.
     */
    static class Entry {
        String name;
        int id;
        int edbkey;
        
        /**
         * Used for stage entries and placeholders; edbkey stays 0.
         */
        public Entry(int id, String name) {
            this.id = id;
            this.name = name;
        }
        
        public Entry(int id, String name, int edbkey) {
            this.id = id;
            this.name = name;
            this.edbkey = edbkey;
        }
        
        /**
         * Swing calls this to draw combo items and tree nodes, so name is what the user sees.
         */
        public String toString() { return name;}
    }
    
    /**
     * Lets other classes set the within-group label text directly. The next refresh overwrites it
     * from dataset.getIntersectionMethod().
     */
    public void setWithinGroupLabel(String name)
    {
        lblWithinGroup.setText(name);
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel CENTER2;
    private JPanel NORTH;
    private JPanel SOUTH;
    private JLabel afterLabel;
    private JLabel beforeLabel;
    private JComboBox cboStage;
    private JButton cmdAdvancedSettings;
    private JButton cmdAfterAdd;
    private JButton cmdAfterMinus;
    private JButton cmdBeforeAdd;
    private JButton cmdBeforeMinus;
    private JButton cmdCancel;
    private JButton cmdOK;
    private JButton cmdRefresh;
    private JButton cmdSwap;
    private JTextArea commentText;
    private JMenuItem displayHelpItem;
    private JMenuItem exitMenuItem;
    private JMenu fileMenu;
    private JList geneList;
    private JMenu helpMenu;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    /**
     * Public, as is lblWithinGroup below, so other classes can reach these labels; refresh
     * rewrites both.
     */
    public JLabel lblBetweenGroup;
    public JLabel lblWithinGroup;
    private JMenuBar menuBar;
    private JPanel n_c;
    private JPanel n_e;
    private JPanel n_w;
    private JMenuItem openMenuItem;
    private JRadioButton optProcess;
    private JRadioButton optStructure;
    private ButtonGroup radioButtonGroup;
    private JPanel s1_east;
    private JPanel s1_west;
    private JPanel s_c;
    private JPanel s_n;
    private JMenuItem saveAsMenuItem;
    private JMenuItem saveMenuItem;
    private JPanel south1;
    private JTable tblAfter;
    private JTable tblBefore;
    private JTree treeStructures;
    private JTextField txtName;
    // End of variables declaration//GEN-END:variables
    
}
