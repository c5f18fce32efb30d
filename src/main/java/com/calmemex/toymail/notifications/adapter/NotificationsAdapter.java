/*
 * Feeds the notifications ListView from a list that holds friend requests first and toys after
 * them, with a separate layout for the first row of each group. getItemViewType picks one of four
 * layouts from the item's class and its index. getView inflates that layout only when no recycled
 * view is given, and keeps a holder of looked-up views in the view's tag. Friend rows get accept
 * and reject buttons wired to the caller's listener and tagged with the Friend. Toy rows show the
 * toy model's icon and the owning kid's name and avatar.
 */
package com.calmemex.toymail.notifications.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Toy;
import com.calmemex.toymail.model.util.Connection;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

import java.util.ArrayList;

public class NotificationsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<Connection> connections;
    private final Context context;
    /**
     * Number of friends at the head of the list, so index friendCount holds the first toy.
     * Example: with 2 friends and 3 toys, indices 0 and 1 are friends and index 2 gets the
     * first-toy type.
     */
    int friendCount;
    private View.OnClickListener clickListener;

    public NotificationsAdapter(Context context, ArrayList<Connection> connections, View.OnClickListener listener, int friendCount) {

        inflater = LayoutInflater.from(context);
        this.connections = connections;
        this.context = context;
        this.clickListener = listener;
        this.friendCount = friendCount;
    }

    @Override
    public int getCount() {
        return connections.size();
    }

    public Connection getConnection(int position) {
        return connections.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getConnection(i);
    }

    // 0/1 — первый/следующий запрос в друзья, 2/3 — первая/следующая игрушка
    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return getConnection(position) instanceof Friend ? 0 : 2;
        } else {
            if (getConnection(position) instanceof Friend) {
                return 1;
            } else if (position == friendCount) {
                return 2;
            } else {
                return 3;
            }

        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the four values getItemViewType returns, so ListView keeps a separate recycle
        // pool for each layout.
        return 4;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        Connection connection = getConnection(position);
        boolean isFriend = connection instanceof Friend;

        // A recycled view always has the same view type as this position, and each type belongs to
        // either Friend or Toy, so the holder cast further down fits the item.
        if (convertView == null) {

            View view = null;

            // The default branch is never reached, since getItemViewType returns only 0 to 3.
            switch (getItemViewType(position)) {
                case 0:
                    view = inflater.inflate(R.layout.my_friends_notification_first_list_item, parent, false);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.my_friends_notification_list_item, parent, false);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.my_toy_notification_list_item_first, parent, false);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.my_toy_notification_list_item, parent, false);
                    break;
                default:
                    view = inflater.inflate(R.layout.my_friends_notification_first_list_item, parent, false);
                    break;
            }


            if (isFriend) {

                holder = new FriendViewHolder();

                FriendViewHolder friendHolder = (FriendViewHolder) holder;
                friendHolder.acceptButton = (ImageButton) view.findViewById(R.id.btActionAccept);
                friendHolder.rejectButton = (ImageButton) view.findViewById(R.id.btActionReject);

                // Listeners are attached once per inflated view; on reuse only the button tags
                // change, in bindFriend.
                friendHolder.acceptButton.setOnClickListener(clickListener);
                friendHolder.rejectButton.setOnClickListener(clickListener);

            } else {

                holder = new ToyViewHolder();

                ToyViewHolder toyHolder = (ToyViewHolder) holder;
                toyHolder.toyIcon = (ImageView) view.findViewById(R.id.iv_toy_icon);
            }

            // nameView is used without a null check, so every layout needs R.id.name. Email and
            // title are checked below because a layout may lack them.
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.emailView = (TextView) view.findViewById(R.id.email);
            holder.iconView = (ImageView) view.findViewById(R.id.icon);

            holder.titleView = (TextView) view.findViewById(R.id.title);

            // Установим шрифты
            Typeface face = FontsHolder.Fonts.getBlackTypeface();
            holder.nameView.setTypeface(face);

            if (holder.emailView != null) {
                holder.emailView.setTypeface(FontsHolder.Fonts.getRegularTypeface());
            }

            if (holder.titleView != null) {
                holder.titleView.setTypeface(face);
            }

            // The holder rides on the view, so a recycled view skips every findViewById call.
            view.setTag(holder);
            convertView = view;

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        if (isFriend) {
            bindFriend((FriendViewHolder) holder, (Friend) connection);
        } else {
            bindToy((ToyViewHolder) holder, (Toy) connection);
        }

        return convertView;
    }

    /**
     * The toy icon is set before the kid check, so a toy without a valid kid still gets its icon
     * while name and avatar are left untouched.
     */
    private void bindToy(ToyViewHolder holder, Toy toy) {

        if (!toy.isValid()) {
            return;
        }

        Kid kid = toy.getKid();

        holder.toyIcon.setImageDrawable(UiHelper.bigDeviceIcon(toy.getModel()));

        if (kid == null || !kid.isValid()) {
            return;
        }

        holder.nameView.setText(kid.getName());

        // Friend and toy rows load avatars at the same pixel size.
        int size = context
                .getResources()
                .getDimensionPixelOffset(R.dimen.profile_friend_image_size);

        UiHelper.loadAvatar(context, kid.getPhoto(), size, holder.iconView);
    }

    private void bindFriend(FriendViewHolder holder, Friend friend) {

        if (!friend.isValid()) {
            return;
        }

        holder.nameView.setText(friend.getName());
        holder.emailView.setText(friend.getEmail());

        // The activity's onClick reads this tag back as a Friend to know which request was tapped.
        holder.acceptButton.setTag(friend);
        holder.rejectButton.setTag(friend);

        int size = context
                .getResources()
                .getDimensionPixelOffset(R.dimen.profile_friend_image_size);

        UiHelper.loadAvatar(context, friend.getPhoto(), size, holder.iconView);
    }

    /**
     * Shared views that every row type looks up; the subclasses add the type-specific ones.
     */
    private class ViewHolder {

        TextView nameView;
        TextView emailView;
        ImageView iconView;
        TextView titleView;
    }

    private class FriendViewHolder extends ViewHolder {

        ImageButton acceptButton;
        ImageButton rejectButton;
    }

    private class ToyViewHolder extends ViewHolder {

        ImageView toyIcon;
    }
}
