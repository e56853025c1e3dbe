package com.adobe.idp.dsc.clientsdk;

import java.util.Properties;

/**
 * Stand-in for LiveCycle's service client factory (the LiveCycle forms server
 * can't be had here). The forms service stand-in works in this process, so
 * the connection properties reach no server.
 */
public class ServiceClientFactory {

	public static ServiceClientFactory createInstance(Properties foConnectionProps) {
		return new ServiceClientFactory();
	}
}
