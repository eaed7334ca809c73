/*
 * Holds one value of a discount within one pack. Each getter returns its field as last set, with
 * no checks or conversions.
 */
package hu.jalmetra.EContentViewer.model;

/**
 * The value of a discount in one pack (table discount_value): its short text (e.g. "10%"), its
 * description and the number of times it can be used.
 */
public class DiscountValue {
	private int id;
	/**
	 * Holds the id of the discount this value belongs to, matching Discount.getId.
	 */
	private int discountId;
	/**
	 * Holds the id of the pack this value applies to, matching DiscountPack.getId.
	 */
	private int discountPackId;
	private String shortDescription;
	private String description;
	/**
	 * Carried next to the ids as its own field; nothing here looks it up from discountId.
	 */
	private String supplierName;
	/**
	 * A plain int that reads 0 until set, with no range check.
	 */
	private int number;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDiscountId() {
		return discountId;
	}

	public void setDiscountId(int discountId) {
		this.discountId = discountId;
	}

	public int getDiscountPackId() {
		return discountPackId;
	}

	public void setDiscountPackId(int discountPackId) {
		this.discountPackId = discountPackId;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
