// Stand-in for MPAndroidChart 3.1.0's Legend (com.github.mikephil.charting.components), which Maven
// Central does not serve (JitPack only). Only its on/off switch is kept; this stand-in draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
