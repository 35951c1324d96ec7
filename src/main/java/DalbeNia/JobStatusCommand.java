package DalbeNia;

/**
 * The poll of a job's status: the job JobId (in Region) got as BigQueryGetJob gets it.
 */
public class JobStatusCommand extends BigQueryGetJob {
}
