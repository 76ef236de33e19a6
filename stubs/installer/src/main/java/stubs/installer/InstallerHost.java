// Stand-in for the installer host (com.ibm.cic): it does the host's part for one selection expression.
package stubs.installer;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.ISelectionExpression.EvaluationContext;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;

/**
 * Usage: InstallerHost &lt;expression class&gt; [profile arch]. Builds an evaluation context that adapts to a
 * profile with the given arch (to no profile when none is given), evaluates the named expression and prints
 * the returned status.
 */
public class InstallerHost {

    private static final String[] SEVERITIES = { "OK", "INFO", "WARNING", "", "ERROR", "", "", "", "CANCEL" };

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: InstallerHost <expression class> [profile arch]");
            System.exit(2);
        }
        ISelectionExpression expression = (ISelectionExpression) Class.forName(args[0]).getDeclaredConstructor()
                .newInstance();
        IStatus status = expression.evaluate(new Context(args.length > 1 ? args[1] : null));
        System.out.println("severity=" + SEVERITIES[status.getSeverity()] + " plugin=" + status.getPlugin() + " code="
                + status.getCode() + " message=" + status.getMessage());
    }

    /**
     * The host's context: adapts to the profile being installed.
     */
    public static class Context implements EvaluationContext, IAdaptable {
        private final String arch;

        public Context(String arch) {
            this.arch = arch;
        }

        @Override
        public <T> T getAdapter(Class<T> adapter) {
            if (adapter != IProfile.class || arch == null) {
                return null;
            }
            IProfile profile = () -> arch;
            return adapter.cast(profile);
        }
    }
}
