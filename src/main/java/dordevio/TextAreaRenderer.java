/*
 * Renders a table cell as a word-wrapping text area styled like the table, then grows the cell's
 * row until the wrapped text fits.
 */
package dordevio;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell's text wrapped over several lines and makes its row tall enough to show it.
 */
public class TextAreaRenderer extends JTextArea implements TableCellRenderer {

    public TextAreaRenderer() {
        setLineWrap(true);
        setWrapStyleWord(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        setText(value == null ? "" : value.toString());
        setFont(table.getFont());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        // With the width fixed to the column's and the height left open, the preferred height is
        // the wrapped text's height. The row is only ever raised, so the tallest cell in a row
        // sets its height.
        setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
        int height = getPreferredSize().height;
        if (table.getRowHeight(row) < height) {
            table.setRowHeight(row, height);
        }
        return this;
    }
}
