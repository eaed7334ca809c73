package hu.jalmetra.EContentViewer.model;

/**
 * A region of the country that suppliers are filed under (table region).
 */
public class Region {
	private int id;
	private String name;

	public Region(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
