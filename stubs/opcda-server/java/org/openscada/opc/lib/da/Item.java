/*
 * Stand-in for an OPC DA server, in the place of the Utgard client: one item of a group.
 */
package org.openscada.opc.lib.da;

import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.core.JIVariant;

public class Item {
    private final Server server;
    private final String itemId;

    Item(Server server, String itemId) {
        this.server = server;
        this.itemId = itemId;
    }

    /**
     * Stores the value in the server's table and returns 0, the result code of a good write, or the
     * server's error code if it refuses the write.
     */
    public Integer write(JIVariant value) throws JIException {
        return server.write(itemId, value);
    }
}
