/*
 * Sets one row's contact photo in the typed call-log list, posted to the fragment's handler. The
 * CallLogTypeAdapter's photoCache is consulted first; a miss asks ContactUtil and stores the
 * result, null included, so a number without a photo is not fetched again.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtil;

final class CallLogPhotoLoader
    implements Runnable
{

    final CallLogTypeAdapter adapter;
    final CallLogViewHolder holder;
    final String number;

    CallLogPhotoLoader(CallLogTypeAdapter calllogbaseadapter, String number, CallLogViewHolder calllogholder)
    {
        adapter = calllogbaseadapter;
        this.number = number;
        holder = calllogholder;
    }

    @Override
    public final void run()
    {
        Bitmap bitmap;
        if (!adapter.photoCache.containsKey(number))
        {
            bitmap = ContactUtil.getContactPhoto(adapter.fragment.getActivity(), number);
            adapter.photoCache.put(number, bitmap);
        } else
        {
            bitmap = (Bitmap)adapter.photoCache.get(number);
        }
        // A null bitmap, fresh or cached, falls back to the no-image placeholder drawable.
        if (bitmap == null)
        {
            holder.ivPhoto.setImageResource(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.drawable.pic_phonebook_no_image);
            return;
        } else
        {
            holder.ivPhoto.setImageBitmap(bitmap);
            return;
        }
    }
}
