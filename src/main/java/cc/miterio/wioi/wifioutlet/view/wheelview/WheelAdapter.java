package cc.miterio.wioi.wifioutlet.view.wheelview;

/**
 * Source of the items a {@link WheelView} shows.
 */
public interface WheelAdapter {

	/**
	 * @return the number of items
	 */
	public int getItemsCount();

	/**
	 * @param index item index, 0 .. getItemsCount()-1
	 * @return the text of the item, or null for an index out of range
	 */
	public String getItem(int index);

	/**
	 * @return the length (in characters) of the longest item, used to size the wheel; -1 if unknown
	 */
	public int getMaximumLength();
}
