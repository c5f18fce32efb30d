/*
 * Shows friend search results as rows with a name, email and avatar, plus an action button whose
 * label and style follow each result's registration status. Results arrive through setModels,
 * which replaces the whole list and redraws it; until then the adapter reports no rows.
 * updateRegisteredStatus changes the status of one result by id and redraws. Every action button
 * forwards clicks to the listener passed to the constructor. That listener can read the result's
 * id, name, email, phone and status from tags written on each bind.
 */
package com.calmemex.toymail.settings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.model.Friend;
import com.calmemex.toymail.model.util.SearchFriendModel;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

import java.util.List;

public class SearchFriendsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Null until setModels is called, and getCount treats null as empty. The list is stored
     * without copying, so changes the caller makes show on the next redraw.
     */
    private List<SearchFriendModel> models;
    private Context context;
    private View.OnClickListener clickListener;

    public SearchFriendsAdapter(Context context, View.OnClickListener clickListener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    /**
     * Walks the list and skips null models and models without an id. Only the first model with a
     * matching id is updated, and nothing is redrawn when no model matches.
     */
    public void updateRegisteredStatus(String friendId, int registeredStatus) {
        for (SearchFriendModel model : models) {
            if (model != null && model.getId() != null && model.getId().equals(friendId)) {
                model.setRegistered(registeredStatus);
                notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Replaces the list reference and redraws. Passing null makes the list show no rows.
     */
    public void setModels(List<SearchFriendModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
    }

    public SearchFriendModel getModel(int position) {
        // The position must be in 0 to getCount minus 1, and models must already be set.
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_friends_list_item, parent, false);
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.emailView = (TextView) convertView.findViewById(R.id.tvFriendEmail);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.actionButton = (Button) convertView.findViewById(R.id.btAction);

            holder.nameView.setTypeface(FontsHolder.Fonts.getRegularTypeface());
            holder.emailView.setTypeface(FontsHolder.Fonts.getMediumTypeface());
            holder.actionButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());

            // One listener is shared by all rows. It is attached only when a row is first
            // inflated.
            holder.actionButton.setOnClickListener(clickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchFriendModel model = getModel(position);
        holder.nameView.setText(model.getName());
        holder.emailView.setText(model.getEmail());

        // Every field is set again on each call, so a recycled row never shows the previous
        // result.
        updateActionButton(holder.actionButton, model.getRegistered());
        holder.actionButton.setTag(R.id.keyFriendId, model.getId());
        holder.actionButton.setTag(R.id.keyFriendName, model.getName());
        holder.actionButton.setTag(R.id.keyFriendEmail, model.getEmail());
        holder.actionButton.setTag(R.id.keyFriendPhone, model.getPhoneNumber());

        int px = context.getResources().getDimensionPixelOffset(R.dimen.my_friends_avatar_image_size);
        UiHelper.loadAvatar(context, model.getPhoto(), px, holder.iconView);

        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        TextView emailView;
        ImageView iconView;
        Button actionButton;
    }

    private void updateActionButton(Button actionButton, int status) {
        // The status is stored on the button first, so the click listener can tell what the button
        // currently does.
        actionButton.setTag(R.id.keyFriendRegisterStatus, status);

        switch (status) {
            // NOT_FRIEND shows add, ACCEPTED shows unfriend, PENDING shows pending, RECEIVED shows
            // accept and INVITE shows invite. PENDING uses the light style and the others use the
            // dark style.
            case Friend.RegisterStatus.NOT_FRIEND: {
                actionButton.setText(R.string.add);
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

            case Friend.RegisterStatus.INVITE: {
                actionButton.setText(R.string.invite);
                UiHelper.setDarkButtonStyle(context, actionButton);
                break;
            }

            // Other statuses get the unfriend label and keep whatever style the recycled button
            // had.
            default: {
                actionButton.setText(R.string.unfriend);
                break;
            }
        }
    }
}
