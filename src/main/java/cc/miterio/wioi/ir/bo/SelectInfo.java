package cc.miterio.wioi.ir.bo;

/**
 * One row of a choice list: the text shown and whether it is selected.
 */
public class SelectInfo {
	public String name;
	public boolean select;

	public SelectInfo(String name, boolean select) {
		this.name = name;
		this.select = select;
	}
}
