/*
 * Checks the trace preferences of the tracepoint utilities and the marker attributes that a new
 * Java line breakpoint takes from them. The first test reads only the default values. The second
 * turns the trace-enabled preference on, creates a traced breakpoint and checks its trace
 * attributes. It then restores the default and creates a second breakpoint, which must carry no
 * trace attributes at all.
 */
package supportfeedback.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.debug.core.JDIDebugModel;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.Test;

import com.ibm.debug.breakpoints.java.earlystart.util.JavaTraceConstants;
import com.ibm.debug.breakpoints.java.earlystart.util.TracepointUtils;

/**
 * 002: the trace defaults, and what a new Java line breakpoint gets from them.
 */
class BreakpointTraceTest {

    @Test
    void defaultsAreTraceOff() {
        IPreferenceStore store = TracepointUtils.getPreferenceStore();
        assertFalse(store.getDefaultBoolean(JavaTraceConstants.PREF_DEFAULT_TRACE_ENABLED));
        assertFalse(store.getDefaultBoolean(JavaTraceConstants.PREF_DEFAULT_RESUME_THREAD));
        assertEquals(115, store.getDefaultInt(JavaTraceConstants.PREF_DEFAULT_TRACE_OPTIONS));
        assertEquals("TRACE:", store.getDefaultString(JavaTraceConstants.PREF_DEFAULT_TRACE_PREFIX));
    }

    @Test
    void newBreakpointGetsTraceOnlyWhenPreferenceIsOn() throws Exception {
        IPreferenceStore store = TracepointUtils.getPreferenceStore();
        // Only the stored value changes; setToDefault in the finally block puts it back, so the
        // plain breakpoint below and any later test see trace off.
        store.setValue(JavaTraceConstants.PREF_DEFAULT_TRACE_ENABLED, true);
        try {
            IMarker traced = JDIDebugModel.createLineBreakpoint(ResourcesPlugin.getWorkspace().getRoot(), "p.Traced", 10, -1, -1, 0, true, null).getMarker();
            // Apart from trace_enabled, the marker copies the preference defaults checked in
            // defaultsAreTraceOff: resume off, prefix TRACE:, options 115, and an empty snippet.
            assertEquals(Boolean.TRUE, traced.getAttribute("trace_enabled"));
            assertEquals(Boolean.FALSE, traced.getAttribute("trace_resume_thread"));
            assertEquals("TRACE:", traced.getAttribute("trace_prefix"));
            assertEquals(115, traced.getAttribute("trace_opts"));
            assertEquals("", traced.getAttribute("eval_snippet"));
            // The default of an empty string keeps contains from failing if the listeners
            // attribute is absent.
            assertTrue(traced.getAttribute("breakpointListeners", "").contains("com.ibm.debug.breakpoints.java.trace"));
            assertEquals(" [trace]", traced.getAttribute("JDT_BREAKPOINT_LABEL_SUFFIX"));
        } finally {
            store.setToDefault(JavaTraceConstants.PREF_DEFAULT_TRACE_ENABLED);
        }
        // This breakpoint is created after the default is restored, so neither the trace flag nor
        // the label suffix may be set.
        IMarker plain = JDIDebugModel.createLineBreakpoint(ResourcesPlugin.getWorkspace().getRoot(), "p.Plain", 10, -1, -1, 0, true, null).getMarker();
        assertNull(plain.getAttribute("trace_enabled"));
        assertNull(plain.getAttribute("JDT_BREAKPOINT_LABEL_SUFFIX"));
    }
}
