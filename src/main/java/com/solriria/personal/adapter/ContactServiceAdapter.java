/*
 * Lists phone numbers given as plain strings. Each row shows its number, and its call view hands
 * that same string to PhoneUtils.dial with the adapter's context.
 */
package com.solriria.personal.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.work.util.PhoneUtils;

import java.util.List;

public class ContactServiceAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ContactServiceAdapter(List<String> data) {
        super(R.layout.adapter_contact_service, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.number, item);
        // The listener is set again on every bind, so a recycled row always dials the number it
        // now shows.
        helper.getView(R.id.call).setOnClickListener(v -> PhoneUtils.dial(getContext(), item));
    }
}
