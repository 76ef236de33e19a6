// Stand-in for the forms server (com.ibm.form.nitro): it does the server's part for one service transport.
package stubs.forms;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.ibm.form.nitro.database.model.ModelFactory;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.model.IUserModel;
import com.ibm.form.nitro.service.model.members.IMemberManager;
import com.ibm.form.nitro.service.services.IServiceTransport;
import com.ibm.form.nitro.service.services.ServiceResult;

/**
 * Usage: FormsServerHost &lt;transport class&gt; [name=value ...]. Runs the transport as the forms server does:
 * injects the database model, member directory and user model into the transport's setters, passes the inputs
 * in a mutable map, and prints the result and the map. A value [] is an empty list, and [a=1;b=2|a=3] a list
 * of maps. The user running the service is the login name in -Dforms.user (a guest when absent); the server's
 * state is kept in the file -Dforms.data (default forms-server.data in the working folder).
 */
public class FormsServerHost {

    public static void main(String[] args) throws Exception {
        File data = new File(System.getProperty("forms.data", "forms-server.data"));
        FormsServer server = FormsServer.load(data);
        IServiceTransport transport = (IServiceTransport) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        Map<String, Object> parameters = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            parameters.put(pair[0], value(pair[1]));
        }
        ServiceResult result = run(server, transport, System.getProperty("forms.user"), parameters);
        server.save(data);
        System.out.println("result: " + result);
        new TreeMap<>(parameters).forEach((name, value) -> System.out.println(name + " = " + value));
    }

    /** Runs the transport for the user with that login name (a guest when null). */
    public static ServiceResult run(FormsServer server, IServiceTransport transport, String login, Map<String, Object> parameters)
            throws Exception {
        inject(transport, "setModelFactory", ModelFactory.class, server.getModelFactory());
        inject(transport, "setMemberManager", IMemberManager.class, server);
        inject(transport, "setUserModel", IUserModel.class, server);
        IUser user = login == null ? new IUser() {
            public String getUserId() {
                return "GUEST";
            }

            public String getLoginId() {
                return "anonymous";
            }

            public boolean isGuestUser() {
                return true;
            }
        } : server.getUserByLoginId("1", login, true);
        return transport.run(null, null, user, parameters);
    }

    private static <T> void inject(IServiceTransport transport, String setter, Class<T> type, T value) throws Exception {
        for (Method method : transport.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                method.invoke(transport, value);
            }
        }
    }

    private static Object value(String text) {
        if (!text.startsWith("[") || !text.endsWith("]")) {
            return text;
        }
        List<Object> list = new ArrayList<>();
        String inner = text.substring(1, text.length() - 1);
        for (String item : inner.isEmpty() ? new String[0] : inner.split("\\|")) {
            Map<String, Object> map = new HashMap<>();
            for (String entry : item.split(";")) {
                String[] pair = entry.split("=", 2);
                map.put(pair[0], pair[1]);
            }
            list.add(map);
        }
        return list;
    }
}
