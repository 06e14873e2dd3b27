/*
 * Supplies job instances by id and stores each job's reported status.
 */
package io.github.selletro.jobflow;

import io.github.selletro.jobflow.job.Job;

public interface FlowHelper {

    Job getJobById(String jobId);
    void updateJob(String jobId,int status);
}
