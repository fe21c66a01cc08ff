package si.garratia.inuit.android.ui.webvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

/**
 * <p>Redirects activity starts and the window service of the WebView to the
 * activity context of its owner session.</p>
 */
public class ActivityRedirectContext extends ContextWrapper {
    /**
     * Reference to the owner so that the Activity can be reached for system
     * services.
     */
    private VideoWebView session;

    /**
     * Creates a instance of the class as a context wrapper.
     *
     * @param base Base context to decorate using this version of the class.
     */
    public ActivityRedirectContext(Context base) {
        // Until setSession is called, services come from the base and activity starts are dropped.
        super(base);
    }

    /**
     * Sets the owner session of the WebView.
     */
    public void setSession(VideoWebView session) {
        this.session = session;
    }

    /**
     * <p>Attempts to return the service from the owner session, and if that
     * fails we fall back to the base implementation.</p>
     * <code>Context.WINDOW_SERVICE</code> is taken from the activity context
     * when available.
     *
     * @param name System service name.
     * @return The system service as defined in context.getSystemService, or
     * null.
     */
    @Override
    public Object getSystemService(String name) {
        // With no session, this behaves like a plain ContextWrapper.
        if (session == null) {
            return super.getSystemService(name);
        }

        // Attempt to fetch service from session.
        Object serviceInstance = session.getSystemService(name);
        // A service the session supplies wins over everything, including the window service.
        if (serviceInstance != null) {
            return serviceInstance;
        }

        // Return activity service for windows.
        if (name.equals(Context.WINDOW_SERVICE)) {
            Context activityContext = resolveActivityContext();
            if (activityContext != null) {
                return activityContext.getSystemService(name);
            }
        }

        return super.getSystemService(name);
    }

    /**
     * Redirects the request to the activity context, if available.
     *
     * @see android.content.Context#startActivities(android.content.Intent[])
     */
    @SuppressLint("NewApi")
    @Override
    public void startActivities(Intent[] intents) {
        // Intents are dropped when there is no activity context. Starts never fall back to the
        // base context.
        Context activityContext = resolveActivityContext();
        if (activityContext != null) {
            activityContext.startActivities(intents);
        }
    }

    /**
     * Redirects the startActivity request to the activity context. Nothing is
     * started if no activity context is available.
     *
     * @param intent Activity intent to start.
     */
    @Override
    public void startActivity(Intent intent) {
        // Intents are dropped when there is no activity context. Starts never fall back to the
        // base context.
        Context activityContext = resolveActivityContext();
        if (activityContext != null) {
            activityContext.startActivity(intent);
        }
    }

    /**
     * Resolves the Activity context, if available.
     *
     * @return Activity context of the session, or null.
     */
    private Context resolveActivityContext() {
        // Returns null when no session is set or the session has no activity context.
        if (session != null) {
            Context activityContext = session.getActivityContext();
            if (activityContext != null) {
                return activityContext;
            }
        }

        return null;
    }

    /**
     * Overload of <code>startActivities</code> with options.
     *
     * @param intents Array of activity intents to start.
     * @param options Activity start options.
     * @see si.garratia.inuit.android.ui.webvideo.ActivityRedirectContext#startActivities(android.content.Intent[])
     */
    @SuppressLint("NewApi")
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Same redirection as startActivities(Intent[]). The options are passed on unchanged.
        Context activityContext = resolveActivityContext();
        if (activityContext != null) {
            activityContext.startActivities(intents, options);
        }
    }

    /**
     * Overload of <code>startActivity</code> with options.
     *
     * @param intent  Activity intent to start.
     * @param options Activity start options.
     * @see si.garratia.inuit.android.ui.webvideo.ActivityRedirectContext#startActivity(android.content.Intent)
     */
    @SuppressLint("NewApi")
    @Override
    public void startActivity(Intent intent, Bundle options) {
        // Same redirection as startActivity(Intent). The options are passed on unchanged.
        Context activityContext = resolveActivityContext();
        if (activityContext != null) {
            activityContext.startActivity(intent, options);
        }
    }
}
