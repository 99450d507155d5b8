/*
 * Plain stand-in for the AdWhirl ad mediation SDK, an ad service that is not rebuilt here: it
 * fetches and shows no ads, and only lets the app's ad code run.
 */
package com.adwhirl;

public class AdWhirlTargeting {

	public enum Gender {
		UNKNOWN, MALE, FEMALE
	}

	/**
	 * These values are never read here; AdWhirl's own class has getters that its adapters read.
	 */
	private static String keywords;
	private static Gender gender = Gender.UNKNOWN;
	private static int age;
	private static boolean testMode;

	public static void setKeywords(String keywords) {
		AdWhirlTargeting.keywords = keywords;
	}

	public static void setGender(Gender gender) {
		AdWhirlTargeting.gender = gender;
	}

	public static void setAge(int age) {
		AdWhirlTargeting.age = age;
	}

	public static void setTestMode(boolean testMode) {
		AdWhirlTargeting.testMode = testMode;
	}
}
