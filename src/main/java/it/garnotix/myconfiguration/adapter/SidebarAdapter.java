/*
 * Drives a sidebar RecyclerView whose position 0 is a header showing the user's photo and first
 * and last name from SharedPreferences, while each later position n shows navTitles[n-1] with its
 * icon. getItemViewType marks position 0 as the header; onCreateViewHolder receives that type,
 * inflates the header or item layout, and the holder records which kind it is in holderId, which
 * onBindViewHolder checks. Row taps go to the listener with the current adapter position and the
 * row's title. The header picture is loaded by a ProfilePictureTask that reports back to the
 * holder through taskCompleted.
 */
package it.garnotix.myconfiguration.adapter;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.profile.ProfilePictureTask;
import it.garnotix.myconfiguration.profile.ProfilePictureTaskObserver;
import it.garnotix.myconfiguration.util.Constants;

public class SidebarAdapter extends RecyclerView.Adapter<SidebarAdapter.SelfBlueViewHolder> {

    /**
     * The index of each title also selects the icon at the same index in the six-entry iconsArray,
     * so titles must stay in the same order as those icons.
     */
    private String[] navTitles;

    /**
     * These values come from getItemViewType and are compared against the view type in
     * onCreateViewHolder and in the holder constructor.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private SharedPreferences preferences;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(View v, int pos, String value);
    }

    public SidebarAdapter(String[] titles, OnItemClickListener listener, SharedPreferences preferences) {
        navTitles = titles;
        this.listener = listener;
        this.preferences = preferences;
    }

    @Override
    public SelfBlueViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View v;
        if (position != TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_item,parent,false);
            return new SelfBlueViewHolder(v,position);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_header,parent,false);
            return new SelfBlueViewHolder(v,position);
        }
    }

    @Override
    public void onBindViewHolder(final SelfBlueViewHolder holder, int position) {
        // Subtracting one skips the header; for example adapter position 3 reads navTitles[2] and
        // iconsArray[2], the sync icon.
        int lessOne = position -1;
        // holderId 1 marks an item holder, set by the constructor from the view type.
        if(holder.holderId == 1) {

            //populate the rows texts with the titles array
            String objectTitle = navTitles[lessOne];
            holder.textView.setText(objectTitle);

            //populate the rows images with the icons array
            final int[] iconsArray = { R.drawable.icon_sidebar_home,
                    R.drawable.icon_sidebar_profile,
                    R.drawable.icon_sidebar_sync,
                    R.drawable.ic_nfc_connect,
                    R.drawable.ic_send_errors,
                    R.drawable.icon_sidebar_logout};

            holder.imageView.setImageResource(iconsArray[lessOne]);

            //listen for click event
            holder.linearLayout.setOnClickListener(v -> {
                // The position is read at click time rather than captured at bind, so it stays
                // correct if rows move; subtracting one again maps it to the title.
                int pos = holder.getAdapterPosition();
                listener.onClick(v, pos, navTitles[pos - 1]);

            });

        } else {
            // Missing preference keys fall back to empty strings.
            holder.setImage(preferences.getString(Constants.PHOTO, "" /*default value*/));
            holder.nameTextView.setText(preferences.getString(Constants.USER_FIRST_NAME, "" /*default value*/));
            holder.surnameTextView.setText(preferences.getString(Constants.USER_LAST_NAME, "" /*default value*/));
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the header row at position 0.
        return navTitles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    static class SelfBlueViewHolder extends RecyclerView.ViewHolder implements ProfilePictureTaskObserver {

        private LinearLayout linearLayout;
        private TextView textView;
        private AppCompatImageView imageView;

        /**
         * 1 for an item holder, 0 for the header holder; onBindViewHolder uses it to pick which
         * fields to fill.
         */
        private int holderId;

        private AppCompatImageView userImageView;
        private AppCompatTextView nameTextView;
        private AppCompatTextView surnameTextView;


        SelfBlueViewHolder(View itemView, int viewType) {

            super(itemView);
            // Only one kind's fields are assigned and the other kind's stay null, so item fields
            // must not be used on a header holder or the reverse.
            if(viewType != TYPE_HEADER) {

                //these are the row elements
                linearLayout = itemView.findViewById(R.id.rowId);
                textView = itemView.findViewById(R.id.rowText);
                imageView = itemView.findViewById(R.id.rowIcon);
                holderId = 1;

            } else {

                holderId = 0;

                //these are the header elements
                userImageView = itemView.findViewById(R.id.sidebar_header_user_image_view);
                nameTextView = itemView.findViewById(R.id.nameTextView);
                surnameTextView = itemView.findViewById(R.id.surnameTextView);
            }
        }

        /**
         * Updates the profile picture ImageView
         *
         * @param url picture url used to retrieve the profile photo
         */
        void setImage(String url) {
            // Creating and executing the task is posted to the main looper, so it starts on the
            // main thread whatever thread calls setImage; each header bind starts a new task.
            new Handler(Looper.getMainLooper()).post(() ->
                    new ProfilePictureTask(SelfBlueViewHolder.this).execute(url)
            );
        }

        @Override
        public void taskCompleted(Bitmap bitmap) {
            // A null bitmap leaves the image view showing whatever it had before.
            if(bitmap != null) {
                userImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Only position 0 is the header; every other position is a menu row.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
