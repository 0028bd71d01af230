/*
 * One pager page, built entirely from its argument Bundle. newInstance packs path, title, caption
 * and caption state. onCreateView reads them back to fill the layout and starts an asynchronous
 * Glide load of the asset. setCaptionsShown writes the state into the arguments before touching
 * the panel, so it works before or after the view exists. The WallpaperHelper is a plain field
 * rather than an argument, so onCreateView makes a fresh one when it is missing.
 */
package com.mivorio.dev457184.app593098;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the viewer: a photo from the assets, loaded with Glide, with its title and caption
 * over it. The caption state is kept in the arguments, so it reaches a view made later and
 * survives recreation.
 */
public class PhotoViewerFragment extends Fragment {
    private WallpaperHelper wallpaperHelper;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
            boolean captionsShown, WallpaperHelper wallpaperHelper) {
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("title", title);
        args.putString("caption", caption);
        args.putBoolean("captionsShown", captionsShown);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // Held only in this field, so it is lost when the system recreates the fragment from its
        // arguments; onCreateView covers that case.
        fragment.wallpaperHelper = wallpaperHelper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);

        ImageView photo = view.findViewById(R.id.photo);
        Glide.with(this).load("file:///android_asset/" + args.getString("path")).into(photo);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString("caption"));

        captionPanel = view.findViewById(R.id.photo_caption_panel);
        // Not animated, so a new view appears in its stored state at once; this must follow the
        // captionPanel assignment, or the call would only update the arguments.
        setCaptionsShown(args.getBoolean("captionsShown"), false);

        // A page restored after recreation was not made by getItem and has no helper yet.
        if (wallpaperHelper == null) {
            wallpaperHelper = WallpaperHelper.create(getActivity());
        }
        // Registers the photo for the activity's context menu, so a long press on it opens that
        // menu.
        wallpaperHelper.registerPhotoView(photo);
        return view;
    }

    /** Shows or hides the title and caption; animate fades them, otherwise they switch at once. */
    public void setCaptionsShown(boolean shown, boolean animate) {
        // Stored first, even when there is no view yet, so a later onCreateView or a recreated
        // fragment applies the same state; getArguments is non-null for fragments made by
        // newInstance.
        getArguments().putBoolean("captionsShown", shown);
        if (captionPanel == null) {
            return;
        }
        if (animate) {
            AlphaAnimation fade = shown ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            captionPanel.startAnimation(fade);
        }
        captionPanel.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
