package supportfeedback.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.PrintWriter;
import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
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

/**
 * Starts the IDE workbench as org.eclipse.ui.ide.workbench does, runs the test classes in it once it is up,
 * prints "N passed, N failed", closes the workbench and exits with 1 when a test failed.
 */
public class TestApplication implements IApplication {

    static final Class<?>[] TESTS = { BundlesTest.class, UidMappingTest.class };

    private volatile TestExecutionSummary summary;

    @Override
    public Object start(IApplicationContext context) throws Exception {
        IApplication ide = (IApplication) Platform.getExtensionRegistry()
                .getExtension("org.eclipse.core.runtime.applications", "org.eclipse.ui.ide.workbench")
                .getConfigurationElements()[0].getChildren("run")[0].createExecutableExtension("class");
        Thread tests = new Thread(this::runTests, "tests");
        tests.start();
        ide.start(context);
        tests.join();
        return summary == null || summary.getTotalFailureCount() > 0 ? Integer.valueOf(1) : EXIT_OK;
    }

    private void runTests() {
        try {
            while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isStarting()) {
                Thread.sleep(200);
            }
            LauncherConfig config = LauncherConfig.builder().enableTestEngineAutoRegistration(false)
                    .enableLauncherSessionListenerAutoRegistration(false).enableLauncherDiscoveryListenerAutoRegistration(false)
                    .enablePostDiscoveryFilterAutoRegistration(false).enableTestExecutionListenerAutoRegistration(false)
                    .addTestEngines(new JupiterTestEngine()).build();
            SummaryGeneratingListener listener = new SummaryGeneratingListener();
            LauncherFactory.create(config).execute(LauncherDiscoveryRequestBuilder.request()
                    .selectors(Arrays.stream(TESTS).map(c -> selectClass(c)).toList()).build(), listener);
            summary = listener.getSummary();
            PrintWriter out = new PrintWriter(System.out);
            summary.printFailuresTo(out, 20);
            out.flush();
            System.out.println(summary.getTestsSucceededCount() + " passed, " + summary.getTotalFailureCount() + " failed");
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            IWorkbench workbench = PlatformUI.getWorkbench();
            workbench.getDisplay().asyncExec(workbench::close);
        }
    }

    @Override
    public void stop() {
    }
}
