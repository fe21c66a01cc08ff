package com.garrotor.droid.foxwogx.cache;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Resolves short links (such as a push's "seid") to the address they redirect to, off the main
 * thread; the answer comes back on the main thread. A link that does not redirect resolves to
 * itself.
 */
public class UrlResolver {

	private static final int TIMEOUT_MS = 15000;
	private static final int MAX_REDIRECTS = 5;

	private static UrlResolver instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler( Looper.getMainLooper() );

	public static synchronized UrlResolver getInstance() {
		if ( instance == null ) {
			instance = new UrlResolver();
		}
		return instance;
	}

	/**
	 * @param listener may be null: the link is then resolved and the answer dropped
	 */
	public void resolve( final String shortUrl, final MessageListener listener ) {
		executor.execute( new Runnable() {
			@Override
			public void run() {
				try {
					final String resolved = follow( shortUrl );
					if ( listener != null ) {
						mainHandler.post( new Runnable() {
							@Override
							public void run() {
								listener.onMessage( resolved );
							}
						} );
					}
				}
				catch ( final Exception ex ) {
					if ( listener != null ) {
						mainHandler.post( new Runnable() {
							@Override
							public void run() {
								listener.onError( ex );
							}
						} );
					}
				}
			}
		} );
	}

	private String follow( String address ) throws IOException {
		String current = address;
		for ( int i = 0; i < MAX_REDIRECTS; i++ ) {
			HttpURLConnection connection = (HttpURLConnection)new URL( current ).openConnection();
			try {
				connection.setInstanceFollowRedirects( false );
				connection.setConnectTimeout( TIMEOUT_MS );
				connection.setReadTimeout( TIMEOUT_MS );
				connection.setRequestMethod( "HEAD" );
				int status = connection.getResponseCode();
				String location = connection.getHeaderField( "Location" );
				if ( status >= 300 && status < 400 && location != null ) {
					current = new URL( new URL( current ), location ).toString();
				}
				else if ( status >= 400 ) {
					throw new IOException( "HTTP " + status + " for " + current );
				}
				else {
					return current;
				}
			}
			finally {
				connection.disconnect();
			}
		}
		return current;
	}
}
