package dordevio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JTable;

import mouse.BeforeAfterCassette;

import org.junit.Test;

/** Jobs G2-G6: the Dataset Details window. */
public class DatasetDetailsTest extends Gui {
    static final Set<String> ECTODERM = markers(7, 9, 10, 13), MESODERM = markers(8, 11, 12);

    static Set<String> minus(Set<String> a, Set<String> b) {
        Set<String> result = new HashSet<String>(a);
        result.removeAll(b);
        return result;
    }

    static DatasetDetails open(MouseMainWindow w, BeforeAfterCassette dataset) {
        DatasetDetails[] dd = new DatasetDetails[1];
        edt(() -> {
            dd[0] = new DatasetDetails(w, dataset, 0);
            dd[0].setVisible(true);
        });
        return dd[0];
    }

    static JTable table(DatasetDetails dd, int side) {
        return all(dd, JTable.class).get(side);
    }

    @Test
    public void refreshFromDatabase() {
        DatasetDetails dd = open(loggedIn(), ectoVsMeso("a"));
        dd.dataset.before.get(0).genes.clear();
        assertEquals(Arrays.asList("TS10: ectoderm"), column(table(dd, 0), 1));
        click(button(dd, "Refresh from DB"));
        assertEquals(Arrays.asList("TS10: ectoderm"), column(table(dd, 0), 1));
        assertEquals(Arrays.asList(ECTODERM.size()), column(table(dd, 0), 2));
        assertEquals(Arrays.asList("TS10: mesoderm"), column(table(dd, 1), 1));
        assertEquals("ectoderm", dd.dataset.before.get(0).contents);
        assertEquals(minus(ECTODERM, MESODERM).size(), size(find(dd, JList.class, null)));
    }
}
