/*
 * Lets the user remove or reorder downloaded sticker groups. Two drag-sort lists, one for removal
 * and one for sorting, are built over adapters that share one group list from the manager. The
 * title-bar button toggles which list is visible and redraws that list. Removals and drops edit
 * the shared list through the adapters, and onDestroy hands the list back to the manager to be
 * saved.
 */
package com.pelmedex.impression.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmedex.impression.R;
import com.pelmedex.impression.adapter.MyStickerGroupListAdapter;
import com.pelmedex.impression.manager.StickerGroupManager;
import com.pelmedex.impression.model.MyStickerGroup;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

/**
 * 贴图管理
 */

public class StickerGroupSetActivity extends BaseActivity {
	private Button bt_back;
	private Button bt_left;


	private TextView tv_title;

	private DragSortListView dslv_remove;
	private DragSortListView dslv_sort;

	private MyStickerGroupListAdapter sort_stickerGroupListAdapter;
	private MyStickerGroupListAdapter remove_stickerGroupListAdapter;

	private List<MyStickerGroup> myStickerGroupList;

	/**
	 * Drags start as soon as the handle is touched, and a row is removed by a click on its remove
	 * view.
	 */
	public int dragStartMode = DragSortController.ON_DOWN;
	public int removeMode = DragSortController.CLICK_REMOVE;

	/**
	 * Starts at 0, so the first tap on the title-bar button switches to sorting.
	 */
	private int my_sticker_list_status = 0;// 1:可拖动排序 0:可移除

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_group_set);
		initView();
	}


	public void initView() {
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_left = (Button) findViewById(R.id.bt_share);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_title.setText(getString(R.string.title_my_sticker));

		// Resource 0 clears the button's background image, since it is used here as a text button.
		bt_left.setBackgroundResource(0);
		bt_left.setText("排序");

		dslv_remove = (DragSortListView) findViewById(R.id.dslv_remove);
		dslv_sort = (DragSortListView) findViewById(R.id.dslv_sort);

		buildController();
		// The same list object goes to both adapters, so a change made through one list shows in
		// the other once it is notified.
		myStickerGroupList = StickerGroupManager.getInstance()
				.getDownLoadStickerGroupList();

		remove_stickerGroupListAdapter = new MyStickerGroupListAdapter(this,
				myStickerGroupList, false);
		dslv_remove.setAdapter(remove_stickerGroupListAdapter);

		sort_stickerGroupListAdapter = new MyStickerGroupListAdapter(this,
				myStickerGroupList, true);
		dslv_sort.setAdapter(sort_stickerGroupListAdapter);

		setListener();
	}

	/**
	 * Set up the {@link DragSortController} to be used with a
	 * {@link DragSortListView}.
	 */
	public void buildController() {
		// The remove list's controller only removes, and moving a row there is disabled; the sort
		// list's controller does the reverse.
		DragSortController rmdsControler = new DragSortController(dslv_remove);

		rmdsControler.setDragHandleId(R.id.bt_sort_sticker_group);
		rmdsControler.setClickRemoveId(R.id.bt_rm_sticker_group);
		rmdsControler.setRemoveEnabled(true);
		rmdsControler.setSortEnabled(false);
		rmdsControler.setDragInitMode(dragStartMode);
		rmdsControler.setRemoveMode(removeMode);
		dslv_remove.setFloatViewManager(rmdsControler);
		dslv_remove.setOnTouchListener(rmdsControler);
		dslv_remove.setDragEnabled(true);

		DragSortController sortController = new DragSortController(dslv_sort);
		sortController.setDragHandleId(R.id.bt_sort_sticker_group);
		rmdsControler.setClickRemoveId(R.id.bt_rm_sticker_group);
		sortController.setRemoveEnabled(false);
		sortController.setSortEnabled(true);
		sortController.setDragInitMode(dragStartMode);
		rmdsControler.setRemoveMode(removeMode);
		dslv_sort.setFloatViewManager(sortController);
		dslv_sort.setOnTouchListener(sortController);
		dslv_sort.setDragEnabled(true);
	}

	public void setListener() {
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StickerGroupSetActivity.this.finish();
			}
		});
		bt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one of the two lists is visible at a time. The button switches between them,
				// redraws the one it brings into view from the shared list, and updates its own label.
				if (my_sticker_list_status == 0) {
					sort_stickerGroupListAdapter.notifyDataSetChanged();
					bt_left.setText("移除");
					dslv_remove.setVisibility(View.INVISIBLE);
					dslv_sort.setVisibility(View.VISIBLE);
					my_sticker_list_status = 1;
				} else {
					remove_stickerGroupListAdapter.notifyDataSetChanged();
					bt_left.setText("排序");
					dslv_remove.setVisibility(View.VISIBLE);
					dslv_sort.setVisibility(View.INVISIBLE);

					my_sticker_list_status = 0;
				}
			}
		});
		dslv_remove.setRemoveListener(new DragSortListView.RemoveListener() {

			@Override
			public void remove(int which) {
				// which is the position of the removed row; the adapter deletes that entry from
				// the shared list.
				remove_stickerGroupListAdapter.deleteItem(which);
			}
		});
		dslv_sort.setDropListener(new DragSortListView.DropListener() {

			@Override
			public void drop(int from, int to) {
				// Moves the item from position from to position to; for example, dragging the
				// first row to the third place calls insert(0, 2).
				sort_stickerGroupListAdapter.insert(from, to);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The list is saved whenever the screen is destroyed, with every removal and reorder made
		// in either list.
		super.onDestroy();
		StickerGroupManager.getInstance().saveDownLoadStickerGroups(
				myStickerGroupList);
	}
}
