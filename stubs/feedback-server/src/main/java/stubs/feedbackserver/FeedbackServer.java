// Stand-in for the feedback server: the HTTP server of repository.xml and the FTP server it names, on 127.0.0.1.
package stubs.feedbackserver;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import com.sun.net.httpserver.HttpServer;

/**
 * Usage: FeedbackServer [uploads folder]. Serves http://127.0.0.1:8093/repository.xml, a configuration that
 * enables feedback and names the FTP server 127.0.0.1:2121 (user feedback, password feedback) for both
 * profiles, and runs that FTP server, which stores what is uploaded in the folder (a new temporary one when
 * none is given). The ports come from -Dfeedback.http.port and -Dfeedback.ftp.port. A request whose
 * If-Modified-Since is not older than the start of the server is answered 304.
 */
public class FeedbackServer {

    public static void main(String[] args) throws Exception {
        File uploads = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("feedback-uploads").toFile();
        uploads.mkdirs();
        int httpPort = Integer.getInteger("feedback.http.port", 8093);
        int ftpPort = Integer.getInteger("feedback.ftp.port", 2121);

        FtpServerFactory ftp = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        ftp.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("feedback");
        user.setPassword("feedback");
        user.setHomeDirectory(uploads.getAbsolutePath());
        user.setAuthorities(List.of(new WritePermission()));
        ftp.getUserManager().save(user);
        ftp.createServer().start();

        String profile = "hostname=\"127.0.0.1\" port=\"" + ftpPort + "\" userid=\"feedback\" password=\"feedback\" directory=\"/\"";
        byte[] repository = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<feedback:repository xmlns:feedback=\"http://www.ibm.com/ProductFeedback\" autogen=\"false\">\n"
                + "  <enabled>true</enabled>\n  <prefix>STANDIN</prefix>\n"
                + "  <errorReport><transferConstraits maxFileAge=\"15\" maxFileSize=\"10485760\"/></errorReport>\n"
                + "  <adapter>\n    <ftp " + profile + ">\n      <internal " + profile + "/>\n    </ftp>\n  </adapter>\n"
                + "</feedback:repository>\n").getBytes(StandardCharsets.UTF_8);
        ZonedDateTime modified = ZonedDateTime.now(java.time.ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/repository.xml", exchange -> {
            String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            boolean unchanged = false;
            try {
                unchanged = since != null && !ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).isBefore(modified);
            } catch (RuntimeException badDate) {
                // answered in full
            }
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(modified));
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
            System.out.println("GET /repository.xml " + (unchanged ? 304 : 200));
            if (unchanged) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                exchange.sendResponseHeaders(200, repository.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(repository);
                }
            }
            exchange.close();
        });
        http.start();
        System.out.println("repository: http://127.0.0.1:" + httpPort + "/repository.xml");
        System.out.println("FTP: 127.0.0.1:" + ftpPort + " user feedback password feedback");
        System.out.println("uploads: " + uploads.getAbsolutePath());
    }
}
