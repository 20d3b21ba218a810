/*
 * Declares the HTTP GET that fetches one deep link's details, with the numeric id substituted into
 * the URL path.
 */
package com.fendavan.sdk.links;

import com.fendavan.sdk.http.Call;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.annotations.GET;
import com.fendavan.sdk.http.annotations.Path;

import java.util.Map;

interface RokoLinksAPI {
    @GET("/deeplinking/links/{deepLinkId}")
    Call<Map, Response> deepLinkInfo(@Path("deepLinkId") long deepLinkId);
}
