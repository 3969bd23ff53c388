// Stand-in for the AMap search SDK's GeocodeResult: the answer of a forward geocoding, which the
// app never asks for, so it carries nothing.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    private GeocodeResult() {
    }
}
