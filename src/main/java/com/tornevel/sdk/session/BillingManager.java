/*
 * Runs in-app purchases through the Play Billing client and through the SDK's own payment
 * requests, as one shared singleton. init connects the client, picks the product API
 * (ProductDetails or the older SkuDetails), then fetches the configured product ids and queries
 * their prices for the item listener. pay chooses a channel from the app's channel list: it opens
 * a selection screen, starts a Play order request, or calls a channel request. Purchases reported
 * by the client, or found by queryPurchases, go to handlePurchase, which asks the server to verify
 * them. The activity, current order, pay listener and pending connection action are shared fields
 * that later calls overwrite.
 */
package com.tornevel.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.hjq.toast.Toaster;
import com.tornevel.sdk.PPSdkEvents;
import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.R;
import com.tornevel.sdk.data.model.AppInfo;
import com.tornevel.sdk.data.model.OrderInfo;
import com.tornevel.sdk.request.ChannelPayRequest;
import com.tornevel.sdk.request.GooglePayOrderRequest;
import com.tornevel.sdk.request.PayItemConfigRequest;
import com.tornevel.sdk.request.PurchaseVerifyRequest;
import com.tornevel.sdk.utils.StringUtils;
import com.tornevel.sdk.view.PPOpView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BillingClient 全局管理类
 * 负责处理所有商品相关操作，包括：
 * - 初始化 BillingClient
 * - 管理 BillingClient 连接
 * - 查询商品详情
 * - 启动支付流程
 */
public class BillingManager {
    /**
     * Cache of SkuDetails keyed by sku id, filled by querySkuDetails. It is read only while
     * useProductDetails is false.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Cache of ProductDetails keyed by product id, filled by queryProductDetails. startPurchase
     * checks it before querying, and getPriceMap reads it.
     */
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static BillingManager instance;
    private BillingClient billingClient;
    private Activity activity;
    private PPSdkListener.IPayitemListener payItemListener;
    /**
     * Set again in init once the connection succeeds. Until then every query and purchase path
     * takes the ProductDetails branch.
     */
    private boolean useProductDetails = true; // 默认使用新API
    /**
     * The last order passed to pay or startPurchase. startGooglePay and payByChannel read it.
     */
    private OrderInfo orderInfo;
    /**
     * Set by pay and handed to the verify and channel requests. notifyPayResult does nothing while
     * it is null.
     */
    private PPSdkListener.IPayListener payListener;
    /**
     * 购买回调监听
     */
    private final PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult,
                                       List<Purchase> purchases) {
            // Only OK leads to verification. Any other code other than cancel or already-owned is
            // just tracked as an event, and the pay listener is not told.
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Type -1 maps to payClose in notifyPayResult.
                    notifyPayResult(-1, "user cancelled the purchase flow");
                } else if (responseCode ==  BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // 商品已经拥有，需要消费
                    queryPurchases();
                } else {
                    // Event names carry the raw code, so a code of 6 is logged as "pu_res_code_6".
                    PPSdkEvents.trackEvent(activity, "pu_res_code_" + responseCode);
                }
            } else {
                // A null client here means disconnect already ran, so the update is ignored.
                if (billingClient == null || purchases == null) {
                    return;
                }
                // Each purchase is verified separately. A batch of three purchases sends three
                // verify requests.
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    };
    /**
     * 商品详情查询回调接口
     */
    public interface QueryCallback {
        /**
         * Called after the matching cache map has been filled with the returned details.
         */
        void onSuccess();

        /**
         * Gets a debug message or a fixed text. Called with no details put into the cache.
         */
        void onFail(String reason);
    }

    /**
     * 获取单例实例
     */
    public static BillingManager getInstance() {
        // Unlocked fast path. The lock is taken only while the instance is still null, and the
        // check inside it stops two threads from each building one.
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化 BillingClient
     */
    public void init(Context context, PPSdkListener.IPayitemListener listener) {
        // The context must be an Activity or this cast throws ClassCastException. The same
        // activity later launches the billing UI.
        activity = (Activity) context;
        payItemListener = listener;
        // The listener attached here is what receives the results of every billing flow this
        // client launches.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(purchasesListener)
                .build();

        // Feature support can only be asked of a connected client, so the check and the product
        // config fetch wait for setup to finish.
        connectThen(new Runnable() {
            @Override
            public void run() {
                // Only FEATURE_NOT_SUPPORTED switches to the SkuDetails API. Any other code, error
                // codes included, keeps ProductDetails.
                if(billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode()== BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED){
                    useProductDetails = false;
                    PPSdkEvents.trackEvent(activity, "feature_not_support_product_details");
                }
                else{
                    useProductDetails = true;
                    PPSdkEvents.trackEvent(activity, "feature_support_product_details");
                }
                // Runs only after useProductDetails is settled, so the price query uses the same
                // API as later purchases.
                fetchProductConfig();
            }
        });
    }

    /**
     * 建立连接，连接成功后执行待执行动作
     */
    private Runnable pendingAction;

    /**
     * Stores the action in pendingAction rather than capturing it. A call from runWhenConnected
     * made while still connecting can swap in a different action before setup finishes.
     */
    private void connectThen(Runnable action) {
        if (billingClient == null) return;

        pendingAction = action;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On a failed setup the pending action is not run. No query callback fires, and
                // only the event is tracked.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (pendingAction != null) {
                        pendingAction.run();
                    }
                } else {
                    PPSdkEvents.trackEvent(activity, "bsf_res_code_" + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost service connection drops the pending action. The next runWhenConnected
                // sees DISCONNECTED and reconnects with its own action.
                pendingAction = null;
            }
        });
    }

    /**
     * 统一的连接/确保执行逻辑：根据当前连接状态决定是否需要重连或等待。
     */
    private void runWhenConnected(Runnable action) {
        if (billingClient == null) return;
        // Every billing call below goes through here. CONNECTED runs the action now, DISCONNECTED
        // or CLOSED starts a new connection, and CONNECTING queues it.
        switch (billingClient.getConnectionState()) {
            case BillingClient.ConnectionState.CONNECTED:
                action.run();
                break;
            case BillingClient.ConnectionState.DISCONNECTED:
            case BillingClient.ConnectionState.CLOSED:
                connectThen(action);
                break;
            // Only one action can wait at a time. A second call during the same connect replaces
            // the first.
            case BillingClient.ConnectionState.CONNECTING:
                // 正在连接，设置待执行动作等待连接完成
                pendingAction = action;
                break;
            default:
                break;
        }
    }


    /**
     * Asks the SDK server for the product id list, then queries the billing service for those ids.
     * The result goes to payItemListener as a price map or as a failure reason.
     */
    private void fetchProductConfig() {
        PayItemConfigRequest configGetter = new PayItemConfigRequest(activity, new PPSdkListener.IBaseListener() {

            public void fail(String desc) {
                if (payItemListener != null){
                    payItemListener.configFail(desc);
                }
            }

            @Override
            public void success(String googleIds) {
                // The ids arrive as one comma-separated string. For example, "gem_1,gem_2" becomes
                // ["gem_1", "gem_2"], and a trailing comma adds no empty entry.
                String[] arr = googleIds.split(",");
                List<String> list = new ArrayList<>(Arrays.asList(arr));
                // Details queried here fill the cache, so a later startPurchase for these ids
                // skips its own query.
                queryItemDetails(list, new QueryCallback() {
                    @Override
                    public void onSuccess() {
                        if (payItemListener != null){
                            payItemListener.configSuccess(getPriceMap());
                        }
                    }
                    @Override
                    public void onFail(String reason) {

                        if (payItemListener != null){
                            payItemListener.configFail(reason);
                        }
                    }
                });
            }
        });
        // Async. Either listener method may run after init has returned.
        configGetter.request();
    }
    /**
     * 查询历史订单，并逐个处理返回的购买
     */
    public void queryPurchases() {
        // Both branches treat OK and ITEM_ALREADY_OWNED as success and pass every returned
        // purchase to handlePurchase. Only the query API differs.
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // Uses the same API flag as init chose, so the purchase product ids are read in
                // handlePurchase the same way.
                if (!useProductDetails) {
                    billingClient.queryPurchasesAsync(
                            BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK || result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                        if (list.size() > 0) {
                                            for (Purchase purchase : list) {
                                                BillingManager.this.handlePurchase(purchase);
                                            }
                                        }
                                    } else {
                                        PPSdkEvents.trackEvent(activity, "qpr_res_code_" + result.getResponseCode());
                                    }
                                }
                            });
                } else {
                    // Asks only for one-time (INAPP) products, matching the details queries and
                    // the billing flows.
                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
                    billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK || result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                if (list.size() > 0) {
                                    for (Purchase purchase : list) {
                                        BillingManager.this.handlePurchase(purchase);
                                    }
                                }
                            } else {
                                PPSdkEvents.trackEvent(activity, "qpr_res_code_" + result.getResponseCode());
                            }
                        }
                    });


                }
            }
        });
    }

    /**
     * 查询单个商品详情
     */
    private void querySingleSku(final String sku, final QueryCallback callback) {
        // Wraps the one id in a list so it shares the batch query path and its cache filling.
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        querySkuDetails(skuList, callback);
    }

    /**
     * 查询商品详情
     */
    private void querySkuDetails(final List<String> skuList, final QueryCallback callback) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // Fills skuDetailsMap only. An id the service does not return is just absent, and
                // startPurchase then has nothing to launch.
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                // A null list returns before either callback, so the caller hears
                                // nothing.
                                if (skuDetailsList == null) return;

                                // OK with an empty list counts as failure. Success only needs one
                                // known sku, even when several were asked for.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.size() > 0) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                    }
                                    callback.onSuccess();
                                } else {
                                    PPSdkEvents.trackEvent(activity, "sdr_res_code_" + billingResult.getResponseCode());
                                    callback.onFail("Sku Detail don't exist");
                                }
                            }
                        });
            }
        });
    }

    /**
     * 查询商品详情
     */
    private void queryProductDetails(final List<String> productIds, final QueryCallback callback) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // Builds one INAPP product entry per requested id. Two ids give a params list of
                // two products.
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String id : productIds) {
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .setProductId(id)
                            .build());
                }

                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // Unlike the sku path, only a non-OK code is tracked. An empty OK result
                        // fails with the service's debug message.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (productDetailsList.size() > 0) {
                                for (ProductDetails details : productDetailsList) {

                                    productDetailsMap.put(details.getProductId(), details);
                                }
                                callback.onSuccess();
                            } else {
                                callback.onFail(billingResult.getDebugMessage());

                            }

                        } else {
                            PPSdkEvents.trackEvent(activity, "pdr_res_code_" + billingResult.getResponseCode());
                            callback.onFail(billingResult.getDebugMessage());

                        }
                    }
                });
            }
        });
    }

    private void queryProductById(final String goodsId, final QueryCallback callback) {
        // An empty goods id returns at once, so the startPurchase callback never fires for it.
        if (StringUtils.isEmpty(goodsId)) return;

        List<String> list = new ArrayList<>();
        list.add(goodsId);
        queryProductDetails(list, callback);
    }

    private void queryItemDetails(final List<String> skuList, final QueryCallback callback) {

        // Routes to whichever query matches the API chosen in init. Both fill the cache that
        // getPriceMap reads.
        if (useProductDetails) {
            queryProductDetails(skuList, callback);
        } else {
            querySkuDetails(skuList, callback);
        }

    }

    /**
     * 启动支付流程
     * 如果商品详情还未加载，会自动查询并等待加载完成
     */
    public void startPurchase(final OrderInfo order) {
        // Loads the details on demand when they are not cached, then launches. If the query fails,
        // the failure is reported through payFail (type 0).
        orderInfo = order;

        if (useProductDetails) {
            // The cache key is the order's goods id. It must equal the id the service returns for
            // the launch lookup to find it.
            if (!productDetailsMap.containsKey(order.getGoogleGoodsId())) {
                queryProductById(order.getGoogleGoodsId(), new QueryCallback() {
                    @Override
                    public void onSuccess() {
                        launchBillingFlow(order);
                    }
                    @Override
                    public void onFail(String reason) {
                        notifyPayResult(0, reason);

                    }
                });
            } else {
                launchBillingFlow(order);
            }
        } else {
            if (!skuDetailsMap.containsKey(order.getGoogleGoodsId())) {
                querySingleSku(order.getGoogleGoodsId(), new QueryCallback() {
                    @Override
                    public void onSuccess() {
                        launchBillingFlow(order);
                    }
                    @Override
                    public void onFail(String reason) {
                        notifyPayResult(0, reason);
                    }
                });
            } else {
                launchBillingFlow(order);
            }
        }
    }

    private Map<String, String> getPriceMap(){

        // Maps product id to the store's formatted price, e.g. {"gem_1": "$0.99"}. It covers every
        // product cached so far, not only the last query.
        Map<String, String> productInventoryMap = new HashMap<>();

        // Products with no one-time offer details are left out of the map rather than given an
        // empty price.
        if(useProductDetails){
            for(String gid : productDetailsMap.keySet()){
                ProductDetails details = productDetailsMap.get(gid);

                if(details!=null){
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                            details.getOneTimePurchaseOfferDetails();
                    if(offerDetails!=null){
                        productInventoryMap.put(details.getProductId(), offerDetails.getFormattedPrice());
                    }

                }
            }
        }
        else{
            // In the sku path every cached entry gets its price string.
            for(String gid: skuDetailsMap.keySet()){

                SkuDetails details = skuDetailsMap.get(gid);
                if(details!=null){
                    productInventoryMap.put(details.getSku(),details.getPrice());
                }
            }

        }
        return productInventoryMap;
    }
    /**
     * 消费购买（用于消耗型商品）
     */
    public void consumePurchase(final Purchase purchase) {
        // Consuming frees a one-time product so it can be bought again. Only failures are
        // reported, as payFail, and a successful consume notifies nobody.
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult,
                                                  String purchaseToken) {
                        // Any non-OK code is both tracked and reported. The debug message becomes
                        // the failure text.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            PPSdkEvents.trackEvent(activity, "cr_res_code_" + billingResult.getResponseCode());
                            notifyPayResult(0, billingResult.getDebugMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 启动支付流程
     */
    private void launchBillingFlow(final OrderInfo order) {
        // Looks the details up again from the cache. When they are missing nothing launches and no
        // listener is called.
        if (useProductDetails) {
            final ProductDetails details = productDetailsMap.get(order.getGoogleGoodsId());
            if (details != null) {
                runWhenConnected(new Runnable() {
                    @Override
                    public void run() {
                        BillingFlowParams.ProductDetailsParams productDetailsParams =
                                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build();
                        List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
                        productList.add(productDetailsParams);

                        // The SDK order id goes in the billing flow's account id field.
                        // handlePurchase later checks that it came back on the purchase.
                        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(order.getOrderId())
                                .setProductDetailsParamsList(productList)
                                .build();

                        billingClient.launchBillingFlow(activity, purchaseParams);
                    }
                });
            }
        } else {
            // Older SkuDetails flow. It sets the same account id but passes a single SkuDetails.
            final SkuDetails details = skuDetailsMap.get(order.getGoogleGoodsId());
            if (details != null) {
                runWhenConnected(new Runnable() {
                    @Override
                    public void run() {
                        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(order.getOrderId())
                                .setSkuDetails(details).build();
                        billingClient.launchBillingFlow(activity, purchaseParams);
                    }
                });
            }
        }
    }

    /**
     * 释放 BillingClient 资源
     */
    public void disconnect() {
        // Clears the client only when it is ready. After that, runWhenConnected and connectThen
        // return at once until init builds a new client.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
            pendingAction = null;
        }
    }

    /**
     * Entry point for a payment. It stores the activity, order and listener that the chosen
     * channel path uses.
     */
    public void pay(Context context, OrderInfo orderInfo, PPSdkListener.IPayListener payListener) {
        activity = (Activity) context;
        this.orderInfo = orderInfo;
        this.payListener = payListener;
        // The channel list comes from the app info that SdkManager holds. An empty or null list
        // shows a toast and stops.
        AppInfo appInfo = SdkManager.getInstance().getAppInfo();
        int[] fuQianArr = appInfo.getFuQianList();
        if (fuQianArr == null || fuQianArr.length == 0) {
            Toaster.show(R.string.pp_txt_product_id_is_empty);
            return;
        }
        // The selection screen opens only when tpOpen is 1 for the app or the user and there are
        // at least two channels. With {18, 5} and tpOpen 1 it opens PPOpView; with {5} and tpOpen
        // 1 it pays through 5 directly.
        if ((appInfo.getTpOpen() == 1 || UserCache.getInstance().getCurrentUser().getTpOpen() == 1)
            && fuQianArr.length > 1 ) {
            openPayView();
        } else {
            // Otherwise only the first channel is used. With {18, 5} and tpOpen 0 this takes the
            // Play path.
            int payChannelId = fuQianArr[0];
            // 18 为 Google Play 内购渠道
            if( payChannelId == 18){
                startGooglePay();
            }else{
                payByChannel(payChannelId);
            }
        }
    }

    private void startGooglePay() {
        // Without an order or a goods id there is nothing to buy, so it returns without notifying
        // the listener.
        if (orderInfo == null) {
            return;
        }
        if (StringUtils.isEmpty(orderInfo.getGoogleGoodsId())) {
            return;
        }
        // The order request gets the pay listener. Launching the flow is left to it.
        new GooglePayOrderRequest(activity, orderInfo,payListener).request();
    }

    private void payByChannel(int channelId) {
        // The channel id goes to the request as a string, so 5 is sent as "5".
        new ChannelPayRequest(activity, orderInfo, payListener).request(String.valueOf(channelId));
    }
    private void openPayView() {
        // Starts the selection screen from the stored activity. The screen can return to
        // dispatchPay with the chosen channel.
        Intent intent = new Intent(activity, PPOpView.class);
        activity.startActivity(intent);
    }

    private void handlePurchase(Purchase purchase) {
        // Pending or other states are skipped. Only a completed purchase is sent for verification.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String skuId;
            // Reads the first product id with the same API as the query. A purchase holding
            // several products is verified under its first id.
            if(useProductDetails){
                skuId = purchase.getProducts().get(0);
            }
            else{
                skuId = purchase.getSkus().get(0);
            }
            // Verification is sent even when the account id is missing. The check below only adds
            // a tracking event.
            new PurchaseVerifyRequest(activity, purchase, getPayListener()).request(skuId);
            // A purchase with no account id cannot be tied to an SDK order, so its order id and
            // product id are logged as "purchase_no_orderid".
            if (purchase.getAccountIdentifiers() == null || StringUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
                Map<String, Object> event = new HashMap<>();
                event.put("p_order_id", purchase.getOrderId());
                if(useProductDetails){
                    event.put("p_product_id", purchase.getProducts().get(0));
                }
                else{
                    event.put("p_product_id", purchase.getSkus().get(0));
                }
                PPSdkEvents.trackEvent(activity, "purchase_no_orderid", event);
            }
        }
    }
    /**
     * Returns whatever listener the last pay call stored, or null before any pay call.
     */
    public PPSdkListener.IPayListener getPayListener() {
        return payListener;
    }

    /**
     * type: -1 取消, 0 失败, 1 成功
     */
    private void notifyPayResult(int type, String msg) {
        // Any type other than -1, 0 or 1 is ignored, and so is every call while no listener is
        // set.
        if (payListener != null) {
            if (type == -1) {
                payListener.payClose(msg);
            } else if (type == 0) {
                payListener.payFail(msg);
            } else if (type == 1) {
                payListener.paySuccess(msg);
            }
        }
    }
    /**
     * Uses the same rule as the single-channel case in pay. Channel 18 runs startGooglePay and any
     * other id goes to payByChannel with the stored order.
     */
    public void dispatchPay(int payChannelId) {
        if(payChannelId == 18){
            startGooglePay();
        }else {
            payByChannel(payChannelId);
        }
    }
}
