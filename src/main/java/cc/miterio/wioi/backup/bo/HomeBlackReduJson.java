package cc.miterio.wioi.backup.bo;

import java.util.List;

/**
 * Reply of /cloudBack/getHomeCloudBackup: the user's cloud backups. Public field, filled by
 * fastjson.
 */
public class HomeBlackReduJson {
	public List<HomeCloudBackup> backupList;
}
