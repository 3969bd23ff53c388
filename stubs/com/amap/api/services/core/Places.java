// Part of the stand-in for the AMap search SDK: the small built-in table of Beijing places that
// its reverse geocoding and POI keyword search look in.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.poisearch.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reverse geocoding and keyword search look only in this fixed table of Beijing places, whereas
 * the SDK asks AMap's online service. Points farther than the radius from every entry give no
 * address, and keywords that no name contains find nothing.
 */
public final class Places {
    private static final List<PoiItem> ALL = Arrays.asList(
            place("天安门", "北京市东城区东长安街", 39.908722, 116.397499),
            place("王府井", "北京市东城区王府井大街", 39.914600, 116.411000),
            place("西单", "北京市西城区西单北大街", 39.913300, 116.374800),
            place("北京站", "北京市东城区毛家湾胡同甲13号", 39.902842, 116.427084),
            place("北京西站", "北京市丰台区莲花池东路118号", 39.894898, 116.321436),
            place("北京南站", "北京市丰台区永外大街车站路12号", 39.865246, 116.378532),
            place("北京北站", "北京市西城区北滨河路1号", 39.944495, 116.353152),
            place("四通桥", "北京市海淀区北三环西路", 39.966859, 116.321279),
            place("中关村", "北京市海淀区中关村大街", 39.983424, 116.316833),
            place("北京大学", "北京市海淀区颐和园路5号", 39.992470, 116.310800),
            place("清华大学", "北京市海淀区清华园1号", 40.002500, 116.326600),
            place("颐和园", "北京市海淀区新建宫门路19号", 39.999982, 116.275461),
            place("国家体育场", "北京市朝阳区国家体育场南路1号", 39.992900, 116.396600),
            place("国贸桥", "北京市朝阳区建国门外大街", 39.909000, 116.461000),
            place("三元桥", "北京市朝阳区北三环东路", 39.960700, 116.456600),
            place("木樨地桥", "北京市西城区复兴门外大街", 39.907400, 116.337700),
            place("六里桥", "北京市丰台区西三环南路", 39.882700, 116.308500),
            place("望京", "北京市朝阳区望京街", 39.996100, 116.470500),
            place("首都国际机场", "北京市顺义区首都机场路", 40.079900, 116.603100));

    private Places() {
    }

    private static PoiItem place(String name, String address, double latitude, double longitude) {
        return new PoiItem(new LatLonPoint(latitude, longitude), name, address);
    }

    /** The place nearest to the point, or null when none is within radius metres. */
    public static PoiItem nearest(LatLonPoint point, float radius) {
        PoiItem best = null;
        double bestDistance = radius;
        for (PoiItem p : ALL) {
            double d = distance(point, p.getLatLonPoint());
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** The places whose name holds the keyword, in table order. */
    public static ArrayList<PoiItem> withName(String keyword) {
        ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        for (PoiItem p : ALL) {
            if (p.getTitle().contains(keyword)) {
                found.add(p);
            }
        }
        return found;
    }

    private static double distance(LatLonPoint a, LatLonPoint b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }
}
