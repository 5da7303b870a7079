/*
 * Stand-in for the app's API server: a small working replacement, built on the JDK's HttpServer
 * and fastjson, that serves every path the app calls on 127.0.0.1. It keeps accounts, tweets,
 * comments, orders and uploaded files in memory, takes its catalogue from the class path resource
 * /apiserver/seed.json, and records every request it receives so tests can check what was sent.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The API server stand-in. Start it with {@link #start(int)} (tests) or {@link #main(String[])}.
 * Every API path answers {"code":0,"msg":"","data":...}; errors carry a non-zero code and a
 * Chinese message. State is guarded by the server's monitor.
 */
public class ApiServer {

    public static final int DEFAULT_PORT = 18321;

    public static final int ERR_PHONE = 1001;
    public static final int ERR_SMS_CODE = 1002;
    public static final int ERR_PARAM = 1003;
    public static final int ERR_NOT_FOUND = 1004;
    public static final int ERR_FORBIDDEN = 1005;
    public static final int ERR_DUPLICATE = 1006;
    public static final int ERR_NOT_PAID = 1007;
    public static final int ERR_SESSION = 10000;

    private static final int PAGE_SIZE = 10;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Pattern BIRTHDAY = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern SEED_SIZE = Pattern.compile("-(\\d+)x(\\d+)\\.[a-z]+$");

    /** Every API path served. */
    private static final Set<String> API_PATHS = new HashSet<>(Arrays.asList(
            "/sms/send_sms", "/user/phone_login", "/user/third_login", "/userinfo/index",
            "/userinfo/perfectdata", "/userinfo/confirmdata", "/userinfo/modifydata",
            "/userinfo/useraddress", "/userinfo/modifyaddress", "/userinfo/getvipsection",
            "/config/frontend", "/config/backend", "/push/bind", "/ubabe/index", "/lesson/initLists",
            "/lesson/themevideolists", "/lesson/toyLesson", "/lesson/videoDetail", "/upload/tweetImg",
            "/upload/userImg", "/tweet/add", "/tweet/getTweetInfo", "/tweet/groupList", "/tweet/zan",
            "/tweet/changeAuthority", "/tweet/deleteTweet", "/comment/tweetCommentList", "/comment/add",
            "/invite/info", "/system/getmessage", "/order/list", "/payapp/unifiedorder"));

    /** Paths answered without an Authorization header (besides /files/* and the HTML pages). */
    private static final Set<String> OPEN_PATHS = new HashSet<>(Arrays.asList(
            "/sms/send_sms", "/user/phone_login", "/user/third_login", "/config/backend",
            "/push/bind"));

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final JSONObject seed;
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    // In-memory state, guarded by this.
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Account> accountsByKey = new LinkedHashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final List<Tweet> tweets = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private int nextUserId = 10001;
    private int nextTweetId = 1;
    private int nextCommentId = 1;
    private int nextOrderId = 1;
    private int nextFileId = 1;

    /** One user of the app, with the baby, address, push token and orders. */
    private static class Account {
        String userId;
        String userName;
        String userImg;
        String groupId;
        String inviteCode;
        boolean confirmed;
        int payStatus;
        String babeId = "";
        String babeName = "";
        int babeGender = 1;
        String babeBirthday = "";
        String relation = "";
        String receiverName = "";
        String receiverPhone = "";
        String receiverArea = "";
        String receiverDetailArea = "";
        String pushToken = "";
        String lastVideoId = "";
        final List<Order> orders = new ArrayList<>();
    }

    private static class Tweet {
        int id;
        Account author;
        String videoId;
        String content;
        String authority;
        String age;
        long time;
        final List<JSONObject> photos = new ArrayList<>();
        final Set<Account> likedBy = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    private static class Comment {
        int id;
        Account author;
        String content;
        String age;
        long time;
    }

    private static class Order {
        int id;
        String orderNumber;
        JSONObject goods;
        String payStatus = "待支付";
        long time;
    }

    private static class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** An answer that carries an error code and message instead of data. */
    private static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** What goes back on the wire. */
    private static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    // region Start, stop and views for tests

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        seed = loadSeed(baseUrl);
        for (Object video : seed.getJSONArray("videos")) {
            videos.put(((JSONObject) video).getString("video_id"), (JSONObject) video);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ApiServer");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("ApiServer cannot listen on port " + port, e);
        }
    }

    /** Runs the server until the process ends; port from args[0], else "ubabe.port", else 18321. */
    public static void main(String[] args) throws InterruptedException {
        String port = args.length > 0 ? args[0] : System.getProperty("ubabe.port", String.valueOf(DEFAULT_PORT));
        ApiServer apiServer = start(Integer.parseInt(port.trim()));
        System.out.println("ApiServer listening on " + apiServer.baseUrl());
        // The handler threads are daemons, so the main thread waits here for good.
        new CountDownLatch(1).await();
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return lastCodes.get(phone);
    }

    /**
     * The parameters of each request to the path, in order. The Authorization header, when sent,
     * is under "_authorization"; an uploaded file's field holds the file name it was sent with.
     */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        List<Map<String, String>> kept = received.get(path);
        if (kept != null) {
            for (Map<String, String> params : kept) {
                list.add(Collections.unmodifiableMap(new LinkedHashMap<>(params)));
            }
        }
        return Collections.unmodifiableList(list);
    }

    /** The bytes stored under a /files/ url or file name, or null. */
    public synchronized byte[] fileBytes(String urlOrName) {
        String name = urlOrName.substring(urlOrName.lastIndexOf('/') + 1);
        StoredFile file = files.get(name);
        return file == null ? null : file.bytes.clone();
    }

    /**
     * A copy of what the server keeps for the account behind the authorization: "user", "babe",
     * "address" as the API answers them, plus "apns_token" and "orders". Null for an unknown one.
     */
    public synchronized JSONObject account(String authorization) {
        Account account = accountsByToken.get(authorization);
        if (account == null) {
            return null;
        }
        JSONObject view = new JSONObject(true);
        view.put("user", userJson(account));
        view.put("babe", babeJson(account));
        view.put("address", addressJson(account));
        view.put("apns_token", account.pushToken);
        JSONArray orders = new JSONArray();
        for (Order order : account.orders) {
            orders.add(orderJson(order));
        }
        view.put("orders", orders);
        return view;
    }

    /** Marks the order paid, as the payment notification would; false for an unknown number. */
    public synchronized boolean payOrder(String orderNumber) {
        for (Account account : accountsByKey.values()) {
            for (Order order : account.orders) {
                if (order.orderNumber.equals(orderNumber)) {
                    order.payStatus = "已支付";
                    account.payStatus = 1;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves the account into the family of the invite code, as accepting the invite does; false
     * when either is unknown.
     */
    public synchronized boolean acceptInvite(String authorization, String inviteCode) {
        Account me = accountsByToken.get(authorization);
        for (Account inviter : accountsByKey.values()) {
            if (me != null && inviter.inviteCode.equals(inviteCode)) {
                me.groupId = inviter.groupId;
                return true;
            }
        }
        return false;
    }

    /** Forgets the authorization, so its next request answers code 10000. */
    public synchronized void expireSession(String authorization) {
        accountsByToken.remove(authorization);
    }

    // endregion

    // region HTTP plumbing

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, StoredFile> uploads = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, params, uploads);
            } else if (body.length > 0) {
                parseForm(new String(body, UTF8), params);
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            reply = dispatch(path, params, uploads, authorization);
        } catch (ApiError e) {
            reply = envelope(200, e.code, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            reply = envelope(500, 500, "服务器内部错误", null);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private synchronized Reply dispatch(String path, Map<String, String> params, Map<String, StoredFile> uploads,
                                        String authorization) {
        Map<String, String> record = new LinkedHashMap<>(params);
        if (authorization != null) {
            record.put("_authorization", authorization);
        }
        List<Map<String, String>> kept = received.get(path);
        if (kept == null) {
            kept = new ArrayList<>();
            received.put(path, kept);
        }
        kept.add(record);

        if (path.startsWith("/files/")) {
            return serveFile(path.substring("/files/".length()));
        }
        String html = page(path, params);
        if (html != null) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF8));
        }
        try {
            if (!API_PATHS.contains(path)) {
                throw new ApiError(404, "接口不存在");
            }
            String token = authorization == null ? "" : authorization.replaceFirst("^Bearer\\s+", "").trim();
            Account account = accountsByToken.get(token);
            if (account == null && !OPEN_PATHS.contains(path)) {
                throw new ApiError(ERR_SESSION, "登录已过期，请重新登录");
            }
            Object data = api(path, new Params(params), uploads, account);
            return envelope(200, 0, "", data);
        } catch (ApiError e) {
            return envelope(e.code == 404 ? 404 : 200, e.code, e.getMessage(), null);
        }
    }

    private static Reply envelope(int status, int code, String msg, Object data) {
        JSONObject json = new JSONObject(true);
        json.put("code", code);
        json.put("msg", msg);
        json.put("data", data);
        byte[] body = JSON.toJSONString(json, SerializerFeature.WriteMapNullValue).getBytes(UTF8);
        return new Reply(status, "application/json; charset=utf-8", body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body: plain parts go to params, file parts to uploads. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
                                       Map<String, StoredFile> uploads) {
        Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundaryMatcher.find()) {
            throw new ApiError(ERR_PARAM, "上传格式不正确");
        }
        byte[] delimiter = ("--" + boundaryMatcher.group(1)).getBytes(UTF8);
        byte[] nextDelimiter = ("\r\n--" + boundaryMatcher.group(1)).getBytes(UTF8);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new ApiError(ERR_PARAM, "上传格式不正确");
        }
        pos += delimiter.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            pos += 2; // the CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), pos);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, pos, headerEnd - pos, UTF8);
            int dataEnd = indexOf(body, nextDelimiter, headerEnd + 4);
            if (dataEnd < 0) {
                break;
            }
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, dataEnd);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    Matcher type = Pattern.compile("(?im)^Content-Type:\\s*(\\S+)").matcher(headers);
                    uploads.put(name, new StoredFile(type.find() ? type.group(1) : guessType(fileName), data));
                    params.put(name, fileName);
                } else {
                    params.put(name, new String(data, UTF8));
                }
            }
            pos = dataEnd + nextDelimiter.length;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher matcher = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Reads named parameters; required ones refuse an empty value. */
    private static class Params {
        final Map<String, String> map;

        Params(Map<String, String> map) {
            this.map = map;
        }

        String opt(String key) {
            String value = map.get(key);
            return value == null ? "" : value.trim();
        }

        String req(String key, String label) {
            String value = opt(key);
            if (value.isEmpty()) {
                throw new ApiError(ERR_PARAM, "请填写" + label);
            }
            return value;
        }
    }

    // endregion

    // region API

    private Object api(String path, Params p, Map<String, StoredFile> uploads, Account me) {
        switch (path) {
            case "/sms/send_sms":
                return sendSms(p);
            case "/user/phone_login": {
                String phone = checkPhone(p.opt("phone"));
                String code = p.opt("code");
                if (code.isEmpty() || !code.equals(pendingCodes.get(phone))) {
                    throw new ApiError(ERR_SMS_CODE, "验证码错误");
                }
                pendingCodes.remove(phone);
                Account account = accountsByKey.get("phone:" + phone);
                if (account == null) {
                    account = newAccount("phone:" + phone, phone.substring(0, 3) + "****" + phone.substring(7), "");
                }
                return login(account);
            }
            case "/user/third_login": {
                String openId = p.req("openid", "授权信息");
                Account account = accountsByKey.get("openid:" + openId);
                if (account == null) {
                    String nickName = p.opt("nick_name").isEmpty() ? "微信用户" : p.opt("nick_name");
                    account = newAccount("openid:" + openId, nickName, p.opt("user_img"));
                }
                return login(account);
            }
            case "/userinfo/index": {
                JSONObject data = new JSONObject(true);
                data.put("user", userJson(me));
                data.put("babe", babeJson(me));
                return data;
            }
            case "/userinfo/perfectdata":
                saveBabe(me, p);
                return new JSONObject();
            case "/userinfo/modifydata":
                saveBabe(me, p);
                if (!p.opt("user_img").isEmpty()) {
                    me.userImg = p.opt("user_img");
                }
                return new JSONObject();
            case "/userinfo/confirmdata": {
                String name = p.req("babe_name", "宝宝小名");
                LocalDate birthday = parseBirthday(p.req("babe_birthday", "宝宝生日"));
                saveAddress(me, p, true);
                me.babeName = name;
                me.babeBirthday = birthday.toString();
                me.confirmed = true;
                if (me.babeId.isEmpty()) {
                    me.babeId = "b" + me.userId;
                }
                return new JSONObject();
            }
            case "/userinfo/useraddress":
                return addressJson(me);
            case "/userinfo/modifyaddress":
                saveAddress(me, p, false);
                return new JSONObject();
            case "/userinfo/getvipsection": {
                int start = ageInMonths(parseBirthday(p.req("babe_birthday", "宝宝生日")));
                JSONObject data = new JSONObject(true);
                data.put("lesson_start_month", start);
                data.put("lesson_end_month", start + 3);
                return data;
            }
            case "/config/frontend":
                return frontendConfig(me);
            case "/config/backend":
                return backendConfig();
            case "/push/bind": {
                String pushToken = p.opt("apns_token");
                if (!pushToken.isEmpty() && me != null) {
                    me.pushToken = pushToken;
                }
                return new JSONObject();
            }
            case "/ubabe/index":
                return home(me);
            case "/lesson/initLists":
                return monthList(me, p);
            case "/lesson/themevideolists":
                return themeVideos(me, p);
            case "/lesson/toyLesson":
                return toyLesson(p);
            case "/lesson/videoDetail":
                return videoDetail(me, p);
            case "/upload/tweetImg":
                return upload(uploads.get("tweet_img"));
            case "/upload/userImg":
                return upload(uploads.get("user_img"));
            case "/tweet/add":
                return addTweet(me, p);
            case "/tweet/getTweetInfo": {
                Tweet tweet = visibleTweet(me, p);
                JSONObject tweetJson = tweetJson(tweet, me);
                JSONObject share = tweetJson.getJSONObject("share");
                JSONObject shareInfo = new JSONObject(true);
                shareInfo.put("icon", share.getString("image_url"));
                shareInfo.put("title", share.getString("title"));
                shareInfo.put("desc", share.getString("description"));
                shareInfo.put("url", share.getString("url"));
                JSONObject data = new JSONObject(true);
                data.put("tweet", tweetJson);
                data.put("share_info", shareInfo);
                return data;
            }
            case "/tweet/groupList": {
                List<JSONObject> list = new ArrayList<>();
                for (int i = tweets.size() - 1; i >= 0; i--) {
                    if (canSee(me, tweets.get(i))) {
                        list.add(tweetJson(tweets.get(i), me));
                    }
                }
                JSONObject data = new JSONObject(true);
                data.put("total", list.size());
                data.put("tweet_list", pageAfter(list, p.opt("last_tweet_id"), true));
                return data;
            }
            case "/tweet/zan": {
                Tweet tweet = visibleTweet(me, p);
                if (!tweet.likedBy.add(me)) {
                    throw new ApiError(ERR_DUPLICATE, "已经赞过了");
                }
                JSONObject data = new JSONObject(true);
                data.put("zan_count", tweet.likedBy.size());
                return data;
            }
            case "/tweet/changeAuthority": {
                Tweet tweet = ownTweet(me, p, "只能修改自己的打卡");
                tweet.authority = checkAuthority(p.req("authority", "可见范围"));
                return new JSONObject();
            }
            case "/tweet/deleteTweet":
                tweets.remove(ownTweet(me, p, "只能删除自己的打卡"));
                return new JSONObject();
            case "/comment/tweetCommentList": {
                Tweet tweet = visibleTweet(me, p);
                List<JSONObject> list = new ArrayList<>();
                for (Comment comment : tweet.comments) {
                    list.add(commentJson(comment));
                }
                JSONObject data = new JSONObject(true);
                data.put("total", list.size());
                data.put("comments", pageAfter(list, p.opt("last_comment_id"), false));
                return data;
            }
            case "/comment/add": {
                Tweet tweet = visibleTweet(me, p);
                String content = p.opt("content");
                if (content.isEmpty()) {
                    throw new ApiError(ERR_PARAM, "评论内容不能为空");
                }
                if (content.length() > 500) {
                    throw new ApiError(ERR_PARAM, "评论最多500字");
                }
                Comment comment = new Comment();
                comment.id = nextCommentId++;
                comment.author = me;
                comment.content = content;
                comment.age = ageText(me.babeBirthday);
                comment.time = System.currentTimeMillis();
                tweet.comments.add(comment);
                JSONObject data = new JSONObject(true);
                data.put("comment_id", String.valueOf(comment.id));
                return data;
            }
            case "/invite/info":
                return inviteInfo(me);
            case "/system/getmessage": {
                List<JSONObject> list = new ArrayList<>();
                for (Object message : seed.getJSONArray("messages")) {
                    list.add((JSONObject) message);
                }
                Collections.reverse(list); // the seed lists them oldest first
                JSONObject data = new JSONObject(true);
                data.put("messages", pageAfter(list, lastIdOfNext(p), true));
                return data;
            }
            case "/order/list": {
                List<JSONObject> list = new ArrayList<>();
                for (int i = me.orders.size() - 1; i >= 0; i--) {
                    list.add(orderJson(me.orders.get(i)));
                }
                JSONObject data = new JSONObject(true);
                data.put("orders", pageAfter(list, lastIdOfNext(p), true));
                return data;
            }
            case "/payapp/unifiedorder":
                return unifiedOrder(me, p);
            default:
                throw new ApiError(404, "接口不存在");
        }
    }

    // region Accounts

    private Object sendSms(Params p) {
        String phone = checkPhone(p.opt("phone"));
        int digits = 4 + random.nextInt(3);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        pendingCodes.put(phone, code.toString());
        lastCodes.put(phone, code.toString());
        System.out.println("ApiServer: SMS code for " + phone + " is " + code);
        return new JSONObject();
    }

    private static String checkPhone(String phone) {
        if (!phone.matches("\\d{11}")) {
            throw new ApiError(ERR_PHONE, "请输入正确的11位手机号");
        }
        return phone;
    }

    private Account newAccount(String key, String userName, String userImg) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.userName = userName;
        account.userImg = userImg.isEmpty() ? seed.getString("default_avatar") : userImg;
        account.groupId = account.userId;
        account.inviteCode = randomHex(6);
        accountsByKey.put(key, account);
        return account;
    }

    private JSONObject login(Account account) {
        String token = randomHex(32);
        accountsByToken.put(token, account);
        JSONObject data = new JSONObject(true);
        data.put("authorization", token);
        data.put("user_info", userJson(account));
        return data;
    }

    private JSONObject userJson(Account a) {
        JSONObject user = new JSONObject(true);
        user.put("user_id", a.userId);
        user.put("user_name", a.userName);
        user.put("user_img", a.userImg);
        user.put("group_builder", a.groupId.equals(a.userId) ? 1 : 0);
        user.put("show_invite_btn", 1);
        user.put("pay_status", a.payStatus);
        user.put("babe_editable", a.groupId.equals(a.userId) ? 1 : 0);
        user.put("birthday_locked", a.confirmed ? 1 : 0);
        return user;
    }

    private JSONObject babeJson(Account a) {
        boolean hasBabe = !a.babeName.isEmpty();
        JSONObject babe = new JSONObject(true);
        babe.put("babe_id", a.babeId);
        babe.put("babe_name", a.babeName);
        babe.put("nick_name", a.babeName);
        babe.put("babe_gender", a.babeGender);
        babe.put("babe_birthday", a.babeBirthday);
        babe.put("babe_img", hasBabe ? a.userImg : "");
        babe.put("relation", a.relation);
        babe.put("babe_age", ageText(a.babeBirthday));
        babe.put("height_standard", growthText(a, "height", "cm"));
        babe.put("weight_standard", growthText(a, "weight", "kg"));
        return babe;
    }

    private static JSONObject addressJson(Account a) {
        JSONObject address = new JSONObject(true);
        address.put("receiver_name", a.receiverName);
        address.put("receiver_phone", a.receiverPhone);
        address.put("receiver_area", a.receiverArea);
        address.put("receiver_detail_area", a.receiverDetailArea);
        return address;
    }

    /** perfectdata and modifydata: name, gender (1 boy, 2 girl), birthday and relation. */
    private void saveBabe(Account a, Params p) {
        String name = p.req("babe_name", "宝宝小名");
        String gender = p.req("babe_gender", "宝宝性别");
        LocalDate birthday = parseBirthday(p.req("babe_birthday", "宝宝生日"));
        String relation = p.req("relation", "与宝宝的关系");
        if (!gender.equals("1") && !gender.equals("2")) {
            throw new ApiError(ERR_PARAM, "宝宝性别不正确");
        }
        if (!seed.getJSONArray("relations").contains(relation)) {
            throw new ApiError(ERR_PARAM, "与宝宝的关系不正确");
        }
        a.babeName = name;
        a.babeGender = Integer.parseInt(gender);
        a.babeBirthday = birthday.toString();
        a.relation = relation;
        if (a.babeId.isEmpty()) {
            a.babeId = "b" + a.userId;
        }
    }

    private static void saveAddress(Account a, Params p, boolean areaRequired) {
        String name = p.req("receiver_name", "收货人");
        String phone = p.req("receiver_phone", "收货人手机号");
        String area = areaRequired ? p.req("receiver_area", "所在地区") : p.opt("receiver_area");
        String detail = p.req("receiver_detail_area", "详细地址");
        if (!phone.matches("\\d{11}")) {
            throw new ApiError(ERR_PARAM, "收货人手机号不正确");
        }
        a.receiverName = name;
        a.receiverPhone = phone;
        a.receiverArea = area;
        a.receiverDetailArea = detail;
    }

    /** Accepts "2024-3-7" as well as "2024-03-07"; a future date is refused. */
    private static LocalDate parseBirthday(String text) {
        Matcher matcher = BIRTHDAY.matcher(text);
        try {
            if (matcher.matches()) {
                LocalDate date = LocalDate.of(Integer.parseInt(matcher.group(1)),
                        Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)));
                if (date.isAfter(LocalDate.now())) {
                    throw new ApiError(ERR_PARAM, "宝宝生日不能晚于今天");
                }
                return date;
            }
        } catch (DateTimeException ignore) {
            // falls through to the error below
        }
        throw new ApiError(ERR_PARAM, "宝宝生日格式不正确");
    }

    private static int ageInMonths(LocalDate birthday) {
        Period period = Period.between(birthday, LocalDate.now());
        return Math.max(0, period.getYears() * 12 + period.getMonths());
    }

    /** "12天", "3个月", "1岁", "1岁2个月"; empty without a birthday. */
    private static String ageText(String birthday) {
        if (birthday == null || birthday.isEmpty()) {
            return "";
        }
        Period period = Period.between(LocalDate.parse(birthday), LocalDate.now());
        if (period.getYears() == 0 && period.getMonths() == 0) {
            return Math.max(0, period.getDays()) + "天";
        }
        if (period.getYears() == 0) {
            return period.getMonths() + "个月";
        }
        return period.getYears() + "岁" + (period.getMonths() > 0 ? period.getMonths() + "个月" : "");
    }

    /** The median of the growth table row for the baby's age and gender, e.g. "61.4cm". */
    private String growthText(Account a, String measure, String unit) {
        if (a.babeBirthday.isEmpty()) {
            return "";
        }
        int months = ageInMonths(LocalDate.parse(a.babeBirthday));
        JSONObject row = null;
        for (Object entry : seed.getJSONArray("growth")) {
            if (((JSONObject) entry).getIntValue("month") <= months) {
                row = (JSONObject) entry;
            }
        }
        return row == null ? "" : row.getString((a.babeGender == 2 ? "girl_" : "boy_") + measure) + unit;
    }

    private JSONObject inviteInfo(Account me) {
        JSONObject data = new JSONObject(true);
        data.put("mode", me.groupId.equals(me.userId) ? 1 : 0);
        JSONArray members = new JSONArray();
        members.add(memberJson(me));
        for (Account other : accountsByKey.values()) {
            if (other != me && other.groupId.equals(me.groupId)) {
                members.add(memberJson(other));
            }
        }
        data.put("members", members);
        JSONObject template = seed.getJSONObject("invite_share");
        JSONObject share = new JSONObject(true);
        share.put("title", template.getString("title").replace("{babe_name}", babeNameOr(me, "宝宝")));
        share.put("content", template.getString("content"));
        share.put("image_url", template.getString("image_url"));
        share.put("url", baseUrl + "/h5/invite?code=" + me.inviteCode);
        data.put("share_info", share);
        return data;
    }

    private static JSONObject memberJson(Account a) {
        JSONObject member = new JSONObject(true);
        member.put("avatar", a.userImg);
        member.put("name", a.relation.isEmpty() ? a.userName : a.relation);
        return member;
    }

    private static String babeNameOr(Account a, String fallback) {
        return a.babeName.isEmpty() ? fallback : a.babeName;
    }

    // endregion

    // region Config and catalogue

    private JSONObject frontendConfig(Account me) {
        long newest = 0;
        for (Object message : seed.getJSONArray("messages")) {
            String time = ((JSONObject) message).getString("time");
            newest = Math.max(newest, LocalDateTime.parse(time, MINUTE).atZone(ZoneId.systemDefault()).toEpochSecond());
        }
        JSONObject redDot = new JSONObject(true);
        redDot.put("id", "message");
        redDot.put("timestamp", newest);
        JSONObject data = new JSONObject(true);
        data.put("force_page_schema", me.babeName.isEmpty() ? "ubabe://createProfile" : "");
        JSONArray redDots = new JSONArray();
        redDots.add(redDot);
        data.put("redDots", redDots);
        return data;
    }

    private JSONObject backendConfig() {
        JSONObject qa = new JSONObject(true);
        qa.put("imgs", seed.getJSONArray("babe_qa"));
        JSONObject tweet = new JSONObject(true);
        tweet.put("tweet_add_info", seed.getString("tweet_add_info"));
        tweet.put("tweet_authority", seed.getJSONArray("authorities"));
        JSONObject data = new JSONObject(true);
        data.put("tweet", tweet);
        data.put("relation_list", seed.getJSONArray("relations"));
        data.put("babe_qa", qa);
        return data;
    }

    private JSONObject course(String lessonId) {
        JSONObject course = seed.getJSONObject("course");
        if (!course.getString("lesson_id").equals(lessonId)) {
            throw new ApiError(ERR_NOT_FOUND, "课程不存在");
        }
        return course;
    }

    /** The month of the course the baby's age falls in (the first one without a profile). */
    private int currentMonth(Account me, JSONObject course) {
        int age = me.babeBirthday.isEmpty() ? 0 : ageInMonths(LocalDate.parse(me.babeBirthday));
        JSONArray months = course.getJSONArray("months");
        int current = months.getJSONObject(0).getIntValue("month");
        for (int i = 0; i < months.size(); i++) {
            if (months.getJSONObject(i).getIntValue("month") <= age) {
                current = months.getJSONObject(i).getIntValue("month");
            }
        }
        return current;
    }

    /** Months: status 0 the free trial month while unpaid, 2 a month still ahead, 1 otherwise. */
    private JSONObject monthList(Account me, Params p) {
        JSONObject course = course(p.req("lesson_id", "课程"));
        int current = currentMonth(me, course);
        JSONArray lists = new JSONArray();
        for (Object entry : course.getJSONArray("months")) {
            JSONObject month = (JSONObject) entry;
            int value = month.getIntValue("month");
            JSONObject item = new JSONObject(true);
            item.put("title", month.getString("title"));
            item.put("desc", month.getString("desc"));
            item.put("month", value);
            item.put("status", me.payStatus == 0 && value == course.getIntValue("trial_month") ? 0
                    : value > current ? 2 : 1);
            item.put("selected", value == current ? 1 : 0);
            item.put("lesson_id", course.getString("lesson_id"));
            lists.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("lists", lists);
        return data;
    }

    private JSONObject themeVideos(Account me, Params p) {
        JSONObject course = course(p.req("lesson_id", "课程"));
        String monthAge = p.req("month_age", "月龄");
        JSONObject month = null;
        for (Object entry : course.getJSONArray("months")) {
            if (((JSONObject) entry).getString("month").equals(monthAge)) {
                month = (JSONObject) entry;
            }
        }
        if (month == null) {
            throw new ApiError(ERR_NOT_FOUND, "该月龄暂无课程");
        }
        boolean trial = month.getIntValue("month") == course.getIntValue("trial_month");
        JSONArray themes = new JSONArray();
        for (Object entry : month.getJSONArray("themes")) {
            JSONObject theme = (JSONObject) entry;
            JSONArray videoList = new JSONArray();
            JSONArray ids = theme.getJSONArray("video_ids");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                JSONObject video = video(ids.getString(i));
                JSONObject item = new JSONObject(true);
                item.put("video_id", video.getString("video_id"));
                item.put("video_img", video.getString("video_img"));
                item.put("video_duration", video.getString("video_duration"));
                item.put("video_title", video.getString("video_title"));
                item.put("video_type", trial ? 1 : 2);
                item.put("is_latest_play", video.getString("video_id").equals(me.lastVideoId) ? 1 : 0);
                item.put("schema", videoSchema(video.getString("video_id"), course.getString("lesson_id")));
                videoList.add(item);
            }
            JSONObject item = new JSONObject(true);
            item.put("theme_name", theme.getString("theme_name"));
            item.put("theme_id", theme.getString("theme_id"));
            item.put("theme_type", theme.getIntValue("theme_type"));
            item.put("schema", theme.containsKey("schema") ? theme.getString("schema") : "");
            item.put("video_num", videoList.size());
            item.put("video_list", videoList);
            themes.add(item);
        }
        JSONObject videoText = new JSONObject(true);
        videoText.put("imgs", course.getJSONArray("video_text_imgs"));
        JSONObject data = new JSONObject(true);
        data.put("video_text", videoText);
        data.put("lists", themes);
        data.put("status", me.payStatus);
        if (me.payStatus == 0) {
            JSONObject button = new JSONObject(true);
            button.put("title", course.getJSONObject("bottom_button").getString("title"));
            button.put("desc", course.getJSONObject("bottom_button").getString("desc"));
            button.put("schema", "ubabe://payPage?lessonId=" + course.getString("lesson_id"));
            data.put("bottom_button_info", button);
        }
        return data;
    }

    private JSONObject video(String videoId) {
        JSONObject video = videos.get(videoId);
        if (video == null) {
            throw new ApiError(ERR_NOT_FOUND, "视频不存在");
        }
        return video;
    }

    private static String videoSchema(String videoId, String lessonId) {
        return "ubabe://videoPlay?videoId=" + videoId + "&lessonId=" + lessonId;
    }

    private JSONObject toyLessonSeed(String lessonId) {
        for (Object entry : seed.getJSONArray("toy_lessons")) {
            if (((JSONObject) entry).getString("lesson_id").equals(lessonId)) {
                return (JSONObject) entry;
            }
        }
        throw new ApiError(ERR_NOT_FOUND, "课程不存在");
    }

    private JSONObject toyLesson(Params p) {
        JSONObject toy = toyLessonSeed(p.req("lesson_id", "课程"));
        JSONArray themes = new JSONArray();
        for (Object entry : toy.getJSONArray("themes")) {
            JSONObject theme = (JSONObject) entry;
            JSONArray lessons = new JSONArray();
            for (Object id : theme.getJSONArray("video_ids")) {
                JSONObject video = video((String) id);
                JSONObject lesson = new JSONObject(true);
                lesson.put("title", video.getString("video_title"));
                lesson.put("img", video.getString("video_img"));
                lesson.put("schema", videoSchema(video.getString("video_id"), toy.getString("lesson_id")));
                lessons.add(lesson);
            }
            JSONObject item = new JSONObject(true);
            item.put("title", theme.getString("title"));
            item.put("lessons", lessons);
            themes.add(item);
        }
        JSONObject intro = new JSONObject(true);
        intro.put("images", toy.getJSONArray("intro_images"));
        JSONObject data = new JSONObject(true);
        data.put("lesson_img", toy.getString("lesson_img"));
        data.put("intro", intro);
        data.put("themes", themes);
        return data;
    }

    /** Videos of the course's paid months need pay_status 1; it also becomes the last played. */
    private JSONObject videoDetail(Account me, Params p) {
        JSONObject video = video(p.req("video_id", "视频"));
        JSONObject course = seed.getJSONObject("course");
        for (Object entry : course.getJSONArray("months")) {
            JSONObject month = (JSONObject) entry;
            boolean paid = month.getIntValue("month") != course.getIntValue("trial_month");
            for (Object entry2 : month.getJSONArray("themes")) {
                JSONArray ids = ((JSONObject) entry2).getJSONArray("video_ids");
                if (paid && me.payStatus == 0 && ids != null && ids.contains(video.getString("video_id"))) {
                    throw new ApiError(ERR_NOT_PAID, "开通课程后即可观看");
                }
            }
        }
        me.lastVideoId = video.getString("video_id");
        JSONObject data = new JSONObject(true);
        data.put("video_id", video.getString("video_id"));
        data.put("video_title", video.getString("video_title"));
        data.put("video_url", video.getString("video_url"));
        data.put("video_img", video.getString("video_img"));
        return data;
    }

    private JSONObject home(Account me) {
        JSONObject home = seed.getJSONObject("home");
        JSONObject course = seed.getJSONObject("course");
        JSONArray list = new JSONArray();

        JSONArray carousel = new JSONArray();
        JSONArray carouselSeed = home.getJSONArray("carousel");
        for (int i = 0; i < carouselSeed.size(); i++) {
            JSONObject item = new JSONObject(true);
            item.putAll(carouselSeed.getJSONObject(i));
            item.put("carousel_index", i);
            item.put("carousel_status", 1);
            carousel.add(item);
        }
        JSONObject carouselSection = section("carousel", "", carousel.size());
        carouselSection.put("carousel_list", carousel);
        list.add(carouselSection);

        boolean bought = me.payStatus == 1;
        JSONObject lesson = new JSONObject(true);
        lesson.put("video_title", course.getString("title"));
        lesson.put("is_buy", bought ? 1 : 0);
        lesson.put("video_desc", course.getString("desc"));
        lesson.put("video_img", course.getString("img"));
        lesson.put("video_id", course.getJSONArray("months").getJSONObject(0).getJSONArray("themes")
                .getJSONObject(0).getJSONArray("video_ids").getString(0));
        lesson.put("lesson_id", course.getString("lesson_id"));
        lesson.put("schema", "ubabe://lessonList");
        lesson.put("button_text", course.getString(bought ? "study_button_text" : "buy_button_text"));
        lesson.put("button_schema", bought ? "ubabe://lessonList" : "ubabe://payPage?lessonId=" + course.getString("lesson_id"));
        JSONObject lessonSection = section("lesson", home.getString("lesson_title"), 1);
        JSONArray lessons = new JSONArray();
        lessons.add(lesson);
        lessonSection.put("lesson_list", lessons);
        list.add(lessonSection);

        JSONArray toys = new JSONArray();
        for (Object entry : seed.getJSONArray("toy_lessons")) {
            JSONObject toy = (JSONObject) entry;
            JSONObject item = new JSONObject(true);
            item.put("lesson_name", toy.getString("lesson_name"));
            item.put("lesson_subhead", toy.getString("lesson_subhead"));
            item.put("lesson_desc", toy.getString("lesson_desc"));
            item.put("lesson_img", toy.getString("lesson_img"));
            item.put("schema", "ubabe://toyLessonList?lessonId=" + toy.getString("lesson_id"));
            toys.add(item);
        }
        JSONObject toySection = section("toy", home.getString("toy_title"), toys.size());
        toySection.put("toy_list", toys);
        list.add(toySection);

        JSONArray tweetList = new JSONArray();
        for (int i = tweets.size() - 1; i >= 0 && tweetList.size() < home.getIntValue("tweet_count"); i--) {
            if ("1".equals(tweets.get(i).authority)) {
                tweetList.add(tweetJson(tweets.get(i), me));
            }
        }
        JSONObject bottom = new JSONObject(true);
        bottom.put("text", "查看更多");
        bottom.put("schema", "ubabe://tweetGroupList");
        JSONObject tweetSection = section("tweet", home.getString("tweet_title"), tweetList.size());
        tweetSection.put("tweet_list", tweetList);
        tweetSection.put("bottom", bottom);
        list.add(tweetSection);

        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return data;
    }

    private static JSONObject section(String template, String title, int num) {
        JSONObject section = new JSONObject(true);
        section.put("template", template);
        section.put("title", title);
        section.put("num", num);
        return section;
    }

    // endregion

    // region Tweets, uploads, orders

    private JSONObject upload(StoredFile file) {
        if (file == null || file.bytes.length == 0) {
            throw new ApiError(ERR_PARAM, "请选择要上传的图片");
        }
        String extension = file.contentType.contains("png") ? "png" : file.contentType.contains("gif") ? "gif" : "jpg";
        String name = "up-" + (nextFileId++) + "-" + randomHex(4) + "." + extension;
        files.put(name, file);
        JSONObject data = new JSONObject(true);
        data.put("url", baseUrl + "/files/" + name);
        return data;
    }

    private JSONObject addTweet(Account me, Params p) {
        String content = p.opt("content");
        List<String> pics = new ArrayList<>();
        if (!p.opt("pics").isEmpty()) {
            try {
                List<String> parsed = JSON.parseArray(p.opt("pics"), String.class);
                if (parsed != null) {
                    pics = parsed;
                }
            } catch (JSONException e) {
                throw new ApiError(ERR_PARAM, "图片参数不正确");
            }
        }
        if (content.isEmpty() && pics.isEmpty()) {
            throw new ApiError(ERR_PARAM, "请输入打卡内容或选择图片");
        }
        if (content.length() > 2000) {
            throw new ApiError(ERR_PARAM, "最多输入2000字");
        }
        if (pics.size() > 9) {
            throw new ApiError(ERR_PARAM, "最多上传9张图片");
        }
        Tweet tweet = new Tweet();
        tweet.id = nextTweetId++;
        tweet.author = me;
        tweet.videoId = p.opt("video_id");
        tweet.content = content;
        tweet.authority = p.opt("authority").isEmpty() ? "1" : checkAuthority(p.opt("authority"));
        tweet.age = ageText(me.babeBirthday);
        tweet.time = System.currentTimeMillis();
        for (String url : pics) {
            tweet.photos.add(photo(url));
        }
        tweets.add(tweet);
        JSONObject data = new JSONObject(true);
        data.put("tweet_id", String.valueOf(tweet.id));
        return data;
    }

    /**
     * The original as uploaded, with its size, also standing as its thumbnail. A url this server
     * does not hold, or bytes that are no image, gives size 0.
     */
    private JSONObject photo(String url) {
        JSONObject original = imageInfo(url, 0, 0);
        String prefix = baseUrl + "/files/";
        StoredFile file = url.startsWith(prefix) ? files.get(url.substring(prefix.length())) : null;
        if (file != null) {
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.bytes));
                if (image != null) {
                    original = imageInfo(url, image.getWidth(), image.getHeight());
                }
            } catch (IOException e) {
                // size 0, as for bytes that are no image
            }
        }
        JSONObject photo = new JSONObject(true);
        photo.put("thumbnail", original);
        photo.put("original", original);
        return photo;
    }

    private static JSONObject imageInfo(String url, int width, int height) {
        JSONObject info = new JSONObject(true);
        info.put("url", url);
        info.put("width", width);
        info.put("height", height);
        return info;
    }

    private String checkAuthority(String key) {
        for (Object entry : seed.getJSONArray("authorities")) {
            if (((JSONObject) entry).getString("key").equals(key)) {
                return key;
            }
        }
        throw new ApiError(ERR_PARAM, "可见范围不正确");
    }

    /** Own tweets always, others' when public or, for "2", in the same family. */
    private static boolean canSee(Account viewer, Tweet tweet) {
        return tweet.author == viewer || "1".equals(tweet.authority)
                || ("2".equals(tweet.authority) && tweet.author.groupId.equals(viewer.groupId));
    }

    private Tweet visibleTweet(Account me, Params p) {
        String id = p.req("tweet_id", "打卡");
        for (Tweet tweet : tweets) {
            if (String.valueOf(tweet.id).equals(id) && canSee(me, tweet)) {
                return tweet;
            }
        }
        throw new ApiError(ERR_NOT_FOUND, "打卡不存在或已删除");
    }

    private Tweet ownTweet(Account me, Params p, String refusal) {
        Tweet tweet = visibleTweet(me, p);
        if (tweet.author != me) {
            throw new ApiError(ERR_FORBIDDEN, refusal);
        }
        return tweet;
    }

    private JSONObject tweetJson(Tweet t, Account viewer) {
        String url = baseUrl + "/h5/tweet?id=" + t.id;
        JSONObject video = videos.get(t.videoId);
        JSONArray photos = new JSONArray();
        photos.addAll(t.photos);
        JSONObject share = new JSONObject(true);
        share.put("title", babeNameOr(t.author, "宝宝") + "的成长打卡");
        share.put("description", t.content.length() > 50 ? t.content.substring(0, 50) + "…" : t.content);
        share.put("image_url", t.photos.isEmpty() ? seed.getString("share_icon")
                : t.photos.get(0).getJSONObject("thumbnail").getString("url"));
        share.put("url", url);
        JSONObject json = new JSONObject(true);
        json.put("id", String.valueOf(t.id));
        json.put("user_id", t.author.userId);
        json.put("avatar", t.author.userImg);
        json.put("nick_name", babeNameOr(t.author, t.author.userName));
        json.put("nick_name_suffix", t.author.relation);
        json.put("essence", "0");
        json.put("age", t.age);
        json.put("content", t.content);
        json.put("link", "ubabe://tweetDetailPage?tweet_id=" + t.id);
        json.put("from", video == null ? "" : "来自《" + video.getString("video_title") + "》");
        json.put("photos", photos);
        json.put("time", timeText(t.time));
        json.put("zan_count", t.likedBy.size());
        json.put("has_zan", t.likedBy.contains(viewer) ? "1" : "0");
        json.put("comment_count", String.valueOf(t.comments.size()));
        json.put("authority", t.authority);
        json.put("share", share);
        return json;
    }

    private static JSONObject commentJson(Comment c) {
        JSONObject json = new JSONObject(true);
        json.put("id", String.valueOf(c.id));
        json.put("avatar", c.author.userImg);
        json.put("nick_name", babeNameOr(c.author, c.author.userName));
        json.put("nick_name_suffix", c.author.relation);
        json.put("time", timeText(c.time));
        json.put("age", c.age);
        json.put("content", c.content);
        return json;
    }

    /** "刚刚", "5分钟前", "3小时前", else the date and minute. */
    private static String timeText(long millis) {
        long seconds = (System.currentTimeMillis() - millis) / 1000;
        if (seconds < 60) {
            return "刚刚";
        }
        if (seconds < 3600) {
            return seconds / 60 + "分钟前";
        }
        if (seconds < 86400) {
            return seconds / 3600 + "小时前";
        }
        return MINUTE.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    /** "next" pages after last_order_id; "new" (or no type) is the first page. */
    private static String lastIdOfNext(Params p) {
        if (!"next".equals(p.opt("type"))) {
            return "";
        }
        return p.req("last_order_id", "上一页的最后一条");
    }

    /**
     * Up to ten items following lastId in a list sorted by numeric id (descending or ascending);
     * an empty lastId gives the first ten.
     */
    private static JSONArray pageAfter(List<JSONObject> items, String lastId, boolean descending) {
        long last;
        try {
            last = lastId.isEmpty() ? 0 : Long.parseLong(lastId);
        } catch (NumberFormatException e) {
            throw new ApiError(ERR_PARAM, "分页参数不正确");
        }
        JSONArray page = new JSONArray();
        for (JSONObject item : items) {
            long id = item.getLongValue("id");
            if (lastId.isEmpty() || (descending ? id < last : id > last)) {
                page.add(item);
                if (page.size() == PAGE_SIZE) {
                    break;
                }
            }
        }
        return page;
    }

    private JSONObject unifiedOrder(Account me, Params p) {
        String goodsId = p.req("goods_id", "商品");
        String type = p.req("type", "支付方式");
        if (!type.equals("1") && !type.equals("2")) {
            throw new ApiError(ERR_PARAM, "不支持的支付方式");
        }
        JSONObject goods = goods(goodsId);
        Order order = new Order();
        order.id = nextOrderId++;
        order.goods = goods;
        order.time = System.currentTimeMillis();
        order.orderNumber = COMPACT.format(LocalDateTime.now()) + String.format("%06d", order.id);
        me.orders.add(order);

        JSONObject pay = seed.getJSONObject("pay");
        TreeMap<String, String> fields = new TreeMap<>();
        if (type.equals("1")) {
            fields.put("appid", pay.getString("wechat_app_id"));
            fields.put("mch_id", pay.getString("mch_id"));
            fields.put("prepay_id", "wx" + order.orderNumber + randomHex(4));
            fields.put("nonce_str", randomHex(16));
            fields.put("timeStamp", String.valueOf(order.time / 1000));
            fields.put("package", "Sign=WXPay");
            fields.put("out_trade_no", order.orderNumber);
            fields.put("trade_type", "APP");
            fields.put("result_code", "SUCCESS");
            fields.put("return_msg", "OK");
            fields.put("code_url", "");
        } else {
            JSONObject biz = new JSONObject(true);
            biz.put("out_trade_no", order.orderNumber);
            biz.put("total_amount", goods.getString("money"));
            biz.put("subject", goods.getString("title"));
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            fields.put("app_id", pay.getString("alipay_app_id"));
            fields.put("biz_content", biz.toJSONString());
            fields.put("charset", "utf-8");
            fields.put("method", "alipay.trade.app.pay");
            fields.put("notify_url", baseUrl + "/payapp/notify");
            fields.put("sign_type", "RSA2");
            fields.put("timestamp", SECOND.format(LocalDateTime.now()));
            fields.put("version", "1.0");
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        JSONObject data = new JSONObject(true);
        data.putAll(fields);
        // Unlike Alipay, whose RSA2 sign is an RSA signature over SHA-256 made with the merchant
        // key, and WeChat Pay, whose sign is keyed, this stub's sign is a bare SHA-256 hex digest
        // of the sorted fields.
        data.put("sign", sha256(signed.toString()));
        return data;
    }

    private JSONObject goods(String goodsId) {
        for (Object entry : seed.getJSONArray("goods")) {
            if (((JSONObject) entry).getString("goods_id").equals(goodsId)) {
                return (JSONObject) entry;
            }
        }
        throw new ApiError(ERR_NOT_FOUND, "商品不存在");
    }

    private static JSONObject orderJson(Order o) {
        JSONObject json = new JSONObject(true);
        json.put("id", String.valueOf(o.id));
        json.put("title", o.goods.getString("title"));
        json.put("desc", o.goods.getString("desc"));
        json.put("pay_status", o.payStatus);
        json.put("money", "¥" + o.goods.getString("money"));
        json.put("time", MINUTE.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(o.time), ZoneId.systemDefault())));
        json.put("order_number", o.orderNumber);
        json.put("course", o.goods.getString("course"));
        return json;
    }

    // endregion

    // endregion

    // region Files and pages

    /** Uploaded bytes, or for seed-* names a generated solid colour PNG ("-WxH" sets its size). */
    private Reply serveFile(String name) {
        StoredFile file = files.get(name);
        if (file == null && name.startsWith("seed-") && name.matches(".*\\.(png|jpg|jpeg)$")) {
            Matcher size = SEED_SIZE.matcher(name);
            boolean sized = size.find();
            int width = sized ? Math.max(1, Math.min(2000, Integer.parseInt(size.group(1)))) : 64;
            int height = sized ? Math.max(1, Math.min(2000, Integer.parseInt(size.group(2)))) : 64;
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.35f, 0.95f));
            graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
            graphics.dispose();
            try {
                file = new StoredFile("image/png", png(image));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            files.put(name, file);
        }
        if (file == null) {
            return envelope(404, ERR_NOT_FOUND, "文件不存在", null);
        }
        return new Reply(200, file.contentType, file.bytes);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The HTML pages, or null when the path is none of them. */
    private String page(String path, Map<String, String> params) {
        JSONObject pages = seed.getJSONObject("pages");
        switch (path) {
            case "/":
                return html("用户服务条款与意见反馈", "<div id=\"terms\">" + section(pages.getJSONObject("terms")) + "</div>"
                        + "<div id=\"feedback\">" + section(pages.getJSONObject("feedback")) + "</div>");
            case "/h5/service":
                return html(pages.getJSONObject("service").getString("title"), section(pages.getJSONObject("service")));
            case "/h5/about":
                return html(pages.getJSONObject("about").getString("title"), section(pages.getJSONObject("about")));
            case "/h5/pay":
                return payPage(params.get("lesson_id"));
            default:
                return null;
        }
    }

    private static String section(JSONObject page) {
        StringBuilder body = new StringBuilder("<h2>" + escape(page.getString("title")) + "</h2>");
        for (Object paragraph : page.getJSONArray("paragraphs")) {
            body.append("<p>").append(escape((String) paragraph)).append("</p>");
        }
        return body.toString();
    }

    /** The goods of the lesson (all goods without one), each with a WeChat and an Alipay link. */
    private String payPage(String lessonId) {
        StringBuilder body = new StringBuilder("<h2>购买课程</h2>");
        int count = 0;
        for (Object entry : seed.getJSONArray("goods")) {
            JSONObject goods = (JSONObject) entry;
            if (lessonId != null && !lessonId.isEmpty() && !goods.getString("lesson_id").equals(lessonId)) {
                continue;
            }
            count++;
            String id = urlEncode(goods.getString("goods_id"));
            body.append("<div class=\"goods\"><h3>").append(escape(goods.getString("title"))).append("</h3><p>")
                    .append(escape(goods.getString("desc"))).append("</p><p>¥").append(escape(goods.getString("money")))
                    .append("</p><a href=\"ubabe://unifiedorder?type=1&goodsId=").append(id).append("\">微信支付</a> ")
                    .append("<a href=\"ubabe://unifiedorder?type=2&goodsId=").append(id).append("\">支付宝支付</a></div>");
        }
        if (count == 0) {
            body.append("<p>暂无可购买的课程</p>");
        }
        return html("购买课程", body.toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
                + escape(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // endregion

    // region Helpers

    /** Reads the seed; "/files/..." strings become absolute and "{base}" becomes the base url. */
    private static JSONObject loadSeed(String baseUrl) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/apiserver/seed.json");
        if (in == null) {
            throw new IOException("class path resource /apiserver/seed.json is missing");
        }
        String text = new String(readAll(in), UTF8);
        in.close();
        text = text.replace("\"/files/", "\"" + baseUrl + "/files/").replace("{base}", baseUrl);
        return JSON.parseObject(text, Feature.OrderedField);
    }

    private static String guessType(String fileName) {
        String lower = fileName.toLowerCase();
        return lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return hex(data);
    }

    private static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion
}
