/*
 * Bridges the game's native code and the MRGS SDK: public static methods receive calls from native
 * code, forward them to MRGS singletons (billing, advertising, notifications, support, users,
 * device, GDPR, analytics), and results return to native code through the `native` methods
 * declared here. SDK work that must run on the Android main thread goes through
 * invokeUiThreadIfNeeded, while every SDK callback wrapped in threadHelper is delivered to native
 * code on whatever thread that helper chooses. The shared static state is the myGamesBilling flag,
 * which picks the billing backend for every billing call, the advVideo instance built by initAd,
 * and the notification extras kept in PushDelegate. init must run before the billing, advertising
 * and support methods, since it starts MRGService and attaches the billing delegate.
 */
package games.my.mrgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.FirebaseApp;
import com.my.utils.Utils;

import games.my.mrgs.advertising.MRGSAdvert;
import games.my.mrgs.advertising.MRGSAdvertisingFactory;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingDelegate;
import games.my.mrgs.billing.MRGSBillingEntities;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.billing.MRGSMyGamesBilling;
import games.my.mrgs.firebase.MRGSFirebaseAnalytics;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSNotificationChannel;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.showcase.MRGSShowcase;
import games.my.mrgs.support.MRGSMyGamesSupport;
import games.my.mrgs.support.MRGSMyGamesSupportWidgetConfig;
import games.my.mrgs.support.MRGSMyGamesSupportWidgetPage;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MRGServiceCpp
{    
    private static final String LOG_TAG = "[JAVA] MRGServiceCpp";

    /**
     * Hook that every SDK-to-native callback in this class passes through. The default runs the
     * task at once on the calling thread; because the field is public and static, outside code can
     * replace it to move delivery onto another thread, for example the game's render thread.
     */
    public static ThreadHelper threadHelper = new ThreadHelper() {
        @Override
        public void runOnNecessaryThread(Runnable runnable) {
            runnable.run();
        }
    };

    /**
     * Single-method contract for threadHelper: the implementation decides where and when the given
     * Runnable runs.
     */
    public interface ThreadHelper {
        public void runOnNecessaryThread(Runnable runnable);
    }

    /**
     * Returned as-is by getOpenUDID; nothing in this class assigns it, so it stays null until
     * other code sets it.
     */
    public static String udid;
    
    public static void setUseSSL( boolean usessl )
    {
    }
    
    /**
     * Selects the billing backend for getMRGSBillingInstance; useMyGamesBilling sets it to true
     * and no method here sets it back.
     */
    private static boolean myGamesBilling = false;

    /**
     * Switches billing to the MyGames backend and moves the shared delegate there. The flag must
     * be set before getMRGSBillingInstance is called on the next lines, otherwise the delegate
     * would be reattached to the default instance it was just detached from.
     */
    public static void useMyGamesBilling()
    {
        Log.v(LOG_TAG, "useMyGamesBilling");
        myGamesBilling = true;
        MRGSBilling.getInstance().setDelegate(null);
        getMRGSBillingInstance().setDelegate(mBillingDelegate);
    }
    
    private static MRGSBilling getMRGSBillingInstance()
    {
        // Every billing call in this class resolves its backend here, so changing the flag between
        // a product request and a purchase sends them to different backends.
        return myGamesBilling ? MRGSMyGamesBilling.getInstance() : MRGSBilling.getInstance();
    }

    public static boolean shouldShowCCPAButton() {
        return MRGSGDPR.getInstance().shouldShowCCPAButton(MRGService.getInstance().getCurrentActivity());
    }

    /**
     * Maps the boolean onto the GDPR preference code: shouldSale true stores 0, false stores 1.
     */
    public static void setUserChangedCCPAPrefrences(boolean shouldSale) {
        MRGSGDPR.getInstance().setUserChangedCCPAPreferences(MRGService.getInstance().getCurrentActivity(), shouldSale ? 0 : 1);
    }

    public static boolean getCurrentCCPAUserPrefrences() {
        // Reverses the setter's mapping: a stored 0 reads back as true, so
        // setUserChangedCCPAPrefrences(true) followed by this call returns true, and any other
        // stored code returns false.
        return MRGSGDPR.getInstance().getCurrentCCPAUserPreference(MRGService.getInstance().getCurrentActivity()) == 0;
    }

    /**
     * Initializes Firebase before MRGService, then attaches the billing delegate to whichever
     * backend the flag selects at that moment. If useMyGamesBilling runs afterwards, it detaches
     * the delegate from the default instance and reattaches it.
     */
    public static void init( Context context, String gameKey, String secretKey ) 
    {
        FirebaseApp.initializeApp(context);
        
        MRGService.service(context, gameKey, secretKey, mServerDataDelegate);

        getMRGSBillingInstance().setDelegate(mBillingDelegate);
    }
    
    public static void onStart(Activity activity) {
        
    }

    public static void onStop(Activity activity) {
        
    }
    
    /**
     * Registers showcase listeners that report to native code. New content is forwarded only when
     * the total size is positive, so an update reporting zero content reaches native code as
     * nothing at all.
     */
    public static void initGameCentre()
    {
        MRGSShowcase.getInstance().setNewContentListener(new MRGSShowcase.OnNewContentListener()
        {
            @Override
            public void onNewContent( int totalContentSize )
            {
                if ( totalContentSize > 0)
                {
                    onMrgsNewGCContent();
                }
            }
        });
        MRGSShowcase.getInstance().setShowListener(new MRGSShowcase.OnShowListener()
        {
            @Override
            public void onShowFinished()
            {
                onMrgsCloseShowcase();
            }
        });
    }
    
    public static void openGameCentre()
    {
        MRGSShowcase.getInstance().showContent();
    }

    /**
     * Remote and local notifications share the same PushDelegate singleton; initLocalPush and
     * uninitLocalPush attach and detach only the local side.
     */
    public static void initPush()
    {
        MRGSNotificationCenter.getInstance().setRemoteDelegate(PushDelegate.instance());
    }

    /**
     * Separate video-only advertising instance; stays null until initAd gets past the factory
     * calls, which canShowOnlyVideoAd relies on.
     */
    private static MRGSAdvert advVideo;

    /**
     * Shared show callback for the default advertising instance; it logs and then notifies native
     * code through onMrgsAdvertisingFinished.
     */
    private static final MRGSAdvert.ShowDelegate mShowDelegate = new MRGSAdvert.ShowDelegate() {
        @Override
        public void onAdvertisingFinished(boolean isReward) {
            Log.w("MRGSAdvert.ShowDelegate", "onAdvertisingFinished");
            onMrgsAdvertisingFinished(true);
        }
    };

    /**
     * Load callback for the default instance: success is forwarded to native code as
     * onMrgsAdvertisingLoaded, while a loading error is only logged.
     */
    private static final MRGSAdvert.LoadDelegate mLoadDelegate = new MRGSAdvert.LoadDelegate() {
        @Override
        public void onAdvertisingLoaded() {
            Log.w("MRGSAdvert.LoadDelegate", "onAdvertisingLoaded");
            onMrgsAdvertisingLoaded();
        }

        @Override
        public void onAdvertisingLoadingError() {
            Log.w("MRGSAdvert.LoadDelegate", "onAdvertisingLoadingError");
        }
    };

    /**
     * Wires the shared delegates into the default advertising instance and starts loading it, then
     * builds the separate video instance. Any exception from the factory calls is logged and ends
     * the method, so the video delegates and loading below are reached only after advVideo has
     * been created.
     */
    public static void initAd() {
        try {
            MRGSAdvertisingFactory.getMRGSAdvertising().setLoadDelegate(mLoadDelegate);
            MRGSAdvertisingFactory.getMRGSAdvertising().setShowDelegate(mShowDelegate);
            MRGSAdvertisingFactory.getMRGSAdvertising().loadContent();

            // If the factory throws here, advVideo stays null and initAd returns; a later call
            // can load the video again.
            advVideo = MRGSAdvertisingFactory.createMRGSAdvertising(true);
        } catch (Exception e) {
            Log.w("initAd", "MRGServiceNotInitializedException");
            return;
        }

        // The video instance's load results are only logged or dropped; native code learns that a
        // video is ready by polling canShowOnlyVideoAd.
        advVideo.setLoadDelegate(new MRGSAdvert.LoadDelegate() {
            @Override
            public void onAdvertisingLoaded() {
                Log.w("MRGSAdvert.LoadDelegate","onAdvertisingLoaded VIDEO!");

            }

            @Override
            public void onAdvertisingLoadingError() {

            }
        });

        // Completion of a video ad reaches native code through the same onMrgsAdvertisingFinished
        // callback as the default advertising instance.
        advVideo.setShowDelegate(new MRGSAdvert.ShowDelegate() {
            @Override
            public void onAdvertisingFinished(boolean isReward) {
                onMrgsAdvertisingFinished(true);
            }
        });

        advVideo.loadContent();
    }

    /**
     * Returns false before initAd has created advVideo, and otherwise reflects whether the video
     * instance has loaded content.
     */
    public static boolean canShowOnlyVideoAd() {
        return advVideo != null && advVideo.canShowContent();
    }

    public static void initLocalPush()
    {
        MRGSNotificationCenter.getInstance().setLocalDelegate(PushDelegate.instance());
    }
    
    public static void uninitLocalPush()
    {
        MRGSNotificationCenter.getInstance().setLocalDelegate(null);
    }

    private static final int ADMAN_SHOWCASE 			= 1;
    private static final int ADMAN_FULLSCREEN_BANNER 	= 2;
    private static final int ADMAN_INTERSTITIAL 		= 3;

    /**
     * Exceptions from the factory, for example when the service is not initialized yet, are logged
     * and swallowed, so native code gets no callback in that case.
     */
    public static void showMrgsAd()
    {
        Log.w("MRGSAdvert","showMrgsAd");

        try {
            MRGSAdvertisingFactory.getMRGSAdvertising().showContent();
        } catch (Exception e) {
            Log.w("showMrgsAd", "MRGServiceNotInitializedException");
        }
    }

    /**
     * Call this only after canShowOnlyVideoAd returns true, because advVideo is used here
     * directly.
     */
    public static void showMrgsAdVideoOnly()
    {
        Log.w("MRGSAdvert","showMrgsAdVideoOnly");

        advVideo.showContent();
    }
    
    /**
     * Sorts the product ids by the type string in each pair: "subs" and "noncons" go to their own
     * lists, and any other value, including null, counts as consumable. For example
     * [("gold","cons"),("vip","subs"),("x",null)] yields cons [gold, x], noncons [] and subs
     * [vip].
     */
    public static void getProductsInfo( ArrayList<Pair<String, String>> products )
    {
        Log.v(LOG_TAG, "getProductsInfoWithTypes:");

        List<String> goods = new ArrayList<String>();
        List<String> noncons = new ArrayList<String>();
        List<String> subs = new ArrayList<String>();

        for ( Pair<String, String> product : products ) {
            if("subs".equals(product.second)) {
                subs.add(product.first);
            } else if("noncons".equals(product.second)) {
                noncons.add(product.first);
            } else {
                goods.add(product.first);
            }

            Log.v(LOG_TAG, String.format("%s - %s", product.first, product.second));
        }

        // The request is built on the caller's thread and only the SDK call is moved to the main
        // thread; the answer returns through mBillingDelegate.onReceiveProductsResponse.
        final MRGSBillingEntities.MRGSBankProductsRequest productRequest = new MRGSBillingEntities.MRGSBankProductsRequest();
        productRequest.add(goods, "cons");
        productRequest.add(noncons, "noncons");
        productRequest.add(subs, "subs");

        invokeUiThreadIfNeeded( new Runnable()
        {
            @Override
            public void run()
            {
                getMRGSBillingInstance().requestProductsInfo(productRequest);
            }
        });
    }

    /**
     * Uses product info that the backend has already received, so getProductsInfo must have
     * completed for this id first. An unknown id returns silently, with no failure callback to
     * native code.
     */
    public static void buyItem( String productId, final String payload )
    {
        Log.v(LOG_TAG, String.format("buyItem(%s, %s)", productId, payload));

        // The lookup runs on the caller's thread, while the purchase itself is posted to the main
        // thread; its outcome arrives through the purchase methods of mBillingDelegate.
        final MRGSBillingProduct purchaseItem = getMRGSBillingInstance().getProductInfo(productId);
        if ( purchaseItem == null )
        {
            return;
        }

        invokeUiThreadIfNeeded(new Runnable()
        {
            @Override
            public void run()
            {
                getMRGSBillingInstance().buyItem(purchaseItem.getSku(), payload);
            }
        });
    }
    
    /**
     * Restored purchases are delivered through the same billing delegate callbacks as new
     * purchases.
     */
    public static void restoreTransaction()
    {
        Log.v(LOG_TAG, String.format("restoreTransaction()"));
        invokeUiThreadIfNeeded( new Runnable() {
            @Override
            public void run() {
                getMRGSBillingInstance().restoreTransaction();
            }
        });
    }
    
    //***********************************************************************
    //    Firebase
    //***********************************************************************
    
    public static void trackCustomFirebaseEvent( final String eventName )
    {
        // Sends the event to Firebase with an empty parameter map and records a metric under the
        // same name, both on the main thread.
        Log.v(LOG_TAG, String.format("trackCustomFirebaseEvent(%s)", eventName));
        invokeUiThreadIfNeeded( new Runnable() {
            @Override
            public void run() {
                TreeMap<String, Object> map = new TreeMap<String, Object>();
                MRGSFirebaseAnalytics.getInstance().sendEvent(eventName, map);
                MRGSMetrics.addMetric(eventName);
            }
        });
    }
    
    /**
     * Reports consumption of a purchase directly on the caller's thread, unlike buyItem and
     * restoreTransaction; the token is the one native code received in onPurchaseComplete.
     */
    public static void closePayment( String productId, String token )
    {
        Log.v(LOG_TAG, String.format("closePayment(%s, %s)", productId, token));
        getMRGSBillingInstance().notifyMRGSAboutConsume(productId, token);
    }
    
    public static void addSamsungProductPrice( String item_id, String title, double price ) {
        Log.v(LOG_TAG, String.format("addSamsungProductPrice(%s, %s, %f)", item_id, title, price));
    }

    /**
     * Registers a channel with lights enabled, using the application context rather than the
     * current activity.
     */
    public static void addNotificationChannel( String channelId, String channelTitle, String channelDescription )
    {
        MRGSNotificationChannel channel = new MRGSNotificationChannel(channelId, channelTitle);
        channel.setDescription(channelDescription);
        channel.enableLights(true);
        MRGSNotificationCenter.getInstance().createNotificationChannel(MRGService.getAppContext(), channel);
        
        Log.v(LOG_TAG, String.format("addNotificationChannel %s %s %s", channelId, channelTitle, channelDescription));
    }

    /**
     * Native entry points for notification events; the id passed to onClickOnNotification may
     * already be remapped by clickOnNotification.
     */
    private static native void onClickOnNotification(int idNotify, String title, String msg, boolean isLocal, String params);
    private static native void onReceivedNotification(int idNotify, String title, String msg, boolean isLocal);

    /**
     * Singleton notification delegate. Its static data map holds extras keyed by notification id,
     * filled through setData and read when a notification is clicked.
     */
    public static class PushDelegate implements MRGSPushNotificationHandler.MRGSPushNotificationDelegate
    {
        private static PushDelegate mInstance = null;
        private static HashMap<Integer, Bundle> data = null;

        /**
         * Creates the map on first use; a later call with the same id replaces the earlier extras.
         * The map has no synchronization, and it is read from the thread threadHelper uses.
         */
        public static void setData(int notificationId, Bundle extras)
        {
            if (data == null)
            {
                data = new HashMap<Integer, Bundle>();
            }

            data.put(notificationId, extras);
        }

        /**
         * Synchronized so that concurrent first calls create only one instance.
         */
        static synchronized PushDelegate instance()
        {
            if (mInstance == null)
                mInstance = new PushDelegate();
            return mInstance;
        }

        private PushDelegate() { }

        /**
         * Looks up stored extras for the clicked notification, takes its params string, and may
         * replace the id based on the params "type" before calling native code.
         */
        @Override
        public void clickOnNotification(int idNotify, final String title, final String msg, MRGSMap map, final boolean isLocal)
        {
            Log.v(LOG_TAG, String.format("PushDelegate.clickOnNotification(%d, '%s', '%s', %s)", idNotify, title, msg, isLocal ? "local" : "server"));

            final int finalIdNotify = idNotify;
            
            threadHelper.runOnNecessaryThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A click on a notification with no stored extras goes to native code with its
                    // original id and an empty params string.
                    final Bundle extras = data!=null ? data.get(finalIdNotify) : null;
                    int idNotify = finalIdNotify;
                    String paramsString = "";
                    if (extras != null && extras.get("params") != null)
                    {
                        paramsString = extras.get("params").toString();
                        // Remap the notification id by the "type" field of the push params
                        String type = "";
                        // The match must cover the whole string, and the greedy leading ".*" makes
                        // the group capture the value after the last `type":"` occurrence. For
                        // `{"type":"chatMessage","id":5}` the group is "chatMessage". Because "."
                        // does not match line breaks by default, params that contain a newline
                        // never match and keep an empty type.
                        Pattern pattern = Pattern.compile(".*type\":\"(.*?)\".*");
                        Matcher matcher = pattern.matcher(paramsString);
                        if (matcher.matches())
                        {
                            if (matcher.groupCount() > 0)
                            {
                                type = matcher.group(1);
                            }
                        }
                        // Since type holds one value, at most one of these checks applies; a type
                        // that is not listed, or no match, leaves the original id.
                        if (type.equals("chatMessage"))
                        {
                            idNotify = 14;
                        }
                        if (type.equals("contestCallMembers"))
                        {
                            idNotify = 13;
                        }
                        if (type.equals("SocialGift"))
                        {
                            idNotify = 11;
                        }
                    }
                    onClickOnNotification(idNotify, title, msg, isLocal, paramsString);
                }
            });
        }

        /**
         * Only local notifications are forwarded to native code on receipt; remote notifications
         * are just logged here and reach native code only when clicked.
         */
        @Override
        public void receivedNotification(final int idNotify, final String title, final String msg, MRGSMap map, final boolean isLocal)
        {
            Log.v(LOG_TAG, String.format("PushDelegate.receivedNotification(%d, '%s', '%s', %s)", idNotify, title, msg, isLocal ? "local" : "server"));
            if (isLocal)
            {
                threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onReceivedNotification(idNotify, title, msg, isLocal);
                    }
                });
            }
        }
    }

    /**
     * Normalizes the notification before scheduling: an empty title becomes null, and an empty
     * large icon falls back to the drawable named "ic_ldefaultnotification".
     */
    public static void addLocalPush( MRGSPushNotification pushNotification ) {
        Log.v(LOG_TAG, String.format("addLocalPush(%s)", pushNotification.getJson()));
        if(pushNotification.getTitle().isEmpty()){
            pushNotification.setTitle(null);
        }
        if(pushNotification.getLargeIcon().isEmpty()){
            pushNotification.setLargeIcon("ic_ldefaultnotification");
        }
        // When custom pushes are allowed, fills a custom layout. getIdentifier returns 0 for a
        // drawable name it cannot find, and in that case the big icon is left unset while title
        // and message are still filled.
        if(Utils.canUseCustomPush()) {
            pushNotification.setCustomViewResId(com.my.juggernautwars.R.layout.custom_notification_layout);
            int resId = MRGService.getAppContext().getResources().getIdentifier(pushNotification.getLargeIcon(), "drawable",MRGService.getAppContext().getPackageName());
            if(resId!=0)
                pushNotification.setCustomImage(com.my.juggernautwars.R.id.big_icon, resId);
            pushNotification.setCustomTextString(com.my.juggernautwars.R.id.content_title, pushNotification.getTitle());

            pushNotification.setCustomTextString(R.id.text, pushNotification.getMessage());
        }

        MRGSNotificationCenter.getInstance().addLocalPush(pushNotification);
    }
    
    public static void removeLocalPush( int notificationId )
    {
        Log.v(LOG_TAG, String.format("removeLocalPush(%d)", notificationId));
        MRGSNotificationCenter.getInstance().removeLocalPush(notificationId);
    }
    
    public static MRGSPushNotification getLocalPush( int notificationId )
    {
        Log.v(LOG_TAG, String.format("getLocalPush(%d)", notificationId));
        return MRGSNotificationCenter.getInstance().getLocalPush(notificationId);
    }

    /**
     * Copies the SDK's list into a typed list; each element is cast, so an element that is not an
     * MRGSPushNotification would throw ClassCastException.
     */
    public static List<MRGSPushNotification> getAllLocalPushes()
    {
        Log.v(LOG_TAG, "getAllLocalPushes()");

        MRGSList pushList = MRGSNotificationCenter.getInstance().getAllLocalPushes();
        List<MRGSPushNotification> array = new ArrayList<MRGSPushNotification>( pushList.size() );

        for ( int i = 0; i < pushList.size(); i++ )
        {
            array.add((MRGSPushNotification)pushList.get(i));
        }

        return array;
    }
    
    public static void sendAFEvent ( String eventId, String value1 ) {
        Log.v(LOG_TAG, String.format("sendAFEvent('%s', '%s')", eventId, value1));
        MRGSMap params = new MRGSMap();
        params.put( "param1", value1 );
    }

    /**
     * A null or empty stacktrace selects the message-only overload, and any other value sends
     * both.
     */
    public static void sendHandleException( String message, String stacktrace )
    {
        if ( stacktrace == null || stacktrace.length() == 0 )
        {
            Log.v(LOG_TAG, String.format("sendHandleException('%s')", message));
            MRGSCrashReports.sendHandleException(message);
        }
        else
        {
            Log.v(LOG_TAG, String.format("sendHandleException('%s', '%s')", message, stacktrace));
            MRGSCrashReports.sendHandleException(message, stacktrace);
        }
    }
    
    //***********************************************************************
    //    MRGSUsers
    //***********************************************************************
    public static void markUserAsCheater( int region, int hash, String block_info )
    {
        // Same selection as sendHandleException: null or empty block_info uses the two-argument
        // overload.
        if ( block_info == null || block_info.length() == 0 )
        {
            Log.v(LOG_TAG, String.format("markUserAsCheater(%d, %d)", region, hash));
            MRGSUsers.getInstance().markUserAsCheater(region, hash);
        }
        else
        {
            Log.v(LOG_TAG, String.format("markUserAsCheater(%d, %d, '%s')", region, hash, block_info));
            MRGSUsers.getInstance().markUserAsCheater(region, hash, block_info);
        }
    }
    
    //***********************************************************************
    //    MRGSSupport
    //***********************************************************************
    
    private static native void onMyComSupportClose();
    private static native void onMyComSupportError( String errorText );
    private static native void onMyComSupportTicketResponse( boolean hasNotifications );

    /**
     * Starts a ticket check; the result reaches native code through onMyComSupportTicketResponse.
     */
    public static void initMyComSupport(String gameNameId)
    {
        checkTickets();
    }

    /**
     * Asks the support SDK for the ticket count and forwards one boolean to native code through
     * threadHelper.
     */
    private static void checkTickets()
    {
        final MRGSMyGamesSupport instance = MRGSMyGamesSupport.getInstance();
        instance.checkTickets(new BiConsumer<Integer, MRGSError>() {
            @Override
            public void accept(Integer ticketCount, MRGSError error) {
                // Any positive ticket count counts as having notifications. The error argument is
                // not examined, so ticketCount must not be null.
                final boolean hasNotifications = ticketCount>0;
                Log.v(LOG_TAG, String.format("MyGamesSupportTickerListener.onTicketResponse(%s)", hasNotifications));
                threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onMyComSupportTicketResponse(hasNotifications);
                    }
                });
            }
        });
    }
    
    public static void openMyComSupport()
    {
        openMyComSupportWithCategoryAndText("", "");
    }
    
    /**
     * Opens the support widget on the main thread at the ticket list page, using the current
     * activity. When the widget closes, native code gets onMyComSupportError with the error text
     * if an error was reported, and onMyComSupportClose otherwise.
     */
    public static void openMyComSupportWithCategoryAndText (final String category, final String text)
    {
        Log.v(LOG_TAG, String.format("openMyComSupport"));
        invokeUiThreadIfNeeded( new Runnable() {
            @Override
            public void run() {
                final Activity context = MRGService.getInstance().getCurrentActivity();
                final MRGSMyGamesSupportWidgetConfig supportConfig = MRGSMyGamesSupportWidgetConfig.newInstance();
                supportConfig.setPage(MRGSMyGamesSupportWidgetPage.TICKETS_LIST);
                MRGSMyGamesSupport.getInstance().show(context, supportConfig, new Consumer<MRGSError>() {
                    @Override
                    public void accept(final MRGSError error) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error != null) onMyComSupportError(error.getErrorText());
                                else onMyComSupportClose();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Runs one immediate ticket check, the same as initMyComSupport.
     */
    public static void checkMyComSupportTickets( double interval )
    {
        checkTickets();
    }

    /**
     * On the main thread the task runs synchronously; from any other thread it is posted and runs
     * later, so callers must not assume the SDK call has happened when this method returns.
     */
    private static void invokeUiThreadIfNeeded(final Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) runnable.run();
        else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    //***********************************************************************
    //    MRGSUsers
    //***********************************************************************
    
    public static boolean isAuthorized() 
    {
        Log.v(LOG_TAG, String.format("isAuthorized"));
        // A null or empty user id both count as not authorized.
        String userId = MRGSUsers.getInstance().getCurrentUserId();
        return ( userId != null && userId.length() > 0 );
    }
    
    public static String getCurrentUser()
    {
        Log.v(LOG_TAG, String.format("getAuthorizedUserId"));
        return MRGSUsers.getInstance().getCurrentUserId();
    }
    
    public static void removeCurrentUser()
    {
        Log.v(LOG_TAG, String.format("removeCurrentUser"));
        MRGSUsers.getInstance().logoutCurrentUser();
    }
    
    /**
     * Sets the user id on the main thread and then runs the SDK integration check, whose result is
     * only logged.
     */
    public static void authUser( final String userId )
    {
        Log.v(LOG_TAG, String.format("authUser('%s')", userId));
        invokeUiThreadIfNeeded( new Runnable() {
            @Override
            public void run() {
                MRGSUsers.getInstance().setUserId(userId);
                MRGService.getInstance().checkIntegration(new Consumer<MRGSIntegrationCheckResult>() {
                    @Override
                    public void accept(MRGSIntegrationCheckResult result) {
                        Log.v(LOG_TAG, "[MRGS Check Integration] result=" + result.getStatus());
                    }
                });
            }
        });
    }
    
    //***********************************************************************
    //    MRGSDevice
    //***********************************************************************
    
    public static String getOpenUDID()
    {
        return udid;
    }
    
    public static String getLanguage()
    {
        return MRGSDevice.getInstance().getLanguage();
    }
    
    public static String getCountry()
    {
        return MRGSDevice.getInstance().getCountry();
    }
    
    public static int getReachability()
    {
        return MRGSDevice.getInstance().getReachability();
    }
    
    public static String getAdvertisingIdentifier()
    {
        return MRGSDevice.getInstance().getAdvertisingId();
    }

    public static native void onCountryByGeoIpReceived( String countryCode );

    /**
     * A null result is reported as an empty country code, and the error argument is not examined.
     * Unlike the other native callbacks here, this one is not routed through threadHelper, so
     * native code is called on whatever thread the SDK uses for the callback.
     */
    public static void getCountryByGeoIp() {
        final BiConsumer<MRGSGeoIpInfo, MRGSError> callback = new BiConsumer<MRGSGeoIpInfo, MRGSError>() {
            @Override
            public void accept(MRGSGeoIpInfo result, MRGSError mrgsError) {
                String countryCode;

                if (result != null) {
                    countryCode = result.getCountry();
                } else {
                    countryCode = "";
                }
                onCountryByGeoIpReceived(countryCode);
            }
        };

        MRGSDevice.getInstance().getGeoIpInfo(callback);
    }

    /**
     * Single billing delegate shared by both backends; each purchase or product outcome that
     * reaches native code passes through threadHelper.
     */
    private final static MRGSBillingDelegate mBillingDelegate = new MRGSBillingDelegate( ) {

        @Override
        public void onReceiveProductsResponse(MRGSBillingEntities.MRGSBankProductsResponse response) {
            final List<MRGSBillingProduct> items;
            // On error, native code still receives onLoadProductsDidFinished, with an empty list,
            // so it always gets an answer to a product request.
            if ( response.isError() )
            {
                items = new ArrayList<MRGSBillingProduct>();
            }
            else
            {
                items = response.getValidItems();
            }

            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.loadProductsDidFinished(%s, items.count = %d)", MRGServiceCpp.getMRGSBillingInstance().getBillingName(), items.size() ) );

            threadHelper.runOnNecessaryThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Wraps each SDK product in the flat MRGSPurchaseItemCpp form before handing
                    // the list to native code.
                    ArrayList<MRGSPurchaseItemCpp> purchaseItems = new ArrayList<MRGSPurchaseItemCpp>(items.size());
                    for ( MRGSBillingProduct item : items )
                    {
                        purchaseItems.add(new MRGSPurchaseItemCpp(item)) ;
                    }
                    MRGServiceCpp.onLoadProductsDidFinished(purchaseItems);
                }
            });
        }

        @Override
        public void onTransactionsRestoreCompleted() {

        }

        // Only logs; the error case is also reported to native code as an empty list by
        // onReceiveProductsResponse.
        @Override
        public void onReceiveProductsError(MRGSBillingEntities.MRGSBankProductsResponse response) {
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.onReceiveProductsError (%s)", response.getError().getErrorText()));
        }

        // When the result has no transaction, native code gets empty strings for both the
        // transaction id and the raw purchase data.
        @Override
        public void onReceiveSuccessfulPurchase(final MRGSBillingEntities.MRGSBankPurchaseResult result) {
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.purchaseComplete(%s, %s, %s)", MRGServiceCpp.getMRGSBillingInstance().getBillingName(), result.getPurchaseItem(),
                    result.getTransaction() == null ? "" : result.getTransaction().getRawPurchaseResult()));

            threadHelper.runOnNecessaryThread(new Runnable()
            {
                @Override
                public void run()
                {
                    MRGServiceCpp.onPurchaseComplete(result.getPurchaseItem().getSku(),
                            result.getTransaction() == null ? "" : result.getTransaction().getTransactionId(),
                            result.getTransaction() == null ? "" : result.getTransaction().getRawPurchaseResult());
                }
            });
        }

        // A pending purchase is only logged; native code hears about it later, through success or
        // failure.
        @Override
        public void onReceivePendingPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.onReceivePendingPurchase (%s)", result.getPurchaseItem().getSku()));
        }

        // Cancellation is reported to native code through the same onPurchaseFail as a failure, so
        // native code cannot tell them apart. A missing purchase item is passed as a null sku.
        @Override
        public void onReceiveCancelledPurchase(final MRGSBillingEntities.MRGSBankPurchaseResult result) {
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.purchaseCancel(%s, %s, %s)", MRGServiceCpp.getMRGSBillingInstance().getBillingName(), result.getPurchaseItem(),
                    result.getTransaction() == null ? "" : result.getTransaction().getRawPurchaseResult()));
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onPurchaseFail(result.getPurchaseItem() != null ? result.getPurchaseItem().getSku() : null,
                            result.getTransaction() == null ? "" : result.getTransaction().getRawPurchaseResult());
                }
            });
        }

        @Override
        public void onReceiveFailedPurchase(final MRGSBillingEntities.MRGSBankPurchaseResult result) {
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.purchaseFail(%s, %s, %s)", MRGServiceCpp.getMRGSBillingInstance().getBillingName(), result.getPurchaseItem(),
                    result.getTransaction() == null ? "" : result.getTransaction().getRawPurchaseResult()));

            threadHelper.runOnNecessaryThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onPurchaseFail(result.getPurchaseItem() != null ? result.getPurchaseItem().getSku() : null,
                            result.getTransaction() == null ? "" : result.getTransaction().getRawPurchaseResult());
                }
            });
        }
    };

    private static native void onLoadServerDataDidFinished(String serverDataJson);
    private static native void onLoadPromoBannersDidFinished( String promoBanners );

    /**
     * Serializes each SDK map to JSON on the delivering thread, then passes only the string to
     * native code through threadHelper.
     */
    private final static MRGSServerData.MRGSServerDataDelegate mServerDataDelegate = new MRGSServerData.MRGSServerDataDelegate()
    {
        @Override
        public void loadServerDataDidFinished(final MRGSMap map )
        {
            Log.v(LOG_TAG, "loadServerDataDidFinished");
            final String serverDataJson = MRGSJson.stringWithMap(map);

            threadHelper.runOnNecessaryThread(new Runnable()
            {
                @Override
                public void run()
                {
                    MRGServiceCpp.onLoadServerDataDidFinished(serverDataJson);
                }
            });
        }

        @Override
        public void loadPromoBannersDidFinished(final MRGSMap map)
        {
            Log.v(LOG_TAG, "loadPromoBannersDidFinished");
            final String promoBannersDataJson = MRGSJson.stringWithMap(map);

            threadHelper.runOnNecessaryThread(new Runnable()
            {
                @Override
                public void run()
                {
                    MRGServiceCpp.onLoadPromoBannersDidFinished(promoBannersDataJson);
                }
            });
        }
    };

    public static native void initMrgsGameCentre();

    /**
     * Native implementations of the billing, showcase and advertising callbacks used above;
     * calling them before the native library is loaded throws UnsatisfiedLinkError.
     */
    private static native void onPurchaseComplete( String productId, String token, String jsonString );
    private static native void onPurchaseFail( String productId, String originalJsonString );
    private static native void onLoadProductsDidFinished( List<MRGSPurchaseItemCpp> items );

    private static native void onMrgsNewGCContent();
    private static native void onMrgsCloseShowcase();

    private static native void onMrgsAdvertisingLoaded();
    private static native void onMrgsAdvertisingFinished(boolean isReward);

    /**
     * Flat, string-based copy of an SDK product that is passed to native code in
     * onLoadProductsDidFinished.
     */
    public static class MRGSPurchaseItemCpp
    {
        private String sku;
        private String price;
        private String title;
        private String type;
        private String description;

        private double priceValue;
        private String currencyCode;
        
        public MRGSPurchaseItemCpp( MRGSBillingProduct item )
        {
            sku = item.getSku();
            price = item.getPrice();
            title = item.getTitle();
            type = item.getType();
            description = item.getDescription();

            // Converts micro-units to a decimal amount, for example "1990000" becomes 1.99. A null
            // value gives 0, and a non-numeric string makes parseDouble throw
            // NumberFormatException from this constructor.
            String priceMicros = item.getPriceMicros();
            priceValue = priceMicros != null ? Double.parseDouble(priceMicros) / 1000000 : 0;

            String currency = item.getCurrency();
            // Currency codes are upper-cased, so "usd" becomes "USD"; a null currency becomes an
            // empty string.
            currencyCode = currency != null ? currency.toUpperCase() : "";
        }
    }

    /**
     * Returns a fixed string rather than a value queried from the SDK.
     */
    public static String getVersion()
    {
        return "5.0.4";
    }

    /**
     * Passes the four values to MRGSMetrics unchanged.
     */
    public static void addMetric( int groupId, int type, int code, int value )
    {
        MRGSMetrics.addMetric(groupId, type, code, value);
    }

    /**
     * Returns absolute writable path for the device.
     * @return Returns the writable path.
     */
    private static String getWritablePath() {
        // Appends one "/" to the engine's writable directory, so "/data/files" becomes
        // "/data/files/". An empty directory gives an empty string rather than "/".
        String dir = "";

        String writableDir = Cocos2dxHelper.getCocos2dxWritablePath();
        if (writableDir.length() > 0) {
            dir = dir.concat(writableDir).concat("/");
            return dir;
        }
        else {
            return "";
        }
    }
}
