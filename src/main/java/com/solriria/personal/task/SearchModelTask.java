/*
 * Runs a search over a held list on a background thread and shows the result in a list adapter.
 * doInBackground passes the list and the first key to the listener's doInBackground; onPostExecute
 * then hands the adapter and the result to the listener's onPostExecute, whose default replaces
 * the adapter's data.
 */
package com.solriria.personal.task;

import android.os.AsyncTask;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.http.network.model.ClientModel;

import java.util.List;

public class SearchModelTask<T extends ClientModel> extends AsyncTask<String, Void, List<T>> {

    private List<T> mData;
    private BaseQuickAdapter<T, BaseViewHolder> mAdapter;
    private OnSearchModelDoInBackgroundListener<T> mOnSearchModelDoInBackgroundListener;

    public SearchModelTask(List<T> mData, BaseQuickAdapter<T, BaseViewHolder> mAdapter, OnSearchModelDoInBackgroundListener<T> onSearchModelDoInBackgroundListener) {
        this.mData = mData;
        this.mAdapter = mAdapter;
        this.mOnSearchModelDoInBackgroundListener = onSearchModelDoInBackgroundListener;
    }

    @Override
    protected List<T> doInBackground(String... keys) {
        // Executing with no arguments searches with an empty key instead of failing on keys[0].
        String key = (keys.length > 0) ? keys[0] : "";
        return mOnSearchModelDoInBackgroundListener.doInBackground(mData, key);
    }

    @Override
    protected void onPostExecute(List<T> list) {
        super.onPostExecute(list);
        if (mOnSearchModelDoInBackgroundListener != null) {
            mOnSearchModelDoInBackgroundListener.onPostExecute(mAdapter, list);
        }
    }

    public static abstract class OnSearchModelDoInBackgroundListener<T extends ClientModel> {

        /**
         * 搜索
         */
        public List<T> doInBackground(List<T> data, String key) {
            // The default yields null, so without an override the adapter is given null data.
            return null;
        }

        /**
         * 搜索结果
         */
        public void onPostExecute(BaseQuickAdapter<T, BaseViewHolder> adapter, List<T> list) {
            adapter.setNewData(list);
        }
    }
}
