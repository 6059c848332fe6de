/*
 * A host for panels: gives panel fragments their switcher and is told when a panel has finished
 * hiding.
 */
package com.obroria.jelly.panel;

import com.obroria.jelly.BaseJellyActivityInterface;

public interface PanelSwitchingActivity extends BaseJellyActivityInterface {
    public PanelFragmentSwitcher getPanelFragmentSwitcher();
    public void didHidePanel(PanelFragment panel);
}
