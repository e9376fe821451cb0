package cn.talnezo.flowopcdaclient;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Map;
import java.util.Set;

import org.openscada.opc.lib.da.Server;
import org.openscada.opc.lib.list.ServerList;

/**
 * Request lines for the engine stand-in of a context that starts after this is made: it becomes
 * System.in, which the stand-in reads.
 */
public class EngineInput {
    public static final String TAG = "{\"itemId\":\"I\",\"value\":1,\"dataType\":\"number\"}";

    private final PipedOutputStream lines = new PipedOutputStream();

    public EngineInput() throws IOException {
        System.setIn(new PipedInputStream(lines));
    }

    public static String request(String projectId, String progId, String... tags) {
        return projectId + " {\"host\":\"127.0.0.1\",\"domain\":\"\",\"user\":\"opc\",\"password\":\"pw\",\"progId\":\""
                + progId + "\",\"tags\":[" + String.join(",", tags) + "]}";
    }

    /** The stand-in server's table for that progId on 127.0.0.1. */
    public static Map<String, Object> table(String progId) throws Exception {
        return Server.table("127.0.0.1", clsid(progId));
    }

    /** The item ids that the stand-in server for that progId on 127.0.0.1 refuses to write. */
    public static Set<String> readOnly(String progId) throws Exception {
        return Server.readOnly("127.0.0.1", clsid(progId));
    }

    private static String clsid(String progId) throws Exception {
        return new ServerList("127.0.0.1", null, null, null).getClsIdFromProgId(progId);
    }

    public void send(String... requests) throws IOException {
        for (String request : requests) {
            lines.write((request + "\n").getBytes());
        }
        lines.flush();
    }
}
