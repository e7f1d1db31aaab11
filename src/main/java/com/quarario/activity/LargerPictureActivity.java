/*
 * Full-screen image pager whose behaviour is chosen by the "type" extra: 0 shows one product image
 * with its goods name, 1 pages through a list of image URLs, and 2 pages through a list whose
 * entries can be deleted. onCreate reads the extras, builds the title bar and the pages, then
 * installs a static handler that closes the screen on message -10 and re-enables the delete button
 * on message 1. In type 2, mImageList and mItems are shrunk together, and the reduced list is
 * handed back through setResult when its length differs from the count read at start.
 */
package com.quarario.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarario.bean.ProductName;
import com.quarario.utils.ImageLoader;
import com.quarario.widget.MyClickImageView;
import com.quarario.widget.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LargerPictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager mViewpager;
    private ImageAdpter adpter;
    private RelativeLayout title_layout;
    private TextView title_name;
    private MyClickImageView titile_delet;
    private List<String> mImageList;
    private ProductName mData;
    private int type;
    private List<View> mItems;
    private int mCurrentIndex = 0;
    /**
     * Number of images received at start, compared with the current list length to decide whether
     * a result must be returned.
     */
    private int size;
    public static Handler handler;

    @SuppressLint("HandlerLeak")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_largerpicture);
        mCurrentIndex = getIntent().getIntExtra("currentIndex", 0);
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            mData = (ProductName) getIntent().getSerializableExtra("data");
        } else {
            // Every type other than 0 needs a string list extra; size is captured here, before any
            // deletion.
            mImageList = getIntent().getStringArrayListExtra("data");
            size = mImageList.size();
        }
        initView();
        initViewPager();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message -10 closes the screen with the custom exit animation, first returning
                // the list when type 2 lost any images; for example, 3 received and 2 left sends
                // the 2.
                if (msg.what == -10) {
                    if (type == 2 && size != mImageList.size()) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("data", (ArrayList<String>) mImageList);
                        setResult(CustomerServiceActivity.activity_result_delet_data, intent);
                    }
                    LargerPictureActivity.this.finish();
                    overridePendingTransition(R.anim.hyperspace_in, R.anim.scale_small);
                } else if (msg.what == 1) {
                    titile_delet.setEnabled(true);
                }
            }
        };
    }

    private void initView() {
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        title_name = (TextView) findViewById(R.id.title_name);
        titile_delet = (MyClickImageView) findViewById(R.id.title_img);
        if (type == 0) {
            title_layout.setVisibility(View.VISIBLE);
            title_name.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            title_layout.setVisibility(View.VISIBLE);
            titile_delet.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds one TouchImageView per image in list order, so page i matches mImageList index i;
     * type 0 yields exactly one page. Type 1 loads through Picasso with a fallback drawable, type
     * 2 through ImageLoader.
     */
    private void initViewPager() {
        mItems = new ArrayList<View>();
        if (type == 0) {
            TouchImageView image = new TouchImageView(this);
            Picasso.with(this).load(mData.getImage()).error(R.drawable.test2).into(image);
            mItems.add(image);
        } else {
            for (int i = 0; i < mImageList.size(); i++) {
                TouchImageView image = new TouchImageView(this);
                if (type == 1) {
                    Picasso.with(this).load(mImageList.get(i)).error(R.drawable.test2).into(image);
                } else if (type == 2) {
                    ImageLoader.getInstance().loadImage(mImageList.get(i), image);
                }
                mItems.add(image);
            }
        }
        mViewpager = (ViewPager) findViewById(R.id.viewpager);
        adpter = new ImageAdpter(mItems, LargerPictureActivity.this);
        mViewpager.setAdapter(adpter);
        // The title bar is bound by hand for the opening page because the page listener is
        // attached only afterwards.
        mViewpager.setCurrentItem(mCurrentIndex);
        bindTitleBar(mCurrentIndex);
        mViewpager.setOnPageChangeListener(this);
    }

    private class ImageAdpter extends PagerAdapter {
        private List<View> viewList;
        private Context context;

        public ImageAdpter(List<View> list, Context context) {
            this.viewList = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // After a deletion the views have shifted, so position may point at another view or
            // past the end; type 2 removes the object the pager supplies instead.
            if (type == 2) {
                ((ViewPager) container).removeView((View) object);
            } else {
                ((ViewPager) container).removeView(viewList.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(viewList.get(position), 0);
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Reporting every page as gone makes notifyDataSetChanged rebuild all pages, which is how
         * a deleted view leaves the pager.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        bindTitleBar(position);
    }

    /**
     * Type 2 replaces the delete button's listener on each page change, so a tap removes the page
     * currently shown.
     */
    private void bindTitleBar(final int index) {
        if (type == 0) {
            title_name.setText(mData.getGoods_name());
        } else if (type == 2) {
            titile_delet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both lists are cut at the same index to keep views and URLs aligned. When
                    // the last image goes, the empty list is returned at once and the screen
                    // closes; otherwise the pager is refreshed and the button stays disabled until
                    // message 1.
                    mImageList.remove(index);
                    mItems.remove(index);
                    if (mImageList.size() == 0) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("data", (ArrayList<String>) mImageList);
                        setResult(CustomerServiceActivity.activity_result_delet_data, intent);
                        finish();
                    } else {
                        adpter.notifyDataSetChanged();
                        titile_delet.setEnabled(false);
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back behaves like message -10: in type 2 a changed list is returned before finishing
        // with the same exit animation.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (type == 2 && size != mImageList.size()) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("data", (ArrayList<String>) mImageList);
                setResult(CustomerServiceActivity.activity_result_delet_data, intent);
            }
            finish();
            overridePendingTransition(R.anim.hyperspace_in, R.anim.scale_small);
        }
        return super.dispatchKeyEvent(event);
    }
}
