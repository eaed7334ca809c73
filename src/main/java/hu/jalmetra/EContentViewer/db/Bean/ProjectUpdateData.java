package hu.jalmetra.EContentViewer.db.Bean;

import java.util.Map;

/**
 * The content server's answer to an update check, parsed by Gson (field names = JSON keys).
 * updateable is true when the server has a newer version than the installed one; version is the
 * server's version, size the package size in bytes, updateMessages the message by language code.
 */
public class ProjectUpdateData {
	private int projectId;
	private int version;
	private long size;
	private boolean updateable;
	private Map<String, String> updateMessages;

	public int getVersion() {
		return version;
	}

	public long getSize() {
		return size;
	}

	public boolean isUpdateable() {
		return updateable;
	}

	public Map<String, String> getUpdateMessages() {
		return updateMessages;
	}
}
