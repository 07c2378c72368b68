/*
 * Searchable country picker that also remembers the chosen country between sessions. onInitView
 * finds the list and the search box. onInitValue then wires the text watcher, installs an empty
 * CountryAdapter with the caller's click listener and sends the first query. Each text change
 * sends a new ListCountryReq with the trimmed search text, and onResult swaps the adapter data or
 * shows a warning. Separately, getSelectCountry and setSelectCountry keep the selection as JSON in
 * SharedUtils under one key, with a built-in default when nothing is stored.
 */
package com.solriria.personal.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.adapter.CountryAdapter;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.http.network.task.ObjectMapperFactory;
import com.pull.refresh.divider.HorizontalDividerItemDecoration;
import com.work.api.open.Solriria;
import com.work.api.open.model.ListCountryReq;
import com.work.api.open.model.ListCountryResp;
import com.work.api.open.model.client.OpenCountry;
import com.work.util.SharedUtils;
import com.work.util.ToastUtil;

import java.io.IOException;

public class CountryDialog extends BaseDialog implements TextWatcher, OnResultDataListener {
    /**
     * Preference key under which the selected country is stored as JSON.
     */
    private static final String COUNTRY_CODE = "country_code";

    private RecyclerView mRecyclerView;
    private CountryAdapter mAdapter;
    private EditText mSearch;

    /**
     * Held here until onInitValue copies it to the adapter, so setItemClickListener must be called
     * before the dialog initialises.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener;

    /**
     * Cached selection; getSelectCountry overwrites it from storage on every call.
     */
    private OpenCountry mSelectCountry;

    @Override
    public void onInitView() {
        super.onInitView();
        mRecyclerView = findViewById(R.id.recycler_view);
        mSearch = findViewById(R.id.search);
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        mSearch.addTextChangedListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getDialogContext()));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getDialogContext()).colorResId(R.color.background_color).build());
        mAdapter = new CountryAdapter(null);
        mAdapter.setOnItemClickListener(itemClickListener);
        mRecyclerView.setAdapter(mAdapter);
        listCountry();
    }

    /**
     * A blank box sends an empty keyword. The reply arrives later through onResult, because this
     * dialog is the listener.
     */
    private void listCountry() {
        ListCountryReq countryReq = new ListCountryReq();
        countryReq.setKeyword(mSearch.getText().toString().trim());
        Solriria.getSession().listCountry(countryReq, this);
    }

    /**
     * Reads storage first, so a stored country wins over the cached one. If parsing fails, the
     * trace is printed and the previous cache is kept. If nothing is available, it builds a
     * default with number 86 and code CHN.
     */
    public OpenCountry getSelectCountry() {
        String str = SharedUtils.getString(COUNTRY_CODE);
        if (!TextUtils.isEmpty(str)) {
            try {
                mSelectCountry = ObjectMapperFactory.getObjectMapper().json2Model(str, OpenCountry.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(mSelectCountry == null) {
            mSelectCountry = new OpenCountry();
            mSelectCountry.setNumber(String.valueOf(86));
            mSelectCountry.setCode("CHN");
            mSelectCountry.setName("中国");
        }
        return mSelectCountry;
    }

    /**
     * A null selection clears only the cache, not the stored JSON, so the next getSelectCountry
     * call returns the stored country again.
     */
    public void setSelectCountry(OpenCountry selectCountry) {
        mSelectCountry = selectCountry;
        if(selectCountry != null) {
            SharedUtils.putData(COUNTRY_CODE, ObjectMapperFactory.getObjectMapper().model2JsonStr(selectCountry));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * Every change, including each typed character, sends a request. Each reply replaces the list,
     * so whichever reply arrives last is shown.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        listCountry();
    }

    @Override
    public void afterTextChanged(Editable s) {}

    public CountryDialog setItemClickListener(BaseQuickAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }


    @Override
    public void onResult(RequestWork requestWork, ResponseWork responseWork) throws Exception {
        if (responseWork.isSuccess()) {
            if (responseWork instanceof ListCountryResp) {
                mAdapter.setNewData(((ListCountryResp) responseWork).getData());
            }
        } else {
            ToastUtil.warning(getDialogContext(), responseWork.getMessage());
        }
    }

}
