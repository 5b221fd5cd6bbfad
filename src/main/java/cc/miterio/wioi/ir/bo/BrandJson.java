package cc.miterio.wioi.ir.bo;

import java.util.List;

/**
 * Reply of the IR code server's brand list (/enterainment/getEqu), e.g.
 * {"e":[{"e1":"Sony","e2":"12"}]}. fastjson fills the public fields by name.
 */
public class BrandJson {
	public List<BrandJsonItem> e;

	/** One brand: e1 is the name, e2 the id. */
	public static class BrandJsonItem {
		public String e1;
		public String e2;
	}
}
