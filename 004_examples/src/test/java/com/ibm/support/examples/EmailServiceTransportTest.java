/*
 * Sends form mail through the transport to an in-process GreenMail SMTP server and checks what
 * arrives. The send helper builds the request parameters, runs the transport through the forms
 * host stub and returns the same map. The map's errMessage entry carries the transport's result
 * text. The tests cover a normal send, a missing sender, and a login with a wrong and then a right
 * password.
 */
package com.ibm.support.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;
import stubs.forms.FormsServer;
import stubs.forms.FormsServerHost;

class EmailServiceTransportTest {

    /**
     * The SMTP server, with one account that the login test signs in to; the tests read received
     * messages back from it.
     */
    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("forms@example.com", "forms", "secret"));

    /**
     * Extra pairs are key then value, so an odd count fails at pairs[i + 1]. A null sender leaves
     * the sender key out entirely.
     */
    Map<String, Object> send(String sender, String format, String... pairs) throws Exception {
        // Copied into a HashMap because Map.of is immutable and the transport writes its result
        // back into this map.
        Map<String, Object> parameters = new HashMap<>(Map.of("host", "127.0.0.1", "port", String.valueOf(smtp.getSmtp().getPort()),
                "to", "reader@example.com", "subject", "Form submitted", "body", "<b>Thanks</b>", "emailFormat", format));
        if (sender != null) {
            parameters.put("sender", sender);
        }
        for (int i = 0; i < pairs.length; i += 2) {
            parameters.put(pairs[i], pairs[i + 1]);
        }
        // Status 200 is expected even when no mail goes out; a failure shows only in errMessage.
        assertEquals(200, FormsServerHost.run(FormsServer.sample(), new EmailServiceTransport(), null, parameters).getCode());
        return parameters;
    }

    @Test
    void sendsOneMail() throws Exception {
        assertEquals("Sent message successfully...", send("forms@example.com", "html").get("errMessage"));
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("forms@example.com", received[0].getFrom()[0].toString());
        assertEquals("reader@example.com", received[0].getAllRecipients()[0].toString());
        assertEquals("Form submitted", received[0].getSubject());
        assertTrue(received[0].getContentType().startsWith("text/html"));
        assertEquals("<b>Thanks</b>", GreenMailUtil.getBody(received[0]));
    }

    @Test
    void missingSenderSendsNothing() throws Exception {
        assertEquals("Sender was not defined...", send(null, "text").get("errMessage"));
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    void givenUserLogsInAndNoSettingOutlivesItsSend() throws Exception {
        // The server must refuse the wrong password, errMessage must report it as an
        // AuthenticationFailedException, and nothing may be delivered.
        String refused = (String) send("forms@example.com", "text", "user", "forms", "password", "wrong").get("errMessage");
        assertTrue(refused.contains("AuthenticationFailedException"), refused);
        assertEquals(0, smtp.getReceivedMessages().length);

        // The same account with its right password, and forceSSL set, then sends one message.
        assertEquals("Sent message successfully...", send("forms@example.com", "text", "user", "forms", "password", "secret",
                "forceSSL", "true").get("errMessage"));
        assertEquals(1, smtp.getReceivedMessages().length);
        // Neither login setting may remain behind as a JVM-wide system property.
        assertNull(System.getProperty("mail.smtp.auth"));
        assertNull(System.getProperty("mail.smtp.password"));
    }
}
