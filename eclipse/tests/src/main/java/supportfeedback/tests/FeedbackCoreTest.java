/*
 * Checks the feedback core against the configuration it downloads and the local FTP server named
 * in that configuration. The tests cover downloading and parsing the configuration, keeping the
 * cached copy when nothing changed, sending files zipped or one by one under the configured
 * prefix, and refused logins, folders and uploads that leave the file in place. They also cover
 * resending old results and downloads triggered by a retrieve event. Services come from
 * TestApplication.service, and uploads are awaited with TestApplication.awaitUpload.
 */
package supportfeedback.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

import com.ibm.support.feedback.core.IFeedback;
import com.ibm.support.feedback.core.IInternetService;
import com.ibm.support.feedback.core.InternetProtocol;
import com.ibm.support.feedback.core.internal.FeedbackActivator;
import com.ibm.support.feedback.core.internal.FileHandlerRegistry;
import com.ibm.support.feedback.core.internal.Memento;
import com.ibm.support.feedback.core.internal.MetadataFileHandler;
import com.ibm.support.feedback.core.internal.SendOldResultsJob;
import com.ibm.support.feedback.core.internal.config.FeedbackConfig;
import com.ibm.support.feedback.core.internal.config.FeedbackConfigHandler;
import com.ibm.support.feedback.core.internal.config.adapter.FTPAdapter;

/**
 * 008: the configuration from the feedback server stand-in, and what core sends to its FTP server.
 */
class FeedbackCoreTest {

    static final URI REPOSITORY = URI.create("http://127.0.0.1:8093/repository.xml");

    @Test
    void configurationIsDownloadedParsedAndKeptWhenUnchanged() throws Exception {
        // The parsed configuration is enabled, has the prefix STANDIN and holds an FTP adapter;
        // the cast fails if the adapter is of another type.
        FeedbackConfig config = FeedbackConfigHandler.getInstance().getConfiguration();
        assertTrue(config.isEnabled());
        assertEquals("STANDIN", config.getPrefix());
        FTPAdapter adapter = (FTPAdapter) config.getAdapter();
        assertEquals("127.0.0.1", adapter.getFTPAddress());
        assertEquals(2121, adapter.getFTPPort());
        assertTrue(adapter.isValid());

        File cached = config.getConfigurationFile();
        // A marker appended to the cached copy would disappear if the download overwrote the file.
        Files.writeString(cached.toPath(), Files.readString(cached.toPath()) + "<!-- kept -->");
        IInternetService service = TestApplication.service(IInternetService.class);
        service.download(REPOSITORY, cached, false, true, new NullProgressMonitor());
        // The no-change state and the marker that is still present show that the local file was
        // left as it was.
        assertEquals(IInternetService.DOWNLOAD_STATE_SUCCESS_NO_CHANGE, service.getRetrievalState());
        assertTrue(Files.readString(cached.toPath()).endsWith("<!-- kept -->"));
    }

    @Test
    void archiveIsZippedSentAndDeleted() throws Exception {
        File report = TestApplication.newFile("report.xml", "<report/>");
        // With both flags true, the file goes up inside a zip and the source file is deleted once
        // it has been sent.
        TestApplication.service(IFeedback.class).send(null, true, true, "archived", report);
        Path zip = TestApplication.awaitUpload("STANDIN_archived_");
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            assertTrue(zipFile.getEntry("report.xml") != null);
        }
        assertFalse(report.exists());
        // No copy of the uploaded zip remains in the core plug-in's state location.
        assertFalse(new File(FeedbackActivator.getInstance().getStateLocation().toFile(), zip.getFileName().toString()).exists());
    }

    @Test
    void eachFileIsSentUnderItsUniqueName() throws Exception {
        File log = TestApplication.newFile("plain.log", "one line");
        File readme = TestApplication.newFile("README", "no extension");
        // With both flags false, each file is uploaded on its own and the source files stay where
        // they are.
        TestApplication.service(IFeedback.class).send(null, false, false, "copied", log, readme);
        // Each upload is named with the prefix, the send name and the file's base name, so
        // plain.log gives plain_, and README, which has no extension, keeps its whole name.
        assertEquals("one line", Files.readString(TestApplication.awaitUpload("STANDIN_copied_plain_")));
        assertEquals("no extension", Files.readString(TestApplication.awaitUpload("STANDIN_copied_README_")));
        assertTrue(log.exists());
    }

    @Test
    void refusedLoginFolderOrUploadIsNotOk() throws Exception {
        // A directory named taken.txt in the upload folder makes the third upload fail, because a
        // file cannot take its place.
        Files.createDirectories(Path.of(System.getProperty("supportfeedback.uploads"), "taken.txt"));
        // Each row holds a password, a directory and a file name: a wrong password, a missing
        // directory, and a name that is already taken.
        for (String[] refused : new String[][] { { "wrong", "/", "refused.txt" }, { "feedback", "/missing", "refused.txt" },
                { "feedback", "/", "taken.txt" } }) {
            String profile = "hostname='127.0.0.1' port='2121' userid='feedback' password='" + refused[0] + "' directory='" + refused[1] + "'";
            // The same profile attributes go on both the ftp root element and its internal child,
            // and the adapter is built from this memento.
            Memento ftp = Memento.createReadRoot(new StringReader("<ftp " + profile + "><internal " + profile + "/></ftp>"));
            File file = TestApplication.newFile(refused[2], "not sent");
            IStatus status = new FTPAdapter(ftp).run(new File[] { file }, new NullProgressMonitor());
            // The joined row serves as the failure message, so it names the case that was wrongly
            // accepted.
            assertNotEquals(IStatus.OK, status.getSeverity(), String.join(" ", refused));
            // A failed send leaves the file in place.
            assertTrue(file.exists());
        }
    }

    @Test
    void configurationWithoutEnabledIsDisabled() throws Exception {
        Path repository = FeedbackConfigHandler.getInstance().getConfiguration().getConfigurationFile().toPath();
        String enabled = Files.readString(repository);
        // The element is removed rather than set to false, which shows that a missing enabled
        // element counts as off.
        Files.writeString(repository, enabled.replace("<enabled>true</enabled>", ""));
        // The finally block restores the file, and the last assert shows that getConfiguration
        // reads the restored file again.
        try {
            assertFalse(FeedbackConfigHandler.getInstance().getConfiguration().isEnabled());
        } finally {
            Files.writeString(repository, enabled);
        }
        assertTrue(FeedbackConfigHandler.getInstance().getConfiguration().isEnabled());
    }

    @Test
    void unresolvedHostIsNotReachable() {
        // createUnresolved gives an address without any IP, so the check must return false; the
        // .invalid top-level domain is reserved and never resolves.
        assertFalse(TestApplication.service(IInternetService.class).isReachable(InetSocketAddress.createUnresolved("nowhere.invalid", 80),
                InternetProtocol.ICMP_ECHO, 1000));
    }

    @Test
    void registryListsCoreFilesHandler() {
        // The class is compared exactly, so a subclass of MetadataFileHandler would not count.
        assertTrue(FileHandlerRegistry.getInstance().getFileHandlers().stream().anyMatch(h -> h.getClass() == MetadataFileHandler.class));
    }

    @Test
    void oldResultsAreResent() throws Exception {
        // A zip left in the handler's folder is sent by SendOldResultsJob under its own name,
        // without the configured prefix.
        Files.writeString(new MetadataFileHandler().getFileLocation().append("leftover_result.zip").toFile().toPath(), "left over");
        new SendOldResultsJob().schedule();
        assertEquals("left over", Files.readString(TestApplication.awaitUpload("leftover_result.zip")));
    }

    @Test
    void retrieveEventDownloads() throws Exception {
        // The throwaway file gives the folder that TestApplication writes to, and the destination
        // is created in that same folder.
        File destination = new File(TestApplication.newFile("unused", "").getParentFile(), "retrieved.xml");
        // EventAdmin.sendEvent returns only after the handlers have run, so the file can be read
        // straight away.
        TestApplication.service(EventAdmin.class).sendEvent(new Event(FeedbackActivator.RETRIEVE_TOPIC,
                Map.of("uri", REPOSITORY, "destination", destination, "always", Boolean.TRUE)));
        assertTrue(Files.readString(destination.toPath()).contains("<enabled>true</enabled>"));

        // a source that cannot be read leaves the file as it was
        TestApplication.service(EventAdmin.class).sendEvent(new Event(FeedbackActivator.RETRIEVE_TOPIC,
                Map.of("uri", destination.toURI().resolve("missing.xml"), "destination", destination, "always", Boolean.TRUE)));
        assertTrue(Files.readString(destination.toPath()).contains("<enabled>true</enabled>"));
    }
}
