// Stand-in for the forms server (com.ibm.form.nitro API): its database model, kept in memory.
package com.ibm.form.nitro.database.model;

import java.io.Serializable;

/** A group given a role on one record of a form. */
public record RecordGroupRole(String appId, String formId, String recordId, String groupId, String roleId, String org)
        implements Serializable {
}
