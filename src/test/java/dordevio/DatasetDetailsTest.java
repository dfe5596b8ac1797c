/*
 * Opens the dataset editor, either directly or through the main window's Add button, and drives it
 * as a user would. The tests check the before and after structure tables, the gene list derived
 * from them under each grouping method, reloading from the database, saving and opening cassette
 * files, and the help window. Expected gene counts come from the shared marker sets in Gui,
 * combined with minus. Dialogs that block are pressed with clickLater and then answered from the
 * test thread.
 */
package dordevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import mouse.BeforeAfterCassette;

import org.junit.Test;

/** The Dataset Details window. */
public class DatasetDetailsTest extends Gui {
    /**
     * The one-element array carries the window out of the lambda. Because edt waits, the window
     * already exists and is visible when this returns.
     */
    static DatasetDetails open(MouseMainWindow w, BeforeAfterCassette dataset) {
        DatasetDetails[] dd = new DatasetDetails[1];
        edt(() -> {
            dd[0] = new DatasetDetails(w, dataset, 0);
            dd[0].setVisible(true);
        });
        return dd[0];
    }

    /**
     * Index 0 is the before table and index 1 the after table, in component order; with
     * ectoVsMeso, table 0 lists the ectoderm.
     */
    static JTable table(DatasetDetails dd, int side) {
        return all(dd, JTable.class).get(side);
    }

    @Test
    public void refreshFromDatabase() {
        MouseMainWindow w = loggedIn();
        DatasetDetails dd = open(w, ectoVsMeso("a"));
        // Emptying the genes while leaving the label shows that the refresh below reads the genes
        // back from the database, rather than merely redrawing them.
        dd.dataset.before.get(0).genes.clear();
        assertEquals(Arrays.asList("TS10: ectoderm"), column(table(dd, 0), 1));
        click(button(dd, "Refresh from DB"));
        assertEquals(Arrays.asList("TS10: ectoderm"), column(table(dd, 0), 1));
        assertEquals(Arrays.asList(ECTODERM.size()), column(table(dd, 0), 2));
        assertEquals(Arrays.asList("TS10: mesoderm"), column(table(dd, 1), 1));
        assertEquals("ectoderm", dd.dataset.before.get(0).contents);
        // The default grouping gives the before genes minus the after genes: ECTODERM minus
        // MESODERM.
        assertEquals(minus(ECTODERM, MESODERM).size(), size(find(dd, JList.class, null)));
        // The server refuses the login now: each structure says so and keeps its genes.
        w.pwd = "changed";
        // Each failing structure shows its own modal message, in the order before and then after,
        // so the press runs with clickLater while both messages are answered here.
        BooleanSupplier done = clickLater(button(dd, "Refresh from DB"));
        assertEquals("Error reading TS10: ectoderm from the database.", answer("OK"));
        assertEquals("Error reading TS10: mesoderm from the database.", answer("OK"));
        waitFor(done);
        assertEquals(Arrays.asList(ECTODERM.size()), column(table(dd, 0), 2));
        assertEquals(minus(ECTODERM, MESODERM).size(), size(find(dd, JList.class, null)));
    }

    /**
     * posting the action event fires the field's action listeners as the Enter key would, so the
     * name is taken without pressing another button.
     */
    static void name(DatasetDetails dd, String name) {
        JTextField field = find(dd, JTextField.class, null);
        edt(() -> {
            field.setText(name);
            field.postActionEvent();
        });
    }

    /**
     * Builds a dataset from an empty editor: it adds ectoderm before and mesoderm after, swaps the
     * sides, removes one side, switches between Structure and Process, and adds the dataset to the
     * main table. It then checks that Cancel adds nothing.
     */
    @Test
    public void buildDataset() throws Exception {
        MouseMainWindow w = loggedIn();
        JTable main = find(w, JTable.class, null);
        click(button(w, "Add"));
        DatasetDetails dd = window(DatasetDetails.class);
        JTree tree = find(dd, JTree.class, null);
        edt(() -> find(dd, JComboBox.class, null).setSelectedIndex(10));
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        assertEquals("embryo", root.toString());
        assertEquals("[ectoderm, mesoderm]", Collections.list(root.children()).toString());
        // The ">" buttons are kept in component order; the first adds the selected tree node to
        // the before side and the second to the after side.
        List<AbstractButton> add = all(dd, AbstractButton.class);
        add.removeIf(b -> !b.getText().equals(">"));
        // Side 0 receives the root's first child (ectoderm) and side 1 its second (mesoderm).
        for (int side = 0; side < 2; side++) {
            TreePath path = new TreePath(((DefaultMutableTreeNode) root.getChildAt(side)).getPath());
            edt(() -> tree.setSelectionPath(path));
            click(add.get(side));
        }
        assertEquals(Arrays.asList("TS10: ectoderm"), column(table(dd, 0), 1));
        assertEquals(Arrays.asList(MESODERM.size()), column(table(dd, 1), 2));
        // Every connection the driver has opened so far must be closed again once the structures
        // are loaded.
        assertEquals(0, leftOpen());
        JList genes = find(dd, JList.class, null);
        assertEquals(minus(ECTODERM, MESODERM).size(), size(genes));
        click(button(dd, "Swap Before/After"));
        assertEquals(Arrays.asList("TS10: mesoderm"), column(table(dd, 0), 1));
        assertEquals(minus(MESODERM, ECTODERM).size(), size(genes));
        // After the swap, the after table holds ectoderm. Removing it leaves the after side empty,
        // so the gene list becomes the whole of MESODERM.
        edt(() -> table(dd, 1).setRowSelectionInterval(0, 0));
        List<AbstractButton> remove = all(dd, AbstractButton.class);
        remove.removeIf(b -> !b.getText().equals("<"));
        click(remove.get(1));
        assertEquals(0, table(dd, 1).getRowCount());
        assertEquals(MESODERM.size(), size(genes));
        click(button(dd, "Structure"));
        assertFalse(table(dd, 1).isVisible());
        click(button(dd, "Process"));
        assertTrue(table(dd, 1).isVisible());
        // With no name yet, Add shows a blocking message instead of adding, so it is pressed with
        // clickLater.
        clickLater(button(dd, "Add"));
        assertEquals("Please enter a name for the new dataset.", answer("OK"));
        JTextArea comment = find(dd, JTextArea.class, null);
        edt(() -> {
            comment.setText("note");
            // setText moves no focus, so the test sends focusLost itself; the "note" later shown
            // in the main table proves the comment was taken.
            for (FocusListener l : comment.getFocusListeners()) l.focusLost(new FocusEvent(comment, FocusEvent.FOCUS_LOST));
        });
        name(dd, "meso");
        click(button(dd, "Add"));
        // The main table's columns are read here as 1 name, 2 gene count and 3 comment.
        assertEquals(Arrays.asList("meso"), column(main, 1));
        assertEquals(Arrays.asList(MESODERM.size()), column(main, 2));
        assertEquals(Arrays.asList("note"), column(main, 3));
        click(button(w, "Add"));
        DatasetDetails cancelled = window(DatasetDetails.class);
        name(cancelled, "left out");
        click(button(cancelled, "Cancel"));
        assertEquals(1, main.getRowCount());
        assertTrue(w.isEnabled());
    }

    /**
     * Before holds ectoderm and neural ectoderm and after holds mesoderm. Since markers(9, 13) is
     * a subset of markers(7, 9, 10, 13), intersecting the before side gives NEURAL and joining it
     * gives ECTODERM. Each expected size follows from that: for example, Difference counts both
     * one-sided parts, and Inverse Minus keeps only the after genes missing from the before side.
     */
    @Test
    public void advancedSettings() {
        BeforeAfterCassette b = ectoVsMeso("a");
        b.addBefore(structure(4, "neural ectoderm"), 4);
        DatasetDetails dd = open(loggedIn(), b);
        JList genes = find(dd, JList.class, null);
        clickLater(button(dd, "Advanced Settings"));
        DatasetDetailsOptions o = window(DatasetDetailsOptions.class);
        click(button(o, "Intersection"));
        assertEquals("Intersection", dd.lblWithinGroup.getText());
        assertEquals(minus(NEURAL, MESODERM).size(), size(genes));
        click(button(o, "Difference"));
        assertEquals("Difference", dd.lblBetweenGroup.getText());
        assertEquals(minus(NEURAL, MESODERM).size() + minus(MESODERM, NEURAL).size(), size(genes));
        click(button(o, "Inverse Minus"));
        assertEquals("Inverse Minus", dd.lblBetweenGroup.getText());
        assertEquals(minus(MESODERM, NEURAL).size(), size(genes));
        click(button(o, "Union"));
        assertEquals("Union", dd.lblWithinGroup.getText());
        assertEquals(minus(MESODERM, ECTODERM).size(), size(genes));
        click(button(o, "Minus"));
        assertEquals("Minus", dd.lblBetweenGroup.getText());
        assertEquals(minus(ECTODERM, MESODERM).size(), size(genes));
        click(button(o, "Ok"));
        assertFalse(o.isShowing());
    }

    @Test
    public void cassetteFiles() {
        MouseMainWindow w = loggedIn();
        DatasetDetails dd = open(w, ectoVsMeso("saved"));
        File f = new File("saved.cassette");
        // The file is deleted first, so the reopened contents can only come from this run.
        f.delete();
        BooleanSupplier done = clickLater(button(dd, "Save as..."));
        choose(f);
        waitFor(done);
        name(dd, "renamed");
        // Save writes the new name into the file chosen by Save as. The later failed Save as, into
        // a directory that does not exist, leaves that file as it was, so the reopened name is
        // "renamed".
        click(button(dd, "Save"));
        done = clickLater(button(dd, "Save as..."));
        choose(new File("missing/saved.cassette"));
        assertEquals("Error saving file.", answer("OK"));
        waitFor(done);
        click(button(dd, "Exit"));
        assertFalse(dd.isShowing());
        // The main window may become enabled again only after the editor closes, so this waits
        // rather than checks once.
        waitFor(w::isEnabled);
        DatasetDetails opened = open(w, null);
        done = clickLater(button(opened, "Open"));
        choose(f);
        waitFor(done);
        assertEquals("renamed", find(opened, JTextField.class, null).getText());
        assertEquals(Arrays.asList("TS10: ectoderm"), column(table(opened, 0), 1));
        assertEquals(Arrays.asList("TS10: mesoderm"), column(table(opened, 1), 1));
        assertEquals(minus(ECTODERM, MESODERM).size(), size(find(opened, JList.class, null)));
    }

    @Test
    public void help() {
        DatasetDetails dd = open(loggedIn(), null);
        click(button(dd, "Help..."));
        DatasetDetailsHelp help = window(DatasetDetailsHelp.class);
        List<IntersectedSetGraphics> diagrams = all(help, IntersectedSetGraphics.class);
        assertEquals(5, diagrams.size());
        // Painting into an offscreen 150 by 80 image runs every diagram's drawing code without
        // depending on the screen.
        BufferedImage image = new BufferedImage(150, 80, BufferedImage.TYPE_INT_RGB);
        edt(() -> diagrams.forEach(d -> d.paint(image.getGraphics())));
        click(button(help, "Close"));
        assertFalse(help.isShowing());
        // main opens the help window on its own, without an editor.
        DatasetDetailsHelp.main(new String[0]);
        DatasetDetailsHelp alone = window(DatasetDetailsHelp.class);
        click(button(alone, "Close"));
        assertFalse(alone.isShowing());
    }
}
