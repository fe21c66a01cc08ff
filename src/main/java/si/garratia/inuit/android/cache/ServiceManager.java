package si.garratia.inuit.android.cache;

import android.content.Context;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible for creating the various service classes.
 * <p>
 * It is implemented as abstract here and can be extended to provide what ever services are needed. Look at {@link
 * ImageServiceManager} and {@link si.garratia.inuit.android.cache.FileServiceManager} for an example.
 *
 * @param <TService>        BaseService<TRequest>
 * @param <TRequestHandler> BaseRequestHandler<TRequest, TResult>
 */
abstract class ServiceManager<TService extends BaseService<?, ?>, TRequestHandler> {

    protected TRequestHandler requestHandler;

    /**
     * List of service instances, together with their context
     */
    protected List<Pair<WeakReference<Context>, TService>> services = new ArrayList<>();

    /**
     * Unregister the given context
     *
     * @param context {@link Context} to unregister
     */
    protected synchronized void unregister(Context context) {
        for (Pair<WeakReference<Context>, TService> entry : services) {
            // Contexts are matched by identity, not equals. Only the first matching entry is
            // cleared.
            if (entry.first.get() == context) {

                // Then we clear
                entry.first.clear();

                break;
            }
        }
        // The cleared reference now looks collected, so this call resets that service and drops
        // it.
        removeCollected();
    }

    /**
     * Get the service associated with the given context.
     * <p>
     * If no service instance is registered, this will return null
     *
     * @param context {@link Context}
     * @return Instance of {@literal TService} or null
     */
    public synchronized TService getService(Context context) {
        // Purging first also stops a null argument from matching an entry whose context has
        // already been collected.
        removeCollected();
        for (Pair<WeakReference<Context>, TService> entry : services) {
            if (entry.first.get() == context) {
                return entry.second;
            }
        }

        return null;
    }

    /**
     * Register the service associated with the context
     *
     * @param context {@link Context}
     * @param service {@link TService}
     */
    public synchronized void register(Context context, TService service) {
        removeCollected();

        // There is no duplicate check. Registering the same context twice adds a second entry, and
        // getService returns the first one.
        services.add(new Pair<WeakReference<Context>, TService>(new WeakReference<>(context), service));
    }

    /**
     * Get the request handler
     *
     * @return {@link BaseRequestHandler}
     */
    public TRequestHandler getRequestHandler() {
        return requestHandler;
    }

    /**
     * Remove the collected services
     * <p>
     * If we have a service instance with an associated context that has been collected, we need to shut down the service
     */
    public synchronized void removeCollected() {
        // An explicit iterator is used so entries can be removed during the walk.
        Iterator<Pair<WeakReference<Context>, TService>> iterator = services.iterator();
        while (iterator.hasNext()) {
            Pair<WeakReference<Context>, TService> entry = iterator.next();

            Context context = entry.first.get();

            if (context == null) {
                // The service is reset before its entry leaves the list, so nothing still
                // registered is ever reset.
                entry.second.reset();
                iterator.remove();
            }
        }
    }

    /**
     * Set the {@literal TRequestHandler}
     * @param handler {@literal TRequestHandler}
     */
    protected void setRequestHandler(TRequestHandler handler) {
        this.requestHandler = handler;
    }
}
