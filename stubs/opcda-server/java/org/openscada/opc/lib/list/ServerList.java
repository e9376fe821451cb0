/*
 * Stand-in for an OPC DA server, in the place of the Utgard client: the registry of the server
 * classes on a host.
 */
package org.openscada.opc.lib.list;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.jinterop.dcom.common.JIException;

public class ServerList {
    // CO_E_CLASSSTRING: no class is registered under that ProgId
    private static final int INVALID_CLASS_STRING = 0x800401F3;

    public ServerList(String host, String user, String password, String domain) throws UnknownHostException {
        InetAddress.getByName(host);
    }

    /**
     * Every ProgId names one server class of the stand-in, always with the same CLSID.
     */
    public String getClsIdFromProgId(String progId) throws JIException {
        if (progId == null || progId.isEmpty()) {
            throw new JIException(INVALID_CLASS_STRING, "no server class is registered for progId '" + progId + "'");
        }
        return UUID.nameUUIDFromBytes(progId.getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
    }
}
