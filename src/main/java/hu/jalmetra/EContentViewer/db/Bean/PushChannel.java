package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A push notification channel of the server (read from its XML list) and whether this device is
 * registered to it. The list is kept in MyPreferences.
 */
public class PushChannel {
	private int id;
	private String name;
	private boolean registered;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
}
