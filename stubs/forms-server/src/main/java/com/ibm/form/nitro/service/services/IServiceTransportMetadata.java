// Stand-in for the forms server (com.ibm.form.nitro API): only what the service transports use.
package com.ibm.form.nitro.service.services;

import java.util.Set;

/** What the server needs to know about a transport. */
public interface IServiceTransportMetadata {

    Set<String> getAllowableCredentialsProviderIds();
}
