package hu.jalmetra.EContentViewer;

/**
 * The enums shared by the activities and the page classes.
 */
public class Enums {

	/**
	 * What a content activity shows. It travels in an Intent as the "PageType" extra (an enum is
	 * Serializable).
	 */
	public enum PageType {
		ptContent,
		ptFavourite,
		ptLastSeen,
		ptProjectList
	}

	/**
	 * The parts a page is built of. PageBase renders them in this order into one HTML document:
	 * head, style, body, the script, and the script run once the page has loaded.
	 */
	public enum PagePartName {
		ptnHead,
		ptnStyle,
		ptnBody,
		ptnScript,
		ptnDeviceReadyScript
	}
}
