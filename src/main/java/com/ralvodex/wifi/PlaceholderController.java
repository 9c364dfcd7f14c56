/*
 * Holds no state or behaviour; its constructor does nothing.
 */
package com.ralvodex.wifi;

public class PlaceholderController {

    public PlaceholderController() {

    }

}
