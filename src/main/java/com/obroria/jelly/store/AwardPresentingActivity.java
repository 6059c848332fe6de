/*
 * Activity contract that adds access to the activity's AwardPresenter.
 */
package com.obroria.jelly.store;

import com.obroria.jelly.BaseJellyActivityInterface;

public interface AwardPresentingActivity extends BaseJellyActivityInterface {

    AwardPresenter getAwardPresenter();

}
