/*
 * Keeps one open FlowDaService per connection key and closes it after a period without use.
 * getConnection creates the connection on first use, records the use time and schedules a close
 * timer whose delay is the largest idle seen for the key, or defaultMaxIdle. Map changes are
 * serialized by this object's lock, and the timers run on the pool that FlowDaService also uses
 * for connecting.
 */
package cn.talnezo.flowopcdaclient.service;

import cn.talnezo.flowopcdaclient.model.OpcdaClientConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DaConnectionManager {
    private static final Logger log = LoggerFactory.getLogger(DaConnectionManager.class);

    // 创建连接时，空闲时间默认要超过这个值，否则不做
    private static final int MINIDLE = 60;
    // 默认的空闲关闭时间
    @Value("${opcda.maxIdle:600}")
    private int defaultMaxIdle;

    /**
     * Static and replaced on every construction; FlowDaService reads it for connect attempts and
     * hands it to each Server.
     */
    public static ScheduledExecutorService executorService;
    /**
     * Plain HashMap, read and changed only under this object's lock, in the synchronized methods
     * or the timer's synchronized block.
     */
    private Map<String, FlowDaService> connections;
    private Map<String, Long> lastUseTime;
    // 设置关闭时间时，如果连接已存在，则选择使用最大的空闲时间设置
    private Map<String, Integer> maxIdleMap;

    public DaConnectionManager() {
        connections = new HashMap<>();
        lastUseTime = new ConcurrentHashMap<>();
        maxIdleMap = new ConcurrentHashMap<>();
        executorService = Executors.newScheduledThreadPool(5);
    }

    /*
     * 获取一个连接，不存在就创建一个新连接
     */
    public synchronized FlowDaService getConnection(OpcdaClientConfig config) throws Exception {
        String key = config.connectionKey();
        if (!connections.containsKey(key)) {
            addConnection(config);
        }

        // Runs before the timer is scheduled, so a larger idle from this request already sets this
        // timer's delay.
        updateIdle(key, config.getIdle());
        // 更新使用时间，并设置idle时间后删除
        if (defaultMaxIdle > 0) {
            // With defaultMaxIdle at zero or below no timer is set, so connections stay open until
            // shutdown even when a request gives an idle.
            Long ts = System.currentTimeMillis();
            lastUseTime.put(key, ts);

            // 只有这次之后没有再使用时才删除
            executorService.schedule(new Runnable() {
                @Override
                public void run() {
                    // Only the timer scheduled by the latest use may drop the connection. Later
                    // calls store a new timestamp, so older timers find a mismatch and do nothing.
                    // The check is made again under the manager's lock, so that no use gets the
                    // connection while it is dropped.
                    if (lastUseTime.get(key) == ts) {
                        synchronized (DaConnectionManager.this) {
                            if (lastUseTime.get(key) == ts) {
                                // 连接超过时间上限
                                log.info("连接空闲时间超过设置的上限{}秒,key={}", defaultMaxIdle, key);
                                dropConnection(key);
                            }
                        }
                    }
                }
            }, maxIdleOfConnection(key), TimeUnit.SECONDS);
        }
        return connections.get(key);
    }

    private FlowDaService addConnection(OpcdaClientConfig config) throws Exception {
        FlowDaService connection = new FlowDaService(config);
        connection.connectWithTimeout(10);
        connections.put(config.connectionKey(), connection);
        return connection;
    }

    private void updateIdle(String connectionKey, Integer idle) {
        // idle非必要
        if (idle == null) {
            return;
        }

        // A key is only stored once a request gives more than 60 seconds, and after that the value
        // only grows. Example: idle 30 is ignored and the default applies, 120 is stored, a later
        // 90 is ignored and 300 replaces it. dropConnection leaves this map alone, so the value
        // outlives a reconnect.
        if (maxIdleMap.containsKey(connectionKey)) {
            if (maxIdleMap.get(connectionKey) < idle) {
                maxIdleMap.put(connectionKey, idle);
                log.debug("连接[{}]的空闲时间更新为{}s", connectionKey, idle);
            }
        } else if (idle > MINIDLE) {
            maxIdleMap.put(connectionKey, idle);
            log.debug("连接[{}]的空闲时间设置为{}s", connectionKey, idle);
        }
    }

    private int maxIdleOfConnection(String key) {
        if (maxIdleMap.containsKey(key)) {
            return maxIdleMap.get(key);
        }

        return defaultMaxIdle;
    }

    private void dropConnection(String key) {
        if (lastUseTime.containsKey(key) && connections.containsKey(key)) {
            log.info("manager删除连接key={}", key);
            connections.get(key).cleanup();
            connections.remove(key);
            lastUseTime.remove(key);
        }
    }

    public synchronized void shutdown() {
        // 依次close
        connections.forEach((k, v) -> v.cleanup());
        executorService.shutdown();
        connections.clear();
        lastUseTime.clear();
        maxIdleMap.clear();
    }

}
