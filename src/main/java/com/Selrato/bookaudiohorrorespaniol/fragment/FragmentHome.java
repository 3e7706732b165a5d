/*
 * Home tab that lists the tracks described in the bundled music_list.json and starts playback.
 * loadContent, called by DBFragment once a view exists, binds the list and empty-text widgets and
 * then calls loadTracks. On its first call, loadTracks resolves each JSON entry to a raw resource,
 * reads its duration, builds Track objects and stores them in AdManager; later calls show
 * AdManager's stored list. showTracks attaches a TrackAdapter whose play action requests an
 * interstitial ad, copies the list into the player queue and opens the track.
 */
package com.Selrato.bookaudiohorrorespaniol.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Selrato.bookaudiohorrorespaniol.MainActivity;
import com.Selrato.bookaudiohorrorespaniol.R;
import com.Selrato.bookaudiohorrorespaniol.abtractclass.fragment.DBFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

import unnamed.AdManager;
import unnamed.AssetUtils;
import unnamed.DialogAction;
import unnamed.Music;
import unnamed.MusicList;
import unnamed.NetworkUtils;
import unnamed.PlayerManager;
import unnamed.TabPage;
import unnamed.Track;
import unnamed.TrackAdapter;

public class FragmentHome extends DBFragment implements TabPage {
    private ListView trackList;
    private TrackAdapter trackAdapter;
    /**
     * Cast from the host activity in loadContent; the adapter and its callbacks use its typefaces
     * and actions.
     */
    private MainActivity mainActivity;
    private TextView emptyView;
    /**
     * Replaced by a new ad on each showInterstitial call made with network; the listener shows
     * whichever instance this holds once an ad loads.
     */
    private InterstitialAd interstitialAd;
    /**
     * Guards loadTracks so the list is parsed and built once per fragment instance; when
     * loadContent runs again for a new view, the tracks already built are shown in it.
     */
    private boolean firstLoad=true;
    public void loadTracks() {
        if(firstLoad) {
            firstLoad=false;
            String json = AssetUtils.readText(getContext(), "music_list.json");
            // When the asset text is null, nothing is built or shown, and since firstLoad is
            // already false this instance does not read the asset again.
            if (json != null) {
                Gson gson = new Gson();
                MusicList musicList = gson.fromJson(json, MusicList.class);
                ArrayList<Track> tracks = new ArrayList<>();
                for (Music music : musicList.getItems()) {
                    int resId = getResources().getIdentifier(music.getFileName(), "raw", getActivity().getPackageName());
                    Uri soundUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + resId);
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    metaRetriever.setDataSource(getContext(), soundUri);
                    // The duration comes back as a string of milliseconds, e.g. "183000" for 3 min
                    // 3 s, which parseInt below turns into an int.
                    String durationText = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The retriever is released for each track before parsing, and an exception
                    // from release is only printed, so the loop goes on to the next entry.
                    try {
                        metaRetriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int duration = Integer.parseInt(durationText);
                    // The Track takes its id, name, file name and lyric data from the Music entry,
                    // the current time as its date and the parsed duration; two string fields stay
                    // empty.
                    Track track = new Track(music.getId(), music.getName(), new Date(), duration, "", "", music.getFileName(), music.getHasLyric(),music.getLyric());
                    tracks.add(track);
                }
                // Stored so that a later loadTracks call for a new view shows the same list
                // without parsing the asset again.
                AdManager.getInstance().setTracks(tracks);
                showTracks(tracks);
            }
        } else {
            showTracks(AdManager.getInstance().getTracks());
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void loadContent() {
        // The widgets are looked up on every call because DBFragment calls loadContent again for
        // each new view.
        mainActivity = (MainActivity) getActivity();
        trackList=view.findViewById(R.id.list_tracks);
        emptyView = view.findViewById(R.id.tv_no_result);
        emptyView.setTypeface(mainActivity.typefaceRegular);

        trackList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // The transparent divider acts as spacing between rows, sized by R.dimen.devider.
        trackList.setDividerHeight(mainActivity.getResources().getDimensionPixelOffset(R.dimen.devider));
        loadTracks();
    }

    /**
     * A null list shows only the empty text, while an empty list shows the empty text with an
     * empty list; each non-null call builds a new adapter.
     */
    private void showTracks(final ArrayList<Track> tracks) {
        if(tracks!=null){
            emptyView.setVisibility(tracks.size()>0? View.GONE:View.VISIBLE);
            trackList.setVisibility(View.VISIBLE);
            trackAdapter=new TrackAdapter(mainActivity,tracks,mainActivity.typefaceBold,mainActivity.typefaceRegular);
            trackList.setAdapter(trackAdapter);

            trackAdapter.setOnTrackListener(new TrackAdapter.OnTrackListener() {
                @Override
                public void onTrackOptions(Track track) {
                }

                @Override
                public void onSetNotification(Track track) {
                    mainActivity.setAsNotification(track);
                }

                @Override
                public void onPlay(Track track) {
                    // The callback does nothing, so queueing and playback go ahead at once without
                    // waiting for the ad to close or fail.
                    showInterstitial(new DialogAction() {
                        @Override
                        public void onAction() {
                        }
                    });
                    // The queue gets its own shallow ArrayList copy, so changes to that list do
                    // not change the one the adapter displays.
                    PlayerManager.getInstance().setQueue(((ArrayList<Track>) tracks.clone()));
                    mainActivity .showTrack(track, true, true);
                }

                @Override
                public void onSetRingtone(Track track) {
                   mainActivity.setAsRingtone(track);
                }

                @Override
                public void onTrackDetails(Track track) {
                }
            });

        } else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Without network the callback runs at once. Otherwise an ad is requested, and the callback
     * runs when the ad closes or fails to load. A null callback is skipped in every branch.
     */
    public void showInterstitial(final DialogAction callback) {
        if(NetworkUtils.isNetworkAvailable(getContext())){
            interstitialAd = new InterstitialAd(getContext());
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    if (callback != null) {
                        callback.onAction();
                    }

                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (callback !=null) {
                        callback.onAction();
                    }
                }
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ad is shown as soon as it loads, over whatever screen is showing at that
                    // moment.
                    interstitialAd.show();
                }
            });
        }
        else {
            if (callback != null) {
                callback.onAction();
            }
        }
    }



}
