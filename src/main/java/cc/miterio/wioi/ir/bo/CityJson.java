package cc.miterio.wioi.ir.bo;

import java.util.List;

/**
 * Reply of the IR code server's provider positions (/position/getSupPosition), e.g.
 * {"position":[{"positionId":"310000","positionName":"上海"}]}.
 */
public class CityJson {
	public List<CityJsonItem> position;

	/** One position (city or region). */
	public static class CityJsonItem {
		public String positionId;
		public String positionName;
	}
}
