/*
 * Holds one product listing's display fields and prices, plus a tag list that starts empty and
 * that addTag appends to, keeping duplicates.
 */
package cc.pelnotra.androidapp.beans;

import java.util.ArrayList;
import java.util.List;

public class ItemInfo {
	public String ID;
	public String img_url;
	public String name;
	public String spec;
	public String unit;
	public float originalPrice;
	public float price;
	public int limit;
	public int soldout;
	// 每个item自己的标签
	public List<String> tagList = new ArrayList<String>();

	public void addTag(String tag) {
		this.tagList.add(tag);
	}
}
