/*
 * Main Swing window that holds an editable set of before/after cassettes, keyed by integers, and
 * shows them in a read-only four-column table. Every change to the map is followed by refresh(),
 * which rebuilds the table from the map and enables the save and global-action menus only when the
 * map has entries. Projects are saved and loaded as a plain sequence of serialized
 * BeforeAfterCassette objects. Login credentials are read from a .config file at startup and must
 * be present before datasets can be added or intersections computed. Intersections are computed
 * over all cassettes with IntersectionSet and shown in a DisplayResults dialog.
 */
package dordevio;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import mouse.BeforeAfterCassette;
import mouse.Cassette;
import mouse.IntersectionSet;

public class MouseMainWindow extends javax.swing.JFrame {

    /**
     * Absolute path of the current project file. It is null until Save as or Load sets it, and New
     * Project clears it again; Save Project passes it to saveAs, where null opens the file
     * chooser.
     */
    String filename;


    /**
     * This contains user/password which are used to connect to the database (to
     * get the dataset list). You need to supply this yourself (ie. you need to
     * use your own password). All passwords and usernames are saved in a .config
     * text file.
     */
    protected String user, pwd;

    /**
     * This saves information about the username and password to the
     * <pre>./.config</pre> file. The information is stored unencrypted in the
     * file, so please be careful.
     */
    public void saveUserData() {
        try {
            // Opens .config relative to the working directory and replaces its contents, writing
            // the username on line one and the password on line two, which is the layout
            // loadUserData reads back.
            PrintWriter printi = new PrintWriter(new FileWriter(new File(".config")));
            printi.println(user);
            printi.println(pwd);
            printi.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This tries to load the username and password from the <pre>./.config</pre>
     * file. If successful, the method will return <pre>true</pre>.
     * @return <pre>true</pre> if the username and password was successfully loaded.
     */
    public boolean loadUserData() {
        // A missing file raises FileNotFoundException, an IOException, so the method returns
        // false; try-with-resources closes the reader on every path.
        try (BufferedReader buffy = new BufferedReader(new FileReader(".config"))) {
            user = buffy.readLine();
            pwd = buffy.readLine();
            // Each line must be one space-free token: "abc" splits into one part and is accepted,
            // while "a b" splits into two and is rejected, clearing both fields. A file with fewer
            // than two lines leaves a null here and throws NullPointerException, which this catch
            // does not handle, so callers must guard against it as the constructor does.
            if (user.split(" ").length != 1 || pwd.split(" ").length != 1) {
                user = null;
                pwd = null;
                throw new IOException("Illegal content in config file!");
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * This sets the username and password of the user - this is done when a
     * <pre>UserDialog</pre> is closed successfully.
     * @param uname The user's username.
     * @param upwd The user's password.
     */
    public void setUser(String uname, String upwd) {
        // The new credentials are written to .config at once, so they become the defaults loaded
        // at the next start.
        user = uname;
        pwd = upwd;
        saveUserData();
    }

    /**
     * This is a HashMap of all selected before/change datasets.
     */
    HashMap<Integer, BeforeAfterCassette> selected_cassettes = new HashMap<Integer, BeforeAfterCassette>();
    /**
     * Static counter used as the next map key. Add and Random Set pass its current value as the
     * index for a new entry, and loading renumbers entries with it. New Project and Load reset it
     * to 0.
     */
    static int count = 0;

    /**
     * Adds a cassette <pre>c</pre> with specified integer
     * index <pre>index</pre> to the list of cassettes in the table.
     * @param index Unique index
     * @param c The <pre>BeforeAfterCassette</pre> to add
     */
    public void addCassette(int index, BeforeAfterCassette c) {
        // HashMap.put overwrites an existing key, so passing an index that is already used
        // replaces that row's cassette instead of adding a new row.
        selected_cassettes.put(index, c);
        refresh();
    }

    /**
     * "Refreshes" the list of selected cassettes - updates
     * each cassette and any other various changes.
     */
    protected void refresh() {
        // Clears every row by removing row 0 until the model is empty, then rebuilds all rows from
        // the map, so the table always mirrors selected_cassettes.
        DefaultTableModel model = (DefaultTableModel) dataset_table.getModel();
        while (model.getRowCount() > 0) {
            model.removeRow(0);
        }

        // Rows follow the HashMap's key iteration order, not insertion order, so a row's position
        // can differ from its key.
        Set<Integer> ss = selected_cassettes.keySet();
        Iterator<Integer> i = ss.iterator();
        while (i.hasNext()) {
            Integer key = i.next();
            BeforeAfterCassette current = selected_cassettes.get(key);
            // The values follow the model's column order No., Name, Size, Comment. Column 0 holds
            // the map key, which Edit and Remove read back to find the matching cassette.
            model.addRow(new Object[]{key, current.getLabel(), current.size(), current.getComment()});
        }
        // With an empty map, the global actions and both save items are disabled, so neither can
        // run over an empty project.
        globalActionsMenu.setEnabled(selected_cassettes.size() > 0);
        saveMenuItem.setEnabled(selected_cassettes.size() > 0);
        saveAsMenuItem.setEnabled(selected_cassettes.size() > 0);
    }

    /** Creates the main window and loads the stored user data. */
    public MouseMainWindow() {
        // Must run first, because every component field is null until initComponents creates it.
        initComponents();
        try {
            // The catch-all also absorbs the NullPointerException raised by a .config file with
            // fewer than two lines; the window then opens with no usable login.
            loadUserData();
        } catch (Exception e) {
        }
        dataset_table_panel.setViewportView(dataset_table);

        // getColumn looks columns up by header text, so these strings must match the headers given
        // to the table model in initComponents.
        dataset_table.getColumn("No.").setPreferredWidth(40);
        dataset_table.getColumn("No.").setMinWidth(40);
        dataset_table.getColumn("No.").setMaxWidth(40);
        dataset_table.getColumn("Name").setPreferredWidth(350);
        dataset_table.getColumn("Size").setPreferredWidth(40);
        dataset_table.getColumn("Size").setMinWidth(40);
        dataset_table.getColumn("Size").setMaxWidth(40);
        dataset_table.getColumn("Comment").setPreferredWidth(450);
        // Columns 1 and 3 are Name and Comment, the two free-text columns, and they get the
        // text-area renderer.
        dataset_table.getColumnModel().getColumn(1).setCellRenderer(new TextAreaRenderer());
        dataset_table.getColumnModel().getColumn(3).setCellRenderer(new TextAreaRenderer());
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {

        jDialog1 = new javax.swing.JDialog();
        pnlNorth = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        pnlSouth = new javax.swing.JPanel();
        east = new javax.swing.JPanel();
        CalcIntersectionsButton = new javax.swing.JButton();
        west = new javax.swing.JPanel();
        AddCassetteButton = new javax.swing.JButton();
        RemoveCassetteButton = new javax.swing.JButton();
        EditButton = new javax.swing.JButton();
        RandomSetButton = new javax.swing.JButton();
        dataset_table_panel = new javax.swing.JScrollPane();
        dataset_table = new javax.swing.JTable();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        resetMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        loadMenuItem = new javax.swing.JMenuItem();
        saveMenuItem = new javax.swing.JMenuItem();
        saveAsMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        exitMenuItem = new javax.swing.JMenuItem();
        editMenu = new javax.swing.JMenu();
        userItem = new javax.swing.JMenuItem();
        globalActionsMenu = new javax.swing.JMenu();
        globalChangeWithinMethod = new javax.swing.JMenuItem();
        globalChangeBetweenMethod = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        globalRefresh = new javax.swing.JMenuItem();
        globalSwap = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        aboutMenuItem = new javax.swing.JMenuItem();

        // The content pane uses a BorderLayout with 8-pixel gaps: the heading goes north, the
        // table centre and the button panels south.
        getContentPane().setLayout(new java.awt.BorderLayout(8, 8));

        // Closing the window ends the JVM, the same as the Exit menu item.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("GXD-search");
        
        pnlNorth.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel4.setText("Selected Cassettes");
        pnlNorth.add(jLabel4);

        getContentPane().add(pnlNorth, java.awt.BorderLayout.NORTH);

        pnlSouth.setLayout(new java.awt.BorderLayout());

        // The east panel holds only the intersections button; the west panel collects the Add,
        // Remove, Edit and Random Set buttons.
        east.setLayout(new  java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        CalcIntersectionsButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        CalcIntersectionsButton.setText("Do Intersections");
        CalcIntersectionsButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CalcIntersectionsButtonActionPerformed(evt);
            }
        });
        east.add(CalcIntersectionsButton);

        pnlSouth.add(east, java.awt.BorderLayout.EAST);

        west.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        AddCassetteButton.setText("Add");
        AddCassetteButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AddCassetteButtonActionPerformed(evt);
            }
        });
        west.add(AddCassetteButton);

        RemoveCassetteButton.setText("Remove");
        RemoveCassetteButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RemoveCassetteButtonActionPerformed(evt);
            }
        });
        west.add(RemoveCassetteButton);

        EditButton.setText("Edit");
        EditButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                EditButtonActionPerformed(evt);
            }
        });
        west.add(EditButton);

        RandomSetButton.setText("Random Set");
        RandomSetButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RandomSetButtonActionPerformed(evt);
            }
        });
        west.add(RandomSetButton);

        pnlSouth.add(west, java.awt.BorderLayout.WEST);

        getContentPane().add(pnlSouth, java.awt.BorderLayout.SOUTH);

        dataset_table_panel.setAutoscrolls(true);
        dataset_table_panel.setPreferredSize(new java.awt.Dimension(640, 480));
        // Read-only model whose header strings are the identifiers the constructor passes to
        // getColumn.
        dataset_table.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[]{
                    "No.", "Name", "Size", "Comment"
                }) {

            // Indexed by column: Integer for No. and Size, so JTable renders those columns as
            // numbers.
            Class[] types = new Class[]{
                java.lang.Integer.class, java.lang.String.class, java.lang.Integer.class, java.lang.String.class
            };
            // No cell can be edited in the table; cassettes are changed only through the Edit
            // dialog and the global actions.
            boolean[] canEdit = new boolean[]{
                false, false, false, false
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        dataset_table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        dataset_table.setSurrendersFocusOnKeystroke(true);
        dataset_table.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                dataset_tableFocusLost(evt);
            }
        });
        
        dataset_table_panel.setViewportView(dataset_table);

        getContentPane().add(dataset_table_panel, java.awt.BorderLayout.CENTER);

        fileMenu.setText("File");

        resetMenuItem.setText("New Project");
        resetMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(resetMenuItem);
        fileMenu.add(jSeparator1);

        loadMenuItem.setText("Load Project");
        loadMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(loadMenuItem);

        saveMenuItem.setText("Save Project");
        saveMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(saveMenuItem);

        saveAsMenuItem.setText("Save as...");
        saveAsMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAsMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(saveAsMenuItem);

        fileMenu.add(jSeparator2);

        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        editMenu.setText("Edit");

        userItem.setText("Change User Info");
        userItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                userItemActionPerformed(evt);
            }
        });
        editMenu.add(userItem);

        globalActionsMenu.setText("Global Actions");
        // Only the global actions menu starts disabled; the save items stay enabled until the
        // first call to refresh disables them on an empty map.
        globalActionsMenu.setEnabled(false);

        globalChangeWithinMethod.setText("Change Within-Group Method");
        globalChangeWithinMethod.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                globalChangeWithinMethodActionPerformed(evt);
            }
        });
        globalActionsMenu.add(globalChangeWithinMethod);

        globalChangeBetweenMethod.setText("Change Between-Group Method");
        globalChangeBetweenMethod.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                globalChangeBetweenMethodActionPerformed(evt);
            }
        });
        globalActionsMenu.add(globalChangeBetweenMethod);
        globalActionsMenu.add(jSeparator3);

        globalRefresh.setText("Refresh all datasets...");
        globalRefresh.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                globalRefreshActionPerformed(evt);
            }
        });
        globalActionsMenu.add(globalRefresh);

        globalSwap.setText("Swap all Before/After cassettes");
        globalSwap.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                globalSwapActionPerformed(evt);
            }
        });
        globalActionsMenu.add(globalSwap);

        editMenu.add(globalActionsMenu);

        menuBar.add(editMenu);

        helpMenu.setText("Help");

        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        // Sizes the frame to the components' preferred sizes, including the 640x480 preferred size
        // of the table's scroll pane.
        pack();
    }// </editor-fold>

    private void userItemActionPerformed(java.awt.event.ActionEvent evt) {
        new UserDialog(this, true).setVisible(true);
    }

    /**
     * Reloads every cassette of every before/after set from the database with the stored
     * credentials, then recomputes each set and redraws the table.
     */
    private void globalRefreshActionPerformed(java.awt.event.ActionEvent evt) {
        // Dispose is an easy way of getting the children_map in DatasetDetails
        if (DatasetDetails.children_map == null) {
            // Per the comment above, building and at once disposing a DatasetDetails with no
            // cassette and index -1 fills the static children_map that getCassetteFromDB relies
            // on.
            new DatasetDetails(this, null, -1).dispose();
        }

        Iterator<BeforeAfterCassette> i = selected_cassettes.values().iterator();
        while (i.hasNext()) {
            BeforeAfterCassette current = i.next();

            // References to the key and cassette vectors are taken before clear(); the loops below
            // rebuild the cassette from them, pairing index j of each key vector with index j of
            // its cassette vector.
            Vector<Integer> beforeKeys = current.beforeKeys;
            Vector<Integer> afterKeys = current.afterKeys;
            Vector<Cassette> before = current.before;
            Vector<Cassette> after = current.after;

            current.clear();

            for (int j = 0; j < beforeKeys.size(); j++) {
                // Looks up the cassette by its key string, passing the old label and contents
                // along with the login. If the lookup returns null, the previous cassette object
                // is reused, so a failed lookup keeps the old data instead of dropping the entry.
                Cassette c = DatasetDetails.getCassetteFromDB(beforeKeys.get(j).toString(), before.get(j).label, before.get(j).contents, user, pwd);
                if (c == null) c = before.get(j);
                // Copies the stage from the previous cassette, so a reload keeps the stage already
                // set for that entry.
                c.stage = before.get(j).stage;
                current.addBefore(c, beforeKeys.get(j));
            }

            for (int j = 0; j < afterKeys.size(); j++) {
                Cassette c = DatasetDetails.getCassetteFromDB(afterKeys.get(j).toString(), after.get(j).label, after.get(j).contents, user, pwd);
                if (c == null) c = after.get(j);
                c.stage = after.get(j).stage;
                current.addAfter(c, afterKeys.get(j));
            }

            // Each cassette is recomputed after both of its groups are rebuilt, and the table is
            // redrawn once after all of them.
            current.refresh();
        }

        refresh();
    }

    /**
     * Exchanges the before and after groups of every cassette by swapping vector references. Key
     * vectors move together with their cassette vectors so the index pairing holds, and running it
     * twice restores the original state.
     */
    private void globalSwapActionPerformed(ActionEvent evt) {
        Iterator<BeforeAfterCassette> i = selected_cassettes.values().iterator();
        while (i.hasNext()) {
            BeforeAfterCassette current = i.next();

            Vector<Integer> tmpKeys = current.beforeKeys;
            Vector<Cassette> tmp = current.before;

            current.beforeKeys = current.afterKeys;
            current.before = current.after;

            current.afterKeys = tmpKeys;
            current.after = tmp;

            current.refresh();
        }

        refresh();
    }

    private void globalChangeBetweenMethodActionPerformed(ActionEvent evt) {
        Object[] choices = new Object[]{"Minus", "Difference", "InverseMinus"};
        // showInputDialog returns the chosen array element or null on cancel; the choice is then
        // mapped to a method code by its position in choices.
        Object choice = JOptionPane.showInputDialog(this, "Please choose the Between-Group method:", "Global Change of Between-Group Method", JOptionPane.PLAIN_MESSAGE, null, choices, "Minus");

        if (choice == null) {
            return;
        }

        byte method;

        if (choice.equals(choices[0])) {
            method = BeforeAfterCassette.MINUS;
        } else if (choice.equals(choices[1])) {
            method = BeforeAfterCassette.DIFFERENCE;
        } else if (choice.equals(choices[2])) {
            method = BeforeAfterCassette.INVERSEMINUS;
        } else {
            return;
        }

        Iterator<BeforeAfterCassette> i = selected_cassettes.values().iterator();
        while (i.hasNext()) {
            BeforeAfterCassette current = i.next();
            // The same difference method is applied to every cassette, and each is recomputed
            // before the table is redrawn.
            current.setDifferenceMethod(method);
            current.refresh();
        }

        refresh();
    }

    private void globalChangeWithinMethodActionPerformed(ActionEvent evt) {
        Object[] choices = new Object[]{"Union", "Intersection"};
        // Same flow as the between-group change, but sets the within-group method, either union or
        // intersection.
        Object choice = JOptionPane.showInputDialog(this, "Please choose the Within-Group method:", "Global Change of Within-Group Method", JOptionPane.PLAIN_MESSAGE, null, choices, "Union");

        if (choice == null) {
            return;
        }

        byte method;

        if (choice.equals(choices[0])) {
            method = BeforeAfterCassette.UNION;
        } else if (choice.equals(choices[1])) {
            method = BeforeAfterCassette.INTERSECTION;
        } else {
            return;
        }

        Iterator<BeforeAfterCassette> i = selected_cassettes.values().iterator();
        while (i.hasNext()) {
            BeforeAfterCassette current = i.next();
            current.setIntersectionMethod(method);
            current.refresh();
        }

        refresh();
    }

    private void RandomSetButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Random here is this package's class, since java.util.Random is not imported. It receives
        // this window and the current counter value as the next index.
        Random rr = new Random(this, count);
        rr.setVisible(true);
    }

    private void saveAsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        saveAs(null);
    }

    private void saveMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        saveAs(filename);
    }

    /**
     * A null fn opens a chooser rooted at ./projects/. The picked path becomes filename, so later
     * Save Project calls write to it without asking; cancelling returns with nothing written.
     */
    private void saveAs(String fn) {
        if (fn == null) {
            JFileChooser fc = new JFileChooser();
            fc.setCurrentDirectory(new File("./projects/"));
            fc.setMultiSelectionEnabled(false);
            if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                filename = fc.getSelectedFile().getAbsolutePath();
            } else {
                return;
            }
        }

        // The stream always opens the filename field. When fn is not null, it is that same field,
        // passed in by Save Project.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filename))) {
            Set<Integer> ss = selected_cassettes.keySet();
            Iterator<Integer> i = ss.iterator();

            while (i.hasNext()) {
                Integer key = i.next();
                BeforeAfterCassette current = selected_cassettes.get(key);

                // Each cassette is written as a separate object with no count or terminator, and
                // keys are not stored. Loading reads until end of stream and renumbers from 0, so
                // keys 0, 2, 5 saved in that order come back as 0, 1, 2.
                oos.writeObject(current);
            }

            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a cassette that cannot be serialized, is printed and reported
            // in a dialog; the file may already hold the objects written before the failure.
            JOptionPane.showMessageDialog(this, "Error saving file.", "Save Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void loadMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File("./projects/"));
        fc.setMultiSelectionEnabled(false);
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            filename = fc.getSelectedFile().getAbsolutePath();

            // Reset
            selected_cassettes = new HashMap<Integer, BeforeAfterCassette>();
            count = 0;

            try (FileInputStream in = new FileInputStream(filename); ObjectInputStream ois = new ObjectInputStream(in)) {
                Object o;
                // readObject returns null only if a null was written; the normal end of a project
                // file is the EOFException caught below. A non-cassette object fails the cast and
                // is reported as a load error.
                while ((o = ois.readObject()) != null) {
                    selected_cassettes.put(count++, (BeforeAfterCassette) o);
                }
            } catch (EOFException e) {
                // ignore
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, "Error loading file.", "Load Error", JOptionPane.ERROR_MESSAGE);
            }

            refresh();
        }
    }

    /**
     * Starts an empty project. With filename cleared, the next Save Project opens the chooser.
     */
    private void resetMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        selected_cassettes = new HashMap<Integer, BeforeAfterCassette>();
        count = 0;
        filename = null;

        refresh();
    }

    /**
     * Opens the details dialog for exactly one selected row. With no selection, the warning shows
     * and the loop below runs zero times; with more than one, it returns after the warning. The
     * loop therefore runs at most once, with i = 0, placing the dialog at (40, 40).
     */
    private void EditButtonActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultTableModel model = ((DefaultTableModel) dataset_table.getModel());
        int[] selections = dataset_table.getSelectedRows();
        Arrays.sort(selections); // Sort in ascending order to process in descending order
        if (selections.length == 0) {
            JOptionPane.showMessageDialog(this, "No datasets have been selected.", "No Selection", JOptionPane.WARNING_MESSAGE);
        }

        if (selections.length > 1) {
            JOptionPane.showMessageDialog(this, "Only one selection allowed.", "Too Many Selections", JOptionPane.WARNING_MESSAGE);
            return;
        }

        for (int i = selections.length - 1; i >= 0; i--) {
            // Column 0 holds the map key, not the row position, so the key keeps pointing at the
            // right cassette after earlier removals left gaps.
            int index = (Integer) model.getValueAt(selections[i], 0);

            DatasetDetails dd = new DatasetDetails(this, selected_cassettes.get(index), index);
            dd.setLocation((i + 1) * 40, (i + 1) * 40);
            dd.setVisible(true);
        }
    }

    private void RemoveCassetteButtonActionPerformed(java.awt.event.ActionEvent evt) {
        DefaultTableModel model = ((DefaultTableModel) dataset_table.getModel());
        int[] selections = dataset_table.getSelectedRows();
        // All keys are read from the model before refresh() rebuilds it, so removing entries from
        // the map cannot shift the rows still being read. With nothing selected, the warning shows
        // and refresh redraws the unchanged map.
        Arrays.sort(selections); // Sort in ascending order to remove in descending order
        if (selections.length == 0) {
            JOptionPane.showMessageDialog(this, "No datasets have been selected for removal.", "No Selection", JOptionPane.WARNING_MESSAGE);
        }

        for (int i = selections.length - 1; i >= 0; i--) {
            int index = (Integer) model.getValueAt(selections[i], 0);

            selected_cassettes.remove(index);
        }

        refresh();
    }

    private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        JOptionPane.showMessageDialog(this,
                "GXD-search v1.5.2\n\n(c) 2008, by Jane Doe (jane.doe@mail.example)\n"
                + "In cooperation with John Smith and Alex Roe\n"
                + "(to whom questions should be addressed: alex.roe@univ.example).", "About...", JOptionPane.INFORMATION_MESSAGE);
    }

    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        System.exit(0);
    }

    private void dataset_tableFocusLost(java.awt.event.FocusEvent evt) {
    }

    /**
     * Runs the actual intersection calculation and creates a dialog window to
     * display the results.
     *
     * @param evt
     */
    private void CalcIntersectionsButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Requires credentials first. The row count is checked next, and it equals the map size
        // because refresh keeps them in step.
        if (userSelected()) {
            if (dataset_table.getRowCount() == 0) {
                JOptionPane.showMessageDialog(this, "You must add a few datasets before\nyou can calculate intersections.", "No Data Selected", JOptionPane.WARNING_MESSAGE);
            } else {
                // Cassettes go in in the map's value order; IntersectionSet is sized to the number
                // of cassettes before calculateIntersections runs over the array.
                BeforeAfterCassette[] datasets = selected_cassettes.values().toArray(new BeforeAfterCassette[selected_cassettes.size()]);

                IntersectionSet is = new IntersectionSet(datasets.length);
                is.calculateIntersections(datasets);

                // The results dialog is modal, so this handler returns only after it closes.
                new DisplayResults(this, true, is).setVisible(true);
            }
        } else {
            JOptionPane.showMessageDialog(this, "You must log in before you can add data!", "No Connection to DB", JOptionPane.WARNING_MESSAGE);
            // After the warning, the modal login dialog opens so the user can enter credentials
            // and then press the button again.
            new UserDialog(this, true).setVisible(true);
        }
    }

    /**
     * If the user wants to add a new dataset, this is called to check whether a
     * user has logged in and it will either create a new dialog to add a
     * dataset, or tell the user to log in.
     * @param evt
     */
    private void AddCassetteButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (userSelected()) {
            // A null cassette with the current counter value as its index opens the dialog for a
            // new entry.
            DatasetDetails dd = new DatasetDetails(this, null, count);
            dd.setLocation(40, 40);
            dd.setVisible(true);
        } else {
            JOptionPane.showMessageDialog(this, "You must log in before you can add data!", "No Connection to DB", JOptionPane.WARNING_MESSAGE);
            new UserDialog(this, true).setVisible(true);
        }
    }

    /**
     * Checks if a user has logged in.
     * @return True if a user has logged in
     */
    private boolean userSelected() {
        // Both fields only need to be non-null; the credentials are not checked against the
        // database here. The non-short-circuit & evaluates both null checks, which gives the same
        // result as &&.
        return user != null & pwd != null;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The window is built on the Swing event dispatch thread, where all later table and menu
        // updates also run.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new MouseMainWindow().setVisible(true);
            }
        });
    }

    private javax.swing.JButton AddCassetteButton;
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JButton CalcIntersectionsButton;
    private javax.swing.JButton EditButton;
    private javax.swing.JPanel east;
    private javax.swing.JButton RandomSetButton;
    private javax.swing.JButton RemoveCassetteButton;
    private javax.swing.JMenu editMenu;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenu globalActionsMenu;
    private javax.swing.JMenuItem globalChangeBetweenMethod;
    private javax.swing.JMenuItem globalChangeWithinMethod;
    private javax.swing.JMenuItem globalRefresh;
    private javax.swing.JMenuItem globalSwap;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JDialog jDialog1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem loadMenuItem;
    private javax.swing.JPanel pnlNorth;
    private javax.swing.JPanel pnlSouth;
    private javax.swing.JMenuItem resetMenuItem;
    private javax.swing.JMenuItem saveAsMenuItem;
    private javax.swing.JMenuItem saveMenuItem;
    private javax.swing.JTable dataset_table;
    private javax.swing.JScrollPane dataset_table_panel;
    private javax.swing.JMenuItem userItem;
    private javax.swing.JPanel west;
    // End of variables declaration
}
