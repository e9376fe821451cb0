/*
 * Stand-in for an OPC DA server, in the place of the Utgard client: a group of items on a server.
 */
package org.openscada.opc.lib.da;

public class Group {
    private final Server server;

    Group(Server server) {
        this.server = server;
    }

    public Item addItem(String itemId) {
        return new Item(server, itemId);
    }
}
