/*
 * Lists the current user's kids and turns the applet on or off for a kid as soon as its row is
 * acted on. The flag goes straight to the cloud-app API, with no sleep-time check and no
 * inversion. The row payload is set to true before the request and to false or -1 when the request
 * answers. The resumed flag, set in onResume and cleared in onStop, keeps callbacks from touching
 * a stopped screen.
 */
package com.calmemex.toymail.cloudapps.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.cloudapps.adapters.EnableAppletKidAdapter;
import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.UiHelper;

public class AppletDownloadToKidTalkieActivity
    extends BasicAppletActivity
    implements KidActionListener {

  /**
   * True between onResume and onStop; both API callbacks do nothing while it is false.
   */
  private boolean resumed;
  private EnableAppletKidAdapter adapter;
  private boolean busy = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    io.realm.RealmResults kids = Toymail.realm.where(Kid.class).equalTo("parent", Toymail.currentUser.getId()).findAll();
    adapter = new EnableAppletKidAdapter(kids, this, appletName);
    binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
    binding.recyclerView.setAdapter(adapter);
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumed = true;
  }

  @Override
  protected void onStop() {
    super.onStop();
    resumed = false;
  }

  @Override
  public void onKidSelected(Kid kid) {

  }

  @Override
  public void onKidAction(View view, final Kid kid, final int position, boolean enable) {
    // Payload true marks the row as waiting until the callback sends false on success or -1 on
    // failure.
    adapter.notifyItemChanged(position, true);
    ToymailApi2.setKidCloudApp(kid, appletName, enable, new ToymailApiCallback<Void>() {

      @Override
      public void onApiSuccess(Void data) {
        if (resumed) {
          // Only switching on shows the warning dialog; switching off just clears the waiting
          // state.
          if (enable)
            UiHelper.showTitledMessageDialog(AppletDownloadToKidTalkieActivity.this, R.string.applet_min_warning_title, R.string.applet_min_warning_message);
          adapter.notifyItemChanged(position, false);
        }
      }

      @Override
      public void onApiFailure(ToymailApiException exception) {
        if (resumed) {
          Toast.makeText(AppletDownloadToKidTalkieActivity.this,getString(R.string.networkErrorShort),Toast.LENGTH_SHORT).show();
          adapter.notifyItemChanged(position, -1);
        }
      }
    });
  }
}
