package dordevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import mouse.BeforeAfterCassette;
import mouse.Cassette;

import org.junit.Test;

/** Jobs G1 and G7-G14: the main window and the dialogs it opens. */
public class MainWindowTest extends Gui {

    static int sizeWithout(Set<String> a, Set<String> b) {
        return DatasetDetailsTest.minus(a, b).size();
    }

    /** Picks a choice in an input dialog. */
    static void pick(String choice) {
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
        click(button(dd, "Add"));
        assertEquals(Arrays.asList(0, 1), column(t, 0));
        assertEquals(Arrays.asList("a2", "b"), column(t, 1));
        assertEquals(Arrays.asList("kept", ""), column(t, 3));
    }

    @Test
    public void randomSet() {
        new File(".config").delete();
        Random.genepool = null;
        MouseMainWindow w = mainWindow();
        JTable t = find(w, JTable.class, null);
        click(button(w, "Random Set"));
        Random r = window(Random.class);
        List<JTextField> fields = all(r, JTextField.class);
        edt(() -> {
            fields.get(1).setText("rnd");
            fields.get(0).setText("five");
        });
        click(button(r, "OK"));
        assertTrue(r.isShowing());
        edt(() -> fields.get(0).setText("5"));
        // Not logged in: the gene pool can't be read, and no failed load is kept.
        click(button(r, "OK"));
        assertTrue(r.isShowing());
        assertNull(Random.genepool);
        w.setUser(USER, PWD);
        click(button(r, "OK"));
        assertFalse(r.isShowing());
        assertEquals(Arrays.asList("rnd"), column(t, 1));
        assertEquals(Arrays.asList(5), column(t, 2));
        Set<String> genes = new HashSet<String>(Arrays.asList(w.selected_cassettes.values().iterator().next().getGenes().split(" ")));
        assertEquals(5, genes.size());
        assertTrue(markers(6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21).containsAll(genes));
        click(button(w, "Random Set"));
        Random again = window(Random.class);
        click(button(again, "Cancel"));
        assertFalse(again.isShowing());
    }

    @Test
    public void globalActions() {
        MouseMainWindow w = loggedIn();
        JMenu global = find(w, JMenu.class, "Global Actions");
        assertFalse(global.isEnabled());
        BeforeAfterCassette a = ectoVsMeso("a");
        a.addBefore(structure(4, "neural ectoderm"), 4);
        a.refresh();
        edt(() -> w.addCassette(0, a));
        assertTrue(global.isEnabled());
        JTable t = find(w, JTable.class, null);
        Set<String> ecto = markers(7, 9, 10, 13), neural = markers(9, 13), meso = markers(8, 11, 12);
        assertEquals(sizeWithout(ecto, meso), t.getValueAt(0, 2));
        BooleanSupplier done = clickLater(button(w, "Change Within-Group Method"));
        pick("Intersection");
        waitFor(done);
        assertEquals(sizeWithout(neural, meso), t.getValueAt(0, 2));
        click(button(w, "Swap all Before/After cassettes"));
        assertEquals(sizeWithout(meso, neural), t.getValueAt(0, 2));
        done = clickLater(button(w, "Change Between-Group Method"));
        pick("Difference");
        waitFor(done);
        int difference = sizeWithout(meso, neural) + sizeWithout(neural, meso);
        assertEquals(difference, t.getValueAt(0, 2));
        for (Cassette c : a.after) c.genes.clear();
        String labels = "[TS10: mesoderm] [TS10: ectoderm, TS10: neural ectoderm]";
        assertEquals(labels, labels(a.before) + " " + labels(a.after));
        click(button(w, "Refresh all datasets..."));
        assertEquals(difference, t.getValueAt(0, 2));
        assertEquals(labels, labels(a.before) + " " + labels(a.after));
    }

    static List<String> labels(List<Cassette> side) {
        List<String> result = new java.util.ArrayList<String>();
        for (Cassette c : side) result.add(c.label + "");
        return result;
    }
}
