// Stand-in for the forms server (com.ibm.form.nitro): its database, member directory and user model, in memory
// and kept between runs in a data file.
package stubs.forms;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.ibm.form.nitro.database.model.Form;
import com.ibm.form.nitro.database.model.Group;
import com.ibm.form.nitro.database.model.ModelFactory;
import com.ibm.form.nitro.database.model.Role;
import com.ibm.form.nitro.database.model.User;
import com.ibm.form.nitro.service.model.IGroup;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.model.IUserModel;
import com.ibm.form.nitro.service.model.members.IExternalGroup;
import com.ibm.form.nitro.service.model.members.IExternalMemberProperty;
import com.ibm.form.nitro.service.model.members.IExternalMemberType;
import com.ibm.form.nitro.service.model.members.IExternalUser;
import com.ibm.form.nitro.service.model.members.IMemberManager;

/**
 * The server's state: the database model, and a member directory (login name to display name, group ids) of
 * people and groups the database may not know yet; the user model adds them to the database when asked to.
 */
public class FormsServer implements IMemberManager, IUserModel, Serializable {

    private static final long serialVersionUID = 1L;

    final ModelFactory model = new ModelFactory();

    final Map<String, String> directoryUsers = new TreeMap<>();

    final Set<String> directoryGroups = new java.util.TreeSet<>();

    /**
     * Application app1 with the roles Reviewer (held by alice and the group editors) and Approver, the form
     * alias form1; the database knows alice, bob and editors (bob is an editor); the directory also knows carol
     * and the group auditors.
     */
    public static FormsServer sample() {
        FormsServer server = new FormsServer();
        ModelFactory model = server.model;
        model.addRole(new Role("app1", "R1", "Reviewer"));
        model.addRole(new Role("app1", "R2", "Approver"));
        model.addForm(new Form("app1", "F1", "form1"));
        model.addUser(new User("U1", "alice", "Alice Able"));
        model.addUser(new User("U2", "bob", "Bob Baker"));
        model.addGroup(new Group("G1", "editors", "cn=editors"));
        model.addGroupMember("G1", "bob");
        model.addRoleMember("app1", "R1", "U1");
        model.addRoleMember("app1", "R1", "G1");
        server.directoryUsers.put("alice", "Alice Able");
        server.directoryUsers.put("bob", "Bob Baker");
        server.directoryUsers.put("carol", "Carol Clark");
        server.directoryGroups.add("editors");
        server.directoryGroups.add("auditors");
        return server;
    }

    /** The state kept in the file, or the sample when there is no file yet. */
    public static FormsServer load(File file) throws IOException, ClassNotFoundException {
        if (!file.exists()) {
            return sample();
        }
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file.toPath()))) {
            return (FormsServer) in.readObject();
        }
    }

    public void save(File file) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file.toPath()))) {
            out.writeObject(this);
        }
    }

    public ModelFactory getModelFactory() {
        return model;
    }

    @Override
    public String getSpecificPropertyId(IExternalMemberType type, IExternalMemberProperty property) {
        return type + "." + property;
    }

    @Override
    public IExternalUser getUserByIdentifier(String identifier, Set<String> properties) {
        return directoryUsers.containsKey(identifier) ? property -> identifier : null;
    }

    @Override
    public IExternalGroup getGroupByIdentifier(String identifier, Set<String> properties) {
        return directoryGroups.contains(identifier) ? property -> identifier : null;
    }

    @Override
    public IUser getUserByLoginId(String org, String loginId, boolean create) {
        User user = model.getUserData().getUserByLoginId(org, loginId);
        if (user == null && create && directoryUsers.containsKey(loginId)) {
            user = new User("U-" + loginId, loginId, directoryUsers.get(loginId));
            model.addUser(user);
        }
        return user;
    }

    @Override
    public IGroup getGroupByName(String org, String name, boolean create) {
        Group group = model.getGroupData().getGroupByName(org, name);
        if (group == null && create && directoryGroups.contains(name)) {
            group = new Group("G-" + name, name, "cn=" + name);
            model.addGroup(group);
        }
        return group;
    }
}
