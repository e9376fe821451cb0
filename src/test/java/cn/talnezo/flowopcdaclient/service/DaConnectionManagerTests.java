/*
 * Checks connection reuse with maxIdle set to 1. Requests to the same progId share one connection,
 * another progId gets its own, and an idle connection is closed and later opened anew.
 */
package cn.talnezo.flowopcdaclient.service;

import static cn.talnezo.flowopcdaclient.EngineInput.TAG;
import static cn.talnezo.flowopcdaclient.EngineInput.request;
import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import cn.talnezo.flowopcdaclient.EngineInput;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@SpringBootTest(properties = "opcda.maxIdle=1")
@ExtendWith(OutputCaptureExtension.class)
class DaConnectionManagerTests {
    private static EngineInput engine;

    @BeforeAll
    static void engineInput() throws Exception {
        engine = new EngineInput();
    }

    @Test
    void reusesAConnectionUntilItHasBeenIdleForMaxIdle(CapturedOutput output) throws Exception {
        engine.send(request("r1", "Idle.A", TAG), request("r2", "Idle.A", TAG), request("r3", "Idle.B", TAG));
        await().until(() -> output.getOut().contains("r3 ok"));
        // Splitting with limit -1 gives one more piece than there are matches, so a size of 2
        // means r1 and r2 made just one connect.
        assertThat(output.getOut().split("Idle.A: connected", -1)).hasSize(2);
        assertThat(output.getOut()).contains("Idle.B: connected");

        await().until(() -> output.getOut().contains("Idle.A: connection closed"));
        engine.send(request("r4", "Idle.A", TAG));
        await().until(() -> output.getOut().contains("r4 ok"));
        // Three pieces: r4 opened a second connection after the idle close.
        assertThat(output.getOut().split("Idle.A: connected", -1)).hasSize(3);
    }
}
