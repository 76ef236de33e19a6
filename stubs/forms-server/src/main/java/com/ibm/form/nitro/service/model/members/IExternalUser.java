// Stand-in for the forms server (com.ibm.form.nitro API): only what the service transports use.
package com.ibm.form.nitro.service.model.members;

/** A user of the member directory. */
public interface IExternalUser {

    String getProperty(IExternalMemberProperty property);
}
