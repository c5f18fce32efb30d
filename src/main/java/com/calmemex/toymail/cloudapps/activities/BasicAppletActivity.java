/*
 * Builds the shared applet screen: it inflates the layout, sends the app bar back arrow to
 * onBackPressed, and fills optional text from intent extras that hold string resource ids.
 * Subclasses call this onCreate first, then add their own views to binding.rootLayout or fill
 * binding.recyclerView, and may read appletName.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calmemex.chat.R;
import com.calmemex.toymail.databinding.ActivityBasicAppletBinding;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.widget.ToymailAppBar;

public class BasicAppletActivity extends AppCompatActivity {

	/**
	 * Public so subclasses can add rows and adapters once super.onCreate has run.
	 */
	public ActivityBasicAppletBinding binding;
	/**
	 * Null unless the intent carries an "applet" string extra.
	 */
	public String appletName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.activity_basic_applet);
		binding.appBar.setListener(new ToymailAppBar.NavigationListener() {
			@Override
			public void onBackClicked() {
				onBackPressed();
			}

			@Override
			public void onRightClicked() {

			}
		});
		// -1 marks an absent extra; views for absent extras keep their layout defaults.
		if (getIntent().getIntExtra("toolbar_title", -1) != -1) {
			binding.appBar.setTitle(getString(getIntent().getIntExtra("toolbar_title", -1)));
		}
		if (getIntent().getIntExtra("toolbar_title_icon", -1) != -1) {
			binding.appBar.setTitleIcon(getIntent().getIntExtra("toolbar_title_icon",-1));
		}
		if (getIntent().getIntExtra("first_divider", -1) != -1) {
			binding.firstDivider.setTitle(getString(getIntent().getIntExtra("first_divider",-1)));
		}
		if (getIntent().getIntExtra("applet_message", -1) != -1) {
			binding.appletMessage.setTypeface(FontsHolder.Fonts.getRegularTypeface());
			binding.appletMessage.setText(getString(getIntent().getIntExtra("applet_message",-1)));
		}
		// Unlike the other text extras, a missing title or second message hides its view, so no
		// empty gap is left.
		if (getIntent().getIntExtra("title", -1) != -1) {
			binding.actionTitle.setTypeface(FontsHolder.Fonts.getBlackTypeface());
			binding.actionTitle.setText(getString(getIntent().getIntExtra("title",-1)));
		} else {
			binding.actionTitle.setVisibility(View.GONE);
		}
		if (getIntent().getIntExtra("second_divider", -1) != -1) {
			binding.secondDivider.setTitle(getString(getIntent().getIntExtra("second_divider",-1)));
		}
		if (getIntent().getStringExtra("applet") != null) {
			appletName = getIntent().getStringExtra("applet");
		}

		if (getIntent().getIntExtra("applet_second_message", -1) != -1) {
			binding.secondAppletMessage.setText(getString(getIntent().getIntExtra("applet_second_message",-1)));
			binding.secondAppletMessage.setTypeface(FontsHolder.Fonts.getRegularTypeface());
		} else {
			binding.secondAppletMessage.setVisibility(View.GONE);
		}

	}

}
