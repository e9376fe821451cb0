/*
 * Handles each flow call: parses the JSON into a config, takes the pooled connection for its key
 * and writes the tags in list order.
 */
package cn.talnezo.flowopcdaclient.service;

import cn.talnezo.flowopcdaclient.model.OpcdaClientConfig;
import cn.talnezo.flowopcdaclient.model.TagTuple;
import cn.talnezo.sdk.flow.FlowHandlerInf;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OpcdaWorker implements FlowHandlerInf {
    private static final Logger log = LoggerFactory.getLogger(OpcdaWorker.class);

    @Autowired
    private DaConnectionManager manager;

    @Override
    public Map<String, Object> handleFlow(String projectId, String jsonString) throws Exception {
        OpcdaClientConfig config = JSON.parseObject(jsonString, OpcdaClientConfig.class);
        FlowDaService connection = manager.getConnection(config);
        // Writes stop at the first failure; earlier tags stay written, later ones are skipped and
        // the exception goes to the flow engine.
        for (TagTuple tag : config.getTags()) {
            connection.writeValue(tag);
        }

        // No output map is returned to the flow.
        return null;
    }

    @Override
    public void setup() {
    }

    @Override
    public void teardown() {
        // Closes every pooled connection and stops the shared pool.
        if (manager != null) {
            log.info("关闭manager={}", manager);
            manager.shutdown();
        }
    }

}
