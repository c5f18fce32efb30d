/*
 * Shows one row per cloud-app category in a fixed order, each row holding a title, an optional
 * free label and a nested two-column grid of applets. The row's AppletAdapter is given the
 * category on every bind, so the nested grid and the title follow the current position, and applet
 * taps go straight to the listener passed in at construction.
 */
package com.calmemex.toymail.cloudapps.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.model.CloudCategory;
import com.calmemex.toymail.util.FontsHolder;

import java.util.Arrays;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Order here is display order; getCategoryPosition and bindCategory both index into this list,
     * and the strings must match the cases in AppletAdapter.setCategory and showCategory.
     */
    private final List<CloudCategory> categories =
            Arrays.asList(new CloudCategory("remind"), new CloudCategory("wake"),
                            new CloudCategory("sleep"), new CloudCategory("play"),
                            new CloudCategory("connect"), new CloudCategory("control"),
                            new CloudCategory("learn"), new CloudCategory("listen"));

    private Context context;
    private AppletAdapter.AppletToggleListener listener;

    public CategoryAdapter(Context context, CloudCategory category, AppletAdapter.AppletToggleListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        bindCategory(categoryViewHolder, position);
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.category_applets, parent, false);

        return new CategoryViewHolder(view, listener);
    }

    public void bindCategory(CategoryViewHolder holder, int position) {
        CloudCategory category = categories.get(position);

        holder.showCategory(category);
    }

    public int getCategoryPosition(CloudCategory category){
        // Matching uses CloudCategory's equals through contains and indexOf; a category not in the
        // list gives -1.
        return categories.contains(category) ?
                categories.indexOf(category) : -1;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RecyclerView appletsRecycler;
        TextView freeLabel;

        AppletAdapter appletAdapter;

        /**
         * Each holder owns its own AppletAdapter and grid, created once and reused as the holder
         * is recycled.
         */
        public CategoryViewHolder(View itemView, AppletAdapter.AppletToggleListener listener) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.category_title);
            appletsRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_view_applets);
            freeLabel = (TextView) itemView.findViewById(R.id.text_view_free);
            // Uses the outer adapter's context, so the holder must be created through this
            // adapter.
            appletAdapter = new AppletAdapter(context, listener);

            freeLabel.setTypeface(FontsHolder.Fonts.getBlackTypeface());

            appletsRecycler.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
            appletsRecycler.setAdapter(appletAdapter);
        }

        private void showCategory(CloudCategory category) {
            // The nested adapter is updated first, which replaces its list and refreshes the grid
            // for this category.
            appletAdapter.setCategory(category);

                // Typeface and free-label visibility are reset on each bind so a recycled row does
                // not keep the state of the category it showed before.
                titleView.setTypeface(FontsHolder.Fonts.getRegularTypeface());
                freeLabel.setVisibility(View.GONE);

                // Only sleep, play, connect and control show the free label; a string outside the
                // eight cases leaves the title text as it was.
                switch (category.getCategory()) {
                    case "remind":
                        titleView.setText(R.string.remind);
                        break;

                    case "wake":
                        titleView.setText(R.string.wake);
                        break;

                    case "sleep":
                        titleView.setText(R.string.sleep);
                        freeLabel.setVisibility(View.VISIBLE);
                        break;

                    case "play":
                        titleView.setText(R.string.play);
                        freeLabel.setVisibility(View.VISIBLE);
                        break;

                    case "connect":
                        titleView.setText(R.string.connect);
                        freeLabel.setVisibility(View.VISIBLE);
                        break;

                    case "control":
                        titleView.setText(R.string.control);
                        freeLabel.setVisibility(View.VISIBLE);
                        break;

                    case "learn":
                        titleView.setText(R.string.learn);
                        break;

                    case "listen":
                        titleView.setText(R.string.listen);
                        break;
                }
        }
    }

}
