/*
 * A plain id and name record, persisted by xUtils in table FilmSortConfigModel, with temp as its
 * primary key.
 */
package cc.miterio.wioi.camera.bo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "FilmSortConfigModel")
public class ContentType {
	
	@Id
	public int temp;
	public int id;
	public String name;
	
	
	
	public ContentType(int id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
	public ContentType() {
	}




}
