/*
 * Checks the marker property page by creating a problem marker on the workspace root with the
 * given message and opening the property dialog on it through the UI thread. It then polls the
 * dialog's Text widgets for the line that starts with "Message id:" and returns it. The page is
 * expected to show the mapped UID, or "unknown" when nothing maps the message.
 */
package supportfeedback.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

/**
 * 010: Properties of a marker show the UID of its message.
 */
class MarkerPropertyPageTest {

    @Test
    void pageShowsTheUidOfTheMarkersMessage() throws Exception {
        assertEquals("Message id: PRODUCT0001E", shownFor("Disk D: is full."));
        assertEquals("Message id: unknown", shownFor("Nothing maps this message"));
    }

    private static String shownFor(String message) throws Exception {
        IMarker marker = ResourcesPlugin.getWorkspace().getRoot().createMarker(IMarker.PROBLEM);
        marker.setAttribute(IMarker.MESSAGE, message);
        PreferenceDialog dialog = Ui.call(() -> {
            PreferenceDialog opened = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    marker, "com.ibm.support.feedback.markerPropertyPage", null, null);
            // Without this, open would run the dialog's own event loop inside Ui.call's syncExec
            // and block the test thread until the dialog closed.
            opened.setBlockOnOpen(false);
            opened.open();
            return opened;
        });
        String shown = "";
        // Polls up to 300 times at 100 ms, about 30 seconds, while the text is still missing or
        // ends with "...". If it never settles, the last text seen, possibly "", is returned and
        // the assertion fails.
        for (int i = 0; i < 300 && (!shown.startsWith("Message id: ") || shown.endsWith("...")); i++) {
            Thread.sleep(100);
            shown = Ui.call(() -> Ui.find(dialog.getShell(), Text.class).stream().map(Text::getText)
                    .filter(t -> t.startsWith("Message id:")).findFirst().orElse(""));
        }
        // Closed on the UI thread before the marker is deleted, so each call starts from a new
        // marker.
        Ui.call(dialog::close);
        marker.delete();
        return shown;
    }
}
