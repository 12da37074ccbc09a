/*
 * Stateless helpers shared across the SDK: closing streams quietly, turning a string map into JSON
 * text, Base64 and URL-form text conversion, a network reachability test, Base64 image decoding,
 * SHA-1 hex digests and screen-metric lookups. The methods share no state and none needs another
 * to be called first. Most turn null, blank or failing input into an empty string, false or null
 * instead of throwing. The only internal link is that convertToSHA1 formats its digest through
 * bytesToHex.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Base64
import android.util.DisplayMetrics

import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.PrintWriter
import java.io.Reader
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import org.json.JSONObject

internal object GlossomAdsUtils {

    /**
     * Each close overload ignores null and logs a failing close instead of rethrowing it, so it
     * can sit in a finally block without hiding an earlier exception.
     */
    @JvmStatic
    fun close(outputStream: OutputStream?) {
        if (outputStream != null) {
            try {
                outputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun close(outputStream: FileOutputStream?) {
        if (outputStream != null) {
            try {
                outputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun close(inputStream: InputStream?) {
        if (inputStream != null) {
            try {
                inputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun close(inputStream: Reader?) {
        if (inputStream != null) {
            try {
                inputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun getJsonString(extraData: HashMap<String, String>?): String {
        // A null map, an empty map and a failure while building the JSON all return the same empty
        // string.
        if (extraData.isNullOrEmpty()) {
            return ""
        }
        try {
            val jsonObject = JSONObject()
            // Each entry becomes a string member, so a map of key a to value 1 gives {"a":"1"}.
            for (key in extraData.keys) {
                jsonObject.put(key, extraData[key])
            }
            return jsonObject.toString()
        } catch (e: Exception) {
            LogUtil.detail_e("adfurikun", "*****error is " + e.message)
        }
        return ""
    }

    @JvmStatic
    fun printStackTrace(e: Exception): String {
        // Renders the whole stack trace, causes included, into a string that can be logged or sent
        // as text.
        val stringWriter = StringWriter()
        PrintWriter(stringWriter).apply {
            e.printStackTrace(this)
            flush()
            close()
        }
        return stringWriter.toString()
    }

    @JvmStatic
    fun decode64(base64String: String?): String {
        // Whitespace-only input also returns an empty string, and so does text that is not valid
        // Base64, because the catch below swallows the decode error.
        if (base64String.isNullOrBlank()) {
            return ""
        }
        try {
            // The decoded bytes are read back as UTF-8 text.
            return String(Base64.decode(base64String, Base64.NO_WRAP))
        } catch (e: Exception) {
            //Do nothing
        }
        return ""
    }

    @JvmStatic
    fun encode(base64String: String?): String {
        if (base64String.isNullOrBlank()) {
            return ""
        }
        try {
            // Applies URL form encoding in UTF-8, so "a b&c" becomes "a+b%26c". Blank input
            // returns an empty string without being encoded.
            return URLEncoder.encode(base64String, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            //DO nothing
        }
        return ""
    }

    @JvmStatic
    fun decode(base64String: String?): String {
        if (base64String.isNullOrBlank()) {
            return ""
        }
        try {
            // Reverses encode, so "a+b%26c" comes back as "a b&c".
            return URLDecoder.decode(base64String, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            //DO nothing
        }
        return ""
    }

    @JvmStatic
    fun isConnected(context: Context?): Boolean {
        var isConnected = false

        if (context != null) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // On Android 10 and later, the active network counts as connected only over Wi-Fi,
            // cellular or VPN transport. Other transports give false, and the check does not ask
            // whether the network reaches the internet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        isConnected = true
                    }
                }
            } else {
                // Older releases use the deprecated NetworkInfo. No active network gives null,
                // which compares as false.
                @Suppress("DEPRECATION")
                isConnected = (connectivityManager.activeNetworkInfo)?.isConnected == true
            }
        }
        return isConnected
    }

    fun decodeBase64(encodedImage: String?): Bitmap? {
        // Decodes DEFAULT Base64, which tolerates line breaks, into a mutable bitmap.
        // BitmapFactory returns null when the bytes are not an image it can read.
        if (encodedImage.isNullOrBlank()) return null
        var bitmap: Bitmap?
        val decodedByteArray: ByteArray = Base64.decode(encodedImage, Base64.DEFAULT)
        val options = BitmapFactory.Options().apply { inMutable = true }
        bitmap = BitmapFactory
            .decodeByteArray(decodedByteArray, 0, decodedByteArray.size, options)
        return bitmap
    }

    private fun bytesToHex(bytes: ByteArray): String {
        fun convert(byte: Byte, shift: Int): Char {
            // Shift 4 selects the high nibble and shift 0 the low one. Masking with 0xf keeps
            // negative bytes in 0..15, so byte -1 gives 15 twice and becomes "ff".
            val value: Byte = ((byte.toInt() shr shift) and 0xf).toByte()
            // Values 0..9 map to ASCII '0'..'9' and 10..15 map to lowercase 'a'..'f', so 0xAB
            // becomes "ab".
            return if (value in 0..9) {
                (value + 48).toChar()
            } else {
                (value - 10 + 97).toChar()
            }
        }

        val hexChars = StringBuilder()
        // The high nibble comes first and every byte adds exactly two characters, so a 20-byte
        // SHA-1 digest yields 40.
        for (byte in bytes) {
            hexChars.append(convert(byte, 4))
            hexChars.append(convert(byte, 0))
        }
        return hexChars.toString()
    }

    fun convertToSHA1(text: String): String {
        // Stays empty if SHA-1 or UTF-8 is unavailable, so an empty result marks failure.
        var convertCode = ""
        try {
            val msgDigester: MessageDigest = MessageDigest.getInstance("SHA-1")
            val msgByte: ByteArray = text.toByteArray(charset("UTF-8"))
            msgDigester.update(msgByte, 0, msgByte.size)
            convertCode = bytesToHex(msgDigester.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return convertCode
    }

    /**
     * Get the size of Screen
     *
     * @param activity the context
     * @return the size of Screen
     */
    fun getScreenSize(activity: Context?): DisplayMetrics {
        // Fallback returned when the context is null or reading its resources throws. Its fields
        // keep their default values.
        val displayMetrics = DisplayMetrics()
        try {
            activity?.let {
                return it.resources.displayMetrics
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return displayMetrics
    }

    /**
     * Converts a dp value to pixels
     *
     * @param context the context
     * @return the value in pixels
     */
    fun convertDpToPixel(context: Context, value: Int): Float {
        // Scales by the display density without rounding, so 16 dp at density 2.0 gives 32.0
        // pixels.
        return value * context.resources.displayMetrics.density
    }

    fun isEmptyCollection(collection: Collection<*>?): Boolean {
        // Null counts the same as an empty collection.
        return collection == null || collection.isEmpty()
    }
}
