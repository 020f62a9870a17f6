/*
 * Shows cards in a pull-to-refresh grid that is backed by one shared list, cardModels. On create,
 * cards saved in the local database are read on a worker thread and handed to a main-thread
 * Handler. If none are saved, the fragment shows either a network error or a loading view, and the
 * loading view requests the newest cards after two seconds. Pulling down replaces the list with
 * the newest cards, and pulling up appends older cards after the last card's creat_time. On
 * destroy, the current list is written back to the database on a worker thread.
 */
package com.pelmedex.impression.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmedex.impression.R;
import com.pelmedex.impression.adapter.CardGridAdapter;
import com.pelmedex.impression.manager.DbManager;
import com.pelmedex.impression.manager.ImpressionManager;
import com.pelmedex.impression.model.CardModel;
import com.pelmedex.impression.net.BaseManager;
import com.pelmedex.impression.ui.pulltorefresh.PullToRefreshBase;
import com.pelmedex.impression.ui.pulltorefresh.PullToRefreshGridView;
import com.pelmedex.impression.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CardFragment extends BaseFragment {
    private View parentView;
    private CardGridAdapter cardGridAdapter;
    private PullToRefreshGridView gv_card;
    private List<CardModel> cardModels = new ArrayList<CardModel>();
    private DbManager dbManager;
    private RelativeLayout main_err_net;
    private ImageView iv_refresh_bt, iv_loading_image;
    private LinearLayout ll_loading_data;
    private AnimationDrawable animationDrawable;
    /**
     * The Handler is created with the fragment on the main thread, so handleMessage runs there and
     * may touch views. It uses gv_card and cardGridAdapter, which setUpViews assigns.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                List<CardModel> cardModelList = (List<CardModel>) msg.obj;
                // An empty database shows the error view or the loading view, and the loading view
                // then fetches from the network.
                if(cardModelList.size() == 0){
                    setViewSatus();
                }else{
                    gv_card.setVisibility(View.VISIBLE);
                    cardModels.addAll(cardModelList);
                    cardGridAdapter.notifyDataSetChanged();
                }

            }
            super.handleMessage(msg);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_card, container, false);
        setUpViews();
        return parentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("onCreate","onCreate");
        initData();
    }

    public void initData() {
        dbManager = DbManager.getInstance();
        dbManager.initDb(getActivity());
        // The database read runs off the main thread, and the result returns through the handler
        // as message 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CardModel> cardModelList = dbManager.getAllCards();
                Message msg = new Message();
                msg.what = 0;
                msg.obj = cardModelList;
                handler.sendMessage(msg);
            }
        }).start();

    }

    public void getData(final Boolean isNew, String time) {

        // With no network, no request is made. The pull spinner is stopped and a message is shown
        // instead.
        if (!m_is_net_active) {// 无网络
            gv_card.onRefreshComplete();
            setMsgLayout("加载失败，请检查网络连接");
        } else {
            ImpressionManager.getInstance().getCardList(getActivity(), new BaseManager.DataCallback<List<CardModel>>() {
                @Override
                public void processData(List<CardModel> result, boolean success) {
                    // The grid is shown and the spinners are stopped whatever the outcome, and a
                    // failed or null result leaves the list unchanged.
                    gv_card.setVisibility(View.VISIBLE);
                    gv_card.onRefreshComplete();
                    ll_loading_data.setVisibility(View.GONE);
                    if (success && result != null) {
                        if (isNew) {
                            // Only the first cards' creat_time is compared. When they match, the
                            // list is kept as is; an empty answer replaces it.
                            if (cardModels.size() > 0 && result.size() > 0
                                    && result.get(0).getCreat_time()
                                    .equals(cardModels.get(0).getCreat_time())) {
                                setMsgLayout("暂无更新");
                                return;
                            } else {
                                cardModels.clear();
                            }
                        } else {
                            // An empty page of older cards keeps the list and reports that there
                            // are no more.
                            if (result.size() <= 0) {
                                setMsgLayout("没有更多了");
                                return;
                            }
                        }

                        // After a fresh load, the clear above makes this a replacement; for older
                        // cards it appends.
                        cardModels.addAll(result);
                        cardGridAdapter.notifyDataSetChanged();
                    }

                }
            }, isNew, time);
        }
    }

    private void setUpViews() {
        gv_card = (PullToRefreshGridView) parentView.findViewById(R.id.gv_card);
        gv_card.setScrollingWhileRefreshingEnabled(true);
        gv_card.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                getData(true, null);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // Older cards are requested after the last card's creat_time. With an empty list,
                // this falls back to a fresh load.
                if (cardModels.size() > 0) {
                    getData(false, cardModels.get(cardModels.size() - 1).getCreat_time());
                } else {
                    getData(true, null);
                }

            }

        });

        cardGridAdapter = new CardGridAdapter(getActivity(), cardModels);
        gv_card.setAdapter(cardGridAdapter);
        main_err_net = (RelativeLayout) parentView.findViewById(R.id.main_err_net);
        iv_refresh_bt = (ImageView) parentView.findViewById(R.id.iv_refresh_bt);
        ll_loading_data = (LinearLayout) parentView.findViewById(R.id.ll_loading_data);
        iv_loading_image = (ImageView) parentView.findViewById(R.id.iv_loading_image);
        iv_refresh_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Without network the retry button does nothing, and the error view stays.
                if (m_is_net_active) {

                    showLoadingView();
                }
            }
        });
    }

    public void setViewSatus() {
        gv_card.setVisibility(View.INVISIBLE);
        if (!m_is_net_active) {
            main_err_net.setVisibility(View.VISIBLE);
            iv_loading_image.setVisibility(View.GONE);
        } else if (m_is_net_active) {
            showLoadingView();
        }
    }

    public void showLoadingView() {
        main_err_net.setVisibility(View.GONE);
        ll_loading_data.setVisibility(View.VISIBLE);
        // The loading image must hold an AnimationDrawable, or this cast throws. The animation is
        // started only if it is not already running.
        animationDrawable = (AnimationDrawable) iv_loading_image.getDrawable();
        if (animationDrawable != null && !animationDrawable.isRunning()) {
            animationDrawable.start();
        }
        // The request waits two seconds, and the loading animation runs meanwhile. The network
        // flag is not checked again when the request runs.
        ll_loading_data.postDelayed(new Runnable() {

            @Override
            public void run() {
                getData(true, null);
            }

        }, 2000);
    }

    @Override
    protected void Onclear() {
        if(cardGridAdapter != null){
            cardGridAdapter.notifyDataSetChanged();
        }
        super.Onclear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // dbManager is set in initData from onCreate. The save runs on its own thread and may
        // still be running after the fragment is destroyed.
        if(dbManager != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    dbManager.addCards(cardModels);
                }
            }).start();

        }
        super.onDestroy();
    }

}
