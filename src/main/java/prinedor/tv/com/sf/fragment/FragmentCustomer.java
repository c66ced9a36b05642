/*
 * An empty support-library Fragment subclass with no members of its own.
 */
package prinedor.tv.com.sf.fragment;

import android.support.v4.app.Fragment;

public class FragmentCustomer extends Fragment {
}
