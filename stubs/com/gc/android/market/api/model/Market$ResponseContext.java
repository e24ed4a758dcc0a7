/*
 * Stand-in for the Market API's response context, handed to each callback with its response. The
 * local catalog gives it nothing to hold.
 */
package com.gc.android.market.api.model;

public class Market$ResponseContext {
}
