/*
 * Tracks keyboard or remote focus over a grid of views whose rows can differ in length, and fires
 * focus and select callbacks on views it gets from FocusHelperInterface by column x and row y.
 * _map_control holds the column count of each row and _index_focus the last column focused in that
 * row. Both arrays must stay the same length, so addRows and removeRow resize them together.
 * nextView checks a move and records it; nextFocus adds fireFocus on the new view. The view that
 * had focus gets fireUnFocus through the _focus_list queue.
 */
package prinedor.tv.com.sf.common;

import java.util.ArrayList;
import java.util.List;

import prinedor.tv.com.sf.inf.FocusHelperInterface;
import prinedor.tv.com.sf.inf.OnSelectFireInterface;

public class FocusHelper {

    public static final int _focus_index_prv = 0;
    public static final int _focus_index_cur = 1;

    /**
     * Holds the previous and current positions, indexed by _focus_index_prv and _focus_index_cur.
     * Both start at (0,0), so getPrvView and getCurView point at the top-left view before any
     * move.
     */
    private FocusObj[] _next_focus = new FocusObj[] { new FocusObj(0, 0),
            new FocusObj(0, 0) };

    private List<FocusObj> _focus_list = new ArrayList<>();

    public FocusHelperInterface _fhi;

    /**
     * _map_control[y] is the number of columns in row y, and _index_focus[y] is the column last
     * focused in that row, starting at 0.
     */
    private int[] _index_focus,_map_control;

    public FocusHelper(int[] map, FocusHelperInterface fhi) {
        _map_control = map;
        _index_focus=new int[map.length];
        _fhi = fhi;
    }

    /**
     * Appends one row with newRows columns and a remembered column of 0, keeping both arrays the
     * same length.
     */
    public void addRows(int newRows)
    {
        int[] arr,arr1;
        arr = new int[_map_control.length + 1];
        System.arraycopy(_map_control, 0, arr, 0, _map_control.length);
        arr[_map_control.length] = newRows;
        _map_control = arr;

        arr1 = new int[_index_focus.length + 1];
        System.arraycopy(_index_focus, 0, arr1, 0, _index_focus.length);
        arr1[_index_focus.length] = 0;
        _index_focus = arr1;
    }

    // 删除行
    // 从第几行开始，及删除的总数量
    public void removeRow(int startRow,int numRow)
    {
        if(startRow<0 || startRow>=_map_control.length)
            return;
        // endRow is inclusive: with 5 rows, startRow 1 and numRow 2 give endRow 2, and the copy
        // below keeps rows 0, 3 and 4. A range running past the last row is rejected whole, and
        // nothing is removed.
        int endRow = (startRow + numRow) - 1;
        if(numRow<1)
            return ;
        if(endRow>=_map_control.length)
            return;

        int[] arr,arr1;
        arr = new int[_map_control.length - numRow];
        arr1 = new int[_index_focus.length - numRow];
        for (int x = 0,y = 0 ; x < _map_control.length;x++)
        {
            if(x<startRow || x>endRow) {// 跳过要删除的行
                arr[y] = _map_control[x];
                arr1[y] = _index_focus[x];
                y++;
            }
        }
        _map_control = arr;
        _index_focus = arr1;
    }

    /**
     * Returns null and leaves all state unchanged when y is not a row or x is not less than that
     * row's column count. For example, with map {5,3}, nextView(3,1) is null. Otherwise the
     * current position becomes the previous one, and the new one is remembered for its row.
     */
    public FocusObj nextView(int x, int y) {
        if (_map_control.length <= y || y < 0) {
            return null;
        }

        // 横排超出最大数量
        if (_map_control[y] <= x || x < 0) {
            return null;
        }

        FocusObj o = new FocusObj(x, y);
        _next_focus[_focus_index_prv] = _next_focus[_focus_index_cur];
        _next_focus[_focus_index_cur] = o;

        _index_focus[o.getY()] = o.getX();

        // Unfocuses whatever is still queued, normally the last view moved to, before the new
        // position is queued. The list therefore holds at most one entry after each move.
        clearFocus();

        // 将焦点入栈等待出战
        _focus_list.add(o);

        return o;

    }

    public void clearFocus() {
        while (_focus_list.size() > 0) {
            FocusObj o = _focus_list.get(0);
            if (o != null) {
                OnSelectFireInterface ofi = _fhi.getView(o.getX(), o.getY());
                if (ofi != null) {
                    try {
                        ofi.fireUnFocus();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            _focus_list.remove(0);
        }
    }

    // 重新设置当前行的最大值
    public void refreshMap(int mapValue,int y)
    {
        _map_control[y] = mapValue;
    }

    // 设置行的当前view的列位置
    public void setViewRow(int indexRow , int viewRow)
    {
        _index_focus[indexRow] = viewRow;
    }

    // 返回行的当前view的列位置
    public int getViewRow(int indexRow)
    {
        // Out-of-range rows are clamped: a negative row gives 0, and a row past the end returns
        // the last row's index instead of a stored column.
        if(indexRow<0)
            return 0;
        if(indexRow>=_map_control.length)
            return _map_control.length-1;
        return _index_focus[indexRow];
    }

    public int getRowCount(int indexRow)
    {
        if(_map_control.length<=indexRow)
            return 0;
        else
        return _map_control[indexRow];
    }

    // 当前焦点
    public FocusObj getCurIndex() {
        return _next_focus[_focus_index_cur];
    }

    // 上一层焦点
    public FocusObj getPrvIndex() {
        return _next_focus[_focus_index_prv];
    }

    public int getRows()
    {
        return _map_control.length;
    }

    public OnSelectFireInterface getCurView() {
        FocusObj o = getCurIndex();
        return _fhi.getView(o.getX(), o.getY());
    }

    public OnSelectFireInterface getPrvView()
    {
        FocusObj o = getPrvIndex();
        return _fhi.getView(o.getX(), o.getY());
    }

    public void curFocus()
    {
        OnSelectFireInterface ofi = getCurView();
        if(ofi !=null)
        {
            try
            {
                ofi.fireFocus();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * fireFocus runs only when the move was accepted; a rejected move leaves the old view focused.
     */
    public FocusObj nextFocus(int x,int y)
    {
        FocusObj o = nextView(x,y);
        if(o != null)
        {
            curFocus();
        }
        return o;
    }

    public void setUnSelect(int x,int y)
    {
        OnSelectFireInterface ofi = _fhi.getView(x,y);
        if(ofi!= null)
        {
            ofi.fireUnSelect();
        }
    }

    public void setSelect(int x,int y)
    {
        OnSelectFireInterface ofi = _fhi.getView(x,y);
        if(ofi!= null)
        {
            ofi.fireSelect();
        }
    }

    public class FocusObj {
        private int x, y;

        public FocusObj(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

}
