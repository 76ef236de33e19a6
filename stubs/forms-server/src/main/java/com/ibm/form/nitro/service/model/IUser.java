// Stand-in for the forms server (com.ibm.form.nitro API): only what the service transports use.
package com.ibm.form.nitro.service.model;

/** A user of the forms server. */
public interface IUser {

    String getUserId();

    String getLoginId();

    boolean isGuestUser();
}
