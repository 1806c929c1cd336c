// Stand-in for the player SDK's domain table (the player is not served): every service domain is
// the setting "sdk.server" (default 127.0.0.1:<stub.port, 8765>), host and port only.
package com.lecloud.sdk.api.domain;

public class DomainConfig {
	public String getDomain(String key) {
		String server = System.getProperty("sdk.server", "http://127.0.0.1:" + System.getProperty("stub.port", "8765"));
		return server.replaceFirst("^[a-z]+://", "");
	}
}
