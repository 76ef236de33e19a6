// Stand-in for the forms server (com.ibm.form.nitro API): only what the service transports use.
package com.ibm.form.nitro.service.model;

/** A group of the forms server. */
public interface IGroup {

    String getGroupId();
}
