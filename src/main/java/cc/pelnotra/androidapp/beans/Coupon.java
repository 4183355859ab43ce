/*
 * Mutable holder for one coupon, filled field by field through setters after construction. The due
 * date is kept as text, not as a date type. Status, unique and the amounts are stored exactly as
 * given, with no range checks.
 */
package cc.pelnotra.androidapp.beans;

/**
 * 优惠券：id、描述、到期日（yyyy-MM-dd）、状态（1 可用，0 已用或过期）、面额，以及使用限制
 * （min 最低消费，unique 是否独占）。
 */
public class Coupon {
	private String id;
	private String des;
	private String due;
	private int status;
	private float min;
	private int unique;
	private float value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDue() {
		return due;
	}

	public void setDue(String due) {
		this.due = due;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMin(float min) {
		this.min = min;
	}

	public void setUnique(int unique) {
		this.unique = unique;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
