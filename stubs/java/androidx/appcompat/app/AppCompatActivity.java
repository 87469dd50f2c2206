// Stand-in for AndroidX AppCompatActivity (androidx.appcompat:appcompat), which Maven Central does
// not serve. PictureSelector v2.7.3-rc05's screens extend it; starting the picker names its
// activity class, so the type must load. The picker's own screens are not run here.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
