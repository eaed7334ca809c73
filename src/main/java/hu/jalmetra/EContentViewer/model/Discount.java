/*
 * Holds one discount and the values it takes in each pack. Every accessor passes its field through
 * unchanged, so nothing is parsed, validated or computed here.
 */
package hu.jalmetra.EContentViewer.model;

import java.util.List;

/**
 * A supplier's discount on one card (table discount), valid from and till the given dates, with
 * its values per pack.
 */
public class Discount {
	private int id;
	/**
	 * This id and the two below are ints that read 0 until set, so an unset link looks like id 0.
	 */
	private int supplierId;
	private int discountCardId;
	private int discountCategoryId;
	private String description;
	/**
	 * The validity bounds are kept as raw strings. This class checks neither their format nor that
	 * from comes before till.
	 */
	private String from;
	private String till;
	/**
	 * Stays null until set. setDiscountValues keeps the caller's list reference and does not copy
	 * it.
	 */
	private List<DiscountValue> discountValues;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(int supplierId) {
		this.supplierId = supplierId;
	}

	public int getDiscountCardId() {
		return discountCardId;
	}

	public void setDiscountCardId(int discountCardId) {
		this.discountCardId = discountCardId;
	}

	public int getDiscountCategoryId() {
		return discountCategoryId;
	}

	public void setDiscountCategoryId(int discountCategoryId) {
		this.discountCategoryId = discountCategoryId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTill() {
		return till;
	}

	public void setTill(String till) {
		this.till = till;
	}

	public List<DiscountValue> getDiscountValues() {
		return discountValues;
	}

	public void setDiscountValues(List<DiscountValue> discountValues) {
		this.discountValues = discountValues;
	}
}
