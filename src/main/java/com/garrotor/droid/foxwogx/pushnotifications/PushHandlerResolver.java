/*
 * Picks a push handler through a chain of resolvers. Each resolver accepts only when the app's
 * push-type string resource equals its type (case ignored) and its own setup check passes. It then
 * builds the handler by reflection from the class name its subclass gives. If it gets no handler,
 * it passes the request to the next resolver linked by setNextResolver. The chain returns null
 * when no resolver produces a handler, so links must be set before resolveHandler is called.
 */
package com.garrotor.droid.foxwogx.pushnotifications;

import androidx.annotation.Nullable;

import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

import java.lang.reflect.Constructor;

abstract class PushHandlerResolver {
    private PushHandlerResolver nextResolver;

    /**
     * Any failure, such as the class being absent, having no no-argument constructor or not being
     * a PushHandler, is logged and gives null rather than throwing.
     */
    private PushHandler instantiateHandler() {
        try {
            Class<?> handlerClass = Class.forName(getHandlerClassName());
            Constructor<?> constructor = handlerClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (PushHandler) constructor.newInstance();
        } catch (Exception e) {
            VerveApplication.getInstance().getLogger().logError("PushValidator-createPushHandler", "Cannot create handler: " + getHandlerClassName());
        }
        return null;
    }

    abstract String getType();

    protected abstract boolean isConfigured();

    protected abstract String getHandlerClassName();

    @Nullable
    private PushHandler createIfAvailable() {
        PushHandler result = null;
        // The cheap type check runs first, so a resolver for another push type never reads its
        // configuration.
        if (matchesType() && isConfigured())
            result = instantiateHandler();
        return result;
    }

    void setNextResolver(PushHandlerResolver nextResolver) {
        this.nextResolver = nextResolver;
    }

    boolean matchesType() {
        return VerveApplication.getInstance().getString(R.string.push_notification_type).equalsIgnoreCase(getType());
    }

    /**
     * Recurses down the chain. The first non-null handler wins, and a resolver that fails to
     * instantiate still falls through to the next one.
     */
    PushHandler resolveHandler() {
        PushHandler pushHandler = createIfAvailable();
        if (pushHandler == null && nextResolver != null)
            pushHandler = nextResolver.resolveHandler();
        return pushHandler;
    }
}
