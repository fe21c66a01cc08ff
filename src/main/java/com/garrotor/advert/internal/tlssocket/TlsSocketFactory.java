/*
 * An SSLSocketFactory that hands all socket creation to the default HTTPS factory, or to the
 * platform default when that is null, and then narrows the enabled protocols and cipher suites of
 * each SSLSocket. Every createSocket overload sends its result through configureSocket.
 * configureSocket filters the socket's supported lists rather than its currently enabled ones.
 * When filtering would leave an empty list, that setting on the socket is left as it was. The two
 * cipher-suite getters report the delegate's lists unfiltered.
 */
package com.garrotor.advert.internal.tlssocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the default SSL socket factory and enables all supported TLS protocols and all supported
 * cipher suites except anonymous, null, export, RC4, DES and MD5 ones on every socket it creates.
 */
public class TlsSocketFactory extends SSLSocketFactory {
	/**
	 * Resolved at field initialisation, before the constructor body runs, so the constructor only
	 * has to cover the null case.
	 */
	private SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
	
	public TlsSocketFactory() {
		if(delegate == null) {
			delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();
		}
	}

	private Socket configureSocket(Socket s) {
		// Null and non-SSL sockets are returned unchanged.
		if(s != null && s instanceof SSLSocket) {
			SSLSocket ss = (SSLSocket) s;
			String[] protocols = filterProtocols(ss.getSupportedProtocols());
			// An empty array would enable no protocol at all, so a list made only of SSL entries
			// keeps the socket's own defaults.
			if(protocols.length > 0) {
				ss.setEnabledProtocols(protocols);
			}
			String[] suites = filterCipherSuites(ss.getSupportedCipherSuites());
			if(suites.length > 0) {
				ss.setEnabledCipherSuites(suites);
			}
		}
		return s;
	}

	private static String[] filterProtocols(String[] protocols) {
		List<String> result = new ArrayList<String>();
		if(protocols != null) {
			for(String p : protocols) {
				// Case-insensitive prefix test. For example, SSLv3 and SSLv2Hello are dropped,
				// while TLSv1.2 is kept.
				if(p != null && !p.toUpperCase().startsWith("SSL")) {
					result.add(p);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	private static String[] filterCipherSuites(String[] suites) {
		List<String> result = new ArrayList<String>();
		if(suites != null) {
			for(String c : suites) {
				if(c == null) continue;
				String u = c.toUpperCase();
				// Name-pattern filter. TLS_RSA_WITH_RC4_128_SHA is dropped by _RC4_, and
				// SSL_RSA_EXPORT_WITH_DES40_CBC_SHA by _EXPORT. TLS_RSA_WITH_3DES_EDE_CBC_SHA
				// passes, because "_3DES_" has no underscore directly before the D and so does not
				// contain "_DES_".
				if(u.contains("_NULL_") || u.endsWith("_NULL") || u.contains("_ANON_")
						|| u.contains("_EXPORT") || u.contains("_RC4_") || u.contains("_DES_")
						|| u.contains("DES40") || u.endsWith("_MD5")) {
					continue;
				}
				result.add(c);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an existing socket; autoClose is passed straight to the delegate.
		return configureSocket(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public String[] getDefaultCipherSuites() {
		// These report the delegate's lists, not the filtered ones that configureSocket enables.
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return configureSocket(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return configureSocket(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return configureSocket(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return configureSocket(delegate.createSocket(address, port, localAddress, localPort));
	}
}
