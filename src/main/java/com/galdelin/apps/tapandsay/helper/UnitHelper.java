package com.galdelin.apps.tapandsay.helper;

public class UnitHelper {
	/**
	 * Byte counts as short text: with si, steps of 1000 ("1.5 kB"), else steps of 1024
	 * ("1.5 KiB").
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " B";
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), prefix);
	}
}
