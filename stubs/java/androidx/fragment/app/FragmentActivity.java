// Stand-in for AndroidX FragmentActivity (androidx.fragment:fragment), which Maven Central does not serve.
// PictureSelector v2.7.3-rc05's create(Fragment) path passes Fragment.getActivity() on as an Activity,
// so the JVM's verifier loads this type when the library's PictureSelector class is first used; the
// app always starts the picker from an Activity, so only the type (an Activity) is needed.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
