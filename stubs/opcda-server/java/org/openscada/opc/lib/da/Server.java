/*
 * Stand-in for an OPC DA server, in the place of the Utgard client: an in-memory server per host
 * and CLSID, whose table holds the last value written to each item. Items marked read-only are
 * refused with OPC_E_BADRIGHTS, as a server refuses them.
 */
package org.openscada.opc.lib.da;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;

import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.core.JIVariant;
import org.openscada.opc.lib.common.ConnectionInformation;

public class Server {
    private static final int OPC_E_BADRIGHTS = 0xC0040006;
    private static final Map<String, Map<String, Object>> tables = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> readOnlyItems = new ConcurrentHashMap<>();

    private final ConnectionInformation connectionInformation;
    private Map<String, Object> table;

    public Server(ConnectionInformation connectionInformation, ScheduledExecutorService executor) {
        this.connectionInformation = connectionInformation;
    }

    /**
     * The table of item ids and written values of the stand-in server for this host and CLSID.
     */
    public static Map<String, Object> table(String host, String clsid) {
        return tables.computeIfAbsent(host + "/" + clsid, key -> new ConcurrentHashMap<>());
    }

    /**
     * The item ids that the stand-in server for this host and CLSID refuses to write.
     */
    public static Set<String> readOnly(String host, String clsid) {
        return readOnlyItems.computeIfAbsent(host + "/" + clsid, key -> ConcurrentHashMap.newKeySet());
    }

    public synchronized void connect() {
        table = table(connectionInformation.getHost(), connectionInformation.getClsid());
        System.out.println(this + ": connected");
    }

    public synchronized Group addGroup(String name) {
        return new Group(this);
    }

    synchronized Integer write(String itemId, JIVariant variant) throws JIException {
        if (readOnly(connectionInformation.getHost(), connectionInformation.getClsid()).contains(itemId)) {
            System.out.println(this + ": refused to write read-only " + itemId);
            return OPC_E_BADRIGHTS;
        }
        Object value = variant.getType() == JIVariant.VT_BSTR ? variant.getObjectAsString2() : variant.getObject();
        table.put(itemId, value);
        System.out.println(this + ": wrote " + itemId + " = " + value + " (" + value.getClass().getSimpleName() + ")");
        return 0;
    }

    public synchronized void disconnect() {
        table = null;
        System.out.println(this + ": connection closed");
    }

    @Override
    public String toString() {
        return "OPC DA stand-in " + connectionInformation.getHost() + " " + connectionInformation.getProgId();
    }
}
