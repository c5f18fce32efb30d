/*
 * Adapts an ordered Realm collection of messages for a ListView and inserts a date header row
 * before the first message of each calendar day. buildDateHeaders fills dateHeaders with the list
 * position of every header and the creation date of the message it introduces. getCount,
 * toMessagePosition, toListPosition and getItemViewType all read that map to translate between
 * list rows and message indexes. The map must therefore be rebuilt whenever the data changes, and
 * notifyDataSetChanged does this before the list redraws. getView inflates a sent, received or
 * header layout for each row type and hands every message row's button clicks to the
 * HistoryCallback listener.
 */
package com.calmemex.toymail.history;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Contact;
import com.calmemex.toymail.model.Message;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;
import com.calmemex.toymail.util.widget.AudioPlayerWidget;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

public class MessageHistoryAdapter extends RealmBaseAdapter<Message> implements ListAdapter {
    private Activity activity;
    private Contact contact;
    private OrderedRealmCollection<Message> messages;
    /**
     * Maps each header's list position to the creation date of the first message of that day; keys
     * go in in ascending order, and toMessagePosition relies on that order to stop scanning early.
     */
    private LinkedHashMap<Integer, Date> dateHeaders;
    /**
     * Scratch value used only by buildDateHeaders, and reset at the start of each rebuild.
     */
    private Date previousDate = null;
    /**
     * Compared as text against a date formatted with the pattern yyyyMMdd, so it only matches when
     * it is given in that same form.
     */
    private String todayDate;
    private HistoryCallback listener;

    /**
     * Caches a row's child views in the view's tag: message rows fill the player, photo, button,
     * checkbox and listened-time fields, while header rows fill only the day and time fields.
     */
    private class ViewHolder {
        AudioPlayerWidget audioPlayer;
        ImageView photo;
        ImageView deleteButton;
        ImageView shareButton;
        CheckBox favoriteCheckBox;
        TextView dayView;
        TextView timeView;
        TextView listenedTimeView;
    }

    MessageHistoryAdapter(Activity activity, OrderedRealmCollection<Message> messages, Contact contact, String todayDate) {
        super(messages);

        // getView later casts the activity to PlaybackListener for every audio player, so an
        // activity of the wrong kind is rejected here rather than when the first row is drawn.
        if (!(activity instanceof AudioPlayerWidget.PlaybackListener)) {
            throw new ClassCastException("Activity must implement AudioPlayerWidgetListener");
        }

        this.activity = activity;
        this.contact = contact;
        this.todayDate = todayDate;
        this.dateHeaders = new LinkedHashMap<>();
        this.messages = messages;
        // The map has to exist before the ListView first calls getCount, which adds the header
        // count to the message count.
        buildDateHeaders();
    }

    public void setListener(HistoryCallback listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Headers are rebuilt before the super call, so the count and the position mapping already
        // match the new data when the list asks for rows.
        buildDateHeaders();

        // onDone fires only when the collection holds exactly one message after the change and a
        // listener is set.
        if (this.messages != null && this.messages.size() == 1 && listener != null) {
            listener.onDone();
        }

        super.notifyDataSetChanged();
    }

    /**
     * This function fills in the LinkedHashMap containing the position in
     * wrapped list and the date it represents, and is necessary to calculate
     * the position
     */
    private void buildDateHeaders() {
        if (this.messages != null) {
            // skippedDates counts the headers placed so far, so each new header lands after every
            // earlier message and header. Example: messages on days A, A, B give keys 0 (day A)
            // and 3 (day B), because the third message has position 2 and one header precedes it.
            // The list then reads header, message, message, header, message.
            int skippedDates = 0;
            int position = 0;
            this.dateHeaders.clear();
            this.previousDate = null;

            // Iterate through the messages to figure out how many time headers
            // will be necessary
            for (Message message : this.messages) {
                // Only the day of the last header is compared, so the messages are expected in
                // date order; a day that reappears after another day gets a second header.
                if (previousDate == null || !isSameDay(previousDate, message.getCreated())) {
                    // Put the number of this message, plus however many days have been
                    // skipped, and the message's Date in the LinkedHashMap
                    this.dateHeaders.put((position + skippedDates), message.getCreated());
                    this.previousDate = message.getCreated();
                    skippedDates++;
                }

                position++;
            }
        }
    }

    private boolean isSameDay(Date date1, Date date2) {

        // A null date never matches, so a message without a creation date always starts a new
        // header, and so does the message after it.
        if (date1 == null || date2 == null) return false;

        // Comparing year, month and day as formatted text in the default time zone ignores the
        // time of day; Locale.US keeps the digits plain ASCII.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.US);

        String date1String = sdf1.format(date1);

        String date2String = sdf1.format(date2);

        return date1String.equals(date2String);

    }

    @Override
    public int getViewTypeCount() {
        // One type per layout (0 sent, 1 received, 2 header), so the ListView only hands getView a
        // recycled view of the same type.
        return 3;
    }

    /**
     * Get count should return the # of items + # of date headers
     */
    @Override
    public int getCount() {
        // Example: three messages over two days give 3 + 2 = 5 rows.
        return (super.getCount() + this.dateHeaders.size());
    }

    /**
     * Header rows are not clickable; positions past the end and invalid messages report type 0 and
     * so stay enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        // Any position NOT a date header needs to be enabled
        return (getItemViewType(position) == 0 || getItemViewType(position) == 1);
    }

    /**
     * If a date header sits at the given position, the item belonging to it
     * is one position further down.
     *
     * @param messagePosition the position to check for a date header
     * @return the position moved past a date header, if there is one
     */
    int toListPosition(int messagePosition) {
        int newPosition = messagePosition;

        // A position that is not a header comes back unchanged, and getItemViewType uses exactly
        // that as its test for a message row.
        if (dateHeaders.containsKey(messagePosition)) {
            newPosition += 1;
        }

        return newPosition;
    }

    @Override
    public Message getItem(int position) {
        // Delegates to getMessage, so list positions are translated to message indexes for message
        // rows.
        return getMessage(position);
    }

    /**
     * When converting from list item position to position in the message list,
     * iterate through the date headers, and if the date header comes before the
     * given list position, add it to the count. Then subtract the count from the
     * original list position.
     *
     * @param listPosition the position of the item in the list including headings
     * @return a new position in the message list
     */
    int toMessagePosition(int listPosition) {
        int countHeaders = 0;

        Iterator<Integer> iterator = this.dateHeaders.keySet().iterator();

        // next() consumes a key even when the comparison fails, but the loop ends there. With keys
        // 0 and 3, list position 4 counts both headers and maps to message 2. Header position 3
        // counts only key 0 and also maps to message 2, the message that header introduces.
        while (iterator.hasNext() && listPosition > iterator.next()) {
            countHeaders++;
        }

        return listPosition - countHeaders;
    }

    /**
     * ViewType:
     * 0 - sent
     * 1 - received
     * 2 - time header
     */
    @Override
    public int getItemViewType(int listPosition) {
        int messagePosition = toMessagePosition(listPosition);

        // Positions past the last message, and invalid messages below, fall back to the sent type.
        if (messagePosition >= this.messages.size()) {
            return 0;
        }

        Message item = this.messages.get(messagePosition);

        if (item != null && item.isValid()) {
            // If this position is a header key, the row is a header, even though the message read
            // above is the one that follows it.
            if (listPosition == toListPosition(listPosition)) {
                // A message counts as sent when its sender equals the current user's id, so
                // Toymail.currentUser must be set before rows are drawn.
                if (item.getSender().equals(Toymail.currentUser.getId())) {
                    return 0;
                }
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int listPosition, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;

        int type = getItemViewType(listPosition);

        // Inflation and holder lookups happen only for fresh views; a recycled view keeps the
        // holder built for its own type because the view types are pooled separately.
        if (convertView == null) {

            switch (type) {
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_history_list_item_recv, parent, false);
                    break;
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_history_list_item_sent_head, parent, false);
                    break;
                case 0:
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_history_list_item_sent, parent, false);
                    break;
            }
            holder = new ViewHolder();

            if (type == 1 || type == 0) {
                holder.audioPlayer = (AudioPlayerWidget) view.findViewById(R.id.message_history_item_play);
                holder.photo = (ImageView) view.findViewById(R.id.message_history_item_photo);
                holder.deleteButton = (ImageView) view.findViewById(R.id.message_history_item_iv_delete);
                holder.shareButton = (ImageView) view.findViewById(R.id.message_history_item_iv_share);
                holder.favoriteCheckBox = (CheckBox) view.findViewById(R.id.message_history_item_checkbox_fav);
                holder.listenedTimeView = (TextView) view.findViewById(R.id.message_listened_time);
                // Applies typefaces once when the row is created, since recycled rows keep them.
                holder.listenedTimeView.setTypeface(FontsHolder.Fonts.getMediumTypeface());
                holder.audioPlayer.setListener((AudioPlayerWidget.PlaybackListener) this.activity);
            }
            if (type == 2) {
                holder.dayView = (TextView) view.findViewById(R.id.day);
                holder.timeView = (TextView) view.findViewById(R.id.time);
                holder.dayView.setTypeface(FontsHolder.Fonts.getBlackTypeface());
                holder.timeView.setTypeface(FontsHolder.Fonts.getRegularTypeface());
            }

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        int photoSize = activity.getResources().getDimensionPixelSize(R.dimen.history_item_avatar_size);

        if (type == 1 || type == 0) {
            // Cleared first so a recycled row never shows the previous message's favourite state
            // when the message below is missing or invalid.
            holder.favoriteCheckBox.setChecked(false);

            // For a message row toListPosition returns the list position unchanged; getMessage
            // maps it to the message index, and the audio tag receives the list position.
            int messagePosition = toListPosition(listPosition);
            final Message message = getMessage(messagePosition);
            if (message != null && message.isValid()) {
                holder.audioPlayer.setUrl(message.getLink());

                if (type == 1) {
                    // Received rows show the contact's photo, and sent rows show the current
                    // user's photo.
                    UiHelper.loadAvatar(activity, contact.getPhoto(), photoSize, holder.photo);
                } else {
                    UiHelper.loadAvatar(activity, Toymail.currentUser.getPhoto(), photoSize, holder.photo);
                }

                holder.audioPlayer.setInvertedType(!message.isUnread());
                holder.audioPlayer.setAudioTag(messagePosition);
                // Final copies of the holder let the anonymous click listeners below reach this
                // row's views.
                final ViewHolder holderCopy = holder;
                holder.favoriteCheckBox.setChecked(message.isLoved());

                ImageView deleteButton = holder.deleteButton;
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onStatus(message.getId());
                        }
                    }
                });

                final ViewHolder finalHolder = holder;

                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onFileReady(message.getLink(), finalHolder.audioPlayer.getFile());
                        }
                    }
                });

                holder.favoriteCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // By the time onClick runs the checkbox has already toggled, so without
                        // network it is flipped back and a toast is shown; otherwise the new
                        // checked state goes to onToggle.
                        if (!UiHelper.isNetworkAvailable(activity)) {
                            holderCopy.favoriteCheckBox.setChecked(!holderCopy.favoriteCheckBox.isChecked());
                            Toast.makeText(activity, activity.getString(R.string.networkErrorShort), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (listener != null) {
                            listener.onToggle(message.getId(), holderCopy.favoriteCheckBox.isChecked());
                        }
                    }
                });

                // Only sent rows show when the message was heard, formatted like "Heard  h:mm a";
                // otherwise the text is emptied so a recycled row loses stale text.
                if (type == 0 && holder.listenedTimeView != null) {
                    if (message.getListenedTime() != null) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
                        String date = dateFormat.format(message.getListenedTime());
                        holder.listenedTimeView.setText("Heard  " + date);
                    } else {
                        holder.listenedTimeView.setText("");
                    }
                }
            }
        } else if (type == 2) {
            // The key is the header's list position, so this gives the creation date of the first
            // message of that day.
            Date date = this.dateHeaders.get(listPosition);
            SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // The header reads "today" when the day matches todayDate, and otherwise shows the
            // abbreviated month and the day number.
            if (this.todayDate.equals(ft.format(date))) {
                holder.dayView.setText(R.string.today);
            } else {
                ft = new SimpleDateFormat("MMM d", Locale.US);
                holder.dayView.setText(ft.format(date));
            }

            // The time shown is that of the day's first message.
            ft = new SimpleDateFormat("h:mm a", Locale.US);
            String time = ft.format(date);

            holder.timeView.setText(time);
        }

        return view;
    }

    public Message getMessage(int listPosition) {
        // Message rows are mapped to their message index through toMessagePosition; any other
        // position is passed to the base adapter unchanged.
        if (getItemViewType(listPosition) == 1 || getItemViewType(listPosition) == 0) {
            return super.getItem(toMessagePosition(listPosition));
        } else {
            return super.getItem(listPosition);
        }
    }

}
