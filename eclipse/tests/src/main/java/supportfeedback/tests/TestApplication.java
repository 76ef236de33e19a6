/*
 * Starts the workbench application contributed under org.eclipse.ui.ide.workbench on the calling
 * thread, and runs the tests on a second thread. Once the workbench is up, that thread runs the
 * listed classes with JUnit Jupiter and stores the summary. It then asks the workbench to close,
 * which lets start return. The static helpers give tests OSGi services, scratch files and files
 * uploaded to the FTP folder.
 */
package supportfeedback.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the IDE workbench as org.eclipse.ui.ide.workbench does, runs the test classes in it once it is up,
 * prints "N passed, N failed", closes the workbench and exits with 1 when a test failed.
 */
public class TestApplication implements IApplication {

    /**
     * Only these classes are selected for the run, so a new test class needs an entry here.
     */
    static final Class<?>[] TESTS = { BundlesTest.class, UidMappingTest.class, FeedbackUITest.class, FeedbackCoreTest.class,
            BreakpointTraceTest.class, ErrorReportsTest.class, CrashReportsTest.class,
            MarkerPropertyPageTest.class };

    /**
     * Written on the tests thread and read in start after join. It stays null when runTests threw
     * before the run finished, and start then exits with 1.
     */
    private volatile TestExecutionSummary summary;

    @Override
    public Object start(IApplicationContext context) throws Exception {
        // Builds the class named by the first "run" element of that application extension. If the
        // extension is not installed, this fails with an exception and no test runs.
        IApplication ide = (IApplication) Platform.getExtensionRegistry()
                .getExtension("org.eclipse.core.runtime.applications", "org.eclipse.ui.ide.workbench")
                .getConfigurationElements()[0].getChildren("run")[0].createExecutableExtension("class");
        // Started before ide.start, because ide.start runs the workbench's event loop and returns
        // only when the workbench closes.
        Thread tests = new Thread(this::runTests, "tests");
        tests.start();
        ide.start(context);
        tests.join();
        // A missing summary or any failure gives 1. For example, 12 passed and 0 failed gives
        // EXIT_OK.
        return summary == null || summary.getTotalFailureCount() > 0 ? Integer.valueOf(1) : EXIT_OK;
    }

    private void runTests() {
        try {
            // Waits with no upper bound, checking every 200 ms.
            while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isStarting()) {
                Thread.sleep(200);
            }
            Job.getJobManager().join("earlyStartup", null); // the workbench's family of the IStartup runs
            // Auto-registration is switched off, so only the Jupiter engine given here runs, and
            // no engines or listeners found through the bundle's class path take part.
            LauncherConfig config = LauncherConfig.builder().enableTestEngineAutoRegistration(false)
                    .enableLauncherSessionListenerAutoRegistration(false).enableLauncherDiscoveryListenerAutoRegistration(false)
                    .enablePostDiscoveryFilterAutoRegistration(false).enableTestExecutionListenerAutoRegistration(false)
                    .addTestEngines(new JupiterTestEngine()).build();
            SummaryGeneratingListener listener = new SummaryGeneratingListener();
            LauncherFactory.create(config).execute(LauncherDiscoveryRequestBuilder.request()
                    .selectors(Arrays.stream(TESTS).map(c -> selectClass(c)).toList()).build(), listener);
            summary = listener.getSummary();
            // Flushed rather than closed, so System.out stays open for the line below. Each
            // failure's stack trace is cut to 20 lines.
            PrintWriter out = new PrintWriter(System.out);
            summary.printFailuresTo(out, 20);
            out.flush();
            System.out.println(summary.getTestsSucceededCount() + " passed, " + summary.getTotalFailureCount() + " failed");
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            IWorkbench workbench = PlatformUI.getWorkbench();
            // asyncExec because this is not the UI thread. Closing the workbench ends ide.start in
            // start, so tests.join can return.
            workbench.getDisplay().asyncExec(workbench::close);
        }
    }

    @Override
    public void stop() {
    }

    /**
     * The registered service of that type.
     */
    static <T> T service(Class<T> type) {
        // Uses the context of this test bundle and gets the highest-ranked registered reference
        // for the type.
        BundleContext context = FrameworkUtil.getBundle(TestApplication.class).getBundleContext();
        return context.getService(context.getServiceReference(type));
    }

    /**
     * A new file with that name and text in a folder of its own.
     */
    static File newFile(String name, String text) throws IOException {
        // A fresh temporary folder on each call, so two files with the same name do not collide.
        Path file = Files.createTempDirectory("feedback-test").resolve(name);
        return Files.writeString(file, text).toFile();
    }

    /**
     * The file whose name starts with that prefix once it has arrived on the feedback server stand-in's FTP
     * server (the folder given by -Dsupportfeedback.uploads); fails after 30 seconds.
     */
    static Path awaitUpload(String prefix) throws Exception {
        // The supportfeedback.uploads property must be set; Path.of fails on null.
        Path uploads = Path.of(System.getProperty("supportfeedback.uploads"));
        // Up to 300 listings with a 100 ms pause between them.
        for (int i = 0; i < 300; i++) {
            try (Stream<Path> files = Files.list(uploads)) {
                // When several files match, whichever Files.list yields first is taken; its order
                // is not defined.
                Optional<Path> found = files.filter(f -> f.getFileName().toString().startsWith(prefix)).findFirst();
                if (found.isPresent()) {
                    Thread.sleep(200); // the upload may still be writing
                    return found.get();
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nothing named " + prefix + "* arrived in " + uploads);
    }
}
