/*
 * Adds a push button with a warning icon to a workbench window's trim that opens a new
 * JavaCoreReporterDialog each time it is clicked. The button uses the parent's font capped at 12
 * points, in a Font it creates itself and disposes when the button is disposed.
 */
package com.ibm.support.feedback.crashreports.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class JavaCoreControlContribution extends
		WorkbenchWindowControlContribution {

	public JavaCoreControlContribution() {
		// This id names this contribution to the workbench.
		super("com.ibm.support.feedback.crashreports.ui.internal.javaCoreControlContribution"); //$NON-NLS-1$
	}

	@Override
	protected Control createControl(Composite parent) {
		final Button button = new Button(parent, SWT.PUSH);
		button.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK));
		button.setText(Messages.crashDialogTitle);
		button.setToolTipText(Messages.contributionButtonTooltip);
		FontData[] defaultFontData = parent.getFont().getFontData();
		// cap the button font height at 12
		for (int i=0;i<defaultFontData.length;i++) {
			if (defaultFontData[i].getHeight()>12) {
				defaultFontData[i].setHeight(12);
			}
		}
		// Made for this button only, so the dispose listener below can release it without
		// affecting the parent's font.
		final Font buttonFont = new Font(button.getDisplay(),defaultFontData); 
		button.setFont(buttonFont);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				JavaCoreReporterDialog dialog = new JavaCoreReporterDialog(button.getShell());
				dialog.open();			
			}			
		});
		button.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				buttonFont.dispose();
			}
		});
		return button;
	}
	
}
