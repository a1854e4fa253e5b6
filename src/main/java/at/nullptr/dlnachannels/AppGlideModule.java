/*
 * Declares an empty subclass of Glide's AppGlideModule that adds no configuration of its own.
 */
package at.nullptr.dlnachannels;

public final class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
