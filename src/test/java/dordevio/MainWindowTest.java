/*
 * Covers the main window end to end: editing, removing and adding random datasets, the global
 * actions on every dataset, logging in and saving the credentials to .config, the intersection
 * results and contrast report windows, project files, About and Exit. Each test builds its
 * datasets with the Gui helpers. Blocking dialogs are pressed with clickLater and answered from
 * the test thread, and the expected gene counts are derived from the marker sets with minus and
 * set intersection.
 */
package dordevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import mouse.BeforeAfterCassette;
import mouse.Cassette;

import org.junit.Test;

/** The main window and the dialogs it opens. */
public class MainWindowTest extends Gui {

    /** Picks a choice in an input dialog. */
    static void pick(String choice) {
        // The input dialog is the showing window that holds a JOptionPane; its combo box holds the
        // choices.
        Window d = window(x -> !all(x, JOptionPane.class).isEmpty());
        edt(() -> find(d, JComboBox.class, null).setSelectedItem(choice));
        click(button(d, "OK"));
    }

    @Test
    public void edit() {
        MouseMainWindow w = loggedIn();
        BeforeAfterCassette a = ectoVsMeso("a");
        a.setComment("kept");
        a.setDifferenceMethod(BeforeAfterCassette.DIFFERENCE);
        edt(() -> {
            // Datasets are added on the event thread because addCassette changes the window's
            // table.
            w.addCassette(0, a);
            w.addCassette(1, ectoVsMeso("b"));
        });
        JTable t = find(w, JTable.class, null);
        AbstractButton edit = button(w, "Edit");
        clickLater(edit);
        assertEquals("No datasets have been selected.", answer("OK"));
        edt(() -> t.selectAll());
        clickLater(edit);
        assertEquals("Only one selection allowed.", answer("OK"));
        edt(() -> t.setRowSelectionInterval(0, 0));
        click(edit);
        DatasetDetails dd = window(DatasetDetails.class);
        assertEquals(Arrays.asList("TS10: ectoderm"), column(DatasetDetailsTest.table(dd, 0), 1));
        assertEquals(Arrays.asList("TS10: mesoderm"), column(DatasetDetailsTest.table(dd, 1), 1));
        assertEquals("Difference", dd.lblBetweenGroup.getText());
        assertEquals("kept", find(dd, JTextArea.class, null).getText());
        JTextField name = find(dd, JTextField.class, null);
        edt(() -> {
            name.setText("a2");
            name.postActionEvent();
        });
        // Add on an edited dataset replaces its row rather than appending one: the ids stay 0 and
        // 1, row 0 takes the new name, and row 0 keeps its comment "kept".
        click(button(dd, "Add"));
        assertEquals(Arrays.asList(0, 1), column(t, 0));
        assertEquals(Arrays.asList("a2", "b"), column(t, 1));
        assertEquals(Arrays.asList("kept", ""), column(t, 3));
    }

    @Test
    public void randomSet() {
        // Removing .config and the cached pool starts the test with no saved user and no genes
        // loaded earlier.
        new File(".config").delete();
        Random.genepool = null;
        MouseMainWindow w = mainWindow();
        JTable t = find(w, JTable.class, null);
        click(button(w, "Random Set"));
        Random r = window(Random.class);
        List<JTextField> fields = all(r, JTextField.class);
        edt(() -> {
            // Field 1 takes the name and field 0 the gene count. A count of "five" is rejected,
            // and the dialog stays open.
            fields.get(1).setText("rnd");
            fields.get(0).setText("five");
        });
        click(button(r, "OK"));
        assertTrue(r.isShowing());
        edt(() -> fields.get(0).setText("5"));
        // Not logged in: the gene pool can't be read, and no failed load is kept.
        clickLater(button(r, "OK"));
        assertEquals("Error reading the genes from the database.", answer("OK"));
        assertTrue(r.isShowing());
        assertNull(Random.genepool);
        w.setUser(USER, PWD);
        click(button(r, "OK"));
        assertFalse(r.isShowing());
        assertEquals(Arrays.asList("rnd"), column(t, 1));
        assertEquals(Arrays.asList(5), column(t, 2));
        // The dataset's genes come back as one space-separated string; five distinct IDs show that
        // no gene was drawn twice.
        Set<String> genes = new HashSet<String>(Arrays.asList(w.selected_cassettes.values().iterator().next().getGenes().split(" ")));
        assertEquals(5, genes.size());
        // The pool: the genes expressed in any of the structures 1 to 112.
        assertTrue(markers(IntStream.rangeClosed(1 + 5, 112 + 5).toArray()).containsAll(genes));
        click(button(w, "Random Set"));
        Random again = window(Random.class);
        click(button(again, "Cancel"));
        assertFalse(again.isShowing());
    }

    @Test
    public void globalActions() {
        MouseMainWindow w = loggedIn();
        JMenu global = find(w, JMenu.class, "Global Actions");
        // The menu stays disabled until the window holds a dataset.
        assertFalse(global.isEnabled());
        BeforeAfterCassette a = ectoVsMeso("a");
        a.addBefore(structure(4, "neural ectoderm"), 4);
        a.refresh();
        edt(() -> w.addCassette(0, a));
        assertTrue(global.isEnabled());
        JTable t = find(w, JTable.class, null);
        // Before holds ectoderm and neural ectoderm, and the current grouping yields ECTODERM
        // minus MESODERM. Joining the before side gives ECTODERM, because NEURAL lies inside it.
        assertEquals(minus(ECTODERM, MESODERM).size(), t.getValueAt(0, 2));
        BooleanSupplier done = clickLater(button(w, "Change Within-Group Method"));
        pick("Intersection");
        waitFor(done);
        // Intersecting the before side leaves NEURAL, so the count becomes NEURAL minus MESODERM.
        assertEquals(minus(NEURAL, MESODERM).size(), t.getValueAt(0, 2));
        click(button(w, "Swap all Before/After cassettes"));
        // After the swap, mesoderm is before and the intersected side is after, so the count is
        // MESODERM minus NEURAL.
        assertEquals(minus(MESODERM, NEURAL).size(), t.getValueAt(0, 2));
        done = clickLater(button(w, "Change Between-Group Method"));
        pick("Difference");
        waitFor(done);
        int difference = minus(MESODERM, NEURAL).size() + minus(NEURAL, MESODERM).size();
        assertEquals(difference, t.getValueAt(0, 2));
        for (Cassette c : a.after) c.genes.clear();
        // Each structure's label is followed by a comma; the before side ("TS10: mesoderm,") and
        // the after side ("TS10: ectoderm,TS10: neural ectoderm,") are joined by one space.
        String labels = "TS10: mesoderm, TS10: ectoderm,TS10: neural ectoderm,";
        assertEquals(labels, a.toStringBefore() + " " + a.toStringAfter());
        click(button(w, "Refresh all datasets..."));
        // The same count and labels after the refresh show that the cleared genes were read again,
        // with sides and order unchanged.
        assertEquals(difference, t.getValueAt(0, 2));
        assertEquals(labels, a.toStringBefore() + " " + a.toStringAfter());
    }

    @Test
    public void logIn() throws Exception {
        new File(".config").delete();
        MouseMainWindow w = mainWindow();
        // Both Do Intersections and Add show the login message and then open the user dialog.
        clickLater(button(w, "Do Intersections"));
        assertEquals("You must log in before you can add data!", answer("OK"));
        click(button(window(UserDialog.class), "Cancel"));
        clickLater(button(w, "Add"));
        assertEquals("You must log in before you can add data!", answer("OK"));
        UserDialog d = window(UserDialog.class);
        List<JTextField> fields = all(d, JTextField.class);
        clickLater(button(d, "Save"));
        assertEquals("The information you entered is incomplete.", answer("OK"));
        edt(() -> {
            fields.get(0).setText(USER);
            fields.get(1).setText("wrong");
        });
        clickLater(button(d, "Save"));
        assertTrue(answer("OK").startsWith("The username and password you provided are not recognized by GXD"));
        // A rejected password leaves the dialog open for another try.
        assertTrue(d.isShowing());
        edt(() -> fields.get(1).setText(PWD));
        click(button(d, "Save"));
        assertFalse(d.isShowing());
        // The saved file holds the user on its first line and the password on its second.
        assertEquals(Arrays.asList(USER, PWD), Files.readAllLines(new File(".config").toPath()));
        MouseMainWindow next = mainWindow();
        clickLater(button(next, "Change User Info"));
        UserDialog again = window(UserDialog.class);
        assertEquals(USER, all(again, JTextField.class).get(0).getText());
        click(button(again, "Cancel"));
        // A new main window reads .config, so Add goes straight to the editor without asking for a
        // login.
        click(button(next, "Add"));
        window(DatasetDetails.class);
    }

    @Test
    public void remove() {
        MouseMainWindow w = loggedIn();
        edt(() -> {
            w.addCassette(0, ectoVsMeso("a"));
            w.addCassette(1, ectoVsMeso("b"));
        });
        JTable t = find(w, JTable.class, null);
        clickLater(button(w, "Remove"));
        assertEquals("No datasets have been selected for removal.", answer("OK"));
        edt(() -> t.setRowSelectionInterval(0, 0));
        click(button(w, "Remove"));
        assertEquals(Arrays.asList("b"), column(t, 1));
    }

    /** The main window with three datasets of one structure each, and Intersection Results. */
    static DisplayResults results(MouseMainWindow w) {
        // Indexed by key, so names[key] gives the structure's name for keys 2 to 4. Each dataset
        // has only a before side.
        String[] names = {"", "embryo", "ectoderm", "mesoderm", "neural ectoderm"};
        for (int key = 2; key <= 4; key++) {
            BeforeAfterCassette b = new BeforeAfterCassette(names[key]);
            b.addBefore(structure(key, names[key]), key);
            b.refresh();
            // Appending at the current size places each dataset after the ones already added.
            edt(() -> w.addCassette(w.selected_cassettes.size(), b));
        }
        clickLater(button(w, "Do Intersections"));
        return window(DisplayResults.class);
    }

    /**
     * Pairs each structure name with its expected gene set, so a result row's genes can be rebuilt
     * from the names it lists.
     */
    static final Object[][] STRUCTURES = {{"ectoderm", ECTODERM}, {"mesoderm", MESODERM},
        {"neural ectoderm", NEURAL}};

    @Test
    public void intersections() throws Exception {
        MouseMainWindow w = loggedIn();
        clickLater(button(w, "Do Intersections"));
        assertEquals("You must add a few datasets before\nyou can calculate intersections.", answer("OK"));
        DisplayResults r = results(w);
        JTable t = find(r, JTable.class, null);
        assertEquals(4, t.getRowCount());
        Set<String> subsets = new HashSet<String>();
        for (int row = 0; row < 4; row++) {
            // Column 1 joins the member names with ", \n ". The expected genes are the
            // intersection of the members' sets; for example, ectoderm with neural ectoderm gives
            // ECTODERM ∩ NEURAL = NEURAL.
            List<String> members = Arrays.asList(((String) t.getValueAt(row, 1)).split(", \n "));
            Set<String> genes = null;
            for (Object[] s : STRUCTURES) {
                if (!members.contains(s[0])) continue;
                if (genes == null) genes = new HashSet<String>((Set<String>) s[1]);
                genes.retainAll((Set<String>) s[1]);
            }
            // Sorting the names before comparing makes the check on distinct subsets ignore the
            // order in which the members are listed.
            subsets.add(new TreeSet<String>(members).toString());
            assertEquals(members.size(), t.getValueAt(row, 2));
            assertEquals(genes.size(), t.getValueAt(row, 3));
            assertEquals(genes, new HashSet<String>(Arrays.asList(((String) t.getValueAt(row, 4)).split(" "))));
        }
        assertEquals(4, subsets.size());
        String first = (String) t.getValueAt(0, 1);
        clickLater(button(r, "Save to Text File"));
        assertEquals("You may only save one permutation at a time.", answer("OK"));
        edt(() -> t.setRowSelectionInterval(0, 0));
        File f = new File("result.txt");
        BooleanSupplier done = clickLater(button(r, "Save to Text File"));
        choose(f);
        waitFor(done);
        String saved = new String(Files.readAllBytes(f.toPath()));
        assertTrue(saved.startsWith("Intersection Results for " + first + "\n"));
        assertTrue(saved.contains("Name: ectoderm\nBefore: TS10: ectoderm,\nAfter: \n"));
        // The part between the first and the second line of 35 dashes lists one gene per line, so
        // its line count equals the row's gene count.
        assertEquals(t.getValueAt(0, 3), saved.split("-{35}\n")[1].split("\n").length);
        clickLater(button(r, "Save to Text File"));
        choose(new File("missing/result.txt"));
        assertEquals("Error saving file.", answer("OK"));
        // Delete Row removes the row that is still selected, which leaves three.
        click(button(r, "Delete Row"));
        assertEquals(3, t.getRowCount());
        click(button(r, "Close"));
        assertFalse(r.isShowing());
    }

    @Test
    public void report() throws Exception {
        DisplayResults r = results(loggedIn());
        JTable t = find(r, JTable.class, null);
        String[] labels = {(String) t.getValueAt(0, 1), (String) t.getValueAt(1, 1)};
        edt(() -> t.setRowSelectionInterval(0, 1));
        // Report replaces the results window with a contrast report of the two selected rows.
        click(button(r, "Report"));
        assertFalse(r.isShowing());
        ContrastReport cr = window(ContrastReport.class);
        List<ContrastDatasets> panels = all(cr, ContrastDatasets.class);
        assertEquals(3, panels.size());
        Set<String> shown = new HashSet<String>();
        for (ContrastDatasets p : panels) for (JLabel l : all(p, JLabel.class)) shown.add(l.getText());
        assertTrue(shown.containsAll(Arrays.asList("ectoderm", "mesoderm", "neural ectoderm")));
        JTable genes = find(cr, JTable.class, null);
        assertEquals(2, genes.getColumnCount());
        // The gene table has one column per selected row, and the shorter column is padded with
        // nulls, so the non-null cells in column 0 count row 0's genes.
        assertEquals(t.getValueAt(0, 3), genes.getRowCount() - Collections.frequency(column(genes, 0), null));
        JTableHeader header = genes.getTableHeader();
        for (int c = 0; c < 2; c++) {
            int x = header.getHeaderRect(c).x + 1;
            // A synthetic mouse move just inside column c's header updates the tooltip, which
            // names the result row that the column comes from.
            edt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0, x, 5, 0, false)));
            assertEquals(labels[c], header.getToolTipText());
        }
        File f = new File("report.txt");
        BooleanSupplier done = clickLater(button(cr, "Save to Text File"));
        choose(f);
        waitFor(done);
        String saved = new String(Files.readAllBytes(f.toPath()));
        // The report file holds one "Intersection Results for " section for each selected row: two
        // here.
        assertEquals(2, saved.split("Intersection Results for ").length - 1);
        assertTrue(saved.contains("List of genes:"));
    }

    @Test
    public void projectFiles() throws Exception {
        MouseMainWindow w = loggedIn();
        edt(() -> {
            w.addCassette(0, ectoVsMeso("a"));
            w.addCassette(1, ectoVsMeso("b"));
        });
        JTable t = find(w, JTable.class, null);
        File project = new File("test.project"), copy = new File("copy.project"), text = new File("text.project");
        BooleanSupplier done = clickLater(button(w, "Save Project"));
        choose(project);
        waitFor(done);
        done = clickLater(button(w, "Save as..."));
        choose(copy);
        waitFor(done);
        // New Project empties the table, so the rows that follow can only come from the loaded
        // file.
        click(button(w, "New Project"));
        assertEquals(0, t.getRowCount());
        done = clickLater(button(w, "Load Project"));
        choose(copy);
        waitFor(done);
        assertEquals(Arrays.asList("a", "b"), column(t, 1));
        // Loading gives the datasets ids 0 and 1 again, in their saved order.
        assertEquals(Arrays.asList(0, 1), column(t, 0));
        // A plain text file is not a project, so loading it shows an error.
        Files.write(text.toPath(), "no project".getBytes());
        clickLater(button(w, "Load Project"));
        choose(text);
        assertEquals("Error loading file.", answer("OK"));
        done = clickLater(button(w, "Load Project"));
        choose(project);
        waitFor(done);
        assertEquals(Arrays.asList("a", "b"), column(t, 1));
    }

    @Test
    public void aboutAndExit() {
        MouseMainWindow w = mainWindow();
        clickLater(button(w, "About"));
        assertTrue(answer("OK").startsWith("GXD-search v1.5.2"));
        // The empty checkPermission allows everything else, while checkExit turns System.exit into
        // an exception.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(button(w, "Exit"));
            fail("File > Exit ends the program");
        } catch (RuntimeException e) {
            // The exit call throws on the event thread. edt rethrows that exception as the cause
            // of a RuntimeException, and the message "exit 0" shows that Exit asked for status 0.
            assertEquals("exit 0", e.getCause().getMessage());
        } finally {
            // Removing the manager in finally lets later tests and the JVM exit normally.
            System.setSecurityManager(null);
        }
    }
}
