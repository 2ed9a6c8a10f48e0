/*
 * Builds the Swing pieces a WizardDialog assembles around its pages: the error label, the row of
 * navigation buttons, the title and description header above each page, and the bottom bar. The
 * nested default lays out buttons and bar items left to right in horizontal BoxLayouts. A dialog
 * can be given another implementation to restyle these parts without changing its navigation
 * logic.
 */
package epos.ui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public interface WizardComponenetFactory {
	JLabel createLabel(String label);
	JComponent createButtonGroup(AbstractButton ...buttons);
	JComponent createWizardHeader(String title, String description, int prefWidth);
	JComponent createBottomBar(Component ...components);
	
	public static class DefaultWizardComponentFactory implements WizardComponenetFactory {
		public JLabel createLabel(String label) {
			return new JLabel(label);
		}
		
		public JComponent createButtonGroup(AbstractButton ...buttons) {
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			// Buttons appear in the order given; the dialog passes Cancel, Previous, Next.
			for (AbstractButton button: buttons) {
				p.add(button);
			}
			return p;
		}
		
		public JComponent createWizardHeader(String title, String description, int prefWidth) {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			JLabel t = new JLabel(title);
			JTextArea d = new JTextArea(description);
			d.setEditable(false);
			// A transparent description lets the header panel's background show through, which the
			// dialog sets to white.
			d.setOpaque(false);
			// Only the width is forced to prefWidth; the height stays whatever the text area
			// reports for its own text.
			d.setPreferredSize(new Dimension(prefWidth, d.getPreferredSize().height));
			panel.add(t, BorderLayout.NORTH);
			panel.add(d, BorderLayout.CENTER);
			return panel;
		}
		
		public JComponent createBottomBar(Component ...components) {
			JPanel bottomBar = new JPanel();
			bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
			for (Component component: components) {
				bottomBar.add(component);
			}
			return bottomBar;
		}
	}

}
