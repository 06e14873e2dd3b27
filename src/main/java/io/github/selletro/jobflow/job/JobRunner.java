/*
 * Runs one job on a worker thread: if the config already records success for jobId it reports
 * success and returns; otherwise it waits for each prerequisite's Future from FlowCtrl's shared
 * future map, marks the job START, opens the latch and executes it, then reports success, cancel
 * or error to FlowCtrl. Other threads use waitForJobExecute to block until execution begins or the
 * run ends.
 */
package io.github.selletro.jobflow.job;

import io.github.selletro.jobflow.FlowCtrl;
import io.github.selletro.jobflow.Logger;
import io.github.selletro.jobflow.conf.Config;
import io.github.selletro.jobflow.constant.BatchStatus;
import io.github.selletro.jobflow.logger.LoggerFactory;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

/**
 * JobRunner 类用于管理和执行作业（Job）的实例。
 * 该类负责处理作业的启动、执行和完成状态的更新。
 * 作业可以有前置依赖，如果有，则需要等待这些依赖的作业完成后才能启动。
 */
public class JobRunner implements Runnable {

    private static Logger logger = LoggerFactory.getLogger();

    private String jobId;

    private FlowCtrl flowCtrl;

    /**
     * Count 1, so it opens once: just before execute, or in finally on skip, failure or cancel, so
     * waiters are never left blocked after run returns.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    /**
     * 构造函数，初始化 JobRunner 实例。
     *
     * @param jobId 作业的唯一标识符。
     * @param flowCtrl 流程控制器，用于获取作业信息和管理作业执行状态。
     */
    public JobRunner(String jobId, FlowCtrl flowCtrl) {
        this.jobId = jobId;
        this.flowCtrl = flowCtrl;
    }

    /**
     * 等待作业执行开始，阻塞当前线程直到作业开始执行。
     *
     * @throws InterruptedException 如果线程在等待时被中断。
     */
    public void waitForJobExecute() throws InterruptedException {
        countDownLatch.await();
    }

    /**
     * 作业执行的主要逻辑。
     * 该方法负责获取作业、检查作业状态、等待前置依赖作业完成后执行作业，并记录执行结果。
     */
    public void run() {
        try {
            Job job = flowCtrl.getJobById(jobId);
            // 检查作业是否已经完成
            Integer completeStatus = Config.getInstance().getCompleteStatus(jobId);
            // The null check keeps unboxing from throwing when no status is recorded; any recorded
            // status other than success runs the job again.
            if (completeStatus != null && completeStatus == BatchStatus.COMPLETE_SUCCESS) {
                logger.info("skip:" + jobId);
                flowCtrl.jobComplete(jobId, BatchStatus.COMPLETE_SUCCESS);
                return;
            }
            waitForStart();
            flowCtrl.updateJobStatus(jobId, BatchStatus.START);
            // Opened only after prerequisites finish and START is set, so a timeout measured from
            // this point covers execution alone.
            countDownLatch.countDown();
            // 执行作业
            job.execute();
            flowCtrl.jobComplete(jobId, BatchStatus.COMPLETE_SUCCESS);
        } catch (InterruptedException e) {
            // Interruption, such as from future.cancel(true), is reported as a cancel rather than
            // an error.
            flowCtrl.jobComplete(jobId, BatchStatus.COMPLETE_CANCEL, e.getMessage());
            return;
        } catch (CancellationException e) {
            // A prerequisite's Future that was cancelled throws this from get, so this job is also
            // reported as cancelled.
            flowCtrl.jobComplete(jobId, BatchStatus.COMPLETE_CANCEL, e.getMessage());
            return;
        } catch (Throwable e) {
            logger.error(e);
            flowCtrl.jobComplete(jobId, BatchStatus.COMPLETE_ERROR, e.getMessage());
            return;
        } finally {
            // The latch is already open if execute was reached; otherwise it is opened here.
            if (countDownLatch.getCount() > 0) {
                countDownLatch.countDown();
            }
        }

    }

    /**
     * 等待前置依赖作业完成。
     * 该方法会检查是否有前置作业，并等待这些作业完成后才能开始当前作业。
     *
     * @throws Exception 如果在等待过程中发生任何错误。
     */
    private void waitForStart() throws Exception {
        String[] preJobs = Config.getInstance().getPreJob(jobId);
        if (preJobs != null) {
            logger.debug(jobId + ":[PRE]" + String.join(",", preJobs));
            // Prerequisites are awaited one after another, in array order.
            for (String preJobId : preJobs) {
                waitJob(preJobId);
            }
        }
    }

    /**
     * 等待指定作业完成。
     * 该方法会不断检查作业的执行状态，直到作业完成。
     *
     * @param jobId 作业的唯一标识符。
     * @throws Exception 如果在等待过程中发生任何错误。
     */
    private void waitJob(String jobId) throws Exception {
        // Polls once a second until the prerequisite's Future is registered, with no upper bound,
        // then blocks on get; since run catches every Throwable, get returns normally whatever
        // status the prerequisite reported.
        Future<?> future = flowCtrl.getFutureMap().get(jobId);
        while (future == null) {
            // 等待作业开始执行
            Thread.sleep(1000);
            future = flowCtrl.getFutureMap().get(jobId);
        }
        // 等待作业执行完的状态出来
        future.get();
    }
}
