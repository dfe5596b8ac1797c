package dordevio;

import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import mouse.BeforeAfterCassette;
import mouse.Gene;
import mouse.IntersectionCassette;

/**
 * The information about the intersection operations is shown in this report 
 * dialog.
 */
public class ContrastReport extends javax.swing.JDialog {
    private IntersectionCassette[] datasets;
    /**
     * Key is a distinct cassette, value the number it is shown under, both in its ContrastDatasets
     * panel and in the column titles.
     */
    HashMap<BeforeAfterCassette,Integer> map;
    
    /**
     * This mouse listener lets us assign tool tips to table columns
     * and shows them when the mouse moves over the table header.
     */
    public class ColumnHeaderToolTips extends MouseMotionAdapter {
        // Current column whose tooltip is being displayed.
        TableColumn curCol;
        // Maps TableColumn objects to tooltips
        Map tips = new HashMap();
        /** constructor */
        public ColumnHeaderToolTips() {
            super();
        }
        // if tooltip is null, removes any tooltip text
        public void setToolTip(TableColumn col, String tooltip) {
            if (tooltip == null) {
                tips.remove(col);
            } else {
                tips.put(col, tooltip);
            }
        }
        /**
         * The tooltip text is changed only when the pointer enters a different column; curCol
         * remembers the column last shown.
         */
        public void mouseMoved(MouseEvent evt) {
            TableColumn col = null;
            JTableHeader header = (JTableHeader)evt.getSource();
            JTable table = header.getTable();
            TableColumnModel colModel = table.getColumnModel();
            // This is -1 when the pointer is past the last column. col then stays null, the lookup
            // finds no tip, and the tooltip is cleared.
            int vColIndex = colModel.getColumnIndexAtX(evt.getX());
            if (vColIndex >= 0) {
                col = colModel.getColumn(vColIndex);
            }
            if (col != curCol) {
                header.setToolTipText((String)tips.get(col));
                curCol = col;
            }
        }
    }  
    /**
     * Creates new form ContrastReport
     */
    public ContrastReport(java.awt.Frame parent, boolean modal, IntersectionCassette[] input) {
        super(parent, modal);
        initComponents();
        datasets = input;
        // first, count the number of different data sets in the input list
        // name them, and create a map from the old names to new ones.
        Vector<BeforeAfterCassette> distinctcassettes = new Vector<BeforeAfterCassette>();
        map = new HashMap<BeforeAfterCassette,Integer>();
        // Distinctness follows equals, so a cassette used by several results gets one panel and
        // one number. Its first appearance in input order decides that number.
        for (int i=0;i<input.length;i++) {
            for (int v=0;v<input[i].intersected_cassettes.size();v++) {
                if (!distinctcassettes.contains(input[i].intersected_cassettes.get(v))) {
                    distinctcassettes.add(input[i].intersected_cassettes.get(v));
                }
            }
        }
        // This is the ceiling of half the count, giving two panels per row: 5 data sets need 2 + 1
        // = 3 rows.
        int rows = distinctcassettes.size()/2 + distinctcassettes.size()%2;
        ((GridLayout)pnlDistinctDatasets.getLayout()).setRows(rows);
        // Requires at least one cassette across all of input. This panel is never added; it only
        // supplies one panel's height for sizing the grid.
        ContrastDatasets dummy = new ContrastDatasets(distinctcassettes.get(0), 0);
        pnlDistinctDatasets.setSize(jPanel2.getWidth(),rows*dummy.getPreferredSize().height);
               
        for (int i=0;i<distinctcassettes.size();i++) {
            // show the structures of each data set in the panel.
            pnlDistinctDatasets.add(new ContrastDatasets(distinctcassettes.get(i),i));
            // map the data set to a number (naming the data sets carefully is a good idea here!)
            map.put(distinctcassettes.get(i), i);
        }
        ColumnHeaderToolTips tips = new ColumnHeaderToolTips();
     
        DefaultTableModel model = new DefaultTableModel();
        for (int i=0;i<input.length;i++) { 
            // The above is actually a very good indicator for which datasets where contrasted exactly, since
            // the new name refelcts this. classic datasets without before-after will also participate,
            // if their structures are contained in a "before-after".
            String title = "";
            // The title lists the numbers of the cassettes this result came from, each with a
            // leading space: cassettes 0 and 2 give " 0 2".
            for (int n=0;n<input[i].intersected_cassettes.size();n++) { 
               title += " "+ map.get(input[i].intersected_cassettes.get(n));
            }
            // The table grows to the longest column and pads shorter columns with empty cells.
            // With 3 and 5 genes there are 5 rows, and the first column ends in two blanks.
            model.addColumn(title, input[i].genes.toArray(new Gene[input[i].genes.size()]));
        }
        reportTable.setModel(model);
        // Must follow setModel: the table rebuilds its TableColumn objects from the new model, and
        // the tips are keyed by those objects. Column i is input[i] because columns were added in
        // input order.
        for (int i=0;i<input.length;i++) {
            // add the original name as the tooltip for the column.
            tips.setToolTip(reportTable.getColumnModel().getColumn(i), input[i].getLabel());
        }
        JTableHeader header = reportTable.getTableHeader();
        header.addMouseMotionListener(tips);        
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane2 = new javax.swing.JScrollPane();
        jPanel2 = new javax.swing.JPanel();
        pnlDistinctDatasets = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        reportTable = new javax.swing.JTable();
        saveButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Result Report");
        jPanel2.setLayout(new javax.swing.BoxLayout(jPanel2, javax.swing.BoxLayout.Y_AXIS));

        pnlDistinctDatasets.setLayout(new java.awt.GridLayout(1, 2));

        pnlDistinctDatasets.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel2.add(pnlDistinctDatasets);

        reportTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        reportTable.setCellSelectionEnabled(true);
        jScrollPane1.setViewportView(reportTable);

        jPanel2.add(jScrollPane1);

        saveButton.setText("Save to Text File");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        jPanel2.add(saveButton);

        jScrollPane2.setViewportView(jPanel2);

        getContentPane().add(jScrollPane2, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void deleteRowButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteRowButtonActionPerformed
        
    }//GEN-LAST:event_deleteRowButtonActionPerformed

    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new java.io.File("./projects/textfiles/"));
        fc.setMultiSelectionEnabled(false);
        // The chosen file is overwritten, not appended to. One block is written per intersection
        // result, in input order.
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            String filename = fc.getSelectedFile().getAbsolutePath();
            File filey = new File(filename);
            PrintWriter printey;
            try {
                // Only opening the file can throw here; PrintWriter does not throw on later write
                // errors.
                printey = new PrintWriter(new FileWriter(filey));
                for (int i=0;i<datasets.length;i++) {
                    printey.println("Intersection Results for "+datasets[i].getLabel());
                    printey.println();
                    printey.println("Original Structures:");
                    printey.println();
                    for (int j=0;j<datasets[i].intersected_cassettes.size();j++) {
                        printey.println("Name: "+ datasets[i].intersected_cassettes.get(j).getLabel());
                        printey.println("Before: "+ datasets[i].intersected_cassettes.get(j).toStringBefore());
                        printey.println("After: "+ datasets[i].intersected_cassettes.get(j).toStringAfter());
                        printey.println();
                    }
                    printey.println("List of genes:"); printey.println("-----------------------------------");
                    for (int m=0;m<datasets[i].genes.size();m++) {
                        printey.println(datasets[i].genes.get(m).toString());
                    }
                    printey.println(); printey.println("====================================================================");
                }
                printey.flush();
                printey.close();
            } catch (IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, "Error saving file.", "Save Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        
    }//GEN-LAST:event_saveButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JPanel pnlDistinctDatasets;
    private javax.swing.JTable reportTable;
    private javax.swing.JButton saveButton;
    // End of variables declaration//GEN-END:variables
    
}
