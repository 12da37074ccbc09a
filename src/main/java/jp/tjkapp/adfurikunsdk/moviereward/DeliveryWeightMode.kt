package jp.tjkapp.adfurikunsdk.moviereward

/** How the networks of an app's ad info are ordered for a load. */
enum class DeliveryWeightMode { RANDOM, WATERFALL, HYBRID }
