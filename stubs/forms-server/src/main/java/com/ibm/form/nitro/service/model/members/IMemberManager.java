// Stand-in for the forms server (com.ibm.form.nitro API): only what the service transports use.
package com.ibm.form.nitro.service.model.members;

import java.util.Set;

/** The member directory. */
public interface IMemberManager {

    String getSpecificPropertyId(IExternalMemberType type, IExternalMemberProperty property);

    IExternalUser getUserByIdentifier(String identifier, Set<String> properties);

    IExternalGroup getGroupByIdentifier(String identifier, Set<String> properties);
}
