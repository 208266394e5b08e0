/*
 * An instance snapshots WifiInfo when constructed, so getSsid reports the network joined at that
 * moment, while the static methods query the system on each call for the DHCP gateway, whether the
 * active network is connected, and whether pingHost answers a ping.
 */
package com.obvavel.telephony.roamapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.io.IOException;

public class WifiHelper {

	private Context context;
	private WifiManager wifiManager;
	private WifiInfo wifiInfo;

	public WifiHelper(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
	}

	/**
	 * 获取当前WIFI的SSID
	 *
	 * @return SSID
	 */
	public String getSsid() {
		if (wifiInfo != null) {
			String ssid = wifiInfo.getSSID();
			if (ssid != null) {
				// Every double quote is stripped, so a quoted SSID "Home" comes back as Home; with
				// no info or SSID the literal string "NULL" is returned.
				return ssid.replace("\"", "");
			}
		}
		return "NULL";
	}

	/**
	 * 读取网关地址
	 *
	 * @return 网关地址IP
	 */
	public static String getGatewayAddress(Context context) {
		String gateway = "0.0.0.0";
		if (context != null) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
			if (dhcpinfo != null) {
				gateway = Formatter.formatIpAddress(dhcpinfo.gateway);
			}
		}
		return gateway;
	}

	/**
	 * 网络是否可用
	 *
	 * @return true 连接 false 断开
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
		if (null != netWorkInfo) {
			// Unlike NetworkUtils.isConnected, the CONNECTED state is not checked separately.
			return netWorkInfo.isConnected();
		} else {
			return false;
		}
	}

	/** The host the reachability check pings; a setting, so a test points it at this machine. */
	public static String pingHost = "223.5.5.5";

	// 判断 Ping
	public static boolean isPingReachable() {
		Runtime runtime = Runtime.getRuntime();
		Process process;
		try {
			// Sends one packet with a one-second deadline; waitFor blocks the calling thread until
			// ping exits, only exit status 0 counts as reachable, and launch or interrupt failures
			// give false.
			String command = "ping -c 1 -w " + 1 + " " + pingHost;
			process = runtime.exec(command);
			int status = process.waitFor();
			if (status == 0) {
				return true;
			} else {
				return false;
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}
}
