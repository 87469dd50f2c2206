// Stand-in for AndroidX Fragment (androidx.fragment:fragment), which Maven Central does not serve.
// PictureSelector v2.7.3-rc05 names it in its create(Fragment) overload and in the fragment branch of
// forResult; the app always starts the picker from an Activity, so only the type is needed: with it
// javac can resolve PictureSelector.create(Activity) and the library's classes load.
package androidx.fragment.app;

public class Fragment {
}
