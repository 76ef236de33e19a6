/*
 * Drives the user and group transport against a sample forms server, whose state carries over
 * between calls within one test. The run helper fills in action, application, form, record and
 * role, adds empty lists, and overlays extra pairs. It then runs the transport as the given login
 * and returns the map holding the results.
 */
package com.ibm.support.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import stubs.forms.FormsServer;
import stubs.forms.FormsServerHost;

class UserAndGroupInfoTransportTest {

    /**
     * JUnit makes a new instance per test method, so each test starts from a fresh sample server.
     */
    final FormsServer server = FormsServer.sample();

    Map<String, Object> run(String login, String action, Object... pairs) throws Exception {
        Map<String, Object> parameters = new HashMap<>(Map.of("action", action, "appid", "app1", "formid", "form1", "recordid", "r1", "role", "Approver"));
        // Mutable empty lists, so the transport finds every list parameter even when a test does
        // not set one.
        for (String list : List.of("records.to.update", "users.to.remove", "users.to.add", "groups.to.remove", "groups.to.add")) {
            parameters.put(list, new ArrayList<>());
        }
        for (int i = 0; i < pairs.length; i += 2) {
            parameters.put((String) pairs[i], pairs[i + 1]);
        }
        FormsServerHost.run(server, new UserAndGroupInfoTransport(), login, parameters);
        return parameters;
    }

    @Test
    void updateLookupInRoleAndRemoval() throws Exception {
        // Single names add one user and one group; the lookup then reports the group id with a cn=
        // prefix.
        run(null, "dynamic.user.group.update", "user.to.add", "carol", "group.to.add", "auditors");
        Map<String, Object> lookup = run(null, "dynamic.user.group.lookup");
        assertEquals(List.of(Map.of("user.id", "carol", "user.name", "Carol Clark")), lookup.get("userlist"));
        assertEquals(List.of(Map.of("group.id", "cn=auditors", "group.name", "auditors")), lookup.get("grouplist"));
        // Only the added user is in role Approver.
        assertEquals(Boolean.TRUE, run("carol", "inrole.lookup").get("inrole"));
        assertEquals(Boolean.FALSE, run("bob", "inrole.lookup").get("inrole"));

        run(null, "dynamic.user.group.update", "user.to.remove", "carol", "group.to.remove", "auditors");
        assertEquals(List.of(), run(null, "dynamic.user.group.lookup").get("userlist"));
        assertEquals(Boolean.FALSE, run("carol", "inrole.lookup").get("inrole"));
    }

    @Test
    void applicationRolesAndGroupsCount() throws Exception {
        // No update ran first, so the sample server must already put bob in Reviewer.
        assertEquals(Boolean.TRUE, run("bob", "inrole.lookup", "role", "Reviewer").get("inrole"));
        // An unknown role sets success to false and fills errormsg instead of throwing.
        Map<String, Object> unknownRole = run(null, "dynamic.user.group.lookup", "role", "Nobody");
        assertEquals(Boolean.FALSE, unknownRole.get("success"));
        assertEquals("Application doesn't have role Nobody", unknownRole.get("errormsg"));
    }

    @Test
    void groupListsAreKeyedByGroupId() throws Exception {
        // List form: maps keyed by group.id give the plain name, which comes back with the cn=
        // prefix.
        run(null, "dynamic.user.group.update", "groups.to.add", new ArrayList<>(List.of(Map.of("group.id", "auditors"))));
        assertEquals(List.of(Map.of("group.id", "cn=auditors", "group.name", "auditors")), run(null, "dynamic.user.group.lookup").get("grouplist"));
        run(null, "dynamic.user.group.update", "groups.to.remove", new ArrayList<>(List.of(Map.of("group.id", "auditors"))));
        assertEquals(List.of(), run(null, "dynamic.user.group.lookup").get("grouplist"));
    }
}
