/*
 * Shows a sticker group's details and lets the user download it. The group comes from the
 * launching intent, either whole or as a bare id, and a detail request fills a banner pager with
 * page dots, a grid of sticker images and the text fields. The download button takes one of three
 * states: finished when the id is among the local sets, attached to a download the manager already
 * holds, or ready to start one with the detail's image URLs. One listener drives the progress bar
 * and the button, and onDestroy detaches it.
 */
package com.pelmedex.impression.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmedex.impression.R;
import com.pelmedex.impression.adapter.StickerDetailGridViewAdapter;
import com.pelmedex.impression.adapter.ViewPagerAdapter;
import com.pelmedex.impression.manager.StickerGroupManager;
import com.pelmedex.impression.manager.StickerImageDownLoadManger;
import com.pelmedex.impression.model.BannerModel;
import com.pelmedex.impression.model.MyStickerGroup;
import com.pelmedex.impression.model.StickerDetailModel;
import com.pelmedex.impression.model.StickerGroupModel;
import com.pelmedex.impression.net.BaseManager;
import com.pelmedex.impression.net.NetUtil;
import com.pelmedex.impression.ui.MyGridView;
import com.pelmedex.impression.utils.BaseDisplayManager;
import com.pelmedex.impression.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 贴图预览
 */

public class StickerGroupPreviewActivity extends BaseActivity {
	/**
	 * The loading frame animation is read from this view's drawable each time a detail request
	 * starts.
	 */
	private ImageView iv_loading_image;
	private AnimationDrawable animationDrawable;

	private Button bt_back;
	private Button bt_left;
	private TextView tv_title;

	private TextView tv_sticker_title;
	private ViewPager vp_gallery_images;
	private LinearLayout ll_point_view;
	private LinearLayout ll_loading_data;
	private TextView tv_sticker_download_users;
	private Button bt_download;
	private TextView tv_sticker_content;
	private TextView tv_sticker_author;
	private MyGridView mgv_stikers;
	private ProgressBar sticker_download_pb;
	private ImageView iv_refresh_bt;

	private StickerDetailGridViewAdapter stickerDetailGridViewAdapter;
	private ViewPagerAdapter viewPagerAdapter;

	private RelativeLayout main_err_net;

	/**
	 * Page-indicator dots, one per banner view, kept in pager order so that draw_Point can select
	 * a dot by page index.
	 */
	private List<View> iv_pointViews = new ArrayList<View>();
	/**
	 * Banner views shown by the pager; the pager adapter is given this list, and notifyData
	 * appends to it before notifying the adapter.
	 */
	private List<View> imageViews = new ArrayList<View>();
	/**
	 * Sticker image URLs backing the grid adapter, filled from the detail response.
	 */
	private List<String> sticker_url_list = new ArrayList<String>();

	private StickerGroupModel stickerGroup;
	/**
	 * Set only by a successful detail response; the download click reads its URL list, and the
	 * button becomes visible only after this is set.
	 */
	private StickerDetailModel stickerDetailModel;
	private StickerImageDownLoadManger stickerImageDownLoadManger;
	/**
	 * The same listener object is either added to a running download or passed to a new one, so
	 * onDestroy can remove exactly that object.
	 */
	private StickerImageDownLoadManger.ImageDownLoadListener imageDownLoadListener;

	private ScrollView sv_sticker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_group_preview);
		// initData must run first because initView reads stickerGroup and is_from_list.
		initData();
		initView();
	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		// A list launch carries the whole serialized group with its title, count and content; any
		// other launch carries only group_id, so the remaining fields are filled later by
		// notifyData.
		if (bundle.getString("from_where").equals("list")) {
			stickerGroup = (StickerGroupModel) bundle
					.getSerializable("stickerGroup");
			is_from_list = true;
		} else {
			stickerGroup = new StickerGroupModel();
			stickerGroup.setId(bundle.getInt("group_id"));
			stickerGroup.setAuthorid(0);
			is_from_list = false;
		}

	}

	public void initView() {
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_left = (Button) findViewById(R.id.bt_share);
		bt_left.setVisibility(View.GONE);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("贴图详情");

		mgv_stikers = (MyGridView) findViewById(R.id.mgv_stikers);
		tv_sticker_author = (TextView) findViewById(R.id.tv_sticker_author);
		tv_sticker_title = (TextView) findViewById(R.id.tv_sticker_title);
		vp_gallery_images = (ViewPager) findViewById(R.id.vp_gallery_images);
		ll_point_view = (LinearLayout) findViewById(R.id.ll_point_view);
		tv_sticker_download_users = (TextView) findViewById(R.id.tv_sticker_download_users);
		bt_download = (Button) findViewById(R.id.bt_download);
		tv_sticker_content = (TextView) findViewById(R.id.tv_sticker_content);

		sv_sticker = (ScrollView) findViewById(R.id.sv_sticker);
		sticker_download_pb=(ProgressBar)findViewById(R.id.sticker_download_pb);
		sticker_download_pb.setVisibility(View.INVISIBLE);

		bt_download.setVisibility(View.GONE);
		sv_sticker.smoothScrollTo(0, 0);

		// The pager adapter is built over the still empty imageViews list; banners appear once
		// notifyData fills it.
		viewPagerAdapter = new ViewPagerAdapter(imageViews);
		vp_gallery_images.setAdapter(viewPagerAdapter);
		vp_gallery_images.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				vp_gallery_images.setCurrentItem(position);
				// Keeps the dots in step with the page shown.
				draw_Point(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// For a launch by id these fields start from a bare model and are replaced once the detail
		// arrives.
		tv_sticker_title.setText(stickerGroup.getTitle());
		tv_sticker_download_users.setText(stickerGroup.getNumber_use() + "次下载");
		tv_sticker_content.setText(stickerGroup.getContent());

		// The content stays hidden until a detail response succeeds; a failed one shows the error
		// panel with its retry button.
		sv_sticker.setVisibility(View.INVISIBLE);
		main_err_net = (RelativeLayout) findViewById(R.id.main_err_net);
		iv_refresh_bt = (ImageView) findViewById(R.id.iv_refresh_bt);
		ll_loading_data = (LinearLayout) findViewById(R.id.ll_loading_data);
		iv_loading_image = (ImageView) findViewById(R.id.iv_loading_image);
		iv_refresh_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network the tap does nothing and the error panel stays up.
				if (NetUtil.isNetworkAvailable(StickerGroupPreviewActivity.this)) {
					getStickerDetail(stickerGroup);
				}
			}

		});
		if (NetUtil.isNetworkAvailable(this)) {
			getStickerDetail(stickerGroup);
		} else {
			main_err_net.setVisibility(View.VISIBLE);
			iv_loading_image.setVisibility(View.GONE);
		}
		// The local set is read when the activity is constructed, because field initializers run
		// before onCreate.
		if (downloadStcikerGroup.contains(stickerGroup.getId())) {
			bt_download.setClickable(false);
			bt_download.setText("已下载");
			bt_download
					.setBackgroundResource(R.drawable.sticker_download_bt_finished);

		} else {
			imageDownLoadListener = new StickerImageDownLoadManger.ImageDownLoadListener() {
				@Override
				public void Onloading(int current, int totalSize) {
					sticker_download_pb.setVisibility(View.VISIBLE);
					sticker_download_pb.setMax(totalSize);
					bt_download.setClickable(false);
					bt_download.setText("下载中...");
					bt_download
							.setBackgroundResource(R.drawable.sticker_download_bt_processing);
					sticker_download_pb.setProgress(current);
				}

				@Override
				public void OnSuccess() {
					sticker_download_pb.setVisibility(View.INVISIBLE);
					bt_download.setClickable(false);
					bt_download.setText("已下载");
					bt_download
							.setBackgroundResource(R.drawable.sticker_download_bt_finished);
					// Every listener of the download hears this; only the first, which still
					// finds it in the map, counts it.
					if (!StickerGroupManager.getInstance().getStickerImageDownLoadMangerMap().containsKey(stickerGroup.getId())) {
						return;
					}
					StickerGroupManager.getInstance().addOneEmojiUsed(
							StickerGroupPreviewActivity.this,
							stickerGroup.getId(),
							new BaseManager.DataCallback<Integer>() {

								@Override
								public void processData(Integer data,
										boolean isSuccess) {
								}
							});
					// The shown count is raised through the manager's cached group, for example
					// from 41 to 42; without a cached entry the label keeps its earlier value.
					StickerGroupModel sticker = StickerGroupManager
							.getInstance().getCacheStickerGroupMap()
							.get(stickerGroup.getId());
					if (sticker != null) {
						sticker.setNumber_use(sticker.getNumber_use() + 1);
						tv_sticker_download_users.setText(sticker
								.getNumber_use() + "次下载");
					}
					StickerGroupManager.getInstance()
							.getStickerImageDownLoadMangerMap()
							.remove(stickerGroup.getId());
				}

				@Override
				public void OnFail() {
					// The button is offered again, and the failed download leaves the map so that a
					// new one can start.
					sticker_download_pb.setVisibility(View.INVISIBLE);
					bt_download.setClickable(true);
					bt_download.setText("下载");
					bt_download
							.setBackgroundResource(R.drawable.selec_bt_sticker_download);
					StickerGroupManager.getInstance()
							.getStickerImageDownLoadMangerMap()
							.remove(stickerGroup.getId());
				}

			};

			// A non-null manager means this group is already downloading, so this screen only
			// listens to it instead of offering a second start.
			stickerImageDownLoadManger = StickerGroupManager.getInstance()
					.getStickerImageDownLoadManger(stickerGroup.getId());
			if (stickerImageDownLoadManger != null) {
				stickerImageDownLoadManger
						.addImageDownLoadListener(imageDownLoadListener);
			}else{
				bt_download.setClickable(true);
				bt_download.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button is made visible only in notifyData, so stickerDetailModel is
						// set by the time this runs.
						MyStickerGroup mystickergroup = new MyStickerGroup();
						// 图片地址
						mystickergroup.getImage_urls().addAll(
								stickerDetailModel.getSticker_url_list());

						mystickergroup.setId(stickerGroup.getId());
						mystickergroup.setAuthor_id(stickerGroup.getAuthorid());
						// For an id launch the title and thumb URL come from the detail, copied
						// into stickerGroup by notifyData.
						mystickergroup.setTitle(stickerGroup.getTitle());
						mystickergroup.setThumb_img_width(stickerGroup.getThumb_img_width());
						mystickergroup.setThumb_img_height(stickerGroup.getThumb_img_height());
						mystickergroup.setThumb_img_url(stickerGroup.getThumb_url());
						StickerGroupManager.getInstance()
								.downLoadImages(mystickergroup,
										imageDownLoadListener);
					}
				});
			}

		}
		setListener();
		// The grid adapter is created only here, after the detail request has been sent;
		// notifyData calls notifyDataSetChanged on it.
		initStickers();
	}

	/**
	 * Rebuilds the dots from scratch, clearing the old ones first, so a repeat call leaves one dot
	 * per view; the first dot starts selected to match page 0.
	 */
	public void initPoint(List<View> views) {
		iv_pointViews.clear();
		ll_point_view.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.shape_sticker_point_d);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// Each dot is 10dp square with 5dp on each side, so neighbouring dots sit 20dp apart
			// centre to centre.
			params.leftMargin = BaseDisplayManager.dip2px(this, 5);
			params.rightMargin = BaseDisplayManager.dip2px(this, 5);
			params.width = BaseDisplayManager.dip2px(this, 10);
			params.height = BaseDisplayManager.dip2px(this, 10);
			if (i == 0) {
				imageView
						.setBackgroundResource(R.drawable.shape_sticker_point_s);
			}

			ll_point_view.addView(imageView, params);

			iv_pointViews.add(imageView);
		}
	}

	/**
	 * Selects one dot and clears the rest; for index 2 of four dots the third gets the selected
	 * shape and the others the default one. An index past the end leaves every dot cleared.
	 */
	public void draw_Point(int index) {
		for (int i = 0; i < iv_pointViews.size(); i++) {
			if (index == i) {
				iv_pointViews.get(i).setBackgroundResource(
						R.drawable.shape_sticker_point_s);
			} else {
				iv_pointViews.get(i).setBackgroundResource(
						R.drawable.shape_sticker_point_d);
			}
		}
	}

	private Set<Integer> downloadStcikerGroup = StickerGroupManager
			.getInstance().getLocalStickerSets();
	private boolean is_from_list = true;

	/**
	 * Banner loading options: EXACTLY scaling, RGB_565 at two bytes per pixel instead of four, a
	 * placeholder while loading, and memory and disk caching.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnLoading(R.drawable.default_gallery_pic)
			.cacheOnDisk(true).cacheInMemory(true).build();

	public void initStickers() {
		stickerDetailGridViewAdapter = new StickerDetailGridViewAdapter(this,
				sticker_url_list);
		mgv_stikers.setAdapter(stickerDetailGridViewAdapter);
	}

	/**
	 * Clears the error panel and shows the loading view before each request, so a retry starts
	 * from the same state as the first try.
	 */
	public void getStickerDetail(StickerGroupModel group) {
		main_err_net.setVisibility(View.GONE);
		ll_loading_data.setVisibility(View.VISIBLE);
		animationDrawable = (AnimationDrawable) iv_loading_image.getDrawable();

		// Starting is skipped when the animation already runs, as on a retry.
		if (animationDrawable != null && !animationDrawable.isRunning()) {
			animationDrawable.start();
		}
		// The callback hides the loading view on every response. The content is shown and the data
		// applied only when the request succeeded and returned a model.
		StickerGroupManager.getInstance().getStickerDetail(this,
				new BaseManager.DataCallback<StickerDetailModel>() {

					@Override
					public void processData(StickerDetailModel detailModel,
							boolean isSuccess) {
						ll_loading_data.setVisibility(View.GONE);
						if (detailModel != null && isSuccess) {
							sv_sticker.setVisibility(View.VISIBLE);
							stickerDetailModel = detailModel;
							notifyData(stickerDetailModel);
						} else {
							main_err_net.setVisibility(View.VISIBLE);
						}

					}
				}, group, is_from_list);
	}

	public void notifyData(StickerDetailModel stickerDetailModel) {

		// Each banner gets a centre-cropped image view that the image loader fills; the views are
		// appended first, and the pager and grid are notified afterwards.
		for (int i = 0; i < stickerDetailModel.getBannerModelList().size(); i++) {
			BannerModel bm = stickerDetailModel.getBannerModelList().get(i);
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(bm.getIllustrationurl(), iv,
					options);
			imageViews.add(iv);
		}
		// Showing the button only here ties it to a loaded detail model.
		bt_download.setVisibility(View.VISIBLE);
		sticker_url_list.addAll(stickerDetailModel.getSticker_url_list());

		stickerDetailGridViewAdapter.notifyDataSetChanged();
		viewPagerAdapter.notifyDataSetChanged();

		tv_sticker_author
				.setText("作者:" + stickerDetailModel.getAuthor_name());
		// For an id launch the header fields come from the detail, and the title and thumb URL are
		// copied into stickerGroup because the download click builds its group from that object.
		if (!is_from_list) {
			tv_sticker_title.setText(stickerDetailModel.getTitle());

			tv_sticker_download_users.setText(stickerDetailModel
					.getDownload_num() + "次下载");
			tv_sticker_content.setText(stickerDetailModel.getContent());

			stickerGroup.setTitle(stickerDetailModel.getTitle());
			Logger.i("Thumbnaiurl", stickerDetailModel.getThumbnaiurl());
			stickerGroup.setThumb_url(stickerDetailModel.getThumbnaiurl());
		}
		// Dots are built after the banners are added, so their count matches the pager.
		initPoint(imageViews);
	}

	public void setListener() {
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StickerGroupPreviewActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A download this screen only joined keeps running without it; the screen that started
		// it still hears its end.
		if (stickerImageDownLoadManger != null) {
			stickerImageDownLoadManger
					.removeImageDownLoadListener(imageDownLoadListener);
		}
		super.onDestroy();
	}

}
