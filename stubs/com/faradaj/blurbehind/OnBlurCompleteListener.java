/*
 * Stand-in for the BlurBehind library (com.faradaj.blurbehind, not served by any registry):
 * the callback BlurBehind.execute() calls once the caller's window has been blurred.
 */
package com.faradaj.blurbehind;

public interface OnBlurCompleteListener {
    void onBlurComplete();
}
