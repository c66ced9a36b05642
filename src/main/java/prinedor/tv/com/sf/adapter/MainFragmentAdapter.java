/*
 * Pager adapter that serves fragments from a list the caller supplies, one page for each element.
 */
package prinedor.tv.com.sf.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import prinedor.tv.com.sf.fragment.FragmentCommon;

/**
 * 首页各栏目的页面
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {
    private List<FragmentCommon> _list = new ArrayList<>();

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Keeps the given list by reference; until this is called, the initial empty list makes
     * getCount return 0.
     */
    public void set_list(List<FragmentCommon> list) {
        _list = list;
    }

    @Override
    public Fragment getItem(int i) {
        // The pager asks only for indices below getCount; the same fragment instance is returned
        // for an index each time.
        return _list.get(i);
    }

    @Override
    public int getCount() {
        return _list.size();
    }
}
