/*
 * Draws two overlapping dashed circles and fills, in translucent blue, the region chosen by a set
 * operation named at construction. The name is trimmed and lowercased once. Each repaint rebuilds
 * both circle areas, combines them and labels the circles as before/after or as two tissues.
 */
package dordevio;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

import javax.swing.JPanel;

/**
 * Graphical representation of set intersections (e.g., Venn Diagrams)
 */
public class IntersectedSetGraphics extends JPanel {

    /**
     * A single dash length repeats for both the drawn and the gap segments.
     */
    static final float dash1[] = {10.0f};
    static final BasicStroke dashed = new BasicStroke(2.0f,
        BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER,
        10.0f, dash1, 0.0f);

    private String method;
    private boolean process;

    public IntersectedSetGraphics(String meth, boolean process){
	    method = meth.trim().toLowerCase();
        this.process = process;
        setPreferredSize(new Dimension(150, 80));
        setVisible(true);
    }

    public void paintComponent(Graphics g){
	    clear(g);
	    Graphics2D g2d = (Graphics2D)g;
        g2d.setColor(Color.BLACK);
        g2d.setStroke(dashed);
        g2d.draw(new Ellipse2D.Double(0, 0, 80, 80));
	    Area a1 = new Area(new Ellipse2D.Double(0, 0, 80, 80));
	    g2d.draw(new Ellipse2D.Double(60, 0, 80, 80));
	    Area a2 = new Area(new Ellipse2D.Double(60, 0, 80, 80));

	    // result aliases a1, so each operation changes a1 in place; both areas are rebuilt on
	    // every paint.
	    Area result = a1;
	    // exclusiveOr keeps both crescents and drops the overlap.
	    if(method.equals("difference")){
		    result.exclusiveOr(a2);
	    }
	    else if (method.equals("union")){
		    result.add(a2);
	    }
	    else if (method.equals("minus")){
		    result.subtract(a2);
	    }
	    else if (method.equals("inverse minus")){
		    result = a2;
		    result.subtract(a1);
	    }
	    else if (method.equals("intersection")){
		    result.intersect(a2);
	    }
	    else {
		    // An unknown name fails here, on the first paint, not in the constructor.
		    throw new IllegalArgumentException("Unknown method: "+method);
	    }
        if(process){
            g2d.drawString("Before", 10, 45);
            g2d.drawString("After", 95, 45);
        }
        else{
            g2d.drawString("Tissue A", 5, 45);
            g2d.drawString("Tissue B", 85, 45);
        }
	    // The fill comes last, and 0.3 alpha lets the outlines and labels show through it.
	    g2d.setComposite(AlphaComposite
		    .getInstance(AlphaComposite.SRC_OVER,0.3f));
	    g2d.setColor(Color.blue);
	    g2d.fill(result);
    }

    protected void clear(Graphics g) {
	    // Lets JPanel paint the background first, wiping the previous frame.
	    super.paintComponent(g);
    }



}
