/*
 * Follows errors from the platform log into the error report result zip and on to upload, and
 * checks the support area that error dialogs get. Each test either logs statuses or opens an
 * ErrorDialog, and then polls. awaitReport rereads the result zip from LogHandler until a report
 * contains the given text, and uploads are awaited through TestApplication.awaitUpload. The send
 * mode is a global preference; tests that change it rely on promptAgain to put it back to
 * always-prompt, so each test starts from that mode.
 */
package supportfeedback.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.support.feedback.errorreports.ui.internal.startup.LogHandler;
import com.ibm.support.feedback.errorreports.ui.internal.startup.StartupClass;
import com.ibm.support.feedback.ui.UIPreferences;

/**
 * 007: errors written to the log become error reports, and error dialogs get the support area.
 */
class ErrorReportsTest {

    /**
     * An ERROR status with an attached exception; the tests show that a status like this becomes a
     * report, while one without an exception does not.
     */
    static final IStatus DISK_FULL = new Status(IStatus.ERROR, "stubs.product", "Disk C: is full.", new IOException("no space left"));

    @AfterEach
    void promptAgain() {
        UIPreferences.setMode(UIPreferences.MODE_ALWAYS_PROMPT);
    }

    @Test
    void loggedErrorsAreCollectedAndSentWhenOld() throws Exception {
        // Sending without a prompt lets logged errors be collected without any dialog opening.
        UIPreferences.setMode(UIPreferences.MODE_SEND_NO_PROMPT);
        ILog log = Platform.getLog(ErrorReportsTest.class);
        log.log(DISK_FULL);
        assertTrue(awaitReport("Disk C: is full."));
        // Counts the reports so far, so the next check can show that a status without an exception
        // adds none.
        int reports = reports().size();
        log.log(new Status(IStatus.ERROR, "stubs.product", "No exception here."));
        // There is no event to wait for when no report should appear, so a fixed two-second wait
        // gives one time to show up.
        Thread.sleep(2000);
        assertEquals(reports, reports().size());

        // at the next start-up, a result file older than the configuration's maxFileAge (15 days) is sent
        File zip = LogHandler.getResultZIPFile();
        // Backdating by 16 days puts the file one day past that age.
        zip.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(16));
        // The listener is unregistered first, and then earlyStartup runs as it would at a fresh
        // start.
        StartupClass.unregisterLogListener();
        new StartupClass().earlyStartup();
        // The uploaded name starts with the configured prefix STANDIN followed by errorReport_.
        Path upload = TestApplication.awaitUpload("STANDIN_errorReport_");
        try (ZipFile sent = new ZipFile(upload.toFile())) {
            assertTrue(sent.stream().anyMatch(e -> e.getName().startsWith("errorReport_")));
        }
        // Once the result file has been sent, it is deleted.
        assertFalse(zip.exists());
        Files.delete(upload);

        // a report added to a result file older than maxFileAge sends that file at once
        log.log(DISK_FULL);
        assertTrue(awaitReport("Disk C: is full."));
        // The zip now holds the first report; once it is backdated again, adding the next report
        // must send the file straight away.
        zip.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(16));
        log.log(new Status(IStatus.ERROR, "stubs.product", "Disk D: is full.", new IOException("no space left")));
        try (ZipFile sent = new ZipFile(TestApplication.awaitUpload("STANDIN_errorReport_").toFile())) {
            // The file that is sent holds two entries, the Disk C report that was already in it
            // and the new Disk D report.
            assertEquals(2, sent.size());
        }
    }

    @Test
    void multiStatusIsReportedWhenAChildHasAnException() throws Exception {
        UIPreferences.setMode(UIPreferences.MODE_SEND_NO_PROMPT);
        ILog log = Platform.getLog(ErrorReportsTest.class);
        // Neither this MultiStatus nor its child has an exception, so it must not be reported,
        // even though its severity is ERROR.
        MultiStatus noException = new MultiStatus("stubs.product", 0, "Nothing was thrown.", null);
        noException.add(new Status(IStatus.ERROR, "stubs.product", "No exception in this child."));
        log.log(noException);
        MultiStatus refresh = new MultiStatus("stubs.product", 0, "Problems occurred refreshing.", null);
        refresh.add(DISK_FULL);
        log.log(refresh);
        assertTrue(awaitReport("Problems occurred refreshing."));
        // This runs only after the later report has appeared, so the earlier MultiStatus has
        // already been handled, and no report names it.
        assertFalse(reports().stream().anyMatch(r -> r.contains("Nothing was thrown.")));
    }

    @Test
    void promptedSupportAreaSubmitsTheReport() throws Exception {
        // No mode is set, so the always-prompt mode left by promptAgain is in effect and the
        // dialog shows the support area with its submit prompt.
        Shell dialog = openErrorDialog();
        Ui.call(() -> {
            Link details = Ui.find(dialog, Link.class).stream().filter(l -> l.getText().contains("Show the report")).findFirst().get();
            // The selection is posted so that the details shell can open after this step returns.
            dialog.getDisplay().asyncExec(() -> details.notifyListeners(SWT.Selection, new Event()));
            return null;
        });
        Shell report = Ui.awaitShell("Error Report Details");
        Ui.call(() -> {
            assertTrue(Ui.find(report, Text.class).get(0).getText().contains("Disk C: is full."));
            report.close();
            return null;
        });
        Ui.call(() -> {
            Ui.after(dialog, "What were you doing when the error happened?", Text.class).setText("Saving a big file");
            Ui.after(dialog, "Contact e-mail:", Text.class).setText("user@example.com");
            Button submit = Ui.button(dialog, "&Submit");
            Ui.click(submit);
            // The button is disabled at once on click, before the send has finished.
            assertFalse(submit.getEnabled());
            return null;
        });
        // The description typed by the user ends up in the report text.
        assertTrue(awaitReport("Saving a big file"));
        awaitLabel(dialog, "The error report was sent. Thank you.");
        Ui.call(() -> {
            dialog.close();
            return null;
        });
    }

    @Test
    void alwaysModeShowsTheSentReportWithItsUid() throws Exception {
        UIPreferences.setMode(UIPreferences.MODE_SEND_NO_PROMPT);
        Shell dialog = openErrorDialog();
        // In send-without-prompt mode the dialog shows the sent report, whose text begins with the
        // plug-in id and message id.
        String expected = "Plug-in: stubs.product\nMessage id: PRODUCT0001E";
        // Polls up to 300 times at 100 ms, about 30 seconds; carriage returns are removed so the
        // prefix matches whether the widget uses CRLF or LF.
        for (int i = 0; i < 300 && !Ui.call(() -> Ui.find(dialog, Text.class).stream().anyMatch(t -> t.getText().replace("\r", "").startsWith(expected))); i++) {
            Thread.sleep(100);
        }
        assertTrue(Ui.call(() -> Ui.find(dialog, Text.class).stream().anyMatch(t -> t.getText().replace("\r", "").startsWith(expected))));
        Ui.call(() -> {
            dialog.close();
            return null;
        });
    }

    /**
     * ErrorDialog.openError blocks until the dialog closes, so it is posted with asyncExec and the
     * dialog is then found by its title.
     */
    private static Shell openErrorDialog() throws InterruptedException {
        Ui.call(() -> {
            Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            parent.getDisplay().asyncExec(() -> ErrorDialog.openError(parent, "Test Error", "Something failed.", DISK_FULL));
            return null;
        });
        return Ui.awaitShell("Test Error");
    }

    /**
     * Polls every 100 ms for up to 30 seconds, then asserts once more so that a timeout fails as
     * an assertion.
     */
    private static void awaitLabel(Shell shell, String text) throws InterruptedException {
        for (int i = 0; i < 300 && !Ui.call(() -> Ui.find(shell, Label.class).stream().anyMatch(l -> text.equals(l.getText()))); i++) {
            Thread.sleep(100);
        }
        assertTrue(Ui.call(() -> Ui.find(shell, Label.class).stream().anyMatch(l -> text.equals(l.getText()))));
    }

    /** The error reports in the result file, as text. */
    private static List<String> reports() throws IOException {
        // A missing zip gives an empty list rather than an error; each entry is read in full as
        // UTF-8, and a read failure is wrapped in IllegalStateException because the stream lambda
        // cannot throw checked exceptions.
        File zip = LogHandler.getResultZIPFile();
        if (!zip.exists()) {
            return List.of();
        }
        try (ZipFile zipFile = new ZipFile(zip)) {
            return zipFile.stream().map(e -> {
                try {
                    return new String(zipFile.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                } catch (IOException ex) {
                    throw new IllegalStateException(ex);
                }
            }).toList();
        }
    }

    /**
     * Returns true as soon as any report contains the text, or false after 300 tries 100 ms apart.
     * Both IOException and the wrapped IllegalStateException count as a miss and lead to another
     * try.
     */
    private static boolean awaitReport(String text) throws Exception {
        for (int i = 0; i < 300; i++) {
            try {
                if (reports().stream().anyMatch(r -> r.contains(text))) {
                    return true;
                }
            } catch (IOException | IllegalStateException stillWriting) {
                // the zip is being rewritten
            }
            Thread.sleep(100);
        }
        return false;
    }
}
