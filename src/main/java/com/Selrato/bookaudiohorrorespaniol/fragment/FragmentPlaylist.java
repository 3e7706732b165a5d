/*
 * Playlist tab whose single layout has two modes: the list of playlists under an "add new" header,
 * and one playlist's tracks under a header with a back button. loadContent binds both lists, sets
 * up both headers and calls loadPlaylists. loadPlaylists shows AdManager's stored playlists or,
 * when there are none, reads playlists and their tracks in a LoadTask with a loading dialog.
 * showDetail and hideDetail swap the visibility of the two list-and-header pairs. Create, edit,
 * delete, play and track-removal actions go through MainActivity and AdManager and then notify the
 * adapters to redraw.
 */
package com.Selrato.bookaudiohorrorespaniol.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Selrato.bookaudiohorrorespaniol.MainActivity;
import com.Selrato.bookaudiohorrorespaniol.R;
import com.Selrato.bookaudiohorrorespaniol.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

import unnamed.AdManager;
import unnamed.DialogAction;
import unnamed.LoadTask;
import unnamed.NetworkUtils;
import unnamed.PlayerManager;
import unnamed.Playlist;
import unnamed.PlaylistAdapter;
import unnamed.PlaylistTrackAdapter;
import unnamed.TabPage;
import unnamed.TaskListener;
import unnamed.Track;

public class FragmentPlaylist extends DBFragment implements TabPage {
    private View detailHeader;
    private TextView detailTitle;
    private ListView detailList;
    private View playlistHeader;
    private ListView playlistList;
    private PlaylistAdapter playlistAdapter;
    private PlaylistTrackAdapter detailAdapter;
    private Button backButton;
    private MainActivity mainActivity;
    /**
     * Set only when the playlists have to be read in the background.
     */
    private LoadTask loadTask;
    /**
     * The list last passed to showPlaylists, which may be null.
     */
    private ArrayList<Playlist> playlists;
    /**
     * The playlist shown last in detail; the detail adapter's remove listener reads this field, so
     * removals act on the current playlist rather than on the one the adapter was built for.
     */
    private Playlist detailPlaylist;

    private void setupDetailHeader() {
        // Must run after loadContent has assigned mainActivity, because the title takes its
        // typeface.
        detailHeader = view.findViewById(R.id.header_detail_playlist);
        detailHeader.setBackgroundColor(Color.WHITE);
        detailTitle = detailHeader.findViewById(R.id.tv_name_playlist);
        detailTitle.setTypeface(mainActivity.typefaceBold);

        backButton= detailHeader.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button returns to the playlist list; the boolean from hideDetail is not
                // needed here.
                hideDetail();
            }
        });

    }


    private void setupPlaylistHeader() {
        playlistHeader = view.findViewById(R.id.header_playlist);
        TextView tvTitle = playlistHeader.findViewById(R.id.tv_add_new_playlist);
        tvTitle.setTypeface(mainActivity.typefaceBold);

        playlistHeader.setBackgroundColor(Color.WHITE);
        // The whole header is clickable and opens the dialog in create mode, with no playlist to
        // edit.
        playlistHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaylistDialog(false, null);
            }
        });
    }

    private void loadPlaylists() {
        // When NetworkUtils.isReady is false, nothing is read or shown on this call.
        if (!NetworkUtils.isReady()) {
          return;
        }
        ArrayList<Playlist> playlists = AdManager.getInstance().getPlaylists();
        // A non-null list, even an empty one, is shown at once; a null one leads to the background
        // read below.
        if (playlists != null) {
            showPlaylists(playlists);
        } else {
            loadTask = new LoadTask(new TaskListener() {
                // Carries the result from runInBackground to onTaskComplete, so LoadTask must call
                // onTaskComplete after the background step.
                private ArrayList<Playlist> playlists;
                @Override
                public void onTaskComplete() {
                    mainActivity.dismissProgressDialog();
                    showPlaylists(playlists);
                }

                @Override
                public void onTaskStart() {
                    mainActivity.showLoadingDialog();
                }

                @Override
                public void runInBackground() {
                    // Playlists are read before their tracks, and the list is fetched only after
                    // both reads.
                    AdManager.getInstance().readPlaylists();
                    AdManager.getInstance().readPlaylistTracks();
                    playlists = AdManager.getInstance().getPlaylists();
                }
            });
            loadTask.execute();
        }
    }

    /**
     * Does nothing before the first showPlaylists, when there is no adapter yet.
     */
    public void refreshPlaylists() {
        if (this.playlistAdapter != null) {
            this.playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when the detail was visible and is now hidden, so a caller can tell
     * whether anything changed.
     */
    public boolean hideDetail() {
        if (detailList.getVisibility() == View.VISIBLE) {
            detailList.setVisibility(View.GONE);
            playlistList.setVisibility(View.VISIBLE);
            detailHeader.setVisibility(View.GONE);
            playlistHeader.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }


    private void showDetail(Playlist playlist) {
        detailList.setVisibility(View.VISIBLE);
        playlistList.setVisibility(View.GONE);
        detailHeader.setVisibility(View.VISIBLE);
        playlistHeader.setVisibility(View.GONE);
        detailTitle.setText(playlist.getName());
        // The title is set before the tracks, so it also changes when the playlist has no track
        // list.
        showDetailTracks(playlist);
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlist_home, container, false);
    }

    @Override
    public void loadContent() {
        mainActivity = (MainActivity) getActivity();
        playlistList=view.findViewById(R.id.list_playlist);
        detailList=view.findViewById(R.id.list_detail_playlist);
        // A new view's detail list gets its own adapter when a playlist is opened in it.
        detailAdapter = null;
        playlistList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        detailList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        playlistList.setDividerHeight(mainActivity.getResources().getDimensionPixelOffset(R.dimen.devider));
        detailList.setDividerHeight(mainActivity.getResources().getDimensionPixelOffset(R.dimen.devider));

        // The headers are set up after mainActivity is assigned, since they use its typefaces;
        // loadPlaylists runs last, once the lists exist.
        setupPlaylistHeader();
        setupDetailHeader();
        loadPlaylists();
    }

    /**
     * Deletion happens only after the user confirms; the playlist list then redraws.
     */
    private void confirmDeletePlaylist(final Playlist playlist) {
        mainActivity.showResourceDialog(R.string.title_confirm, R.string.info_delete_playlist, R.string.title_ok, R.string.title_cancel,new DialogAction() {
            @Override
            public void onAction() {
                AdManager.getInstance().deletePlaylist(mainActivity, playlist);
                if (playlistAdapter != null) {
                    playlistAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * A null argument stores null and leaves whatever adapter the list already had; otherwise a
     * new adapter is built on every call.
     */
    private void showPlaylists(ArrayList<Playlist> playlists) {
        this.playlists = playlists;
        if (this.playlists != null) {
            playlistAdapter = new PlaylistAdapter(mainActivity, playlists, mainActivity.typefaceBold, mainActivity.typefaceLight);
            playlistList.setAdapter(playlistAdapter);
            playlistAdapter.setOnPlaylistListener(new PlaylistAdapter.OnPlaylistListener() {
                @Override
                public void onDeletePlaylist(Playlist playlist) {
                    confirmDeletePlaylist(playlist);
                }
                @Override
                public void onOpenPlaylist(Playlist playlist) {
                    showDetail(playlist);
                }
                @Override
                public void onPlayPlaylist(Playlist playlist) {
                    ArrayList<Track> tracks = playlist.getTracks();
                    // A null or empty track list only shows a toast. For a playlist of three
                    // tracks, the queue gets a copy of all three and the first one opens.
                    if (tracks != null && tracks.size() > 0) {
                        PlayerManager.getInstance().setQueue(((ArrayList<Track>) tracks.clone()));
                        mainActivity.showTrack(tracks.get(0), true, true);
                    } else {
                        mainActivity.showToastResource(R.string.info_nosong_playlist);
                    }
                }
                @Override
                public void onEditPlaylist(Playlist playlist) {
                    showPlaylistDialog(true, playlist);
                }
            });
        }
    }


    /**
     * The adapter is built once per view; later playlists reuse it through updateTracks, and its
     * listener removes tracks from the playlist shown last.
     */
    private void showDetailTracks(final Playlist playlist) {
        detailPlaylist = playlist;
        ArrayList<Track> tracks = playlist.getTracks();
        // With a null track list, the detail list keeps its previous contents while detailPlaylist
        // still moves to the new playlist.
        if (tracks != null) {
            if (detailAdapter == null) {
                detailAdapter = new PlaylistTrackAdapter(mainActivity, tracks,
                        mainActivity.typefaceBold, mainActivity.typefaceRegular);
                detailList.setAdapter(detailAdapter);
                detailAdapter.setOnPlaylistTrackListener(new PlaylistTrackAdapter.OnPlaylistTrackListener() {
                    @Override
                    public void onPlayTrack(Track track) {
                        // The queue copies whatever list the adapter currently holds, so it
                        // follows updateTracks and removals.
                        PlayerManager.getInstance().setQueue(((ArrayList<Track>) detailAdapter.getTrackList().clone()));
                        mainActivity.showTrack(track, true, true);
                    }

                    @Override
                    public void onRemoveTrack(Track track) {
                        // Once the removal completes, both adapters redraw: the detail rows and
                        // the playlist list.
                        AdManager.getInstance().removeTrackFromPlaylist(mainActivity, track, detailPlaylist, new DialogAction() {
                            @Override
                            public void onAction() {
                                if (detailAdapter != null) {
                                    detailAdapter.notifyDataSetChanged();
                                }
                                if (playlistAdapter != null) {
                                    playlistAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            } else {
                detailAdapter.updateTracks(tracks, false);
            }
        }
    }


    /**
     * New playlists pass false and null; edits pass true and the playlist. After the dialog's
     * action, refreshPlaylists redraws the existing adapter without rebuilding it.
     */
    private void showPlaylistDialog(boolean isEditing, final Playlist editingPlaylist) {
        mainActivity.showPlaylistDialog(isEditing, editingPlaylist, new DialogAction() {
            @Override
            public void onAction() {
                refreshPlaylists();
            }
        });
    }

}
