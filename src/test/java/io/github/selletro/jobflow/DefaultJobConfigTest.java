/*
 * Checks that without withJobConfig the flow reads job.csv from the classpath, both from the test
 * classpath and from inside a jar handed to a separate JVM running the example caller.
 */
package io.github.selletro.jobflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

public class DefaultJobConfigTest {

    @Test
    public void runsClasspathJobCsvWithoutJobConfig() throws Exception {
        TestCaller caller = new TestCaller();
        // No relation file is set, so the flow falls back to classpath:job.csv, which yields A
        // then B on the test classpath.
        FlowCtrl flow = new FlowCtrl(caller);
        flow.start("A");
        String summary = caller.awaitSummary(flow);

        assertEquals(Arrays.asList("A", "B"), caller.executed);
        assertTrue(summary.contains("JOB_LINE:A,B,FINAL_JOB\n"));
        assertTrue(summary.contains("Perfect!"));
    }

    @Test
    public void runsJobCsvPackedInAJar() throws Exception {
        File jar = File.createTempFile("jobflow", ".jar");
        File output = File.createTempFile("jobflow", ".out");
        jar.deleteOnExit();
        output.deleteOnExit();
        // The jar holds one entry, job.csv, with the single relation A,B; closing the stream in
        // the try block finishes the jar before the child JVM opens it.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("job.csv"));
            out.write("A,B\n".getBytes(StandardCharsets.UTF_8));
        }
        // The example caller in a JVM of its own, with job.csv only inside the jar.
        Process example = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                "target/classes" + File.pathSeparator + jar, "example/Example.java", "A")
                .redirectErrorStream(true).redirectOutput(output).start();
        // waitFor gives false if the child still runs after 30 s, failing the test instead of
        // hanging it; stdout and stderr both land in the output file.
        assertTrue(example.waitFor(30, TimeUnit.SECONDS));
        String summary = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
        assertTrue(summary, summary.contains("JOB_LINE:A,B,FINAL_JOB\n"));
        assertTrue(summary.contains("Perfect!"));
    }
}
