package epos.ui.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Tracks panels in the order added, plus a history of visited panels so Previous can undo jumps
 * made through getNext.
 */
class WizardStack {
	private List<WizardPanel> panels = new ArrayList<WizardPanel>();
	private int panelIndex = 0;
	private WizardPanel currentPanel = null;
	private WizardPanel panelFromList = null;
	/**
	 * Holds every panel left by next(), including ones not in the list; its size alone decides
	 * hasPrevious.
	 */
	private Stack<WizardPanel> last = new Stack<WizardPanel>();
	
	/**
	 * Adds a WizardPanel object that are initial presented in the order given. If user 
	 * presses "next" ,d uring an panel that has a default next, se WizardPanel.getNext()
	 * 
	 * @param wizardPanel The panel to add
	 */
	public void add(WizardPanel wizardPanel) {
		panels.add(wizardPanel);
	}
	
	/**
	 * Gets the next WizardPanel.
	 * If it's the first time, its calls the first panel in the list
	 * 
	 * if it's not, then it calls the getNext() on the currentPanel, and if that 
	 * returns null, switch to the next panel in the initial list.
	 * @return The next to switch to or null if there are no more panels
	 */
	public WizardPanel next() {
		if (!hasNext()) return null;
		
		if (currentPanel == null) {
			currentPanel = panels.get(0);
			return currentPanel;
		}

		// Pushed before moving on, so previous() returns exactly to this panel whichever way it
		// was left.
		last.push(currentPanel); // This creates the nice sub-panel-stack
		WizardPanel panel = currentPanel.getNext();
		if (panel == null) {
			panelIndex++;
			// Only reached after hasNext() passed, so panelIndex+1 is within the list.
			panel = panels.get(panelIndex);
			panelFromList = panel;
		} else if (panels.indexOf(panel) >= 0) {
			// A jump to a panel in the list goes on in order from there.
			panelIndex = panels.indexOf(panel);
			panelFromList = panel;
		}
		currentPanel = panel;
		return panel;
	}

	/**
	 * Goes back to the previous wizard panel. This moves down the stack of wizards that is kept
	 * and pops the panel from the stack. Note! if you change the defult getNext you might get 
	 * stupid results.
	 * 
	 * @return The previous panel if there's any, null otherwise.
	 */
	public WizardPanel previous() {
		if (!hasPrevious()) return null;
		currentPanel = last.pop();
		// For a panel outside the list, panelIndex is set to one before the last list panel
		// reached, so the next step in order lands on it again.
		if (panels.indexOf(currentPanel) >= 0) {
			panelIndex = panels.indexOf(currentPanel);
			panelFromList = currentPanel;
		} else if (panels.indexOf(panelFromList) >= 0) {
			panelIndex = panels.indexOf(panelFromList) -1;
		}
		return currentPanel;
	}

	/**
	 * Checks if this wizard has a previous panel or not.
	 */
	public boolean hasPrevious() {
		return last.size() > 0;
	}

	/**
	 * Checks if this wizard has a next panel or not.
	 * Always call this method before calling next();
	 */
	public boolean hasNext() { 
		// getNext() is called here and again in next(), so it must return the same answer both
		// times.
		if (panels.size() == 0) return false;
		if (currentPanel == null && panels.size() > 0) return true;
		
		if (currentPanel.getNext() != null) return true;

		return panelIndex+1 < panels.size();
	}

	/**
	 * The current WizardPanel
	 * 
	 * @return current panel, or null if no panel
	 */
	public WizardPanel getCurrentPanel() {
		return currentPanel;
	}
}
