package com.obroria.wiire.core.upload;

/**
 * fetchMediaURL reports the URL of an id through Listener; getMediaURL returns a URL synchronously.
 */
public interface MediaFetcher {
    void fetchMediaURL(String id, Listener listener);
    String getMediaURL(String id);

    public interface Listener  {
        void mediaURLFetched(String mediaURL);
    }
}
