/*
 * Base for one tab of the feedback preference page. The constructor creates a tab item at the
 * given index with a page composite as its control, and it keeps the owning page for subclasses.
 * Subclasses supply the contents and the defaults, while performOk and performCancel accept by
 * default.
 */
package com.ibm.support.feedback.ui.internal.prefs;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public abstract class PreferencePageTab {
    private final FeedbackPreferencePage parent;
    private final Composite page;

    protected PreferencePageTab(final FeedbackPreferencePage p, final TabFolder folder, final String title, final int index) {
        this.parent = p;
        final TabItem tab = new TabItem(folder, SWT.NULL, index);
        tab.setText(title);
        page = new Composite(folder, SWT.NULL);
        // Called from the constructor, so a subclass override runs before that subclass's field
        // initializers and constructor body; page is assigned first so getPage() already works
        // there.
        configurePageLayout();
        tab.setControl(page);
    }

    public abstract void performDefaults();

    protected abstract void createContents();

    /**
     * Column count used only by the default configurePageLayout below.
     */
    protected int getNumberColumns() {
        return 1;
    } 
    
    protected void configurePageLayout() {
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).numColumns(getNumberColumns())
            .applyTo(getPage());
        GridDataFactory.fillDefaults().applyTo(page);
    }

    public boolean performOk() {
        return true;
    }
    
    public boolean performCancel() {
        return true;
    }
    
    public final FeedbackPreferencePage getParent() {
        return parent;
    }
    
    public final Composite getPage() {
        return page;
    }
}
