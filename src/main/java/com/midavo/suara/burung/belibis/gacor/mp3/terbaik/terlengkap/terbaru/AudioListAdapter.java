/*
 * Binds a Playlist to RecyclerView rows inflated from a layout the caller chooses. Each RowHolder
 * registers itself for clicks and context menus and forwards them to the adapter's two listeners
 * with getAdapterPosition(). setPlaylist swaps the data and redraws every row, which also
 * refreshes which row is activated.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of a playlist: a tap and a long press go to the screen's listeners with the row's position;
 * the current track's row is shown activated.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.RowHolder>
{
	public interface PlaylistItemClickListener
	{
		void onPlaylistItemClick(int position);
	}

	public interface PlaylistItemContextListener
	{
		void onCreatePlaylistItemContextMenu(ContextMenu menu, int position);
	}

	private final LayoutInflater inflater;
	private final PlaylistItemClickListener clickListener;
	private final PlaylistItemContextListener contextListener;
	/**
	 * The layout must contain row_title and row_description; without them the holder's text views
	 * are null and binding fails.
	 */
	private final int rowLayout;
	private Playlist playlist;

	public AudioListAdapter(Context context, PlaylistItemClickListener clickListener,
			PlaylistItemContextListener contextListener, Playlist playlist, int rowLayout)
	{
		this.inflater = LayoutInflater.from(context);
		this.clickListener = clickListener;
		this.contextListener = contextListener;
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		// A full refresh, because both the rows and the current index may differ in the new
		// playlist.
		notifyDataSetChanged();
	}

	/**
	 * Gives null instead of throwing while no playlist is set.
	 */
	public Object getItem(int position)
	{
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public int getItemCount()
	{
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public RowHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new RowHolder(inflater.inflate(rowLayout, parent, false));
	}

	@Override
	public void onBindViewHolder(RowHolder holder, int position)
	{
		// No null check is needed here: with no playlist getItemCount reports zero rows, so no row
		// is bound.
		AudioItem item = playlist.getItem(position);
		holder.title.setText(item != null ? item.title : "");
		holder.description.setText(item != null ? item.description : "");
		// Activation is decided only at bind time, so a new current index shows only after the
		// rows are rebound, for example through setPlaylist.
		holder.itemView.setActivated(position == playlist.getCurrentIndex());
	}

	class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
	{
		final TextView title;
		final TextView description;

		RowHolder(View row)
		{
			super(row);
			title = (TextView) row.findViewById(R.id.row_title);
			description = (TextView) row.findViewById(R.id.row_description);
			row.setOnClickListener(this);
			row.setOnCreateContextMenuListener(this);
		}

		@Override
		public void onClick(View view)
		{
			// getAdapterPosition can be NO_POSITION (-1) while an adapter change is still pending,
			// and the listener receives it as is.
			clickListener.onPlaylistItemClick(getAdapterPosition());
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
		{
			// The long press passes the same adapter position as a tap, so the screen can build a
			// menu for that row.
			contextListener.onCreatePlaylistItemContextMenu(menu, getAdapterPosition());
		}
	}
}
