// Stand-in for the forms server (com.ibm.form.nitro API): its database model, kept in memory.
package com.ibm.form.nitro.database.model;

import java.io.Serializable;

import com.ibm.form.nitro.service.model.IGroup;

/** A group known to the forms server, with the id it has in the member directory. */
public class Group implements IGroup, Serializable {

    private static final long serialVersionUID = 1L;

    private final String groupId;

    private final String groupName;

    private final String extGroupId;

    public Group(String groupId, String groupName, String extGroupId) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.extGroupId = extGroupId;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getExtGroupId() {
        return extGroupId;
    }
}
