// Stand-in for the Vungle Publisher SDK's AdConfig (no ad is ever played, see VunglePub).
package com.vungle.publisher;

public class AdConfig {

    public void setIncentivized(boolean incentivized) {
    }

    public void setSoundEnabled(boolean soundEnabled) {
    }
}
