/*
 * Binds views for BrowseActivity. The constructor looks up the loading overlay and the debug
 * TextView in the given root view and assigns them to the activity's fields, and unbind clears
 * them again.
 */
package at.nullptr.dlnachannels;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BrowseActivity_ViewBinding implements Unbinder {
  private BrowseActivity target;

  @UiThread
  public BrowseActivity_ViewBinding(BrowseActivity target, View source) {
    this.target = target;

    target.loadingOverlay = Utils.findRequiredView(source, R.id.loading, "field 'loadingOverlay'");
    target.debugView = Utils.findRequiredViewAsType(source, R.id.debug, "field 'debugView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrowseActivity target = this.target;
    // Because target is nulled on the first call, a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingOverlay = null;
    target.debugView = null;
  }
}
