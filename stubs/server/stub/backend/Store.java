/*
 * Data and rules of the backend stand-in (see BackendServer). Everything lives in memory and is
 * created by requests; only Seeds is reference data. Each answer is a map that BackendServer
 * writes as JSON, with the field names of the app's models. All entry points are synchronized.
 */
package stub.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stub.backend.BackendServer.Request;

class Store {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int SYSTEM = 0;
    private static final int INCOME = 1;
    private static final int EXPENDITURE = 2;
    /** Credit bands on creditExp: {minExp, maxExp}; level = index + 1. */
    private static final int[][] BANDS = {{0, 99}, {100, 299}, {300, 599}, {600, 999}, {1000, 1999}, {2000, 5000}};

    static class Member {
        int id;
        String loginName, phone, password, name, email, province, city, area, headimg = "";
        int score = 100, creditExp, isKick, isShare;
    }

    static class Demand {
        int id, createrId, pubid, indtypeid, money, valid, adoptid;
        String pubname, indtypename, province, city, title, content, imgs;
        long createTime;
        final List<Comment> comments = new ArrayList<>();

        long cutOffTime() {
            return createTime + valid * DAY;
        }
    }

    static class Comment {
        int id, memberId, reported;
        String content;
        long createTime;
    }

    static class Collect {
        int id, memberId, demandId;
        long createTime;
    }

    static class Message {
        int id, memberId, exp, score, isRead;
        String title, content;
        long createTime;
    }

    static class SignLog {
        int memberId, signCount;
        long signTime;
    }

    static class Record {
        int id, memberId, type, score, otherId;
        String remark, otherName;
        long createTime;
    }

    static class Payment {
        String id;
        int memberId;
        double money;
        boolean paid;
    }

    private final Map<Integer, Member> members = new LinkedHashMap<>();
    private final Map<Integer, Demand> demands = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final List<Collect> collects = new ArrayList<>();
    private final Map<Integer, Message> messages = new LinkedHashMap<>();
    private final List<SignLog> signLogs = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final List<String[]> feedbacks = new ArrayList<>();
    private final List<byte[]> uploads = new ArrayList<>();
    private int memberIds, demandIds, commentIds, collectIds, messageIds, recordIds, paymentIds;

    // ---- answers ---------------------------------------------------------------------------

    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static Map<String, Object> ok() {
        return obj("type", 1);
    }

    static Map<String, Object> fail(String message) {
        return obj("type", 0, "message", message);
    }

    /** A refused request: BackendServer answers it with fail(message). */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message, null, false, false);
        }
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new Refusal(message);
        }
    }

    private Member member(Request r, String param, String missing) {
        Member m = members.get(r.number(param, -1));
        require(m != null, missing);
        return m;
    }

    private Demand demand(Request r) {
        Demand d = demands.get(r.number("id", -1));
        require(d != null, "悬赏不存在");
        return d;
    }

    private Message findMessage(Request r) {
        Message m = messages.get(r.number("id", -1));
        require(m != null, "消息不存在");
        return m;
    }

    /** One page (page from 1) of rows already in answer order, with the total of all of them. */
    private static Map<String, Object> page(List<?> all, Request r) {
        int rows = r.number("rows", 20);
        int page = Math.max(1, r.number("page", 1));
        List<Object> slice = new ArrayList<>();
        if (rows > 0) {
            long from = (long) (page - 1) * rows;
            for (long i = from; i < all.size() && i < from + rows; i++) {
                slice.add(all.get((int) i));
            }
        }
        return obj("type", 1, "rows", slice, "total", all.size());
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static LocalDate dayOf(long time) {
        return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static <T> List<T> newestFirst(Collection<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<>();
        for (String part : text.split(",")) {
            try {
                ids.add((int) Double.parseDouble(part.trim()));
            } catch (NumberFormatException e) {
                // not an id: skipped
            }
        }
        return ids;
    }

    /** {level, minExp, maxExp} of a creditExp. */
    static int[] credit(int exp) {
        if (exp < 0) {
            return new int[]{0, exp, 0};
        }
        for (int i = 0; i < BANDS.length - 1; i++) {
            if (exp <= BANDS[i][1]) {
                return new int[]{i + 1, BANDS[i][0], BANDS[i][1]};
            }
        }
        int[] top = BANDS[BANDS.length - 1];
        return new int[]{BANDS.length, top[0], top[1]};
    }

    private static Map<String, Object> memberJson(Member m) {
        int[] c = credit(m.creditExp);
        return obj("id", m.id, "loginName", m.loginName, "phone", m.phone, "name", m.name,
                "email", m.email, "province", m.province, "city", m.city, "area", m.area,
                "headimg", m.headimg, "score", m.score, "creditExp", m.creditExp, "creditLevel", c[0],
                "isKick", m.isKick, "isShare", m.isShare,
                "level", c[0], "maxexp", c[2], "minexp", c[1], "nowexp", m.creditExp);
    }

    private Map<String, Object> demandJson(Demand d, int viewer, boolean withReplies) {
        Map<String, Object> json = obj("id", d.id, "title", d.title, "content", d.content,
                "pubid", d.pubid, "pubname", d.pubname, "indtypeid", d.indtypeid,
                "indtypename", d.indtypename, "province", d.province, "city", d.city,
                "money", d.money, "valid", String.valueOf(d.valid), "imgs", d.imgs,
                "createTime", d.createTime, "cutOffTime", d.cutOffTime(), "adoptid", d.adoptid,
                "commentCount", d.comments.size(), "member", memberJson(members.get(d.createrId)));
        if (withReplies) {
            // The owner sees every reply; anyone else sees only their own, so the detail screen
            // offers the reply box to a member who has not replied yet.
            List<Object> replies = new ArrayList<>();
            for (Comment c : d.comments) {
                if (viewer == d.createrId || viewer == c.memberId) {
                    Member m = members.get(c.memberId);
                    replies.add(obj("id", c.id, "memberId", m.id, "name", m.name, "headimg", m.headimg,
                            "creditLevel", credit(m.creditExp)[0], "content", c.content,
                            "createTime", c.createTime, "reported", c.reported));
                }
            }
            json.put("commentMemberList", replies);
        }
        return json;
    }

    private void record(Member m, int type, int score, String remark, Member other) {
        Record r = new Record();
        r.id = ++recordIds;
        r.memberId = m.id;
        r.type = type;
        r.score = score;
        r.remark = remark;
        r.otherId = other == null ? SYSTEM : other.id;
        r.otherName = other == null ? "系统" : other.name;
        r.createTime = now();
        records.add(r);
    }

    private void message(Member to, String title, String content, int exp, int score) {
        Message m = new Message();
        m.id = ++messageIds;
        m.memberId = to.id;
        m.title = title;
        m.content = content;
        m.exp = exp;
        m.score = score;
        m.createTime = now();
        messages.put(m.id, m);
    }

    private Member findByLoginName(String loginName) {
        return members.values().stream().filter(m -> m.loginName.equals(loginName)).findFirst().orElse(null);
    }

    // ---- members ---------------------------------------------------------------------------

    synchronized Object register(Request r) {
        String loginName = r.text("member.loginName");
        require(!loginName.isEmpty(), "请输入手机号");
        require(!r.text("member.password").isEmpty(), "请输入密码");
        require(!r.text("code").isEmpty(), "请输入验证码");
        require(findByLoginName(loginName) == null, "该手机号已注册");
        Member m = new Member();
        m.id = ++memberIds;
        m.loginName = loginName;
        m.phone = r.has("member.phone") ? r.text("member.phone") : loginName;
        m.password = r.text("member.password");
        m.name = r.text("member.name");
        m.email = r.text("member.email");
        m.province = r.text("member.province");
        m.city = r.text("member.city");
        m.area = r.text("member.area");
        members.put(m.id, m);
        return ok();
    }

    synchronized Object login(Request r) {
        Member m = findByLoginName(r.text("loginName"));
        require(m != null && m.password.equals(r.text("passwd")), "用户名或密码错误");
        return obj("type", 1, "result", obj("data", memberJson(m)));
    }

    synchronized Object forgetPasswd(Request r) {
        require(!r.text("code").isEmpty(), "请输入验证码");
        require(!r.text("passwd").isEmpty(), "请输入密码");
        Member m = findByLoginName(r.text("loginName"));
        require(m != null, "该手机号未注册");
        m.password = r.text("passwd");
        return ok();
    }

    synchronized Object updatePasswd(Request r) {
        Member m = member(r, "id", "用户不存在");
        require(m.password.equals(r.text("oldPasswd")), "原密码错误");
        require(!r.text("newPasswd").isEmpty(), "请输入新密码");
        m.password = r.text("newPasswd");
        return ok();
    }

    /** The app leaves name, email and headimg out when they are empty, so absent means "". */
    synchronized Object edit(Request r) {
        Member m = member(r, "id", "用户不存在");
        m.name = r.text("name");
        m.email = r.text("email");
        m.headimg = r.text("headimg");
        if (r.has("province")) {
            m.province = r.text("province");
        }
        if (r.has("city")) {
            m.city = r.text("city");
        }
        if (r.has("area")) {
            m.area = r.text("area");
        }
        return ok();
    }

    synchronized Object queryUserMes(Request r) {
        Member m = member(r, "userid", "用户不存在");
        int[] c = credit(m.creditExp);
        return obj("type", 1, "member", memberJson(m), "credit", obj("minExp", c[1], "maxExp", c[2], "level", c[0]));
    }

    synchronized Object share(Request r) {
        Member m = member(r, "id", "用户不存在");
        require(m.isShare != 1, "已获得过分享奖励");
        m.isShare = 1;
        m.score += 50;
        record(m, INCOME, 50, "分享", null);
        return ok();
    }

    synchronized Object feedback(Request r) {
        require(!r.text("content").isEmpty(), "请输入反馈内容");
        feedbacks.add(new String[]{String.valueOf(r.number("userid", -1)), r.text("content"), String.valueOf(now())});
        return ok();
    }

    // ---- reference data --------------------------------------------------------------------

    private static Object categories(String[] names) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            list.add(obj("id", i + 1, "name", names[i]));
        }
        return list;
    }

    synchronized Object reqTypeList(Request r) {
        return obj("type", 1, "reqtypeList", categories(Seeds.REQUIREMENT_TYPES));
    }

    synchronized Object indTypeList(Request r) {
        return obj("type", 1, "indtypeList", categories(Seeds.INDUSTRIES));
    }

    /** money in moneyType converted into each seeded currency, rounded to 4 decimals. */
    synchronized Object parities(Request r) {
        String from = r.text("moneyType").toUpperCase();
        Double fromRate = Seeds.RATES.get(from);
        require(fromRate != null, "不支持的币种: " + from);
        double cny = r.decimal("money", 0) / fromRate;
        Map<String, Object> answer = new LinkedHashMap<>();
        for (Map.Entry<String, Double> rate : Seeds.RATES.entrySet()) {
            answer.put(rate.getKey(), BigDecimal.valueOf(cny * rate.getValue()).setScale(4, RoundingMode.HALF_UP).doubleValue());
        }
        return answer;
    }

    synchronized Object weather(Request r) {
        String city = r.text("location");
        if (city.endsWith("市") && city.length() > 1) {
            city = city.substring(0, city.length() - 1);
        }
        Seeds.Weather w = Seeds.WEATHER.get(city);
        require(w != null, "未找到该城市");
        LocalDate today = dayOf(now());
        List<Object> daily = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String[] day = w.days[i];
            daily.add(obj("date", today.plusDays(i + 1).toString(), "cond_txt", day[0], "tmp_max", day[1], "tmp_min", day[2]));
        }
        Object current = obj("tmp", w.tmp, "cond_txt", w.cond, "wind_dir", w.windDir, "wind_sc", w.windSc);
        return obj("type", 1, "result", obj("city", city, "now", current, "daily", daily));
    }

    // ---- uploads ---------------------------------------------------------------------------

    synchronized Object fileUpload(Request r) {
        require(r.file != null && r.file.length > 0, "请选择图片");
        uploads.add(r.file);
        return obj("type", 1, "result", obj("uploadUrl", "http://" + r.host + "/files/" + uploads.size() + ".jpg"));
    }

    /** Bytes of a stored upload named "<n>.jpg", or null. */
    synchronized byte[] upload(String name) {
        if (!name.matches("[1-9][0-9]{0,8}\\.jpg")) {
            return null;
        }
        int n = Integer.parseInt(name.substring(0, name.length() - 4));
        return n <= uploads.size() ? uploads.get(n - 1) : null;
    }

    // ---- demands ---------------------------------------------------------------------------

    synchronized Object addRequirement(Request r) {
        Member m = member(r, "createrid", "请先登录");
        Demand d = new Demand();
        d.title = r.text("requirement.title");
        d.content = r.text("requirement.content");
        d.pubid = r.number("requirement.pubid", 0);
        d.indtypeid = r.number("requirement.indtypeid", 0);
        d.money = r.number("requirement.money", 0);
        d.valid = r.number("requirement.valid", 0);
        require(!d.title.isEmpty(), "请输入需求标题");
        require(!d.content.isEmpty(), "请输入需求内容");
        require(d.pubid >= 1 && d.pubid <= Seeds.REQUIREMENT_TYPES.length, "请选择发布类型");
        require(d.indtypeid >= 1 && d.indtypeid <= Seeds.INDUSTRIES.length, "请选择行业分类");
        require(d.money > 0, "请选择悬赏金额");
        require(d.valid > 0, "请选择有效期");
        require(m.score >= d.money, "积分不足");
        d.pubname = r.has("requirement.pubname") ? r.text("requirement.pubname") : Seeds.REQUIREMENT_TYPES[d.pubid - 1];
        d.indtypename = r.has("requirement.indtypename") ? r.text("requirement.indtypename") : Seeds.INDUSTRIES[d.indtypeid - 1];
        d.province = r.text("requirement.province");
        d.city = r.text("requirement.city");
        d.imgs = r.text("requirement.imgs");
        d.id = ++demandIds;
        d.createrId = m.id;
        d.createTime = now();
        demands.put(d.id, d);
        m.score -= d.money;
        record(m, EXPENDITURE, d.money, "发布悬赏", null);
        return obj("type", 1, "result", obj("member", memberJson(m)));
    }

    /** The board: open demands only, filtered, newest first or most points first. */
    synchronized Object queryRequirement(Request r) {
        String title = r.text("title").toLowerCase();
        int reqtype = r.number("reqtypeid", 0);
        int indtype = r.number("indtypeid", 0);
        String province = r.text("province");
        String city = r.text("city");
        long now = now();
        List<Demand> found = select(d -> d.cutOffTime() > now
                && (title.isEmpty() || d.title.toLowerCase().contains(title))
                && (reqtype == 0 || d.pubid == reqtype)
                && (indtype == 0 || d.indtypeid == indtype)
                && (province.isEmpty() || "全部".equals(province) || province.equals(d.province))
                && (city.isEmpty() || "全部".equals(city) || city.equals(d.city)));
        if (r.number("type", 0) == 1) {
            // stable sort: equal points stay newest first
            Collections.sort(found, (a, b) -> Integer.compare(b.money, a.money));
        }
        return page(rows(found), r);
    }

    /** Demands that pass the test, newest first. */
    private List<Demand> select(Predicate<Demand> test) {
        return newestFirst(demands.values()).stream().filter(test).collect(Collectors.toList());
    }

    private List<Object> rows(List<Demand> list) {
        return list.stream().map(d -> demandJson(d, -1, false)).collect(Collectors.toList());
    }

    /** queryRequirementDetail (key requirementExtra) and queryMyRequirementCommentDetail (requirementExtras). */
    synchronized Object requirementDetail(Request r, String key) {
        Demand d = demand(r);
        return obj("type", 1, key, demandJson(d, r.number("userid", -1), true));
    }

    synchronized Object queryMyRequirement(Request r) {
        int userid = r.number("userid", -1);
        return page(rows(select(d -> d.createrId == userid)), r);
    }

    synchronized Object queryMyRequirementComment(Request r) {
        int userid = r.number("userid", -1);
        return page(rows(select(d -> d.comments.stream().anyMatch(c -> c.memberId == userid))), r);
    }

    synchronized Object addComment(Request r) {
        Member m = member(r, "userid", "请先登录");
        Demand d = demand(r);
        require(d.createrId != m.id, "不能回复自己的悬赏");
        require(d.adoptid == 0 && d.cutOffTime() > now(), "悬赏已结束");
        require(!r.text("content").isEmpty(), "请输入回复内容");
        Comment c = new Comment();
        c.id = ++commentIds;
        c.memberId = m.id;
        c.content = r.text("content");
        c.createTime = now();
        d.comments.add(c);
        comments.put(c.id, c);
        message(members.get(d.createrId), "您的悬赏有新回复",
                m.name + " 回复了您的悬赏「" + d.title + "」：" + c.content, 0, 0);
        return ok();
    }

    /** The reply "commentid" of the demand, once the request is checked to come from its owner. */
    private Comment ownersReply(Demand d, Request r, String action) {
        require(r.number("userid", -1) == d.createrId, "只有发布者可以" + action);
        Comment c = comments.get(r.number("commentid", -1));
        require(c != null && d.comments.contains(c), "回复不存在");
        return c;
    }

    synchronized Object satisfied(Request r) {
        Demand d = demand(r);
        Comment c = ownersReply(d, r, "采纳回复");
        require(d.adoptid == 0, "该悬赏已采纳回复");
        Member owner = members.get(d.createrId);
        Member replier = members.get(c.memberId);
        d.adoptid = c.id;
        replier.score += d.money;
        replier.creditExp += 10;
        record(replier, INCOME, d.money, "悬赏被采纳", owner);
        message(replier, "您的回复被采纳", "您对悬赏「" + d.title + "」的回复被采纳，获得" + d.money + "积分", 10, d.money);
        return ok();
    }

    synchronized Object report(Request r) {
        Demand d = demand(r);
        Comment c = ownersReply(d, r, "举报回复");
        require(c.reported != 1, "已举报");
        Member replier = members.get(c.memberId);
        c.reported = 1;
        replier.creditExp -= 10;
        message(replier, "您的回复被举报", "您对悬赏「" + d.title + "」的回复被发布者举报", -10, 0);
        return ok();
    }

    // ---- collections -----------------------------------------------------------------------

    synchronized Object addCollection(Request r) {
        Member m = member(r, "userid", "请先登录");
        List<Integer> wanted = new ArrayList<>();
        for (int id : ids(r.text("ids"))) {
            require(demands.containsKey(id), "悬赏不存在");
            boolean already = collects.stream().anyMatch(c -> c.memberId == m.id && c.demandId == id);
            if (!already && !wanted.contains(id)) {
                wanted.add(id);
            }
        }
        require(!wanted.isEmpty(), r.text("ids").isEmpty() ? "悬赏不存在" : "已收藏");
        for (int id : wanted) {
            Collect c = new Collect();
            c.id = ++collectIds;
            c.memberId = m.id;
            c.demandId = id;
            c.createTime = now();
            collects.add(c);
        }
        return ok();
    }

    /** All of the member's collections, newest first (paged only when page is sent). */
    synchronized Object queryCollection(Request r) {
        int userid = r.number("userid", -1);
        List<Object> rows = newestFirst(collects).stream().filter(c -> c.memberId == userid).map(c -> {
            Demand d = demands.get(c.demandId);
            return obj("id", c.id, "requirementId", d.id, "title", d.title, "money", d.money,
                    "province", d.province, "city", d.city, "createTime", c.createTime);
        }).collect(Collectors.toList());
        return r.has("page") ? page(rows, r) : obj("type", 1, "rows", rows, "total", rows.size());
    }

    synchronized Object delCollection(Request r) {
        List<Integer> ids = ids(r.text("ids"));
        require(!ids.isEmpty(), "请选择要删除的收藏");
        collects.removeIf(c -> ids.contains(c.id));
        return ok();
    }

    // ---- messages --------------------------------------------------------------------------

    synchronized Object queryMyMessage(Request r) {
        int userid = r.number("userid", -1);
        return page(newestFirst(messages.values()).stream().filter(m -> m.memberId == userid)
                .map(m -> obj("id", m.id, "title", m.title, "content", m.content, "createTime", m.createTime,
                        "exp", m.exp, "score", m.score, "isRead", m.isRead))
                .collect(Collectors.toList()), r);
    }

    synchronized Object isRead(Request r) {
        Message m = findMessage(r);
        m.isRead = 1;
        return ok();
    }

    synchronized Object deleteMes(Request r) {
        Message m = findMessage(r);
        messages.remove(m.id);
        return ok();
    }

    synchronized Object queryIsReply(Request r) {
        int userid = r.number("userid", -1);
        boolean unread = messages.values().stream().anyMatch(m -> m.memberId == userid && m.isRead == 0);
        return unread ? ok() : fail("");
    }

    // ---- sign-in ---------------------------------------------------------------------------

    synchronized Object sign(Request r) {
        Member m = member(r, "memberId", "用户不存在");
        SignLog last = null;
        for (SignLog log : signLogs) {
            if (log.memberId == m.id) {
                last = log;
            }
        }
        LocalDate today = dayOf(now());
        LocalDate lastDay = last == null ? null : dayOf(last.signTime);
        require(!today.equals(lastDay), "今日已签到");
        SignLog log = new SignLog();
        log.memberId = m.id;
        log.signTime = now();
        log.signCount = today.minusDays(1).equals(lastDay) ? last.signCount + 1 : 1;
        signLogs.add(log);
        int score = 5 * Math.min(log.signCount, 5);
        m.score += score;
        record(m, INCOME, score, "签到", null);
        return obj("type", 1, "result", obj("score", score, "member", memberJson(m)));
    }

    synchronized Object signLogList(Request r) {
        int memberId = r.number("memberId", -1);
        LocalDate today = dayOf(now());
        int year = r.number("year", today.getYear());
        int month = r.number("month", today.getMonthValue());
        List<Object> list = newestFirst(signLogs).stream()
                .filter(log -> log.memberId == memberId && dayOf(log.signTime).getYear() == year
                        && dayOf(log.signTime).getMonthValue() == month)
                .map(log -> obj("signTime", log.signTime, "signCount", log.signCount))
                .collect(Collectors.toList());
        return obj("type", 1, "result", obj("signLogList", list));
    }

    // ---- points and payment ----------------------------------------------------------------

    synchronized Object paymentId(Request r) {
        Member m = member(r, "memberId", "用户不存在");
        double money = r.decimal("money", 0);
        require(money > 0, "请输入需要充值的金额");
        Payment p = new Payment();
        p.id = now() + "" + (++paymentIds);
        p.memberId = m.id;
        p.money = money;
        payments.put(p.id, p);
        String amount = BigDecimal.valueOf(money).stripTrailingZeros().toPlainString();
        return obj("type", 1, "result", obj("data", "out_trade_no=" + p.id + "&total_amount=" + amount + "&subject=积分充值"));
    }

    synchronized Object eidtState(Request r) {
        Payment p = payments.get(r.text("paymentId"));
        require(p != null, "订单不存在");
        require(!p.paid, "订单已支付");
        p.paid = true;
        Member m = members.get(p.memberId);
        int points = (int) Math.round(p.money * 50);
        m.score += points;
        record(m, INCOME, points, "充值", null);
        return ok();
    }

    synchronized Object score(Request r) {
        int type = r.number("type", 3);
        int memberId = r.number("memberId", -1);
        Map<String, Object> answer = page(newestFirst(records).stream()
                .filter(rec -> rec.memberId == memberId && (type == 3 || rec.type == type))
                .map(rec -> obj("id", rec.id, "type", rec.type, "score", rec.score, "remark", rec.remark,
                        "createTime", rec.createTime, "otherId", rec.otherId, "otherName", rec.otherName))
                .collect(Collectors.toList()), r);
        answer.put("syspoint", SYSTEM);
        return answer;
    }
}
