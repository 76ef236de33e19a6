// Stand-in for the forms server (com.ibm.form.nitro API): its database model, kept in memory.
package com.ibm.form.nitro.database.model;

import java.io.Serializable;

/** A role of an application. */
public record Role(String appId, String roleId, String name) implements Serializable {

    public String getRoleId() {
        return roleId;
    }
}
