package jp.tjkapp.adfurikunsdk.moviereward

/** The size, in pixels, an ad view is laid out at. */
class AdfurikunViewHolder(val width: Int, val height: Int)
