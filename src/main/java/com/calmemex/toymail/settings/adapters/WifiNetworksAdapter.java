package com.calmemex.toymail.settings.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.util.FontsHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Wi-Fi networks (SSIDs) stored on a kid's toy, one row each with a remove button. Removing
 * deletes the network on the server for that kid; when the last one is gone the listener is told,
 * so the screen can show its empty state.
 */
public class WifiNetworksAdapter extends RecyclerView.Adapter<WifiNetworksAdapter.WifiViewHolder> {

    private final Context context;
    private final String kidId;
    private final ListEmptyListener listener;
    private final List<String> items = new ArrayList<>();

    public WifiNetworksAdapter(Context context, String kidId, ListEmptyListener listener) {
        this.context = context;
        this.kidId = kidId;
        this.listener = listener;
    }

    public void setItems(List<String> wifis) {
        items.clear();
        if (wifis != null) {
            items.addAll(wifis);
        }
        notifyDataSetChanged();
    }

    @Override
    public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kid_wifi_network_item, parent, false);
        return new WifiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WifiViewHolder holder, int position) {
        final String ssid = items.get(position);
        holder.ssidView.setText(ssid);
        holder.removeButton.setEnabled(true);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeWifi(holder, ssid);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void removeWifi(final WifiViewHolder holder, final String ssid) {
        // One request per tap; the button comes back only if the request fails.
        holder.removeButton.setEnabled(false);
        ToymailApi2.deleteWifi(kidId, Collections.singletonList(ssid), new ToymailApiCallback<Responses.Ok>() {
            @Override
            public void onApiSuccess(Responses.Ok response) {
                if (response != null && Boolean.TRUE.equals(response.ok)) {
                    int position = items.indexOf(ssid);
                    if (position >= 0) {
                        items.remove(position);
                        notifyItemRemoved(position);
                    }
                    if (items.isEmpty() && listener != null) {
                        listener.onListEmpty();
                    }
                } else {
                    onApiFailure(null);
                }
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                holder.removeButton.setEnabled(true);
                Toast.makeText(context, R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
            }
        });
    }

    static class WifiViewHolder extends RecyclerView.ViewHolder {
        final TextView ssidView;
        final Button removeButton;

        WifiViewHolder(View itemView) {
            super(itemView);
            ssidView = (TextView) itemView.findViewById(R.id.wifi_ssid);
            ssidView.setTypeface(FontsHolder.Fonts.getRegularTypeface());
            removeButton = (Button) itemView.findViewById(R.id.wifi_remove);
            removeButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        }
    }

    /**
     * Told when the last network has been removed.
     */
    public interface ListEmptyListener {
        void onListEmpty();
    }
}
