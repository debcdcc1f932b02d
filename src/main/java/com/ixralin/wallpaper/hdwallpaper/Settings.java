/*
 * Turns one comma-separated settings line into six whole-number limits, a network name and a unit
 * id, removing spaces from every field. The first six fields are checked with isNumeric before any
 * is parsed, so any bad input leaves every field zero or empty.
 */
package com.ixralin.wallpaper.hdwallpaper;

public class Settings {

	long maxShows;
	long maxClicks;
	long delay;
	long startNum;

	long divisor;
	long maxCount;

	String network;
	String adUnitId;

	// Expects at least eight comma-separated fields; otherwise everything is reset to zero/empty.
	public Settings(String settingsText) {
		String[] arrayText = settingsText.split(",");
		if (arrayText.length > 7) {
			// All six must pass together, so one bad number also discards the network and id. For
			// example, "5, 2" becomes "5" and "2" and passes.
			if (isNumeric(arrayText[0].replace(" ", "")) && isNumeric(arrayText[1].replace(" ", ""))
					&& isNumeric(arrayText[2].replace(" ", ""))
					&& isNumeric(arrayText[3].replace(" ", ""))
					&& isNumeric(arrayText[4].replace(" ", ""))
					&& isNumeric(arrayText[5].replace(" ", ""))) {
				maxShows = Long.parseLong(arrayText[0].replace(" ", ""));
				maxClicks = Long.parseLong(arrayText[1].replace(" ", ""));
				delay = Long.parseLong(arrayText[2].replace(" ", ""));
				startNum = Long.parseLong(arrayText[3].replace(" ", ""));

				divisor = Long.parseLong(arrayText[4].replace(" ", ""));
				// Values below 1, such as 0 or -3, become 1 only on this path; the fallback
				// branches leave divisor at 0.
				if (divisor < 1)
					divisor = 1;

				maxCount = Long.parseLong(arrayText[5].replace(" ", ""));

				// For example, " My Net" becomes "mynet"; any fields after the eighth are ignored.
				network = arrayText[6].replace(" ", "").toLowerCase();
				adUnitId = arrayText[7].replace(" ", "");
			} else {
				maxShows = 0;
				maxClicks = 0;
				delay = 0;
				startNum = 0;

				divisor = 0;
				maxCount = 0;

				network = "";
				adUnitId = "";
			}
		} else {
			maxShows = 0;
			maxClicks = 0;
			delay = 0;
			startNum = 0;

			divisor = 0;
			maxCount = 0;

			network = "";
			adUnitId = "";
		}
	}

	/**
	 * Returns true for anything Long.parseLong accepts, including a leading sign; an empty string
	 * or a value outside the long range returns false.
	 */
	public boolean isNumeric(String sTemp) {
		try {
			Long.parseLong(sTemp);
			return true;
		} catch (NumberFormatException eNFE) {
			return false;
		}
	}
}
