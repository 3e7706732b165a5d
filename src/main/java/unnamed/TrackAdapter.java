/*
 * Binds each Track to a reusable row that shows its title and its duration as mm:ss, and routes
 * taps to an OnTrackListener. A tap on the row plays the track. Each of the two buttons first
 * copies the track's raw audio into a file at the track's path, then reports a ringtone or a
 * notification request. The listener is set after construction; until then every tap does nothing,
 * and no copy happens either, because the null check runs first. The track list is kept as passed
 * in, so count, items and ids are read from it at each call.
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Home list rows: a tap plays the track; the row's buttons set it as ringtone or notification sound.
 */
public class TrackAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Track> tracks;
    private final Typeface typefaceTitle;
    private final Typeface typefaceText;
    private OnTrackListener onTrackListener;

    /**
     * The rows built here call onPlay, onSetRingtone and onSetNotification, each with the track
     * that was bound when the row was last built.
     */
    public interface OnTrackListener {
        void onTrackOptions(Track track);

        void onSetNotification(Track track);

        void onPlay(Track track);

        void onSetRingtone(Track track);

        void onTrackDetails(Track track);
    }

    public TrackAdapter(Context context, ArrayList<Track> tracks, Typeface typefaceTitle, Typeface typefaceText) {
        this.context = context;
        this.tracks = tracks;
        this.typefaceTitle = typefaceTitle;
        this.typefaceText = typefaceText;
    }

    public void setOnTrackListener(OnTrackListener onTrackListener) {
        this.onTrackListener = onTrackListener;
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
        // Ids are the track's own id rather than its position, so an id follows its track if the
        // list order changes.
        return tracks.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its child views but may now show another position, so every text
        // and listener below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_track, parent, false);
        }
        final Track track = tracks.get(position);
        TextView tvName = convertView.findViewById(R.id.tv_track_name);
        tvName.setTypeface(typefaceTitle);
        tvName.setText(track.getTitle());
        TextView tvDuration = convertView.findViewById(R.id.tv_track_duration);
        tvDuration.setTypeface(typefaceText);
        // Duration is in milliseconds and integer division drops the remainder: 3000 ms gives
        // 00:03 and 125999 ms gives 02:05. Minutes never roll over into hours, so 3600000 ms shows
        // 60:00, and Locale.US keeps the digits ASCII.
        long seconds = track.getDuration() / 1000;
        tvDuration.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTrackListener != null) {
                    onTrackListener.onPlay(track);
                }
            }
        });
        convertView.findViewById(R.id.btn_ringtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With && in this order, no file is written when no listener is set, and the
                // listener hears nothing if the copy failed.
                if (onTrackListener != null && copyAudioToStorage(track)) {
                    onTrackListener.onSetRingtone(track);
                }
            }
        });
        convertView.findViewById(R.id.btn_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTrackListener != null && copyAudioToStorage(track)) {
                    onTrackListener.onSetNotification(track);
                }
            }
        });
        return convertView;
    }

    /**
     * Writes the track's raw audio to its path in the storage directory, once; false on failure.
     */
    private boolean copyAudioToStorage(Track track) {
        // Any existing file at the path counts as already copied, so later taps skip the copy.
        File file = new File(track.getPath());
        if (file.isFile()) {
            return true;
        }
        // The raw resource is looked up in this package by the track's file name; a name with no
        // resource gives id 0, and opening it then fails into the catch.
        int resId = context.getResources().getIdentifier(track.getFileName(), "raw", context.getPackageName());
        try (InputStream input = context.getResources().openRawResource(resId);
             OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns how many bytes it filled, so only that many are written; the last chunk
            // is usually shorter than 8192 bytes.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
