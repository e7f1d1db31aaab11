/*
 * Shows a single order, identified by the number passed in the intent extra "order_no". onCreate
 * stores that number, and initView binds every view before starting a background GET on
 * "/orders/<no>/" while a progress dialog shows. The thread reports back through the handler. On
 * success the handler parses the JSON into an OrderDetail holding a list of OrderChild goods and
 * passes it to setData, which fills the header, the price rows and the goods list. On a failure
 * the handler closes the dialog and shows a toast. A long press on the order number passes its
 * text to AppUtils.duplicateTxt.
 */
package com.quarario.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.bean.OrderChild;
import com.quarario.bean.OrderDetail;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.utils.AppManager;
import com.quarario.utils.AppUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.NetManager;
import com.quarario.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderdetailActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * ibt_back is bound as a plain TextView and acts as the back control only through onClick.
     */
    private TextView tv_order_number, ibt_back, tv_name, tv_phone, tv_city, tv_area, tv_minute, tv_total_prices, tv_distribution,
            tv_deduction, tv_actual_payment;
    private ImageView tv_accomplish;
    private MyListView myListView;
    /**
     * Set once in onCreate, before initView runs, because _initData builds the request path from
     * it.
     */
    private String order_no;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        // This has to come before initView, since initView starts the request that reads order_no.
        order_no = getIntent().getStringExtra("order_no");
        initView();
        AppManager.getAppManager().addActivity(this);
    }

    public void initView()
    {

        ibt_back = (TextView) findViewById(R.id.ibt_back);

        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        tv_accomplish = (ImageView) findViewById(R.id.tv_accomplish);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_minute = (TextView) findViewById(R.id.tv_minute);
        tv_total_prices = (TextView) findViewById(R.id.tv_total_prices);
        tv_distribution = (TextView) findViewById(R.id.tv_distribution);
        tv_deduction = (TextView) findViewById(R.id.tv_deduction);
        tv_actual_payment = (TextView) findViewById(R.id.tv_actual_payment);
        myListView = (MyListView) findViewById(R.id.goods_listview);

        // The views are bound above before the thread starts, so they are already set when the
        // handler's setData runs on the main thread.
        _initData();

        setListener();
    }

    private void _initData()
    {
        String url = "/orders/" + order_no + "/";

        startProgressDialog(R.string.loading);
        // The handler is expected to receive what 1, -1 or -2 from this thread, and each of those
        // branches closes the dialog started above.
        NetworkConnectGetThread thread = new NetworkConnectGetThread(handler, url, 1);

        thread.start();
    }

    public void setListener()
    {
        ibt_back.setOnClickListener(this);
        tv_order_number.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                AppUtils.duplicateTxt(OrderdetailActivity.this, tv_order_number.getText().toString());
                // Returning false leaves the long press unconsumed, so other long-press handling
                // on this view can still run.
                return false;
            }
        });
    }

    // 1: order detail loaded, -1: request failed, -2: server returned an error message
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // If the reply is null or empty, nothing is parsed and the views stay blank,
                    // but the dialog is still closed below.
                    if (msg.obj != null && !"".equals(msg.obj))
                    {
                        String result = msg.obj.toString();
                        try
                        {
                            // Every getString here throws JSONException if its key is missing. The
                            // whole detail is then dropped, setData never runs, the views stay
                            // unfilled and the data toast is shown.
                            JSONObject object = new JSONObject(result);

                            OrderDetail od = new OrderDetail();
                            od.setAdd_price(object.getString("addon_price"));
                            od.setAddr_city(object.getString("recv_province"));
                            od.setAddr_count(object.getString("recv_city"));
                            od.setAddr_detail(object.getString("recv_address"));
                            od.setDiscount_price(object.getString("discount_price"));
                            od.setName(object.getString("recv_name"));
                            od.setOrder_no(object.getString("order_no"));
                            od.setPhone(object.getString("recv_mobile"));
                            od.setStatus(object.getString("status"));
                            od.setTotal_price(object.getString("payment_price"));
                            od.setMerch_price(object.getString("merch_price"));

                            // getString turns the goods array back into text, and an empty array
                            // comes back as "[]", which skips parsing and leaves the list empty.
                            // Any other value is parsed again as a JSONArray, and if it is not
                            // one, a JSONException sends control to the catch.
                            String goods = object.getString("goods");
                            List<OrderChild> ll = new ArrayList<OrderChild>();
                            if (!"[]".equals(goods))
                            {
                                JSONArray array = new JSONArray(goods);
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject o = array.getJSONObject(i);
                                    OrderChild oc = new OrderChild();
                                    oc.setCurr_price(o.getString("curr_price"));
                                    oc.setMerch_desc(o.getString("merch_desc"));
                                    oc.setMerch_image(o.getString("merch_image"));
                                    oc.setMerch_name(o.getString("merch_name"));
                                    oc.setMerch_qty(o.getString("merch_qty"));
                                    oc.setOrder_no(o.getString("order_no"));
                                    ll.add(oc);
                                }
                            }

                            od.setmList(ll);
                            setData(od);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            AppUtils.toastData(getApplicationContext());
                        }
                    }
                    // Runs after parsing, whether parsing succeeded or failed, so the dialog never
                    // stays open on this path.
                    stopProgressDialog();
                    break;
                case -1:
                    stopProgressDialog();
                    // A failed request is reported as a network problem when there is no
                    // connection, and as a data problem otherwise.
                    if (!NetManager.instance().isNetworkConnected(getApplicationContext()))
                    {
                        AppUtils.toastNet(getApplicationContext());
                    }
                    else
                    {
                        AppUtils.toastData(getApplicationContext());
                    }
                    break;
                case -2:
                    stopProgressDialog();
                    // The error body is read as a JSON object and reduced to a message by
                    // JsonStrTrim. If it cannot be parsed, the error is only logged and no toast
                    // appears.
                    if (msg.obj != null && !"".equals(msg.obj))
                    {
                        try
                        {
                            JSONObject o = new JSONObject(msg.obj.toString());
                            String str = JosnUtils.JsonStrTrim(o);
                            Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    private void setData(OrderDetail od)
    {
        // The status is compared as text, so only the exact string "8" shows the completed mark,
        // and any other value hides it.
        if ("8".equals(od.getStatus()))
        {
            tv_accomplish.setVisibility(View.VISIBLE);

        }
        else
        {
            tv_accomplish.setVisibility(View.GONE);
        }
        tv_order_number.setText(od.getOrder_no());
        tv_name.setText(od.getName());
        tv_phone.setText(od.getPhone());
        tv_city.setText(od.getAddr_city());
        tv_area.setText(od.getAddr_count());
        tv_minute.setText(od.getAddr_detail());
        // The goods, add-on and discount amounts are formatted through AppUtils.getDouble, while
        // the paid amount at the end is shown exactly as the server sent it.
        tv_total_prices.setText("￥" + AppUtils.getDouble(od.getMerch_price()));
        tv_distribution.setText("￥" + AppUtils.getDouble(od.getAdd_price()));
        tv_deduction.setText("-￥" + AppUtils.getDouble(od.getDiscount_price()));
        tv_actual_payment.setText("￥" + od.getTotal_price());
        myListView.setAdapter(new shopListAdpter(od.getmList()));

        TextView tv_num = (TextView) findViewById(R.id.good_num);
        TextView tv_price = (TextView) findViewById(R.id.good_price);
        // The count is the number of goods entries, not the sum of their quantities, so 2 of one
        // item and 1 of another gives 2.
        tv_num.setText("共" + od.getmList().size() + "件商品，合计");
        double price = 0.0d;
        for (OrderChild oc : od.getmList())
        {
            // Both fields must be numeric text for parseDouble. For example, quantities "2" and
            // "1" at prices "3.5" and "10" give 2×3.5 + 1×10 = 17.0.
            price += (Double.parseDouble(oc.getMerch_qty()) * Double.parseDouble(oc.getCurr_price()));
        }

        tv_price.setText("￥" + AppUtils.getDouble(price));

    }

    /**
     * Feeds the order's goods into the list, one row per OrderChild, using rows inflated from
     * goods_list_adpter.
     */
    private class shopListAdpter extends BaseAdapter
    {
        private List<OrderChild> mList;

        public shopListAdpter(List<OrderChild> list)
        {
            mList = list;
        }

        @Override
        public int getCount()
        {
            // A null or empty list both give zero rows, so getView is never asked for a position.
            return mList != null && mList.size() > 0 ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Cache cache;
            // A recycled row reuses the TextViews stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null)
            {
                cache = new Cache();
                convertView = LayoutInflater.from(OrderdetailActivity.this).inflate(R.layout.goods_list_adpter, null);
                cache.desc = (TextView) convertView.findViewById(R.id.desc);
                cache.num = (TextView) convertView.findViewById(R.id.num);
                cache.price = (TextView) convertView.findViewById(R.id.price);
                cache.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(cache);
            }
            else
            {
                cache = (Cache) convertView.getTag();
            }

            OrderChild oc = mList.get(position);

            // A missing description is cleared explicitly, because a recycled row would otherwise
            // keep the previous item's text.
            if (oc.getMerch_desc() != null && !"".equals(oc.getMerch_desc()))
            {
                cache.desc.setText(oc.getMerch_desc());
            }
            else
            {
                cache.desc.setText("");
            }

            // The quantity is shown as sent with an "X" prefix, for example "X2".
            cache.num.setText("X" + oc.getMerch_qty());
            cache.price.setText("￥" + AppUtils.getDouble(oc.getCurr_price()));
            cache.name.setText(oc.getMerch_name());
            return convertView;
        }

        class Cache
        {
            TextView num, desc, price, name;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the back control is handled, and it closes this screen.
        switch (v.getId())
        {
            case R.id.ibt_back:
                finish();
                break;
        }
    }
}
