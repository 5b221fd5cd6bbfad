package cc.miterio.wioi.backup.bo;

/**
 * One cloud backup as the server lists it (/cloudBack/getHomeCloudBackup). Public fields, filled
 * by fastjson.
 */
public class HomeCloudBackup {
	public String cloudBackupId;
	/** When the backup was made, as the server writes it. */
	public String createDate;
	/** Summary of what was backed up (BackupManager's remark). */
	public String remark;
	/** Device name of the phone that made it. */
	public String device;
	/** "0" Android, "1" iOS. */
	public String type;
}
