package com.ixralin.wallpaper.hdwallpaper;

public class Settings {

	long firstValue;
	long secondValue;
	long thirdValue;
	long fourthValue;

	long fifthValue;
	long sixthValue;

	String lowerName;
	String name;

	// Expects at least eight comma-separated fields; otherwise everything is reset to zero/empty.
	public Settings(String settingsText) {
		// split drops trailing empty fields, so a text ending in an empty eighth field has fewer
		// than eight parts and takes the reset path.
		String[] arrayText = settingsText.split(",");
		if (arrayText.length > 7) {
			if (isNumeric(arrayText[0].replace(" ", "")) && isNumeric(arrayText[1].replace(" ", ""))
					&& isNumeric(arrayText[2].replace(" ", ""))
					&& isNumeric(arrayText[3].replace(" ", ""))
					&& isNumeric(arrayText[4].replace(" ", ""))
					&& isNumeric(arrayText[5].replace(" ", ""))) {
				firstValue = Long.parseLong(arrayText[0].replace(" ", ""));
				secondValue = Long.parseLong(arrayText[1].replace(" ", ""));
				thirdValue = Long.parseLong(arrayText[2].replace(" ", ""));
				fourthValue = Long.parseLong(arrayText[3].replace(" ", ""));

				fifthValue = Long.parseLong(arrayText[4].replace(" ", ""));
				// Parsed values below 1 become 1, e.g. "0" or "-3"; only the reset branches leave
				// it at 0.
				if (fifthValue < 1)
					fifthValue = 1;

				sixthValue = Long.parseLong(arrayText[5].replace(" ", ""));

				// All spaces are removed, not just trimmed: " Sea Side " becomes "seaside".
				lowerName = arrayText[6].replace(" ", "").toLowerCase();
				name = arrayText[7].replace(" ", "");
			} else {
				firstValue = 0;
				secondValue = 0;
				thirdValue = 0;
				fourthValue = 0;

				fifthValue = 0;
				sixthValue = 0;

				lowerName = "";
				name = "";
			}
		} else {
			firstValue = 0;
			secondValue = 0;
			thirdValue = 0;
			fourthValue = 0;

			fifthValue = 0;
			sixthValue = 0;

			lowerName = "";
			name = "";
		}
	}

	/**
	 * Accepts an optional sign; values outside the long range count as non-numeric.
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
