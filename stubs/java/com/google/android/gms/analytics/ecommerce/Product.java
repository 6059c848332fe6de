// Stand-in for Google Analytics' ecommerce Product: the fields of one product in a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Product {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public Product setId(String value) {
        fields.put("id", value);
        return this;
    }

    public Product setName(String value) {
        fields.put("nm", value);
        return this;
    }

    public Product setCategory(String value) {
        fields.put("ca", value);
        return this;
    }

    public Product setBrand(String value) {
        fields.put("br", value);
        return this;
    }

    public Product setVariant(String value) {
        fields.put("va", value);
        return this;
    }

    public Product setPosition(int value) {
        fields.put("ps", String.valueOf(value));
        return this;
    }

    public Product setPrice(double value) {
        fields.put("pr", String.valueOf(value));
        return this;
    }

    public Product setQuantity(int value) {
        fields.put("qt", String.valueOf(value));
        return this;
    }

    /** The fields under the given hit prefix, for example "pr1". */
    public Map<String, String> build(String prefix) {
        Map<String, String> hit = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : fields.entrySet()) hit.put(prefix + e.getKey(), e.getValue());
        return hit;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
