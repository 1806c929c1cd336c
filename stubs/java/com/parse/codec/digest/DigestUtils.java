// Stand-in for the Parse SDK's codec class (not served): the one member the app calls, handed on to commons-codec.
package com.parse.codec.digest;

public class DigestUtils {

	public static String md5Hex(String data) {
		return org.apache.commons.codec.digest.DigestUtils.md5Hex(data);
	}
}
