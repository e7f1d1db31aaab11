/*
 * Binds coupon records to rows. Each row shows a status-dependent background and badge, an expiry
 * date, an optional minimum-spend line and the coupon amount. Views are looked up once per new row
 * and reused through a holder on the row's tag.
 */
package com.quarario.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarario.activity.R;
import com.quarario.bean.FlowerRedBean;
import com.quarario.utils.SystemTime;

import java.util.List;

/**
 * 优惠券（代金券）适配器
 */
public class FlowerRedAdapter extends BaseAdapter {

    private List<FlowerRedBean> mList;
    Context context;

    public FlowerRedAdapter(Context context, List<FlowerRedBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return (mList != null && mList.size() > 0) ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlowerViewHolder holder;
        if (convertView == null) {
            holder = new FlowerViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.flower_adapter, null);
            holder.red_flag = (ImageView) convertView.findViewById(R.id.red_flag);
            holder.red_bg = (LinearLayout) convertView.findViewById(R.id.red_bg);
            holder.red_time = (TextView) convertView.findViewById(R.id.red_time);
            holder.red_discount = (TextView) convertView.findViewById(R.id.red_discount);
            holder.red_price = (TextView) convertView.findViewById(R.id.red_price);
            // Right padding of 0.3 dp converted to pixels with rounding: at density 3, 0.3*3+0.5 =
            // 1.4 gives 1 px; at density 1, 0.8 gives 0 px.
            float scale = context.getResources().getDisplayMetrics().density;
            int padding_0 = (int) (0.3f * scale + 0.5f);
            holder.red_flag.setPadding(0, 0, padding_0, 0);
            convertView.setTag(holder);
        } else {
            holder = (FlowerViewHolder) convertView.getTag();
        }
        FlowerRedBean fb = mList.get(position);
        // A status other than "1", "2" or "3" leaves the background and badge from whatever the
        // recycled row last showed.
        if ("1".equals(fb.getStatus())) { // 可使用
            holder.red_bg.setBackgroundResource(R.drawable.red_no);
            holder.red_flag.setVisibility(View.GONE);
        } else if ("2".equals(fb.getStatus())) { // 已使用
            holder.red_bg.setBackgroundResource(R.drawable.red_use);
            holder.red_flag.setImageResource(R.drawable.hongbao_0);
            holder.red_flag.setVisibility(View.VISIBLE);
        } else if ("3".equals(fb.getStatus())) { // 已过期
            holder.red_bg.setBackgroundResource(R.drawable.red_over);
            holder.red_flag.setImageResource(R.drawable.hongbao_1);
            holder.red_flag.setVisibility(View.VISIBLE);
        }
        // end_time is a string of seconds, multiplied by 1000 for milliseconds before formatting.
        // A null or non-numeric value makes parseLong throw.
        holder.red_time.setText("有效期到:" + SystemTime.getCurrentDateInt(Long.parseLong(fb.getEnd_time()) * 1000));
        // Only term "2" carries a minimum spend, shown as "满" + amount + "元使用". For example,
        // term_price 100 gives "满100元使用".
        if("2".equals(fb.getTerm())){
        	holder.red_price.setVisibility(View.VISIBLE);
        	holder.red_price.setText("满"+fb.getTerm_price()+"元使用");
        }else{
        	holder.red_price.setVisibility(View.GONE);
        }
        
        holder.red_discount.setText("￥" + fb.getPrice());
        return convertView;
    }

    private static class FlowerViewHolder {
        private ImageView red_flag; // 是否使用过
        private LinearLayout red_bg;
        private TextView red_time; // 优惠券使用期限
        private TextView red_discount; // 优惠券金额
        private TextView red_price;
    }
}
