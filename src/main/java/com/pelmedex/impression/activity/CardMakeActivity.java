/*
 * Lets the user put text on a card image and then share or save the composed card. initData reads
 * a CardModel from the intent, finds its background file in the image loader's disk cache and
 * copies the text box geometry given in image coordinates. initView then binds the controls and
 * draws the background, and setParam and setCardView scale that geometry to the container and
 * overlay a TextView with an EditText in the same place. Tapping the text opens the editor;
 * finishing copies the edited text, colour and size back to the TextView and then opens the share
 * popup, which captures the container as a bitmap.
 */
package com.pelmedex.impression.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmedex.impression.R;
import com.pelmedex.impression.manager.ShareManager;
import com.pelmedex.impression.model.CardModel;
import com.pelmedex.impression.model.ShareMessage;
import com.pelmedex.impression.utils.BaseStorageManager;
import com.pelmedex.impression.utils.DialogUtil;
import com.pelmedex.impression.utils.ImageUtil;
import com.pelmedex.impression.utils.PopWindowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * 贺卡作图页
 */
public class CardMakeActivity extends BaseActivity implements View.OnClickListener {

    private Button bt_back;
    private Button bt_share;
    private ImageView iv_card_text_color_01;
    private ImageView iv_card_text_color_02;
    private ImageView iv_card_text_color_03;
    private ImageView iv_card_text_color_04;
    private ImageView iv_card_text_color_05;
    private ImageView iv_card_text_color_06;
    private ImageView iv_card_text_color_07;


    private ImageView iv_card_image;//卡片的背景图片
    private LinearLayout card_op_text_contrl;
    private LinearLayout card_op_color_contrl;
    private LinearLayout ll_card_op;//文字和颜色操作菜单
    private TextView tv_card_text;//显示在卡片中的文字
    private EditText et_card_edit;//编辑文字状态下的输入框
    private ImageView bt_card_opt_text;//文字编辑按钮
    private ImageView bt_card_opt_color;//颜色编辑按钮
    private TextView bt_card_opt_clear;//清空输入框按钮
    private TextView bt_card_opt_finish;//完成编辑按钮

    /**
     * This is the colour chosen from the palette. It is applied to the EditText at once, and the
     * shown TextView takes the EditText's current colour only when editing finishes.
     */
    private int current_card_text_color;//当前卡片上文字的颜色
    /**
     * Text size in sp, because the one-argument setTextSize uses sp. It starts at 14 and the size
     * buttons set it to 12, 14 or 16.
     */
    private int curren_textSize;
    /**
     * This is the text shown on the card. initData replaces it with the model's default text, and
     * setCardOprHide replaces it with each non-empty edit, so clearing the box and finishing keeps
     * the previous text.
     */
    private String cardTextDefault="把祝福送给你的小伙伴们";
    /**
     * The palette read from a resource array. It is recycled in onDestroy and must not be read
     * after that.
     */
    private TypedArray colors;
    private FrameLayout fl_card_main;//卡片主容器

    /**
     * Offsets and size of the text box in container pixels, computed by setParam.
     */
    private int margin_to_left;//卡片文字距离卡片X轴偏移量
    private int margin_to_top;//卡片文字距离卡片Y轴偏移量
    private int text_frame_height;
    private int text_frame_width;
    private int fl_card_main_width;
    private int fl_card_main_height;
    /**
     * These six values are in the background image's coordinate space. initData overwrites all of
     * them from the CardModel before setParam reads them.
     */
    private float original_img_width=500;
    private float original_img_height=800;

    private float original_text_width=380;//文字块宽度
    private float original_text_height=180;//文字块高度

    private float original_text_x=60;//文字块距离左边的距离
    private float original_text_y=50;//文字块距离顶边的距离

    private File file;
    private InputMethodManager imm;
    private CardModel cardModel;

    /**
     * True while the editor is open; goToShare returns without doing anything while it is set.
     */
    private boolean is_in_making_pro=false;//编辑过程中
    /**
     * Set by the first tap on the card text and never cleared, so once editing has started the
     * back key always asks for confirmation.
     */
    private boolean is_editable=false;//页面状态能否编辑分享

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_make);

        initData();
        initView();
    }

    public void initData() {
        colors = getResources().obtainTypedArray(R.array.card_opr_text_colors);

        curren_textSize=14;
        current_card_text_color = getResources().getColor(R.color.card_text_default_color);
        // The extras must be present and the "cardModel" entry must be a CardModel; otherwise this
        // line throws.
        cardModel=(CardModel) getIntent().getExtras().get("cardModel");
        // The background image must already be in the loader's disk cache under its original URL;
        // this screen does not download it.
        file= ImageLoader.getInstance().getDiskCache().get(cardModel.getOriginal_img_url());
        if(!file.exists()) finish();
        original_img_width=cardModel.getOriginal_img_width();
        original_img_height=cardModel.getOriginal_img_heigh();
        original_text_height=cardModel.getEditview_text_heigh();
        original_text_width=cardModel.getEditview_text_width();
        original_text_x=cardModel.getMargin2left();
        original_text_y=cardModel.getMargin2top();
        cardTextDefault=cardModel.getDefault_text();

        ShareManager.getInstance().setQQSSO(this);
    }

    /**
     * Scales the text box from image space to the container by proportion: the image dimension is
     * divided by the position or size to get a ratio, and the container dimension is divided by
     * that ratio. With a 500x800 image, x 60, y 50, a 380x180 box and a 250x400 container: left is
     * 250/(500/60)=30, top is 400/(800/50)=25, width is 250/(500/380)=190 and height is
     * 400/(800/180)=90. A zero position or size gives an infinite ratio and a result of 0.
     */
    public void setParam(){
        float scaleXWidth=original_img_width/original_text_x;
        float scaleYHeight=original_img_height/original_text_y;
        margin_to_left=(int)(fl_card_main_width/scaleXWidth);
        margin_to_top=(int)(fl_card_main_height/scaleYHeight);
        float scaleWidth=original_img_width/original_text_width;
        float scaleHeight=original_img_height/original_text_height;
        text_frame_height=(int)(fl_card_main_height/scaleHeight);
        text_frame_width= (int)(fl_card_main_width/scaleWidth);
    }

    public void initView() {
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_share = (Button) findViewById(R.id.bt_share);

        ll_card_op = (LinearLayout) findViewById(R.id.ll_card_op);
        // The operation menu and both of its panels start hidden; tapping the card text shows the
        // menu.
        ll_card_op.setVisibility(View.INVISIBLE);
        card_op_text_contrl = (LinearLayout) findViewById(R.id.card_op_text_contrl);
        card_op_color_contrl = (LinearLayout) findViewById(R.id.card_op_color_contrl);
        iv_card_text_color_01 = (ImageView) findViewById(R.id.iv_card_text_color_01);
        iv_card_text_color_02 = (ImageView) findViewById(R.id.iv_card_text_color_02);
        iv_card_text_color_03 = (ImageView) findViewById(R.id.iv_card_text_color_03);
        iv_card_text_color_04 = (ImageView) findViewById(R.id.iv_card_text_color_04);
        iv_card_text_color_05 = (ImageView) findViewById(R.id.iv_card_text_color_05);
        iv_card_text_color_06 = (ImageView) findViewById(R.id.iv_card_text_color_06);
        iv_card_text_color_07 = (ImageView) findViewById(R.id.iv_card_text_color_07);

        iv_card_text_color_01.setOnClickListener(this);
        iv_card_text_color_02.setOnClickListener(this);
        iv_card_text_color_03.setOnClickListener(this);
        iv_card_text_color_04.setOnClickListener(this);
        iv_card_text_color_05.setOnClickListener(this);
        iv_card_text_color_06.setOnClickListener(this);
        iv_card_text_color_07.setOnClickListener(this);
        findViewById(R.id.iv_card_text_size_big).setOnClickListener(this);
        findViewById(R.id.iv_card_text_size_mid).setOnClickListener(this);
        findViewById(R.id.iv_card_text_size_small).setOnClickListener(this);
        card_op_text_contrl.setVisibility(View.INVISIBLE);
        card_op_color_contrl.setVisibility(View.INVISIBLE);

        fl_card_main = (FrameLayout) findViewById(R.id.fl_card_main);//卡片主容器
        iv_card_image = (ImageView) findViewById(R.id.iv_card_image);//卡片的背景图片

        bt_card_opt_finish = (TextView) findViewById(R.id.bt_card_opt_finish);//完成编辑按钮
        bt_card_opt_text = (ImageView) findViewById(R.id.bt_card_opt_text);//文字编辑按钮
        bt_card_opt_color = (ImageView) findViewById(R.id.bt_card_opt_color);//颜色编辑按钮
        bt_card_opt_clear = (TextView) findViewById(R.id.bt_card_opt_clear);//清空输入框按钮

        bt_back.setOnClickListener(this);
        bt_share.setOnClickListener(this);
        bt_card_opt_finish.setOnClickListener(this);
        bt_card_opt_color.setOnClickListener(this);
        bt_card_opt_text.setOnClickListener(this);
        bt_card_opt_clear.setOnClickListener(this);

        iv_card_image.setImageBitmap(ImageLoader.getInstance().loadImageSync("file://"+file.getAbsolutePath()));

        // Width and height are read from the layout params, not measured. They must therefore be
        // fixed pixel sizes in the layout, because match_parent and wrap_content would give the
        // negative constants -1 and -2 here.
        ViewGroup.LayoutParams layoutParams=fl_card_main.getLayoutParams();
        fl_card_main_width=layoutParams.width;//卡片宽度

        fl_card_main_height=layoutParams.height;//卡片高度
        //设置参数
        setParam();
        //设置卡片
        setCardView();
    }
    /**
     * 根据效果图比例设置卡片
     */
    public void setCardView(){
        // imm is first set here, and both the text tap listener and setCardOprHide use it, so this
        // method must run before either of them.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //设置文字编辑框

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(text_frame_width, text_frame_height);
        // The left and top margins place the box at the scaled offset inside the container.
        layoutParams.setMargins(margin_to_left, margin_to_top, margin_to_left + text_frame_width,
                margin_to_top + text_frame_height);

        // The TextView and the EditText share one set of layout params, so both cover the same
        // rectangle, and switching which one is visible swaps viewing and editing in place.
        tv_card_text = new TextView(this);//正文
        tv_card_text.setGravity(Gravity.CENTER);
        tv_card_text.setLayoutParams(layoutParams);
        tv_card_text.setText(cardTextDefault);
        tv_card_text.setTextColor(current_card_text_color);
        tv_card_text.setPadding(10, 10, 10, 0);
        tv_card_text.setTextSize(curren_textSize);

        // The EditText starts GONE and takes no space until the text is tapped. It starts empty
        // rather than holding the card text.
        et_card_edit = new EditText(this);//编辑状态
        et_card_edit.setGravity(Gravity.CENTER);
        et_card_edit.setLayoutParams(layoutParams);
        et_card_edit.setVisibility(View.GONE);
        et_card_edit.setBackgroundResource(R.drawable.edit_inputbox_text);
        et_card_edit.setPadding(20, 15, 20, 15);
        et_card_edit.setTextSize(curren_textSize);
        et_card_edit.setTextColor(current_card_text_color);
        et_card_edit.setFocusable(true);

        // Keeps the finish and clear buttons in step with whether the box holds any text.
        et_card_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an empty box takes the else branch.
                if(s.length() > 0) {
                    bt_card_opt_finish.setBackgroundResource(R.drawable.selec_bt_card_opt_finish_bg);
                    bt_card_opt_finish.setTextColor(getResources().getColor(R.color.dialog_text_button_s_color));
                    bt_card_opt_clear.setVisibility(View.VISIBLE);
                }else{
                    bt_card_opt_finish.setBackgroundResource(0);
                    bt_card_opt_finish.setTextColor(getResources().getColor(R.color.dialog_text_button_d_color));
                    bt_card_opt_finish.setSelected(false);
                    bt_card_opt_clear.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Opens editing: shows the menu and the editor, focuses the editor and toggles the soft
        // keyboard. Any text left in the EditText from an earlier session is still there, because
        // setCardOprHide does not clear it.
        tv_card_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_card_op.setVisibility(View.VISIBLE);
                et_card_edit.setVisibility(View.VISIBLE);
                et_card_edit.requestFocus();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                is_in_making_pro=true;
                is_editable=true;
            }
        });

        // Both views are added after the children the layout already gave the container. A
        // FrameLayout draws in child order, so they sit on top, with the EditText above the
        // TextView.
        fl_card_main.addView(tv_card_text);
        fl_card_main.addView(et_card_edit);
    }

    @Override
    public void onClick(View v) {
        // One handler serves every control registered in initView and setCardView; ids that are
        // not listed fall through to default.
        switch (v.getId()) {
            case R.id.bt_back:
                keyBack();
                break;
            case R.id.bt_share:
                goToShare();
                break;
            case R.id.bt_card_opt_text:
                if (card_op_text_contrl.getVisibility() == View.VISIBLE) {
                    card_op_color_contrl.setVisibility(View.INVISIBLE);
                }else {
                    bt_card_opt_text.setBackgroundResource(R.drawable.ic_card_op_text_s);
                    bt_card_opt_color.setBackgroundResource(R.drawable.ic_card_op_color_d);
                    card_op_text_contrl.setVisibility(View.VISIBLE);
                    card_op_color_contrl.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.bt_card_opt_color:
                if (card_op_color_contrl.getVisibility() == View.VISIBLE) {
                    card_op_text_contrl.setVisibility(View.INVISIBLE);
                }else {
                    card_op_text_contrl.setVisibility(View.INVISIBLE);
                    card_op_color_contrl.setVisibility(View.VISIBLE);
                    bt_card_opt_text.setBackgroundResource(R.drawable.ic_card_op_text_d);
                    bt_card_opt_color.setBackgroundResource(R.drawable.ic_card_op_color_s);
                }
                break;
            case R.id.bt_card_opt_finish:
                // setCardOprHide runs first, clearing is_in_making_pro and copying the edit into
                // the TextView. goToShare runs 300 ms later on the main thread, so it is not
                // blocked and captures the updated text.
                setCardOprHide();
                bt_card_opt_finish.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToShare();
                    }
                },300);
                break;
            case R.id.bt_card_opt_clear:
                // Setting empty text fires the watcher's empty branch, which hides this button and
                // dims the finish button.
                et_card_edit.setText("");
                break;
            case R.id.iv_card_text_color_01:
                // Picks entry 0 to 6 of the palette and returns 0 if that entry is undefined. Only
                // the EditText changes now; the shown text takes the colour when editing finishes.
                current_card_text_color = colors.getColor(0, 0);
                et_card_edit.setTextColor(current_card_text_color);
                break;
            case R.id.iv_card_text_color_02:
                current_card_text_color = colors.getColor(1, 0);
                et_card_edit.setTextColor(current_card_text_color);
                break;
            case R.id.iv_card_text_color_03:
                current_card_text_color = colors.getColor(2, 0);
                et_card_edit.setTextColor(current_card_text_color);
                break;
            case R.id.iv_card_text_color_04:
                current_card_text_color = colors.getColor(3, 0);
                et_card_edit.setTextColor(current_card_text_color);
                break;
            case R.id.iv_card_text_color_05:
                current_card_text_color = colors.getColor(4, 0);
                et_card_edit.setTextColor(current_card_text_color);
                break;
            case R.id.iv_card_text_color_06:
                current_card_text_color = colors.getColor(5, 0);
                et_card_edit.setTextColor(current_card_text_color);
                break;
            case R.id.iv_card_text_color_07:
                current_card_text_color = colors.getColor(6, 0);
                et_card_edit.setTextColor(current_card_text_color);
                break;
            case R.id.iv_card_text_size_small:
                // The sizes are 12, 14 and 16 sp. Like colours, they apply to the EditText now and
                // to the TextView in setCardOprHide.
                curren_textSize=12;
                et_card_edit.setTextSize(curren_textSize);
                break;
            case R.id.iv_card_text_size_mid:
                curren_textSize=14;
                et_card_edit.setTextSize(curren_textSize);
                break;
            case R.id.iv_card_text_size_big:
                curren_textSize=16;
                et_card_edit.setTextSize(curren_textSize);
                break;

            default:
                break;
        }
    }

    /**
     * 分享
     */
    public void goToShare() {
        // Returns at once while the editor is open, so the share button does nothing during
        // editing.
        if(is_in_making_pro) return;

        final ShareMessage shareMessage=new ShareMessage();
        // The share image is a bitmap that ImageUtil builds from the whole card container,
        // including the text view.
        UMImage umImage = new UMImage(this, ImageUtil.getBitmapFromView(fl_card_main));
        shareMessage.setUmImage(umImage);
        shareMessage.setShare_content("欢迎小伙伴下载冷兔实验室");
        shareMessage.setShare_url("http://cardapp.example/download/sys.html");
        // The popup is anchored on the window's decor view, and its callback receives the id of
        // the chosen item.
        ViewGroup parentview = (ViewGroup) getWindow().getDecorView();
        PopWindowUtils.getSharePopu(parentview, new PopWindowUtils.OnItemSelected() {

            @Override
            public void onClick(int itemID) {
                // Each share item sends the same message, through ShareManager, to a different
                // SHARE_MEDIA target. The save item instead builds a fresh bitmap from the
                // container and saves it to the album.
                switch (itemID) {
                    case R.id.tv_share_weibo:
                        ShareManager.getInstance().shareMessage(CardMakeActivity.this,SHARE_MEDIA.SINA,shareMessage);
                        break;
                    case R.id.tv_share_weixin_friend:
                        ShareManager.getInstance().shareMessage(CardMakeActivity.this, SHARE_MEDIA.WEIXIN,shareMessage);
                        break;
                    case R.id.tv_share_weixin_quan:
                        ShareManager.getInstance().shareMessage(CardMakeActivity.this,SHARE_MEDIA.WEIXIN_CIRCLE,shareMessage);
                        break;
                    case R.id.tv_share_qq:
                        ShareManager.getInstance().shareMessage(CardMakeActivity.this,SHARE_MEDIA.QQ,shareMessage);
                        break;
                    case R.id.tv_share_tweibo:
                        ShareManager.getInstance().shareMessage(CardMakeActivity.this,SHARE_MEDIA.TENCENT,shareMessage);
                        break;
                    case R.id.tv_share_qzone:
                        ShareManager.getInstance().shareMessage(CardMakeActivity.this,SHARE_MEDIA.QZONE,shareMessage);
                        break;
                    case R.id.tv_share_ins:
                        ShareManager.getInstance().shareMessage(CardMakeActivity.this,SHARE_MEDIA.INSTAGRAM,shareMessage);
                        break;
                    case R.id.tv_share_save:
                        saveCard(ImageUtil.getBitmapFromView(fl_card_main));
                        break;
                    default:
                        break;
                }
            }
        }, false, false);
    }

    /**
     * 所有第三方登陆的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** 使用SSO授权必须添加如下代码 */
        ShareManager.getInstance().setonActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存到相册
     */
    public void saveCard(final Bitmap mbitmap) {
        // Saving runs on a new background thread. The file goes in the card directory, named after
        // the current time in milliseconds with ".jpg". showSaveResult is called from that same
        // thread with the result of adding the file to the album.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = ImageUtil.saveBitmap(mbitmap, BaseStorageManager.getInstance().getCardDir(), "/" + System.currentTimeMillis()+".jpg");
                ImageUtil.showSaveResult(CardMakeActivity.this, ImageUtil.saveFileToAblum(CardMakeActivity.this,file));
            }
        }).start();
    }

    public void setCardOprHide(){
        // Ends editing and keeps the previous card text when the box is empty. The colour comes
        // from the EditText's current colour and the size from curren_textSize.
        String temp=et_card_edit.getText().toString();
        if(temp!=null&&temp.length()>0) cardTextDefault=temp;
        tv_card_text.setText(cardTextDefault);
        tv_card_text.setTextColor(et_card_edit.getCurrentTextColor());
        tv_card_text.setTextSize(curren_textSize);

        et_card_edit.clearFocus();
        ll_card_op.setVisibility(View.INVISIBLE);
        et_card_edit.setVisibility(View.INVISIBLE);
        imm.hideSoftInputFromWindow(et_card_edit.getWindowToken(), 0);//隐藏软键盘
        // Clearing this flag lets goToShare run again.
        is_in_making_pro=false;
    }


    public void keyBack(){
        // After any edit, a dialog asks first, and its callback finishes the activity 300 ms later
        // whatever itemID it receives. Without edits, the activity finishes after the same delay.
        if(is_editable){
            DialogUtil.getAlertDialog(CardMakeActivity.this, getString(R.string.dialog_title),getString(R.string.dialog_message), new DialogUtil.OnItemSelected() {
                @Override
                public void onClick(int itemID) {
                    bt_back.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },300);
                }
            });
        }else{
            bt_back.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },300);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyBack handles the back key and consumes it, so the default handling does not finish
        // the activity as well.
        if (keyCode== KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            keyBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the TypedArray obtained in initData before the default teardown runs.
        colors.recycle();
        super.onDestroy();
    }
}
