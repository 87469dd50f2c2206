package browser;

/**
 * The image browser moved to another image.
 */
public interface OnPageSelectedListener {
    void onPageSelected(int position);
}
