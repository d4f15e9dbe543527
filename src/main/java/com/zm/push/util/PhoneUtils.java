package com.zm.push.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备的网络信息，取不到时为空串
 */
public class PhoneUtils {
	private Context mCtx;

	private PhoneUtils(Context ctx) {
		mCtx = ctx;
	}

	public static PhoneUtils getInfo(Context ctx) {
		return new PhoneUtils(ctx);
	}

	public String getMacAddress() {
		try {
			// Any failure gives an empty string, such as a missing WiFi service.
			WifiManager wifi = (WifiManager) mCtx.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface order. IPv6 addresses are
			// skipped.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
