/*
 * Writes the current server time into the parameter map under "serverTime" when invoked,
 * formatting it with the caller's "format" pattern or "HH:mm:ss" when none is given, then reports
 * success with status 200; it supplies no sample descriptions and allows no credentials providers.
 */
package com.ibm.support.examples;

import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceTransport;
import com.ibm.form.nitro.service.services.IServiceTransportMetadata;
import com.ibm.form.nitro.service.services.ServiceResult;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class GetServerTimeTransport implements IServiceTransport {

    public String getId() {
        return "com.ibm.support.examples.services.GetServerTimeTransport.id";
    }

    public ServiceResult run(IServiceDescription pDescription, IServiceCredentialsProvider pServiceCredentialsProvider, IUser pUser, Map<String, Object> pParameters) {

        // called when any service description associated with this transport plugin is invoked
        // service description item parameters are in pParameters
        String format = (String) pParameters.get("format");
        // An absent or empty pattern falls back to 24-hour time, e.g. 14:05:09 for five past two
        // in the afternoon.
        if (format == null || format.isEmpty()) {
            format = "HH:mm:ss";
        }

        // An invalid pattern makes this constructor throw, so no result is returned.
        SimpleDateFormat df = new SimpleDateFormat(format);
        // The result travels back through the caller's own parameter map, formatted in the JVM's
        // default time zone.
        pParameters.put("serverTime", df.format(new Date()));

        // 200 = OK
        return new ServiceResult(200, "success");
    }

    public Collection<IServiceDescription> getSampleServiceDescriptions() {
        return Collections.emptyList();
    }

    public IServiceTransportMetadata getMetadata() {
        return new IServiceTransportMetadata() {
            public Set<String> getAllowableCredentialsProviderIds() {
                return Collections.emptySet();
            }
        };
    }
}
