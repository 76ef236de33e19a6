// Stand-in for the forms server (com.ibm.form.nitro API): only what the service transports use.
package com.ibm.form.nitro.service.services;

/** A service as the forms server describes it. */
public interface IServiceDescription {
}
