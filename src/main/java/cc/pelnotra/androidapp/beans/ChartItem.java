/*
 * Plain mutable holder for one cart or order line. Every field starts at its Java default (null, 0
 * or 0.0) and is changed only through the setters, so callers build an empty object and fill it
 * field by field. No value is checked here, so a negative count or price is stored as given.
 */
package cc.pelnotra.androidapp.beans;

/**
 * 购物车中的一件商品（也用于订单中的商品行）：商品id、数量、单价、名称、规格、图片地址和限购数量。
 * A limit of 0 means the item has no purchase limit.
 */
public class ChartItem {
	private String iid;
	private int count;
	private float price;
	private String name;
	private String spec;
	private String img;
	private int limit;

	public String getIid() {
		return iid;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
