/*
 * Checks that a job failing with nothing else running still lets the flow print its summary, with
 * B marked (E), its successor C unrun, and the line flagged [!].
 */
package io.github.selletro.jobflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class LoneErrorTest {

    @Test
    public void errorWithNothingToCancelStillPrintsTheSummary() throws Exception {
        TestCaller caller = new TestCaller();
        caller.work.put("B", () -> {
            throw new IllegalStateException("B failed");
        });
        FlowCtrl flow = new FlowCtrl(caller).withJobConfig(TestCaller.csv("A,B\nB,C\n"));
        flow.start("A");
        String summary = caller.awaitSummary(flow);

        assertEquals(Arrays.asList("A", "B"), caller.executed);
        assertTrue(summary.contains("JOB_LINE:A,B(E),C,FINAL_JOB[!]"));
    }
}
