/*
 * Checks a diamond from A through B and C to D: each job runs once, each job and FINAL_JOB reports
 * 1 then 0, D starts only after B and C finish, and the summary lists both paths.
 */
package io.github.selletro.jobflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class RelationFileTest {

    @Test
    public void runsEveryJobOnceAfterItsPredecessors() throws Exception {
        TestCaller caller = new TestCaller();
        caller.work.put("B", () -> Thread.sleep(200));
        caller.work.put("C", () -> Thread.sleep(400));
        // The spaces around ids and the blank line must not change the graph, since the assertions
        // expect plain A to D.
        FlowCtrl flow = new FlowCtrl(caller).withJobConfig(TestCaller.csv("A, B\nA,C\n\nB,D\nC ,D\n"));
        flow.start("A");
        String summary = caller.awaitSummary(flow);

        // Sorted copy, because B and C may be recorded in either order.
        List<String> executed = new ArrayList<>(caller.executed);
        Collections.sort(executed);
        assertEquals(Arrays.asList("A", "B", "C", "D"), executed);
        for (String jobId : Arrays.asList("A", "B", "C", "D", "FINAL_JOB")) {
            assertEquals(Arrays.asList(jobId + ":1", jobId + ":0"), caller.updatesOf(jobId));
        }
        assertTrue(caller.updates.indexOf("D:1") > caller.updates.indexOf("B:0"));
        assertTrue(caller.updates.indexOf("D:1") > caller.updates.indexOf("C:0"));
        assertTrue(summary.contains("JOB_LINE:A,B,D,FINAL_JOB\n"));
        assertTrue(summary.contains("JOB_LINE:A,C,D,FINAL_JOB\n"));
        assertTrue(summary.contains("Perfect!"));
    }
}
