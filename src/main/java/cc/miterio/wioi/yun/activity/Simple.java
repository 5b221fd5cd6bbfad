package cc.miterio.wioi.yun.activity;

/**
 * One entry of the music player's drop-downs: a label and an icon.
 */
public class Simple {

	private String name;
	private int imageId;

	public Simple(String name, int imageId) {
		this.name = name;
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the drawable resource of the icon
	 */
	public int getImageId() {
		return imageId;
	}
}
