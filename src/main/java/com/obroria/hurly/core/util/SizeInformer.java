package com.obroria.hurly.core.util;

/**
 * Listenable interface for informing listeners when dimensions change.
 */
public interface SizeInformer {

    interface Listener {
        /**
         * Passes the informer itself so one listener can serve several sources.
         */
        void onSizeChanged(SizeInformer sizeInformer, int w, int h);
    }

    public void setSizeInformerListener(Listener listener);
}
