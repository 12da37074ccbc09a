/*
 * Holds debug switches for event reporting: a force-send flag and per-app network information.
 * Each setter also tries to send a severe event at once. When that can't happen yet, the matching
 * Severe flag is left true; once it is sent, the flag goes false.
 */
package jp.tjkapp.adfurikunsdk.moviereward

object AdfurikunDebugUtility {

    internal var isForceSendEvent: Boolean = false
    /**
     * Keyed by app id; a later call for the same id replaces that id's whole map.
     */
    internal val adNetworkInfoMap = HashMap<String, HashMap<String, Int>>()
    internal var isForceSendEventSevere = false
    internal var isAdNetworkInformationSevere = false

    @JvmStatic
    fun forceSendEvent() {
        isForceSendEvent = true
        if (AdfurikunEventSender.mLatestMediator?.mGetInfo?.adInfo != null) {
            isForceSendEventSevere = false
            AdfurikunEventTracker.sendSevereError(AdfurikunEventSender.mLatestMediator, "force send event is on.")
        } else {
            isForceSendEventSevere = true
        }
    }

    @JvmStatic
    fun setAdNetworkInformation(appId: String, adNetworkInformation: HashMap<String, Int>) {
        if (appId.isBlank() || adNetworkInformation.isEmpty()) {
            return
        }
        adNetworkInfoMap[appId] = adNetworkInformation
        if (FileUtil.getSevereEventUrl(appId).isNotBlank()) {
            isAdNetworkInformationSevere = false
            AdfurikunEventTracker.sendSevereError(null, "adnetwork information is set.")
        } else {
            isAdNetworkInformationSevere = true
        }
    }

    @JvmStatic
    fun setAdNetworkInformationToPlugin(appId: String, adNetworkInformation: HashMap<String, String>) {

        try {
            if (appId.isBlank() || adNetworkInformation.isEmpty()) {
                return
            }
            val intInfoMap = HashMap<String, Int>()
            for ((key, value) in adNetworkInformation) {
                // A value that isn't a whole number makes toInt throw, so the catch drops the
                // entire map and nothing is stored.
                val i = value.toInt()
                intInfoMap[key] = i
            }
            setAdNetworkInformation(appId, intInfoMap)
        } catch (exception: Exception) {
        }
    }
}
