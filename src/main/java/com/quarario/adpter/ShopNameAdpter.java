/*
 * Shows one list row per Price entry (supplier name, price, stock) with plus and minus buttons
 * that change how many of that entry are in the cart. getView reuses rows through ViewHolder,
 * fills the text, and takes the displayed count from the static MainActivity.shopCartList by
 * matching both sku and supplier. setLister binds click handlers that change the on-screen number
 * and post Messages to the static handlers of ClassificationFragment and ShoppingCartFragment when
 * those are non-null. The row position is kept as the number view's tag, and each click acts only
 * while that tag still equals the position the listener captured.
 */
package com.quarario.adpter;

import android.content.Context;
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

import com.quarario.activity.MainActivity;
import com.quarario.activity.R;
import com.quarario.bean.Price;
import com.quarario.fragment.ClassificationFragment;
import com.quarario.fragment.ShoppingCartFragment;
import com.quarario.utils.AppUtils;

import java.util.List;

public class ShopNameAdpter extends BaseAdapter {

    private List<Price> mList;
    private Context context;
    private Handler handler;
    /**
     * Index given to the constructor; it is sent to ClassificationFragment.mHandler in a Bundle
     * under the key "index" on every successful plus click.
     */
    private int parentPsition;//父条目

    public ShopNameAdpter(List<Price> mList, Context context, int postion) {
        this.parentPsition = postion;
        this.mList = mList;
        this.context = context;
        this.handler = new Handler();
    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list, so the list view never asks getView for a row when
        // mList is null.
        if (mList != null && mList.size() > 0)
            return mList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is offered; otherwise the cached holder comes back
        // from the tag set on inflation.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.class_shop_adpter, null);
            holder.addImag = (ImageView) convertView.findViewById(R.id.jia);
            holder.subImag = (ImageView) convertView.findViewById(R.id.jian);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.name = (TextView) convertView.findViewById(R.id.shop_name);
            holder.stocks = (TextView) convertView.findViewById(R.id.stocks);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Price price = mList.get(position);
        holder.name.setText(price.getSupplier_name());
        holder.price.setText("￥" + AppUtils.getDouble(price.getPrice()));
        holder.stocks.setText("库存:" + price.getStocks());
        //设置已经选择的数量
        if (MainActivity.shopCartList != null && MainActivity.shopCartList.size() > 0) {
            // Stays true once any cart entry has matched. Example with cart [A, B] and a row
            // matching B: i=0 hides the controls, i=1 shows them with B's count. With a row
            // matching A: i=0 shows them, and i=1 no longer hides them.
            boolean isNUmber = false;
            for (int i = 0; i < MainActivity.shopCartList.size(); i++) {
                // A cart entry counts only when both the sku and the supplier equal this Price's
                // values.
                if (price.getSku() == MainActivity.shopCartList.get(i).getSku_id() && price.getSupplier() == MainActivity.shopCartList.get(i).getSupplier_id()) {
                    holder.subImag.setVisibility(View.VISIBLE);
                    holder.number.setVisibility(View.VISIBLE);
                    isNUmber = true;
                    holder.number.setText(MainActivity.shopCartList.get(i).getNumber() + "");
                }
                if (!isNUmber) {
                    holder.subImag.setVisibility(View.GONE);
                    holder.number.setVisibility(View.GONE);
                    holder.number.setText("0");
                }

            }
        } else {
            // An empty or null cart resets the row to "0" with minus and count hidden, which
            // clears state a recycled row may still carry.
            holder.subImag.setVisibility(View.GONE);
            holder.number.setVisibility(View.GONE);
            holder.number.setText("0");
        }
        // Read back in both click handlers to check that this view still shows this position.
        holder.number.setTag(position);
        // Listeners are rebound on every getView so they capture the current position, price and
        // holder.
        setLister(holder, position, price);
        return convertView;
    }

    /**
     * 给控件添加监听事件
     */
    private void setLister(final ViewHolder holder, final int position, final Price price) {
        holder.addImag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores the click if the number view's tag no longer equals the captured
                // position.
                if (position == (Integer) holder.number.getTag()) {
                    holder.subImag.setVisibility(View.VISIBLE);
                    holder.number.setVisibility(View.VISIBLE);
                    // The quantity lives only in the TextView text; getView and the handlers
                    // always write digits into it, so parseInt can read it.
                    int num = Integer.parseInt(holder.number.getText()
                            .toString());

                    // Raises the count until it reaches stock. Example with stock 3: 0→1→2→3, and
                    // the next click shows the toast instead.
                    if (num != price.getStocks()) {
                        num = num + 1;
                        holder.number.setText(num + "");
                        if (ClassificationFragment.mHandler != null) {

                            //获取控件相对于启动它的父控件Activity的横、纵坐标
                            int[] location = new int[2];
                            // The plus button's window coordinates go out as arg1 and arg2, with
                            // what=1 and obj=1.
                            holder.addImag.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                            int startX = location[0];
                            int startY = location[1];
                            android.os.Message m = new android.os.Message();
                            m.what = 1;
                            m.obj = 1;
                            m.arg1 = startX;
                            m.arg2 = startY;
                            Bundle bundle = new Bundle();
                            bundle.putInt("index", parentPsition);
                            m.setData(bundle);
                            ClassificationFragment.mHandler.sendMessage(m);
                        }
                        if (ShoppingCartFragment.cartHandler != null) {
                            android.os.Message cartM = new android.os.Message();
                            // what=5 carries the Price object and the new quantity in arg1.
                            cartM.what = 5;
                            cartM.obj = price;
                            cartM.arg1 = num;
                            ShoppingCartFragment.cartHandler.sendMessage(cartM);
                        }
                    } else {
                        // Toast text says the most that can be bought is the stock value.
                        Toast.makeText(context,
                                "当前产品最多可购买数量为" + price.getStocks(),
                                Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
        holder.subImag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (position == (Integer) holder.number.getTag()) {

                    int num = Integer.parseInt(holder.number.getText()
                            .toString());
                    // Example: 2 becomes 1 and sends what=5 with count 1; 1 becomes 0, hides the
                    // controls and sends what=4 with sku in arg1 and supplier in arg2.
                    if (num > 0) {
                        num = num - 1;
                        holder.number.setText(num + "");
                        if (ClassificationFragment.mHandler != null) {
                            android.os.Message m = new android.os.Message();
                            m.what = 1;
                            // Minus uses what=1 with obj=-1, zero coordinates and no Bundle,
                            // unlike the plus message.
                            m.obj = -1;
                            m.arg1 = 0;
                            m.arg2 = 0;
                            ClassificationFragment.mHandler.sendMessage(m);
                        }
                        if (num == 0) {
                            holder.subImag.setVisibility(View.GONE);
                            holder.number.setVisibility(View.GONE);
                            if (ShoppingCartFragment.cartHandler != null) {
                                android.os.Message cartM = new android.os.Message();
                                cartM.what = 4;
                                cartM.arg1 = price.getSku();
                                cartM.arg2 = price.getSupplier();
                                ShoppingCartFragment.cartHandler.sendMessage(cartM);
                            }
                        } else {
                            if (ShoppingCartFragment.cartHandler != null) {
                                android.os.Message cartM = new android.os.Message();
                                cartM.what = 5;
                                cartM.obj = price;
                                cartM.arg1 = num;
                                ShoppingCartFragment.cartHandler.sendMessage(cartM);
                            }
                        }
                    } else {
                        // A count already at 0 only hides the controls and sends no messages.
                        holder.subImag.setVisibility(View.GONE);
                        holder.number.setVisibility(View.GONE);
                    }

                }
            }
        });
    }


    /**
     * Holds the six views found once at inflation, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView addImag;
        ImageView subImag;
        TextView name;
        TextView price;
        TextView stocks;
        TextView number;
    }

}
