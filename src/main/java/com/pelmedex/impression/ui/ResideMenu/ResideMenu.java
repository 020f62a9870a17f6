/*
 * Stacks four layers in one frame: a background image, a left and a right menu column, and the
 * screen layer. The screen layer is added last, so it draws over the columns. The open state lives
 * in isOpened and scaleDirection, which only openMenu and closeMenu set, and which swipe, passOn
 * and isOnScreen read to route touches. handleTouch classifies each gesture through pressedState
 * and downOnScreen, and passOn hands on whatever it does not keep.
 */
package com.pelmedex.impression.ui.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menus under an activity's screen. attachToActivity moves the activity's views into the
 * screen layer; opening a menu shrinks the screen and moves it aside to show the left (0) or the
 * right (1) menu column. The activity hands every touch to dispatchTouchEvent in window
 * coordinates: a tap passes on to the screen or to the open menu, a sideways swipe opens or closes
 * a menu unless it starts on an ignored view, and a tap on the moved screen closes the menu.
 */
public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    /**
     * pressedState is NONE between gestures and DOWN until the gesture shows a direction. It
     * becomes SWIPE once the gesture belongs to the menu, and PASS when it is left to the views
     * beneath for good.
     */
    private static final int PRESSED_NONE = 0;
    private static final int PRESSED_DOWN = 1;
    private static final int PRESSED_SWIPE = 2;
    private static final int PRESSED_PASS = 3;
    /** Size of the screen while a menu is open. */
    private static final float SCREEN_SCALE = 0.7f;
    /** Width of a menu column as a part of the display width. */
    private static final float MENU_WIDTH = 0.6f;

    private ImageView iv_background;
    private FrameLayout fl_screen;
    private ScrollView[] sv_menus = new ScrollView[2];
    private LinearLayout[] ll_menus = new LinearLayout[2];
    private List<LinearLayout> leftMenuItems = new ArrayList<LinearLayout>();
    private List<LinearLayout> rightMenuItems = new ArrayList<LinearLayout>();
    private List<View> ignoredViews = new ArrayList<View>();
    private OnMenuListener menuListener;
    private int menuWidth;
    private int touchSlop;
    private boolean isOpened;
    private int scaleDirection = DIRECTION_LEFT;

    private int pressedState = PRESSED_NONE;
    private boolean downOnScreen;
    private float lastX, lastY;
    /**
     * dispatchTouchEvent fills location before handleTouch reads it back to rebuild window
     * coordinates. rect is reused by each ignored-view test.
     */
    private int[] location = new int[2];
    private Rect rect = new Rect();

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    public ResideMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The column width comes from the display, not from this view: a 1080-pixel display gives
        // 648-pixel columns.
        menuWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * MENU_WIDTH);

        iv_background = new ImageView(context);
        iv_background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(iv_background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        for (int side = DIRECTION_LEFT; side <= DIRECTION_RIGHT; side++) {
            ll_menus[side] = new LinearLayout(context);
            ll_menus[side].setOrientation(LinearLayout.VERTICAL);
            ll_menus[side].setGravity(Gravity.CENTER_VERTICAL);
            sv_menus[side] = new ScrollView(context);
            sv_menus[side].setFillViewport(true);
            sv_menus[side].addView(ll_menus[side], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            sv_menus[side].setVisibility(GONE);
            addView(sv_menus[side], new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT,
                    side == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT));
        }

        fl_screen = new FrameLayout(context);
        addView(fl_screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBackground(int resId) {
        iv_background.setImageResource(resId);
    }

    /**
     * Takes the place of the activity's content views, which become the screen layer.
     */
    public void attachToActivity(Activity activity) {
        // Call this after the activity has set its content; otherwise there is nothing to move.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            // A view can have only one parent, so each view leaves content before joining the
            // screen layer. Taking index 0 each time empties content and keeps the original order.
            content.removeViewAt(0);
            fl_screen.addView(child);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * direction must be DIRECTION_LEFT or DIRECTION_RIGHT, the only indexes of ll_menus.
     */
    public void addMenuItem(LinearLayout menuItem, int direction) {
        getMenuItems(direction).add(menuItem);
        ll_menus[direction].addView(menuItem);
    }

    /**
     * The items of one side in the order they were added.
     */
    public List<LinearLayout> getMenuItems(int direction) {
        return direction == DIRECTION_LEFT ? leftMenuItems : rightMenuItems;
    }

    /**
     * The side that is open, or was opened last.
     */
    public int getScaleDirection() {
        return scaleDirection;
    }

    public void addIgnoredView(View v) {
        ignoredViews.add(v);
    }

    /**
     * Calling this while the other side is open switches sides, and the listener hears only the
     * first opening.
     */
    public void openMenu(int direction) {
        scaleDirection = direction;
        sv_menus[direction].setVisibility(VISIBLE);
        sv_menus[1 - direction].setVisibility(GONE);
        // The screen's near edge comes to rest at the menu column's edge.
        float shift = menuWidth - getWidth() * (1 - SCREEN_SCALE) / 2;
        // Take a 1080-pixel view with 648-pixel columns. Scaling to 0.7 about the default centre
        // pivot leaves 162 pixels on each side, so the shift is 486 and the screen's left edge
        // lands at 648.
        fl_screen.setScaleX(SCREEN_SCALE);
        fl_screen.setScaleY(SCREEN_SCALE);
        fl_screen.setTranslationX(direction == DIRECTION_LEFT ? shift : -shift);
        if (!isOpened) {
            isOpened = true;
            if (menuListener != null) {
                menuListener.openMenu();
            }
        }
    }

    public void closeMenu() {
        if (!isOpened) {
            return;
        }
        isOpened = false;
        fl_screen.setScaleX(1);
        fl_screen.setScaleY(1);
        fl_screen.setTranslationX(0);
        sv_menus[DIRECTION_LEFT].setVisibility(GONE);
        sv_menus[DIRECTION_RIGHT].setVisibility(GONE);
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The activity passes window coordinates; they are moved into this view's own for the
        // time of the call.
        getLocationInWindow(location);
        ev.offsetLocation(-location[0], -location[1]);
        boolean handled = handleTouch(ev);
        ev.offsetLocation(location[0], location[1]);
        return handled;
    }

    private boolean handleTouch(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // lastX and lastY stay at the down point for the whole gesture, so the direction
                // tests and the swipe both measure total movement.
                lastX = x;
                lastY = y;
                downOnScreen = isOpened && isOnScreen(x, y);
                // isInIgnoredView compares against getGlobalVisibleRect, so the point is moved
                // back to window coordinates by location.
                pressedState = isInIgnoredView(x + location[0], y + location[1]) ? PRESSED_PASS : PRESSED_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedState == PRESSED_DOWN) {
                    float dx = Math.abs(x - lastX);
                    float dy = Math.abs(y - lastY);
                    // With a slop of 16, a move of 30 across and 10 down becomes a swipe. A move
                    // of 10 across and 20 down is handed to the views, so vertical scrolling keeps
                    // working.
                    if (dx > touchSlop && dx > dy) {
                        // From here on the gesture is the menu's; the views that saw its start are
                        // told it ended.
                        pressedState = PRESSED_SWIPE;
                        // A copy carries the cancel, so the original event keeps its own action.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        passOn(cancel);
                        cancel.recycle();
                    } else if (dy > touchSlop) {
                        pressedState = PRESSED_PASS;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedState == PRESSED_SWIPE) {
                    pressedState = PRESSED_NONE;
                    downOnScreen = false;
                    // The up event is kept, since the views below have already seen the cancel.
                    swipe(x - lastX);
                    return true;
                }
                pressedState = PRESSED_NONE;
                // A gesture that began on the moved screen was kept from its first event. The
                // screen's views never see it, and lifting the finger only closes the menu.
                if (downOnScreen) {
                    downOnScreen = false;
                    closeMenu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedState = PRESSED_NONE;
                downOnScreen = false;
                break;
        }
        // Kept gestures stop here; all others go on to their target.
        if (pressedState == PRESSED_SWIPE || downOnScreen) {
            return true;
        }
        return passOn(ev);
    }

    /**
     * A swipe right shows the left menu and a swipe left the right one; with a menu open, a swipe
     * back towards its side closes it.
     */
    private void swipe(float dx) {
        // Any swipe past the slop counts, however short. With a menu open, a swipe back toward
        // that menu's side closes it: left when the left menu is open, right when the right one
        // is. A swipe further in the opening direction does nothing.
        if (!isOpened) {
            openMenu(dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT);
        } else if ((scaleDirection == DIRECTION_LEFT) == (dx < 0)) {
            closeMenu();
        }
    }

    private boolean passOn(MotionEvent ev) {
        if (!isOpened) {
            // With no menu open both columns are gone, so the frame's normal dispatch brings
            // touches to the screen layer.
            return super.dispatchTouchEvent(ev);
        }
        // While a menu is open, touches off the screen belong to the open menu column.
        View menu = sv_menus[scaleDirection];
        // The column's left and top turn this view's coordinates into the column's own; the right
        // column starts at the width minus menuWidth.
        ev.offsetLocation(-menu.getLeft(), -menu.getTop());
        boolean handled = menu.dispatchTouchEvent(ev);
        ev.offsetLocation(menu.getLeft(), menu.getTop());
        return handled;
    }

    /**
     * Whether the point lies on the screen as it is shrunk and moved while a menu is open.
     */
    private boolean isOnScreen(float x, float y) {
        // Mirrors the scale and shift set by openMenu. In a 1080 by 1920 view with the left menu
        // open, the screen spans 648 to 1404 across and 288 to 1632 down.
        float width = getWidth() * SCREEN_SCALE;
        float height = getHeight() * SCREEN_SCALE;
        float left = fl_screen.getTranslationX() + (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    private boolean isInIgnoredView(float x, float y) {
        for (View v : ignoredViews) {
            // A view that is hidden or outside the window gets false from getGlobalVisibleRect, so
            // it ignores nothing.
            if (v.getGlobalVisibleRect(rect) && rect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }
}
