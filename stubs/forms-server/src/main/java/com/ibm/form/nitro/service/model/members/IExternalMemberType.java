// Stand-in for the forms server (com.ibm.form.nitro API): only what the service transports use.
package com.ibm.form.nitro.service.model.members;

/** The kinds of directory members. */
public enum IExternalMemberType {
    USER, GROUP
}
