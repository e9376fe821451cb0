/*
 * Stand-in for the flow engine SDK, which no registry serves: it plays the engine on standard
 * input and output.
 */
package cn.talnezo.sdk.flow;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.ApplicationContext;

/**
 * Registered by Spring Boot auto-configuration. Hands each request line of standard input, the
 * project id, one space and the request's JSON, to the worker, and prints one result line per
 * request: {@code <projectId> ok <result>} or {@code <projectId> error <message>}.
 */
@AutoConfiguration
public class FlowApp {
    @Autowired
    private ApplicationContext context;

    /**
     * Sets the handler up and returns at once; the requests are read on a thread of its own. At
     * the end of input the handler is torn down and the program ends.
     */
    public void start(FlowHandlerInf handler) {
        handler.setup();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        new Thread(() -> {
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    int space = line.indexOf(' ');
                    String projectId = space < 0 ? line : line.substring(0, space);
                    try {
                        Object result = handler.handleFlow(projectId, space < 0 ? "" : line.substring(space + 1));
                        System.out.println(projectId + " ok " + result);
                    } catch (Exception e) {
                        System.out.println(projectId + " error " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                System.out.println("error reading requests: " + e.getMessage());
            }
            handler.teardown();
            System.exit(SpringApplication.exit(context));
        }, "flow-requests").start();
    }
}
