/*
 * Sets one call-log row's contact photo for a phone number, run later through the fragment's
 * handler. The adapter's shared photoCache is checked first; on a miss ContactUtil is asked and
 * the result, null included, is stored, so a number without a photo is not looked up again.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtil;

final class AdapterPhotoLoader
    implements Runnable
{

    final CallLogAdapter adapter;
    final CallLogViewHolder holder;
    final String number;

    AdapterPhotoLoader(CallLogAdapter calllogadapter, String number, CallLogViewHolder calllogviewholder)
    {
        adapter = calllogadapter;
        this.number = number;
        holder = calllogviewholder;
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
