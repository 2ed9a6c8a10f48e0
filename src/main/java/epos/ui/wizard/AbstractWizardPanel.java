/*
 * Base for wizard pages that keeps a title and description, with empty strings when omitted. It
 * holds the dialog from displayed until dispose so a subclass can call its validate. By default it
 * forces no next page and reports no error, so subclasses need only supply getComponent.
 */
package epos.ui.wizard;

public abstract class AbstractWizardPanel implements WizardPanel {
	protected String title;
	protected String description;
	protected WizardDialog wizard;
	
	public AbstractWizardPanel() {
		this("", "");
	}
	
	public AbstractWizardPanel(String title) {
		this(title, "");
	}
	
	public AbstractWizardPanel(String title, String description) {
		this.title = title;
		this.description = description;
	}
	
	public WizardPanel getNext() {
		return null;
	}
	
	public void displayed(WizardDialog wizard) {
		this.wizard = wizard;
	}
	
	public void dispose(WizardDialog wizard) {
		this.wizard = null;
	}
	
	public String validate() {
		return null;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
