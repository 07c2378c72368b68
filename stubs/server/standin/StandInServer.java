package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's API server, in memory. A call is GET /interface?method=NAME&amp;param=...;
 * the answer is {"code","message","data","extend"} with code 0 on success. Entities are maps whose keys
 * are the app's bean property names; keys starting with "_" stay on the server. It also takes OSS
 * PutObject uploads (PUT /BUCKET/KEY) and serves the uploads, vehicle icons and the update package.
 * Times are "yyyy-MM-dd HH:mm:ss" in Asia/Shanghai, the zone the app reads server times in.
 */
public class StandInServer {
    static final ObjectMapper JSON = new ObjectMapper();
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
    private static final String DEFAULT_GROUP = "默认分组";
    private static final String[] VEHICLE_FIELDS = {"plateNo", "vehicleName", "vehicleIcon", "vehicleModel",
            "totalTravel", "imei", "speedLimit", "fatigueLimit", "stopLimit", "remark"};
    private static final int[] STATUS_COLORS = {0x2DA0F0, 0x40D4B6, 0xFF5555, 0xFF9F42};

    private final HttpServer http;
    private final String base;
    private final JsonNode config = read("config.json");
    private final List<Map<String, Object>> countries = list("countries.json");
    private final List<Map<String, Object>> places = list("places.json");
    private final Devices devices;
    private final SecureRandom random = new SecureRandom();
    private final String mapSalt = rnd(8);
    private long offset;
    private long seq = 1000;
    private String message;

    private final Map<String, Map<String, Object>> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** nonce: timestamp, appId, appSecret. */
    private final Map<String, String[]> nonces = new HashMap<>();
    /** phone: code, expiry. */
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, Map<String, Object>> vehicles = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> fences = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> messages = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> stops = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> shares = new HashMap<>();
    /** "fenceId/vehicleId": time of the last report checked, 1 if it was inside. */
    private final Map<String, long[]> fenceStates = new HashMap<>();
    /** OSS keyId: security token, expiry. */
    private final Map<String, String[]> ossKeys = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    /** Activity and ad logs, feedback and the commands sent to devices. */
    private final List<Map<String, Object>> records = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        devices = new Devices(read("devices.json"), System.currentTimeMillis());
        http.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getHostName() {
        return base + "interface?method=";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getHostName());
    }

    // ---- test hooks ----

    /** The last SMS code issued for the phone (SMS are not sent). */
    public synchronized String lastSmsCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    public synchronized void addUser(String phone, String password) {
        newUser(phone, password, "CHN");
    }

    /** A stop (depot, stopType 6) of the user, as the web page that manages stops would add it. */
    public synchronized String addStop(String phone, String stopName, double lat, double lng) {
        String id = next();
        stops.put(id, m("id", id, "stopName", stopName, "address", address(lat, lng), "groupName", DEFAULT_GROUP,
                "lat", String.valueOf(lat), "lng", String.valueOf(lng), "stopType", 6, "_owner", phone));
        return id;
    }

    /** The share of the token (vehicleId, endTime) as the share page would look it up, or null. */
    public synchronized Map<String, Object> share(String token) {
        return shares.containsKey(token) ? new LinkedHashMap<>(shares.get(token)) : null;
    }

    /** What the server recorded of a kind ("activity", "ad", "feedback", ...), oldest first. */
    public synchronized List<Map<String, Object>> records(String kind) {
        return records.stream().filter(r -> kind.equals(r.get("kind"))).map(r -> (Map<String, Object>) new LinkedHashMap<>(r)).toList();
    }

    /** Moves the server clock forward, so devices report on and fence events happen. */
    public synchronized void advance(long seconds) {
        offset += seconds * 1000;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            URI uri = ex.getRequestURI();
            String key = uri.getPath().replaceFirst("^/+", "").replaceFirst("^" + config.get("bucket").asText() + "/", "");
            byte[] body;
            int status = HttpURLConnection.HTTP_OK;
            if ("/interface".equals(uri.getPath())) {
                body = JSON.writeValueAsBytes(call(query(uri.getRawQuery())));
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            } else if ("PUT".equals(ex.getRequestMethod())) {
                body = new byte[0];
                status = put(ex, key);
            } else {
                body = file(key);
                if (body == null) {
                    body = new byte[0];
                    status = HttpURLConnection.HTTP_NOT_FOUND;
                } else {
                    ex.getResponseHeaders().set("Content-Type", Objects.requireNonNullElse(
                            URLConnection.guessContentTypeFromName(key), "application/octet-stream"));
                }
            }
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return q;
    }

    /** OSS PutObject: accepted with a key from getImageConfig that has not expired and its security token. */
    private synchronized int put(HttpExchange ex, String key) throws IOException {
        String auth = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "");
        String[] k = auth.startsWith("OSS ") ? ossKeys.get(auth.substring(4).split(":")[0]) : null;
        // Only the key id and the security token are compared. The signature after the colon in
        // Authorization is not checked, and the key secret that getImageConfig returns is never
        // used. OSS itself rejects a PutObject whose signature does not match the key secret.
        if (k == null || Long.parseLong(k[1]) < now() || !k[0].equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
            return HttpURLConnection.HTTP_FORBIDDEN;
        }
        byte[] bytes = ex.getRequestBody().readAllBytes();
        objects.put(key, bytes);
        ex.getResponseHeaders().set("ETag", "\"" + hex("MD5", bytes).toUpperCase() + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", rnd(12));
        return HttpURLConnection.HTTP_OK;
    }

    private synchronized byte[] file(String key) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonNode app = config.get("latestApp");
        // The update package served here is a zip holding only a version.txt entry with the
        // version and code, such as "x (n)". It is not an installable Android package.
        if (key.equals("app/" + app.get("file").asText())) {
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((app.get("version").asText() + " (" + app.get("code").asInt() + ")").getBytes(UTF_8));
            }
            return out.toByteArray();
        }
        if (key.matches("icons/\\d+_[1-4]\\.png")) {
            // Every icon number gets the same rounded rectangle, differing only by the status
            // digit before ".png". For "icons/3_2.png" the digit '2' minus '1' picks
            // STATUS_COLORS[1]. So these icons show no vehicle type.
            BufferedImage img = new BufferedImage(36, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(STATUS_COLORS[key.charAt(key.length() - 5) - '1']));
            g.fillRoundRect(4, 4, 28, 56, 12, 12);
            g.dispose();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        }
        return objects.get(key);
    }

    // ---- API ----

    private synchronized Map<String, Object> call(Map<String, String> q) {
        message = "操作成功";
        try {
            Object data = route(Objects.toString(q.get("method")), q);
            return m("code", 0, "message", message, "data", data);
        } catch (Fail f) {
            return m("code", f.code, "message", f.getMessage(), "extend", f.extend);
        } catch (RuntimeException e) {
            return m("code", 500, "message", "服务器内部错误：" + e);
        }
    }

    private Object route(String method, Map<String, String> q) {
        switch (method) {
            case "operation.getNowTimestamp": {
                String nonce = rnd(16), timestamp = String.valueOf(now() / 1000), appId = "app" + rnd(6), secret = rnd(16);
                nonces.put(nonce, new String[]{timestamp, appId, secret});
                return m("nonce", nonce, "timestamp", timestamp, "appId", appId, "appSecret", secret);
            }
            case "user.getSmsCode": return smsCode(q);
            case "user.appLogin": return appLogin(q);
            case "user.addPersonal": {
                checkSign(q);
                String phone = need(q, "phone", "请输入手机号");
                if (users.containsKey(phone)) throw fail("该手机号已注册，请直接登录");
                String password = password(q, "password");
                useCode(phone, need(q, "code", "请输入验证码"));
                return login(newUser(phone, password, s(q, "countryCode")));
            }
            case "user.forgetPassword": {
                Map<String, Object> u = registered(need(q, "phone", "请输入手机号"));
                String password = password(q, "password");
                useCode((String) u.get("phone"), need(q, "code", "请输入验证码"));
                u.put("_password", password);
                u.put("_failed", 0);
                message = "密码已重置，请重新登录";
                return null;
            }
            case "user.changePassword": {
                Map<String, Object> u = users.get(owner(q));
                if (!Objects.equals(q.get("password"), u.get("_password"))) throw fail("原密码错误");
                u.put("_password", password(q, "newPassword"));
                message = "密码修改成功";
                return null;
            }
            case "user.updateToken": return userView(users.get(owner(q)), q.get("token"));
            case "user.logout": {
                owner(q);
                tokens.remove(q.get("token"));
                return null;
            }
            case "user.getSInfo": return config.get("authSdkInfo").asText();
            // One-key login is never accepted here: every call fails with this message, which
            // leaves the app with SMS code or password login.
            case "user.regAndLogin": throw fail("无法校验本机号码，请使用验证码登录");
            case "country.listCountry": {
                String k = s(q, "keyword");
                return countries.stream().filter(c -> k == null || matches(c, k, "name", "number", "code")).toList();
            }
            case "jPush.getPushKey": {
                owner(q);
                return m("jiguang", config.get("jpushKey").asText());
            }
            case "vehicle.addVehicle": return saveVehicle(owner(q), q, new LinkedHashMap<>());
            case "vehicle.updateVehicle": {
                String owner = owner(q);
                return saveVehicle(owner, q, own(vehicles, s(q, "id"), owner, "车辆"));
            }
            case "vehicle.getVehicleFromId": return vehicleView(own(vehicles, s(q, "id"), owner(q), "车辆"), false);
            case "vehicle.removeVehicles": {
                for (String id : ownIds(vehicles, q, "ids", owner(q), "车辆")) {
                    vehicles.remove(id);
                    fences.values().forEach(f -> fenceVehicles(f).remove(id));
                    fenceStates.keySet().removeIf(k -> k.endsWith("/" + id));
                }
                message = "车辆已删除";
                return null;
            }
            case "vehicle.listVehicle": return vehicleList(owner(q), s(q, "keyword"));
            case "vehicle.listVehicleInFence": {
                String owner = owner(q);
                own(fences, s(q, "fenceId"), owner, "围栏");
                return vehicleList(owner, s(q, "keyword"));
            }
            case "genericTypes.list": {
                String column = s(q, "columnName");
                JsonNode names = config.get("types").path(s(q, "relatedTable") + "." + column);
                if (!names.isArray()) throw fail("没有该类型");
                List<Object> items = new ArrayList<>();
                for (int i = 1; i <= names.size(); i++) {
                    items.add(m("name", names.get(i - 1).asText(), "value", String.valueOf(i), "url", String.join(";",
                            iconUrl(i, 1), iconUrl(i, 2), iconUrl(i, 3), iconUrl(i, 4))));
                }
                return m("name", column, "items", items);
            }
            case "vehicleGroup.add": {
                String owner = owner(q), parent = s(q, "parentId"), id = next();
                if (parent != null) own(groups, parent, owner, "上级分组");
                groups.put(id, m("id", id, "name", need(q, "name", "请输入分组名称"), "_owner", owner, "_parent", parent));
                return null;
            }
            case "vehicleGroup.update": {
                own(groups, s(q, "id"), owner(q), "分组").put("name", need(q, "name", "请输入分组名称"));
                return null;
            }
            case "vehicleGroup.remove": {
                ownIds(groups, q, "ids", owner(q), "分组").forEach(this::removeGroup);
                return null;
            }
            case "vehicleGroup.vehicleBindGroup": {
                String owner = owner(q);
                Object id = own(groups, s(q, "id"), owner, "分组").get("id");
                List<String> ids = ownIds(vehicles, q, "ids", owner, "车辆");
                for (Map<String, Object> v : ownAll(vehicles, owner)) {
                    if (ids.contains(v.get("id"))) v.put("_group", id);
                    else if (id.equals(v.get("_group"))) v.put("_group", null);
                }
                return null;
            }
            case "group.listGroup": {
                List<Object> out = new ArrayList<>(List.of(m("groupName", DEFAULT_GROUP, "code", 0L)));
                for (Map<String, Object> g : ownAll(groups, owner(q))) {
                    out.add(m("groupName", g.get("name"), "code", Long.parseLong((String) g.get("id"))));
                }
                return out;
            }
            case "monitor.getAllLngLatsGroup": {
                String owner = owner(q);
                scan(owner);
                if (ownAll(vehicles, owner).isEmpty()) throw new Fail(104, "暂无车辆，请先添加车辆", null);
                return List.of(node(null, "全部车辆", owner, liveVehicles(owner, s(q, "status"))));
            }
            case "monitor.getAllLngLats": {
                String owner = owner(q);
                scan(owner);
                return liveVehicles(owner, s(q, "status"));
            }
            case "mockData.getAllLngLatsGroup": return mock(num(q, "step"), s(q, "status"));
            case "monitor.getRangeLngLats": {
                Map<String, Object> v = own(vehicles, s(q, "vehicleId"), owner(q), "车辆");
                long from = time(q, "startTime"), to = Math.min(time(q, "endTime"), now());
                if (from >= to) throw fail("开始时间须早于结束时间");
                return track(v, devices.between(imei(v), from - 1, to));
            }
            case "scheduling.getTravelTrack": {
                String id = need(q, "id", "行程不存在");
                int dash = id.lastIndexOf('-');
                Map<String, Object> v = own(vehicles, dash < 0 ? null : id.substring(0, dash), owner(q), "行程");
                List<List<Devices.Report>> trips = Devices.trips(devices.between(imei(v), Long.MIN_VALUE, now()));
                int k = id.substring(dash + 1).matches("\\d{1,5}") ? Integer.parseInt(id.substring(dash + 1)) : 0;
                if (k < 1 || k > trips.size()) throw fail("行程不存在");
                return track(v, trips.get(k - 1));
            }
            // The app asks for all its depots (stopType 6, offset 0, no length), the only stops kept here.
            case "stop.listStop": return ownAll(stops, owner(q)).stream().map(StandInServer::view).toList();
            case "monitor.getShareToken": {
                Map<String, Object> v = own(vehicles, s(q, "vehicleId"), owner(q), "车辆");
                if (time(q, "endTime") <= now()) throw fail("分享结束时间须晚于当前时间");
                String token = rnd(16);
                shares.put(token, m("vehicleId", v.get("id"), "endTime", q.get("endTime")));
                return m("path", config.get("sharePath").asText(), "shareToken", token, "plateNo", v.get("plateNo"),
                        "endTime", q.get("endTime"));
            }
            case "monitor.setOilStatus": {
                Map<String, Object> v = own(vehicles, s(q, "vehicleId"), owner(q), "车辆");
                int status = num(q, "status");
                if ((int) v.getOrDefault("oilStatus", 0) == 0 || imei(v) == null) throw fail("该设备不支持断油电");
                if (status != 1 && status != 2) throw fail("指令参数错误");
                // The cut-off or restore command is only written to records, where
                // records("oilStatus") reads it. No device receives it, although the reply says
                // the command was sent.
                records.add(m("kind", "oilStatus", "imei", v.get("imei"), "status", status, "time", fmt(now())));
                v.put("oilStatus", status);
                message = status == 2 ? "断油电指令已下发" : "恢复油电指令已下发";
                return null;
            }
            case "monitor.soundRecording": {
                Map<String, Object> v = own(vehicles, s(q, "vehicleId"), owner(q), "车辆");
                int second = num(q, "second");
                if (imei(v) == null || ((int) v.getOrDefault("imeiDeviceType", 0) & 0x100) == 0) throw fail("该设备不支持录音");
                if (second < 0 || second > 300) throw fail("录音时长须在0到300秒之间");
                // As with oil status, the recording command only lands in records. No device
                // records or uploads any audio.
                records.add(m("kind", "soundRecording", "imei", v.get("imei"), "second", second, "time", fmt(now())));
                return second == 0 ? "已下发停止录音指令" : "已下发录音指令，录音" + second + "秒";
            }
            case "monitor.getMapKey": return hex("SHA-256", (need(q, "appid", "缺少appid") + mapSalt).getBytes(UTF_8)).substring(0, 32);
            case "monitor.inputTips": {
                String k = s(q, "keyword"), city = s(q, "city");
                return m("tips", places.stream().filter(p -> k != null && matches(p, k, "name", "address", "district")
                        && (city == null || matches(p, city, "city", "district", "adcode"))).toList());
            }
            case "oilCost.getAddressesSingle": {
                List<String> lats = ids(q, "lats"), lngs = ids(q, "lngs");
                if (lats.size() != lngs.size()) throw fail("坐标数量不一致");
                List<Object> out = new ArrayList<>();
                for (int i = 0; i < lats.size(); i++) {
                    double lat = dbl(lats.get(i)), lng = dbl(lngs.get(i));
                    out.add(m("lat", lat, "lng", lng, "address", address(lat, lng)));
                }
                return out;
            }
            case "operation.computeDistance":
                return Math.round(Devices.dist(dbl(q.get("startLat")), dbl(q.get("startLng")), dbl(q.get("endLat")), dbl(q.get("endLng"))));
            case "fence.addFence": return saveFence(owner(q), q, new LinkedHashMap<>());
            case "fence.updateFence": {
                String owner = owner(q);
                return saveFence(owner, q, own(fences, s(q, "id"), owner, "围栏"));
            }
            case "fence.removeFences": {
                for (String id : ownIds(fences, q, "ids", owner(q), "围栏")) {
                    fences.remove(id);
                    fenceStates.keySet().removeIf(k -> k.startsWith(id + "/"));
                }
                return null;
            }
            case "fence.listFence": return ownAll(fences, owner(q)).stream().map(StandInServer::view).toList();
            case "fence.getFenceFromId": return view(own(fences, s(q, "id"), owner(q), "围栏"));
            case "fenceVehicle.listFenceVehicle": {
                String owner = owner(q);
                scan(owner);
                Map<String, Object> f = own(fences, s(q, "fenceId"), owner, "围栏");
                List<Object> out = new ArrayList<>();
                for (String id : fenceVehicles(f)) {
                    Map<String, Object> o = vehicleView(vehicles.get(id), false);
                    Devices.Report r = devices.latest((String) o.get("imei"), now());
                    if (r != null) {
                        o.put("status", inside(f, r.lat(), r.lng()) ? "1" : "2");
                        o.put("time", fmt(r.t()));
                    }
                    out.add(o);
                }
                return out;
            }
            case "fenceVehicle.updateVehicles": {
                String owner = owner(q);
                scan(owner);
                Map<String, Object> f = own(fences, s(q, "fenceId"), owner, "围栏");
                List<String> ids = ownIds(vehicles, q, "vehicleIds", owner, "车辆");
                fenceStates.keySet().removeIf(k -> k.startsWith(f.get("id") + "/"));
                f.put("_vehicles", new ArrayList<>(ids));
                bindStates(f);
                return null;
            }
            case "message.listMessage": {
                String owner = owner(q);
                scan(owner);
                return ownMessages(owner, num(q, "hasRead")).stream()
                        .sorted(Comparator.comparing(x -> (String) x.get("gmtCreated"), Comparator.reverseOrder()))
                        .map(StandInServer::view).toList();
            }
            case "message.getMessageFromId": return view(own(messages, s(q, "id"), owner(q), "消息"));
            case "message.countMsg": {
                String owner = owner(q);
                scan(owner);
                return ownMessages(owner, num(q, "hasRead")).size();
            }
            case "message.readMessages": {
                String owner = owner(q);
                if ("true".equals(q.get("isAll"))) ownAll(messages, owner).forEach(x -> x.put("hasRead", 2));
                else ownIds(messages, q, "ids", owner, "消息").forEach(id -> messages.get(id).put("hasRead", 2));
                return null;
            }
            case "message.removeMessages": {
                ownIds(messages, q, "ids", owner(q), "消息").forEach(messages::remove);
                return null;
            }
            case "feedback.addFeedback": {
                String owner = owner(q);
                records.add(m("kind", "feedback", "phone", owner, "content", need(q, "content", "请输入反馈内容"),
                        "type", num(q, "type"), "pic1", s(q, "pic1"), "pic2", s(q, "pic2"), "pic3", s(q, "pic3"), "time", fmt(now())));
                if (num(q, "type") == 3) closeAccount(owner);
                message = num(q, "type") == 3 ? "账号已注销" : "感谢您的反馈";
                return null;
            }
            case "operation.getImageConfig": {
                owner(q);
                String keyId = "STS." + rnd(8), token = rnd(24);
                long until = now() + 15 * 60_000;
                ossKeys.put(keyId, new String[]{token, String.valueOf(until)});
                return m("endPoint", base, "bucket", config.get("bucket").asText(), "keyId", keyId, "keySecret", rnd(16),
                        "token", token, "expiration", Instant.ofEpochMilli(until).truncatedTo(ChronoUnit.SECONDS).toString());
            }
            case "appUpdate.getLatestApp": {
                JsonNode app = config.get("latestApp");
                return m("version", app.get("version").asText(), "code", app.get("code").asInt(),
                        "content", app.get("content").asText(), "appUrl", base + "app/" + app.get("file").asText());
            }
            case "company.getSalePhone": {
                String time = need(q, "time", "缺少时间"), open = config.at("/serviceHours/0").asText(), close = config.at("/serviceHours/1").asText();
                int minute = minutes(time);
                if (minute < minutes(open) || minute >= minutes(close)) {
                    throw fail("客服工作时间为每天" + open + "-" + close + "，请在工作时间内联系我们");
                }
                return JSON.convertValue(config.get("salePhones"), List.class);
            }
            case "activityLog.add":
                records.add(m("kind", "activity", "phone", tokens.get(q.get("token")), "activityName", s(q, "activityName"),
                        "button", s(q, "button"), "time", fmt(now())));
                return null;
            case "adLog.add": return adLog(owner(q), q);
            default: throw fail("未知的方法：" + method);
        }
    }

    // ---- users ----

    private String owner(Map<String, String> q) {
        String phone = tokens.get(Objects.toString(q.get("token")));
        if (phone == null) throw new Fail(-1, "登录已失效，请重新登录", null);
        return phone;
    }

    private Map<String, Object> registered(String phone) {
        Map<String, Object> u = users.get(phone);
        if (u == null) throw new Fail(106, "该手机号尚未注册，请先注册", null);
        return u;
    }

    private Map<String, Object> newUser(String phone, String password, String countryCode) {
        Map<String, Object> u = m("phone", phone, "userName", phone, "nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)),
                "countryCode", countryCode, "moduleOther", "0", "_password", password, "_failed", 0);
        users.put(phone, u);
        return u;
    }

    private Map<String, Object> login(Map<String, Object> u) {
        String token = rnd(16);
        tokens.put(token, (String) u.get("phone"));
        return userView(u, token);
    }

    private static Map<String, Object> userView(Map<String, Object> u, String token) {
        Map<String, Object> o = view(u);
        o.put("token", token);
        return o;
    }

    private static String password(Map<String, String> q, String key) {
        String password = need(q, key, "请输入密码");
        if (password.length() < 6) throw fail("密码长度不能少于6位");
        return password;
    }

    /** A signed request must carry a nonce this server issued (once, within 5 minutes) and its SHA-256 sign. */
    private void checkSign(Map<String, String> q) {
        if (s(q, "sign") == null) return;
        String nonce = Objects.toString(q.get("nonce"));
        String[] n = nonces.remove(nonce);
        if (n == null || !n[0].equals(q.get("timestamp")) || !n[1].equals(q.get("appId")) || now() / 1000 - Long.parseLong(n[0]) > 300) {
            throw fail("请求已过期，请重试");
        }
        String signed = "appId=" + n[1] + "&timestamp=" + n[0] + "&nonce=" + nonce + "&appSecret=" + n[2];
        if (!hex("SHA-256", signed.getBytes(UTF_8)).equalsIgnoreCase(q.get("sign"))) throw fail("签名校验失败");
    }

    /** smsType 2 (login) and 9 (forgotten password) need a registered phone; other types register one. */
    private Object smsCode(Map<String, String> q) {
        checkSign(q);
        String phone = need(q, "phone", "请输入手机号");
        int type = num(q, "smsType");
        if (type == 2 || type == 9) registered(phone);
        else if (users.containsKey(phone)) throw fail("该手机号已注册，请直接登录");
        codes.put(phone, new String[]{String.format("%06d", random.nextInt(1_000_000)), String.valueOf(now() + 10 * 60_000)});
        message = "验证码已发送";
        return null;
    }

    private void useCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || Long.parseLong(c[1]) < now() || !c[0].equals(code)) throw fail("验证码错误或已失效");
        codes.remove(phone);
    }

    /** By SMS code or password; after 10 wrong passwords only the SMS code (or a reset) lets the user in. */
    private Object appLogin(Map<String, String> q) {
        checkSign(q);
        Map<String, Object> u = registered(need(q, "phone", "请输入手机号"));
        if (s(q, "code") != null) {
            useCode((String) u.get("phone"), s(q, "code"));
        } else {
            int failed = (int) u.get("_failed");
            if (failed >= 10) throw new Fail(107, "密码错误次数过多，请使用验证码登录或找回密码", m("failedLoginTimes", failed));
            if (!need(q, "password", "请输入密码").equals(u.get("_password"))) {
                u.put("_failed", ++failed);
                throw new Fail(107, "密码错误", m("failedLoginTimes", failed));
            }
        }
        u.put("_failed", 0);
        Map<String, Object> user = login(u);
        // A password of one kind of character only (all digits or all letters) is too simple: the app asks to change it.
        if (s(q, "code") == null && (q.get("password").matches("\\d+") || q.get("password").matches("[A-Za-z]+"))) {
            user.put("needChangePasswd", 1);
        }
        return user;
    }

    private void closeAccount(String phone) {
        users.remove(phone);
        codes.remove(phone);
        tokens.values().removeIf(phone::equals);
        for (Map<String, Map<String, Object>> store : List.of(vehicles, groups, fences, messages, stops)) {
            store.values().removeIf(x -> phone.equals(x.get("_owner")));
        }
        fenceStates.keySet().removeIf(k -> !fences.containsKey(k.split("/")[0]));
    }

    // ---- vehicles and groups ----

    private Object saveVehicle(String owner, Map<String, String> q, Map<String, Object> v) {
        String plate = need(q, "plateNo", "请输入车牌号"), imei = s(q, "imei"), icon = Objects.requireNonNullElse(s(q, "vehicleIcon"), "1");
        for (Map<String, Object> o : vehicles.values()) {
            if (o == v) continue;
            if (owner.equals(o.get("_owner")) && plate.equalsIgnoreCase((String) o.get("plateNo"))) throw fail("车牌号已存在");
            if (imei != null && imei.equals(o.get("imei"))) throw fail("该设备号已绑定其他车辆");
        }
        if (!icon.matches("\\d{1,3}") || Integer.parseInt(icon) < 1 || Integer.parseInt(icon) > iconNames().size()) {
            throw fail("车辆图标不存在");
        }
        if (v.isEmpty()) {
            String id = next();
            v.putAll(m("id", id, "vehicleId", id, "hour", "0", "driverName", "", "driverPhone", "", "_owner", owner));
            vehicles.put(id, v);
        }
        if (!Objects.equals(imei, v.get("imei"))) {
            Devices.Device d = imei == null ? null : devices.all.get(imei);
            v.put("oilStatus", d == null ? 0 : d.oilStatus());
            v.put("imeiDeviceType", d == null ? 0 : d.type());
            if (imei != null && v.get("validity") == null) v.put("validity", today().plusYears(1).toString());
        }
        for (String k : VEHICLE_FIELDS) v.put(k, s(q, k));
        v.put("vehicleIcon", icon);
        return null;
    }

    private Map<String, Object> vehicleView(Map<String, Object> v, boolean live) {
        Map<String, Object> o = view(v);
        int icon = Integer.parseInt((String) v.get("vehicleIcon"));
        o.put("vehicleIconName", iconNames().get(icon - 1));
        o.put("vehicleIconUrl", iconUrl(icon, 1));
        o.put("vehicleIconUrlObj", m("1", iconUrl(icon, 1), "2", iconUrl(icon, 2), "3", iconUrl(icon, 3), "4", iconUrl(icon, 4)));
        Map<String, Object> g = groups.get(Objects.toString(v.get("_group")));
        o.put("parentId", g == null ? null : g.get("id"));
        o.put("parentName", g == null ? null : g.get("name"));
        if (!live) return o;
        Map<String, Object> position = devices.live((String) v.get("imei"), now());
        if (position == null) return null;
        o.putAll(position);
        o.put("address", address((double) position.get("lat"), (double) position.get("lng")));
        return o;
    }

    private List<Map<String, Object>> vehicleList(String owner, String keyword) {
        return ownAll(vehicles, owner).stream()
                .filter(v -> keyword == null || matches(v, keyword, "plateNo", "vehicleName", "driverName", "driverPhone"))
                .map(v -> vehicleView(v, false)).toList();
    }

    /** The user's vehicles that have reported a position, with it, filtered by gpsStatus ("" or null: all). */
    private List<Map<String, Object>> liveVehicles(String owner, String status) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : ownAll(vehicles, owner)) {
            Map<String, Object> o = vehicleView(v, true);
            if (o != null && (status == null || status.equals(String.valueOf(o.get("gpsStatus"))))) out.add(o);
        }
        return out;
    }

    /**
     * OpenGroupNode: the groups under groupId (null: top), then the vehicles in it; total counts the subtree.
     * An empty list is left out (null), as the app's tree code expects.
     */
    private Map<String, Object> node(String groupId, String name, String owner, List<Map<String, Object>> live) {
        List<Object> children = new ArrayList<>(), here = new ArrayList<>();
        int total = 0;
        for (Map<String, Object> g : ownAll(groups, owner)) {
            if (Objects.equals(g.get("_parent"), groupId)) {
                Map<String, Object> child = node((String) g.get("id"), (String) g.get("name"), owner, live);
                total += Integer.parseInt((String) child.get("total"));
                children.add(child);
            }
        }
        for (Map<String, Object> v : live) {
            if (Objects.equals(v.get("parentId"), groupId)) here.add(v);
        }
        return m("id", groupId == null ? "0" : groupId, "name", name, "total", String.valueOf(total + here.size()),
                "children", children.isEmpty() ? null : children, "lngLat", here.isEmpty() ? null : here);
    }

    private void removeGroup(String id) {
        groups.remove(id);
        for (Map<String, Object> v : vehicles.values()) {
            if (id.equals(v.get("_group"))) v.put("_group", null);
        }
        for (Map<String, Object> g : new ArrayList<>(groups.values())) {
            if (id.equals(g.get("_parent"))) removeGroup((String) g.get("id"));
        }
    }

    /** Demo vehicles: each data device at its report number step (round the list), as if reported now. */
    private Object mock(int step, String status) {
        List<Object> out = new ArrayList<>();
        int n = 0;
        for (Devices.Device d : devices.all.values()) {
            Devices.Report r = d.reports().get(Math.floorMod(step, d.reports().size()));
            String id = "demo" + ++n, now = fmt(now());
            Map<String, Object> o = vehicleView(m("id", id, "vehicleId", id, "imei", d.imei(), "plateNo", d.demo().get("plateNo").asText(),
                    "vehicleName", d.demo().get("vehicleName").asText(), "vehicleIcon", d.demo().get("vehicleIcon").asText(),
                    "validity", today().plusYears(1).toString(), "hour", "0", "used", "0", "driverName", "", "driverPhone", ""), false);
            o.putAll(m("lat", r.lat(), "lng", r.lng(), "speed", String.valueOf(r.speed()), "direction", r.direction(),
                    "gpsStatus", r.speed() > 0 ? 2 : 3, "acc", r.acc(), "oilVolume", r.oil(), "voltage", r.voltage(),
                    "degree1", r.temperature(), "numSatellite", r.satellites(), "time", now, "heartbeat", now,
                    "statusTime", now, "accTime", now));
            if (status == null || status.equals(String.valueOf(o.get("gpsStatus")))) out.add(o);
        }
        return m("lngLats", out);
    }

    private Map<String, Object> track(Map<String, Object> v, List<Devices.Report> reports) {
        Map<String, Object> range = Devices.range(reports);
        range.put("plateNo", v.get("plateNo"));
        range.put("driverName", v.get("driverName"));
        return range;
    }

    private static String imei(Map<String, Object> v) {
        if (v.get("imei") == null) throw fail("该车辆未绑定设备");
        return (String) v.get("imei");
    }

    /** Ad rewards: only a video watched to the end counts; type 2 adds a day of validity, type 1 an hour. */
    private Object adLog(String owner, Map<String, String> q) {
        String imei = s(q, "imei");
        Map<String, Object> v = s(q, "vehicleId") != null ? own(vehicles, s(q, "vehicleId"), owner, "车辆")
                : ownAll(vehicles, owner).stream().filter(x -> imei != null && imei.equals(x.get("imei"))).findFirst()
                .orElseThrow(() -> fail("车辆不存在"));
        int type = num(q, "type");
        if (type != 1 && type != 2) throw fail("广告类型错误");
        boolean ended = "true".equals(q.get("isEnded"));
        records.add(m("kind", "ad", "vehicleId", v.get("id"), "type", type, "adunit", s(q, "adunit"), "ended", ended, "time", fmt(now())));
        if (ended && type == 2) {
            LocalDate validity = v.get("validity") == null ? today() : LocalDate.parse((String) v.get("validity"));
            v.put("validity", (validity.isBefore(today()) ? today() : validity).plusDays(1).toString());
        } else if (ended) {
            v.put("hour", String.valueOf(Integer.parseInt((String) v.get("hour")) + 1));
        }
        return null;
    }

    // ---- fences and messages ----

    private Object saveFence(String owner, Map<String, String> q, Map<String, Object> f) {
        scan(owner);
        String name = need(q, "fenceName", "请输入围栏名称"), code = s(q, "groupCode");
        int type = num(q, "fenceType"), alarm = num(q, "alarm"), radius = num(q, "radius");
        double lat = dbl(q.get("lat")), lng = dbl(q.get("lng"));
        if (alarm < 1 || alarm > 3) throw fail("请选择报警类型");
        // An update without a group keeps the fence's stored group.
        String group = code == null && !f.isEmpty() ? (String) f.get("groupName") : code == null || "0".equals(code) ? DEFAULT_GROUP : (String) own(groups, code, owner, "分组").get("name");
        List<Map<String, Object>> points = null;
        String address = s(q, "address");
        if (type == 2) {
            points = points(s(q, "lngLats"));
            if (points.size() < 3) throw fail("多边形围栏至少需要3个点");
            lat = points.stream().mapToDouble(p -> (double) p.get("lat")).average().orElse(0);
            lng = points.stream().mapToDouble(p -> (double) p.get("lng")).average().orElse(0);
        } else if (type == 4) {
            String prefix = need(q, "adcode", "请选择行政区域").replaceFirst("(00)+$", "");
            for (Map<String, Object> p : places) {
                if (lat == 0 && lng == 0 && ((String) p.get("adcode")).startsWith(prefix)) {
                    lat = (double) p.get("lat");
                    lng = (double) p.get("lng");
                    address = Objects.requireNonNullElse(address, "" + p.get("city") + p.get("district"));
                }
            }
        } else if (lat == 0 && lng == 0 || radius <= 0) {
            throw fail("请选择围栏中心并输入半径");
        }
        Map<String, Object> fields = m("fenceName", name, "fenceType", type, "radius", radius, "lat", lat, "lng", lng,
                "lngLats", points, "adcode", s(q, "adcode"), "address", Objects.requireNonNullElse(address, address(lat, lng)),
                "groupName", group, "groupCode", code == null ? f.getOrDefault("groupCode", 0L) : Long.parseLong(code), "alarm", alarm);
        for (String k : List.of("enterBeginTime", "enterEndTime", "outBeginTime", "outEndTime")) fields.put(k, s(q, k));
        if (f.isEmpty()) {
            String id = next();
            f.putAll(m("id", id, "_owner", owner, "_vehicles", new ArrayList<String>()));
            fences.put(id, f);
        }
        f.putAll(fields);
        bindStates(f);
        return null;
    }

    /** Polygon points as "lng,lat;lng,lat;...". */
    private static List<Map<String, Object>> points(String text) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (text != null) {
            for (String p : text.split(";")) {
                String[] xy = p.split(",");
                out.add(m("lat", Double.parseDouble(xy[1]), "lng", Double.parseDouble(xy[0])));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<String> fenceVehicles(Map<String, Object> f) {
        return (List<String>) f.get("_vehicles");
    }

    /** Starts watching each bound vehicle from now, from where its latest report puts it. */
    private void bindStates(Map<String, Object> f) {
        for (String id : fenceVehicles(f)) {
            Devices.Report r = devices.latest((String) vehicles.get(id).get("imei"), now());
            fenceStates.put(f.get("id") + "/" + id, new long[]{now(), r != null && inside(f, r.lat(), r.lng()) ? 1 : 0});
        }
    }

    /** Circle: within the radius; polygon: ray casting; district: the nearest known place lies in the adcode. */
    private boolean inside(Map<String, Object> f, double lat, double lng) {
        int type = (int) f.get("fenceType");
        if (type == 4) {
            return ((String) nearest(lat, lng).get("adcode")).startsWith(((String) f.get("adcode")).replaceFirst("(00)+$", ""));
        }
        if (type != 2) return Devices.dist(lat, lng, (double) f.get("lat"), (double) f.get("lng")) <= (int) f.get("radius");
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> p = (List<Map<String, Object>>) f.get("lngLats");
        boolean in = false;
        for (int i = 0, j = p.size() - 1; i < p.size(); j = i++) {
            double yi = (double) p.get(i).get("lat"), xi = (double) p.get(i).get("lng");
            double yj = (double) p.get(j).get("lat"), xj = (double) p.get(j).get("lng");
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    /** Reads the reports that came in since the last look and turns fence entries and exits into messages. */
    private void scan(String owner) {
        for (Map<String, Object> f : ownAll(fences, owner)) {
            for (String id : fenceVehicles(f)) {
                Map<String, Object> v = vehicles.get(id);
                long[] state = fenceStates.get(f.get("id") + "/" + id);
                for (Devices.Report r : devices.between((String) v.get("imei"), state[0], now())) {
                    int in = inside(f, r.lat(), r.lng()) ? 1 : 0;
                    if (in != state[1]) alarm(f, v, r, in == 1);
                    state[0] = r.t();
                    state[1] = in;
                }
            }
        }
    }

    private void alarm(Map<String, Object> f, Map<String, Object> v, Devices.Report r, boolean enter) {
        String prefix = enter ? "enter" : "out", begin = (String) f.get(prefix + "BeginTime"), end = (String) f.get(prefix + "EndTime");
        int minute = LocalTime.ofInstant(Instant.ofEpochMilli(r.t()), ZONE).toSecondOfDay() / 60;
        boolean inWindow = begin == null || end == null || (minutes(begin) <= minutes(end)
                ? minute >= minutes(begin) && minute <= minutes(end) : minute >= minutes(begin) || minute <= minutes(end));
        if (((int) f.get("alarm") & (enter ? 1 : 2)) == 0 || !inWindow) return;
        String id = next(), act = enter ? "驶入" : "驶出";
        messages.put(id, m("id", id, "title", v.get("plateNo") + act + "围栏" + f.get("fenceName"),
                "content", "车辆" + v.get("plateNo") + "于" + fmt(r.t()) + act + "电子围栏「" + f.get("fenceName") + "」，位置："
                        + address(r.lat(), r.lng()) + "。",
                "msgType", "围栏报警", "gmtCreated", fmt(r.t()), "hasRead", 1, "_owner", f.get("_owner")));
    }

    /** hasRead 1 unread, 2 read, anything else all. */
    private List<Map<String, Object>> ownMessages(String owner, int hasRead) {
        return ownAll(messages, owner).stream().filter(x -> hasRead != 1 && hasRead != 2 || x.get("hasRead").equals(hasRead)).toList();
    }

    // ---- places ----

    private Map<String, Object> nearest(double lat, double lng) {
        return places.stream().min(Comparator.comparingDouble(p -> Devices.dist(lat, lng, (double) p.get("lat"), (double) p.get("lng")))).orElseThrow();
    }

    private String address(double lat, double lng) {
        Map<String, Object> p = nearest(lat, lng);
        long d = Math.round(Devices.dist(lat, lng, (double) p.get("lat"), (double) p.get("lng")));
        return d > 50_000 ? "暂无地址信息" : "" + p.get("city") + p.get("district") + p.get("address") + "（" + p.get("name") + "附近" + d + "米）";
    }

    // ---- helpers ----

    static final class Fail extends RuntimeException {
        final int code;
        final Object extend;

        Fail(int code, String message, Object extend) {
            super(message);
            this.code = code;
            this.extend = extend;
        }
    }

    private static Fail fail(String message) {
        return new Fail(1, message, null);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A copy without the server-only "_" keys. */
    private static Map<String, Object> view(Map<String, Object> e) {
        Map<String, Object> o = new LinkedHashMap<>(e);
        o.keySet().removeIf(k -> k.startsWith("_"));
        return o;
    }

    private static Map<String, Object> own(Map<String, Map<String, Object>> store, String id, String owner, String what) {
        Map<String, Object> e = id == null ? null : store.get(id);
        if (e == null || !owner.equals(e.get("_owner"))) throw fail(what + "不存在");
        return e;
    }

    /** The ids listed under key, each checked to be the owner's. */
    private static List<String> ownIds(Map<String, Map<String, Object>> store, Map<String, String> q, String key, String owner, String what) {
        List<String> list = ids(q, key);
        for (String id : list) own(store, id, owner, what);
        return list;
    }

    private static List<Map<String, Object>> ownAll(Map<String, Map<String, Object>> store, String owner) {
        return store.values().stream().filter(e -> owner.equals(e.get("_owner"))).toList();
    }

    private static boolean matches(Map<String, Object> e, String keyword, String... keys) {
        for (String k : keys) {
            if (e.get(k) != null && e.get(k).toString().toLowerCase().contains(keyword.toLowerCase())) return true;
        }
        return false;
    }

    private static String s(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    private static String need(Map<String, String> q, String key, String message) {
        String v = s(q, key);
        if (v == null) throw fail(message);
        return v;
    }

    private static int num(Map<String, String> q, String key) {
        return s(q, key) == null ? 0 : Integer.parseInt(s(q, key));
    }

    private static double dbl(String v) {
        return v == null ? 0 : Double.parseDouble(v);
    }

    private static List<String> ids(Map<String, String> q, String key) {
        return s(q, key) == null ? List.of() : Arrays.stream(s(q, key).split(",")).map(String::trim).filter(x -> !x.isEmpty()).toList();
    }

    private static long time(Map<String, String> q, String key) {
        return LocalDateTime.parse(need(q, key, "请选择时间"), TIME).atZone(ZONE).toInstant().toEpochMilli();
    }

    private static int minutes(String hhmm) {
        return LocalTime.parse(hhmm).toSecondOfDay() / 60;
    }

    static String fmt(long ms) {
        return TIME.format(Instant.ofEpochMilli(ms));
    }

    private long now() {
        // The clock runs ahead of the wall clock by whatever advance() has added. This lets device
        // reports from data/devices.json and the fence messages they cause appear without waiting
        // in real time.
        return System.currentTimeMillis() + offset;
    }

    private LocalDate today() {
        return LocalDate.ofInstant(Instant.ofEpochMilli(now()), ZONE);
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private String rnd(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String hex(String algorithm, byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(bytes));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<String> iconNames() {
        return JSON.convertValue(config.at("/types/vehicle.vehicleIcon"), List.class);
    }

    private String iconUrl(int icon, int status) {
        return base + "icons/" + icon + "_" + status + ".png";
    }

    private static JsonNode read(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream("data/" + name)) {
            return JSON.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String name) {
        return JSON.convertValue(read(name), List.class);
    }
}
