// Stand-in for the forms server (com.ibm.form.nitro API): only what the service transports use.
package com.ibm.form.nitro.service.model.members;

/** A group of the member directory. */
public interface IExternalGroup {

    String getProperty(IExternalMemberProperty property);
}
