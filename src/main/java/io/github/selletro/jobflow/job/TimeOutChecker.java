/*
 * Watches one job's Future on its own thread: once the job's runner opens its latch, it waits up
 * to timeout seconds, and on expiry notifies FlowCtrl and cancels the Future with interruption.
 */
package io.github.selletro.jobflow.job;

import io.github.selletro.jobflow.FlowCtrl;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TimeOutChecker extends Thread {

    private FlowCtrl flowCtrl;

    private String jobId;

    private int timeout;

    private Future<?> future;

    private JobRunner jobRunner;

    public TimeOutChecker(FlowCtrl flowCtrl, String jobId, int timeout, Future<?> future, JobRunner jobRunner) {
        this.flowCtrl = flowCtrl;
        this.jobId = jobId;
        this.timeout = timeout;
        this.future = future;
        this.jobRunner = jobRunner;
    }

    @Override
    public void run() {
        try {
            if (timeout == 0) {
                // 0秒表示不检查Job的执行时间
                return;
            }
            jobRunner.waitForJobExecute();
            // With timeout 30, the 30 seconds count from when the job starts executing, not from
            // submission.
            future.get(timeout, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            flowCtrl.notifyTimeout(jobId);
            future.cancel(true);
        } catch (Exception e) {
            // ignore
        }
    }
}
