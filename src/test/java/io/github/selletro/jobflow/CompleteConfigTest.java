/*
 * Checks that a complete-config entry of 0 makes the flow skip that job, which then reports only
 * status 0, while an entry of -1 still lets its job run.
 */
package io.github.selletro.jobflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CompleteConfigTest {

    @Test
    public void skipsOnlyAJobRecordedZero() throws Exception {
        TestCaller caller = new TestCaller();
        FlowCtrl flow = new FlowCtrl(caller).withJobConfig(TestCaller.csv("A,B\nB,C\n"))
                .withCompleteConfig(TestCaller.csv("B,0\nC,-1\n"));
        flow.start("A");
        String summary = caller.awaitSummary(flow);

        // A runs, B is skipped, and C runs although its entry is -1.
        assertEquals(Arrays.asList("A", "C"), caller.executed);
        assertEquals(Arrays.asList("B:0"), caller.updatesOf("B"));
        assertTrue(summary.contains("Perfect!"));
    }
}
