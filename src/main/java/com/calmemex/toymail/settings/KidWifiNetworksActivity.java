/*
 * Lists the Wi-Fi networks stored in a kid's toy agent settings, fetched from the server for the
 * "kidId" extra, and offers adding one by starting toy setup again. The progress bar stays until
 * the fetch ends. A non-empty list fills the adapter; a null or empty list, or a failed call,
 * shows the empty state. The adapter calls onListEmpty when its list becomes empty, which switches
 * to the empty state, and the add button is visible in both states.
 */
package com.calmemex.toymail.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.model.util.ToyAgentSettings;
import com.calmemex.toymail.settings.adapters.WifiNetworksAdapter;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.util.List;

public class KidWifiNetworksActivity extends AppCompatActivity implements WifiNetworksAdapter.ListEmptyListener {
	private ProgressBar progressBar;
	private Button addWifiButton;
	private RecyclerView wifiList;
	private WifiNetworksAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kid_wifi_networks);

		// Without a kid id nothing can be fetched, so the activity finishes and returns before any
		// views are wired.
		final String kidId = getIntent().getStringExtra("kidId");
		if (TextUtils.isEmpty(kidId)) {
			finish();
			return;
		}

		((ToymailAppBar) findViewById(R.id.app_bar)).setListener(new ToymailAppBar.NavigationListener() {
			@Override
			public void onBackClicked() {
				finish();
			}
			@Override
			public void onRightClicked() {}
		});

		Typeface blackTypeface = FontsHolder.Fonts.getBlackTypeface();
		((TextView) findViewById(R.id.nav_title)).setTypeface(blackTypeface);
		addWifiButton = (Button) findViewById(R.id.btn_add_wifi);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		wifiList = (RecyclerView) findViewById(R.id.wifi_list);

		// The adapter gets the kid id and this activity as its ListEmptyListener.
		adapter = new WifiNetworksAdapter(this, kidId, this);
		wifiList.setAdapter(adapter);
		wifiList.setLayoutManager(new LinearLayoutManager(this));

		ToymailApi2.fetchAgentSettingsByKid(kidId, new ToymailApiCallback() {
			@Override
			public void onApiSuccess(Object response) {
				handleSettings((Responses.AgentSettingsResponse) response);
			}

			public void handleSettings(Responses.AgentSettingsResponse response) {
				ToyAgentSettings settings = response.settings;
				// A null list and a zero-size list are both shown as the empty state.
				if (settings.getWifis() == null || settings.getWifis().size() <= 0) {
					showEmptyState();
				} else {
					showWifis(settings.getWifis());
				}
			}


			@Override
			public void onApiFailure(ToymailApiException ex) {
				Log.d("RESPONSE_Error", ex.getMessage());
				// A failed fetch looks to the user the same as having no saved networks.
				showEmptyState();
			}
		});

		// The lambda captures the activity through this; it opens the first toy setup step, as
		// onWifiUpdateClick does.
		addWifiButton.setOnClickListener(v -> startActivity(new Intent(this, SetupToyStep1Actvity.class)));
	}

	private void showEmptyState() {
		progressBar.setVisibility(View.GONE);
		wifiList.setVisibility(View.GONE);
		addWifiButton.setVisibility(View.VISIBLE);
	}

	private void showWifis(List<String> wifis) {
		progressBar.setVisibility(View.GONE);
		wifiList.setVisibility(View.VISIBLE);
		// Items are set after the list is made visible; the add button stays visible alongside the
		// list.
		adapter.setItems(wifis);
		addWifiButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onListEmpty() {
		showEmptyState();
	}

	/**
	 * The add-network click (WifiNetworkClickListener forwards here): Wi-Fi networks are added by
	 * running the toy setup again.
	 */
	void onWifiUpdateClick(View view) {
		startActivity(new Intent(this, SetupToyStep1Actvity.class));
	}
}
