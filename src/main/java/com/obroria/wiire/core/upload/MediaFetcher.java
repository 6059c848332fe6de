package com.obroria.wiire.core.upload;

/**
 * fetchMediaURL reports through Listener by id; getMediaURL returns a URL synchronously.
 */
public interface MediaFetcher {
    void fetchMediaURL(String ids, Listener listener);
    String getMediaURL(String id);

    public interface Listener  {
        void mediaURLFetched(String id);
    }
}
