// Stand-in for the forms server (com.ibm.form.nitro API): its database model, kept in memory.
package com.ibm.form.nitro.database.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The database model: roles, forms, users, groups, who holds which role (for the application, or on one record)
 * and who is in which group. One organisation only; the org arguments are not compared.
 */
public class ModelFactory implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Role> roles = new ArrayList<>();

    private final List<Form> forms = new ArrayList<>();

    private final List<User> users = new ArrayList<>();

    private final List<Group> groups = new ArrayList<>();

    /** app id, role id, user or group id: the members of an application role */
    private final Set<List<String>> roleMembers = new LinkedHashSet<>();

    /** group id, login id */
    private final Set<List<String>> groupMembers = new LinkedHashSet<>();

    private final Set<RecordUserRole> recordUserRoles = new LinkedHashSet<>();

    private final Set<RecordGroupRole> recordGroupRoles = new LinkedHashSet<>();

    public void addRole(Role role) {
        roles.add(role);
    }

    public void addForm(Form form) {
        forms.add(form);
    }

    public void addUser(User user) {
        users.add(user);
    }

    public void addGroup(Group group) {
        groups.add(group);
    }

    /** Gives a user or group (by id) a role of the application. */
    public void addRoleMember(String appId, String roleId, String memberId) {
        roleMembers.add(List.of(appId, roleId, memberId));
    }

    public void addGroupMember(String groupId, String loginId) {
        groupMembers.add(List.of(groupId, loginId));
    }

    private static <T> T first(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    private boolean inRole(String appId, String roleId, String memberId) {
        return roleMembers.contains(List.of(appId, roleId, memberId));
    }

    public RoleData getRoleData() {
        return new RoleData();
    }

    public FormData getFormData() {
        return new FormData();
    }

    public UserData getUserData() {
        return new UserData();
    }

    public GroupData getGroupData() {
        return new GroupData();
    }

    public RecordUserRoleData getRecordUserRoleData() {
        return new RecordUserRoleData();
    }

    public RecordGroupRoleData getRecordGroupRoleData() {
        return new RecordGroupRoleData();
    }

    public class RoleData {
        public Role getRoleByName(String org, String appId, String name) {
            return first(roles, r -> r.appId().equals(appId) && r.name().equals(name));
        }
    }

    public class FormData {
        public Form getFormByAlias(String appId, String alias) {
            return first(forms, f -> f.appId().equals(appId) && f.alias().equals(alias));
        }
    }

    public class UserData {
        public User getUserByLoginId(String org, String loginId) {
            return first(users, u -> u.getLoginId().equals(loginId));
        }

        public Iterator<User> getDynamicUsers(String org, String appId, String formId, String roleId, String recordId) {
            return users.stream().filter(u -> recordUserRoles.stream().anyMatch(r -> r.appId().equals(appId)
                    && r.formId().equals(formId) && Objects.equals(r.recordId(), recordId) && r.roleId().equals(roleId)
                    && r.userId().equals(u.getUserId()))).iterator();
        }

        public Iterator<User> getUsersByRoleId(String org, String appId, String roleId) {
            return users.stream().filter(u -> inRole(appId, roleId, u.getUserId())).iterator();
        }
    }

    public class GroupData {
        public Group getGroupByName(String org, String name) {
            return first(groups, g -> g.getGroupName().equals(name));
        }

        public Iterator<Group> getDynamicGroups(String org, String appId, String formId, String roleId, String recordId) {
            return groups.stream().filter(g -> recordGroupRoles.stream().anyMatch(r -> r.appId().equals(appId)
                    && r.formId().equals(formId) && Objects.equals(r.recordId(), recordId) && r.roleId().equals(roleId)
                    && r.groupId().equals(g.getGroupId()))).iterator();
        }

        public Iterator<Group> getGroupsByUserId(String org, String loginId) {
            return groups.stream().filter(g -> groupMembers.contains(List.of(g.getGroupId(), loginId))).iterator();
        }

        public Iterator<Group> getGroupsByRoleId(String org, String appId, String roleId) {
            return groups.stream().filter(g -> inRole(appId, roleId, g.getGroupId())).iterator();
        }
    }

    public class RecordUserRoleData {
        public void createRecordUserRole(RecordUserRole role) {
            recordUserRoles.add(role);
        }

        public void deleteRecordUserRole(RecordUserRole role) {
            recordUserRoles.remove(role);
        }
    }

    public class RecordGroupRoleData {
        public void createRecordGroupRole(RecordGroupRole role) {
            recordGroupRoles.add(role);
        }

        public void deleteRecordGroupRole(RecordGroupRole role) {
            recordGroupRoles.remove(role);
        }
    }
}
