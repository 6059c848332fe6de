package com.obroria.jelly.premium;

import com.obroria.jelly.store.paymentmethod.googleplay.GooglePlayPaymentMethod;

/**
 * Common contract for period-priced store items: compute, read, set and copy a per-day price.
 */
public interface PeriodPriceInterface {
    void calculateDaysAndPrice(GooglePlayPaymentMethod googlePlayPaymentMethod);
    double getPricePerDay();
    PeriodPriceInterface copyObject();
    void setPricePerDay(double pricePerDay);

}
