/*
 * Callbacks a page object implements for creation, view creation and teardown, start, resume,
 * pause, destroy, and back presses, which return a boolean.
 */
package app.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public interface PageLifecycle {
    void onStart();

    void onCreate(Bundle savedInstanceState);

    void onCreateView(LayoutInflater inflater, ViewGroup container);

    void onDestroyView();

    boolean onBackPressed();

    void onDestroy();

    void onResume();

    void onPause();
}
