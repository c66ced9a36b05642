/*
 * Stand-in for the BT kernel (cn.dolit.DLBT), which can't be had here: its calls succeed and do
 * nothing, except InitAPIKey, a licence check, which always refuses.
 */
package cn.dolit.DLBT;

public class DLL {
    public enum DLBT_ENCRYPT_OPTION { DLBT_ENCRYPT_NONE, DLBT_ENCRYPT_COMPATIBLE, DLBT_ENCRYPT_FULL }

    public enum DLBT_ENCRYPT_LEVEL { DLBT_ENCRYPT_PROTOCOL, DLBT_ENCRYPT_DATA, DLBT_ENCRYPT_ALL }
}
