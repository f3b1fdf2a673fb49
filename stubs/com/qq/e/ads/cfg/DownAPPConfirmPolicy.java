/** Stand-in for the ads SDK (not served here): the download-confirm policy. */
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    NOConfirm
}
