/*
 * Shows friend and kid connections in a list. Each row has a switch that blocks or unblocks that
 * connection. The blocked state is looked up by id in a separate list of kid connections, not read
 * from the connection itself. getView turns that lookup into the switch state, and one shared
 * toggle listener sends each change to the server through ToymailApi2.setFriendBlocked for the
 * owner id. On success the matching KidConnection is updated in memory and the list is redrawn, so
 * the next bind reads the new state. On failure the switch is flipped back and a short network
 * error toast is shown.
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
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.util.Connection;
import com.calmemex.toymail.model.util.KidConnection;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class BlockedConnectionsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final String ownerId;
    /**
     * The constructor stores the list it is given without copying it, so that list decides the row
     * count and order. Changes the caller makes show up after notifyDataSetChanged.
     */
    private ArrayList<Connection> connections;
    /**
     * Holds the blocked flags, looked up by connection id. A connection whose id is missing here
     * gets a disabled switch.
     */
    private List<KidConnection> kidConnections;
    Context context;

    public BlockedConnectionsAdapter(Context context, ArrayList<Connection> connections, String ownerId, List<KidConnection> kidConnections) {
        inflater = LayoutInflater.from(context);
        this.ownerId = ownerId;
        this.connections = connections;
        this.context = context;
        this.kidConnections = kidConnections;
    }

    @Override
    public int getCount() {
        return connections.size();
    }

    public Connection getConnection(int position) {
        return connections.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Friends and large-view kids share view type 0 and so get the friend layout. A kid not
        // shown large is type 1 and gets the kid layout. For example, a Kid with isShowLargeView
        // true returns 0.
        Connection connection = getConnection(position);
        if (connection instanceof Friend) return 0;
        return ((Kid) connection).isShowLargeView() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns, 0 and 1, so a recycled row is only
        // reused for the same layout.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row is built only when none is recycled. The listener and typeface set here stay with
        // the view when it is reused.
        if (convertView == null) {

            switch (getItemViewType(position)) {
                case 1:
                    convertView = inflater.inflate(R.layout.edit_profile_list_item_kid, parent, false);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.edit_profile_list_item_friend, parent, false);
                    break;
            }

            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.enabledSwitch = (Switch) convertView.findViewById(R.id.enabled_switch);
            // All switches share one listener, which finds its row through the position tag
            // written on each bind.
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
            String name;
            String photo;
            String connectionId;

            if (connection instanceof Kid) {
                Kid kid = (Kid) connection;
                name = kid.getName();
                photo = kid.getPhoto();
                connectionId = kid.getId();
                // Kids shown large use the friend avatar size, which matches the friend layout
                // chosen for view type 0.
                px = kid.isShowLargeView() ?
                        context.getResources().getDimensionPixelOffset(R.dimen.profile_friend_image_size)
                        : context.getResources().getDimensionPixelOffset(R.dimen.profile_kid_image_size);
            } else {
                Friend friend = (Friend) connection;
                name = friend.getName();
                photo = friend.getPhoto();
                px = context.getResources().getDimensionPixelOffset(R.dimen.profile_friend_image_size);
                connectionId = friend.getId();
            }

            int blockedStatus = getBlockedStatus(connectionId);

            // Checked means not blocked. Status 0 gives checked and enabled, 1 gives unchecked and
            // enabled, and -1 gives unchecked and disabled. These setChecked calls also reach the
            // shared listener, which ignores them because the switch is not pressed.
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

    // 1 if blocked, 0 if not blocked, -1 if the id is not in the kid connections
    private int getBlockedStatus(String contactId) {
        // A linear scan in which the first entry with a matching id decides the result. For
        // example, entries [A blocked, A unblocked] give 1 for A.
        for (KidConnection kidConnection : kidConnections) {
            if (kidConnection.getId().equals(contactId))
                return kidConnection.getBlocked() ? 1 : 0;
        }
        return -1;
    }

    /**
     * Changes only the first entry with this id and does nothing when no entry matches. The change
     * lives only in this in-memory list.
     */
    private void updateBlockedById(String contactId, boolean blocked) {
        for (KidConnection kidConnection : kidConnections) {
            if (kidConnection.getId().equals(contactId)) {
                kidConnection.setBlocked(blocked);
                break;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return getConnection(position);
    }

    private class ViewHolder {

        TextView nameView;
        ImageView iconView;
        Switch enabledSwitch;

    }

    private CompoundButton.OnCheckedChangeListener blockToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
            // Only user presses get through here. Programmatic setChecked calls from getView or
            // onApiFailure are ignored.
            if (compoundButton.isPressed()) {
                // The switch stays unclickable until the call returns, so a second request cannot
                // start from it.
                compoundButton.setClickable(false);

                final int position = (int) compoundButton.getTag(R.id.keyConnectionsItemPosition);
                final Connection connection = getConnection(position);

                // Sends blocked as !isChecked, so turning the switch off blocks the connection.
                ToymailApi2.setFriendBlocked(ownerId, connection.getId(), !isChecked, new ToymailApiCallback() {
                    @Override
                    public void onApiSuccess(Object object) {
                        Responses.Ok ok = (Responses.Ok) object;

                        updateBlockedById(connection.getId(), !isChecked);

                        compoundButton.setClickable(true);
                        // Redraws so that getView reads the updated kid connection.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onApiFailure(ToymailApiException exception) {
                        compoundButton.setClickable(true);
                        // This flip reaches the listener again, which does nothing unless the
                        // switch still reports being pressed.
                        compoundButton.setChecked(!isChecked);
                        Toast.makeText(context, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    };

}
