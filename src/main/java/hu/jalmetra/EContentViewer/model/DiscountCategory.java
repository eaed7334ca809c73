package hu.jalmetra.EContentViewer.model;

/**
 * A supplier category (table discount_category). fileId names the category's icon file.
 * Two categories are equal when their ids are, so a selection kept in a list matches the
 * category read again from the database.
 */
public class DiscountCategory {
	private int id;
	private int fileId;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DiscountCategory)) {
			return false;
		}
		return id == ((DiscountCategory) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
