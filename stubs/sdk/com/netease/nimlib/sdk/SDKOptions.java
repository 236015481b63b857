// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): SDKOptions, the options passed to
// NIMClient.init. The app uses the defaults only.
package com.netease.nimlib.sdk;

/**
 * Empty here, while the SDK's SDKOptions carries many option fields.
 */
public class SDKOptions {
}
