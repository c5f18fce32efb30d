package com.calmemex.toymail.cloudapps.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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

/**
 * Horizontal strip of the cloud applet categories. Tapping one selects it and asks the listener to
 * scroll the applet list to that category.
 */
public class CloudCategoryAdapter extends RecyclerView.Adapter<CloudCategoryAdapter.CategoryHolder> {
    /**
     * Same categories, in the same order, as the applet list of CategoryAdapter.
     */
    private final List<CloudCategory> categories =
            Arrays.asList(new CloudCategory("remind"), new CloudCategory("wake"),
                    new CloudCategory("sleep"), new CloudCategory("play"),
                    new CloudCategory("connect"), new CloudCategory("control"),
                    new CloudCategory("learn"), new CloudCategory("listen"));

    private final Context context;
    private final CategorySelectionListener listener;
    private CloudCategory selectedCategory;

    /**
     * With no category given (a fresh start), the first one is selected.
     */
    public CloudCategoryAdapter(Context context, CategorySelectionListener listener, CloudCategory selected) {
        this.context = context;
        this.listener = listener;
        this.selectedCategory = (selected != null && categories.contains(selected)) ? selected : categories.get(0);
    }

    public CloudCategory getSelectedCategory() {
        return selectedCategory;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cloud_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        holder.bind(categories.get(position));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        CategoryHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.category_name);
            nameView.setTypeface(FontsHolder.Fonts.getMediumTypeface());
        }

        void bind(final CloudCategory category) {
            nameView.setText(titleOf(category));
            boolean selected = category.equals(selectedCategory);
            nameView.setSelected(selected);
            nameView.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.primary));

            itemView.setOnClickListener(v -> {
                selectedCategory = category;
                notifyDataSetChanged();
                listener.scrollToCategory(category);
            });
        }
    }

    private static int titleOf(CloudCategory category) {
        switch (category.getCategory()) {
            case "wake":
                return R.string.wake;
            case "sleep":
                return R.string.sleep;
            case "play":
                return R.string.play;
            case "connect":
                return R.string.connect;
            case "control":
                return R.string.control;
            case "learn":
                return R.string.learn;
            case "listen":
                return R.string.listen;
            default:
                return R.string.remind;
        }
    }

    /**
     * Told which category the user picked in the strip.
     */
    public interface CategorySelectionListener {
        void scrollToCategory(CloudCategory category);
    }
}
