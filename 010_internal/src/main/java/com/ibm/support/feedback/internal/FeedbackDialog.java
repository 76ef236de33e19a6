package com.ibm.support.feedback.internal;

import com.ibm.support.feedback.internal.startup.Preferences;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Asks the user to confirm submitting a set of files, with an optional details
 * section listing them. Also captures the always-submit preference.
 */
public class FeedbackDialog extends MessageDialog {

	/**
	 * The details button.
	 */
	private Button detailsButton;
	
	/**
	 * The always-submit button.
	 */
	private Button alwaysSubmitButton;

    /**
     * The brief description to show the user.
     */
    private final String description;
    
    /**
     * The details scroll-composite.
     */
    private ScrolledComposite detailsSection;
    
    /**
     * The files that are going to be sent.
     */
    private File[] filesToSend;
    
    /**
     * If the files should be deleted after being processed.
     */
    private boolean deleteAfterProcessed;
    

    /**
     * Constructor.
     */
    public FeedbackDialog(Shell parentShell, boolean deleteAfterProcessed, String detailedDescription, File... files) {
        // OK is button index 0 and is the default; Cancel is index 1.
        super(parentShell, Messages.submitFilesDialogTitle, null, Messages.submitFilesDialogMessage, MessageDialog.QUESTION, new String[] {
                IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
		description = detailedDescription;
		filesToSend = files;
		this.deleteAfterProcessed = deleteAfterProcessed;
        // The resize style is needed so that the details section can grow the shell.
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE);		
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#create()
     */
    public void create() {
        super.create();

        // Close the dialog when escape is pressed
        getShell().addListener(SWT.Traverse, new Listener(){

            public void handleEvent(Event event) {

                // Escape closes the dialog directly without going through buttonPressed, so the
                // always-submit preference is never saved.
                if (event.detail == SWT.TRAVERSE_ESCAPE)
                    close();
            }
        });

    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createCustomArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createCustomArea(Composite parent) {

		// Obtain the preferred width of the content based on the prefered width of the current
        // control that is being used as the content area
        int originalWidth = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        
        // Create the area to hold the preference widgets
        Composite preferenceGroup = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().equalWidth(false).applyTo(preferenceGroup);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(preferenceGroup);

		// Add a description label
		Label requestDescriptionLabel = new Label(preferenceGroup, SWT.WRAP);
		if (description != null) {
			requestDescriptionLabel.setText(description);
		}
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).hint(originalWidth, SWT.DEFAULT).grab(true, true).applyTo(
				requestDescriptionLabel);
		
        // Add a horizontal line
        Label separatorLabel = new Label(preferenceGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(separatorLabel);

        // Add the always-submit check box
        alwaysSubmitButton = new Button(preferenceGroup, SWT.CHECK);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, true).applyTo(alwaysSubmitButton);
        
        // Mode 1 means always submit; every other mode leaves the box unchecked.
        switch (Preferences.getMode()) {
        
	        case Preferences.MODE_SEND_NO_PROMPT:
	        	alwaysSubmitButton.setSelection(true);
	        	break;
	        	
	        default:
	        	alwaysSubmitButton.setSelection(false);
	        	break;        
        }
        
        alwaysSubmitButton.setText(Messages.preferenceAlways);
        
		return preferenceGroup;
	}	
	
	
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
    	super.createButtonsForButtonBar(parent);
        
        // Add a button for showing details if necessary
        if (description != null) {
        	detailsButton = createButton(parent, IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL, false);
        }
    }

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.MessageDialog#buttonPressed(int)
	 */
	protected void buttonPressed (int id) {
		
		if (id == IDialogConstants.DETAILS_ID) {
			// Show details button
			toggleDetailsArea();
			
		}
		else {
			
			// The preference is only ever set to always, never cleared: unchecking the box on OK
			// leaves a previously stored mode unchanged.
			if (id == IDialogConstants.OK_ID &&
				alwaysSubmitButton.getSelection()) {
				// Persist the mode if the always-send flag is set
				Preferences.setMode(Preferences.MODE_SEND_NO_PROMPT);
			}
			super.buttonPressed (id);
		}
	}



    
    /**
     * Creates the details section of the dialog page.
     * @param parent The parent UI control.
     */
    private final void createDetailsSection(Composite parent) {
    	
    	detailsSection = new ScrolledComposite(parent,
    			                               SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    	
    	/*
    	 * Find out the height and width of the physical fonts. The assumption is that the
    	 * font attributes are the same since this is currently the font that's being used
    	 * for the plug-in.
    	 */
    	GC gc = new GC(detailsSection);
    	// The GC must be disposed, because it holds a native resource; only the metrics are kept.
    	FontMetrics fontMetrics = gc.getFontMetrics();
    	int fontHeight = fontMetrics.getHeight();
    	int fontWidth  = fontMetrics.getAverageCharWidth();
    	gc.dispose();    	
    	
    	// Set the details composite to span one or more columns via the layout
    	GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(detailsSection);
    	
    	// Create the details composite to house the remaining detail information
    	Composite detailsComposite = new Composite(detailsSection, SWT.NONE);
    	GridLayoutFactory.fillDefaults().applyTo(detailsComposite);
    	GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsComposite);
    	
    	Label deleteLabel = new Label(detailsComposite, SWT.NONE);
    	StringBuffer deleteText = new StringBuffer();
    	
    	if (deleteAfterProcessed) {
    		deleteText.append(Messages.submitFilesDetailsDeleteAfter);
    	}
    	else{
    		deleteText.append(Messages.submitFilesDetailsDoNotDeleteAfter);
    	}
    	
    	deleteText.append("  ");
    	deleteText.append(Messages.submitFilesDetailsClickViewFilesContents);
    	deleteLabel.setText(deleteText.toString());
    	    	
    	Label filesToSendLabel = new Label(detailsComposite, SWT.NONE);
    	filesToSendLabel.setText(NLS.bind(Messages.submitFilesDetailsFiles,
    			                          String.valueOf(filesToSend.length)));
    	
    	// Now list out the files that are going to be sent
    	int maxFilenameLength = 0;
    	for (int index=0; index < filesToSend.length; index++) {
    		
    		final String fileName       = filesToSend[index].getAbsolutePath();
    		int          fileNameLength = filesToSend[index].getAbsolutePath().length();
    		if (fileNameLength > maxFilenameLength) {
    			maxFilenameLength = fileNameLength;
    		}
    		
    		Link fileLink = new Link(detailsComposite, SWT.NONE);
    		// Only the path inside the anchor is a link; clicking it opens that file.
    		fileLink.setText((index+1) + ": " + "<a>" + fileName + "</a>");
    		fileLink.setToolTipText(Messages.submitFilesDetailsClickViewFile);
    		fileLink.addListener (SWT.Selection, new Listener () {
    			public void handleEvent(Event event) {
    				FeedbackDialog.openFile(fileName);
    			}
    		});
    		
    	}

    	// Set the minimum height and width of the scroll composite
    	int minHeightOfDetails = (filesToSend.length +
    			                  (filesToSend.length / 2) + 4) * fontHeight;
    	
    	// Ten extra characters make room for the "n: " prefix and margins. Example: a 50-character
    	// path at 7 pixels is 420 pixels.
    	int minWidthOfDetails = (10 + maxFilenameLength) * fontWidth;
    	
    	detailsSection.setMinHeight(minHeightOfDetails);
    	detailsSection.setMinWidth (minWidthOfDetails);
    	
    	// Set the details composite as the content for the scrolled composite
        detailsSection.setContent(detailsComposite);
        // Expanding in both directions lets the content fill the visible area, while the minimum
        // sizes above decide when scroll bars appear.
        detailsSection.setExpandHorizontal(true);
        detailsSection.setExpandVertical(true);
        
    }
    
    /**
     * Opens the given filename for viewing within the current perspective.
     * @param pathToFile The absolute path to the file to open. Not null.
     */
    protected static void openFile(String pathToFile) {
    	
        IPath filePath = Path.fromOSString(pathToFile);
        IWorkbenchPage page = null;
        
    	IFileStore fileStore = EFS.getLocalFileSystem().getStore(filePath);
    	
       	// Only existing regular files are opened; for a directory or a missing path the page stays
       	// null and nothing happens.
       	if (!fileStore.fetchInfo().isDirectory() && fileStore.fetchInfo().exists()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench()
												.getActiveWorkbenchWindow();
			page = window.getActivePage();
		}
    	
		try {
			if (page != null) {
				IDE.openEditorOnFileStore( page, fileStore );
			} 
		} catch (PartInitException e) {
			// An editor failure only prints a stack trace; the dialog stays open.
			e.printStackTrace();
		} 
    }
    
    /**
     * Called to toggle the details area.
     */
    private void toggleDetailsArea() {
    	
    	Shell shell = getShell();
    	Point windowSize = shell.getSize();
    	// The preferred size is taken before the change, so the shell grows or shrinks by the
    	// difference and keeps any size the user has set.
    	Point oldDialogSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
     	
     	if (detailsSection != null) {
	        detailsSection.dispose();
	        detailsSection = null;
	        detailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
			
        } else {
        	// The new section is added to the dialog's top-level contents, so it appears below the
        	// buttons.
        	createDetailsSection((Composite)getContents());
            detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
            getContents().getShell().layout();
        }
     	
     	// Adjust the shell to match the new contents of what's being displayed     	
    	Point newSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    	shell.setSize(new Point(windowSize.x, windowSize.y
				+ (newSize.y - oldDialogSize.y)));
    }	
    
    
    /**
     * Returns the detailed description shown to the user.
     * @return The description, may be null.
     */
    public final String getDescription() {
    	
    	return description;
    }
}
