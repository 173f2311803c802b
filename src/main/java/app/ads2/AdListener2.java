/*
 * Declares the AdListener2 callback interface for ad-unit events on top of AdUnit.AdEventListener,
 * together with a shared do-nothing implementation, NO_OP. NO_OP forwards every callback to the
 * matching static method of ListenerDispatch, and each of those methods has an empty body, so
 * calls on NO_OP have no effect. ListenerFactory maps an AdUnit to a listener; its defaultFactory
 * ignores the unit and returns that same NO_OP instance. The two holder classes are
 * private-constructor singletons exposed as interface constants and hold no state.
 */
package app.ads2;

import android.graphics.Bitmap;

import app.adnetwork.AdMetadata;
import app.adnetwork.AdNetworkInfo;

import app.adplacement.AdLoadOptions;
import app.adplacement.AdPlacement;

import app.adunit.AdContext;
import app.adunit.AdErrorInfo;
import app.adunit.AdLoadResult;
import app.adunit.AdUnit;

import app.adconfig.AdRequestConfig;

import app.adreward.RewardItem2;

public interface AdListener2 extends AdUnit.AdEventListener {
    /**
     * Interface fields are implicitly public static final, so this one constant is shared by every
     * implementation.
     */
    ListenerHolder holder = ListenerHolder.instance;
    /**
     * A single anonymous instance, created when the interface is initialized. Each override passes
     * this along, so a dispatch method can see which listener forwarded the call.
     */
    AdListener2 NO_OP = new AdListener2() {
        @Override
        public void onAdDisplayed(AdUnit adUnit) {
            ListenerDispatch.dispatchDisplayed(this, adUnit);
        }

        @Override
        public void onAdOpened(AdUnit adUnit) {
            ListenerDispatch.dispatchOpened(this, adUnit);
        }

        @Override
        public void onAdResponse(AdUnit adUnit, AdLoadResult result) {
            ListenerDispatch.dispatchResponse(this, adUnit, result);
        }

        @Override
        public void onAdRequestEvent(AdUnit adUnit, AdErrorInfo errorInfo) {
            ListenerDispatch.dispatchRequestEvent(this, adUnit, errorInfo);
        }

        @Override
        public void onAdStateChanged(AdUnit adUnit, Object state) {
            ListenerDispatch.dispatchStateChanged(this, adUnit, state);
        }

        @Override
        public void onAdReward(AdUnit adUnit, RewardItem2 reward) {
            ListenerDispatch.dispatchReward(this, adUnit, reward);
        }

        @Override
        public void onAdRequestSent(AdUnit adUnit, AdRequestConfig config) {
            ListenerDispatch.dispatchRequestSent(this, adUnit, config);
        }

        @Override
        public void onAdCustom(AdUnit adUnit, Object custom) {
            ListenerDispatch.dispatchCustom(this, adUnit, custom);
        }

        @Override
        public void onAdLoadStarted(AdUnit adUnit, AdPlacement placement, AdContext context) {
            ListenerDispatch.dispatchLoadStarted(this, adUnit, placement, context);
        }

        @Override
        public void onAdLoadFailed(AdUnit adUnit, AdPlacement placement, AdContext context, AdLoadOptions options) {
            ListenerDispatch.dispatchLoadFailed(this, adUnit, placement, context, options);
        }

        @Override
        public void onAdPlayStart(AdUnit adUnit, AdNetworkInfo networkInfo, AdContext context, AdMetadata metadata) {
            ListenerDispatch.dispatchPlayStart(this, adUnit, networkInfo, context, metadata);
        }

        @Override
        public void onAdBitmap(AdUnit adUnit, Bitmap bitmap) {
            ListenerDispatch.dispatchBitmap(this, adUnit, bitmap);
        }

        @Override
        public void onAdInfoChanged(AdUnit adUnit, AdNetworkInfo networkInfo, AdContext context) {
            ListenerDispatch.dispatchInfoChanged(this, adUnit, networkInfo, context);
        }

        @Override
        public void onAdMessage(AdUnit adUnit, String message) {
            ListenerDispatch.dispatchMessage(this, adUnit, message);
        }

        @Override
        public void onAdPreview(AdUnit adUnit, Bitmap bitmap) {
            ListenerDispatch.dispatchPreview(this, adUnit, bitmap);
        }

        @Override
        public void onAdRewardInfo(AdUnit adUnit, RewardItem2 reward) {
            ListenerDispatch.dispatchRewardInfo(this, adUnit, reward);
        }

        @Override
        public void onAdCompleted(AdUnit adUnit) {
            ListenerDispatch.dispatchCompleted(this, adUnit);
        }

        @Override
        public void onAdResult(AdUnit adUnit, Object result) {
            ListenerDispatch.dispatchResult(this, adUnit, result);
        }
    };

    @Override
    void onAdDisplayed(AdUnit adUnit);

    @Override
    void onAdOpened(AdUnit adUnit);

    @Override
    void onAdResponse(AdUnit adUnit, AdLoadResult result);

    @Override
    void onAdRequestEvent(AdUnit adUnit, AdErrorInfo errorInfo);

    void onAdStateChanged(AdUnit adUnit, Object state);

    void onAdReward(AdUnit adUnit, RewardItem2 reward);

    void onAdRequestSent(AdUnit adUnit, AdRequestConfig config);

    void onAdCustom(AdUnit adUnit, Object custom);

    void onAdLoadStarted(AdUnit adUnit, AdPlacement placement, AdContext context);

    void onAdLoadFailed(AdUnit adUnit, AdPlacement placement, AdContext context, AdLoadOptions options);

    void onAdPlayStart(AdUnit adUnit, AdNetworkInfo networkInfo, AdContext context, AdMetadata metadata);

    void onAdBitmap(AdUnit adUnit, Bitmap bitmap);

    void onAdInfoChanged(AdUnit adUnit, AdNetworkInfo networkInfo, AdContext context);

    void onAdMessage(AdUnit adUnit, String message);

    void onAdPreview(AdUnit adUnit, Bitmap bitmap);

    void onAdRewardInfo(AdUnit adUnit, RewardItem2 reward);

    void onAdCompleted(AdUnit adUnit);

    void onAdResult(AdUnit adUnit, Object result);

    /**
     * Classes nested in an interface are implicitly public and static. The private constructor
     * leaves instance as the only ListenerHolder.
     */
    final class ListenerHolder {
        static final ListenerHolder instance = new ListenerHolder();

        private ListenerHolder() {
        }
    }

    // Default callbacks: all of them do nothing.
    abstract class ListenerDispatch {
        /**
         * Each method takes the forwarding listener followed by the callback's own arguments in
         * the same order, so a body added here would receive everything the callback got.
         */
        public static void dispatchDisplayed(AdListener2 listener, AdUnit adUnit) {
        }

        public static void dispatchOpened(AdListener2 listener, AdUnit adUnit) {
        }

        public static void dispatchResponse(AdListener2 listener, AdUnit adUnit, AdLoadResult result) {
        }

        public static void dispatchRequestEvent(AdListener2 listener, AdUnit adUnit, AdErrorInfo errorInfo) {
        }

        public static void dispatchStateChanged(AdListener2 listener, AdUnit adUnit, Object state) {
        }

        public static void dispatchReward(AdListener2 listener, AdUnit adUnit, RewardItem2 reward) {
        }

        public static void dispatchRequestSent(AdListener2 listener, AdUnit adUnit, AdRequestConfig config) {
        }

        public static void dispatchCustom(AdListener2 listener, AdUnit adUnit, Object custom) {
        }

        public static void dispatchLoadStarted(AdListener2 listener, AdUnit adUnit, AdPlacement placement, AdContext context) {
        }

        public static void dispatchLoadFailed(AdListener2 listener, AdUnit adUnit, AdPlacement placement, AdContext context, AdLoadOptions options) {
        }

        public static void dispatchPlayStart(AdListener2 listener, AdUnit adUnit, AdNetworkInfo networkInfo, AdContext context, AdMetadata metadata) {
        }

        public static void dispatchBitmap(AdListener2 listener, AdUnit adUnit, Bitmap bitmap) {
        }

        public static void dispatchInfoChanged(AdListener2 listener, AdUnit adUnit, AdNetworkInfo networkInfo, AdContext context) {
        }

        public static void dispatchMessage(AdListener2 listener, AdUnit adUnit, String message) {
        }

        public static void dispatchPreview(AdListener2 listener, AdUnit adUnit, Bitmap bitmap) {
        }

        public static void dispatchRewardInfo(AdListener2 listener, AdUnit adUnit, RewardItem2 reward) {
        }

        public static void dispatchCompleted(AdListener2 listener, AdUnit adUnit) {
        }

        public static void dispatchResult(AdListener2 listener, AdUnit adUnit, Object result) {
        }
    }

    /**
     * Maps an AdUnit to the listener that should receive its events.
     */
    interface ListenerFactory {
        DefaultFactoryHolder defaultHolder = DefaultFactoryHolder.instance;
        /**
         * The method reference adapts DefaultFactory.createDefault to the single abstract method
         * createListener.
         */
        ListenerFactory defaultFactory = DefaultFactory::createDefault;

        AdListener2 createListener(AdUnit adUnit);

        /**
         * Like ListenerHolder, a stateless singleton reachable through defaultHolder.
         */
        final class DefaultFactoryHolder {
            static final DefaultFactoryHolder instance = new DefaultFactoryHolder();

            private DefaultFactoryHolder() {
            }
        }

        abstract class DefaultFactory {
            /**
             * Returns NO_OP for any adUnit, including null, so every unit served by the default
             * factory shares one listener.
             */
            public static final AdListener2 createDefault(AdUnit adUnit) {
                return noOpListener(adUnit);
            }

            /**
             * The adUnit argument is not consulted.
             */
            private static AdListener2 noOpListener(AdUnit adUnit) {
                return NO_OP;
            }
        }
    }
}
