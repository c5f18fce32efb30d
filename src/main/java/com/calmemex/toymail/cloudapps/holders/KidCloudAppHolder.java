/*
 * Binds a kid row for one cloud app. The row gets data-binding variables, two click forwarders
 * that report to a KidActionListener, and a touch listener that highlights the row when a touch on
 * the switch is released. The app key passed as volume decides whether the row offers the enable
 * switch or the volume text. The binding's enabled flag records that choice, and setHighlighted
 * and toggleChecked later read it.
 */
package com.calmemex.toymail.cloudapps.holders;

import android.view.MotionEvent;
import android.view.View;

import com.calmemex.toymail.cloudapps.listeners.CloudAppListener;
import com.calmemex.toymail.cloudapps.listeners.KidActionListener;
import com.calmemex.toymail.databinding.ItemKidEnableAppletBinding;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.FontsHolder;

public class KidCloudAppHolder extends BaseCloudAppHolder<Kid> {
  /**
   * Package-private so KidRecordClickForwarder can read the switch's checked state at click time.
   */
  ItemKidEnableAppletBinding binding;

  public KidCloudAppHolder(ItemKidEnableAppletBinding itemView) {
    super(itemView.getRoot());
    binding = itemView;
  }

  /**
   * Bind a kid to the item.
   */
  @Override
  public void bind(Kid kid, final CloudAppListener presenter, String volume) {
    binding.setKid(kid);
    // The presenter must implement KidActionListener, or this cast throws ClassCastException.
    binding.setPresenter((KidActionListener) presenter);
    binding.setVolume(volume);
    // Volume-text clicks report hasCloudApp for the kid and key. Switch clicks report the switch's
    // checked state. Both read the adapter position when clicked.
    binding.volumeText.setOnClickListener(KidClickForwarder.create(this, presenter, kid, volume));
    binding.enableSwitch.setOnClickListener(KidRecordClickForwarder.create(this, presenter, kid));
    binding.enableSwitch.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the event to the switch, so its own click handling and
        // KidRecordClickForwarder still run after the highlight.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          setHighlighted(true);
        }
        return false;
      }
    });
    binding.nameText.setTypeface(FontsHolder.Fonts.getMediumTypeface());
    binding.volumeText.setTypeface(FontsHolder.Fonts.getBlackTypeface());
    // Runs on every bind, so a recycled row has its enabled flag reset before setHighlighted or
    // toggleChecked read it.
    applyAppType(volume);
    binding.executePendingBindings();
  }

  /* These apps show the enable switch, the others show the volume text. */
  private void applyAppType(String applet) {
    // A String switch throws NullPointerException on a null key. Every key not listed here takes
    // the volume-text branch.
    switch (applet) {
      case "cloud-app-songs":
      case "cloud-app-jokes":
      case "cloud-app-mornin":
      case "kidatplay":
      case "cloud-app-words":
      case "cloud-app-numbers":
      case "cloud-app-nightyall":
      case "cloud-app-santa":
      case "cloud-app-shake":
      case "cloud-app-spin":
      case "cloud-app-laydown":
      case "cloud-app-voicechanger":
      case "cloud-app-sillyfy":
      case "cloud-app-rewards":
        binding.setEnabled(true);
        binding.enableSwitch.setVisibility(View.VISIBLE);
        break;
      default:
        binding.volumeText.setVisibility(View.VISIBLE);
        binding.setEnabled(false);
        break;
    }
  }

  /**
   * Showing progress hides the active control with INVISIBLE rather than GONE, so the row keeps
   * its layout while the progress bar covers it. Passing false reverses this.
   */
  public void setHighlighted(boolean isActivated) {
    if (isActivated) {
      binding.progressBar.setVisibility(View.VISIBLE);
      if (binding.isEnabled()) {
        binding.enableSwitch.setVisibility(View.INVISIBLE);
      } else {
            binding.volumeText.setVisibility(View.INVISIBLE);
      }
    }
    else {
       binding.progressBar.setVisibility(View.INVISIBLE);
       if (binding.isEnabled()) {
          binding.enableSwitch.setVisibility(View.VISIBLE);
        } else {
            binding.volumeText.setVisibility(View.VISIBLE);
        }
    }
  }

  /**
   * Does nothing on volume-text rows, since only switch rows set the enabled flag.
   */
  public void toggleChecked() {
    if (binding.isEnabled()) {
      binding.enableSwitch.setChecked(!binding.enableSwitch.isChecked());
    }
  }
}
