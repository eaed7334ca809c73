package hu.jalmetra.EContentViewer.model;

/**
 * A discount card (table discount_card). The discount server's groups are card ids.
 */
public class DiscountCard {
	private int id;
	private String name;
	private String description;
	private String imageUrl;

	public DiscountCard(int id, String name, String description, String imageUrl) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.imageUrl = imageUrl;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
