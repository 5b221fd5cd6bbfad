package cc.miterio.wioi.wifioutlet.view.wheelview;

/**
 * Told when the current item of a {@link WheelView} changes.
 */
public interface OnWheelChangedListener {

	/**
	 * @param wheel the wheel whose item changed
	 * @param oldValue the index of the previous current item
	 * @param newValue the index of the new current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
