// Part of the stand-in for the traffic violation service (www.cheshouye.com): get_all_config
// answers the provinces and cities of stubs/data/provinces.json; query_task checks the car and
// answers the plate's violations from stubs/data/violations.json with their computed totals.
// Statuses: 2001 violations found, 2000 none, 1002 bad request, plate or city, 1004 a number the
// city needs is missing. The sign is not checked.
package com.gardelia.stubserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.gardelia.app.cheshouye.car.CarViolence;
import com.gardelia.app.cheshouye.car.CarViolenceQueryResult;
import com.gardelia.app.cheshouye.car.CarViolenceQueryResultBasic;
import com.gardelia.app.cheshouye.car.CityConfig;
import com.gardelia.app.cheshouye.car.ProvinceConfig;
import com.gardelia.app.cheshouye.car.ProvinceConfigQueryResult;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ViolationServer {
    private final ProvinceConfigQueryResult configs;
    private final Map<Integer, CityConfig> cities = new HashMap<>();
    private final Map<String, List<CarViolence>> violations;

    ViolationServer() throws IOException {
        configs = StubServer.read("provinces.json", ProvinceConfigQueryResult.class);
        for (ProvinceConfig province : configs.getConfigs()) {
            for (CityConfig city : province.getCitys()) {
                cities.put(city.getCity_id(), city);
            }
        }
        violations = StubServer.read("violations.json", new TypeReference<Map<String, List<CarViolence>>>() { });
        int id = 0;
        for (List<CarViolence> list : violations.values()) {
            for (CarViolence v : list) {
                v.setId(++id);
            }
        }
    }

    void config(HttpExchange exchange) throws IOException {
        send(exchange, configs);
    }

    /** Takes car_info from the query string, or from the form body of a POST. */
    void query(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.params(exchange.getRequestURI().getRawQuery());
        params.putAll(StubServer.params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        send(exchange, answer(params.get("car_info")));
    }

    /** carInfo is like {hphm=京A12345&engineno=...&classno=...&city_id=1&car_type=02}. */
    private Object answer(String carInfo) {
        if (carInfo == null || !carInfo.startsWith("{") || !carInfo.endsWith("}")) {
            return status(1002);
        }
        Map<String, String> car = new HashMap<>();
        for (String pair : carInfo.substring(1, carInfo.length() - 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                car.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String plate = car.get("hphm");
        CityConfig city;
        try {
            city = cities.get(Integer.valueOf(car.get("city_id")));
        } catch (NumberFormatException e) {
            city = null;
        }
        if (!isPlate(plate) || city == null) {
            return status(1002);
        }
        if (!given(car.get("engineno"), city.getEngineno()) || !given(car.get("classno"), city.getClassno())) {
            return status(1004);
        }
        List<CarViolence> found = violations.getOrDefault(plate, Collections.emptyList());
        if (found.isEmpty()) {
            CarViolenceQueryResultBasic none = new CarViolenceQueryResultBasic();
            none.setStatus(2000);
            return none;
        }
        CarViolenceQueryResult result = new CarViolenceQueryResult();
        result.setStatus(2001);
        result.setCount(found.size());
        for (CarViolence v : found) {
            result.setTotal_money(result.getTotal_money() + v.getMoney());
            result.setTotal_score(result.getTotal_score() + v.getFen());
        }
        result.setHistorys(new ArrayList<>(found));
        return result;
    }

    /** A province prefix and six letters or digits, e.g. 京A12345. */
    private static boolean isPlate(String plate) {
        return plate != null && plate.length() == 7
                && Arrays.asList(ProvinceConfig.PROVINCE_SHORT_NAMES).contains(plate.substring(0, 1))
                && plate.substring(1).matches("[A-Z0-9]{6}");
    }

    /** needed: 0 not needed, -1 the whole number, n > 0 its last n characters. */
    private static boolean given(String number, int needed) {
        return needed == 0 || (number != null && !number.isEmpty() && number.length() >= needed);
    }

    private static Map<String, Integer> status(int status) {
        return Collections.singletonMap("status", status);
    }

    private static void send(HttpExchange exchange, Object body) throws IOException {
        StubServer.send(exchange, 200, "application/json;charset=UTF-8", StubServer.MAPPER.writeValueAsBytes(body));
    }
}
