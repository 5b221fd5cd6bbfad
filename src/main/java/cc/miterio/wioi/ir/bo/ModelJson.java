package cc.miterio.wioi.ir.bo;

import java.util.List;

/**
 * Reply of the IR code server's model list (/enterainment/getEquVer), e.g.
 * {"ev":[{"ev1":"RM-ED009","ev2":"31"}]}.
 */
public class ModelJson {
	public List<ModelJsonItem> ev;

	/** One model: ev1 is the name, ev2 the id. */
	public static class ModelJsonItem {
		public String ev1;
		public String ev2;
	}
}
