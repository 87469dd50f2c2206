// Stand-in for MPAndroidChart 3.1.0's ComponentBase (com.github.mikephil.charting.components), which
// Maven Central does not serve (JitPack only): a chart part that can be switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
