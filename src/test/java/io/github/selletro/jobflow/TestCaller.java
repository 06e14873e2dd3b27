package io.github.selletro.jobflow;

import io.github.selletro.jobflow.job.Job;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The tests' caller of the library: records every job that executes and every status update,
 * and captures standard output, where DefaultLogger writes.
 */
public class TestCaller implements FlowHelper {

    /** Work for a job id; a job not listed here only records that it executed. */
    public final Map<String, Job> work = new HashMap<>();
    public final List<String> executed = Collections.synchronizedList(new ArrayList<String>());
    /** "jobId:status", in the order received. */
    public final List<String> updates = Collections.synchronizedList(new ArrayList<String>());
    public final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public TestCaller() {
        System.setOut(new PrintStream(out, true));
    }

    public Job getJobById(String jobId) {
        Job job = work.get(jobId);
        return () -> {
            executed.add(jobId);
            if (job != null) {
                job.execute();
            }
        };
    }

    public void updateJob(String jobId, int status) {
        updates.add(jobId + ":" + status);
    }

    public List<String> updatesOf(String jobId) {
        List<String> result = new ArrayList<>();
        for (String update : updates.toArray(new String[0])) {
            if (update.startsWith(jobId + ":")) {
                result.add(update);
            }
        }
        return result;
    }

    public static String csv(String content) throws IOException {
        File file = File.createTempFile("jobflow", ".csv");
        file.deleteOnExit();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * Waits at most 20 s for the summary's closing line (Config prints two of the four), then
     * for the synchronized jobComplete call that prints it to return; gives the text.
     */
    public static String awaitSummary(FlowCtrl flow, Supplier<String> text) throws InterruptedException {
        for (int i = 0; i < 200 && text.get().split("------------------", -1).length < 5; i++) {
            Thread.sleep(100);
        }
        synchronized (flow) {
            return text.get();
        }
    }

    public String awaitSummary(FlowCtrl flow) throws InterruptedException {
        return awaitSummary(flow, out::toString);
    }
}
