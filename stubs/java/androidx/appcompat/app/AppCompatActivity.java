// Stand-in for AndroidX AppCompatActivity (androidx.appcompat:appcompat), which Maven Central does not serve.
// PictureSelector v2.7.3-rc05's screens (PictureBaseActivity and its subclasses) extend it, and the
// library names them in forResult(int) to build the Intent it starts for a result; loading those
// classes needs this supertype. The screens themselves never run here: a picker's result comes back
// to the app's onActivityResult as the library's result Intent.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
