/*
 * Binds a list of Playlist objects to item_playlist rows: each row shows a name and a track count,
 * and four click targets pass to one OnPlaylistListener. The adapter keeps the list it is given,
 * not a copy, so edits to that list appear once notifyDataSetChanged is called. Clicks are dropped
 * while no listener is set.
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
 * Playlist rows: a tap opens the playlist; the row's buttons play, rename or delete it.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list itself; getCount and getView read it again on every call.
     */
    private final ArrayList<Playlist> playlists;
    private final Typeface typefaceTitle;
    private final Typeface typefaceText;
    private OnPlaylistListener onPlaylistListener;

    /**
     * Row callbacks: a tap on the row body opens the playlist, and the three buttons play, edit
     * and delete it.
     */
    public interface OnPlaylistListener {
        void onDeletePlaylist(Playlist playlist);

        void onOpenPlaylist(Playlist playlist);

        void onPlayPlaylist(Playlist playlist);

        void onEditPlaylist(Playlist playlist);
    }

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, Typeface typefaceTitle, Typeface typefaceText) {
        this.context = context;
        this.playlists = playlists;
        this.typefaceTitle = typefaceTitle;
        this.typefaceText = typefaceText;
    }

    public void setOnPlaylistListener(OnPlaylistListener onPlaylistListener) {
        this.onPlaylistListener = onPlaylistListener;
    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    @Override
    public Playlist getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return playlists.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is; a row is inflated only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false);
        }
        final Playlist playlist = playlists.get(position);
        TextView tvName = convertView.findViewById(R.id.tv_playlist_name);
        tvName.setTypeface(typefaceTitle);
        tvName.setText(playlist.getName());
        TextView tvCount = convertView.findViewById(R.id.tv_playlist_count);
        tvCount.setTypeface(typefaceText);
        // Counts resolved tracks, not songIds, so ids that matched no catalogue track are left
        // out; null tracks shows 0.
        tvCount.setText(String.valueOf(playlist.getTracks() == null ? 0 : playlist.getTracks().size()));
        // Listeners are set again on every bind, so a recycled row acts on the playlist now at
        // this position and not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the rows were bound still
                // receives clicks.
                if (onPlaylistListener != null) {
                    onPlaylistListener.onOpenPlaylist(playlist);
                }
            }
        });
        convertView.findViewById(R.id.btn_play_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlaylistListener != null) {
                    onPlaylistListener.onPlayPlaylist(playlist);
                }
            }
        });
        convertView.findViewById(R.id.btn_edit_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlaylistListener != null) {
                    onPlaylistListener.onEditPlaylist(playlist);
                }
            }
        });
        convertView.findViewById(R.id.btn_delete_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlaylistListener != null) {
                    onPlaylistListener.onDeletePlaylist(playlist);
                }
            }
        });
        return convertView;
    }
}
