/*
 * Gives the GUI tests their shared tools. The static setup replaces the registered Sybase JDBC
 * driver with a subclass that records every connection, so a test can count the connections left
 * open. Components are found by walking the tree from a window, and are matched by type and by
 * button or label text. Work on Swing components runs on the event thread through edt; presses
 * that open modal dialogs go through clickLater, and answer or choose then deal with the dialog
 * while waitFor polls. The marker sets and structure builders give the expected gene sets that the
 * tests compare against.
 */
package dordevio;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.CellRendererPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import mouse.BeforeAfterCassette;
import mouse.Cassette;

import com.sybase.jdbc3.jdbc.SybDriver;

import org.junit.After;

/** Drives the program's windows as a user does: finds components by text, presses buttons. */
abstract class Gui {
    static final String USER = "dbuser", PWD = "PASSWORD";

    /** Every connection the program opens through the driver. */
    static final List<Connection> connections = new Vector<Connection>();
    static {
        // Each successful connect is added to connections; a null result means the URL belongs to
        // another driver, so nothing is recorded.
        Driver counting = new SybDriver() {
            public Connection connect(String url, Properties info) throws SQLException {
                Connection c = super.connect(url, info);
                if (c != null) connections.add(c);
                return c;
            }
        };
        try {
            // Only drivers of exactly the class SybDriver are removed, which keeps the counting
            // subclass. DriverManager takes the first registered driver that accepts a URL, so a
            // plain driver left in place could open connections that are never counted.
            for (Driver d : Collections.list(DriverManager.getDrivers())) {
                if (d.getClass() == SybDriver.class) DriverManager.deregisterDriver(d);
            }
            DriverManager.registerDriver(counting);
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Counts the recorded connections that are not yet closed; connections is a Vector, so
     * connects made from other threads are safe to iterate here.
     */
    static int leftOpen() throws SQLException {
        int n = 0;
        for (Connection c : connections) if (!c.isClosed()) n++;
        return n;
    }

    /**
     * Disposing every window after each test hides it, so lookups in the next test, which consider
     * only showing windows, cannot pick up a leftover one.
     */
    @After
    public void closeWindows() {
        edt(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    static void edt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            // invokeAndWait wraps a failure of the Runnable in an exception whose cause is the
            // real error, and that cause is passed on here.
            throw new RuntimeException(e.getCause());
        }
    }

    static void click(AbstractButton b) {
        // A press time of 0 fires the button's action at once, inside invokeAndWait, so the action
        // has finished by the time click returns.
        edt(() -> b.doClick(0));
    }

    /**
     * Presses a button that opens a modal dialog, which blocks the thread that opens it; the
     * result tells when its action has ended.
     */
    static BooleanSupplier clickLater(AbstractButton b) {
        AtomicBoolean done = new AtomicBoolean();
        // doClick does not return while a modal dialog it opened is showing, so done stays false
        // until the dialog closes and the action ends.
        SwingUtilities.invokeLater(() -> {
            b.doClick(0);
            done.set(true);
        });
        return done::get;
    }

    static List<Component> all(Component root) {
        List<Component> result = new ArrayList<Component>();
        result.add(root);
        if (root instanceof JMenu) {
            // A menu's items sit in its popup, not among its own children, so they are added
            // through getMenuComponents.
            for (Component c : ((JMenu) root).getMenuComponents()) result.addAll(all(c));
        }
        // A table's renderers are not components the user sees as such.
        if (root instanceof Container && !(root instanceof CellRendererPane)) {
            // Skipping the renderer pane keeps renderers such as TextAreaRenderer, which is a
            // JTextArea, from being returned by find as if they were the window's text areas.
            for (Component c : ((Container) root).getComponents()) result.addAll(all(c));
        }
        return result;
    }

    static <T extends Component> List<T> all(Component root, Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Component c : all(root)) if (type.isInstance(c)) result.add(type.cast(c));
        return result;
    }

    /** The first component of the type whose text is the given one (any, when text is null). */
    static <T extends Component> T find(Component root, Class<T> type, String text) {
        for (T c : all(root, type)) {
            // Only buttons (menus included) and labels have text here; any other type gets null,
            // so it matches only when text is null.
            String t = c instanceof AbstractButton ? ((AbstractButton) c).getText()
                    : c instanceof JLabel ? ((JLabel) c).getText() : null;
            if (text == null || text.equals(t)) return c;
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }

    static AbstractButton button(Component root, String text) {
        return find(root, AbstractButton.class, text);
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 50 ms and fails the test after about 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Window window(Predicate<Window> p) {
        Window[] found = new Window[1];
        waitFor(() -> {
            // The loop keeps going after a match, so if several showing windows match, the last
            // one in getWindows order is returned.
            for (Window w : Window.getWindows()) if (w.isShowing() && p.test(w)) found[0] = w;
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends Window> T window(Class<T> type) {
        return type.cast(window(w -> type.isInstance(w)));
    }

    /** Waits for a JOptionPane, presses its button and returns its message. */
    static String answer(String button) {
        Window w = window(d -> !all(d, JOptionPane.class).isEmpty());
        String message = String.valueOf(all(w, JOptionPane.class).get(0).getMessage());
        click(button(w, button));
        // Waiting until the dialog has hidden keeps the next answer call from finding this same
        // dialog again.
        waitFor(() -> !w.isShowing());
        return message;
    }

    /** Waits for a file chooser and approves the given file. */
    static void choose(File file) {
        JFileChooser fc = all(window(d -> !all(d, JFileChooser.class).isEmpty()), JFileChooser.class).get(0);
        edt(() -> {
            // The absolute path is used, so a relative name such as "missing/result.txt" resolves
            // against the working directory. approveSelection then closes the chooser as the
            // approve button would.
            fc.setSelectedFile(file.getAbsoluteFile());
            fc.approveSelection();
        });
    }

    static MouseMainWindow mainWindow() {
        MouseMainWindow[] w = new MouseMainWindow[1];
        edt(() -> {
            w[0] = new MouseMainWindow();
            w[0].setVisible(true);
        });
        return w[0];
    }

    static MouseMainWindow loggedIn() {
        MouseMainWindow w = mainWindow();
        // Sets the credentials directly, without going through the user dialog.
        w.setUser(USER, PWD);
        return w;
    }

    static List<Object> column(JTable table, int column) {
        List<Object> result = new ArrayList<Object>();
        for (int i = 0; i < table.getRowCount(); i++) result.add(table.getValueAt(i, column));
        return result;
    }

    static int size(JList list) {
        return list.getModel().getSize();
    }

    /** The sample's markers that are multiples of any of the divisors, as MGI IDs. */
    static Set<String> markers(int... divisors) {
        Set<String> result = new HashSet<String>();
        // Covers m from 1 to 300; for example, m = 14 with divisor 7 adds "MGI:1000014". The set
        // keeps m = 63, which is a multiple of both 7 and 9, only once.
        for (int m = 1; m <= 300; m++) {
            for (int d : divisors) if (m % d == 0) result.add("MGI:" + (1000000 + m));
        }
        return result;
    }

    /** The genes of stage 10's ectoderm, mesoderm and neural ectoderm with their descendants. */
    static final Set<String> ECTODERM = markers(7, 9, 10, 13), MESODERM = markers(8, 11, 12),
            NEURAL = markers(9, 13);

    static Set<String> minus(Set<String> a, Set<String> b) {
        // Works on a copy, so neither argument is changed.
        Set<String> result = new HashSet<String>(a);
        result.removeAll(b);
        return result;
    }

    static Cassette structure(int key, String name) {
        // The maps are built once, on the first call in the JVM, and later calls reuse them.
        if (DatasetDetails.children_map == null) DatasetDetails.createMaps(USER, PWD);
        Cassette c = DatasetDetails.getCassetteFromDB("" + key, "TS10: " + name, name, USER, PWD);
        c.stage = "TS10";
        return c;
    }

    /** A dataset of stage 10: ectoderm before, mesoderm after. */
    static BeforeAfterCassette ectoVsMeso(String name) {
        BeforeAfterCassette b = new BeforeAfterCassette(name);
        // The second argument to addBefore and addAfter repeats the structure key given to
        // structure.
        b.addBefore(structure(2, "ectoderm"), 2);
        b.addAfter(structure(3, "mesoderm"), 3);
        b.refresh();
        return b;
    }
}
