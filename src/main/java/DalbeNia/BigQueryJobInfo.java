/*
 * Holds the fields of one BigQuery job: project, job, dataset, table, region, timestamp, state,
 * error reason and owner. A constructor sets them once and only getters read them. Copies come
 * from clone, which returns whatever the superclass clone gives.
 */
package DalbeNia;

public class BigQueryJobInfo extends CloneableItem
{
	private String projectId;
	private String jobId;
	private String datasetId;
	private String tableId;
	private String region;
	private long timestamp;
	private String state;
	private String errorReason;
	private String owner;
	
	// Instantiates a Job With All Fields
	public BigQueryJobInfo(String projectId, String jobId, String datasetId, String tableId, String region, long timestamp, String state, String errorReason, String owner)
	{
		this.projectId = projectId;
		this.jobId = jobId;
		this.datasetId = datasetId;
		this.tableId = tableId;
		this.region = region;
		this.timestamp = timestamp;
		this.state = state;
		this.errorReason = errorReason;
		this.owner = owner;
	}
	
	// Instantiates an Empty Job
	public BigQueryJobInfo()
	{
		this.projectId = "";
		this.jobId = "";
		this.datasetId = "";
		this.tableId = "";
		this.region = "";
		this.timestamp = 0;
		this.state = "";
		this.errorReason = "";
		this.owner = "";
	}
	
	//Getters (There are No Setters)
	
	public String getProjectId()
	{
		return projectId;
	}
	public String getJobId()
	{
		return jobId;
	}
	public String getDatasetId()
	{
		return datasetId;
	}
	public String getTableId()
	{
		return tableId;
	}
	public String getRegion()
	{
		return region;
	}
	public long getTimestamp()
	{
		return timestamp;
	}
	public String getState()
	{
		return state;
	}
	public String getErrorReason()
	{
		return errorReason;
	}
	public String getOwner()
	{
		return owner;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return (super.clone());
	}

}
