package mouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.junit.Test;

/** mouse.Main typed at as in a terminal, one line per read. */
public class MainTest {
    static final LinkedList<byte[]> lines = new LinkedList<byte[]>();
    static {
        // Main reads System.in through a reader it makes once, so the terminal is put in first.
        System.setIn(new InputStream() {
            // Offset into the line at the head of the queue.
            int pos;

            public int read() {
                byte[] b = new byte[1];
                // One-byte reads go through the block read, so both share the same queue and
                // offset.
                return read(b, 0, 1) < 0 ? -1 : b[0];
            }

            public int read(byte[] b, int off, int len) {
                // An empty queue reads as end of input.
                if (lines.isEmpty()) return -1;
                byte[] line = lines.getFirst();
                // A read never goes past the current line: with a buffer of 8192, "101\n" returns
                // 4 bytes and removes that line from the queue.
                int n = Math.min(len, line.length - pos);
                System.arraycopy(line, pos, b, off, n);
                pos += n;
                if (pos == line.length) {
                    lines.removeFirst();
                    pos = 0;
                }
                return n;
            }
        });
    }

    static String run(String... typed) throws Exception {
        // Answers are queued before Main starts, so its reader finds them already waiting.
        for (String line : typed) lines.add((line + "\n").getBytes());
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            Main.main(new String[0]);
        } finally {
            // Restored in finally so that a failing run does not leave later output captured.
            System.setOut(out);
        }
        // Catches scripts with more answers than Main asked for, which would otherwise spill into
        // the next run.
        assertTrue("all input read", lines.isEmpty());
        return buffer.toString();
    }

    /** The lines printed under the header "------size------". */
    static List<String> subsets(String out, int size) {
        // Keeps only the text between the size header and the next dashed line.
        String block = out.split("------" + size + "------\n")[1].split("-------------")[0];
        return Arrays.asList(block.trim().split("\n"));
    }

    @Test
    public void datasetList() throws Exception {
        // "abc" exercises the non-integer check and "999" the unknown-dataset check; each is
        // followed by Y to keep entering datasets.
        String out = run("101", "Y", "abc", "Y", "999", "Y", "104", "N", "N");
        assertTrue(out.contains("1. 101 : embryo, Stage 10"));
        assertTrue(out.contains("The dataset you entered must be an integer."));
        assertTrue(out.contains("The dataset you have entered is not valid."));
        assertTrue(out.contains("You have 2 dataset(s) in the list.\n1. 101 : embryo, Stage 10\n"
                + "2. 104 : neural ectoderm, Stage 10"));
        assertTrue(out.endsWith("Exiting program...\n"));
        // The login comes from a setting; the class holds none of it.
        ResourceBundle login = ResourceBundle.getBundle("mouse.database");
        // ISO-8859-1 maps every byte to one char, so the login strings can be searched for
        // directly in the bytes of Main.class.
        String code = new String(Main.class.getResourceAsStream("Main.class").readAllBytes(), "ISO-8859-1");
        assertFalse(code.contains(login.getString("user")) || code.contains(login.getString("password")));
    }

    @Test
    public void geneLists() throws Exception {
        String out = run("101", "Y", "104", "N", "N");
        // 101 holds the markers that are multiples of 6, 104 those of 9; the sample's unexpressed,
        // mutant and non-preferred rows would add others.
        String[] genes = out.split("Do you wish to enter another dataset\\? Y/N\n")[2]
                .split("Final list of datasets:")[0].split("\n");
        assertEquals("101", genes[0]);
        // One label line and 50 genes for 101, then one label line and 33 genes for 104.
        assertEquals(1 + 50 + 1 + 33, genes.length);
        assertTrue(Arrays.asList(genes).contains("MGI:1000006"));
        assertTrue(out.contains("Final list of datasets:\n1. Dataset 101 contains 50 genes.\n"
                + "2. Dataset 104 contains 33 genes."));
    }

    @Test
    public void permutations() throws Exception {
        String out = run("101", "Y", "104", "Y", "106", "N", "Y", "N");
        // Three datasets give one subset of size three and three subsets of size two; sorting
        // hides the order in which Main prints them.
        assertEquals(Arrays.asList("101-104-106-"), sorted(subsets(out, 3)));
        assertEquals(Arrays.asList("101-104-", "101-106-", "104-106-"), sorted(subsets(out, 2)));
    }

    /**
     * Sorts the labels inside each subset, such as "104-101-" to "101-104-", then sorts the list
     * itself; the size check rejects any subset printed twice.
     */
    static List<String> sorted(List<String> subsets) {
        Set<String> result = new HashSet<String>();
        for (String s : subsets) {
            String[] labels = s.split("-");
            Arrays.sort(labels);
            result.add(String.join("-", labels) + "-");
        }
        String[] r = result.toArray(new String[0]);
        Arrays.sort(r);
        assertEquals(subsets.size(), r.length);
        return Arrays.asList(r);
    }

    @Test
    public void intersections() throws Exception {
        // Removes files left by earlier runs so the file read below must come from this run.
        for (File f : new File(".").listFiles()) if (f.getName().startsWith("permie")) f.delete();
        String out = run("101", "Y", "104", "N", "Y", "Y", "Y", "Y");
        // The first pair printed names both the prompt and the saved file, such as
        // permie101-104-.txt.
        String permie = subsets(out, 2).get(0);
        assertTrue(out.contains("Do you want to perform an intersection on: " + permie + " ?"));
        // Multiples of both 6 and 9.
        String labels = permie.startsWith("101") ? "(101) INTER (104)" : "(104) INTER (101)";
        assertTrue(out.contains(labels + " [MGI:1000018 MGI:1000036 "));
        List<String> saved = Files.readAllLines(new File("permie" + permie + ".txt").toPath());
        assertEquals("Intersection Results for " + permie, saved.get(0));
        // The common multiples of 6 and 9 up to 288 are 18 to 288 in steps of 18, which is 16
        // genes, plus two other lines.
        assertEquals(2 + 16, saved.size());
        assertTrue(saved.contains("MGI:1000288"));
    }
}
