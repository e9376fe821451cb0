/*
 * Runs the whole application, feeding FlowApp's request loop through one shared pipe, then checks
 * the captured output for the ok and error result lines and the server's log lines. The tests
 * share one context and one pipe, so each test uses its own project ids and progIds. The last test
 * starts a separate JVM instead.
 */
package cn.talnezo.flowopcdaclient;

import static cn.talnezo.flowopcdaclient.EngineInput.TAG;
import static cn.talnezo.flowopcdaclient.EngineInput.readOnly;
import static cn.talnezo.flowopcdaclient.EngineInput.request;
import static cn.talnezo.flowopcdaclient.EngineInput.table;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * The program as it starts: its engine stand-in reads the request lines that these tests send.
 */
@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class FlowOpcdaClientApplicationTests {
    private static EngineInput engine;

    @BeforeAll
    static void engineInput() throws Exception {
        // Made in @BeforeAll, ahead of the Spring context, so FlowApp's reader wraps this pipe
        // rather than the real standard input.
        engine = new EngineInput();
    }

    @Test
    void requestLinesReachTheWorker(CapturedOutput output) throws Exception {
        // Lines are handled one at a time and in order, so p1's error is printed before p2's
        // result, and the bad line must not stop the loop.
        engine.send("p1 not json", request("p2", "Start.Server", TAG));
        await().until(() -> output.getOut().contains("p2 ok"));
        assertThat(output.getOut()).contains("p1 error illegal number");
    }

    @Test
    void writesEachTagWithTheVariantTypeOfItsDataType(CapturedOutput output) throws Exception {
        // Date and NUMBER check that data types match regardless of case.
        engine.send(request("w1", "Write.Server",
                "{\"itemId\":\"S\",\"value\":\"on\",\"dataType\":\"string\"}",
                "{\"itemId\":\"D\",\"value\":\"2026-12-17 08:30:00\",\"dataType\":\"Date\"}",
                "{\"itemId\":\"B\",\"value\":true,\"dataType\":\"boolean\"}",
                "{\"itemId\":\"I\",\"value\":3,\"dataType\":\"number\"}",
                "{\"itemId\":\"F\",\"value\":3.5,\"dataType\":\"NUMBER\"}"));
        await().until(() -> output.getOut().contains("w1 ok"));
        // Map.of equality checks value types too: 3 must arrive as an Integer, 3.5 as a Double,
        // and the date as its unchanged text.
        assertThat(table("Write.Server")).isEqualTo(
                Map.of("S", "on", "D", "2026-12-17 08:30:00", "B", true, "I", 3, "F", 3.5));
    }

    @Test
    void failingRequestsWriteNothingAfterTheFault(CapturedOutput output) throws Exception {
        // This live set is checked on each write, so the write to R is refused.
        readOnly("Fault.Server").add("R");
        engine.send(request("e4", "Fault.Server", "{\"itemId\":\"R\",\"value\":1,\"dataType\":\"number\"}",
                "{\"itemId\":\"C\",\"value\":1,\"dataType\":\"number\"}"));
        engine.send(request("e1", "Fault.Server", "{\"itemId\":\"A\",\"value\":1,\"dataType\":\"number\"}",
                "{\"itemId\":\"X\",\"value\":1,\"dataType\":\"float\"}",
                "{\"itemId\":\"C\",\"value\":1,\"dataType\":\"number\"}"));
        engine.send(request("e2", "", TAG), request("e3", "Corrected.Server", TAG));
        await().until(() -> output.getOut().contains("e3 ok"));
        assertThat(output.getOut()).contains("e1 error tag-", "e2 error no server class", "e4 error 写入失败");
        // Only A remains: e4 stopped at R and e1 stopped at the unknown float type, each before
        // reaching C.
        assertThat(table("Fault.Server")).containsOnlyKeys("A");
        assertThat(table("Corrected.Server")).containsKey("I");
    }

    @Test
    void endOfInputTearsTheWorkerDownAndEndsTheProgram(@TempDir Path dir) throws Exception {
        File out = dir.resolve("out").toFile();
        // A separate JVM is needed, since the end of input ends the program with System.exit.
        Process program = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), FlowOpcdaClientApplication.class.getName())
                .redirectErrorStream(true).redirectOutput(out).start();
        // Closing the writer ends the child's standard input, which makes FlowApp tear the handler
        // down.
        try (Writer in = program.outputWriter()) {
            in.write(request("t1", "Teardown.A", TAG) + "\n" + request("t2", "Teardown.B", TAG) + "\n");
        }
        boolean ended = program.waitFor(60, SECONDS);
        program.destroyForcibly();
        assertThat(ended).isTrue();
        assertThat(new String(Files.readAllBytes(out.toPath())))
                .contains("t2 ok", "Teardown.A: connection closed", "Teardown.B: connection closed");
    }
}
