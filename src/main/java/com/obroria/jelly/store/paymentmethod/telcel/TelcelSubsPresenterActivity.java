package com.obroria.jelly.store.paymentmethod.telcel;

import com.obroria.jelly.BaseJellyActivityInterface;

/**
 * Interface for activity contexts to synchronize operations with the {TelcelSubsPresenter} helper
 * instance.
 */
public interface TelcelSubsPresenterActivity extends BaseJellyActivityInterface {

    TelcelSubsPresenter getSubsPresenter();

}
