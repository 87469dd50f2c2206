// Stand-in for MPAndroidChart 3.1.0's Description (com.github.mikephil.charting.components), which
// Maven Central does not serve (JitPack only). Only its on/off switch is kept; this stand-in draws no
// description text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
