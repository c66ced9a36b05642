/*
 * Stand-in for the BT kernel (cn.dolit.DLBT), which can't be had here: its calls succeed and do
 * nothing, except InitAPIKey, a licence check, which always refuses.
 */
package cn.dolit.DLBT;

public enum DLBT_FILE_ALLOCATE_TYPE {
    FILE_ALLOCATE_REVERSED, FILE_ALLOCATE_SPARSE, FILE_ALLOCATE_COMPACT
}
