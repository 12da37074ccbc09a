package jp.tjkapp.adfurikunsdk.moviereward

import com.five_corp.ad.FiveAdNative

/** What a caller shows of a Five ad: the loaded FiveAdNative, with the worker that loaded it. */
class FiveParts(val worker: AdNetworkWorkerCommon, val fiveAdNative: FiveAdNative?)
