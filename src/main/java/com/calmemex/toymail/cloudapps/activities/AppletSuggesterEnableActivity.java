/*
 * Adds a switch under the base applet layout that turns suggestions on or off. The switch starts
 * from the stored preference, and each change writes the new value to AppPreferences and applies
 * it to SuggestionsManager, keeping the two in step.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.calmemex.chat.R;
import com.calmemex.toymail.databinding.ItemSuggesterSwitch;
import com.calmemex.toymail.util.AppPreferences;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.SuggestionsManager;

public class AppletSuggesterEnableActivity extends BasicAppletActivity {

	ItemSuggesterSwitch suggesterBinding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		suggesterBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.item_suggester_switch, binding.rootLayout, false);
		binding.rootLayout.addView(suggesterBinding.getRoot());

		suggesterBinding.text.setTypeface(FontsHolder.Fonts.getMediumTypeface());
		suggesterBinding.suggestionsSwitch.setOnCheckedChangeListener(SuggesterEnableListener.create(this));
		// Because the listener is attached first, a stored true flips the switch during creation
		// and fires the change once, rewriting the same value.
		suggesterBinding.suggestionsSwitch.setChecked(AppPreferences.isSuggestionsEnabled());
	}

	/**
	 * The suggestions switch's change.
	 */
	void setImageRecognition(CompoundButton button, boolean isChecked) {
		AppPreferences.setSuggestionsEnabled(isChecked);
		SuggestionsManager.getInstance(this).setEnabled(isChecked);
	}
}
