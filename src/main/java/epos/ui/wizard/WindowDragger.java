package epos.ui.wizard;

import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Lets the user move the window that holds a component by pressing the mouse on the component
 * and dragging; the window follows the mouse by the distance dragged.
 */
public class WindowDragger extends MouseAdapter {
	/**
	 * Null until the first press, so a drag that did not start with a press here is ignored.
	 */
	private Point grip;

	public WindowDragger(Container component) {
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
	}

	public void mousePressed(MouseEvent e) {
		// The point of the window under the mouse, which the drag keeps under it; the window's own
		// location is not asked, as it may lag behind where the screen shows it.
		grip = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), SwingUtilities.getWindowAncestor(e.getComponent()));
	}

	public void mouseDragged(MouseEvent e) {
		Window window = SwingUtilities.getWindowAncestor(e.getComponent());
		// Keeps grip under the mouse: grip (10, 20) and mouse at screen (500, 300) put the window
		// at (490, 280).
		if (window != null && grip != null) window.setLocation(e.getXOnScreen() - grip.x, e.getYOnScreen() - grip.y);
	}
}
