package cc.miterio.wioi.ir.bo;

import java.util.List;

/**
 * Reply of the IR code server's provider list by city (/sup/getComSupByCityId), e.g.
 * {"sup":[{"supId":"5","supName":"东方有线"}]}.
 */
public class ProviderJson {
	public List<ProviderJsonItem> sup;
}
