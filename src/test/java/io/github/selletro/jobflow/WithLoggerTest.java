/*
 * Checks that a Logger installed with withLogger receives the summary lines instead of standard
 * output.
 */
package io.github.selletro.jobflow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WithLoggerTest {

    @Test
    public void installedLoggerReceivesTheSummary() throws Exception {
        TestCaller caller = new TestCaller();
        // StringBuffer is synchronized, so lines can be appended from the flow's threads while the
        // test reads the text.
        StringBuffer lines = new StringBuffer();
        // Each method appends one line ending in a newline, so the summary can be matched with
        // newline separators; error(String, Throwable) keeps only the message.
        Logger logger = new Logger() {
            public void debug(String debugMsg) {
                lines.append(debugMsg).append('\n');
            }

            public void info(String infoMsg) {
                lines.append(infoMsg).append('\n');
            }

            public void warn(String warnMsg) {
                lines.append(warnMsg).append('\n');
            }

            public void error(Throwable ex) {
                lines.append(ex).append('\n');
            }

            public void error(String errMsg, Throwable ex) {
                lines.append(errMsg).append('\n');
            }
        };
        FlowCtrl flow = new FlowCtrl(caller).withLogger(logger).withJobConfig(TestCaller.csv("A,B\n"));
        flow.start("A");
        // The static awaitSummary polls this logger's text for the separator lines rather than
        // captured standard output.
        String summary = TestCaller.awaitSummary(flow, lines::toString);

        assertTrue(summary.contains("JOB_LINE:A,B,FINAL_JOB\n------------------\nPerfect!\n"));
        // Captured stdout must hold neither the job line nor Perfect!, showing the default logger
        // was replaced.
        assertFalse(caller.out.toString().contains("JOB_LINE"));
        assertFalse(caller.out.toString().contains("Perfect!"));
    }
}
