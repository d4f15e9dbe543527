package com.evletix.sdk.mm;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * 不跟随重定向，调用者自己读取 Location
 */
@SuppressWarnings("deprecation")
public class AppooleRedirectHandler implements org.apache.http.client.RedirectHandler {
	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		// Returning false leaves 3xx responses to the caller, so getLocationURI is not consulted.
		return false;
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) {
		return null;
	}
}
