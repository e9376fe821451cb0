/*
 * Wraps one OPC DA session: connectWithTimeout resolves the server's CLSID from its ProgID, builds
 * a Server and connects it on the manager's pool with a time limit. writeValue then writes tag
 * values through one lazily created group, and cleanup disconnects and forgets the cached server
 * list. ServerList objects are cached statically by connection key and shared by all instances
 * with that key.
 */
package cn.talnezo.flowopcdaclient.service;

import cn.talnezo.flowopcdaclient.model.ConnectionSetting;
import cn.talnezo.flowopcdaclient.model.TagTuple;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.core.JIVariant;
import org.openscada.opc.lib.common.ConnectionInformation;
import org.openscada.opc.lib.da.Group;
import org.openscada.opc.lib.da.Item;
import org.openscada.opc.lib.da.Server;
import org.openscada.opc.lib.list.ServerList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowDaService {
    private static final Logger log = LoggerFactory.getLogger(FlowDaService.class);

    private ConnectionSetting settings;
    private boolean connected;
    private Server server;

    private Group writeGroup;

    // 按连接key缓存的ServerList
    private static Map<String, ServerList> slMap = new HashMap<>();

    public FlowDaService(ConnectionSetting settings) {
        this.connected = false;
        this.settings = settings;
    }

    private static ConnectionInformation buildCI(ConnectionSetting cSetting)
            throws IllegalArgumentException, UnknownHostException, JIException {
        String key = cSetting.connectionKey();
        ServerList serverList;

        if (slMap.containsKey(key)) {
            serverList = slMap.get(key);
        } else {
            serverList = new ServerList(cSetting.getHost(), cSetting.getUser(), cSetting.getPassword(),
                    cSetting.getDomain());
            slMap.put(key, serverList);
            log.info("添加serverList:{}", key);
        }

        ConnectionInformation connectionInfo = new ConnectionInformation();
        connectionInfo.setHost(cSetting.getHost());
        try {
            // A JIException or NullPointerException from the CLSID lookup is logged and rethrown
            // unchanged, so connectWithTimeout fails before any Server is created.
            connectionInfo.setClsid(serverList.getClsIdFromProgId(cSetting.getProgId()));
        } catch (JIException e) {
            log.warn("获取Clsid出错:msg={}", e.getMessage());
            throw e;
        } catch (NullPointerException ne) {
            log.warn("获取Clsid出错:type=NullPointerm, cause={}",
                    ne.getCause() != null ? ne.getCause().getMessage() : ne.getMessage());
            throw ne;
        }
        connectionInfo.setProgId(cSetting.getProgId());
        connectionInfo.setUser(cSetting.getUser());
        connectionInfo.setPassword(cSetting.getPassword());

        return connectionInfo;
    }

    private static void removeSL(String key) {
        ServerList sl = slMap.remove(key);
        if (sl != null) {
            log.info("移除serverList:{}", key);
        }
    }

    /**
     * The pooled thread connects the Server that is built just before submission.
     */
    private Callable<Object> serverConnectCallable() {
        return new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                server.connect();
                return 1;
            }
        };
    }

    /**
     * Waits at most timeout seconds for the connect. On timeout or failure the exception
     * propagates and connected stays false. An attempt that has not finished is cancelled with an
     * interrupt, and the server is disconnected once the attempt ends, so that a session that
     * completes late does not stay open.
     */
    public void connectWithTimeout(int timeout)
            throws InterruptedException, ExecutionException, TimeoutException, IllegalArgumentException,
            UnknownHostException, JIException {
        ConnectionInformation ci = buildCI(this.settings);

        server = new Server(ci, DaConnectionManager.executorService);
        // Connecting on a pool thread lets the caller bound the wait with future.get while the
        // Server call itself may block.
        Future<Object> future = DaConnectionManager.executorService.submit(serverConnectCallable());
        try {
            future.get(timeout, TimeUnit.SECONDS);
        } catch (Exception e) {
            // connect与disconnect同步，断开在连接尝试结束后执行
            DaConnectionManager.executorService.execute(server::disconnect);
            throw e;
        } finally {
            if (!future.isDone()) {
                // cancel 超时情况
                log.info("key={}, future.cancel={}", this.settings.connectionKey(), future.cancel(true));
            }
        }
        log.info("with timeout 连接成功");
        // connected turns true only after a connect that finished in time; cleanup checks it, so a
        // failed instance never disconnects or removes its cached list there.
        setConnected(true);
        log.info("{},与服务器连接成功", this.settings);
    }

    private void maybeSetPublicGroup() throws Exception {
        // The group is added once per Server and reused for every write; cleanup sets it back to
        // null.
        if (writeGroup != null) {
            return;
        }
        writeGroup = server.addGroup("publicWrite");
    }

    /*
     * 向服务器发写指令
     */
    public void writeValue(TagTuple tag) throws Exception {
        log.debug("tag to write={}", tag);

        // Each call adds the item to the shared group anew, then writes to it; only the group is
        // kept between calls.
        maybeSetPublicGroup();

        // Add a new item to the group
        Item item = writeGroup.addItem(tag.getItemId());

        // set the value for the item
        JIVariant value = TypeConvert.convert(TypeConvert.parseValueStr(tag));
        // The conversion above runs outside this try, so an unknown data type or unparsable number
        // reaches the caller without the write-failure wrapper.
        try {
            Integer result = item.write(value);
            if (result != 0) {
                // 服务器拒绝写入，返回了错误码
                throw new JIException(result);
            }
            log.debug("写入成功, ItemId={}, value={}", tag.getItemId(), tag.getValue());
        } catch (Exception e) {
            // 设置值得时候错误了
            log.warn("写入失败, ItemId={}, value={}, msg={}", tag.getItemId(), tag.getValue(), e.getMessage());
            // Every failure inside the try, including a rejected result code, is rethrown as one
            // Exception carrying the tag and the cause's message.
            throw new Exception("写入失败: tagTuple=" + tag + ", msg=" + e.getMessage(), e);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void cleanup() {
        if (isConnected()) {
            log.info("key={}，断开连接", this.settings.connectionKey());
            setConnected(false);
            // Removing the cached ServerList makes the next buildCI for this key create a fresh
            // one.
            removeSL(this.settings.connectionKey());

            // The Server and group are dropped so a later connect builds new ones.
            server.disconnect();
            writeGroup = null;
            server = null;
        }
    }
}
