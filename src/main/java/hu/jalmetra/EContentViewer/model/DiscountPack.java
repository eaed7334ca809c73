package hu.jalmetra.EContentViewer.model;

/**
 * A discount pack (card type) with its image (table discount_pack). The server sends the image as
 * a path on the server; after the download it holds the local path of the saved file.
 */
public class DiscountPack {
	private int id;
	private String name;
	private String image;

	public DiscountPack(int id, String name, String image) {
		this.id = id;
		this.name = name;
		this.image = image;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
