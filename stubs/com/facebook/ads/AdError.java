// Stand-in for the Facebook Audience Network ad SDK, which is not rebuilt here.
package com.facebook.ads;

/**
 * Empty here, whereas the SDK's AdError has getErrorCode() and getErrorMessage().
 */
public class AdError {
}
