/*
 * Shows each OpenCountry as a row with its name, plus its number formatted through the
 * text_country_code string resource.
 */
package com.solriria.personal.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.work.api.open.model.client.OpenCountry;

import java.util.List;

public class CountryAdapter extends BaseQuickAdapter<OpenCountry, BaseViewHolder> {

    public CountryAdapter(List<OpenCountry> data) {
        super(R.layout.adapter_country, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OpenCountry item) {
        helper.setText(R.id.name, item.getName());
        // The number is only a format argument here; the text_country_code resource decides how
        // the code looks around it.
        helper.setText(R.id.code, getContext().getResources().getString(R.string.text_country_code, item.getNumber()));
    }
}
