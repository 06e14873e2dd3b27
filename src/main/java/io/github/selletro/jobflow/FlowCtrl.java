/*
 * Runs the job graph held in Config: start loads the configured files and submits the given job to
 * a thread pool, and jobComplete receives each job's reported status. A success submits the job's
 * successors, a success with no successors shuts the pool down and prints a per-path summary, and
 * any other status cancels unfinished jobs. Jobs with a timeout also get a TimeOutChecker, whose
 * notifyTimeout call turns the job's later report into a timeout. This class changes its map and
 * sets only under the instance lock.
 */
package io.github.selletro.jobflow;

import io.github.selletro.jobflow.conf.Config;
import io.github.selletro.jobflow.conf.GraphChecker;
import io.github.selletro.jobflow.constant.BatchStatus;
import io.github.selletro.jobflow.job.Job;
import io.github.selletro.jobflow.job.JobRunner;
import io.github.selletro.jobflow.job.TimeOutChecker;
import io.github.selletro.jobflow.logger.LoggerFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FlowCtrl {

    private static Logger logger = LoggerFactory.getLogger();

    private FlowHelper flowHelper;

    private String relationFile;
    private String timeoutFile;
    private String statusFile;

    /**
     * A cached pool makes a new thread whenever none is idle, so parallel branches never wait in a
     * queue.
     */
    private ExecutorService jobPool = Executors.newCachedThreadPool();

    /**
     * Job id to the future of every started job; shutdownWithError walks it to cancel jobs still
     * running.
     */
    private Map<String,Future<?>> futureMap=new HashMap<>();

    /**
     * timeoutJob is filled by notifyTimeout, errorJob and cancelJob by jobComplete; printResult
     * reads all three to mark jobs T, E or C.
     */
    private Set<String> timeoutJob=new HashSet<>();
    private Set<String> errorJob=new HashSet<>();
    private Set<String> cancelJob=new HashSet<>();
    
    public FlowCtrl(FlowHelper flowHelper){
        this.flowHelper=flowHelper;
    }

    public FlowCtrl withLogger(Logger logger){
        LoggerFactory.setLogger(logger);
        FlowCtrl.logger = logger;
        return this;
    }

    /**
     * CSV of predecessor,successor rows; if left null, Config reads classpath:job.csv. Like the
     * two setters below, it must be called before start.
     */
    public FlowCtrl withJobConfig(String relationFile){
        this.relationFile = relationFile;
        return this;
    }
    /**
     * CSV of job id,number rows; if left null, no job gets a timeout checker.
     */
    public FlowCtrl withTimeoutConfig(String timeoutFile){
        this.timeoutFile = timeoutFile;
        return this;
    }
    public FlowCtrl withCompleteConfig(String statusFile){
        this.statusFile = statusFile;
        return this;
    }


    /**
     * Synchronized because completions can arrive from several pool threads, and futureMap and the
     * status sets are plain HashMap/HashSet. A job flagged by notifyTimeout is always recorded as
     * COMPLETE_TIMEOUT, whatever status it reports. COMPLETE_SUCCESS continues the flow,
     * COMPLETE_CANCEL counts as cancelled, and anything else counts as an error.
     */
    public synchronized  void jobComplete(String jobId,int status,String... errors){
        try {
            if(timeoutJob.contains(jobId)){
                status = BatchStatus.COMPLETE_TIMEOUT;
            }
            updateJobStatus(jobId,status);
            if(status==BatchStatus.COMPLETE_SUCCESS) {
                String[] nextJobs = Config.getInstance().getNextJob(jobId);
                if(nextJobs!=null && nextJobs.length>0){
                    logger.debug(jobId + ":[NEXT]" + String.join(",", nextJobs));
                    for(int i=0;i<nextJobs.length;i++){
                        // A job with several predecessors is started only once, by the first
                        // predecessor that completes with COMPLETE_SUCCESS. Later completions find
                        // its future already in the map and skip it.
                        if(futureMap.get(nextJobs[i])==null)
                            startJob(nextJobs[i]);
                    }
                }else{
                    // No successors: in a configured graph this is FINAL_JOB, because Config
                    // points every last job at it.
                    shutdown();
                }
            }else{                
                if(status == BatchStatus.COMPLETE_CANCEL)
                    cancelJob.add(jobId);
                else
                    errorJob.add(jobId);
                shutdownWithError(errors);
            }
        } catch (Throwable e) {
            shutdownWithError(e.getMessage());
        }
    }

    /**
     * Hands the three file names to Config, so the with* calls must come first.
     */
    public synchronized void start(String jobId){
        Config.getInstance().initialize(relationFile,timeoutFile,statusFile);
        startJob(jobId);
    }

    /**
     * Returns the field itself, not a copy, and without taking the instance lock.
     */
    public Map<String,Future<?>> getFutureMap(){
        return futureMap;
    }

    public void updateJobStatus(String jobId,int status){
        flowHelper.updateJob(jobId,status);
    }

    public Job getJobById(String jobId){
        // FINAL_JOB is the sink Config adds after every last job; its job only logs, so its
        // success leads to shutdown.
        if("FINAL_JOB".equals(jobId)){
            return new Job(){
                @Override
                public void execute() throws Throwable{
                    logger.info("Execute FINAL_JOB");
                }
            };
        }
        return flowHelper.getJobById(jobId);
    }

    public synchronized void notifyTimeout(String jobId){
        // Only marks the job; the status is replaced when the job reports, so a late success still
        // stops the flow.
        timeoutJob.add(jobId);
    }
    
    private void startJob(String jobId){
        if(isShutdown()){
            return;
        }
        JobRunner jobRunner =new JobRunner(jobId,this);
        Future<?> future=jobPool.submit(jobRunner);
        // Every caller holds the instance lock, so this job's own jobComplete cannot run before
        // its future is in the map.
        futureMap.put(jobId,future);
        Integer timeout = Config.getInstance().getTimeout(jobId);
        if(timeout!=null){
            TimeOutChecker checker = new TimeOutChecker(this,jobId,timeout,future,jobRunner);
            checker.start();
        }
    }

    private void shutdown(){
        jobPool.shutdown();
        printResult();
    }

    private void shutdownWithError(String... errors){
        jobPool.shutdown();

        boolean hasCancelJob=false;
        for(Map.Entry<String,Future<?>> entry:futureMap.entrySet()){
            Future<?> future = entry.getValue();
            // Interrupts unfinished jobs. While a cancelled job has yet to report, the summary is
            // left to its report.
            if(!future.isDone() && !future.isCancelled()){
                future.cancel(true);
            }
            String jobId = entry.getKey();
            // Example: A fails while B runs; B is cancelled above but is in neither set, so
            // printing waits. If B then reports COMPLETE_CANCEL, it joins cancelJob and that pass
            // prints.
            if(future.isCancelled() && !errorJob.contains(jobId) && !cancelJob.contains(jobId)){
                hasCancelJob=true;
            }
        }

        if(!hasCancelJob){
            printResult();
        }
    }

    private void printResult(){
        String firstJob=Config.getInstance().getFirstJobId();
        Map<String,String[]> nextJobMap=Config.getInstance().getNextJobMap();
        // Each list is one path from the first job to FINAL_JOB, so a job on several paths is
        // printed on each.
        List<List<String>> resultList = GraphChecker.checkLoop(firstJob, nextJobMap, false);

        boolean hasError=false;
        logger.info("------------------");
        for(List<String> jobLineList:resultList){
            String jobStatus ="";
            StringBuffer message = new StringBuffer();
            message.append("JOB_LINE:");
            for(int i=0;i<jobLineList.size();i++){
                String jobId = jobLineList.get(i);
                String currentStatus = "";
                // Timeout is checked first, so a timed-out job shows T even if it is also in
                // errorJob or cancelJob.
                if(timeoutJob.contains(jobId)){
                    currentStatus="T";
                }else if(errorJob.contains(jobId)){
                    currentStatus="E";
                }else if(cancelJob.contains(jobId)){
                    currentStatus="C";
                }
                
                if(!"".equals(currentStatus)){ 
                    jobStatus = currentStatus;
                    message.append(jobId+"("+currentStatus+")");
                }else{
                    message.append(jobId);
                }
                if(i<jobLineList.size()-1){
                    message.append(",");
                }
            }
            // Example: A succeeded and B failed gives JOB_LINE:A,B(E),FINAL_JOB[!].
            if(!"".equals(jobStatus)){
                hasError=true;
                message.append("[!]");
            }
            
            logger.info(message.toString());
        }
        logger.info("------------------");
        if(!hasError){
            logger.info("Perfect!");
        }
    }
    
    private boolean isShutdown(){
        return jobPool.isShutdown() || jobPool.isTerminated();
    }
}
