/*
 * Stand-in for the CDE P2P proxy SDK's service listener (com.letv.pp.listener), which no registry
 * serves.
 */
package com.letv.pp.listener;

public interface OnServiceConnectionListener {
    void onServiceConnected();

    void onServiceDisconnected(int code);
}
