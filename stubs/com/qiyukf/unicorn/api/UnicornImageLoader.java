// Stand-in for Qiyu customer service (not served): the app's image loader, given to Unicorn.init.
// The chat screen loads the user's avatar (UICustomization.rightAvatar) through it.
package com.qiyukf.unicorn.api;

public interface UnicornImageLoader {
    /**
     * Loads the image at uri (http(s)://, file://, drawable://<id>) at about width x height
     * pixels and answers on the listener.
     */
    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
