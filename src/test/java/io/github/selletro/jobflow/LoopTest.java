/*
 * Checks that start refuses a relation file in which B and C point at each other, throwing a
 * message beginning FIND LOOP JOB: before any job executes.
 */
package io.github.selletro.jobflow;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LoopTest {

    @Test
    public void refusesARelationFileWithALoop() throws Exception {
        TestCaller caller = new TestCaller();
        try {
            new FlowCtrl(caller).withJobConfig(TestCaller.csv("A,B\nB,C\nC,B\n")).start("A");
            fail("a loop was accepted");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("FIND LOOP JOB:"));
        }
        assertTrue(caller.executed.isEmpty());
    }
}
