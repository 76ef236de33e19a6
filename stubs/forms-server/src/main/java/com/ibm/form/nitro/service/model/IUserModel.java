// Stand-in for the forms server (com.ibm.form.nitro API): only what the service transports use.
package com.ibm.form.nitro.service.model;

/** The server's users and groups; create adds one from the member directory when the server has none yet. */
public interface IUserModel {

    IUser getUserByLoginId(String org, String loginId, boolean create);

    IGroup getGroupByName(String org, String name, boolean create);
}
