package io.github.selletro.jobflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class DefaultJobConfigTest {

    @Test
    public void runsClasspathJobCsvWithoutJobConfig() throws Exception {
        TestCaller caller = new TestCaller();
        FlowCtrl flow = new FlowCtrl(caller);
        flow.start("A");
        String summary = caller.awaitSummary(flow);

        assertEquals(Arrays.asList("A", "B"), caller.executed);
        assertTrue(summary.contains("JOB_LINE:A,B,FINAL_JOB\n"));
        assertTrue(summary.contains("Perfect!"));
    }
}
