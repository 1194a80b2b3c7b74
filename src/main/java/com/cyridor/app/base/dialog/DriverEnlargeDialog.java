/*
 * Shows one driver's photo enlarged in a dialog. The photo address is built once the view is
 * created, from the hash passed to newInstance. The image loader fills the image view after the
 * view is returned, so the dialog can appear before the photo has loaded.
 */
package com.cyridor.app.base.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.panama.app.R;

/**
 * The driver's picture, enlarged, loaded from the avatar address (CyriDorAppSettings.driverAvatarBaseURL and the
 * avatar hash). A tap on it closes the dialog.
 */
public class DriverEnlargeDialog extends DialogFragment {
    /**
     * Argument key that carries the hash from newInstance to onCreateView, so the hash is still
     * there when the system recreates the fragment from its arguments.
     */
    private static final String ARG_AVATAR_HASH = "avatar_hash";

    public static DriverEnlargeDialog newInstance(String avatarHash) {
        DriverEnlargeDialog dialog = new DriverEnlargeDialog();
        Bundle args = new Bundle();
        args.putString(ARG_AVATAR_HASH, avatarHash);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_driver_enlarge, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_driver_enlarge_image_view);
        // Keeps the decoded photo in the loader's memory cache, so opening the same driver's photo
        // again can skip a download.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
        // The hash is appended directly to the base address with no separator, so the base address
        // must already end where the hash belongs; a missing hash appends the text "null".
        ImageLoader.getInstance().displayImage(CyriDorAppSettings.driverAvatarBaseURL + getArguments().getString(ARG_AVATAR_HASH), imageView, options);
        // The whole photo is the close target; this dialog has no separate button.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
