/*
 * Empty type with no methods; UserIdConfirmDialog takes one in its constructor.
 */
package com.nortatro.topwallpapers.callback;

public interface Marker {
}
