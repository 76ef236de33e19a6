/*
 * Runs the preprocessor's main on temporary input and output files and compares the output with
 * the expected text. A code line gets a space after the comma inside its parentheses, while a line
 * with an asterisk in column 7 is copied unchanged, and CRLF endings come out as LF. The second
 * test checks that main still writes its output when its log file cannot be opened, and that it
 * throws IOException on input that is not valid UTF-8.
 */
package com.ibm.support.rdz.preprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MyCobolPreprocessorTest {

    @Test
    void spacesCodeLinesAndKeepsComments(@TempDir Path dir) throws Exception {
        Path in = dir.resolve("in.cbl");
        Path out = dir.resolve("out.cbl");
        // Both lines end in CRLF, and the expected output has LF only, so line endings are
        // rewritten as well as code lines.
        Files.writeString(in, "           MOVE X(WS-TAB,10) TO Y.\r\n      * KEEP (WS-TAB,10)\r\n", StandardCharsets.UTF_8);
        MyCobolPreprocessor.main(new String[] { in.toString(), out.toString() });
        assertEquals("           MOVE X(WS-TAB, 10) TO Y.\n      * KEEP (WS-TAB,10)\n",
                Files.readString(out, StandardCharsets.UTF_8));
    }

    @Test
    void runsWithoutItsLogAndFailsOnMalformedInput(@TempDir Path dir) throws Exception {
        Path in = dir.resolve("in.cbl");
        Path out = dir.resolve("out.cbl");
        Files.writeString(in, "           MOVE X(WS-TAB,10) TO Y.\n", StandardCharsets.UTF_8);
        // a folder where the log file would go, as when its folder is missing
        Path log = Path.of("c:\\temp\\mycblpreproc.log");
        Files.deleteIfExists(log);
        // A directory at the log path means the log cannot be opened as a file, so main must carry
        // on without it; the finally block removes the directory even if main throws.
        Files.createDirectory(log);
        try {
            MyCobolPreprocessor.main(new String[] { in.toString(), out.toString() });
        } finally {
            Files.delete(log);
        }
        assertEquals("           MOVE X(WS-TAB, 10) TO Y.\n", Files.readString(out, StandardCharsets.UTF_8));

        // 0xC3 starts a two-byte UTF-8 sequence, but a newline follows it, so the file is not
        // valid UTF-8 and reading it has to fail.
        Files.write(in, new byte[] { 'A', (byte) 0xC3, '\n' });
        assertThrows(IOException.class, () -> MyCobolPreprocessor.main(new String[] { in.toString(), out.toString() }));
    }
}
