/*
 * Boots Spring and, once the context is ready, hands the injected OpcdaWorker to FlowApp, which
 * calls it for each flow request.
 */
package cn.talnezo.flowopcdaclient;

import cn.talnezo.flowopcdaclient.service.OpcdaWorker;
import cn.talnezo.sdk.flow.FlowApp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/*
 * 启动流程应用，由流程引擎调用worker执行写入
 */
@SpringBootApplication
public class FlowOpcdaClientApplication implements CommandLineRunner {
    @Autowired
    private FlowApp app;

    @Autowired
    OpcdaWorker worker;

    public static void main(String[] args) {
        SpringApplication.run(FlowOpcdaClientApplication.class, args);
    }

    @Override
    public void run(String... args) throws Exception {
        // Runs only after both fields are injected, so start is given the worker that handles the
        // flow calls.
        app.start(worker);
    }
}
