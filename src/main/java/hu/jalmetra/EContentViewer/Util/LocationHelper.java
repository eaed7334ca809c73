package hu.jalmetra.EContentViewer.Util;

import android.location.Location;
import android.location.LocationManager;

/**
 * Decides whether a new location fix is better than the one held.
 */
public class LocationHelper {

	private static final int TWO_MINUTES = 1000 * 60 * 2;

	private LocationManager locationManager;

	public LocationHelper(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	/**
	 * Any fix beats none. A fix more than two minutes newer wins, one more than two minutes older
	 * loses. Otherwise the more accurate one wins; a newer one of equal accuracy wins; a newer,
	 * less accurate one (by at most 200 m) wins only from the same provider.
	 */
	public boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null)
			return true;

		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer)
			return true;
		if (isSignificantlyOlder)
			return false;

		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

		if (isMoreAccurate)
			return true;
		if (isNewer && !isLessAccurate)
			return true;
		return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
	}

	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null)
			return provider2 == null;
		return provider1.equals(provider2);
	}
}
