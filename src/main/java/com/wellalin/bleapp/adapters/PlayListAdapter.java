/*
 * Lists PlayList entries in rows built from a caller-supplied layout, showing each playlist name
 * and marking the row whose position equals the current playlist index. The caller moves the mark
 * with setCurrentPlaylistIndex, and rows redraw when the list is refreshed.
 */
package com.wellalin.bleapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.objects.PlayList;

import java.util.List;

public class PlayListAdapter extends BaseAdapter {
    private Context context;
    private List<PlayList> playLists;
    /**
     * This layout must contain views with the ids tv_name and img_song_selected, because getView
     * looks them up by those ids.
     */
    private  int layout_id;  //layout used for each playlist row
    private  int current_playlist_index = 0; //set the selected item index


    public PlayListAdapter(Context context, int layout_id,
                           List<PlayList> plLists) {
        super();
        this.context = context;
        this.layout_id = layout_id;
        this.playLists = plLists;
    }

    public void setCurrentPlaylistIndex(int index) {
        // Only stores the index; nothing here refreshes the list, so rows already drawn keep their
        // old mark until the adapter is notified of a change.
        this.current_playlist_index = index;
    }

    @Override
    public int getCount() {
        return playLists.size();
    }

    @Override
    public Object getItem(int position) {
        return playLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            LayoutInflater lyInflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root element's layout params are not applied by
            // the inflater.
            vi = lyInflater.inflate(layout_id, null);
        }

        // Child views are looked up on every call, because no holder is cached on the row.
        PlayList plistItem = playLists.get(position);
        //textview shows playlist name
        TextView tv_name = (TextView) vi.findViewById(R.id.tv_name);
        //imageview shows the item is selected
        ImageView img_song_selected = (ImageView) vi
                .findViewById(R.id.img_song_selected);

        //update the playlist item name
        tv_name.setText(plistItem.getPlayListName());

        //if item index is the setting index , update its select icon to selected
        if (current_playlist_index == position) {
            // Both branches set visibility because a recycled row may still show the mark from the
            // row it last displayed.
            img_song_selected.setVisibility(View.VISIBLE);
        } else {
            img_song_selected.setVisibility(View.GONE);
        }

        return vi;
    }

}
