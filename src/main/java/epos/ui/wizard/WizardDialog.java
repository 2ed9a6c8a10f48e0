/*
 * Runs a modal Swing wizard: pages are queued with add, and show builds the dialog around a
 * content pane that is created once and immediately displays the first page. Next and Previous ask
 * WizardStack which page comes next. switchContent swaps the page component and its header, calls
 * dispose on the old page and displayed on the new one. checkAction then sets the buttons from the
 * stack and from the page's validate result, and pages call validate on the dialog when their
 * input changes. show blocks until the dialog closes; returnValue starts as CANCELED and only the
 * Finish action sets FINISHED.
 */
package epos.ui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class WizardDialog {
	
	/**
	 * Case-insensitive test on os.name; it selects sheet modality, the Command-period binding and
	 * the extra packs in show.
	 */
	private static final boolean isMac = System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;
	
	public static WizardComponenetFactory DEFAULT_COMPONENT_FACTORY = new WizardComponenetFactory.DefaultWizardComponentFactory();
	
	private static KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
	/**
	 * The menu shortcut mask is Command on a Mac; this stroke is bound only there, as a second
	 * cancel key.
	 */
	private static KeyStroke commandPeriodKey = KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

	
	public static int FINISHED = 1;
	public static int CANCELED = 0;
	
	private WizardStack wizardStack;
    private JComponent contentPane;
    /**
     * The shown page's component and header; switchContent removes both before adding the next
     * pair.
     */
    private JComponent content;
    /**
     * The page that receives dispose and validate calls; null until the first page is shown.
     */
    private WizardPanel currentWizardPanel;
    
    private JButton nextButton;
    private JButton previousButton;
    private JButton cancelButton;

    private JLabel errorLabel;
    
    private JDialog dialog;

	private JComponent header;
	private int returnValue = CANCELED;
	private Dimension prefSize;
	private WizardComponenetFactory componentFactory = DEFAULT_COMPONENT_FACTORY;
	
    public WizardDialog() {
    	this(new Dimension(500, 300));
    }

    public WizardDialog(WizardComponenetFactory componentFactory) {
    	this(new Dimension(500, 300), componentFactory);
    }

    public WizardDialog(Dimension prefSize) {
    	this(prefSize, DEFAULT_COMPONENT_FACTORY);
    }
    
    /**
     * A null prefSize leaves the content pane at its layout size, and each header then takes its
     * page's width.
     */
    public WizardDialog(Dimension prefSize, WizardComponenetFactory componentFactory) {
    	this.componentFactory = componentFactory;
    	this.wizardStack = new WizardStack();
    	this.prefSize = prefSize;
    }
    
	/**
	 * Pages should be added before show, because building the content pane shows the first page;
	 * with none added, only the button bar appears and Finish closes with FINISHED.
	 */
	public void add(WizardPanel panel) {
		wizardStack.add(panel);
	}
	
	protected Container getContentPane() {
		// Built once: show calls this twice, and the second call returns the cached pane.
		if (contentPane == null) {
			contentPane = new JPanel(new BorderLayout());

			if (prefSize != null) contentPane.setPreferredSize(prefSize);
			
			cancelButton = new JButton("Cancel");
			previousButton = new JButton("Previous");
			// Starts as Finish; checkAction relabels it to Next whenever the stack has a following
			// page.
			nextButton = new JButton("Finish");
			
			// Sizes are fixed while the label still reads Finish, so relabelling later keeps that
			// width.
			fixSize(cancelButton);
			fixSize(previousButton);
			fixSize(nextButton);

			errorLabel = componentFactory.createLabel(" ");
			errorLabel.setForeground(Color.RED);
			
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Cancel leaves returnValue alone, so show reports CANCELED.
					if (dialog != null) dialog.dispose();
				}
			});
	        
						
			nextButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (wizardStack.hasNext()) {
						showNext();
					} else {
						// The dialog check limits finishing to a shown wizard; the last page still
						// gets its dispose callback before the window closes.
						if (dialog != null) {
							returnValue = FINISHED;
							if (currentWizardPanel != null) currentWizardPanel.dispose(WizardDialog.this);
							dialog.dispose();
						}
					}
				}
			});

			previousButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showPrevious();
				}
			});

			
			JComponent buttonComponent = componentFactory.createButtonGroup(cancelButton, previousButton, nextButton);
			
			// A 5-pixel strut and the error label sit at the left, and the glue pushes the buttons
			// to the right edge.
			JComponent buttonBar = componentFactory.createBottomBar(Box.createHorizontalStrut(5), errorLabel, Box.createGlue(), buttonComponent);
			contentPane.add(buttonBar, BorderLayout.SOUTH);
			
			// With no current page, WizardStack.next returns the first added panel. The explicit
			// checkAction covers the case of no panels, when switchContent never runs.
			showNext();
			checkAction();
		}
		return contentPane;
	}

	public void validate() {
		// The guard keeps checkAction from touching buttons that do not exist yet; a current page
		// only exists after getContentPane has created them.
		if (wizardStack.getCurrentPanel() != null) checkAction();
	}
	
	public void showNext() {
		if (wizardStack.hasNext()) {
			switchContent(wizardStack.next());
		} 
	}
	
	public void showPrevious() {
		if (wizardStack.hasPrevious()) {
			switchContent(wizardStack.previous());
		}
	}

	protected void switchContent(WizardPanel panel) {
		if (content != null) {
			contentPane.remove(content);
			contentPane.remove(header);
		}
		
		// The old page's dispose runs before the new page's displayed, so an AbstractWizardPanel
		// drops its wizard reference when left.
		if (currentWizardPanel != null)currentWizardPanel.dispose(this);
		
		currentWizardPanel = panel;
		currentWizardPanel.displayed(this);
		// displayed has already run, so an AbstractWizardPanel has its wizard set when it builds
		// its component here.
		content = panel.getComponent();
		// Without a prefSize, as getContentPane allows, the header takes the panel's own width.
		header = componentFactory.createWizardHeader(panel.getTitle(), panel.getDescription(), this.prefSize != null ? this.prefSize.width : content.getPreferredSize().width);
		header.setBackground(Color.white);
		contentPane.add(content, BorderLayout.CENTER);
		contentPane.add(header, BorderLayout.NORTH);
		// The swap happens while the dialog may already be visible, so layout and painting are
		// requested explicitly.
		content.revalidate();
		content.repaint();
		checkAction();
	}	

	/**
	 * The button label follows the stack, including a page's own getNext. In main, p2 is the last
	 * panel added but returns p3, so on p2 the button reads Next; on p3 the list index is 1 and
	 * 1+1 < 2 fails, so it reads Finish.
	 */
	protected void checkAction() {
		nextButton.setEnabled(true);
		previousButton.setEnabled(wizardStack.hasPrevious());
		if (wizardStack.hasNext()) {
			nextButton.setText("Next");
		} else {
			nextButton.setText("Finish");
		}
		if (currentWizardPanel != null) {
			String error = currentWizardPanel.validate();
			if (error != null) {
				errorLabel.setText(error);
				// Any non-null message from the page is shown in red and blocks Next or Finish
				// until a later validate returns null.
				nextButton.setEnabled(false);
			} else {
				errorLabel.setText(null);
			}
		}
	}

	private void fixSize(JComponent c) {
		// The preferred width and a height of at least 25 are used for both minimum and maximum,
		// so BoxLayout neither stretches nor squeezes the button. For example, a preferred size of
		// 80x23 becomes 80x25.
		c.setMinimumSize(new Dimension(c.getPreferredSize().width, Math.max(c.getPreferredSize().height, 25)));
		c.setMaximumSize(new Dimension(c.getPreferredSize().width, Math.max(c.getPreferredSize().height, 25)));
	}	
	
	public int show(String dialogTitle) {
		return show((Frame) null, dialogTitle);
	}
	
	public int show(JComponent parent, String dialogTitle) {
		Frame frame = null;
		try {
			// Any exception here leaves frame null, so the dialog opens without an owner.
			frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
		} catch (Exception e) {
			//ignore
		}
		return show(frame, dialogTitle);
	}
	
	public int show(Frame parent, String dialogTitle) {	
		
		// The dialog is modal, so setVisible below blocks until it is disposed and only then is
		// returnValue read.
		dialog = new JDialog(parent, dialogTitle, true);
		dialog.setContentPane(getContentPane());
		
		if (parent != null && isMac && getMajorJavaVersion() >= 1.6) {
			// ModalityType is reached by reflection, so nothing here refers to it directly; if get
			// returns null, the failed invoke is swallowed.
			invoke(Dialog.class, dialog, "setModalityType", new Object[] {get("java.awt.Dialog$ModalityType", "DOCUMENT_MODAL")});
			dialog.getRootPane().putClientProperty("apple.awt.documentModalSheet", Boolean.TRUE);
		} else {
			new WindowDragger(getContentPane());
		}
		
		// Escape is mapped to an action stored under the keystroke itself, and closing this way
		// leaves returnValue unchanged, like Cancel.
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKey, escapeKey);
		dialog.getRootPane().getActionMap().put(escapeKey, new AbstractAction() { 
			private static final long serialVersionUID = -5498152271527317007L;
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		
		// Command-period is mapped to the same action key, so it closes the dialog just as Escape
		// does.
		if (isMac) dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(commandPeriodKey, escapeKey);
		
		dialog.pack();
		// Packing first gives the dialog its size, so it can be centred on the parent; with a null
		// parent it is placed on screen.
		dialog.setLocationRelativeTo(parent);

		if (isMac) {
			dialog.pack();
			dialog.pack();
		}
		dialog.setVisible(true);
		return returnValue;
	}
	
	
	// Invoke the first method of that name that accepts the arguments, or fail quietly
	private static void invoke(Class c, Object obj, String methodName, Object[] arguments) {
		try {
			// getMethods yields public methods, including inherited ones. If a same-named method
			// fails, for example on wrong arguments, the next one with that name is tried.
			Method[] methods = c.getMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(methodName)) {
					try {
						methods[i].invoke(obj, arguments);
						return;
					} catch (Throwable t) {
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	private static float getMajorJavaVersion() {
		String majorVersion = System.getProperty("java.major.version");
		if (majorVersion == null) {
			// Derive it from the longest numeric prefix of java.version and cache it
			String s = System.getProperty("java.version");
			float f = -1;
			// The loop trims from the end until a prefix parses. For example, "1.6.0_20" fails
			// down through "1.6." and then "1.6" gives 1.6. If nothing parses, f stays -1.
			for (int i = s.length(); f < 0 && i > 0; i--) {
				try {
					f = Float.parseFloat(s.substring(0, i));
				} catch (Exception e) {
					// try a shorter prefix
				}
			}
			majorVersion = Float.toString(f);
			// The result is cached in a system property, so later calls skip parsing.
			System.setProperty("java.major.version", majorVersion);
		}
		return Float.parseFloat(majorVersion);
	}
	
	
	
	// Get something quietly
	private static Object get(String className, String fieldName) {
		try {
			Class c = Class.forName(className);
			Field f = c.getField(fieldName);
			// A null target reads a static field; any failure, such as a missing class or field,
			// returns null instead.
			return f.get(null);
		} catch (Throwable t) {
			return null;
		}
	}
	
	public static void main(String[] args) {
		WizardPanel p1 = new AbstractWizardPanel("Panel 1", "panel 1 descripton") {
			JLabel l;
			public JComponent getComponent() {
				if (l == null) {
					l = new JLabel("Yeah 1");
				}
				return l;
			}	
		};
		
		WizardPanel p3 = new AbstractWizardPanel("Panel 3", "panel 3 descripton") {
			JLabel l;
			public JComponent getComponent() {
				if (l == null) {
					l = new JLabel("Yeah 3");
				}
				return l;
			}	
		};

		new AbstractWizardPanel("Panel 4", "panel 4 descripton") {
			JLabel l;
			public JComponent getComponent() {
				if (l == null) {
					l = new JLabel("Yeah 4");
				}
				return l;
			}	
		};
		
		WizardPanel p2 = new AbstractWizardPanel("Panel 2", "panel 2 descripton") {
			JCheckBox checkBox;
			public JComponent getComponent() {
				if (checkBox == null) {
					checkBox = new JCheckBox("Yeah 2");
					checkBox.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							// Ticking or unticking reruns the dialog's checkAction, so Next is
							// enabled or disabled at once.
							wizard.validate();
						}
					});
				}
				return checkBox;
			}
			
			public WizardPanel getNext() {
				return p3;
			}
			
			public String validate() {
				// checkBox is non-null here because switchContent calls getComponent before
				// checkAction.
				return checkBox.isSelected() ? null : "Pleas selector da thingor";
			}
		};
		
		WizardDialog d = new WizardDialog();
		d.add(p1);
		d.add(p2);
		
		int r = d.show("MyDialog");
		
		// Prints 1 after Finish and 0 after Cancel or Escape.
		System.out.println("Return "+r);
	}
}
