/*
 * Supplies the four share-option icons of a grid in a fixed order, each shown as an image button.
 * Each button gets a MultimediaShareClickListener holding this adapter and its position, so the
 * index into iconResources identifies the option that was tapped.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class MultimediaGridAdapter extends BaseAdapter {
    /**
     * The position is the only thing passed to each click listener, so reordering this array
     * changes which position each icon reports.
     */
    public Integer[] iconResources = {
            R.drawable.device_access_camera,
            R.drawable.device_access_video,
            R.drawable.ic_content_picture,
            R.drawable.collections_collection
    };

    private Context context;
    final MultimediaShareFragment shareFragment;

    public MultimediaGridAdapter(MultimediaShareFragment shareFragment, Context c) {
        this.shareFragment = shareFragment;
        context = c;
    }

    @Override
    public final int getCount() {
        return iconResources.length;
    }

    @Override
    public final Object getItem(int position) {
        return iconResources[position];
    }

    @Override
    public final long getItemId(int position) {
        // Every item reports id 0, so only positions tell items apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on each call, and convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.multimedia_sharing_grid_item,
                parent, false);
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.sharing_icon);
        imageButton.setImageResource(iconResources[position]);
        imageButton.setOnClickListener(new MultimediaShareClickListener(this, position));
        return view;
    }
}
