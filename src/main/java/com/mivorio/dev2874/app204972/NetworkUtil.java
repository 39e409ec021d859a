/*
 * Static network helpers. resolveUrl turns relative sources into absolute URLs and leaves http,
 * https and rtsp addresses as they are. isUrlReachable sends a HEAD request, and the connectivity
 * checks read the active network from ConnectivityManager.
 */
package com.mivorio.dev2874.app204972;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtil {

    /**
     * A null source or a URISyntaxException gives an empty string, as does a resolved result that
     * URLUtil.isValidUrl rejects. For example, song.mp3 resolved against a base ending in
     * /dir/list.m3u gives the same base with /dir/song.mp3.
     */
    public static String resolveUrl(String source, String resolveAgainst) {
        String result = "";
        if (source == null)
            return result;
        int isRemote = 0;
        // The length tests guard substring, so a source shorter than the prefix is treated as not
        // remote.
        if (source.length() > 4 && "http:".equalsIgnoreCase(source.substring(0, 5)) || source.length() > 5 && "https:".equalsIgnoreCase(source.substring(0, 6)) || source.length() > 4 && "rtsp:".equalsIgnoreCase(source.substring(0, 5)))
            isRemote = 1;
        if(isRemote == 0) {
            try {
                URI baseUri = new URI(resolveAgainst);
                URI uri = new URI(source);
                URI combined = baseUri.resolve(uri);
                if (combined != null)
                {
                    result = combined.toString();

                    if (!URLUtil.isValidUrl(result))
                    {
                        result = "";
                    }
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
                result = "";
            }
        } else {
            result = source;
        }
        return result;
    }

    /**
     * Reports false only for a non-roaming Wi-Fi or Ethernet network. With no active network, a
     * roaming network, or any other network type, it returns the connected state instead. So
     * roaming Wi-Fi counts as mobile while connected, and no active network gives false.
     */
    public static boolean isOnMobileNetwork(Context context)
    {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null || networkInfo.isRoaming())
            return isConnected(context);
        if (networkInfo.getType() != ConnectivityManager.TYPE_ETHERNET && networkInfo.getType() != ConnectivityManager.TYPE_WIFI)
            return isConnected(context);

        return false;
    }

    /**
     * Returns true only when a HEAD request gets HTTP 200. A null or empty url gives false without
     * any request. The call waits for the response, so it blocks for as long as the request takes.
     */
    public static boolean isUrlReachable(String url)
    {
        boolean reachable = false;
        if (url != null && url.length() > 0)
        {
            try {
                URI uri = new URI(url);
                HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
                try
                {
                    connection.setRequestMethod("HEAD");
                    reachable = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                } finally
                {
                    // Disconnects on every path, including when getResponseCode throws.
                    connection.disconnect();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
                reachable = false;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                reachable = false;
            } catch (IOException e) {
                e.printStackTrace();
                reachable = false;
            } catch (IllegalArgumentException | ClassCastException e) {
                // a relative address, or a scheme other than http and https
                e.printStackTrace();
                reachable = false;
            }
        }
        return reachable;
    }

    public static boolean isConnected(Context context)
    {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo != null)
            return networkInfo.isConnected();
        else
            return false;
    }

    /**
     * Requires a non-null context whose CONNECTIVITY_SERVICE is a ConnectivityManager. The result
     * is null when there is no active network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context)
    {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
