/*
 * Stand-in for an OPC DA server, in the place of the Utgard client: the details of one connection.
 */
package org.openscada.opc.lib.common;

public class ConnectionInformation {
    private String host;
    private String clsid;
    private String progId;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getClsid() {
        return clsid;
    }

    public void setClsid(String clsid) {
        this.clsid = clsid;
    }

    public String getProgId() {
        return progId;
    }

    public void setProgId(String progId) {
        this.progId = progId;
    }

    // The stand-in server asks for no credentials.
    public void setUser(String user) {
    }

    public void setPassword(String password) {
    }
}
