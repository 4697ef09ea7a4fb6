package base;

import android.support.v4.app.FragmentActivity;

/** The app's activity base: a support-library FragmentActivity, for the ViewPager screens. */
public class BaseActivity extends FragmentActivity {
}
