/*
 * Pairs one dealer id with one product id, standing for a single product_to_dealer row.
 */
package hu.jalmetra.EContentViewer.model;

/**
 * A row of product_to_dealer: one product sold by one dealer.
 */
public class ProductToDealer {
	private int dealerId;
	private int productId;

	/**
	 * Leaves both ids at 0 for filling through the setters.
	 */
	public ProductToDealer() {
	}

	/**
	 * The dealer id comes first; swapping the arguments links the wrong ids without any error.
	 */
	public ProductToDealer(int dealerId, int productId) {
		this.dealerId = dealerId;
		this.productId = productId;
	}

	public int getDealerId() {
		return dealerId;
	}

	public void setDealerId(int dealerId) {
		this.dealerId = dealerId;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}
}
