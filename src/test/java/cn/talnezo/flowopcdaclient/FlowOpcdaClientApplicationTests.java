package cn.talnezo.flowopcdaclient;

import static org.awaitility.Awaitility.await;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * Starts the program's context; its engine reads request lines from a pipe that these tests write.
 */
@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class FlowOpcdaClientApplicationTests {
    private static final PipedOutputStream requests = new PipedOutputStream();

    @BeforeAll
    static void engineInput() throws IOException {
        System.setIn(new PipedInputStream(requests));
    }

    static void send(String line) throws IOException {
        requests.write((line + "\n").getBytes());
        requests.flush();
    }

    @Test
    void requestLineReachesTheWorker(CapturedOutput output) throws Exception {
        send("p1 {\"host\":\"127.0.0.1\",\"progId\":\"Demo.Server.1\",\"tags\":[]}");
        send("p2 not json");
        await().until(() -> output.getOut().contains("p2 error illegal number"));
        await().until(() -> output.getOut().contains("p1 error"));
    }
}
