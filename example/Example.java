import io.github.selletro.jobflow.FlowCtrl;
import io.github.selletro.jobflow.FlowHelper;
import io.github.selletro.jobflow.job.Job;

/**
 * A caller of the library: java -cp target/classes:example example/Example.java FIRST_JOB
 * [RELATION_CSV [TIMEOUT_CSV [COMPLETE_CSV]]]. Without a relation file it runs example/job.csv
 * through the default classpath:job.csv.
 */
public class Example implements FlowHelper {

    public Job getJobById(String jobId) {
        return () -> {
            System.out.println("running " + jobId);
            Thread.sleep(200);
        };
    }

    public void updateJob(String jobId, int status) {
        System.out.println("job " + jobId + " status " + status);
    }

    public static void main(String[] args) {
        new FlowCtrl(new Example())
                .withJobConfig(args.length > 1 ? args[1] : null)
                .withTimeoutConfig(args.length > 2 ? args[2] : null)
                .withCompleteConfig(args.length > 3 ? args[3] : null)
                .start(args[0]);
    }
}
