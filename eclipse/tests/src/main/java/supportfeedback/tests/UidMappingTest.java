/*
 * Calls MappingService, with and without a plug-in id, and expects the same UID for a matching
 * message whatever plug-in id is passed, including an unrelated one. It expects null when no
 * mapper matches.
 */
package supportfeedback.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.ibm.support.uid.MappingService;

/**
 * 013: the product stand-in's mapper, read from the extension registry, maps a matching message to its UID.
 */
class UidMappingTest {

    @Test
    void mapsMessageThroughContributedMapper() {
        MappingService service = MappingService.getInstance();
        assertEquals("PRODUCT0001E", service.getUid("Disk C: is full."));
        assertEquals("PRODUCT0001E", service.getUid("com.ibm.support.feedback.errorreports.ui", "Disk C: is full."));
        assertEquals("PRODUCT0001E", service.getUid("some.other.plugin", "Disk C: is full."));
        // Here an unmatched message gives null, not a placeholder text.
        assertNull(service.getUid("Nothing maps this message"));
        assertNull(service.getUid("stubs.product", "Nothing maps this message"));
    }
}
