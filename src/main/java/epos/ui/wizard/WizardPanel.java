package epos.ui.wizard;

import javax.swing.JComponent;

/**
 * A sub wizard for a JDialog
 * This can be used if your JPanel has more then one pane on the screen at once
 * 
 *
 */
public interface WizardPanel {
	/**
	 * If you want to have a prearanged order, then override this method, otherwise just return null and it'll go down the order
	 * in which its been added.
	 * 
	 * @return The next panel it should display, or null if it just goes in order
	 */
	WizardPanel getNext();

	/**
	 * This is the one and only component, typically a JPanel, that should be displayed below the header
	 */
	JComponent getComponent();

	/**
	 * Callback for if this panel has been selected, or it navigates away from it
	 * This callback can hold an instance of the Wizard, so that you can call
	 * the wizards validate method.
	 */
	void displayed(WizardDialog wizard);
	/**
	 * Called when navigating away from this panel or on Finish, with the same dialog passed to
	 * displayed.
	 */
	void dispose(WizardDialog wizard);

	/**
	 * Callback for if "something" in the panel changes. This should include all
	 * events that changes the concistency and completeness of the panel
	 * @return error message or null if all is ok
	 */
	String validate();
	
	
	/**
	 * This <b>should</b> allways return a title for every WizardPanel.
	 * @return wizard panel title
	 */
	String getTitle();
	
	/**
	 * This <b>should</b> allways return a description for every WizardPanel.
	 * @return wizard panel description
	 */
	String getDescription();
}
