package cc.miterio.wioi.ir.bo;

/**
 * A remote control type ("01" TV, "02" air-con, "03" set-top box), a row of table m_equ (seeded on
 * first run). checked is a UI state only and is not stored.
 */
public class DBDeviceType {
	public String id;
	public String name;
	public boolean checked;

	public DBDeviceType() {
	}

	public DBDeviceType(String id, String name, boolean checked) {
		this.id = id;
		this.name = name;
		this.checked = checked;
	}
}
