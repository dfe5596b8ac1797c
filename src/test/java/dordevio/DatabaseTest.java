package dordevio;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import mouse.Cassette;

import org.junit.Test;

/** The structure tree and the genes of a structure, read from the database stand-in. */
public class DatabaseTest {

    @Test
    public void treeOfAStage() {
        DatasetDetails.createMaps("dbuser", "PASSWORD");
        DefaultMutableTreeNode root = DatasetDetails.recursivelyPopulate(1);
        assertEquals(3, root.getDepth());
        assertEquals("[embryo, ectoderm, neural ectoderm, neural plate, surface ectoderm, mesoderm, "
                + "paraxial mesoderm, lateral plate mesoderm]", Collections.list(root.preorderEnumeration()).toString());
    }

    @Test
    public void genesOfAStructureAndItsDescendants() {
        DatasetDetails.createMaps("dbuser", "PASSWORD");
        // ectoderm (2) with neural ectoderm (4), surface ectoderm (5) and neural plate (8): the
        // markers that are multiples of 7, 9, 10 or 13.
        Cassette c = DatasetDetails.getCassetteFromDB("2", "TS10: ectoderm", "ectoderm", "dbuser", "PASSWORD");
        Set<String> expected = Gui.ECTODERM;
        Set<String> genes = new HashSet<String>();
        for (int i = 0; i < c.size(); i++) genes.add(c.get(i).geneID);
        assertEquals(expected, genes);
        assertEquals(expected.size(), c.size());
    }
}
