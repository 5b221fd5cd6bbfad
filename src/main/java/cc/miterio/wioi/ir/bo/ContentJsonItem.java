package cc.miterio.wioi.ir.bo;

/**
 * One programme now on air: c1 channel id, c2 channel name, p1 programme title, p2 programme id,
 * t1 start time.
 */
public class ContentJsonItem {
	public String c1;
	public String c2;
	public String p1;
	public String p2;
	public String t1;
}
