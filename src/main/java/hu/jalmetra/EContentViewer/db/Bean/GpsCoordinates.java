package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A point on the map (table gps_coordinates): the place of a content, its title, description,
 * note and marker category. The map screen also fills these from suppliers.
 */
public class GpsCoordinates {
	private int contentId;
	private String lang;
	private double gpsLat;
	private double gpsLng;
	private String title;
	private String description;
	private int gpsCategoryId;
	private String note;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public double getGpsLat() {
		return gpsLat;
	}

	public void setGpsLat(double gpsLat) {
		this.gpsLat = gpsLat;
	}

	public double getGpsLng() {
		return gpsLng;
	}

	public void setGpsLng(double gpsLng) {
		this.gpsLng = gpsLng;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getGpsCategoryId() {
		return gpsCategoryId;
	}

	public void setGpsCategoryId(int gpsCategoryId) {
		this.gpsCategoryId = gpsCategoryId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
