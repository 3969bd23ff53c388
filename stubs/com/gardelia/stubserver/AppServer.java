// Part of the stand-in for the app's own server (http://tramera.example:8080/tramera): the paths
// the app calls, each choosing its method in the "m" parameter, and the in-memory store behind
// them. Cameras (stubs/data/cameras.json) and entry offices (stubs/data/offices.json) are seeded
// and numbered from 1 in file order; everything posted is kept and numbered on from there. Each
// answer is the app's RpcResult: result "OK" with the data, or "ERROR" with the reason in hint.
package com.gardelia.stubserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.gardelia.app.tramera.common.RpcResult;
import com.gardelia.app.tramera.data.CameraCaptureRecord;
import com.gardelia.app.tramera.data.CameraCorrection;
import com.gardelia.app.tramera.data.CarViolenceEx;
import com.gardelia.app.tramera.data.EntryOffice;
import com.gardelia.app.tramera.data.EntryPromotionFull;
import com.gardelia.app.tramera.data.EntryPromotionSimple;
import com.gardelia.app.tramera.data.RecordRankItemEx;
import com.gardelia.app.tramera.data.TrafficCamera;
import com.gardelia.app.user.UserTraceEx;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

class AppServer implements HttpHandler {
    private static final int LATEST_CAMERAS = 5;

    private final byte[] splash;
    private final List<TrafficCamera> cameras = new ArrayList<>();
    private final List<CameraCorrection> corrections = new ArrayList<>();
    private final List<CameraCaptureRecord> records = new ArrayList<>();
    private final List<EntryOffice> offices;
    private final List<EntryPromotionFull> promotions = new ArrayList<>();
    private final List<UserTraceEx> traces = new ArrayList<>();
    private final Map<String, CarViolenceEx> violations = new LinkedHashMap<>();
    private int violationUploads;

    AppServer() throws IOException {
        splash = StubServer.readBytes("splash.html");
        for (TrafficCamera camera : StubServer.read("cameras.json", new TypeReference<List<TrafficCamera>>() { })) {
            addCamera(camera);
        }
        offices = StubServer.read("offices.json", new TypeReference<List<EntryOffice>>() { });
        for (int i = 0; i < offices.size(); i++) {
            offices.get(i).setId(i + 1);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/tramera".length());
        if (path.equals("/mobile/splash.html")) {
            StubServer.send(exchange, 200, "text/html;charset=UTF-8", splash);
            return;
        }
        Map<String, String> params = StubServer.params(exchange.getRequestURI().getRawQuery());
        RpcResult<Object> answer = new RpcResult<>();
        try {
            answer.setData(call(path, params, exchange.getRequestBody()));
            answer.setResult("OK");
        } catch (Exception e) {
            answer.setResult("ERROR");
            answer.setHint(e.toString());
        }
        StubServer.send(exchange, 200, "application/json;charset=UTF-8", StubServer.MAPPER.writeValueAsBytes(answer));
    }

    private Object call(String path, Map<String, String> params, InputStream body) throws IOException {
        String name = params.get("name");
        String method = path + "?m=" + params.get("m");
        switch (method) {
        case "/m/cam?m=add":
            return addCamera(read(body, TrafficCamera.class));
        case "/m/cam?m=get":
            return cameras;
        case "/m/cam?m=getLatest":
            List<TrafficCamera> latest = new ArrayList<>();
            for (int i = cameras.size() - 1; i >= 0 && latest.size() < LATEST_CAMERAS; i--) {
                latest.add(cameras.get(i));
            }
            return latest;
        case "/m/camcr?m=add":
            CameraCorrection correction = read(body, CameraCorrection.class);
            correction.setSubmitTime(now());
            corrections.add(correction);
            return corrections.size();
        case "/m/camcr?m=detbyname":
            return newestFirst(corrections, c -> Objects.equals(c.getCameraName(), name));
        case "/m/camc?m=add":
            CameraCaptureRecord record = read(body, CameraCaptureRecord.class);
            record.setTimestamp(now());
            records.add(record);
            return records.size();
        case "/m/camc?m=ncap":
            return recordsOf(name).size();
        case "/m/camc?m=detbyname":
            return recordsOf(name);
        case "/m/camc?m=recrankex":
            return rank();
        case "/m/camc?m=addcv":
            for (CarViolenceEx v : read(body, new TypeReference<List<CarViolenceEx>>() { })) {
                violations.put(v.getUid(), v);
            }
            return ++violationUploads;
        case "/m/entry?m=add":
            return addPromotion(read(body, EntryPromotionSimple.class));
        case "/m/entry?m=off":
            return offices;
        case "/m/entry?m=prolocs":
            List<EntryPromotionFull> open = new ArrayList<>();
            for (EntryPromotionFull p : promotions) {
                if (p.getDepartureTime() != null && p.getDepartureTime().after(now())) {
                    open.add(p);
                }
            }
            return open;
        case "/m/entry?m=probyuser":
            List<EntryPromotionFull> own = new ArrayList<>();
            for (EntryPromotionFull p : promotions) {
                if (Objects.equals(p.getPromoter(), params.get("deviceId"))) {
                    own.add(p);
                }
            }
            return own;
        case "/m/ut?m=addex":
            traces.add(read(body, UserTraceEx.class));
            return traces.size();
        default:
            throw new IllegalArgumentException("No such method: " + method);
        }
    }

    private int addCamera(TrafficCamera camera) {
        cameras.add(camera);
        camera.setId(cameras.size());
        return camera.getId();
    }

    /** The camera's capture records, newest first. */
    private List<CameraCaptureRecord> recordsOf(String cameraName) {
        return newestFirst(records, r -> Objects.equals(r.getCameraName(), cameraName));
    }

    /** The stored items that keep accepts, newest (last stored) first. */
    private static <T> List<T> newestFirst(List<T> items, Predicate<T> keep) {
        List<T> found = new ArrayList<>();
        for (T item : items) {
            if (keep.test(item)) {
                found.add(0, item);
            }
        }
        return found;
    }

    /**
     * Capture records counted per device (a record's username is its device id), most first,
     * each with the device's latest nickname.
     */
    private List<RecordRankItemEx> rank() {
        Map<String, RecordRankItemEx> byDevice = new LinkedHashMap<>();
        for (CameraCaptureRecord r : records) {
            RecordRankItemEx item = byDevice.computeIfAbsent(r.getUsername(), k -> new RecordRankItemEx());
            item.setDeviceId(r.getUsername());
            item.setNickname(r.getNickname());
            item.setCount(item.getCount() + 1);
        }
        List<RecordRankItemEx> rank = new ArrayList<>(byDevice.values());
        rank.sort(Comparator.comparingInt(RecordRankItemEx::getCount).reversed());
        return rank;
    }

    private int addPromotion(EntryPromotionSimple simple) {
        if (simple.getOfficeId() < 1 || simple.getOfficeId() > offices.size()) {
            throw new IllegalArgumentException("No such office: " + simple.getOfficeId());
        }
        EntryPromotionFull p = new EntryPromotionFull();
        p.setId(promotions.size() + 1);
        p.setLatitude(simple.getLatitude());
        p.setLongtitude(simple.getLongtitude());
        p.setMobile(simple.getMobile());
        p.setMemo(simple.getMemo());
        p.setDepartureTime(simple.getDepartureTime());
        p.setPromoter(simple.getPromoter());
        p.setNickname(simple.getNickname());
        p.setOffice(offices.get(simple.getOfficeId() - 1));
        promotions.add(p);
        return p.getId();
    }

    private static <T> T read(InputStream body, Class<T> type) throws IOException {
        return StubServer.MAPPER.readValue(body, type);
    }

    private static <T> T read(InputStream body, TypeReference<T> type) throws IOException {
        return StubServer.MAPPER.readValue(body, type);
    }

    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }
}
