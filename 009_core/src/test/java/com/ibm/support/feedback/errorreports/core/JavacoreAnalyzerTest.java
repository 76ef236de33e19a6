/*
 * Writes small javacore text files to a temporary folder and checks how the analyzer classifies
 * them and how a crash report finds and deletes its sibling files. A crash in a module under the
 * Java home dir counts as a JVM crash, and its advice depends on whether a system dump lies beside
 * it. Siblings are matched by the time stamp and pid parts of their names.
 */
package com.ibm.support.feedback.errorreports.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavacoreAnalyzerTest {

    /**
     * Ends each section: NULL padded to the tag column, then 72 dashes.
     */
    static final String DIVIDER = "NULL           " + "-".repeat(72) + "\n";

    @TempDir
    Path dir;

    /** Writes javacore.20120103.093137.<pid>.0002.txt with that dump event and, for a GPF, that module. */
    File javacore(String pid, String event, String module) throws Exception {
        // Three sections: the dump event, the failing module, and the Java home dir, which the
        // tests pair with modules inside and outside it.
        String text = "0SECTION       TITLE subcomponent dump routine\n"
                + "NULL           ===============================\n"
                + "1TISIGINFO     " + event + "\n"
                + "1TIDATETIME    Date:                 2012/01/03 at 09:31:37\n"
                + DIVIDER
                + "0SECTION       GPINFO subcomponent dump routine\n"
                + "2XHOSLEVEL     OS Level         : Linux 2.6.32\n"
                + "NULL\n"
                + "1XHEXCPMODULE  Module: " + module + "\n"
                + "NULL\nNULL\n" + DIVIDER
                + "0SECTION       ENVINFO subcomponent dump routine\n"
                + "1CIJAVAHOMEDIR Java Home Dir:   /opt/ibm/java/jre\n"
                + "1CIUSERARGS    UserArgs:\n"
                + "2CIUSERARG               -Xmx512m\n"
                + "NULL\nNULL\n" + DIVIDER;
        // Only the pid varies between files, so reports are told apart by it.
        return Files.writeString(dir.resolve("javacore.20120103.093137." + pid + ".0002.txt"), text).toFile();
    }

    /**
     * Creates an empty file; only its name matters.
     */
    void sibling(String name) throws Exception {
        Files.createFile(dir.resolve(name));
    }

    @Test
    void gpfInJvmLibraryNeedsTheSystemDumpWhenOneIsBeside() throws Exception {
        File withCore = javacore("4242", "Dump Event \"gpf\" (00002000) received", "/opt/ibm/java/jre/lib/amd64/libj9jit24.so");
        // Same time stamp and pid as the javacore, so this core counts as its system dump.
        sibling("core.20120103.093137.4242.0001.dmp");
        IJavacoreAnalysis analysis = JavacoreAnalyzer.getAnalysis(new CrashReport(withCore));
        assertEquals(JavacoreAnalyzer.CRASH_JVMGPF_TYPE, analysis.getType());
        assertEquals("The Java virtual machine crashed in its own library /opt/ibm/java/jre/lib/amd64/libj9jit24.so.", analysis.getCause());
        assertTrue(analysis.getSolution().startsWith("Run the command below"));
        // With the core beside it, the advice is a command, and the analysis asks for the system
        // dump.
        assertTrue(analysis.requiresSystemDump());

        // Pid 4343 has no core, so the same crash gets heap size advice and needs no dump.
        File withoutCore = javacore("4343", "Dump Event \"gpf\" (00002000) received", "/opt/ibm/java/jre/lib/amd64/libj9jit24.so");
        IJavacoreAnalysis alone = JavacoreAnalyzer.getAnalysis(new CrashReport(withoutCore));
        assertEquals(JavacoreAnalyzer.CRASH_JVMGPF_TYPE, alone.getType());
        assertTrue(alone.getSolution().startsWith("Increase the maximum heap size"));
        assertFalse(alone.requiresSystemDump());
    }

    @Test
    void otherDumpsAreClassified() throws Exception {
        // A module outside the Java home dir makes a plain GPF.
        assertEquals(JavacoreAnalyzer.CRASH_GPF_TYPE, JavacoreAnalyzer.getAnalysis(new CrashReport(
                javacore("1", "Dump Event \"gpf\" (00002000) received", "/usr/lib/libnative.so"))).getType());
        // A thrown OutOfMemoryError gives the OOM type, and the module line plays no part.
        IJavacoreAnalysis oom = JavacoreAnalyzer.getAnalysis(new CrashReport(javacore("2",
                "Dump Event \"systhrow\" (00040000) Detail \"java/lang/OutOfMemoryError\" \"Java heap space\" received", "x")));
        assertEquals(JavacoreAnalyzer.CRASH_OOM_TYPE, oom.getType());
        assertEquals("The Java virtual machine ran out of memory.", oom.getCause());
        IJavacoreAnalysis user = JavacoreAnalyzer.getAnalysis(new CrashReport(javacore("3", "Dump Requested By User (00100000) Through com.ibm.jvm.Dump.JavaDump", "x")));
        assertEquals(JavacoreAnalyzer.CRASH_USER_TYPE, user.getType());
        assertEquals("No action is needed. Delete the report when it is no longer needed.", user.getSolution());
        // An unrecognised event gives the unknown type.
        assertEquals(JavacoreAnalyzer.CRASH_UNKNOWN_TYPE, JavacoreAnalyzer.getAnalysis(new CrashReport(javacore("5", "Dump Event \"other\"", "x"))).getType());
    }

    @Test
    void relatedFilesAreFoundAndDeletedWithTheReport() throws Exception {
        File javacore = javacore("77", "Dump Event \"gpf\" (00002000) received", "/usr/lib/libnative.so");
        sibling("heapdump.20120103.093137.77.0003.phd");
        sibling("core.20120103.093137.77.0001.dmp");
        sibling("Snap.20120103.093137.77.0004.trc");
        // This core belongs to pid 78, so it must survive the delete.
        sibling("core.20120103.093137.78.0001.dmp");
        CrashReport report = new CrashReport(javacore);
        assertTrue(report.hasPortableHeapDumpFile() && report.hasCoreDumpFile() && report.hasSnapTrcFile());
        assertEquals("Crash report 20120103.093137.77", report.getName());
        // Removes the javacore and its three pid 77 siblings, leaving only the pid 78 core.
        assertTrue(report.delete());
        try (var left = Files.list(dir)) {
            assertEquals(java.util.List.of("core.20120103.093137.78.0001.dmp"), left.map(p -> p.getFileName().toString()).toList());
        }
    }
}
