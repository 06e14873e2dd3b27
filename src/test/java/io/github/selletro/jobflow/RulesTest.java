/*
 * Checks GraphChecker.checkLoop directly, and the message given for a missing classpath relation
 * file.
 */
package io.github.selletro.jobflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import io.github.selletro.jobflow.conf.GraphChecker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RulesTest {

    @Test
    public void checkLoopReturnsEveryPathAndFindsADeepLoop() {
        Map<String, String[]> next = new HashMap<>();
        next.put("A", new String[]{"B", "C"});
        next.put("B", new String[]{"D"});
        next.put("C", new String[]{"D"});
        // Without a loop, checkLoop returns every path from A as a list of ids, here A-B-D and
        // then A-C-D, following the order of the next arrays.
        assertEquals(Arrays.asList(Arrays.asList("A", "B", "D"), Arrays.asList("A", "C", "D")),
                GraphChecker.checkLoop("A", next, false));

        // D now leads back to C, so the walk A, B, D, C, D meets D twice and the message lists
        // that path.
        next.put("D", new String[]{"E", "C"});
        try {
            GraphChecker.checkLoop("A", next, false);
            fail("a loop was accepted");
        } catch (RuntimeException e) {
            assertEquals("FIND LOOP JOB:[A, B, D, C, D]", e.getMessage());
        }
    }

    @Test
    public void refusesAMissingClasspathFile() {
        try {
            // A missing classpath: file makes the chain throw a message naming the whole path.
            new FlowCtrl(new TestCaller()).withJobConfig("classpath:missing.csv").start("A");
            fail("a missing file was accepted");
        } catch (RuntimeException e) {
            assertEquals("Can not load file in classpath:missing.csv", e.getMessage());
        }
    }
}
