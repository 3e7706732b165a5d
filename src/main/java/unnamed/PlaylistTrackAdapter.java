/*
 * Binds a list of Track objects to item_playlist_track rows, showing each title and passing a row
 * tap or the remove button to one OnPlaylistTrackListener. updateTracks replaces or extends the
 * list and redraws the rows. getTrackList returns the same list the adapter reads.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Selrato.bookaudiohorrorespaniol.R;

import java.util.ArrayList;

/**
 * Rows of one playlist's tracks: a tap plays the track; the row's button removes it.
 */
public class PlaylistTrackAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Not final because updateTracks may swap in a different list.
     */
    private ArrayList<Track> tracks;
    private final Typeface typefaceTitle;
    private OnPlaylistTrackListener onPlaylistTrackListener;

    public interface OnPlaylistTrackListener {
        void onPlayTrack(Track track);

        void onRemoveTrack(Track track);
    }

    public PlaylistTrackAdapter(Context context, ArrayList<Track> tracks, Typeface typefaceTitle, Typeface typefaceText) {
        this.context = context;
        this.tracks = tracks;
        this.typefaceTitle = typefaceTitle;
    }

    public void setOnPlaylistTrackListener(OnPlaylistTrackListener onPlaylistTrackListener) {
        this.onPlaylistTrackListener = onPlaylistTrackListener;
    }

    public ArrayList<Track> getTrackList() {
        return tracks;
    }

    /**
     * Shows tracks instead of the current rows, or after them when append is set.
     */
    public void updateTracks(ArrayList<Track> tracks, boolean append) {
        if (append) {
            // Appending adds to the list held now, which may be the one first passed in, so that
            // caller's list grows too; 3 rows plus 2 tracks shows 5.
            this.tracks.addAll(tracks);
        } else {
            // Replacing stores a reference to the new list rather than a copy of it.
            this.tracks = tracks;
        }
        // Without this, the list view keeps drawing the old count and rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Track getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tracks.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_playlist_track, parent, false);
        }
        final Track track = tracks.get(position);
        TextView tvName = convertView.findViewById(R.id.tv_track_name);
        tvName.setTypeface(typefaceTitle);
        tvName.setText(track.getTitle());
        // Set again on every bind, so a reused row plays or removes the track it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlaylistTrackListener != null) {
                    onPlaylistTrackListener.onPlayTrack(track);
                }
            }
        });
        convertView.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlaylistTrackListener != null) {
                    onPlaylistTrackListener.onRemoveTrack(track);
                }
            }
        });
        return convertView;
    }
}
