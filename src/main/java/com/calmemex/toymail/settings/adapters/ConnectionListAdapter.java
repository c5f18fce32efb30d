/*
 * Lists friend and kid connections, each with a switch that blocks or unblocks it. The blocked
 * status is read from and written to the Friend or Kid object itself. getView picks one of three
 * layouts, binds the name, avatar and switch, and tags the switch with its position. The shared
 * toggle listener checks that tag and the connection before calling ToymailApi2.setContactBlocked;
 * if any check fails, it undoes the toggle without sending a request. On success the new status is
 * written in a Realm transaction on Toymail.realm and the list is redrawn. On failure the switch
 * is flipped back and a network error toast is shown.
 */
package com.calmemex.toymail.settings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.util.Connection;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

import java.util.ArrayList;

public class ConnectionListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Stored as passed, so the caller's list decides the row count and order.
     */
    private ArrayList<Connection> connections;
    private Context context;

    public ConnectionListAdapter(Context context, ArrayList<Connection> connections) {
        inflater = LayoutInflater.from(context);
        this.connections = connections;
        this.context = context;
    }

    @Override
    public int getCount() {
        return connections.size();
    }

    public Connection getConnection(int position) {
        return connections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // the first row uses its own layout
        if (position == 0)
            return 2;
        // Other rows return 0 for a Friend and 1 for anything else, and getView inflates type 1
        // with the kid layout. Position 0 returns 2 even when its connection is a kid.
        return getConnection(position) instanceof Friend ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Three types, 0 to 2, so a recycled row only goes to a row with the same layout.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            switch (getItemViewType(position)) {
                case 1:
                    convertView = inflater.inflate(R.layout.edit_profile_list_item_kid, parent, false);
                    break;
                case 2:
                    // The first-row layout must hold the same name, icon and enabled_switch views,
                    // because the holder code below reads them without checks.
                    convertView = inflater.inflate(R.layout.edit_profile_list_item_first, parent, false);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.edit_profile_list_item_friend, parent, false);
                    break;
            }

            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.enabledSwitch = (Switch) convertView.findViewById(R.id.enabled_switch);
            holder.enabledSwitch.setOnCheckedChangeListener(blockToggleListener);

            holder.nameView.setTypeface(FontsHolder.Fonts.getRegularTypeface());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Connection connection = getConnection(position);
        // When isValid is false, a recycled row keeps whatever it showed before.
        if (connection.isValid()) {
            int px;
            int blockedStatus;
            String name;
            String photo;

            if (connection instanceof Kid) {
                Kid kid = (Kid) connection;
                name = kid.getName();
                photo = kid.getPhoto();
                px = context.getResources().getDimensionPixelOffset(R.dimen.profile_kid_image_size);
                // The status is read straight from the model. Only 0, 1 and -1 change the switch;
                // any other value leaves it as it was.
                blockedStatus = kid.getBlocked();
            } else {
                Friend friend = (Friend) connection;
                name = friend.getName();
                photo =  friend.getPhoto();
                px = context.getResources().getDimensionPixelOffset(R.dimen.profile_friend_image_size);
                blockedStatus = friend.getBlocked();
            }

            // Checked means not blocked. Status 0 gives checked and enabled, 1 gives unchecked and
            // enabled, and -1 gives unchecked and disabled.
            if (0 == blockedStatus) {
                holder.enabledSwitch.setChecked(true);
                holder.enabledSwitch.setEnabled(true);
            } else if (1 == blockedStatus) {
                holder.enabledSwitch.setChecked(false);
                holder.enabledSwitch.setEnabled(true);
            } else if (-1 == blockedStatus) {
                holder.enabledSwitch.setChecked(false);
                holder.enabledSwitch.setEnabled(false);
            }

            // The position is written again on every bind because a recycled switch may now belong
            // to a different row.
            holder.enabledSwitch.setTag(R.id.keyConnectionsItemPosition, position);
            holder.nameView.setText(name);
            UiHelper.loadAvatar(context, photo, px, holder.iconView);
        }

        return convertView;

    }

    @Override
    public Object getItem(int position) {
        return getConnection(position);
    }

    /**
     * The listener is detached while the switch is flipped back, so the flip cannot run it again.
     * This matters because the method is called during a press, when isPressed is still true and
     * the flip would otherwise start a request.
     */
    private void revertToggle(CompoundButton button, boolean isChecked) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(!isChecked);
        button.setOnCheckedChangeListener(blockToggleListener);
    }

    private class ViewHolder {

        TextView nameView;
        ImageView iconView;
        Switch enabledSwitch;

    }

    private CompoundButton.OnCheckedChangeListener blockToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
            // Programmatic changes from getView and onApiFailure arrive while the switch is not
            // pressed, so they are ignored.
            if (compoundButton.isPressed()) {
                Object tag = compoundButton.getTag(R.id.keyConnectionsItemPosition);
                // Each guard flips the switch back when its row cannot be resolved. The cases are
                // a missing tag, a position outside 0 to size minus 1 (for example 5 in a list of
                // 5), and a null or invalid connection.
                if (tag == null) {
                    revertToggle(compoundButton, isChecked);
                    return;
                }

                final int position = (int) tag;
                if (position < 0 || position >= connections.size()) {
                    revertToggle(compoundButton, isChecked);
                    return;
                }

                final Connection connection = getConnection(position);
                if (connection == null || !connection.isValid()) {
                    revertToggle(compoundButton, isChecked);
                    return;
                }

                // Clicking is turned off only after the checks pass, so a rejected toggle leaves
                // the switch usable.
                compoundButton.setClickable(false);

                ToymailApi2.setContactBlocked(connection, !isChecked, new ToymailApiCallback() {
                    @Override
                    public void onApiSuccess(Object object) {
                        Responses.Ok ok = (Responses.Ok) object;
                        // Maps the switch state back to a status: checked stores 0 (not blocked)
                        // and unchecked stores 1. This path never writes -1.
                        int blockedStatus = isChecked ? 0 : 1;

                        // Realm writes to managed objects must happen inside a transaction, so
                        // setBlocked sits between begin and commit.
                        Toymail.realm.beginTransaction();
                        if (connection instanceof Friend)
                            ((Friend) connection).setBlocked(blockedStatus);
                        else
                            ((Kid) connection).setBlocked(blockedStatus);
                        Toymail.realm.commitTransaction();

                        compoundButton.setClickable(true);
                        // Redraws so the row reads the stored status.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onApiFailure(ToymailApiException exception) {
                        compoundButton.setClickable(true);
                        // This flip happens after the press, so the listener's isPressed check
                        // normally ignores it without revertToggle.
                        compoundButton.setChecked(!isChecked);
                        Toast.makeText(context, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    };

}
