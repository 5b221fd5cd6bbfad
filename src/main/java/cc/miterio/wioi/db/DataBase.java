/*
 * Holds the database file name and schema version that DBHelper reads when it is constructed;
 * raising dbVersion makes existing databases run onUpgrade.
 */
package cc.miterio.wioi.db;

public class DataBase {
    private static String dbName = "wioi.db";
    private static int dbVersion = 3;
    public static int getDbVersion() {
    	return dbVersion;
    }
    public static void setDbVersion(int dbVersion) {
    	DataBase.dbVersion = dbVersion;
    }
    public static String getDbName() {
    	return DataBase.dbName;
    }
    public static void setDbName(String dbName) {
    	DataBase.dbName = dbName;
    }
}
