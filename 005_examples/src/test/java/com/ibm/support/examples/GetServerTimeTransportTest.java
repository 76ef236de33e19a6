/*
 * Checks that the transport writes the current server time to serverTime, using the format
 * parameter as the pattern. With yyyy the value is the current year. With no format it has the
 * shape of two digits, colon, two digits, colon, two digits.
 */
package com.ibm.support.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Year;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import stubs.forms.FormsServer;
import stubs.forms.FormsServerHost;

class GetServerTimeTransportTest {

    @Test
    void formatsTheServerTime() throws Exception {
        Map<String, Object> parameters = new HashMap<>(Map.of("format", "yyyy"));
        assertEquals(200, FormsServerHost.run(FormsServer.sample(), new GetServerTimeTransport(), null, parameters).getCode());
        assertEquals(String.valueOf(Year.now().getValue()), parameters.get("serverTime"));

        Map<String, Object> noFormat = new HashMap<>();
        FormsServerHost.run(FormsServer.sample(), new GetServerTimeTransport(), null, noFormat);
        // The default output is checked only by shape, because the time itself keeps changing.
        assertTrue(((String) noFormat.get("serverTime")).matches("\\d\\d:\\d\\d:\\d\\d"));
    }
}
