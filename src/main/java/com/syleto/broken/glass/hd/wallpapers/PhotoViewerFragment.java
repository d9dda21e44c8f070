/*
 * Shows one gallery page. newInstance packs the asset path, title, caption and first caption state
 * into the argument bundle and hands the CaptionStore straight to the instance. onCreate then
 * settles the caption state from saved state or arguments, and onCreateView fills the title and
 * caption, applies that state and has Glide load the photo from the assets. setCaptionVisible
 * records each later choice and, while a view exists, switches the captions view at once or with a
 * fade. onSaveInstanceState writes the choice back so a re-created page starts with it.
 */
package com.syleto.broken.glass.hd.wallpapers;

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
 * One page of a gallery: the photo from the assets, its title and its caption. The caption state
 * is kept when it is set before the view exists, and applied when the view is made.
 */
public class PhotoViewerFragment extends Fragment {

  /**
   * ARG_CAPTIONS_VISIBLE is used both in the arguments and in the saved state, so onCreate reads
   * either bundle with the same key.
   */
  private static final String ARG_ASSET_PATH = "asset_path";
  private static final String ARG_TITLE = "title";
  private static final String ARG_CAPTION = "caption";
  private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

  /**
   * The caption choice outlives the view: setCaptionVisible updates it even while captionsView is
   * null.
   */
  private boolean captionsVisible;
  /**
   * Not stored in the bundle, so a page the framework re-creates starts with null here and
   * onCreate fetches the shared instance.
   */
  private CaptionStore captionStore;
  /**
   * Non-null only between onCreateView and onDestroyView.
   */
  private View captionsView;

  public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
      boolean captionsVisible, CaptionStore captionStore) {
    Bundle args = new Bundle();
    args.putString(ARG_ASSET_PATH, assetPath);
    args.putString(ARG_TITLE, title);
    args.putString(ARG_CAPTION, caption);
    args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
    PhotoViewerFragment fragment = new PhotoViewerFragment();
    fragment.setArguments(args);
    // Set on the object rather than in the arguments, so it is lost when the framework re-creates
    // the fragment from its bundle.
    fragment.captionStore = captionStore;
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved state wins over the arguments, so a toggle made after creation survives: created
    // visible, hidden from the menu, saved, then restored as hidden; with neither key present the
    // default is visible.
    Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
    captionsVisible = state.getBoolean(ARG_CAPTIONS_VISIBLE, true);
    if (captionStore == null) {
      // Re-created by Android after a rotation.
      captionStore = CaptionStore.getInstance(getContext());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The pager attaches the page itself, so the layout is not added to the container here.
    View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
    ImageView photo = view.findViewById(R.id.photo);
    ((TextView) view.findViewById(R.id.photo_title)).setText(getArguments().getString(ARG_TITLE));
    ((TextView) view.findViewById(R.id.photo_caption)).setText(getArguments().getString(ARG_CAPTION));
    captionsView = view.findViewById(R.id.photo_captions);
    // Applies a choice that may have been made before the view existed; INVISIBLE keeps the
    // captions' space in the layout.
    captionsView.setVisibility(captionsVisible ? View.VISIBLE : View.INVISIBLE);

    Glide.with(this).load("file:///android_asset/" + getArguments().getString(ARG_ASSET_PATH)).into(photo);
    // A long press opens the activity's context menu.
    registerForContextMenu(photo);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared so a later setCaptionVisible only records the choice and does not touch a view that
    // is gone.
    captionsView = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The latest choice, including one made while the view was absent, is what onCreate reads back
    // first.
    outState.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
  }

  public void setCaptionVisible(boolean visible, boolean animate) {
    captionsVisible = visible;
    // Without a view only the field changes; onCreateView applies it when the view is made.
    if (captionsView == null) {
      return;
    }
    if (animate) {
      // Showing fades from transparent to opaque and hiding the reverse, over the CaptionStore's
      // duration in milliseconds.
      AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
      fade.setDuration(captionStore.getFadeDuration());
      captionsView.startAnimation(fade);
    }
    // The visibility is the final state either way; the animation only draws the change.
    captionsView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }
}
