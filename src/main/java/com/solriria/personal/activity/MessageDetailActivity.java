/*
 * Loads one message by the id passed in the intent extra and shows its title, creation time and
 * content. The views are bound in onInitView and filled in onResult when the reply arrives. Phone
 * numbers and URLs that SplitUtil finds in the content become coloured clickable spans. Tapping
 * one that starts with "http" opens it with ACTION_VIEW, and any other is passed to
 * PhoneUtils.dial.
 */
package com.solriria.personal.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solriria.personal.R;
import com.solriria.personal.utils.SplitUtil;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.GetMessageFromIdReq;
import com.work.api.open.model.GetMessageFromIdResp;
import com.work.api.open.model.client.OpenMessage;
import com.work.util.PhoneUtils;
import com.work.util.StringUtils;
import com.work.util.ToastUtil;

import java.util.List;

public class MessageDetailActivity extends BaseActivity {

    /**
     * Bound in onInitView and written only in onResult.
     */
    private TextView mTitle;
    private TextView mDateTime;
    private TextView mContent;

    @Override
    public void onInitView() throws Exception {
        super.onInitView();

        mTitle = findViewById(R.id.title);
        mDateTime = findViewById(R.id.date_time);
        mContent = findViewById(R.id.content);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();

        showProgressLoading();
        GetMessageFromIdReq webReq = new GetMessageFromIdReq();
        // The key is the simple class name, matching what MessageActivity.intentDetail puts in.
        webReq.setId(getIntent().getStringExtra(MessageDetailActivity.class.getSimpleName()));
        Solriria.getSession().getMessageFromId(webReq, this);
    }

    @Override
    public void onResult(RequestWork reqData, ResponseWork resData) throws Exception {
        super.onResult(reqData, resData);

        if (resData.isSuccess()) {
            if (resData instanceof GetMessageFromIdResp) {
                OpenMessage message = ((GetMessageFromIdResp) resData).getData();

                mTitle.setText(message.getTitle());
                mDateTime.setText(message.getGmtCreated());

                String content = message.getContent();
                // The number list becomes the single list of span targets, with the URLs appended
                // to it.
                List<String> tel = SplitUtil.getNumbers(content);
                List<String> urls = SplitUtil.getUrls(content);

                if (urls.size() > 0) {
                    tel.addAll(urls);
                }

                // Spans are built only when something matched; otherwise the content is set as
                // plain text.
                if (tel.size() > 0) {
                    mContent.setText(StringUtils.getClickSpan(content, tel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag holds the matched text; the "http" prefix also covers
                            // "https", so both open in a viewer and everything else is dialled.
                            String clickedText = (String) view.getTag();
                            if (clickedText.startsWith("http")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(clickedText));
                                startActivity(intent);
                            } else {
                                PhoneUtils.dial(MessageDetailActivity.this, (String) view.getTag());
                            }
                        }
                    }, ContextCompat.getColor(this, R.color.color_44A2FF)));

                    // Without LinkMovementMethod the clickable spans would not receive taps.
                    mContent.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    mContent.setText(content);
                }
            }
        } else {
            ToastUtil.warning(this, resData.getMessage());
        }

    }
}
