package com.obvavel.telephony.roamapp.util;

public class AppConfig {
	/**
	 * Not final, so it can be reassigned at runtime.
	 */
	public static String BASE_URL = "https://www.app-service.example";

	/**
	 * The 2G box's JSON-RPC URLs (auth, roambox and sys), empty until its gateway is known.
	 */
	public static String boxAuthUrl = "";
	public static String boxRpcUrl = "";
	public static String boxSysUrl = "";
}
