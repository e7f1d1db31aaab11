/*
 * Shows the user's shopping cart from the server, lets each row's quantity be raised or lowered,
 * totals the cart with a shipping fee, and opens order confirmation. Requests run on background
 * threads that post their replies to a static ShopCartHandler, and each reply is routed by its
 * message code. Code 1 is a cart load, 2 a delete, 3 a quantity update, 7 a reorder, and negative
 * codes are errors or a refresh. The handler, the adapter and MainActivity.shopCartList all share
 * the one cartList, so a reload clears and refills it in place.
 */
package com.quarario.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarario.activity.ConfirmOrderActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.R;
import com.quarario.bean.Price;
import com.quarario.bean.Props;
import com.quarario.bean.ShopCart;
import com.quarario.thread.NetworkConnectDeletThread;
import com.quarario.thread.NetworkConnectGetThread;
import com.quarario.thread.NetworkConnectThread;
import com.quarario.utils.AppUtils;
import com.quarario.utils.JosnUtils;
import com.quarario.utils.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends Fragment {
	private ListView list;
	private TextView price, content_empty;
	private LinearLayout account, layout;
	private LoadingDialog progressDialog;
	private TextView discount;
	/**
	 * Shipping fee sent to the confirm screen: 0 when the total reaches 100, otherwise 10.
	 */
	private double discount_price;
	private List<ShopCart> cartList;
	/**
	 * Static, so it can be reached without a reference to this fragment; each onCreateView
	 * replaces it with a handler bound to the new instance.
	 */
	public static ShopCartHandler cartHandler;
	private ShopCartAdpter adpter;
	private double total_price;
	/**
	 * When true, _init does not show the loading dialog.
	 */
	public boolean shopCart_flag;
	private Button btn_class;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).setTitle("购物车");
		View view = inflater.inflate(R.layout.fragment_shopcart, container, false);
		// Must exist before onViewCreated runs _init, because the first request is handed this
		// handler to post its reply to.
		cartHandler = new ShopCartHandler();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		_init(view);
		layout = (LinearLayout) view.findViewById(R.id.emptyView);
		btn_class = (Button) view.findViewById(R.id.loading);
		content_empty = (TextView) view.findViewById(R.id.text_content);
	}

	/**
	 * Shows the empty layout only when the list is empty. The class button shows only while the
	 * text still holds no_data; a -1 reply replaces that text, so the button stays hidden after a
	 * network error.
	 */
	private void setEmptyView() {
		if (cartList.size() == 0) {
			if (content_empty.getText().toString().contains(getString(R.string.no_data))) {
				btn_class.setVisibility(View.VISIBLE);
			} else {
				btn_class.setVisibility(View.GONE);
			}
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}

		btn_class.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).shopcartIntentClass();
			}
		});
	}

	private void _init(View view) {
		list = (ListView) view.findViewById(R.id.shop_listview);
		price = (TextView) view.findViewById(R.id.total_price);
		discount = (TextView) view.findViewById(R.id.discount);
		account = (LinearLayout) view.findViewById(R.id.balance);
		cartList = new ArrayList<ShopCart>();
		// The handler dismisses this dialog on the first reply of any code.
		if (!shopCart_flag) {
			startProgressDialog(R.string.loading);
		}
		// An "order_no" argument reorders that order first, once: it is taken out of the arguments,
		// so a view made again loads the cart. The reorder callback (code 7) then loads the cart.
		if (getArguments() != null && getArguments().containsKey("order_no")) {
			initAgin(getArguments().getString("order_no"));
			getArguments().remove("order_no");
		} else {
			_initData();
		}
		setLister();
	}

	public void setAginBuy(String order_number) {
		initAgin(order_number);
	}

	private void initAgin(String order_no) {
		// The reply comes back as code 7, which reloads the cart.
		NetworkConnectThread thread = new NetworkConnectThread(cartHandler, "/orders/" + order_no + "/reorder/", "", 7);
		thread.start();
	}

	private void setLister() {
		account.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty cart ignores the click. The confirm screen gets the total, the list and
				// the shipping fee.
				if (cartList.size() != 0) {
					Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
					intent.putExtra("total_price", total_price);
					// The cast holds because cartList is built as an ArrayList in _init.
					intent.putExtra("shop_list", (Serializable) cartList);
					intent.putExtra("discount", discount_price);
					getActivity().startActivity(intent);
				}
			}
		});
	}

	private void _initData() {
		// The reply arrives as code 1 with a JSON array string, and "[]" means an empty cart.
		NetworkConnectGetThread thread = new NetworkConnectGetThread(cartHandler, "/cart/", 1);
		thread.start();
	}

	/**
	 * Sums number × price and the total quantity, for example 3×12.50 + 1×40 = 77.5 with quantity
	 * 4. Below 100 the fee is 10 and the label shows 22.5 still needed. It then publishes the
	 * list, sends code 8 to ClassificationFragment and sets the badge to 4.
	 */
	private void getTotalPrice() {
		MainActivity.shopCartList = cartList;
		total_price = 0;
		int number = 0;
		for (int i = 0; i < cartList.size(); i++) {
			ShopCart cart = cartList.get(i);
			total_price += cart.getNumber() * Double.parseDouble(cart.getPrice());
			number+=cart.getNumber();
		}
		if (total_price >= 100) {
			discount.setText("(免运费)");
			discount_price = 0;
		} else {
			double disc = 100 - total_price;
			discount_price = 10;
			discount.setText("(差￥" + AppUtils.getDouble(disc) + "免运费)");
		}
		price.setText("￥" + AppUtils.getDouble(total_price));
		if (ClassificationFragment.mHandler != null) {
			ClassificationFragment.mHandler.sendEmptyMessage(8);
		}
		((MainActivity) getActivity()).showcartNumber(number);
	}

	/**
	 * Builds a new adapter over the shared cartList on each non-empty load, so later in-place
	 * edits only need notifyDataSetChanged.
	 */
	private void bindList() {
		adpter = new ShopCartAdpter(getActivity(), cartList);
		list.setAdapter(adpter);
		getTotalPrice();
	}

	@SuppressLint("HandlerLeak")
	public class ShopCartHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Each reply resets the empty-view text to no_data first, and case -1 then overwrites
			// it.
			stopProgressDialog();
			content_empty.setText(R.string.no_data);
			switch (msg.what) {
			case 1:
				if (msg.obj != null && !"".equals(msg.obj)) {
					String json = msg.obj.toString();
					try {
						// Cleared before parsing so a reload replaces the entries rather than
						// appending to them.
						cartList.clear();
						if (!"[]".equals(json)) {
							JSONArray arr = new JSONArray(json);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject object = arr.getJSONObject(i);
								ShopCart cart = new ShopCart();
								cart.setDate_created(object.getString("date_created"));
								cart.setId(object.getInt("id"));
								cart.setIs_origin(object.getInt("is_origin"));
								cart.setNumber(object.getInt("number"));
								cart.setPrice(object.getString("price"));
								cart.setSku_id(object.getInt("sku_id"));
								cart.setSku_name(object.getString("sku_name"));
								cart.setSupplier_id(object.getInt("supplier_id"));
								cart.setUser_id(object.getLong("user_id"));
								// Props come as a nested JSON string and are parsed only when it
								// is not "[]".
								String pops = object.getString("props");
								List<Props> props = new ArrayList<Props>();
								if (!"[]".equals(pops)) {
									JSONArray array = new JSONArray(pops);
									for (int j = 0; j < array.length(); j++) {
										JSONObject object2 = array.getJSONObject(j);
										Props props2 = new Props();
										props2.setProp_aliasname(object2.getString("prop_aliasname"));
										props2.setProp_key(object2.getString("prop_key"));
										props2.setProp_name(object2.getString("prop_name"));
										props2.setProp_value(object2.getString("prop_value"));
										props2.setVisible(object2.getBoolean("visible"));
										props.add(props2);
									}
								}
								cart.setList(props);
								cartList.add(cart);
							}
							bindList();
						} else {
							// With an empty cart no adapter is created on a first load, so only an
							// existing adapter is refreshed here.
							if (adpter != null) {
								adpter.notifyDataSetChanged();
								getTotalPrice();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case -1:
				content_empty.setText(R.string.network_text_empty);
				break;
			case 2:
				_initData();
				break;
			case 3:
				// An update reply sets the matching entry's quantity by id. An id not found in the
				// list, such as a newly added item, triggers a full reload instead.
				if (msg.obj != null && !"".equals(msg.obj)) {
					try {
						JSONObject object = new JSONObject(msg.obj.toString());
						int id = object.getInt("id");
						int number = object.getInt("number");
						object.getInt("supplier_id");
						object.getInt("sku_id");
						boolean isNumber = false;
						for (int i = 0; i < cartList.size(); i++) {
							ShopCart cart = cartList.get(i);
							if (cart.getId() == id) {
								isNumber = true;
								cart.setNumber(number);
								getTotalPrice();
								adpter.notifyDataSetChanged();
								break;
							}
						}
						if (!isNumber) {
							_initData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case -2:
				// An error reply reloads the cart so rows changed locally show the server's
				// numbers again, then toasts the message taken from the JSON.
				if (msg.obj != null && !"".equals(msg.obj)) {
					try {
						_initData();
						JSONObject object = new JSONObject(msg.obj.toString());
						String message = JosnUtils.JsonStrTrim(object);
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 4:
				// remove every cart entry matching the given sku and supplier
				int sku_id = msg.arg1;
				int supplier_id = msg.arg2;
				for (int i = 0; i < cartList.size(); i++) {
					ShopCart cart = cartList.get(i);
					if (cart.getSku_id() == sku_id && cart.getSupplier_id() == supplier_id) {
						NetworkConnectDeletThread thread = new NetworkConnectDeletThread(cartHandler, "/cart/" + cart.getId() + "/", 2);
						thread.start();
					}
				}
				break;
			case 5:
				// obj must be a Price and arg1 the quantity. This posts the same body as addOrSub,
				// but takes the location from the Price.
				Price name = (Price) msg.obj;
				Map<String, String> map = new HashMap<String, String>();
				map.put("location", name.getLocation() + "");
				map.put("sku", name.getSku() + "");
				map.put("supplier", name.getSupplier() + "");
				map.put("number", msg.arg1 + "");
				String json = JosnUtils.tojson(map);
				NetworkConnectThread thread = new NetworkConnectThread(cartHandler, "/cart/", json, 3);
				thread.start();
				break;
			case -10:
				((MainActivity) getActivity()).setTitle("购物车");
				// Reloads only when nothing is loaded, so returning to a filled cart keeps the
				// list as it is.
				if (cartList.size() == 0) {
					startProgressDialog(R.string.loading);
					_initData();
				}
				break;
			case 6:
				_initData();
				break;
			case 7:
				// 再次购买 post的回调
				if (msg.obj != null) {
					_initData();
				}
				break;
			default:
				break;
			}
			// Runs after every code, unknown ones included.
			setEmptyView();
		}

	}

	private class ShopCartAdpter extends BaseAdapter {

		private Context context;
		private List<ShopCart> list;

		public ShopCartAdpter(Context context, List<ShopCart> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list instead of throwing.
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			if (convertView == null) {
				viewHodler = new ViewHodler();
				convertView = LayoutInflater.from(context).inflate(R.layout.shopcart_list_adpter, null);
				viewHodler.name = (TextView) convertView.findViewById(R.id.name);
				viewHodler.desc = (TextView) convertView.findViewById(R.id.desc);
				viewHodler.price = (TextView) convertView.findViewById(R.id.price);
				viewHodler.number = (TextView) convertView.findViewById(R.id.number);
				viewHodler.add = (ImageView) convertView.findViewById(R.id.jia);
				viewHodler.sub = (ImageView) convertView.findViewById(R.id.jian);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}

			final ShopCart cart = list.get(position);
			viewHodler.name.setText(cart.getSku_name());
			// A zero quantity hides the minus button and the count until plus is pressed; a reused
			// row shows them again for a nonzero quantity.
			if (cart.getNumber() != 0) {
				viewHodler.number.setText(cart.getNumber() + "");
				viewHodler.sub.setVisibility(View.VISIBLE);
				viewHodler.number.setVisibility(View.VISIBLE);
			} else {
				viewHodler.number.setText("0");
				viewHodler.sub.setVisibility(View.GONE);
				viewHodler.number.setVisibility(View.GONE);
			}
			if (cart.getList() != null && cart.getList().size() > 0) {
				String desc = "";
				// i counts only visible props from 1, and the third visible one starts a new line.
				// With visible props A, B, C and D the text is "A B \nC D ".
				for (int i = 1, j = 0; j < cart.getList().size(); j++) {
					Props props = cart.getList().get(j);
					if (props.isVisible()) {
						if (i == 3) {
							desc += ("\n" + props.getProp_aliasname() + " ");
						} else {
							desc += (props.getProp_aliasname() + " ");
						}
						i++;
					}
				}
				viewHodler.desc.setText(desc);
			} else {
				viewHodler.desc.setText("");
			}
			viewHodler.price.setText("￥" + cart.getPrice());

			// The position tag lets the click listeners check that a recycled row still shows this
			// position before they act.
			viewHodler.number.setTag(position);
			setLister(viewHodler, position, cart);
			return convertView;
		}

		private void setLister(final ViewHodler holder, final int position, final ShopCart cart) {
			holder.add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the count from the TextView, not the model, and shows the new count at
					// once. The model changes only when the code-3 reply arrives.
					if (position == ((Integer) holder.number.getTag()).intValue()) {
						holder.sub.setVisibility(View.VISIBLE);
						holder.number.setVisibility(View.VISIBLE);
						int num = Integer.parseInt(holder.number.getText().toString());
						holder.number.setText((num + 1) + "");
						addOrSub(num + 1, cart);
					}
				}

			});

			holder.sub.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position == ((Integer) holder.number.getTag()).intValue()) {
						int num = Integer.parseInt(holder.number.getText().toString());
						// Going from 1 to 0 deletes the entry, and its code-2 reply reloads the
						// cart, rather than posting a quantity of 0. At 0 the click only hides the
						// controls.
						if (num > 0) {
							holder.number.setText((num - 1) + "");
							if (num - 1 == 0) {
								NetworkConnectDeletThread thread = new NetworkConnectDeletThread(cartHandler, "/cart/" + cart.getId() + "/", 2);
								thread.start();
							} else {
								addOrSub(num - 1, cart);
							}
						} else {
							holder.sub.setVisibility(View.GONE);
							holder.number.setVisibility(View.GONE);
						}
					}
				}
			});
		}

		/**
		 * Posts the new absolute quantity, not a delta, with the location from
		 * MainActivity.cityId. The reply arrives as code 3.
		 */
		private void addOrSub(int number, ShopCart cart) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("location", MainActivity.cityId + "");
			map.put("sku", cart.getSku_id() + "");
			map.put("supplier", cart.getSupplier_id() + "");
			map.put("number", number + "");
			String json = JosnUtils.tojson(map);
			NetworkConnectThread thread = new NetworkConnectThread(cartHandler, "/cart/", json, 3);
			thread.start();
		}

		private class ViewHodler {
			TextView name, desc, price, number;
			ImageView add, sub;
		}
	}

	/**
	 * The title is set only when the dialog is created, so a call while one exists keeps the
	 * earlier message.
	 */
	public void startProgressDialog(int mDlgMsg) {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(getActivity());
			progressDialog.setTitle(mDlgMsg);
		}
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next startProgressDialog builds a fresh dialog with its own message.
			progressDialog = null;
		}
	}
}
