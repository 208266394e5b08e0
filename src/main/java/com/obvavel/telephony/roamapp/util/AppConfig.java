package com.obvavel.telephony.roamapp.util;

public class AppConfig {
	/**
	 * Not final, so it can be reassigned at runtime.
	 */
	public static String BASE_URL = "https://www.app-service.example";

	/**
	 * Shared mutable session values, empty until assigned.
	 */
	public static String accountName = "";
	public static String userToken = "";
	public static String sessionId = "";
}
