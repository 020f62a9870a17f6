package com.pelmedex.impression.model;

/**
 * One emoji package of a list; it carries the same fields as a sticker group.
 */
public class EmojiGroupModel extends StickerGroupModel {
}
