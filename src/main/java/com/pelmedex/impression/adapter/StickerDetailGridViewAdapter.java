/*
 * Adds nothing to StickerGridViewAdapter. The given url list is bound exactly as the parent binds
 * it.
 */
package com.pelmedex.impression.adapter;

import android.content.Context;

import java.util.List;

/**
 * The stickers of a group in the shop's preview: the same cells as the composer's panel, over the
 * server's urls.
 */
public class StickerDetailGridViewAdapter extends StickerGridViewAdapter {

    public StickerDetailGridViewAdapter(Context context, List<String> urls) {
        super(context, urls);
    }
}
