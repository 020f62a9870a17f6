/*
 * Shows wallpapers in a pull-to-refresh grid, filling it first from the local database and then
 * from the network. onCreateView binds the views before initData starts a background read, and
 * that read's result reaches the main thread through the handler. An empty cache switches to the
 * error or loading panel through setViewSatus, which fetches fresh data when online. Both pull
 * gestures and the retry button go through getData, which merges server results into the one list
 * the adapter displays. onDestroy writes that list back to the database on a new thread.
 */
package com.pelmedex.impression.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmedex.impression.R;
import com.pelmedex.impression.activity.WallpaperPriview;
import com.pelmedex.impression.adapter.WallPaperListAdapter;
import com.pelmedex.impression.manager.DbManager;
import com.pelmedex.impression.manager.ImpressionManager;
import com.pelmedex.impression.model.WallpaperModel;
import com.pelmedex.impression.net.BaseManager;
import com.pelmedex.impression.ui.pulltorefresh.PullToRefreshBase;
import com.pelmedex.impression.ui.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class WallPaperFragment extends BaseFragment {
	private PullToRefreshGridView gv_wp;
	private WallPaperListAdapter wallPaperListAdapter;
	private List<WallpaperModel> wallpaperModelList = new ArrayList<WallpaperModel>();
	private DbManager dbManager;
	private View view;
	private RelativeLayout main_err_net;
	private ImageView iv_refresh_bt;
	private LinearLayout ll_loading_data;
	private ImageView iv_loading_image;
	private AnimationDrawable animationDrawable;

	// Receives the cached wallpapers loaded from the database
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages with other codes, or with a null list, are ignored, so a failed read leaves
			// the grid as it was.
			if (msg.what == 0 && msg.obj != null) {
				List<WallpaperModel> wallpapers = (List<WallpaperModel>) msg.obj;
				// An empty cache means there is nothing to show yet, so the placeholder panel
				// takes over and starts a network load.
				if (wallpapers.size() == 0) {
					setViewSatus();
				} else {
					// The adapter holds this same list instance, so appending and then notifying
					// is enough to refresh the grid.
					wallpaperModelList.addAll(wallpapers);
					gv_wp.setVisibility(View.VISIBLE);
					wallPaperListAdapter.notifyDataSetChanged();
				}
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_wallpaper, container, false);

		// initView must run first, because the handler and getData use gv_wp and the adapter it
		// creates.
		initView();
		initData();
		return view;
	}

	public void initData() {
		dbManager = DbManager.getInstance();
		dbManager.initDb(getActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The database read runs off the main thread, and only the handler touches views.
				List<WallpaperModel> wallpapers = dbManager.getAllWallpapers();
				Message msg = new Message();
				msg.what = 0;
				msg.obj = wallpapers;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void getData(final Boolean isNew, String time) {
		// When offline, the refresh spinner must still be stopped, or the grid stays in its
		// refreshing state.
		if (!m_is_net_active) {
			gv_wp.onRefreshComplete();
			setMsgLayout("加载失败，请检查网络连接");
		} else {
			ImpressionManager.getInstance().getWallPaperList(getActivity(),
					new BaseManager.DataCallback<List<WallpaperModel>>() {
						@Override
						public void processData(List<WallpaperModel> result,
								boolean success) {
							// These run on every callback, whether it succeeds or not, so the
							// loading panel and spinner always close.
							gv_wp.setVisibility(View.VISIBLE);
							ll_loading_data.setVisibility(View.GONE);
							gv_wp.onRefreshComplete();
							if (success) {
								if (result != null) {
									if (isNew) {
										// Compares the creation times of the first items. If the
										// newest server item matches the newest one shown, the
										// list is left untouched and a message is shown instead of
										// reloading the same data.
										if (wallpaperModelList.size() > 0 && result.size() > 0) {
											if (result
													.get(0)
													.getCreat_time()
													.equals(wallpaperModelList
															.get(0)
															.getCreat_time())) {
												setMsgLayout("暂无更新");
												return;
											}
										}
										// A pull-down replaces the whole list, while a pull-up
										// appends the page that follows the time passed in.
										wallpaperModelList.clear();
									} else {
										// An empty page on pull-up means the end of the data was
										// reached.
										if (result.size() <= 0) {
											setMsgLayout("没有更多了");
											return;
										}
									}
									wallpaperModelList.addAll(result);
									wallPaperListAdapter.notifyDataSetChanged();
								}
							}
						}
					}, isNew, time);
		}
	}

	public void initView() {
		gv_wp = (PullToRefreshGridView) view.findViewById(R.id.gv_wp);
		gv_wp.setScrollingWhileRefreshingEnabled(true);
		gv_wp.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				getData(true, null);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-up pages by the creation time of the last shown item; with 20 items it
				// passes the time of item 19. An empty list has no such anchor, so it does a fresh
				// load instead.
				if (wallpaperModelList.size() > 0) {
					getData(
							false,
							wallpaperModelList.get(wallpaperModelList.size() - 1)
									.getCreat_time());
				} else {
					getData(true, null);
				}
			}
		});
		wallPaperListAdapter = new WallPaperListAdapter(getActivity(),
				wallpaperModelList);
		gv_wp.setAdapter(wallPaperListAdapter);
		gv_wp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WallpaperPriview.class);
				// The position indexes the same list the adapter shows, so it picks the tapped
				// wallpaper.
				intent.putExtra("wallpaperModel", wallpaperModelList.get(position));
				startActivity(intent);
			}
		});
		main_err_net = (RelativeLayout) view.findViewById(R.id.main_err_net);
		iv_refresh_bt = (ImageView) view.findViewById(R.id.iv_refresh_bt);
		ll_loading_data = (LinearLayout) view
				.findViewById(R.id.ll_loading_data);
		iv_loading_image = (ImageView) view.findViewById(R.id.iv_loading_image);
		iv_refresh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_is_net_active) {
					main_err_net.setVisibility(View.GONE);
					ll_loading_data.setVisibility(View.VISIBLE);
					animationDrawable = (AnimationDrawable) iv_loading_image
							.getDrawable();
					// The loading animation starts and the data request goes out only after a
					// two-second delay.
					ll_loading_data.postDelayed(new Runnable() {

						@Override
						public void run() {
							animationDrawable.start();
							getData(true, null);
						}
					}, 2000);
				}
			}
		});
	}

	public void setViewSatus() {
		gv_wp.setVisibility(View.INVISIBLE);
		// Offline shows the network error panel with its retry button. Online shows the loading
		// animation and requests fresh data two seconds later.
		if (!m_is_net_active) {
			main_err_net.setVisibility(View.VISIBLE);
			iv_loading_image.setVisibility(View.GONE);
		} else if (m_is_net_active) {
			main_err_net.setVisibility(View.GONE);
			ll_loading_data.setVisibility(View.VISIBLE);
			animationDrawable = (AnimationDrawable) iv_loading_image
					.getDrawable();
			animationDrawable.start();
			ll_loading_data.postDelayed(new Runnable() {

				@Override
				public void run() {
					getData(true, null);
				}
			}, 2000);
		}
	}

	@Override
	protected void Onclear() {
		// The adapter is created in initView, so it is null if the view was never built.
		if (wallPaperListAdapter != null) {
			wallPaperListAdapter.notifyDataSetChanged();
		}
		super.Onclear();
	}

	@Override
	public void onDestroy() {
		if (dbManager != null) {
			// The current list is saved on a background thread so the database write does not
			// block the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					dbManager.addWallpapers(wallpaperModelList);
				}
			}).start();
		}
		super.onDestroy();
	}
}
