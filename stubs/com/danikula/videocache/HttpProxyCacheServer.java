// Stand-in for the video cache library (not served): a small working download cache instead of a
// local proxy. Files live in <cache dir>/video-cache, named by the MD5 of their URL. getProxyUrl
// gives the cached file as a file:// URI once a download finished, else the URL itself (played
// from the network, not cached); getClients(url).processRequest() downloads it into the cache.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class HttpProxyCacheServer {

    private final File mCacheDir;
    private final Map<String, HttpProxyCacheServerClients> mClients = new HashMap<>();
    private final Map<String, Set<CacheListener>> mListeners = new HashMap<>();
    /**
     * file:// URIs handed out by getProxyUrl, mapped back to their URLs.
     */
    private final Map<String, String> mCachedUris = new HashMap<>();

    public HttpProxyCacheServer(Context context) {
        mCacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public synchronized String getProxyUrl(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            String uri = Uri.fromFile(file).toString();
            mCachedUris.put(uri, url);
            return uri;
        }
        return url;
    }

    public boolean isCached(String url) {
        return url != null && getCacheFile(url).exists();
    }

    /**
     * A listener is kept once per URL and hears every later download of it.
     */
    public synchronized void registerCacheListener(CacheListener listener, String url) {
        Set<CacheListener> listeners = mListeners.get(url);
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
            mListeners.put(url, listeners);
        }
        listeners.add(listener);
    }

    public synchronized void unregisterCacheListener(CacheListener listener) {
        for (Set<CacheListener> listeners : mListeners.values()) {
            listeners.remove(listener);
        }
    }

    /**
     * Takes the URL itself or a URI from getProxyUrl. One clients object per URL, so two callers
     * never download the same URL at once.
     */
    public synchronized HttpProxyCacheServerClients getClients(String url) {
        String original = mCachedUris.containsKey(url) ? mCachedUris.get(url) : url;
        HttpProxyCacheServerClients clients = mClients.get(original);
        if (clients == null) {
            clients = new HttpProxyCacheServerClients(original, getCacheFile(original), this);
            mClients.put(original, clients);
        }
        return clients;
    }

    synchronized Set<CacheListener> getListeners(String url) {
        Set<CacheListener> listeners = mListeners.get(url);
        return listeners != null ? listeners : new CopyOnWriteArraySet<CacheListener>();
    }

    File getCacheFile(String url) {
        return new File(mCacheDir, md5(url));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
