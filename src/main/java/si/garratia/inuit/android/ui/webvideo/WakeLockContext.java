package si.garratia.inuit.android.ui.webvideo;

import android.Manifest;
import android.content.Context;

/**
 * Context wrapper that hooks the HTML5 video player when the wake lock
 * permission is checked.
 */
public class WakeLockContext extends ActivityRedirectContext {
  /**
   * Creates a instance of the class as a context wrapper.
   *
   * @param base Base context to decorate using this version of the class.
   */
  public WakeLockContext(Context base) {
    super(base);
  }

  /**
   * Implementation of Context.checkCallingOrSelfPermission(). A check of
   * "android.permission.WAKE_LOCK" attaches the patcher to the MediaPlayer.
   */
  @Override
  public int checkCallingOrSelfPermission(String permission) {
    // The WAKE_LOCK check serves only as a moment to hook the player. The permission result still
    // comes unchanged from the base.
    if (permission.equals(Manifest.permission.WAKE_LOCK)) {
      HtmlVideoPatcher.getInstance().attachListeners();
    }

    return super.checkCallingOrSelfPermission(permission);
  }
}
