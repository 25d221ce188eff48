// Stand-in for the video cache library (not served): downloads one URL into the cache of
// HttpProxyCacheServer, telling that URL's listeners the percent done and 100 at the end.
package com.danikula.videocache;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpProxyCacheServerClients {

    private final String mUrl;
    private final File mCacheFile;
    private final HttpProxyCacheServer mServer;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    HttpProxyCacheServerClients(String url, File cacheFile, HttpProxyCacheServer server) {
        mUrl = url;
        mCacheFile = cacheFile;
        mServer = server;
    }

    /**
     * Blocks until the URL is in the cache: downloads it to a temp file, then renames it into
     * place. Run it off the main thread. An already cached URL only reports 100.
     */
    public synchronized void processRequest() throws IOException {
        if (mCacheFile.exists()) {
            notifyListeners(100);
            return;
        }
        File dir = mCacheFile.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File temp = new File(dir, mCacheFile.getName() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        InputStream in = null;
        OutputStream out = null;
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + mUrl);
            }
            long length = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int reported = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // Every percent from the last one reported is told once, so 1 always comes first;
                // with no length known only 1 is told until the end.
                int percent = length > 0 ? (int) Math.min(99, done * 100 / length) : 1;
                while (reported < percent) {
                    reported++;
                    notifyListeners(reported);
                }
            }
            out.close();
            out = null;
            if (!temp.renameTo(mCacheFile)) {
                throw new IOException("cannot move " + temp + " to " + mCacheFile);
            }
            notifyListeners(100);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
            temp.delete();
        }
    }

    private void notifyListeners(final int percents) {
        for (final CacheListener listener : mServer.getListeners(mUrl)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCacheAvailable(mCacheFile, mUrl, percents);
                }
            });
        }
    }
}
