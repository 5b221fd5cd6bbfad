package cc.miterio.wioi.ir.bo;

/**
 * One TV service provider.
 */
public class ProviderJsonItem {
	public String supId;
	public String supName;
}
