/*
 * Checks timeout entries: A, with 0, runs its 1.5 s sleep to the end, while B, with 1, is
 * interrupted in its 10 s sleep, reports -2 and is marked (T).
 */
package io.github.selletro.jobflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class TimeoutTest {

    @Test
    public void interruptsOnlyAJobOverItsTimeout() throws Exception {
        TestCaller caller = new TestCaller();
        caller.work.put("A", () -> Thread.sleep(1500));
        caller.work.put("B", () -> {
            try {
                // The catch records the interrupt in executed, then rethrows it so the job still
                // ends with the exception.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                caller.executed.add("B interrupted");
                throw e;
            }
        });
        FlowCtrl flow = new FlowCtrl(caller).withJobConfig(TestCaller.csv("A,B\n"))
                .withTimeoutConfig(TestCaller.csv("A,0\nB,1\n"));
        flow.start("A");
        String summary = caller.awaitSummary(flow);

        assertEquals(Arrays.asList("A:1", "A:0"), caller.updatesOf("A"));
        assertEquals(Arrays.asList("B:1", "B:-2"), caller.updatesOf("B"));
        assertTrue(caller.executed.contains("B interrupted"));
        assertTrue(summary.contains("JOB_LINE:A,B(T),FINAL_JOB[!]"));
    }
}
