// Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit.api): UIKitOptions, the options passed
// to NimUIKit.init. The app uses the defaults only.
package com.netease.nim.uikit.api;

public class UIKitOptions {
}
