// Stand-in for Google Analytics' HitBuilders: build a hit as a map of its parameters.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder> {
        protected final Map<String, String> hit = new LinkedHashMap<String, String>();
        private int products;
        private int impressions;

        @SuppressWarnings("unchecked")
        public T addProduct(Product product) {
            hit.putAll(product.build("pr" + (++products)));
            return (T) this;
        }

        /**
         * Each call takes a new list index, so two impressions from one list become il1 and il2,
         * with the product's fields straight after pi (il1piid); Google Analytics puts a list's
         * impressions under one index and numbers each product after pi (il1pi1id).
         */
        @SuppressWarnings("unchecked")
        public T addImpression(Product product, String impressionList) {
            impressions++;
            hit.put("il" + impressions + "nm", impressionList);
            hit.putAll(product.build("il" + impressions + "pi"));
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(ProductAction action) {
            hit.putAll(action.build());
            return (T) this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(hit);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            hit.put("t", "screenview");
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            hit.put("t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            hit.put("t", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("ev", String.valueOf(value));
            return this;
        }
    }
}
