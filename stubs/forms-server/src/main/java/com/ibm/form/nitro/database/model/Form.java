// Stand-in for the forms server (com.ibm.form.nitro API): its database model, kept in memory.
package com.ibm.form.nitro.database.model;

import java.io.Serializable;

/** A form of an application, found by its alias. */
public record Form(String appId, String formId, String alias) implements Serializable {

    public String getFormId() {
        return formId;
    }
}
