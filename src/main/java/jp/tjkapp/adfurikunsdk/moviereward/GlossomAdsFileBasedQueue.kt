/*
 * Keeps a thread-safe queue of JSON events mirrored to a file named after the queue in the app's
 * cache directory, with one shared instance per file name handed out by getInstance. On
 * construction an existing file is read back, split on the event marker, and each piece is offered
 * again. After every add, offer, peek, poll or remove, flush rewrites the whole file from
 * serialize, so the file is replaced with the current queue rather than appended to. clear deletes
 * the file, and the next flush creates it again.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONObject

class GlossomAdsFileBasedQueue private constructor(fileName: String, cachePath: String) : ConcurrentLinkedQueue<JSONObject>(){
    companion object {
        private var instances: ConcurrentHashMap<String, GlossomAdsFileBasedQueue>? = null
        private fun loadFromFile(queue : GlossomAdsFileBasedQueue) {
            // A malformed entry throws JSONException, which the empty catch swallows, so loading
            // stops there and entries read before it stay queued.
            try {
                if(queue.getFilePath().isNotBlank()){
                    val fileInputStream = FileInputStream(queue.getFilePath())
                    val bufferReader = BufferedReader(InputStreamReader(fileInputStream))

                    var line = ""
                    var jsons = ""
                    while (true){
                        // readLine drops line breaks, so lines are joined directly and only the
                        // marker separates events.
                        line = bufferReader.readLine() ?: break
                        jsons += line
                    }
                    // The reader is closed before any offer, and each offer triggers a flush that
                    // rewrites this same file.
                    bufferReader.close()
                    if(jsons.isNotBlank()){
                        for(json: String in jsons.split("#ADFURIKUN_EVENT_QUEUE")){
                            // serialize puts the marker after every entry, so two stored events
                            // split into three pieces, the last one empty, which this skips.
                            if(json.isNotBlank()){
                                queue.offer(JSONObject(json))
                            }
                        }
                    }
                }
            }catch (e: Exception){
            }
        }
        @JvmStatic
        fun getInstance(fileName: String, context: Context?) : GlossomAdsFileBasedQueue? {
            if(instances == null){
                instances = ConcurrentHashMap()
            }
            // The same file name returns the cached queue even when a different context is passed.
            instances?.let { map ->
                if(map.containsKey(fileName)){
                    map[fileName]?.let {
                        return it
                    }
                }
                // If no queue is cached and the context is null, nothing is created and null is
                // returned.
                context?.let {
                    val instance = GlossomAdsFileBasedQueue(fileName, it.applicationContext.cacheDir.absolutePath)
                    map[fileName] = instance
                    return instance
                }
            }
            return null
        }
    }
    private var file: File?

    init {
        file = File(cachePath, "$fileName.q")
        file?.let { itFile ->
            if(itFile.exists()){
                // Loaded inline, before any add can flush the file over the stored events.
                loadFromFile(this)
            }
        }
    }
    /**
     * An empty queue yields an empty string, so flush then writes an empty file.
     */
    private fun serialize() : String {
        var printer = iterator()
        var strings = ""
        while(printer.hasNext()) {
            strings += "${printer.next()}#ADFURIKUN_EVENT_QUEUE"
        }
        return strings
    }
    override fun add(element: JSONObject?): Boolean {
        val ret = super.add(element)
        flush()
        return ret
    }

    override fun clear() {
        super.clear()
        file?.delete()
    }

    override fun contains(element: JSONObject?): Boolean {
        return super.contains(element)
    }

    fun flush(recCount: Int = 0) {
        file?.let {
            synchronized(it){
                if(!it.exists()){
                    LogUtil.detail("adfurikun", "GlossomAdsFileBasedQueue file is not exists. make: ${it.path}")
                    it.parentFile?.let { parentDir ->
                        if (!parentDir.exists()) parentDir.mkdirs()
                    }
                    try {
                        it.createNewFile()
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
                try {
                    // FileWriter truncates the file, so the previous contents are fully replaced
                    // by the serialized queue.
                    FileWriter(file).use { writer ->
                        writer.write(serialize())
                    }
                }catch (e: Exception){
                    // recCount goes from 0 to 3, so one call makes at most four write attempts,
                    // and the File lock is reentrant, so the recursive call does not block. The
                    // message below is logged after every failed attempt, whether or not it
                    // retried.
                    if(recCount < 3){
                        LogUtil.detail("adfurikun", "GlossomAdsFileBasedQueue cannot write ${it.path}, retry: ${recCount}")
                        flush(recCount + 1)
                    }
                    LogUtil.detail("adfurikun", "GlossomAdsFileBasedQueue cannot write ${it.path}")
                }
            }
        }
    }

    fun getFilePath(): String {
        return file?.path ?: ""
    }

    override val size: Int
        get() = super.size

    override fun offer(element: JSONObject?): Boolean {
        val ret = super.offer(element)
        flush()
        return ret
    }

    /**
     * Rewrites the file even though peek leaves the queue unchanged.
     */
    override fun peek(): JSONObject? {
        val ret =super.peek()
        flush()
        return ret
    }

    override fun poll(): JSONObject? {
        val ret = super.poll()
        flush()
        return ret
    }

    /**
     * On an empty queue super.remove throws NoSuchElementException before flush runs.
     */
    override fun remove(): JSONObject {
        val ret = super.remove()
        flush()
        return ret
    }

    override fun remove(element: JSONObject?): Boolean {
        val ret = super.remove(element)
        flush()
        return ret
    }
}
