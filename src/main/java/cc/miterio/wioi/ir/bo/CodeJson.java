package cc.miterio.wioi.ir.bo;

import java.util.List;
import java.util.Map;

/**
 * Reply of the IR code server's code sets of a brand (/enterainment/getEquCode), e.g.
 * {"ec":[{"ec1":"RM-ED009","ec2":"101","ec3":{"1":"10ef08f7"}}]}.
 */
public class CodeJson {
	public List<CodeJsonItem> ec;

	/** One code set: ec1 the model name, ec2 its id, ec3 the codes (hex) by key number (ir_code.ir_no). */
	public static class CodeJsonItem {
		public String ec1;
		public String ec2;
		public Map<String, String> ec3;
	}
}
