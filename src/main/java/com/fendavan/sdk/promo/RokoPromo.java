/*
 * Client for the promo endpoints of the configured API. Each public method builds a URL from one
 * of the format templates and RokoMobi.getSettings().apiUrl, sends it through RokoHttp, and
 * converts the reply with Gson into the type its callback interface expects. A callback may be
 * null; the request still runs, but its result is dropped. Only marking a code as used also logs
 * an analytics event.
 */
package com.fendavan.sdk.promo;

import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.base.BaseResponse;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RokoPromo {

    /**
     * Each template takes the API base URL first. The campaign template needs a long id for %d,
     * and the others take strings.
     */
    private static final String API_LOAD_PROMO_CAMPAIGN_INFO = "%s/promo/campaigns/%d";
    private static final String API_PROMO_DISCOUNT = "%s/promo/discounts/%s";
    private static final String API_PROMO_PROMO_CODES = "%s/promo/promoCodes%s";
    private static final String API_PROMO_SET_USED = "%s/promo/discounts/%s/setUsedCmd";

    /**
     * Отправляет серверу сигнал об успешном использовании промо кода.
     * @param promoCode промо код
     * @param valueOfPurchase сумма покупки
     * @param valueOfDiscount сумма скидки
     * @param deliveryType тип доставки промо кода
     * @param callback коллбек
     */
    public static void markPromoCodeAsUsed(final String promoCode, final double valueOfPurchase, final double valueOfDiscount, final RokoPromoDeliveryType deliveryType, final RokoPromo.CallbackPromoMarkedAsUsed callback) {
        Map<String, String> params = new HashMap<>();

        // The promo code is placed into the path as given. The command needs no parameters, so the
        // POST sends an empty map and an empty body.
        String url = String.format(API_PROMO_SET_USED, RokoMobi.getSettings().apiUrl, promoCode);
        RokoHttp.POST(url, params, "", new ResponseCallback() {
            @Override
            public void success(final Response response) {
                // The used event is recorded on every successful reply, whether or not there is a
                // callback. deliveryType is stored as its enum ordinal, so reordering
                // RokoPromoDeliveryType changes the logged values.
                Event events = new Event("_ROKO.Promo.Used")
                        .set("promoCode", promoCode)
                        .set("valueOfPurchase", valueOfPurchase)
                        .set("valueOfDiscount", valueOfDiscount)
                        .set("deliveryType", deliveryType.ordinal());
                RokoLogger.addEvents(events);

                if (callback != null) {
                    Gson gson = new Gson();
                    // Only the apiStatusCode of the reply is passed on; the rest of the body is
                    // discarded.
                    BaseResponse responsePromo = gson.fromJson(response.body, BaseResponse.class);
                    callback.success(responsePromo.apiStatusCode);
                }
            }

            @Override
            public void failure(final Response response) {
                if (callback != null) {
                    // A failure reports just the HTTP code as text, for example "failure code:
                    // 404".
                    callback.failure("failure code: " + response.code);
                }
            }
        });
    }

    /**
     * Загружает информацию по конкретному промо коду.
     * @param promoCode промо код
     * @param callback коллбек
     */
    public static void loadPromoDiscountWithPromoCode(final String promoCode, final CallbackDiscountLoaded callback) {
        Map<String, String> params = new HashMap<>();

        String url = String.format(API_PROMO_DISCOUNT, RokoMobi.getSettings().apiUrl, promoCode);
        RokoHttp.GET(url, params, new ResponseCallback() {
            @Override
            public void success(final Response response) {
                if (callback != null) {
                    Gson gson = new Gson();
                    ResponsePromo responsePromo = gson.fromJson(response.body, ResponsePromo.class);
                    callback.success(responsePromo);
                }
            }

            @Override
            public void failure(final Response response) {
                if (callback != null) {
                    Gson gson = new Gson();
                    // Failure replies are parsed the same way as successes, so the callback
                    // receives whatever ResponsePromo the error body describes.
                    ResponsePromo responsePromo = gson.fromJson(response.body, ResponsePromo.class);
                    callback.failure(responsePromo);
                }
            }
        });
    }

    /**
     * Загружает для конкретного конечного пользователя все промо коды.
     * @param callback коллбек
     */
    public static void loadUserPromoCodes(final CallbackPromoCodes callback) {
        // With an empty campaign id the last placeholder adds nothing, so the request goes to the
        // bare path apiUrl + "/promo/promoCodes".
        String campaignId = "";

        String url = String.format(API_PROMO_PROMO_CODES, RokoMobi.getSettings().apiUrl, campaignId);
        RokoHttp.GET(url, new ResponseCallback() {
            @Override
            public void success(final Response response) {
                if (callback != null) {
                    Gson gson = new Gson();
                    RokoPromoCodes promoCodes = gson.fromJson(response.body, RokoPromoCodes.class);
                    // Only the data list of the parsed RokoPromoCodes is handed to the callback.
                    callback.success(promoCodes.data);
                }
            }

            @Override
            public void failure(final Response response) {
                if (callback != null) {
                    callback.failure("failure code: " + String.valueOf(response.code));
                }
            }
        });
    }

    /**
     * Возвращает информацию по промо кампании, включая промо код и его статус.
     * @param campaignId Id промо кампании
     * @param callback коллбек
     */
    public static void loadPromoCampaignInfo(final long campaignId, final CallbackLoadPromoCampaignInfo callback) {
        // %d formats the long id, so campaign 42 becomes apiUrl + "/promo/campaigns/42".
        String url = String.format(API_LOAD_PROMO_CAMPAIGN_INFO, RokoMobi.getSettings().apiUrl, campaignId);
        RokoHttp.GET(url, new ResponseCallback() {

            @Override
            public void success(final Response response) {
                if (callback != null) {
                    Gson gson = new Gson();
                    ResponseCampaignInfo responseCampaignInfo = gson.fromJson(response.body, ResponseCampaignInfo.class);
                    callback.success(responseCampaignInfo);
                }
            }

            @Override
            public void failure(final Response response) {
                if (callback != null) {
                    // Unlike the other loaders, failure hands over the raw Response, so the caller
                    // can inspect its code and body.
                    callback.failure(response);
                }
            }
        });
    }

    /*
    • Callback for loading promo campaign info.
	*/
    public interface CallbackLoadPromoCampaignInfo {

        void success(ResponseCampaignInfo responseCampaignInfo);

        void failure(Response response);
    }

    /*
    • Callback for loading info by promo code.
	*/
    public interface CallbackDiscountLoaded {

        /**
         * success receives the parsed promo reply, and failure receives the error body parsed into
         * the same type.
         */
        void success(ResponsePromo responsePromo);

        void failure(ResponsePromo responsePromo);
    }

    /*
    • Callback for marking a promo code as used.
	*/
    public interface CallbackPromoMarkedAsUsed {

        /**
         * Receives the apiStatusCode string from the server's base response.
         */
        void success(String apiStatusCode);

        void failure(String message);
    }

    /*
    • Callback for loading the list of promo codes.
	*/
    public interface CallbackPromoCodes {

        void success(List<RokoPromoCode> promoCodes);

        void failure(String message);
    }
}
