/*
 * Drives the crash report flow through the workbench. The test writes a javacore text file and an
 * empty core dump into the working folder and waits until CrashReportLocator lists the javacore.
 * It then opens the Crash Reports browser from the toolbar, opens the report, and deletes it. Each
 * click that opens a modal dialog is posted with asyncExec, because a JFace modal open does not
 * return until the dialog closes; the test then waits for the new shell by its title.
 */
package supportfeedback.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;
import org.junit.jupiter.api.Test;

import com.ibm.support.feedback.errorreports.core.internal.crashreports.CrashReportLocator;

/**
 * 007 and 009: a javacore in the working folder brings the Crash Reports button, whose browser opens the
 * report and deletes it with its system dump.
 */
class CrashReportsTest {

    /**
     * Closes the javacore's header section: a padded NULL tag followed by a row of 72 dashes.
     */
    static final String DIVIDER = "NULL           " + "-".repeat(72) + "\n";

    @Test
    void crashReportIsFoundShownAndDeleted() throws Exception {
        Path dir = Path.of(System.getProperty("user.dir"));
        // The javacore records a systhrow dump event for OutOfMemoryError with Java heap space,
        // which the opened report is later expected to put into words.
        File javacore = Files.writeString(dir.resolve("javacore.20120103.093137.4242.0002.txt"),
                "0SECTION       TITLE subcomponent dump routine\n1TISIGINFO     Dump Event \"systhrow\" (00040000) Detail "
                        + "\"java/lang/OutOfMemoryError\" \"Java heap space\" received\n"
                        + "1TIDATETIME    Date:                 2012/01/03 at 09:31:37\n" + DIVIDER).toFile();
        // The core dump's name shares the middle part of the javacore's name, and the test expects
        // the delete to remove it together with the javacore.
        File core = Files.createFile(dir.resolve("core.20120103.093137.4242.0001.dmp")).toFile();
        // The locator picks up the file asynchronously, so this loop polls up to 400 times at 100
        // ms, about 40 seconds; if the file never shows up, the UI steps below fail instead.
        for (int i = 0; i < 400 && !Arrays.asList(CrashReportLocator.getInstance().getCrashFiles()).contains(javacore); i++) {
            Thread.sleep(100);
        }
        Shell window = Ui.call(() -> {
            // what a selection change does: the toolbar's visibleWhen is tested again
            PlatformUI.getWorkbench().getService(IEvaluationService.class).requestEvaluation("com.ibm.support.feedback.errorreports.core.filesExist");
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            shell.getDisplay().asyncExec(() -> Ui.click(Ui.button(shell, "Crash Reports")));
            return shell;
        });
        Shell browser = Ui.awaitShell("Crash Reports");
        Ui.call(() -> {
            Tree tree = Ui.find(browser, Tree.class).get(0);
            // The item label reuses the part of the javacore's file name that comes before its
            // last number, not the date line inside the file.
            assertTrue(tree.getItem(0).getText().startsWith("Crash report 20120103.093137.4242"));
            tree.setSelection(tree.getItem(0));
            window.getDisplay().asyncExec(() -> Ui.click(Ui.button(browser, "&Open")));
            return null;
        });
        Shell report = Ui.awaitShell("Crash Report");
        Ui.call(() -> {
            // The out-of-memory event in the javacore is shown as this sentence on one of the
            // report's labels.
            assertTrue(Ui.find(report, Label.class).stream().anyMatch(l -> l.getText().equals("The Java virtual machine ran out of memory.")));
            report.close();
            window.getDisplay().asyncExec(() -> Ui.click(Ui.button(browser, "&Delete...")));
            return null;
        });
        Shell delete = Ui.awaitShell("Delete Crash Reports");
        Ui.call(() -> {
            // Confirming the delete dialog empties the browser's tree, which the next step checks.
            Ui.click(Ui.button(delete, "&Yes"));
            return null;
        });
        Ui.call(() -> {
            assertEquals(0, Ui.find(browser, Tree.class).get(0).getItemCount());
            browser.close();
            return null;
        });
        // Both files are gone, so deleting the report removed the core dump as well as the
        // javacore.
        assertFalse(javacore.exists());
        assertFalse(core.exists());
    }
}
