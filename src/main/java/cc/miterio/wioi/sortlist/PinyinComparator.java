package cc.miterio.wioi.sortlist;

import cc.miterio.wioi.yun.bo.BroadcastModel;

import java.util.Comparator;

/**
 * Orders radio stations by their sort letter (A..Z, then "#" for names that start with anything
 * else), and within a letter by the pinyin of the name.
 */
public class PinyinComparator implements Comparator<BroadcastModel> {

	@Override
	public int compare(BroadcastModel o1, BroadcastModel o2) {
		String l1 = letterOf(o1);
		String l2 = letterOf(o2);
		boolean other1 = "#".equals(l1);
		boolean other2 = "#".equals(l2);
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int c = l1.compareTo(l2);
		if (c != 0) {
			return c;
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.getBroadcast()).compareTo(parser.getSelling(o2.getBroadcast()));
	}

	private static String letterOf(BroadcastModel m) {
		String s = m.getSortLetters();
		return s == null || s.length() == 0 ? "#" : s;
	}
}
