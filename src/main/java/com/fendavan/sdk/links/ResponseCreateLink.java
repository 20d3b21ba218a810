/*
 * Holds the result of creating a link: the BasicResult fields plus a Data object with the new
 * link's id and link string. Both levels implement Serializable.
 */
package com.fendavan.sdk.links;

import com.fendavan.sdk.base.BasicResult;

import java.io.Serializable;

public class ResponseCreateLink extends BasicResult implements Serializable {
    public Data data;

    public static class Data implements Serializable {
        public String objectId;
        public String link;

        final ResponseCreateLink response;

        public Data(ResponseCreateLink response) {
            this.response = response;
        }
    }
}
