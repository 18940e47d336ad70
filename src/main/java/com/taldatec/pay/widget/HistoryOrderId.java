/*
 * Shows the player's charge history in a full-window dialog and loads it page by page from the pay
 * server. onCreate inflates the layout, finds views by tag and starts the first background query,
 * and the load-more view starts further ones. Each query posts the user name, the game id, a
 * paging marker and a Base64 key. The JSESSIONID cookie from the first successful reply is kept in
 * sessionId, so later queries send it back and ask for the next page. Parsed records are appended
 * to one shared list that the adapter displays, so the list and the count label grow with every
 * page.
 */
package com.taldatec.pay.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.common.AppEnvironment;
import com.taldatec.common.Logger;
import com.taldatec.pay.adapter.ListViewAdapter;
import com.taldatec.pay.bean.OrderInfo;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay.utils.Constants;
import com.taldatec.pay.utils.ResourceTool;
import com.lk.sdk.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its UI from a layout looked up by name and wires the views it finds by tag. mActivity
 * supplies the resources and also the context for the key and the adapter.
 */
@SuppressLint("ViewConstructor")
public class HistoryOrderId extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    private ListView mListView;
    private ImageButton mBackButton;
    private TextView mLoadMore;
    private TextView mRecotdAmountTextView;
    /**
     * Holds every record loaded so far. The adapter is given this same list, so records appended
     * here appear once notifyDataSetChanged runs.
     */
    private List<OrderInfo> mOrderInfoBean = new ArrayList<OrderInfo>();
    private ListViewAdapter mListViewAdapter;
    /**
     * Stays empty until a reply carries a JSESSIONID cookie, and while it is empty each query asks
     * for the first page.
     */
    private String sessionId = "";

    public HistoryOrderId(Activity activity) {
        // Resolves the dialog style by name at run time, so the style must exist in the host app's
        // resources.
        super(activity, ResourceTool.getResId(activity, "style", "dialogfullwindowstyle"));
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(ResourceTool.getResId(mActivity, "layout", "lksdk_pay_record_view"), null);
        this.setContentView(view);

        // The bill title view is hidden in this dialog, and the other views are located by their
        // tags.
        view.findViewWithTag("lksdk_pay_title_bill").setVisibility(View.GONE);

        mRecotdAmountTextView = (TextView) view.findViewWithTag("lksdk_history_record_amount");
        mListView = (ListView) view.findViewWithTag("lksdk_history_payrecord_listview");
        mBackButton = (ImageButton) view.findViewWithTag("lksdk_pay_title_back_btn_pre");
        mLoadMore = (TextView) view.findViewWithTag("lksdk_history_charge_record");

        mBackButton.setOnClickListener(this);
        mLoadMore.setOnClickListener(this);
        // The first page is requested as soon as the dialog is created.
        new MyAsyncTask().execute();
    }

    /**
     * doInBackground runs the request off the UI thread and onPostExecute updates the views on it.
     * An AsyncTask instance can run only once, so each page needs a new instance.
     */
    private class MyAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpPost httpPost = null;
            String result = "";
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                String pay_Url = AppEnvironment.getBasePayUrl()
                        + Constants.PAY_RECORD;
                httpPost = new HttpPost(pay_Url);
                // reuse the server session so that paging continues
                if (!sessionId.equals("")) {
                    httpPost.setHeader("Cookie", "JSESSIONID=" + sessionId);
                }

                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(new BasicNameValuePair("method", "query"));
                nameValuePairList.add(new BasicNameValuePair("passportName", TradeInfo.mUserName));
                String appId = TradeInfo.mGameId;
                nameValuePairList.add(new BasicNameValuePair("gameId", appId));
                // Paging rule: the marker is "begin" while no session is known and "next" after
                // that, so the server tracks the position through the session.
                if (TextUtils.isEmpty(sessionId)) {
                    nameValuePairList.add(new BasicNameValuePair("pageIndex", "begin"));
                } else {
                    nameValuePairList.add(new BasicNameValuePair("pageIndex", "next"));
                }

                // The key bytes are derived from the app id and the current time in milliseconds,
                // then Base64-encoded into text for the form.
                byte[] bytes = Utils.orderToken(mActivity, appId,
                                String.valueOf(System.currentTimeMillis()));

                String key = new String(Base64.encodeBase64(bytes));
                nameValuePairList.add(new BasicNameValuePair("key", key));


                HttpEntity entity = new UrlEncodedFormEntity(nameValuePairList, "utf-8");
                httpPost.setEntity(entity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    result = EntityUtils.toString(httpResponse.getEntity());
                    result = URLDecoder.decode(result, "utf-8");
                    // The cookie is captured only while no session is known. Later requests
                    // already send it in the Cookie header.
                    if (TextUtils.isEmpty(sessionId)) {
                        CookieStore mCookieStore = httpClient.getCookieStore();
                        List<Cookie> cookies = mCookieStore.getCookies();
                        for (int i = 0; i < cookies.size(); i++) {
                            if ("JSESSIONID".equals(cookies.get(i).getName())) {
                                sessionId = cookies.get(i).getValue();
                                break;
                            }
                        }
                    }

                    Logger.d("find history record back:" + result);
                    // A reply whose text before the first colon is "0" returns here, and any other
                    // 200 reply also returns the same decoded text below. A non-200 status returns
                    // the initial empty string.
                    if (result.split(":")[0].equals("0")) {
                        return result;
                    }
                }
            } catch (Exception exception) {
                // Any exception yields an empty result, which onPostExecute ignores.
                result = "";
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result leaves the list and the count untouched.
            if (!TextUtils.isEmpty(result)) {

                jsonAnalysis(result);
                // Shows the total of all records loaded so far, not just this page. For example,
                // 10 records from the first page plus 5 from the next shows 15.
                mRecotdAmountTextView.setText(mOrderInfoBean.size() + "");
                setRecyclerView();
            }
        }

        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

    }

    /**
     * Expects an object whose "result" array holds records with charge_money, charge_time,
     * deal_state and charge_detail_id, and appends each one to mOrderInfoBean. On a JSON error it
     * returns null, but records added before the bad one stay in the list.
     */
    private List<OrderInfo> jsonAnalysis(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = (JSONArray) jsonObject.get("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject recordObject = (JSONObject) jsonArray.get(i);
                OrderInfo orderInfoBean = new OrderInfo();
                orderInfoBean.setMoneyAmount(recordObject.getString("charge_money"));
                // Keeps only the text before the first space, so a time written as "day time" is
                // stored as just its day part.
                orderInfoBean.setOrderTime(recordObject.getString("charge_time").split(" ")[0]);
                orderInfoBean.setOrderState(recordObject.getString("deal_state"));
                orderInfoBean.setOrderId(recordObject.getString("charge_detail_id"));
                mOrderInfoBean.add(orderInfoBean);
            }
        } catch (JSONException e) {
            return null;
        }
        return mOrderInfoBean;
    }


    /**
     * Creates the adapter for the first page and afterwards only notifies it, since the adapter
     * already shares mOrderInfoBean.
     */
    private void setRecyclerView() {
        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        } else {
            mListViewAdapter = new ListViewAdapter(mActivity, mOrderInfoBean);
            mListView.setAdapter(mListViewAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by tag, matching the tags used to find the views in onCreate. A load-more tap
        // starts a fresh task, which asks for the next page once a session is known.
        if (v.getTag().equals("lksdk_pay_title_back_btn_pre")) {
            dismiss();
        } else if (v.getTag().equals("lksdk_history_charge_record")) {
            new MyAsyncTask().execute();
        }
    }

}
