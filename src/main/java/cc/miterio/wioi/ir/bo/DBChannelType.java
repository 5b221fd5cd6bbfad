package cc.miterio.wioi.ir.bo;

/**
 * A programme category, a row of table m_channel_type (seeded on first run).
 */
public class DBChannelType {
	public int id;
	public String name;

	public DBChannelType() {
	}

	public DBChannelType(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
