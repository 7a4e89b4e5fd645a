package org.caltetec.android;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URI;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * XML-RPC client of the forum's API; the protocol is Apache XML-RPC's. A struct comes back as a
 * HashMap, an array as Object[], base64 as byte[].
 */
public class XMLRPCClient {
	private final XmlRpcClient client = new XmlRpcClient();

	public XMLRPCClient(URI uri) {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		try {
			// A URI that is not absolute, or whose scheme has no URL handler, fails here and is
			// rethrown unchecked.
			config.setServerURL(uri.toURL());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
		client.setConfig(config);
		// The forum keeps the login in a session cookie, which every later call must send back.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	/**
	 * Returns the result as Apache maps it, such as a HashMap, Object[] or byte[]; a server fault
	 * throws XMLRPCFault, any other failure XMLRPCException.
	 */
	public Object callEx(String method, Object[] params) throws XMLRPCException {
		try {
			return client.execute(method, params);
		} catch (XmlRpcException e) {
			// Apache reports a server's fault as a plain XmlRpcException without a cause; transport
			// and parse failures carry a cause or come as a subclass.
			if (e.getClass() == XmlRpcException.class && e.getCause() == null)
				throw new XMLRPCFault(e.getMessage());
			// Keeps the Apache exception as cause.
			throw new XMLRPCException(e);
		}
	}
}
