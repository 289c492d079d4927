/*
 * Declares the onRefresh and onLoadMore callbacks for a refreshable list.
 */
package com.talnono.listener;

/**
 * 刷新工具_回调
 */
public interface ListViewListener {
    public void onRefresh();
    public void onLoadMore();
}
