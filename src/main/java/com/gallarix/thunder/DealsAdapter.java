/*
 * Feeds a list of deals into a RecyclerView, one row per item. Each new row's layout is picked
 * from the default shared preferences: the grid row when the grid checkbox is on, otherwise the
 * plain list row. Binding puts the deal's title and price into text views and has Picasso load its
 * image URL into the row's image view.
 */
package com.gallarix.thunder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.MyViewHolder> {

    /**
     * Held by reference, so changes the caller makes to this list are what later size and bind
     * calls read.
     */
    private List<DealItem> dealList;

    /**
     * Looks up the row's views once so binding can reuse them; the context is kept for Picasso.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public Context context;
        public TextView title, price;
        public ImageView dealImgView;

        public MyViewHolder(View view) {
            super(view);
            context = view.getContext();
            title = view.findViewById(R.id.dealTitle);
            price = view.findViewById(R.id.dealPrice);
            dealImgView = view.findViewById(R.id.dealImg);
        }
    }


    public DealsAdapter(List<DealItem> dealList) {
        this.dealList = dealList;
    }

    @Override
    public DealsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Read on every row creation, so a changed setting affects only rows created afterwards.
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(parent.getContext());

        // Defaults to false, so the list layout is used until the user turns grid on.
        boolean enableGridLayout = appPrefs.getBoolean("checkbox_enable_grid_layout", false);

        /**
         * Inflate the layout based on a boolean key in the users preferences
         */
        View itemView;
        if (enableGridLayout) {
            // The parent supplies layout parameters, but attachToRoot is false because
            // RecyclerView adds the row itself.
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.deal_list_row_grid, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.deal_list_row, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DealsAdapter.MyViewHolder holder, int position) {
        DealItem deal = dealList.get(position);
        holder.title.setText(deal.getTitle());
        holder.price.setText(deal.getPrice());
        Picasso.with(holder.context).load(deal.getImageUrl()).into(holder.dealImgView);
    }

    @Override
    public int getItemCount() {
        // An empty list yields zero rows.
        return dealList.size();
    }

}
