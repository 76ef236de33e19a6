// Stand-in for the forms server (com.ibm.form.nitro API): only what the service transports use.
package com.ibm.form.nitro.service.services;

import java.util.Collection;
import java.util.Map;

import com.ibm.form.nitro.service.model.IUser;

/**
 * A service transport: the server calls run with the service's inputs in a mutable map and reads the outputs
 * back from the same map.
 */
public interface IServiceTransport {

    String getId();

    ServiceResult run(IServiceDescription description, IServiceCredentialsProvider credentialsProvider, IUser user,
            Map<String, Object> parameters);

    Collection<IServiceDescription> getSampleServiceDescriptions();

    IServiceTransportMetadata getMetadata();
}
