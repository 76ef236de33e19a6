// Stand-in for the forms server (com.ibm.form.nitro API): its database model, kept in memory.
package com.ibm.form.nitro.database.model;

import java.io.Serializable;

/** A user given a role on one record of a form. */
public record RecordUserRole(String appId, String formId, String recordId, String userId, String roleId, String org)
        implements Serializable {
}
