/*
 * Backs a ListView whose first row is a header describing an App and whose other rows list kids,
 * each with a switch showing whether that app is enabled for the kid. Flipping a switch by hand
 * sends setKidCloudApp through ToymailApi2, locks the switch until the reply, then refreshes on
 * success or flips it back and shows a toast on failure. One listener instance serves every switch
 * and finds its kid through the switch's tag.
 */
package com.calmemex.toymail.cloudapps.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.cloudapps.widget.JumpieAnimLayout;
import com.calmemex.toymail.cloudapps.widget.SleepieAnimLayout;
import com.calmemex.toymail.cloudapps.widget.VoiceAnimLayout;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.util.App;
import com.calmemex.toymail.model.util.RealmString;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

import java.util.ArrayList;

public class KidListAdapter extends BaseAdapter {

	
	private class KidViewHolder
	{
		TextView nameView;
		ImageView iconView;
		Switch enabledSwitch;
	}

	private class HeaderViewHolder
	{
		TextView titleView;
		VoiceAnimLayout voiceAnimLayout;
		JumpieAnimLayout jumpieAnimLayout;
		SleepieAnimLayout sleepieAnimLayout;
	}
	private ArrayList<Kid> kids; 
	private Context context;
	private App app;
	@Override
	public Object getItem(int position) {
		return getKid(position);
	}
	
	public KidListAdapter(Context context, ArrayList<Kid> kids,  App app)
	{
		super();
		this.kids = kids;
		this.context = context;
		this.app = app;
		
	}
	@Override
	public int getCount() {
		// The extra row is the header, so three kids give a count of four.
		return kids.size() + 1;
	}

	// position 0 is the header, so kids are shifted by one
	public Kid getKid(int position)
	{
		// Position 3 maps to kids.get(2).
		return kids.get(position - 1);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getViewTypeCount()
	{
		// Two view types keep header and kid views in separate recycling pools, so a convertView
		// passed in matches its row's layout.
		return 2;
	}
	@Override
	public int getItemViewType(int position) 
	{
		switch (position)
		{
		case 0:
			return 0;
		default:
			return 1;
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		switch (getItemViewType(position))
		{
		case 0:
			convertView = getHeaderView(position, convertView);
			break;
		case 1:
			convertView = getKidView(position, convertView);
			break;
		default:
			break;
		}
		
		
		
		return convertView;
	}

	private View getKidView(int position, View convertView) {
		KidViewHolder viewHolder;
		if (convertView == null)
		{
			// A new row is inflated only when nothing is recycled; its holder is kept in the
			// view's tag for later reuse.
			convertView = View.inflate(context, R.layout.edit_profile_list_item_friend, null);
			viewHolder = new KidViewHolder();
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.name);
			viewHolder.iconView = (ImageView)convertView.findViewById(R.id.icon);
			viewHolder.enabledSwitch = (Switch)convertView.findViewById(R.id.enabled_switch);
			viewHolder.nameView.setTypeface(FontsHolder.Fonts.getBlackTypeface());
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (KidViewHolder) convertView.getTag();
		}


		Kid kid = getKid(position);
		// An invalid kid leaves the row blank, with a switch that is tied to no kid.
		if (!kid.isValid())
		{
			viewHolder.enabledSwitch.setOnCheckedChangeListener(null);
			viewHolder.enabledSwitch.setTag(null);
			viewHolder.enabledSwitch.setChecked(false);
			viewHolder.nameView.setText("");
			viewHolder.iconView.setImageDrawable(null);
			return convertView;
		}
		RealmString rs = new RealmString();
		rs.setString(app.getId());
		boolean isEnabled = false;
		// A kid has the app enabled when any entry in its cloud app list equals a RealmString
		// wrapping the app id, compared through RealmString's equals.
		for (RealmString r : kid.getCloudApps())
		{
			if (r.equals(rs))
			{
				isEnabled = true;
				break;
			}
		}

		// A recycled switch may still carry the shared listener here, but the listener returns
		// early unless the switch is pressed, which keeps this programmatic change from sending a
		// request.
		viewHolder.enabledSwitch.setChecked(isEnabled);
		String name = kid.getName();
		viewHolder.nameView.setText(name.toUpperCase());

		// The kid rides on the switch tag so the shared listener can tell which kid a toggle
		// belongs to.
		viewHolder.enabledSwitch.setTag(kid);
		viewHolder.enabledSwitch.setOnCheckedChangeListener(toggleListener);
		int imageSize = context.getResources().getDimensionPixelOffset(R.dimen.profile_friend_image_size);
		UiHelper.loadAvatar(context, kid.getPhoto(), imageSize, viewHolder.iconView);

		return convertView;

	}
	
	private View getHeaderView(int position, View convertView) {

		HeaderViewHolder viewHolder;
		// Without an app or app id the header row gets no view.
		if (app == null || app.getId() == null)
		{
			return null;
		}

		if (convertView == null)
		{
			convertView = View.inflate(context, R.layout.cloud_app_description_voice_header, null);
			viewHolder = new HeaderViewHolder();
			viewHolder.titleView = (TextView)convertView.findViewById(R.id.cloud_app_description_tv_header_1);
			viewHolder.titleView.setVisibility(View.GONE);

			viewHolder.voiceAnimLayout = (VoiceAnimLayout)convertView.findViewById(R.id.cloud_app_description_lyt_voice_anim);
			viewHolder.jumpieAnimLayout = (JumpieAnimLayout)convertView.findViewById(R.id.cloud_app_description_lyt_jumpie_anim);
			viewHolder.sleepieAnimLayout = (SleepieAnimLayout)convertView.findViewById(R.id.cloud_app_description_lyt_sleepie_anim);
			viewHolder.titleView.setTypeface(FontsHolder.Fonts.getRegularTypeface());
			TextView tv = (TextView)convertView.findViewById(R.id.cloudAppEnableFor);
			tv.setTypeface(FontsHolder.Fonts.getRegularTypeface());

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (HeaderViewHolder) convertView.getTag();
		}

		
		// Names are matched ignoring case, and at most one of the three animation layouts is made
		// visible; other names leave all three as the layout set them.
		if (app.getName().equalsIgnoreCase("jumpie"))
		{
			viewHolder.jumpieAnimLayout.setVisibility(View.VISIBLE);
		}
		else if (app.getName().equalsIgnoreCase("voicie"))
		{
			viewHolder.voiceAnimLayout.setVisibility(View.VISIBLE);
		}
		else if (app.getName().equalsIgnoreCase("sleepie"))
		{
			viewHolder.sleepieAnimLayout.setVisibility(View.VISIBLE);
		}
		
		// The description is set although the title view was hidden when the header was inflated.
		viewHolder.titleView.setText(app.getDescription());
		
		
		return convertView;
	}



	private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Changes not made by a press, such as setChecked during binding or after a failure,
			// are dropped.
			if (!buttonView.isPressed())
			{
				return;
			}

			final CompoundButton bV = buttonView;
			final boolean fIsChecked = isChecked;
			
			bV.setClickable(false); //disable clicking until we get back from the call; 
			
			Kid kid = (Kid) buttonView.getTag();

			// The request carries the new checked state; the final copies let the callbacks read
			// the switch and that state.
			ToymailApi2.setKidCloudApp(kid, app.getId(), fIsChecked, new ToymailApiCallback<Void>() {

				@Override
				public void onApiSuccess(Void responseObject) {


					bV.setClickable(true);
					// The list is redrawn so every row rereads its kid's cloud apps.
					notifyDataSetChanged();
				}

				@Override
				public void onApiFailure(ToymailApiException error) {
					bV.setClickable(true);
					// The switch goes back to its state before the press, and a short network
					// error toast is shown.
					bV.setChecked(!fIsChecked);
					Toast.makeText(context, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
				}
			});

			
		}
	};
}
