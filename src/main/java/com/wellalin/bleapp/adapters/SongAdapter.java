/*
 * Binds a list of songs to rows showing each song's name, with a marker image visible only on the
 * row whose position equals the stored current index.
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
import com.wellalin.bleapp.objects.Song;

import java.util.List;

/**
 * Lists songs by name and marks the currently selected one.
 */
public class SongAdapter extends BaseAdapter{
	private List<Song> songs;
	private Song song;
	private Context context;
	private int layout_id;
	/**
	 * Defaults to 0, so the first row is marked until an index is set.
	 */
	private int songCurrentIndex;
	
	public SongAdapter(Context context, int layout_id, List<Song> songs) {
		this.context = context;
		this.layout_id = layout_id;
		this.songs = songs;
		
	}
	/**
	 * Read only when getView next binds a row; nothing here redraws existing rows.
	 */
	public void setCurrentSongIndex(int songIndex) {
		this.songCurrentIndex = songIndex;
	}
	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the row id.
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused; only a missing one is inflated, with no parent attached.
		if (view == null) {
			LayoutInflater lyInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = lyInflater.inflate(layout_id, null);
		}
		song = songs.get(position);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

		ImageView img_song_selected = (ImageView) view
				.findViewById(R.id.img_song_selected);
		tv_name.setText(song.getName());
		// Both branches set visibility, so a recycled row never keeps an earlier marker.
		if (position == songCurrentIndex)
			img_song_selected.setVisibility(View.VISIBLE);
		else
			img_song_selected.setVisibility(View.GONE);
		return view;
	}
}
