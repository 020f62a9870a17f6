/*
 * Hosts one of four content fragments (emoji, card, wallpaper, sticker), chosen from the left side
 * of a ResideMenu, while the right side offers cache clearing, feedback, an update check and an
 * about dialog. onCreate must run initView before reading menuItems, because setUpMenu fills that
 * list. changeMenuState marks the chosen item and records its index, and onSaveInstanceState
 * stores that index with the current fragment so a recreated activity restores both. A spring
 * slides a message bar down and back, and a connectivity receiver and the cache task report to
 * whatever MainActionListener was registered.
 */
package com.pelmedex.impression.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.pelmedex.impression.R;
import com.pelmedex.impression.fragment.BaseFragment;
import com.pelmedex.impression.fragment.CardFragment;
import com.pelmedex.impression.fragment.EmojiFragment;
import com.pelmedex.impression.fragment.StickerFragment;
import com.pelmedex.impression.fragment.WallPaperFragment;
import com.pelmedex.impression.net.NetUtil;
import com.pelmedex.impression.ui.ResideMenu.ResideMenu;
import com.pelmedex.impression.ui.ResideMenu.ResideMenuItem;
import com.pelmedex.impression.utils.BaseConfManager;
import com.pelmedex.impression.utils.BaseStorageManager;
import com.pelmedex.impression.utils.DialogUtil;
import com.pelmedex.impression.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Spring settings built from Origami tension 40 and friction 7; mSpring uses them to slide the
	 * message bar.
	 */
	private static final SpringConfig ORIGAMI_SPRING_CONFIG = SpringConfig.fromOrigamiTensionAndFriction(40,7);
	private MainActivity mContext;
	private ResideMenu resideMenu;
	/**
	 * Index into menuItems that changeMenuState keeps in step with currentView; it survives
	 * recreation under the key fragment_index.
	 */
	private int current_fragment_index = 0; //当前菜单 0 表情 1 名片  2 壁纸  3 贴纸
	private ResideMenuItem itemEmoji;
	private ResideMenuItem itemCard;
	private ResideMenuItem itemSticker;
	private ResideMenuItem itemWallpaper;

	/**
	 * The left item shown as selected; onClick compares against it so that tapping the item
	 * already selected does not rebuild its fragment.
	 */
	private LinearLayout currentView;
	/**
	 * Left-side items in the order setUpMenu adds them, so a position here matches
	 * current_fragment_index.
	 */
	private List<LinearLayout> menuItems;

	//侧滑菜单
	private LinearLayout right_menu;
	private RelativeLayout rl_cache;
	private RelativeLayout rl_feedback;
	private RelativeLayout rl_versoin;
	private RelativeLayout rl_aboutus;
	private BroadcastReceiver netStateBroadcastReceiver;

	/**
	 * Fragment most recently swapped into main_fragment; it is saved under mContent in
	 * onSaveInstanceState.
	 */
	private BaseFragment currentFragmetn;

	private TextView tv_main_title;

	/**
	 * Set through setMainActionListioner; it receives network changes and cache-cleared notices.
	 */
	private MainActionListener mainActionListener;
	
	private FeedbackAgent agent;

	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
		}

		@Override
		public void closeMenu() {
		}
	};

	/**
	 * End value 1 brings the message bar fully into place and 0 shifts it up by its own height;
	 * render turns the current value into translationY.
	 */
	private Spring mSpring;
    private LinearLayout ll_msg_bg;
    private TextView tv_msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mContext = this;
		if (savedInstanceState != null){
			// getInt returns 0 when the key is absent, which selects the emoji item.
			current_fragment_index = savedInstanceState.getInt("fragment_index");
		}
		SpringSystem springSystem = SpringSystem.create();
		// Each spring step repositions the bar, so calling setEndValue alone is enough to animate
		// it.
		mSpring = springSystem.createSpring().setSpringConfig(ORIGAMI_SPRING_CONFIG).addListener(new SimpleSpringListener(){
			@Override
			public void onSpringUpdate(Spring spring) {
				render();
			}
		});

        // Must come before the next line: initView calls setUpMenu, which fills menuItems.
        initView();

		currentView = menuItems.get(current_fragment_index);

		changeMenuState(currentView);

		if (savedInstanceState!=null){
			//重新显示前一fragment
			currentFragmetn = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		// With no saved fragment this is emoji. A restored fragment is already in main_fragment
		// (support-v4 r7's replace would take it out and put it back without its container).
		if (currentFragmetn==null){
			currentFragmetn = new EmojiFragment();
			setFragmentParam(currentFragmetn,R.string.title_emoji);
		}

		// Push registration, the update check and the feedback sync start on each creation of this
		// activity.
		XGPushConfig.enableDebug(this, false);
		XGPushManager.registerPush(getApplicationContext());
		
		UmengUpdateAgent.update(this);
		
		agent = new FeedbackAgent(mContext);
		agent.sync();

		// On each connectivity broadcast, recomputes is_net_active and forwards it to the listener
		// if one is registered.
		netStateBroadcastReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				is_net_active = NetUtil.isNetworkAvailable(MainActivity.this);
				if (mainActionListener!=null){
					mainActionListener.refreshNet(is_net_active);
				}
			}
		};
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netStateBroadcastReceiver, mFilter);
	}

    public void render() {
        double value = mSpring.getCurrentValue();
        // Maps the spring's 0..1 onto -height..0. For a 120 px bar, value 0 gives -120, 0.5 gives
        // -60 and 1 gives 0, the fully shown position.
        float barPosition = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, -ll_msg_bg.getHeight(), 0);
        ll_msg_bg.setTranslationY(barPosition);
    }

    public void initView(){
        ll_msg_bg = (LinearLayout)findViewById(R.id.ll_msg_bg);
        tv_msg = (TextView)findViewById(R.id.tv_msg);
        // Height is 0 before the first layout, so render runs again once layout is done, using the
        // real height; the listener then removes itself so this happens once.
        ll_msg_bg.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        render();
                        ll_msg_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

		tv_main_title = (TextView)findViewById(R.id.tv_main_title);
		Logger.i("MTitle", "tv_main_title 被初始化4.0.0140718");
		//初始化菜单
        right_menu = (LinearLayout)  getLayoutInflater().inflate(R.layout.right_menu, null);
		rl_cache = (RelativeLayout)right_menu.findViewById(R.id.rl_cache);
		rl_feedback = (RelativeLayout)right_menu.findViewById(R.id.rl_feedback);
		rl_versoin = (RelativeLayout)right_menu.findViewById(R.id.rl_versoin);
		rl_aboutus = (RelativeLayout)right_menu.findViewById(R.id.rl_aboutus);
		rl_cache.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_versoin.setOnClickListener(this);
		rl_aboutus.setOnClickListener(this);
		setUpMenu();
    }
    public void setMsgLayout(String msg){
        tv_msg.setText(msg);
        // Slides the bar in and posts a hide 1000 ms later; each call posts its own hide, so an
        // earlier call's hide can end a later message's display early.
        mSpring.setEndValue(1);
        tv_msg.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSpring.setEndValue(0);
            }
        }, 1000);
    }

	@Override
	protected void onDestroy() {
		// Releases the receiver registered in onCreate.
		if (netStateBroadcastReceiver!=null)
			unregisterReceiver(netStateBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//保存当前使用的Fragment
		getSupportFragmentManager().putFragment(outState,"mContent", currentFragmetn);
		outState.putInt("fragment_index",current_fragment_index);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	private void setUpMenu() {
		// attachToActivity wraps this activity's content in the menu; items must be added before
		// getMenuItems below can return them.
		resideMenu = new ResideMenu(this);
		resideMenu.setBackground(R.drawable.main_menu_bg);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);

		// create menu items;
		itemEmoji = new ResideMenuItem(this, R.drawable.selec_ic_emoji, getString(R.string.title_emoji));
		itemCard = new ResideMenuItem(this, R.drawable.selec_ic_card, getString(R.string.title_card));
		itemWallpaper = new ResideMenuItem(this, R.drawable.selec_ic_wallpager, getString(R.string.title_wallpager));
		itemSticker = new ResideMenuItem(this, R.drawable.selec_ic_sticker, getString(R.string.title_sticker));

		itemEmoji.setOnClickListener(this);
		itemCard.setOnClickListener(this);
		itemWallpaper.setOnClickListener(this);
		itemSticker.setOnClickListener(this);

		resideMenu.addMenuItem(itemEmoji, ResideMenu.DIRECTION_LEFT); // 左侧菜单
		resideMenu.addMenuItem(itemCard, ResideMenu.DIRECTION_LEFT);  // 左侧
		resideMenu.addMenuItem(itemWallpaper,ResideMenu.DIRECTION_LEFT);  //左侧菜单
		resideMenu.addMenuItem(itemSticker, ResideMenu.DIRECTION_LEFT);  // 左侧菜单
		resideMenu.addMenuItem(right_menu, ResideMenu.DIRECTION_RIGHT);
		// changeMenuState finds the passed item in this list by reference, and onCreate picks
		// currentView from it by the saved index.
		menuItems = resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT);
		findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			}
		});
		findViewById(R.id.title_bar_right_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to ResideMenu so it can track swipes, and its return value becomes the
		// activity's result.
		return resideMenu.dispatchTouchEvent(ev);
	}

	/**
	 * Makes the fragment current and gives it an MTitle argument from the string resource, but
	 * only if it has no arguments yet; a fragment that already has arguments keeps them. It then
	 * swaps the fragment into main_fragment.
	 */
	public void setFragmentParam(BaseFragment baseFragment,int res){
		currentFragmetn = baseFragment;
		Bundle args = currentFragmetn.getArguments();
		if (args == null){
			Bundle args1 = new Bundle();
			args1.putString("MTitle", getString(res));
			currentFragmetn.setArguments(args1);
		}
		changeFragment(currentFragmetn);
	}
	
	@Override
	public void onClick(View view) {
		// getScaleDirection tells which side is open: when the left side is open, clicks switch
		// content; otherwise clicks are matched against the right panel rows.
		if (resideMenu.getScaleDirection() == ResideMenu.DIRECTION_LEFT) {
			if (view == itemEmoji && currentView != itemEmoji) {
				changeMenuState(itemEmoji);
				setFragmentParam(new EmojiFragment(), R.string.title_emoji);
			} else if (view == itemCard && currentView != itemCard) {
				changeMenuState(itemCard);
				setFragmentParam(new CardFragment(), R.string.title_card);
			} else if (view == itemWallpaper && currentView != itemWallpaper) {
				changeMenuState(itemWallpaper);
				setFragmentParam(new WallPaperFragment(), R.string.title_wallpager);
			} else if (view == itemSticker && currentView != itemSticker) {
				changeMenuState(itemSticker);
				setFragmentParam(new StickerFragment(), R.string.title_sticker);
			}
		} else {
			if (view == rl_cache) {
				clearCache();
			} else if (view == rl_feedback) {
				gofeedback();
			} else if (view == rl_versoin) {
				checkVersion();
			}else if (view == rl_aboutus) {
				showAboutUs();
			}
		}



		// The menu closes after every click, including a tap on the item already selected.
		resideMenu.closeMenu();
	}

	/**
	 * Only the matching item stays selected, and its position becomes the index; an item not found
	 * in menuItems leaves none selected and keeps the old index.
	 */
	public void changeMenuState(LinearLayout item){
		currentView = item;
		for (int i=0;i<menuItems.size();i++){
			LinearLayout tempItem = menuItems.get(i);
			if (tempItem == currentView){
				current_fragment_index = i;
				tempItem.setSelected(true);
			}else{
				tempItem.setSelected(false);
			}
		}
	}

	public void  clearCache(){
		// The cleanup task starts from the dialog's callback without checking which itemID it
		// reports.
		DialogUtil.getAlertDialog(this, getString(R.string.dialog_title), getString(R.string.clear_message),new DialogUtil.OnItemSelected() {
			@Override
			public void onClick(int itemID) {
				new ClearCacheTask().execute();
			}
		});
	}
	
	public void  gofeedback(){
		agent.startFeedbackActivity();
	}
	
	public void checkVersion(){
		// Turns off the automatic popup and installs a listener, so this manual check shows the
		// update dialog or a toast; statuses not listed in the switch show nothing.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				switch (updateStatus) {
				case UpdateStatus.Yes:
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				case UpdateStatus.No:
					Toast.makeText(mContext, "当前版本已是最新", Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.NoneWifi:
					Toast.makeText(mContext, "没有wifi连接，只在wifi下更新", Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.Timeout:
					Toast.makeText(mContext, "连接超时", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(mContext);
	}

	public void showAboutUs(){
		DialogUtil.getAboutUsDialog(this,BaseConfManager.getInstance().getVersionName(this));
	}

	
	/**
	 * replace takes out whatever is in main_fragment and adds the target with a fade; commit is
	 * asynchronous, so the swap happens on a later pass of the main thread.
	 */
	private void changeFragment(BaseFragment targetFragment){
        getSupportFragmentManager()
                .beginTransaction()
				.replace(R.id.main_fragment, targetFragment)
                .setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
        
	}
	public ResideMenu getResideMenu(){
        return resideMenu;
    }

	/**
	 * The null check allows calls made before initView has found the title view.
	 */
	public void setMainTitle(String title){
		Logger.i("MTitle", "setMainTitle 被调用");
		if (tv_main_title!=null){
			Logger.i("MTitle", "(tv_main_title!=null 被调用");
			tv_main_title.setText(title);
		}
	}
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A Back press within 2000 ms of the last hint exits; otherwise it shows the hint and
		// restarts the window. exitTime starts at 0, so the first press always shows the hint.
		// With a first press at t, a second at t+1500 exits and a second at t+2500 only shows the
		// hint again.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.title_again_press_exit),Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	
	/**
	 * Measures the image loader's own cache directory; if measuring throws, the size stays 0 and
	 * the formatted zero is returned.
	 */
	public String getCacheSize(){
		File cacheDir = StorageUtils.getIndividualCacheDirectory(this);
		long cacheSize = 0;
		try {
			cacheSize = BaseStorageManager.getInstance().getFolderSize(cacheDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BaseStorageManager.formetFileSize(cacheSize);
	}

	
	
	
	/**
	 * Shows a progress dialog, clears the image loader's disk and memory caches off the UI thread,
	 * then dismisses the dialog, notifies the listener and shows a toast.
	 */
	private class ClearCacheTask extends AsyncTask<Void, Void, Void>{
		private Dialog progressDialog;

		public ClearCacheTask() {
		}

		@Override
		protected void onPreExecute() {
			progressDialog = DialogUtil.getProcessDialog(MainActivity.this,getString(R.string.clear_caching));
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog!=null){
				progressDialog.dismiss();
				// The listener is notified only when a progress dialog was created in
				// onPreExecute.
				mainActionListener.clearCache();
			}
			Toast.makeText(MainActivity.this, R.string.clear_Done, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A fixed 3000 ms pause keeps the progress dialog up before clearing; an
				// interruption or clearing error is only printed, and the task still completes.
				Thread.sleep(3000);
				//清除本地缓存
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().clearMemoryCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}


	/**
	 * Implemented by whatever registers through setMainActionListioner, so it can react to network
	 * changes and finished cache clears.
	 */
	public interface MainActionListener{
		void refreshNet(boolean isNetActive);
		void clearCache();
	}


	public void setMainActionListioner(MainActionListener mainActionListener){
		this.mainActionListener = mainActionListener;
	}
}
