/*
 * Static entry points that tie image loads to views through the shared ImageService. Each load
 * looks up the request already attached to the view. It returns that request when the URL matches,
 * and otherwise cancels it and creates a new one. The ImageView variant can also let a ViewBinder
 * configure the new request, and adds a shared displayer as listener. The plain View variant adds
 * no listener. pauseOnScroll pauses the service while a list scrolls and resumes it when the list
 * goes idle.
 */
package si.garratia.inuit.android.cache;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageLoader {
    /**
     * One displayer instance is added as a listener to every request made by the ImageView
     * variant.
     */
    private static ImageCallback defaultDisplayer = new ImageViewRequestHandler();

    public static ImageService getManager(Context context) {
        return ImageService.getInstance(context);
    }

    public static ImageRequest load(View view, String url) {
        BaseService manager = getManager(view.getContext());
        ImageRequest oldRequest = (ImageRequest) manager.findRequest(view);
        if (oldRequest != null) {
            // Loading the same URL into the same view again returns the running request instead of
            // starting another.
            if (oldRequest.getUrl().equals(url)) {
                return oldRequest;
            } else {
                oldRequest.cancel();
            }
        }
        ImageRequest request = (ImageRequest) manager.newRequest(view, url);
        request.setInterruptible(false);
        return request;
    }

    public static ImageRequest load(ImageView view, String url) {
        return load(view, url, null, null);
    }

    public static interface ViewBinder<T> {
        void bind(ImageRequest task, T data);
    }

    public static <T> ImageRequest load(ImageView view, String url, ViewBinder<T> binder, T data) {
        BaseService manager = ImageService.getInstance(view.getContext());

        ImageRequest oldRequest = (ImageRequest) manager.findRequest(view);
        if (oldRequest != null) {
            if (oldRequest.getUrl().equals(url)) {
                return oldRequest;
            } else {
                oldRequest.cancel();
            }
        }

        ImageRequest request = (ImageRequest) manager.newRequest(view, url);
        // The binder sees the request before the displayer is added, so its listeners are added
        // first.
        if (binder != null) {
            binder.bind(request, data);
        }
        request.addListener(defaultDisplayer);
        request.setInterruptible(false);
        return request;
    }

    /**
     * No request is cancelled here. The URL is only passed to the service's focusKey.
     */
    public static void cancel(String url, Context context) {
        ImageService manager = ImageService.getInstance(context);
        manager.focusKey(url);
    }

    public static void pauseOnScroll(AbsListView view) {
        ImageService manager = ImageService.getInstance(view.getContext());
        // This replaces any scroll listener the list already had.
        view.setOnScrollListener(new PauseOnScrollListener(manager));
    }

    private static class PauseOnScrollListener implements OnScrollListener {

        /**
         * Held weakly so the listener does not keep the service reachable. Callbacks do nothing
         * once it is collected.
         */
        private WeakReference<ImageService> manager;

        public PauseOnScrollListener(ImageService manager) {
            this.manager = new WeakReference<ImageService>(manager);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            ImageService manager = this.manager.get();
            if (manager == null) {
                return;
            }

            // Any non-idle state, whether touch scrolling or flinging, pauses the service. Only
            // the idle state resumes it.
            if (scrollState != SCROLL_STATE_IDLE) {
                manager.pause();
            } else {
                manager.resume();
            }
        }

        /**
         * Scroll position is not used; only changes of scroll state matter.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    }
}
