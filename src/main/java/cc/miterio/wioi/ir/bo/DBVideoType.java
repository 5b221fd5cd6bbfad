package cc.miterio.wioi.ir.bo;

/**
 * A programme category, a row of table m_ft_type (seeded on first run).
 */
public class DBVideoType {
	public int id;
	public String name;

	public DBVideoType() {
	}

	public DBVideoType(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
