/*
 * Takes product, purchase and restore requests for the "google" billing, checks them, and passes
 * them to the subclass hooks for querying products, restoring purchases, starting the purchase
 * flow and building the validation request. The subclass reports results back through the public
 * on* methods. Loaded products are cached by sku and must be loaded before buying or restoring.
 * Completed purchases go to server validation, and validated results for non-consumables are
 * stored so a repeat completion reuses them. Delegate callbacks run on the UI thread, and a
 * restore ends once every restored transaction id has been reported.
 */
package games.my.mrgs.billing.internal

import android.app.Activity

import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGService
import games.my.mrgs.billing.BankProductsResponse
import games.my.mrgs.billing.BankPurchaseResult
import games.my.mrgs.billing.BillingMetrics
import games.my.mrgs.billing.BillingProduct
import games.my.mrgs.billing.MRGSBilling
import games.my.mrgs.billing.MRGSBillingDelegate
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseRequest
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult
import games.my.mrgs.billing.MRGSBillingError
import games.my.mrgs.billing.MRGSBillingProduct
import games.my.mrgs.billing.internal.utils.BillingUtils
import games.my.mrgs.internal.TransferManager
import games.my.mrgs.internal.api.Call
import games.my.mrgs.internal.api.Callback
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.HttpResponse
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import games.my.mrgs.utils.MRGSPair
import games.my.mrgs.utils.MRGSThreadUtil

import java.io.IOException
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

/**
 * Product is the subclass's product type and Purchase its transaction type; the unchecked casts
 * below assume restored transactions are of type Purchase.
 */
internal abstract class BaseGoogleBilling< Product : MRGSBillingProduct, Purchase : Transaction> : MRGSBilling() {
    /**
     * True from the start of restoreTransaction until onTransactionFinished sees no restored ids
     * left; it blocks a second restore from starting meanwhile.
     */
    private val restoring = AtomicBoolean(false)
    /**
     * Keyed by sku. A later load of the same sku overwrites the earlier entry, and nothing here
     * removes entries.
     */
    private val loadedProducts = ConcurrentHashMap<String, MRGSBillingProduct>()
    /**
     * Ids of transactions with a validation request in flight, so a second completion of the same
     * id does not send a second request.
     */
    private val pendingValidations = Collections.synchronizedList(ArrayList<String>())
    /**
     * Ids of restored transactions whose delegate callback has not yet run; restore completion
     * waits for this list to empty.
     */
    private val pendingRestoreIds = Collections.synchronizedList(ArrayList<String>())
    private val transactionStore = TransactionStore()
    private val payloadStorage = PayloadStorageV2()

    /**
     * Lets subclasses reach the same payload storage that this class clears on success, cancel and
     * error code 5.
     */
    protected val payloadStorageInternal: PayloadStorageV2
        get() = payloadStorage

    /**
     * When true, each successful product load is followed by restoreTransaction after the delegate
     * has been notified.
     */
    private var autoRestore = false
    private var delegate: MRGSBillingDelegate? = null

    private val billingName = "google"

    override fun getBillingName(): String = billingName

    override fun getLoadedProducts(): List<MRGSBillingProduct> {
        MRGSLog.d("MRGSBilling#getLoadedProducts")
        return ArrayList(loadedProducts.values)
    }

    override fun getProductInfo(productId: String?): MRGSBillingProduct? {
        MRGSLog.d("MRGSBilling#getProductInfo: $productId")
        // Null or empty ids return null without a lookup, because ConcurrentHashMap throws on a
        // null key.
        return if (productId.isNullOrEmpty()) null else loadedProducts[productId]
    }

    /**
     * The safe cast yields null when the cached product is not of the subclass's Product type, and
     * buyItem then reports it as missing from the cache.
     */
    @Suppress("UNCHECKED_CAST")
    fun getProductBySku(productId: String?): Product? = if (productId.isNullOrEmpty()) null else loadedProducts[productId] as? Product

    override fun requestProductsInfo(request: MRGSBankProductsRequest?) {
        MRGSLog.d("MRGSBilling#requestProductsInfo: $request")
        // A null or empty request is reported with error code 3 through onProductsLoadFailed, so
        // the delegate still receives it on the UI thread.
        if (request == null || request.isEmpty) {
            onProductsLoadFailed(MRGSBillingError(3, "productsRequest with empty products"))
            return
        }
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic::class.java).loadProducts()
        requestProducts(request.items)
    }

    override fun buyItem(sku: String?) {
        MRGSLog.d("MRGSBilling#buyItem: $sku")
        buyItem(sku, null)
    }

    override fun buyItem(sku: String?, developerPayload: String?) {
        MRGSLog.d("MRGSBilling#buyItem: productId - $sku, payload: $developerPayload")
        // No product exists for an empty sku, so a placeholder product with sku "unknown" carries
        // the error.
        if (sku.isNullOrEmpty()) {
            val error = MRGSBillingError(3, "Sku/ProductId can not be null or empty.")
            val product = BillingProduct("unknown")
            onPurchaseFailed(product, null, null, error)
            return
        }

        buyItem(MRGSBankPurchaseRequest(sku, developerPayload))
    }

    /**
     * Checks run in this order: request, product id, cached product, activity, user id, payload
     * size. The first failing check reports one failure and returns without starting the flow.
     */
    override fun buyItem(request: MRGSBankPurchaseRequest?) {
        MRGSLog.d("MRGSBilling#buyItem: $request")
        if (request == null) {
            val error = MRGSBillingError(3, "MRGSBankPurchaseRequest can not be null.")
            val product = BillingProduct("unknown")
            onPurchaseFailed(product, null, null, error)
            return
        }

        val productId = request.productId
        if (productId.isNullOrEmpty()) {
            val error = MRGSBillingError(3, "MRGSBankPurchaseRequest#productId can not be null or empty.")
            val product = BillingProduct("unknown")
            onPurchaseFailed(product, null, null, error)
            return
        }

        // getProductInfo is not used here because a Product is needed
        val product = getProductBySku(request.productId)
        if (product == null) {
            val error = MRGSBillingError(1, "Couldn't find ${request.productId} in cache. Make sure you requested it by MRGSBilling#requestProductsInfo before to buy it.")
            onPurchaseFailed(BillingProduct(request.productId), null, null, error)
            return
        }

        val activity = MRGService.getInstance().currentActivity
        if (activity == null) {
            val error = MRGSBillingError(1, "Couldn't start purchasing, cause: activity is null.")
            onPurchaseFailed(product, null, null, error)
            return
        }

        val userId = MRGSUsers.getInstance().currentUserId
        if (userId.isNullOrEmpty()) {
            val error = MRGSBillingError.unknownUser()
            onPurchaseFailed(product, null, null, error)
            return
        }

        // The limit counts UTF-8 bytes, not characters: 200 characters that take 2 bytes each give
        // 400 bytes and are rejected.
        request.developerPayload.orElse(null)?.let { payload ->
            if (payload.toByteArray().size > 255) {
                val error = MRGSBillingError(1, "Couldn't start purchasing, cause: developerPayload length exceeded (MAX 255)")
                onPurchaseFailed(product, null, null, error)
                return
            }
        }

        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic::class.java).buyProduct()
        startPurchaseFlow(activity, PurchaseRequestParams(userId, product, request))
    }

    override fun restoreTransaction() {
        MRGSLog.d("MRGSBilling#restoreTransaction")
        // Restore needs the product cache to map transactions to products, so with nothing loaded
        // it returns quietly and no delegate callback follows.
        if (loadedProducts.isEmpty()) {
            MRGSLog.d("restoreTransaction called but products list is empty")
            return
        }

        // getAndSet checks and sets the flag in one atomic step, so two concurrent calls cannot
        // both start a restore.
        if (restoring.getAndSet(true)) {
            MRGSLog.d("restoreTransaction is already running")
            return
        }

        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic::class.java).restoreTransactions()
        // Clears ids left over from an earlier restore before the subclass begins reporting
        // transactions.
        pendingRestoreIds.clear()

        BillingMetrics.logRestoredEvent()
        restorePurchases()
    }

    override fun setDelegate(billingDelegate: MRGSBillingDelegate?) {
        MRGSLog.d("MRGSBilling#setDelegate: $billingDelegate")
        delegate = billingDelegate
    }

    override fun autoRestoreTransactions(autoRestore: Boolean) {
        MRGSLog.d("MRGSBilling#autoRestoreTransactions: $autoRestore")
        this.autoRestore = autoRestore
    }

    /**
     * Subclass hooks: the first two report through onProductsLoaded/onProductsLoadFailed and
     * onRestoreTransactions, and the purchase flow reports through the onPurchase* methods.
     */
    abstract fun requestProducts(items: Set<MRGSPair<String, String>>)
    abstract fun restorePurchases()
    @Throws(Exception::class)
    abstract fun createValidationRequest(purchase: Product, transaction: Purchase): HttpRequest
    abstract fun startPurchaseFlow(activity: Activity, params: PurchaseRequestParams<Product>)
    abstract fun processValidatedPurchase(product: Product, transaction: Purchase, validationResult: ValidationResult)

    /**
     * Only valid products enter the cache; invalid ones are passed to the delegate in the
     * response.
     */
    fun onProductsLoaded(products: List<MRGSBillingProduct>, invalidProducts: LinkedList<MRGSBillingProduct>) {
        MRGSLog.d("MRGSBilling#requestProductsInfo success: loaded products: ${products.size}, invalid products: ${invalidProducts.size}")

        for (product in products) {
            MRGSLog.d(product.toString())
            loadedProducts[product.sku] = product
        }

        MRGSLog.d("total loaded products: ${loadedProducts.size}")
        val response = BankProductsResponse.newInstance(products, invalidProducts)
        MRGSThreadUtil.runOnUiThread { notifyProductsLoaded(response) }
    }

    private fun notifyProductsLoaded(response: BankProductsResponse) {
        delegate?.onReceiveProductsResponse(response)
        // Runs after the delegate callback on the UI thread, so the delegate sees the products
        // before any restored purchases.
        if (autoRestore) {
            restoreTransaction()
        }
    }

    fun onProductsLoadFailed(error: MRGSError) {
        MRGSLog.d("MRGSBilling#requestProductsInfo failed: $error")
        BillingMetrics.logProductsLoadingFailedEvent()

        MRGSThreadUtil.runOnUiThread { notifyProductsLoadFailed(error) }
    }

    private fun notifyProductsLoadFailed(error: MRGSError) = delegate?.onReceiveProductsError(BankProductsResponse.newInstance(error))

    /**
     * Uses a stored validation for the same transaction id and user first. If that transaction is
     * already being validated, it returns. Otherwise it sends a new server validation.
     */
    fun onPurchaseCompleted(product: Product, transaction: Purchase) {

        MRGSLog.d("MRGSBilling#purchaseCompleted: product: $product, transaction: $transaction")
        val transactionId = transaction.transactionId
        // A missing user id becomes "", which is used both for the lookup here and for saving in
        // onPurchaseSuccess.
        val userId = MRGSUsers.getInstance().currentUserId ?: ""

        val pendingTransaction = transactionStore.findTransaction(transactionId, userId)
        if (pendingTransaction != null) {
            // Marked cached so that onPurchaseSuccess does not store the same response again.
            onPurchaseSuccess(product, transaction, ValidationResult(pendingTransaction.validationResponse, true))
        } else if (pendingValidations.contains(transactionId)) {
            MRGSLog.d("MRGSBilling#purchaseCompleted: skip validation, cause: validation is already running for $transactionId")
        } else {
            // Added before the request is sent and removed first in both callbacks, so the id is
            // released before the result is reported.
            pendingValidations.add(transactionId)
            BillingMetrics.logStartValidationEvent()

            val request = createValidationRequest(product, transaction)
            TransferManager.requestAsync(request, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    pendingValidations.remove(transactionId)
                    BillingMetrics.logUnreachableServerEvent()
                    val error = MRGSBillingError.unreachableServer(e.message)
                    onPurchaseFailed(product, transaction, null, error)
                }

                override fun onResponse(call: Call, response: HttpResponse) {
                    pendingValidations.remove(transactionId)
                    // Only an unsuccessful response with an empty body counts as server
                    // unreachable. An unsuccessful response with a body is still parsed as a
                    // validation result.
                    if (!response.isSuccessful && response.body().isNullOrEmpty()) {
                        BillingMetrics.logServerErrorEvent()
                        val error = MRGSBillingError.unreachableServer(response.message())
                        onPurchaseFailed(product, transaction, null, error)
                    } else {
                        try {
                            // A successful response with a null body makes !! throw, and the catch
                            // below reports that as a parse error.
                            val json = JSONObject(response.body()!!)
                            val validationResult = ValidationResult(json, false)
                            if (validationResult.isSuccess) {
                                BillingMetrics.logSuccessfulValidationEvent()
                                // A successful validation goes to the subclass on the UI thread;
                                // failed or unparsable ones are reported here.
                                MRGSThreadUtil.runOnUiThread { processValidatedPurchase(product, transaction, validationResult) }
                            } else {
                                BillingMetrics.logFailedValidationEvent()

                                val error = MRGSBillingError.validationFailed(validationResult.message)
                                onPurchaseFailed(product, transaction, null, error)
                            }
                        } catch (e: Exception) {
                            BillingMetrics.logFailedValidationEvent()
                            val error = MRGSBillingError(1, "Couldn't parse server response: ${e.message}")
                            onPurchaseFailed(product, transaction, null, error)
                        }
                    }
                }
            })
        }
    }

    /**
     * Stores the raw validation response for non-consumables (type other than "cons") under
     * transaction id and user. A later onPurchaseCompleted for the same transaction then skips the
     * server, while consumables are validated each time.
     */
    fun onPurchaseSuccess(product: MRGSBillingProduct, transaction: Purchase, validationResult: ValidationResult) {
        MRGSLog.d("MRGSBilling#purchaseSuccess: product: $product, transaction: $transaction, validationResult: $validationResult")
        if (!validationResult.isCached && product.type != "cons") {
            val transactionId = transaction.transactionId
            val userId = MRGSUsers.getInstance().currentUserId ?: ""
            val pendingTransaction = PendingTransaction(transactionId, userId, validationResult.rawResponse, 0)
            transactionStore.saveTransaction(pendingTransaction)
        }
        // The payload for this sku is dropped whatever the product type is.
        payloadStorage.removePayload(product.sku)

        val purchaseResult = BillingUtils.toPurchaseResult(product, transaction, validationResult)

        MRGSThreadUtil.runOnUiThread { notifySuccessfulPurchase(purchaseResult, transaction) }
    }

    fun onPurchasePending(product: MRGSBillingProduct, transaction: Purchase?) {
        MRGSLog.d("MRGSBilling#purchasePending: product: $product, transaction: $transaction")
        // There is no validation result yet, so null is passed.
        val result = BillingUtils.toPurchaseResult(product, transaction, null)
        MRGSThreadUtil.runOnUiThread { notifyPendingPurchase(result, transaction) }
    }

    /**
     * Every failure is logged and sent to the pay log. Only error code 5 also drops the stored
     * payload, so with any other code the payload remains for a retry.
     */
    fun onPurchaseFailed(product: MRGSBillingProduct, transaction: Transaction?, validationResult: ValidationResult?, error: MRGSError) {
        MRGSLog.d("MRGSBilling#purchaseFailed: product: $product, transaction: $transaction, error: $error")
        MRGSPayLog.log("PurchaseFailed", "message: ${error.errorText}", product)
        MRGSPayLog.instance().sendToServer(error.errorText)

        if (error.errorCode == 5) {
            payloadStorage.removePayload(product.sku)
        }

        val purchaseResult = BillingUtils.toPurchaseResult(product, transaction, validationResult, error)

        MRGSThreadUtil.runOnUiThread { notifyFailedPurchase(purchaseResult, transaction) }
    }

    fun onPurchaseCanceled(product: MRGSBillingProduct, cancelInfo: PurchaseCancelInfo?) {
        MRGSLog.d("MRGSBilling#purchaseCanceled: product: $product, transaction: $cancelInfo")
        // Without cancel info, the result carries an empty transaction id.
        val transactionId = cancelInfo?.transactionId ?: ""
        // Cancellation uses error code 0. Unlike the other outcomes, it does not call
        // onTransactionFinished.
        val result = BankPurchaseResult(product, MRGSBillingError(0, "User canceled purchase"), transactionId)

        payloadStorage.removePayload(product.sku)
        MRGSThreadUtil.runOnUiThread { notifyPurchaseCancelled(result) }
    }

    private fun notifyPurchaseCancelled(result: BankPurchaseResult) {
        delegate?.onReceiveCancelledPurchase(result)
    }

    /**
     * Calls the delegate first and then onTransactionFinished, so restore completion always comes
     * after the last per-transaction callback.
     */
    private fun notifyFailedPurchase(purchaseResult: MRGSBankPurchaseResult, transaction: Transaction?) {
        delegate?.onReceiveFailedPurchase(purchaseResult)
        onTransactionFinished(transaction)
    }

    private fun notifyPendingPurchase(purchaseResult: MRGSBankPurchaseResult, transaction: Transaction?) {
        delegate?.onReceivePendingPurchase(purchaseResult)
        onTransactionFinished(transaction)
    }

    private fun notifySuccessfulPurchase(purchaseResult: MRGSBankPurchaseResult, transaction: Transaction?) {
        delegate?.onReceiveSuccessfulPurchase(purchaseResult)
        onTransactionFinished(transaction)
    }

    /**
     * An empty list ends a running restore at once through onTransactionFinished(null).
     */
    fun onRestoreTransactions(transactions: ArrayList<Transaction>) {
        if (transactions.isEmpty()) {
            MRGSLog.d("MRGSBilling#restoreTransaction: transactions list is empty.")
            onTransactionFinished(null)
            return
        }

        // All ids are added before any is processed, so the list cannot empty early. For three
        // transactions, the third notification removes the last id and triggers completion.
        pendingRestoreIds.addAll(transactions.map { it.transactionId })
        for (transaction in transactions) {
            val product = getProductBySku(transaction.productId)
            // A transaction with no cached product fails as unknown product. Other transactions go
            // by state, and one matching none of these states gets no callback here.
            when {
                product == null -> {
                    onPurchaseFailed(BillingProduct(transaction.productId), transaction, null, MRGSBillingError.unknownProduct(transaction.productId))
                }
                transaction.state == TransactionState.PENDING -> {
                    onPurchasePending(product, transaction as Purchase)
                }
                transaction.state == TransactionState.PURCHASED -> {
                    onPurchaseCompleted(product, transaction as Purchase)
                }
                transaction.state == TransactionState.FAILED -> {
                    val error = MRGSBillingError(0, "Transaction failed with status: ${transaction.status}")
                    onPurchaseFailed(product, transaction, null, error)
                }
            }
        }
    }

    /**
     * Removes the reported id, then finishes the restore if one is running and no restored ids
     * remain. Outside a restore, the flag check keeps ordinary purchases from signalling
     * completion.
     */
    private fun onTransactionFinished(transaction: Transaction?) {

        if (transaction != null) {
            pendingRestoreIds.remove(transaction.transactionId)
        }

        if (restoring.get() && pendingRestoreIds.isEmpty()) {
            restoring.set(false)
            // Clears the flag before the delegate callback is posted, so a new restore can start
            // while the completion callback is still queued.
            MRGSThreadUtil.runOnUiThread { notifyRestoreCompleted() }
        }
    }

    private fun notifyRestoreCompleted() {
        delegate?.onTransactionsRestoreCompleted()
    }
}
