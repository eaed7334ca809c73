package hu.jalmetra.EContentViewer.model;

/**
 * A city where a card has suppliers (table discount_city, keyed by name).
 */
public class DiscountCity {
	private String name;
	private int cardId;

	public DiscountCity(String name, int cardId) {
		this.name = name;
		this.cardId = cardId;
	}

	public String getName() {
		return name;
	}

	public int getCardId() {
		return cardId;
	}
}
