/*
 * Drives the Feedback preference page and the send-feedback paths through the running workbench.
 * Preferences are global, and the repository configuration file is shared with core, so tests that
 * change it restore it in finally blocks, and tests that need a mode set it first. Only the first
 * test has an Order, so it runs before the rest and waits for the configuration that start-up
 * downloads. openPage waits until the page has finished counting saved files. postSend posts an
 * asynchronous event, so each test then waits for the shell or upload it expects.
 */
package supportfeedback.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

import com.ibm.support.feedback.core.Preferences;
import com.ibm.support.feedback.core.internal.config.FeedbackConfigHandler;
import com.ibm.support.feedback.ui.IUIFeedback;
import com.ibm.support.feedback.ui.UIPreferences;
import com.ibm.support.feedback.ui.internal.UIFeedbackActivator;

/**
 * 011: the Feedback preference page, and feedback asked for by an event or through the IUIFeedback service.
 */
@TestMethodOrder(OrderAnnotation.class)
class FeedbackUITest {

    @Test
    @Order(1)
    void configurationIsPreloadedAfterStartup() throws Exception {
        // Polls up to 300 times at 100 ms until the file exists and contains STANDIN, then asserts
        // once more so a timeout fails as an assertion.
        for (int i = 0; i < 300 && !(repository().exists() && Files.readString(repository().toPath()).contains("STANDIN")); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(repository().toPath()).contains("STANDIN"));
    }

    @Test
    void preferencePageStoresWhatItShowsAndSendsATestFile() throws Exception {
        PreferenceDialog dialog = openPage();
        Ui.call(() -> {
            List<TabItem> tabs = List.of(Ui.find(dialog.getShell(), TabFolder.class).get(0).getItems());
            // The page holds exactly these two tabs, in this order.
            assertEquals(List.of("Feedback", "Advanced"), tabs.stream().map(TabItem::getText).toList());
            // Never send is stored as mode 3, which is checked after Apply and Close.
            Ui.click(Ui.button(dialog.getShell(), "Never send"));
            Ui.after(dialog.getShell(), "Contact e-mail:", Text.class).setText("someone@example.com");
            Ui.after(dialog.getShell(), "Days to keep saved files:", Text.class).setText("7");
            // Send Test File opens a modal dialog, so its click is posted and runs after this step
            // has returned.
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> Ui.click(Ui.button(dialog.getShell(), "Send Test File...")));
            return null;
        });
        Shell input = Ui.awaitShell("Send Test File");
        Ui.call(() -> {
            Ui.find(input, Text.class).get(0).setText("sent from the page");
            Ui.click(Ui.button(input, "OK"));
            return null;
        });
        // The test file is uploaded under the ConnectivityTest_ prefix, with the typed text as its
        // whole content.
        assertEquals("sent from the page", Files.readString(TestApplication.awaitUpload("ConnectivityTest_")));
        Ui.call(() -> {
            Ui.click(Ui.button(dialog.getShell(), "Apply and Close"));
            return null;
        });
        // All three values typed on the page are stored only when Apply and Close is clicked.
        assertEquals(3, UIPreferences.getMode());
        assertEquals("someone@example.com", UIPreferences.getEMailAddress());
        assertEquals(7, Preferences.getDaysToKeep());

        PreferenceDialog again = openPage();
        Ui.call(() -> {
            // The reopened page shows what was stored, not the defaults.
            assertTrue(Ui.button(again.getShell(), "Never send").getSelection());
            assertEquals("someone@example.com", Ui.after(again.getShell(), "Contact e-mail:", Text.class).getText());
            Text days = Ui.after(again.getShell(), "Days to keep saved files:", Text.class);
            assertEquals("7", days.getText());
            // Restore Defaults changes only the widgets on the page, selecting Ask before sending;
            // nothing is stored without OK.
            Ui.click(Ui.button(again.getShell(), "Restore &Defaults"));
            assertTrue(Ui.button(again.getShell(), "Ask before sending").getSelection());
            // A value that is not a whole number sets the page's error message at once.
            days.setText("x");
            assertEquals("The days to keep saved files must be a whole number of 0 or more.", ((PreferencePage) again.getSelectedPage()).getErrorMessage());
            // Closing without OK drops both the restored defaults and the invalid value.
            again.close();
            return null;
        });
        // Cancel keeps what was stored
        assertEquals(3, UIPreferences.getMode());
        assertEquals("someone@example.com", UIPreferences.getEMailAddress());
        assertEquals(7, Preferences.getDaysToKeep());
    }

    @Test
    void advancedTabFollowsAConfigurationChangedWhileOpen() throws Exception {
        String enabled = Files.readString(repository().toPath());
        String disabled = enabled.replace("<enabled>true</enabled>", "<enabled>false</enabled>");
        // Collects the ERROR statuses logged while the page is open; a copy-on-write list is used
        // because the log listener may be called from other threads.
        List<IStatus> errors = new CopyOnWriteArrayList<>();
        ILogListener listener = (status, plugin) -> {
            if (status.getSeverity() == IStatus.ERROR) {
                errors.add(status);
            }
        };
        Platform.addLogListener(listener);
        try {
            // opened disabled, then enabled by another reader of the configuration: OK still stores the page
            useConfiguration(disabled);
            PreferenceDialog dialog = openPage();
            useConfiguration(enabled);
            Ui.call(() -> {
                Ui.click(Ui.button(dialog.getShell(), "Apply and Close"));
                return null;
            });

            // opened enabled, then disabled: Retrieve rebuilds the transfer section
            PreferenceDialog again = openPage();
            useConfiguration(disabled);
            Ui.call(() -> {
                // Retrieve runs against the configuration that is now disabled.
                Ui.click(Ui.button(again.getShell(), "Retrieve"));
                again.close();
                return null;
            });
        } finally {
            Platform.removeLogListener(listener);
            // The enabled configuration is written back even if a step above fails.
            useConfiguration(enabled);
        }
        // Neither switch while the page was open may log an error.
        assertEquals(List.of(), errors);
    }

    @Test
    void promptedEventIsSentOnOkAndNeverModeSendsNothing() throws Exception {
        // In always-prompt mode, each send event opens the Send Feedback dialog.
        UIPreferences.setMode(UIPreferences.MODE_ALWAYS_PROMPT);
        File file = TestApplication.newFile("prompted.txt", "prompted feedback");
        postSend(file, "Something went wrong in the test.", "prompted");
        Shell shell = Ui.awaitShell("Send Feedback");
        Ui.call(() -> {
            // The description from the event is shown in the dialog.
            assertTrue(Ui.find(shell, Text.class).stream().anyMatch(t -> t.getText().equals("Something went wrong in the test.")));
            Ui.click(Ui.button(shell, "OK"));
            return null;
        });
        // The send without a description is cancelled at its dialog, and only the prompted file is
        // checked for in the upload.
        postSend(TestApplication.newFile("undescribed.txt", "not sent"), null, "undescribed");
        Shell undescribed = Ui.awaitShell("Send Feedback");
        Ui.call(() -> {
            Ui.click(Ui.button(undescribed, "Cancel"));
            return null;
        });
        // The upload is a zip that holds the sent file and a productInfo entry.
        try (ZipFile zip = new ZipFile(TestApplication.awaitUpload("STANDIN_prompted_").toFile())) {
            assertTrue(zip.getEntry("prompted.txt") != null);
            assertTrue(zip.stream().anyMatch(e -> e.getName().startsWith("productInfo")));
        }

        // In never-send mode nothing is uploaded; the three-second wait gives any send time to
        // appear before the upload folder is checked.
        UIPreferences.setMode(UIPreferences.MODE_NEVER_SEND);
        postSend(TestApplication.newFile("never.txt", "never sent"), "Not sent.", "never");
        Thread.sleep(3000);
        assertFalse(Files.list(Path.of(System.getProperty("supportfeedback.uploads")))
                .anyMatch(f -> f.getFileName().toString().startsWith("STANDIN_never_")));
    }

    @Test
    void disabledConfigurationShowsDisabledDialog() throws Exception {
        String enabled = Files.readString(repository().toPath());
        Files.writeString(repository().toPath(), enabled.replace("<enabled>true</enabled>", "<enabled>false</enabled>"));
        try {
            // Runs once with a description and once without; both times, the disabled
            // configuration brings up the Feedback dialog instead of a send.
            for (String description : new String[] { "Feedback is off.", null }) {
                postSend(TestApplication.newFile("disabled.txt", "not sent"), description, "disabled");
                Shell shell = Ui.awaitShell("Feedback");
                Ui.call(() -> {
                    shell.close();
                    return null;
                });
            }
        } finally {
            // Writing the enabled configuration back keeps later tests from seeing feedback turned
            // off.
            Files.writeString(repository().toPath(), enabled);
        }
    }

    @Test
    void serviceSendsWithoutPromptInAlwaysMode() throws Exception {
        UIPreferences.setMode(UIPreferences.MODE_SEND_NO_PROMPT);
        File file = TestApplication.newFile("service.txt", "from the service");
        // In send-without-prompt mode, the service call uploads the file directly, without any
        // dialog.
        TestApplication.service(IUIFeedback.class).send(null, null, "Sent by the service.", "service", file);
        try (ZipFile zip = new ZipFile(TestApplication.awaitUpload("STANDIN_service_").toFile())) {
            assertTrue(zip.getEntry("service.txt") != null);
        }
    }

    /** Where core keeps the downloaded configuration. */
    private static File repository() {
        // The configuration scope's location joined with core's plug-in folder.
        return ConfigurationScope.INSTANCE.getLocation().append("com.ibm.support.feedback.core/repository.xml").toFile();
    }

    /** Writes the configuration that core keeps and has core read it again, as any reader of it does. */
    private static void useConfiguration(String configuration) throws Exception {
        Files.writeString(repository().toPath(), configuration);
        // The return value is ignored; only the reread matters.
        FeedbackConfigHandler.getInstance().getConfiguration();
    }

    private static void postSend(File file, String description, String prefix) {
        // Copied into a HashMap because Map.of is immutable and does not accept null values, while
        // the description may need to be added.
        Map<String, Object> properties = new HashMap<>(Map.of("fileName", file.getAbsolutePath(), "filePrefix", prefix));
        // With no description, the key is left out altogether rather than mapped to null.
        if (description != null) {
            properties.put("nlsDescription", description);
        }
        // postEvent delivers the event asynchronously, so callers wait for the dialog or the
        // upload.
        TestApplication.service(EventAdmin.class).postEvent(new Event(UIFeedbackActivator.SEND_TOPIC, properties));
    }

    /** Window > Preferences > Feedback, once the page has counted the saved files. */
    private static PreferenceDialog openPage() throws InterruptedException {
        PreferenceDialog dialog = Ui.call(() -> {
            Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            PreferenceDialog opened = PreferencesUtil.createPreferenceDialogOn(parent, "com.ibm.support.feedback.ui.preferences", null, null);
            // With blocking off, open returns at once, so the dialog can be returned while it
            // stays open.
            opened.setBlockOnOpen(false);
            opened.open();
            return opened;
        });
        // Polls while any Text field still shows Calculating..., for up to 30 seconds, and returns
        // the dialog even if the count never finishes.
        for (int i = 0; i < 300 && Ui.call(() -> Ui.find(dialog.getShell(), Text.class).stream()
                .anyMatch(t -> t.getText().equals("Calculating..."))); i++) {
            Thread.sleep(100);
        }
        return dialog;
    }
}
