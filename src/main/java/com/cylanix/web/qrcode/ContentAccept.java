/*
 * Single-method predicate on a URL string, returning true when the caller accepts it.
 */
package com.cylanix.web.qrcode;

public interface ContentAccept {
    boolean accept(String url);
}
