/*
 * Binds a Realm collection of Friend objects to rows. Each row shows a name, email and avatar,
 * plus one action button whose label and style follow the friend's registration status.
 * RealmBaseAdapter supplies the count and items from the collection, and getView recycles rows
 * through a holder and fills them. Clicks on all action buttons go to the single listener passed
 * in. That listener can read the friend's id, name, object and status from tags set on the button
 * during each bind.
 */
package com.calmemex.toymail.settings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

public class FriendsRealmAdapter extends RealmBaseAdapter<Friend> {
    /**
     * Shared by the action buttons of all rows. It is attached once, when a row is first inflated.
     */
    private View.OnClickListener clickListener;
    private Context context;

    public FriendsRealmAdapter(Context context, OrderedRealmCollection<Friend> data, View.OnClickListener clickListener) {
        super(data);
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_friends_list_item, parent, false);
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.emailView = (TextView) convertView.findViewById(R.id.tvFriendEmail);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.actionButton = (Button) convertView.findViewById(R.id.btAction);

            holder.nameView.setTypeface(FontsHolder.Fonts.getRegularTypeface());
            holder.emailView.setTypeface(FontsHolder.Fonts.getMediumTypeface());
            holder.actionButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());

            holder.actionButton.setOnClickListener(clickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Friend friend = getItem(position);
        // A friend that is null or no longer valid, for example one deleted from Realm, leaves a
        // recycled row with its previous text, tags and avatar.
        if (friend != null && friend.isValid()) {
            updateActionButton(holder.actionButton, friend.getRegistered());
            // The tags are written again on every bind because a recycled button may now belong to
            // a different friend.
            holder.actionButton.setTag(R.id.keyFriendId, friend.getId());
            holder.actionButton.setTag(R.id.keyFriendName, friend.getName());
            holder.actionButton.setTag(R.id.keyFriendObject, friend);

            holder.nameView.setText(friend.getName());
            holder.emailView.setText(friend.getEmail());

            int px = context.getResources().getDimensionPixelOffset(R.dimen.my_friends_avatar_image_size);
            UiHelper.loadAvatar(context, friend.getPhoto(), px, holder.iconView);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        TextView emailView;
        ImageView iconView;
        Button actionButton;
    }

    private void updateActionButton(Button actionButton, int status) {
        // The status is stored on the button, so the click listener can tell which action the
        // button currently offers.
        actionButton.setTag(R.id.keyFriendRegisterStatus, status);
        switch (status) {
            // NOT_FRIEND shows the friend label, ACCEPTED shows unfriend, PENDING shows pending
            // and RECEIVED shows accept. PENDING uses the light style and the other three use the
            // dark style.
            case Friend.RegisterStatus.NOT_FRIEND: {
                actionButton.setText(R.string.friend);
                UiHelper.setDarkButtonStyle(context, actionButton);
                break;
            }

            case Friend.RegisterStatus.ACCEPTED: {
                actionButton.setText(R.string.unfriend);
                UiHelper.setDarkButtonStyle(context, actionButton);
                break;
            }

            case Friend.RegisterStatus.PENDING: {
                actionButton.setText(R.string.pending);
                UiHelper.setLightButtonStyle(context, actionButton);
                break;
            }

            case Friend.RegisterStatus.RECEIVED: {
                actionButton.setText(R.string.accept);
                UiHelper.setDarkButtonStyle(context, actionButton);
                break;
            }

            // Any other status sets the unfriend label and changes no style, so a recycled button
            // keeps the style from its last status.
            default: {
                actionButton.setText(R.string.unfriend);
                break;
            }

        }
    }
}
