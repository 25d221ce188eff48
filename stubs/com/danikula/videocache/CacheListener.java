// Stand-in for the video cache library (not served): told how much of a URL is cached. The
// stand-in calls it on the main thread.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
