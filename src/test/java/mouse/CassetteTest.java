/*
 * Checks the set rules in Cassette, BeforeAfterCassette and IntersectionSet. Helpers build
 * cassettes from gene names and read results back as sets, so order and spacing in getGenes do not
 * matter. One test walks a single BeforeAfterCassette through each within-group and between-group
 * method with a refresh after each change. Another checks that equality depends on the stage as
 * well as the label. The last checks that IntersectionSet fills one slot per subset of size two or
 * more.
 */
package mouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** The set rules the datasets and their intersections rest on. */
public class CassetteTest {

    static Cassette cassette(String name, String... genes) {
        Cassette c = new Cassette(name);
        for (String g : genes) c.add(new Gene(g));
        return c;
    }

    static Set<String> genes(Cassette c) {
        // getGenes returns the genes joined by single spaces, so splitting on a space rebuilds the
        // set.
        return new HashSet<String>(Arrays.asList(c.getGenes().split(" ")));
    }

    static Set<String> set(String... genes) {
        return new HashSet<String>(Arrays.asList(genes));
    }

    @Test
    public void refreshAppliesWithinAndBetweenGroupMethods() {
        BeforeAfterCassette b = new BeforeAfterCassette("b");
        b.addBefore(cassette("b1", "A", "B", "C", "E"), 1);
        b.addBefore(cassette("b2", "A", "B", "C", "F"), 2);
        b.addAfter(cassette("a1", "B", "D", "X"), 3);
        b.addAfter(cassette("a2", "B", "D", "Y"), 4);
        b.setIntersectionMethod(BeforeAfterCassette.INTERSECTION);
        // Before {A,B,C}, after {B,D}.
        b.refresh();
        // With no difference method set yet, the before set minus the after set: {A,B,C} minus
        // {B,D} gives {A,C}.
        assertEquals(set("A", "C"), genes(b));
        b.setDifferenceMethod(BeforeAfterCassette.DIFFERENCE);
        b.refresh();
        // DIFFERENCE keeps the genes found on one side only: A and C from before, D from after.
        assertEquals(set("A", "C", "D"), genes(b));
        b.setDifferenceMethod(BeforeAfterCassette.INVERSEMINUS);
        b.refresh();
        // INVERSEMINUS reverses the subtraction: {B,D} minus {A,B,C} leaves {D}.
        assertEquals(set("D"), genes(b));
        b.setIntersectionMethod(BeforeAfterCassette.UNION);
        b.refresh();
        // Union within groups makes the before set {A,B,C,E,F} and the after set {B,D,X,Y}; after
        // minus before gives {D,X,Y}.
        assertEquals(set("D", "X", "Y"), genes(b));
        // A structure type has no after side: the before side alone.
        b.setTemporal(false);
        b.refresh();
        assertEquals(set("A", "B", "C", "E", "F"), genes(b));
        // 7 is not one of the method constants, so refresh must throw instead of falling back to a
        // default.
        b.setIntersectionMethod((byte) 7);
        try {
            b.refresh();
            fail("an unknown method is refused");
        } catch (RuntimeException e) {
            assertEquals("Illegal intersection method selected: 7", e.getMessage());
        }
    }

    @Test
    public void equalityIsByLabelAndStage() {
        Cassette a = cassette("101"), b = cassette("101");
        assertTrue(a.equals(b));
        b.stage = "TS10";
        // Changing only the stage is enough to break equality.
        assertFalse(a.equals(b));
    }

    @Test
    public void calculateIntersectionsCoversEverySubsetOnce() {
        BeforeAfterCassette[] input = new BeforeAfterCassette[3];
        String[][] genes = {{"A", "B", "C"}, {"B", "C", "D"}, {"C", "D", "E"}};
        for (int i = 0; i < 3; i++) {
            input[i] = new BeforeAfterCassette("" + i);
            input[i].addBefore(cassette("s" + i, genes[i]), i);
            input[i].refresh();
        }
        IntersectionSet is = new IntersectionSet(3);
        is.calculateIntersections(input);
        // For three inputs there are two subset sizes: three at index 0 and two at index 1.
        assertEquals(2, is.intersections.length);
        assertEquals("0, \n 1, \n 2", sorted(is.intersections[0][0]));
        // {A,B,C} ∩ {B,C,D} ∩ {C,D,E} = {C}.
        assertEquals(set("C"), genes(is.intersections[0][0]));
        Set<String> pairs = new HashSet<String>();
        for (IntersectionCassette ic : is.intersections[1]) {
            // Each pair is keyed by its sorted labels and genes, so the check ignores the order in
            // which pairs were produced.
            pairs.add(sorted(ic) + "=" + new TreeSet<String>(genes(ic)));
        }
        assertEquals(set("0, \n 1=[B, C]", "0, \n 2=[C]", "1, \n 2=[C, D]"), pairs);
    }

    /** The member labels in ascending order, as getLabel joins them. */
    static String sorted(IntersectionCassette ic) {
        // The separator matches the one getLabel puts between member labels.
        String[] labels = ic.getLabel().split(", \n ");
        Arrays.sort(labels);
        return String.join(", \n ", labels);
    }
}
