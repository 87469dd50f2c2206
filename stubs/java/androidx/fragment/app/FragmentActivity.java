// Stand-in for AndroidX FragmentActivity (androidx.fragment:fragment), which Maven Central does not
// serve. PictureSelector v2.7.3-rc05 reads Fragment.getActivity() as a FragmentActivity in its
// create(Fragment) path, so the JVM needs the type (an Activity) to verify PictureSelector before
// create(Activity), the path the app uses, can run.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
