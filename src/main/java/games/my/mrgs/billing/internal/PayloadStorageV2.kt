/*
 * Keeps per-product purchase extras (developer payload, promo code, user id) in memory and mirrors
 * them to an encrypted file. The map is filled from the file on first access, and every put or
 * remove rewrites the whole file. Readers get defaults when a product has no record. Records are
 * stored as JSON strings nested inside one JSON object keyed by product id.
 */
package games.my.mrgs.billing.internal

import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.MRGSDefine
import games.my.mrgs.utils.MRGSFileManager
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class PayloadStorageV2 {

    /**
     * Fields left null are omitted by toJson and read back as null by the JSON constructor, so a
     * null survives a save and load.
     */
    class PayloadRecord(
        var developerPayload: String? = null,
        var promoCode: String? = null,
        var userId: String? = null
    ) {
        constructor(json: JSONObject) : this() {
            developerPayload = if (json.has("developerPayload")) json.optString("developerPayload") else null
            promoCode = if (json.has("promo_code")) json.optString("promo_code") else null
            userId = if (json.has("userId")) json.optString("userId") else null
        }

        fun toJson(): JSONObject {
            val result = JSONObject()
            result.putOpt("developerPayload", developerPayload)
            result.putOpt("promo_code", promoCode)
            result.putOpt("userId", userId)
            return result
        }
    }

    /**
     * Loaded once, lazily: the first read or write for any product triggers loadPayloads. A
     * corrupt file yields an empty map, which the next save then writes over the file.
     */
    private val payloads by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ConcurrentHashMap<String, PayloadRecord>(loadPayloads())
    }

    /**
     * Rewrites the file even when the product had no record.
     */
    fun removePayload(productId: String) {
        payloads.remove(productId)
        savePayloads()
    }

    /**
     * A missing product or null payload gives an empty string, unlike getPromoCode, which returns
     * null.
     */
    fun getDeveloperPayload(productId: String) = payloads[productId]?.developerPayload ?: ""

    // Writes all records as an encrypted JSON object keyed by product id; one save at a time, so
    // the last write holds every change made before it.
    @Synchronized
    fun savePayloads() {
        val json = JSONObject().apply {
            for ((productId, payload) in payloads) {
                // Each value is the record's JSON text, not a nested object, e.g.
                // {"sku1":"{\"userId\":\"u1\"}"}; loadPayloads reverses this with getString and
                // then JSONObject.
                putOpt(productId, payload.toJson().toString())
            }
        }
        val raw = json.toString().toByteArray()
        val key =  MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).toByteArray()
        val encryptedData = MRGS.encode(raw, key)
        MRGSFileManager.writeFile(encryptedData, MRGSFileManager.getPastboardPath() + "developerPayload.dat")
    }

    fun getPromoCode(productId: String) = payloads[productId]?.promoCode

    /**
     * A stored userId wins; defaultUserId is returned only when there is no record or its userId
     * is null.
     */
    fun getUserId(productId: String, defaultUserId: String?) = payloads[productId]?.userId ?: defaultUserId

    fun putPayload(productId: String,
                   userId: String,
                   developerPayload: String?,
                   promoCode: String?) {
        // Reuses an existing record and mutates it in place. All three fields are overwritten, so
        // passing null clears a previously stored payload or promo code.
        val record = payloads.getOrPut(productId) {
            PayloadRecord()
        }
        with(record) {
            this.userId = userId
            this.developerPayload = developerPayload
            this.promoCode = promoCode
        }
        savePayloads()
    }


    companion object {
        // Reads and decrypts the stored records; unreadable entries are skipped.
        @JvmStatic
        fun loadPayloads(): Map<String, PayloadRecord> {
            val encryptedString = MRGSFileManager.readFile(MRGSFileManager.getPastboardPath() + "developerPayload.dat")
                ?: return emptyMap()
            if (encryptedString.isEmpty()) {
                return emptyMap()
            }
            val key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).toByteArray()
            val decoded =  MRGS.decode(encryptedString, key)
            if (decoded == null || decoded.isEmpty()) {
                MRGSLog.error("MRGSBank couldn't decode payload")
                return emptyMap()
            }
            val jsonStr = String(decoded)
            val json: JSONObject = try {
                JSONObject(jsonStr)
            } catch (e: Exception) {
                MRGSLog.error("MRGSBank couldn't create a json object", e)
                return emptyMap()
            }
            val result = mutableMapOf<String, PayloadRecord>()
            for (payloadKey in json.keys()) {
                try {
                    val record = PayloadRecord(JSONObject(json.getString(payloadKey)))
                    result[payloadKey] = record
                } catch (e: Exception) {
                    MRGSLog.error("MRGSBank couldn't read a record", e)
                }
            }
            return result
        }
    }
}
