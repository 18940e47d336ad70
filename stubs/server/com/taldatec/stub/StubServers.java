/*
 * Starts the stand-in servers of stubs/ alone (README: mvn -q test-compile exec:java), on 127.0.0.1,
 * at the addresses assets/property.cfg names.
 */
package com.taldatec.stub;

public class StubServers {
	public static void main(String[] args) throws Exception {
		AccountServer.start();
		System.out.println("account server stand-in on http://127.0.0.1:" + AccountServer.PORT + "/");
		PayServer.start();
		System.out.println("pay server stand-in on http://127.0.0.1:" + PayServer.PORT + "/");
	}
}
