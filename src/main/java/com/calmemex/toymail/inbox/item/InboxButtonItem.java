/*
 * An inbox list row that, while a pull-to-refresh touch moves across its avatar, opens a dialog
 * with choices to set up a toy, add friends or cancel. The pull layout calls the four touch
 * callbacks, and only the move callback acts. bind must run first, because it stores the avatar
 * view and the activity that onTouchMove reads. The static methods build and show the same dialog
 * for any activity.
 */
package com.calmemex.toymail.inbox.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lornenor.PullRefreshLayout;
import com.calmemex.chat.R;
import com.calmemex.toymail.settings.SetupToyStep1Actvity;
import com.calmemex.toymail.settings.myfriends.FriendsActivity;
import com.calmemex.toymail.util.FontsHolder;

public class InboxButtonItem extends LinkedDimView implements PullRefreshLayout.TouchListener {

	public InboxButtonItem(Context context) {
		super(context);
	}

	public InboxButtonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InboxButtonItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onTouchDown(MotionEvent event) {
	}

	@Override
	public void onTouchUp(MotionEvent event) {
	}

	@Override
	public void onTouchMove(MotionEvent event) {
		// Move events do nothing while dimOverride, a value held by LinkedDimView, is below 1.
		if (dimOverride < 1) {
			return;
		}

		// Open the add dialog once the touch is over the avatar
		Rect rect = new Rect();
		int[] location = new int[2];
		// getDrawingRect gives the avatar's bounds in its own coordinates, for example
		// (0,0,48,48). Offsetting them by its screen position, say (100,300), gives
		// (100,300,148,348), the same space as the event's raw coordinates.
		avatarView.getDrawingRect(rect);
		avatarView.getLocationOnScreen(location);
		rect.offset(location[0], location[1]);
		// Without a bound activity there is nothing to show the dialog on, so the touch is
		// ignored.
		if (rect.contains((int) event.getRawX(), (int) event.getRawY()) && activity != null) {
			showAddDialog(activity);
		}
	}

	@Override
	public void onTouchCancel(MotionEvent event) {
	}

	private View avatarView;
	private Activity activity;

	/**
	 * Looks up child views by id, so the row's layout must already be inflated.
	 */
	public void bind(Activity inbox) {
		TextView nameView = (TextView) findViewById(R.id.inbox_item_name);
		nameView.setTypeface(FontsHolder.Fonts.getBlackTypeface());
		avatarView = findViewById(R.id.inbox_item_avatar);
		activity = inbox;
	}

	/**
	 * A tap on the button row of the inbox list opens the same add dialog as a touch on its avatar.
	 */
	public static void onButtonClick(Activity activity) {
		showAddDialog(activity);
	}

	public static void showAddDialog(final Activity activity) {
		View view = View.inflate(activity, R.layout.dialog_add_toy_or_friend, null);
		// Final so the button listeners below can dismiss the dialog after starting the next
		// screen.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
		Button button = (Button) view.findViewById(R.id.button_add_toy);
		button.setTypeface(FontsHolder.Fonts.getBlackTypeface());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SetupToyStep1Actvity.class);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		button = (Button) view.findViewById(R.id.button_add_friends);
		button.setTypeface(FontsHolder.Fonts.getBlackTypeface());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, FriendsActivity.class);
				intent.putExtra("paramShowAddFriends", true);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		button = (Button) view.findViewById(R.id.button_cancel);
		button.setTypeface(FontsHolder.Fonts.getBlackTypeface());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
