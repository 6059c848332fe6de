/*
 * Abstraction over an analytics backend for page views, actions, events, impressions, topics and
 * transactions. Products are passed as EProduct objects built through the tracker's own
 * createProduct, so each backend controls how they are made. The two createProduct overloads
 * differ only in taking the price as text or as a Double.
 */
package com.obroria.hurly.core.analytics;

import java.util.Map;

public interface AnalyticsTracker {
	void trackPageView(String path);

	void trackAction(String category, String action, String label, EProduct product);

	void trackAction(String category, String action, EProduct product);

	void trackImpresion(String name, EProduct product);

	void trackEvent(String category, String action, String label, long value, Map<String, String> productData);

	void trackTopic(String topic);

	void removeTopic(String topic);

	void trackTransaction(String transactionId, String affiliation, String userId, Double revenue, Double tax, Double shipping,
                          String currencyCode, String type, EProduct product);

	EProduct createProduct(String id, String name, String category, String brand, String variant, int size, String price,
                           String currencyCode);

    EProduct createProduct(String id, String name, String category, String brand, String variant, int size, Double price,
                           String currencyCode);

}
