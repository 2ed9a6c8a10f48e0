/*
 * Tests the wizard dialog end to end by running WizardDialog.show on a second thread, where it
 * blocks until the dialog closes, while the test finds buttons and labels in the showing dialog by
 * their text and clicks them on the event thread. open starts that thread and polls the window
 * list for a showing dialog; result joins the thread and reads the value it stored. Panel gives
 * each test a panel whose header text follows from its title and whose getNext can be set to jump.
 * One test drives WizardStack directly, with no window. After each test every dialog is disposed
 * and the shower thread joined.
 */
package epos.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the real dialog as a caller does: show() blocks on a thread of the test while the test
 * presses the buttons on the event thread.
 */
public class WizardDialogTest {
	/**
	 * Written by the shower thread and read by the test thread after a join; volatile makes the
	 * write visible, and -1 marks that show has not returned.
	 */
	private volatile int result = -1;
	/**
	 * The thread blocked in show for the dialog opened last; each open replaces it, so a test that
	 * opens two dialogs calls result on the first before opening the second.
	 */
	private Thread shower;

	/**
	 * The description is always the title plus " description", which assertShows relies on; next
	 * is null unless a test sets it, and a subclass may replace component before the panel is
	 * shown.
	 */
	static class Panel extends AbstractWizardPanel {
		WizardPanel next;
		JComponent component = new JLabel("content");

		Panel(String title) {
			super(title, title + " description");
		}

		public JComponent getComponent() {
			return component;
		}

		public WizardPanel getNext() {
			return next;
		}
	}

	@After
	public void closeAll() throws Exception {
		// Disposing on the event thread removes any dialog a failed test left showing, so the next
		// test's search in open cannot pick it up.
		onEventThread(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) if (w instanceof JDialog) w.dispose();
			}
		});
		// Bounded at five seconds so a show that never returns cannot hang the run.
		if (shower != null) shower.join(5000);
	}

	private JDialog open(final WizardDialog wizard, final JComponent parent) throws Exception {
		// Reset so a value left from an earlier dialog in the same test is not read as this one's
		// result.
		result = -1;
		shower = new Thread() {
			public void run() {
				result = wizard.show(parent, "Test");
			}
		};
		shower.start();
		// Polls every 20 ms for up to ten seconds, since the dialog appears some time after the
		// thread starts; the first showing JDialog is taken, so only one may be open at a time.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
			}
		}
		throw new AssertionError("no dialog shown");
	}

	private int result() throws Exception {
		// If show still blocks after ten seconds, the assertion fails rather than returning a
		// stale value.
		shower.join(10000);
		assertFalse("show() still blocks", shower.isAlive());
		return result;
	}

	private static void onEventThread(Runnable r) throws Exception {
		// invokeAndWait waits until the event thread has run the work, so assertions made after it
		// see the state it left.
		SwingUtilities.invokeAndWait(r);
	}

	private static void click(Container c, String text) throws Exception {
		final AbstractButton button = find(c, AbstractButton.class, text);
		assertNotNull("no button " + text, button);
		onEventThread(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** The first component of that type whose text is the given one. */
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		// Depth first in child order, testing a component before its children; null when nothing
		// matches, which callers turn into a failed assertion or, where they call isEnabled, a
		// NullPointerException.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && text.equals(textOf(child))) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Any other component gives null, so text.equals never matches it.
	 */
	private static String textOf(Component c) {
		if (c instanceof JLabel) return ((JLabel) c).getText();
		if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
		if (c instanceof JTextComponent) return ((JTextComponent) c).getText();
		return null;
	}

	/** The current panel's header shows its title and description, and the right button reads button. */
	private static void assertShows(JDialog d, String title, String button) {
		// The description is sought as a text component, not a label, so the header must show it
		// in one.
		assertNotNull("title " + title, find(d, JLabel.class, title));
		assertNotNull("description", find(d, JTextComponent.class, title + " description"));
		assertNotNull("button " + button, find(d, JButton.class, button));
	}

	@Test
	public void stepsThroughPanelsInOrderAndFinishes() throws Exception {
		Panel p1 = new Panel("P1");
		Panel p2 = new Panel("P2");
		WizardDialog wizard = new WizardDialog();
		wizard.add(p1);
		wizard.add(p2);
		JDialog d = open(wizard, null);

		// Previous is disabled on the first panel, and the right button reads Next while another
		// panel follows and Finish on the last.
		assertShows(d, "P1", "Next");
		assertFalse(find(d, JButton.class, "Previous").isEnabled());
		click(d, "Next");
		assertShows(d, "P2", "Finish");
		assertTrue(find(d, JButton.class, "Previous").isEnabled());
		click(d, "Previous");
		assertShows(d, "P1", "Next");
		click(d, "Next");
		// While a panel is shown its wizard field refers to the dialog; after Finish it is
		// expected to be null again.
		assertSame(wizard, p2.wizard);
		click(d, "Finish");
		assertEquals(WizardDialog.FINISHED, result());
		assertNull("dispose not called on the last panel", p2.wizard);
	}

	@Test
	public void cancelAndEscapeReturnCanceled() throws Exception {
		WizardDialog wizard = new WizardDialog();
		wizard.add(new Panel("P1"));
		click(open(wizard, null), "Cancel");
		assertEquals(WizardDialog.CANCELED, result());

		wizard = new WizardDialog();
		wizard.add(new Panel("P1"));
		final JRootPane root = open(wizard, null).getRootPane();
		onEventThread(new Runnable() {
			public void run() {
				// The Escape binding is looked up in the root pane's WHEN_IN_FOCUSED_WINDOW map
				// and its action invoked directly, so the test does not depend on keyboard focus.
				Object key = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
				root.getActionMap().get(key).actionPerformed(new ActionEvent(root, ActionEvent.ACTION_PERFORMED, null));
			}
		});
		assertEquals(WizardDialog.CANCELED, result());
	}

	@Test
	public void getNextJumpsAndPreviousWalksBackTheVisitedPanels() throws Exception {
		Panel p2 = new Panel("P2");
		p2.next = new Panel("P3");
		WizardDialog wizard = new WizardDialog();
		wizard.add(new Panel("P1"));
		wizard.add(p2);
		wizard.add(new Panel("P4"));
		JDialog d = open(wizard, null);

		// P3 was never added; after it the panels go on in the order added.
		String[] steps = {"Next", "P2", "Next", "Next", "P3", "Next", "Next", "P4", "Finish",
				"Previous", "P3", "Next", "Next", "P4", "Finish", "Previous", "P3", "Next",
				"Previous", "P2", "Next", "Previous", "P1", "Next", "Next", "P2", "Next"};
		// The steps come in threes: the button to click, then the title and right-button text
		// expected after it. From P2, getNext leads to P3, then P4 follows; Previous from P4
		// returns to P3, the panel actually visited, not P2.
		for (int i = 0; i < steps.length; i += 3) {
			click(d, steps[i]);
			assertShows(d, steps[i + 1], steps[i + 2]);
		}
	}

	@Test
	public void stepsInOrderCarryOnFromWhereAJumpLanded() {
		Panel p1 = new Panel("P1"), p2 = new Panel("P2"), p3 = new Panel("P3"), p4 = new Panel("P4");
		Panel outside = new Panel("X");
		p1.next = outside;
		// With p1 jumping to outside, next yields p1, outside, then p2 and p3 in added order;
		// previous from p3 gives p2 and then outside, and next from there gives p2 again.
		WizardStack stack = new WizardStack();
		for (WizardPanel p : new WizardPanel[] {p1, p2, p3, p4}) stack.add(p);
		for (WizardPanel p : new WizardPanel[] {p1, outside, p2, p3}) assertSame(p, stack.next());
		assertSame(p2, stack.previous());
		assertSame(outside, stack.previous());
		assertSame(p2, stack.next());

		// A jump to an added panel goes on in order after it.
		p1.next = p3;
		stack = new WizardStack();
		for (WizardPanel p : new WizardPanel[] {p1, p2, p3, p4}) stack.add(p);
		for (WizardPanel p : new WizardPanel[] {p1, p3, p4}) assertSame(p, stack.next());
		// The jump skipped p2 and p4 was shown last, so no panel remains.
		assertFalse(stack.hasNext());
	}

	@Test
	public void nextIsBlockedWhileThePanelReportsAnError() throws Exception {
		final JCheckBox box = new JCheckBox("tick");
		WizardDialog wizard = new WizardDialog();
		wizard.add(new Panel("P1") {
			{
				// The instance initializer swaps in the checkbox before the panel is shown; each
				// click asks the dialog, through the panel's wizard field, to validate again.
				component = box;
				box.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						wizard.validate();
					}
				});
			}

			public String validate() {
				// Null means no error; any other text is the error to show.
				return box.isSelected() ? null : "tick the box";
			}
		});
		JDialog d = open(wizard, null);

		// With one panel the right button reads Finish; while validate returns text it stays
		// disabled and the text appears as a label.
		assertFalse(find(d, JButton.class, "Finish").isEnabled());
		assertNotNull(find(d, JLabel.class, "tick the box"));
		click(d, "tick");
		assertTrue(find(d, JButton.class, "Finish").isEnabled());
		assertNull(find(d, JLabel.class, "tick the box"));
	}

	@Test
	public void showOverAComponentIsOwnedByItsFrame() throws Exception {
		final JFrame frame = new JFrame();
		final JPanel parent = new JPanel();
		onEventThread(new Runnable() {
			public void run() {
				// The frame is built on the event thread, as Swing requires of changes to its
				// components.
				frame.add(parent);
			}
		});
		WizardDialog wizard = new WizardDialog();
		wizard.add(new Panel("P1"));
		JDialog d = open(wizard, parent);

		// The owner is the frame holding the parent component, and the title is the second
		// argument of show.
		assertSame(frame, d.getOwner());
		assertEquals("Test", d.getTitle());
	}

	@Test
	public void draggingTheContentMovesTheDialog() throws Exception {
		WizardDialog wizard = new WizardDialog();
		wizard.add(new Panel("P1"));
		final JDialog d = open(wizard, null);
		final Point[] at = new Point[2];
		onEventThread(new Runnable() {
			public void run() {
				Component pane = d.getContentPane();
				at[0] = d.getLocation();
				// Screen points from the dialog's location: without a window manager the peer's may lag.
				Point p = SwingUtilities.convertPoint(pane, 10, 10, d);
				int x = at[0].x + p.x, y = at[0].y + p.y;
				// A press at pane point (10,10), given the matching screen point, followed by a
				// drag to (40,30), moves the mouse by 30 and 20; the dialog is expected to move by
				// the same amount.
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 10, 10, x, y, 1, false, MouseEvent.BUTTON1));
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 40, 30, x + 30, y + 20, 0, false, MouseEvent.NOBUTTON));
				at[1] = d.getLocation();
			}
		});
		assertEquals(new Point(at[0].x + 30, at[0].y + 20), at[1]);
	}

	@Test
	public void aCustomFactoryMakesThePieces() throws Exception {
		final List<Component> made = new ArrayList<Component>();
		// Each overridden method records the piece the default factory made, so the test can check
		// where it ended up.
		WizardDialog wizard = new WizardDialog(new WizardComponenetFactory.DefaultWizardComponentFactory() {
			public JLabel createLabel(String label) {
				return keep(super.createLabel(label));
			}

			public JComponent createButtonGroup(AbstractButton... buttons) {
				return keep(super.createButtonGroup(buttons));
			}

			public JComponent createWizardHeader(String title, String description, int prefWidth) {
				return keep(super.createWizardHeader(title, description, prefWidth));
			}

			public JComponent createBottomBar(Component... components) {
				return keep(super.createBottomBar(components));
			}

			<T extends Component> T keep(T c) {
				made.add(c);
				return c;
			}
		});
		wizard.add(new Panel("P1"));
		JDialog d = open(wizard, null);

		// Four pieces in all are expected from the four overridden methods, and every one must sit
		// inside the dialog.
		assertEquals(4, made.size());
		for (Component c : made) assertTrue(c + " not shown", SwingUtilities.isDescendingFrom(c, d));
	}

	@Test
	public void aWizardWithNoPanelsFinishes() throws Exception {
		// With no panels added, Finish is enabled at once and show returns FINISHED.
		JDialog d = open(new WizardDialog(), null);
		assertTrue(find(d, JButton.class, "Finish").isEnabled());
		click(d, "Finish");
		assertEquals(WizardDialog.FINISHED, result());
	}
}
