/*
 * Stand-in for the flow engine SDK, which no registry serves: only what this worker calls.
 */
package cn.talnezo.sdk.flow;

import java.util.Map;

/**
 * A worker that the flow engine hands requests to.
 */
public interface FlowHandlerInf {
    Map<String, Object> handleFlow(String projectId, String jsonString) throws Exception;

    void setup();

    void teardown();
}
