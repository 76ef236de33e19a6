// Stand-in for the forms server (com.ibm.form.nitro API): only what the service transports use.
package com.ibm.form.nitro.service.services;

/** What gives a transport its credentials. */
public interface IServiceCredentialsProvider {
}
