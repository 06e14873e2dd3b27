/*
 * Checks that when one job throws, a job running on a parallel branch is cancelled, and their
 * shared successor D never runs.
 */
package io.github.selletro.jobflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class JobErrorTest {

    @Test
    public void errorCancelsTheJobBesideIt() throws Exception {
        TestCaller caller = new TestCaller();
        // The latch makes B throw only once C has started, so C is surely mid-sleep when the error
        // arrives.
        CountDownLatch running = new CountDownLatch(1);
        caller.work.put("B", () -> {
            running.await(10, TimeUnit.SECONDS);
            throw new IllegalStateException("B failed");
        });
        caller.work.put("C", () -> {
            running.countDown();
            Thread.sleep(10000);
        });
        FlowCtrl flow = new FlowCtrl(caller).withJobConfig(TestCaller.csv("A,B\nA,C\nB,D\nC,D\n"));
        flow.start("A");
        String summary = caller.awaitSummary(flow);

        // B reports 1 then -1 and shows (E); C reports 1 then -3 and shows (C); both lines end in
        // FINAL_JOB[!] and Perfect! is absent.
        assertEquals(Arrays.asList("B:1", "B:-1"), caller.updatesOf("B"));
        assertEquals(Arrays.asList("C:1", "C:-3"), caller.updatesOf("C"));
        assertFalse(caller.executed.contains("D"));
        assertTrue(summary.contains("JOB_LINE:A,B(E),D,FINAL_JOB[!]"));
        assertTrue(summary.contains("JOB_LINE:A,C(C),D,FINAL_JOB[!]"));
        assertFalse(summary.contains("Perfect!"));
    }
}
