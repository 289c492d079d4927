package backend;

import static backend.Json.arr;
import static backend.Json.fail;
import static backend.Json.obj;
import static backend.Json.ok;
import static backend.Json.pick;
import static backend.Json.q;
import static backend.Json.root;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * 替身：应用后端的替身（stubs/server）的各个接口。每个应答都由 stubs/data 的数据和之前的请求
 * 存下的内容算出；外形按 src/main/java/com/talnono/bll 的解析器。
 */
final class Api {

	/** 上传的证件照以这个地址提供（BaseBll 的 IMG_LOCATION） */
	static final String UPLOAD_URL = "http://image.fxs-media.example/fxsiden/";
	/** 大陆手机号 */
	private static final String PHONE = "1[3-9]\\d{9}";
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private static final String[] COME_TIME = { "yyyy/MM/dd HH:mm", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy/MM/dd HH:mm:ss", "yyyyMMddHH" };

	final Data data;
	/** 手机号 → 尚未用掉的验证码 */
	private final Map<String, String> codes = new HashMap<>();
	/** 手机号 → 最后发出的验证码 */
	private final Map<String, String> lastCodes = new HashMap<>();
	/** 发出过的每个 token → passportId；账号的 token 列是它现在的 token */
	private final Map<String, String> tokens = new HashMap<>();
	/** 上传的图片："主机/路径" → 内容 */
	private final Map<String, byte[]> pictures = new HashMap<>();
	private final Random random = new SecureRandom();

	Api(Data data) {
		this.data = data;
		for (Map<String, String> c : data.table("clients"))
			if (c.getOrDefault("IntentionHouseName", "").isEmpty())
				c.put("IntentionHouseName", buildingName(c.get("LouPan_ID")));
	}

	synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	/** 接口路径最后两段（如 "Center/sendNum"）决定由谁回答；不认识的路径答 null */
	synchronized String call(String route, Map<String, String> p, String token, BackendServer.Part file) {
		switch (route) {
		case "Center/Getwebsite": return cities();
		case "LouPan/GetAreaListHadLouPan": return areas(p);
		case "LouPan/GetLouPanListByKwAndArea": return buildings(p);
		case "LouPan/GetLouPanInfoById": return building(p);
		case "LouPan/GetCompanyList": return companies(p);
		case "Center/sendNum": return sendCode(v(p, "passport"), null);
		case "Center/GetVerify": return sendCode(v(p, "MobilePhone"), account(token));
		case "Center/regPassPort": return register(p);
		case "Center/CheckPassPort": return login(p);
		case "Center/ReBindMobilePhone": return bindPhone(p, account(token));
		case "Center/AddTel400": return addCall(p);
		case "JingJiRen/GetUserInfoByZpuid": return userInfo(p, token);
		case "JingJiRen/AddFxs": return join(p, false);
		case "JingJiRen/AddFxs_Company": return join(p, true);
		case "PicUpLoad/fxsidenpic": return upload(p, file, account(token));
		case "TuiJian/KeHulist": return clients(p, token);
		case "TuiJian/AddKeHu": return addClient(p);
		case "TuiJian/GetKeHuInfo": return client(p);
		case "TuiJian/delKeHu": return deleteClient(p);
		case "Company/GetCompanyUserList": return employees(p, token);
		case "comm/UserFeedback": return feedback(p, account(token));
		case "comm/GetVersionFxs": return version(p, false);
		case "comm/GetFxsAppVersion": return version(p, true);
		default: return null;
		}
	}

	// ------------------------------------------------ 城市、板块、楼盘 ------------------------------------------------

	private String cities() {
		List<String> items = new ArrayList<>();
		for (Map<String, String> c : data.table("cities"))
			items.add(obj("siteid", Json.num(c.get("siteid")), "sitename", q(c.get("sitename"))));
		// 解析器总是按数组读 item
		return ok("成功", obj("total", q(String.valueOf(items.size())), "item", arr(items)));
	}

	/** 城市里有楼盘的板块 */
	private String areas(Map<String, String> p) {
		String webid = v(p, "webid");
		List<String> items = new ArrayList<>();
		for (Map<String, String> a : data.all("areas", "webid", webid)) {
			for (Map<String, String> b : data.all("buildings", "AreaCode", a.get("AreaCode"))) {
				if (webid.equals(b.get("webid"))) {
					items.add(pick(a, "AreaCode AreaName"));
					break;
				}
			}
		}
		return list(items);
	}

	private String buildings(Map<String, String> p) {
		String webid = v(p, "webid"), area = v(p, "areaid"), kw = v(p, "keywords");
		if (webid.isEmpty())
			return fail(1, "缺少参数webid");
		List<String> items = new ArrayList<>();
		for (Map<String, String> b : data.all("buildings", "webid", webid)) {
			if (!area.isEmpty() && !area.equals(b.get("AreaCode")))
				continue;
			if (!kw.isEmpty() && !b.get("NewHouseName").contains(kw) && !b.getOrDefault("NewHouse04", "").contains(kw))
				continue;
			items.add(pick(full(b), "id AreaName ?Commission NewHouseName NewHousePic ?CooperationTime_end"
					+ " ?AheadOfTime EffectiveTime ?FilingRules"));
		}
		return page(items, p);
	}

	private String building(Map<String, String> p) {
		Map<String, String> b = data.find("buildings", "id", v(p, "id"));
		if (b == null)
			return fail(5, "楼盘不存在");
		return ok("成功", obj("total", q("1"), "item", pick(full(b), "id NewHouseName NewHouse01 NewHouse02 NewHousePic"
				+ " NewHouse04 AreaName NewHouse35 Gxh_House_NewHouse_maxprice Gxh_House_NewHouse_minprice"
				+ " Gxh_House_NewHouse_priceunit #NewHouse44 ?ZheKou ?Gxh_House_NewHouse_400phone"
				+ " ?Gxh_House_Dynamic_info ?Remarks ?Commission CooperationTip CooperationTime ?CooperationTime_end"
				+ " ?AheadOfTime EffectiveTime ?FilingRules Enterprise02 NewHouse45 #NewHouse07 ?NewHouse09"
				+ " ?NewHouse10 ?NewHouse08 NewHouse21 NewHouse42 BUSROTES")));
	}

	/** 楼盘加上板块名；NewHouse02 是楼盘名 */
	private Map<String, String> full(Map<String, String> b) {
		Map<String, String> r = new LinkedHashMap<>(b);
		Map<String, String> a = data.find("areas", "AreaCode", b.get("AreaCode"));
		r.put("AreaName", a == null ? "" : a.get("AreaName"));
		r.put("NewHouse02", b.get("NewHouseName"));
		return r;
	}

	private String buildingName(String id) {
		Map<String, String> b = data.find("buildings", "id", id);
		return b == null ? "" : b.get("NewHouseName");
	}

	private String companies(Map<String, String> p) {
		if (v(p, "webid").isEmpty())
			return fail(1, "webid有误");
		List<String> items = new ArrayList<>();
		for (Map<String, String> c : data.all("companies", "webid", v(p, "webid")))
			items.add(pick(c, "id CompanyName"));
		return list(items);
	}

	// ------------------------------------------------ 账号 ------------------------------------------------

	/** 给手机号发一个 6 位验证码（打印出来代替短信）；owner 是绑定手机时的当前账号 */
	private String sendCode(String phone, Map<String, String> owner) {
		if (phone.isEmpty())
			return fail(2, "缺少参数");
		if (!phone.matches(PHONE))
			return fail(4, "该手机号码不是正确的号码");
		if (owner != null && boundElsewhere(phone, owner))
			return fail(1, "该手机号已被其他用户绑定");
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		lastCodes.put(phone, code);
		System.out.println("[backend] 验证码 " + phone + ": " + code);
		return ok("验证码已发送", obj("total", q("0")));
	}

	private boolean boundElsewhere(String phone, Map<String, String> owner) {
		for (Map<String, String> a : data.all("accounts", "Telephone", phone))
			if (a != owner)
				return true;
		return false;
	}

	private String register(Map<String, String> p) {
		String phone = v(p, "passport"), code = v(p, "code"), pw = v(p, "password"), pw2 = v(p, "password2");
		if (phone.isEmpty() || code.isEmpty() || pw.isEmpty())
			return fail(3, "缺少参数");
		if (!phone.matches(PHONE))
			return fail(5, "账号不正确");
		if (data.find("accounts", "passport", phone) != null)
			return fail(1, "该手机号已注册");
		if (pw.length() < 6)
			return fail(2, "密码不能少于6位");
		if (!pw2.isEmpty() && !pw2.equals(pw))
			return fail(2, "两次输入的密码不一致");
		if (!code.equals(codes.get(phone)))
			return fail(10, "验证码错误");
		codes.remove(phone);
		// 注册的账号还没有绑定手机
		data.add("accounts", "passportId", "passport", phone, "password", pw, "Telephone", "");
		return ok("注册成功", obj("total", q("0")));
	}

	/** 每次登录发一个新 token；旧 token 从此在检查它的接口上得到 errorcode "444" */
	private String login(Map<String, String> p) {
		Map<String, String> a = data.find("accounts", "passport", v(p, "passport"));
		if (a == null)
			return fail(3, "账号不存在");
		if (!a.get("password").equals(v(p, "password")))
			return fail(1, "密码错误");
		String token = UUID.randomUUID().toString().replace("-", "");
		a.put("token", token);
		tokens.put(token, a.get("passportId"));
		return ok("登录成功", obj("total", q("1"), "Item", obj("token", q(token), "Telephone",
				Json.n(a.get("Telephone")), "passportId", q(a.get("passportId")))));
	}

	private Map<String, String> account(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : data.find("accounts", "passportId", id);
	}

	/** 带着账号旧 token 的请求：errorcode 444（账号已在别处登录） */
	private String stale(String token) {
		Map<String, String> a = account(token);
		if (a != null && !token.equals(a.get("token")))
			return root(4, "您的账号已在其他设备登录，请重新登录", "444", obj("total", q("0")));
		return null;
	}

	private String bindPhone(Map<String, String> p, Map<String, String> a) {
		String phone = v(p, "MobilePhone"), code = v(p, "VerifyCode");
		if (phone.isEmpty() || code.isEmpty())
			return fail(2, "缺少参数");
		if (a == null)
			return fail(3, "请先登录");
		if (!code.equals(codes.get(phone)))
			return fail(10, "验证码错误");
		if (boundElsewhere(phone, a))
			return fail(1, "该手机号已被其他用户绑定");
		codes.remove(phone);
		a.put("Telephone", phone);
		Map<String, String> agent = data.find("agents", "zp_User_ID", a.get("passportId"));
		if (agent != null && !"3".equals(agent.get("Identity")))
			agent.put("Mobile", phone);
		return ok("绑定成功", obj("total", q("0")));
	}

	// ------------------------------------------------ 经纪人 ------------------------------------------------

	private String userInfo(Map<String, String> p, String token) {
		String s = stale(token);
		if (s != null)
			return s;
		Map<String, String> agent = data.find("agents", "zp_User_ID", v(p, "zp_User_ID"));
		if (agent == null)
			return fail(5, "尚未加入泛销售");
		return ok("成功", obj("total", q("1"), "item", pick(withSums(agent), "zp_User_ID ?Photo User_Name"
				+ " User_Company #User_state ?CompanyID Mobile jiesuan not_jiesuan sex ?uploadfile1 ?uploadfile2 Identity")));
	}

	/** 经纪人加上佣金合计：已通过的客户（状态 2、3）里已结算和未结算的佣金，和报备的客户数 */
	private Map<String, String> withSums(Map<String, String> agent) {
		List<Map<String, String>> mine = clientsOf(agent.get("zp_User_ID"));
		double done = 0, open = 0;
		for (Map<String, String> c : mine) {
			if (!approved(c))
				continue;
			if ("1".equals(c.get("SettlementState")))
				done += d(c.get("Commission"));
			else
				open += d(c.get("Commission"));
		}
		Map<String, String> r = new LinkedHashMap<>(agent);
		r.put("jiesuan", money(done));
		r.put("not_jiesuan", money(open));
		r.put("CustomerNumber", String.valueOf(mine.size()));
		return r;
	}

	/** 经纪人报备的客户；公司（身份 3）不能报备，它的客户是员工报备的 */
	private List<Map<String, String>> clientsOf(String uid) {
		Map<String, String> agent = data.find("agents", "zp_User_ID", uid);
		if (agent == null || !"3".equals(agent.get("Identity")))
			return data.all("clients", "zp_User_ID", uid);
		List<Map<String, String>> mine = new ArrayList<>();
		for (Map<String, String> e : employeesOf(agent))
			mine.addAll(data.all("clients", "zp_User_ID", e.get("zp_User_ID")));
		return mine;
	}

	private List<Map<String, String>> employeesOf(Map<String, String> company) {
		List<Map<String, String>> res = new ArrayList<>();
		for (Map<String, String> a : data.all("agents", "CompanyID", company.get("CompanyID")))
			if ("2".equals(a.get("Identity")))
				res.add(a);
		return res;
	}

	/** 加入（或修改资料）：个人 AddFxs，公司 AddFxs_Company；新的资料都从审核中（0）开始 */
	private String join(Map<String, String> p, boolean company) {
		Map<String, String> acc = data.find("accounts", "passportId", v(p, "zp_User_ID"));
		if (acc == null)
			return fail(1, "缺少参数zp_User_ID");
		String pic1 = v(p, "UploadFile1"), pic2 = v(p, "UploadFile2");
		if (pic1.isEmpty() && pic2.isEmpty())
			return fail(1, "请上传身份证件照");
		String id = acc.get("passportId"), webid = v(p, "WebsiteID").isEmpty() ? "1" : v(p, "WebsiteID");
		Map<String, String> c = data.find("companies", "id", v(p, "CompanyID"));
		String cname = v(p, "company").isEmpty() && c != null ? c.get("CompanyName") : v(p, "company");
		if (company ? v(p, "CompanyName").isEmpty() || v(p, "CompanyPhone").isEmpty()
				: v(p, "UserName").isEmpty() || cname.isEmpty())
			return fail(1, company ? "公司名称和联系方式不能为空" : "姓名和公司名称不能为空");
		Map<String, String> agent = data.find("agents", "zp_User_ID", id);
		if (agent == null)
			agent = data.add("agents", null, "zp_User_ID", id, "Photo", "");
		if (company) {
			String name = v(p, "CompanyName"), phone = v(p, "CompanyPhone");
			c = "3".equals(agent.get("Identity")) ? data.find("companies", "id", agent.get("CompanyID")) : null;
			if (c == null)
				c = data.add("companies", "id", "webid", webid);
			c.put("CompanyName", name);
			c.put("Phone", phone);
			agent.put("User_Name", name);
			agent.put("sex", "保密");
			agent.put("Mobile", phone);
			agent.put("CompanyID", c.get("id"));
			agent.put("User_Company", name);
			agent.put("Identity", "3");
		} else {
			String cid = v(p, "CompanyID");
			boolean employee = false;
			for (Map<String, String> a : data.all("agents", "CompanyID", cid))
				employee |= a != agent && "3".equals(a.get("Identity"));
			agent.put("User_Name", v(p, "UserName"));
			agent.put("sex", v(p, "sex"));
			agent.put("Mobile", acc.get("Telephone"));
			agent.put("CompanyID", cid);
			agent.put("User_Company", cname);
			agent.put("Identity", employee ? "2" : "1");
		}
		agent.put("User_state", "0");
		agent.put("uploadfile1", pic1);
		agent.put("uploadfile2", pic2);
		agent.put("WebsiteID", webid);
		return ok("提交成功，请等待审核", obj("total", q("0")));
	}

	private String upload(Map<String, String> p, BackendServer.Part file, Map<String, String> who) {
		if (file == null)
			return fail(1, "缺少文件");
		if (file.bytes.length == 0)
			return fail(2, "上传失败");
		String ext = imageType(file.bytes);
		if (ext == null)
			return fail(4, "上传的图片的格式错误");
		String url = UPLOAD_URL + "u" + (data.table("uploads").size() + 1) + "." + ext;
		pictures.put(url.substring("http://".length()), file.bytes);
		data.add("uploads", null, "fileName", url, "original", file.filename, "size",
				String.valueOf(file.bytes.length), "zp_User_ID", who == null ? "" : who.get("passportId"),
				"hasnext", v(p, "hasnext"));
		return ok("上传成功", obj("fileName", q(url)));
	}

	static String imageType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8)
			return "jpg";
		if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
			return "png";
		if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
			return "gif";
		if (b.length > 2 && b[0] == 'B' && b[1] == 'M')
			return "bmp";
		return null;
	}

	private String employees(Map<String, String> p, String token) {
		String s = stale(token);
		if (s != null)
			return s;
		Map<String, String> company = data.find("agents", "zp_User_ID", v(p, "zp_User_ID"));
		if (company == null || !"3".equals(company.get("Identity")))
			return fail(5, "暂无员工");
		String kw = v(p, "keywords");
		List<String> items = new ArrayList<>();
		for (Map<String, String> e : employeesOf(company)) {
			if (kw.isEmpty() || e.get("User_Name").contains(kw) || e.get("Mobile").contains(kw))
				items.add(pick(withSums(e), "zp_User_ID User_Name User_Company #User_state ?CompanyID ?Photo"
						+ " Mobile jiesuan not_jiesuan CustomerNumber Identity"));
		}
		return page(items, p);
	}

	// ------------------------------------------------ 客户 ------------------------------------------------

	private static boolean approved(Map<String, String> c) {
		return "2".equals(c.get("CustomeState")) || "3".equals(c.get("CustomeState"));
	}

	/** 经纪人的客户，公司是员工的客户；sType "1"：只要通过的客户（状态 2、3）；关键字查姓名或电话；新报备的在前 */
	private String clients(Map<String, String> p, String token) {
		String s = stale(token);
		if (s != null)
			return s;
		String kw = v(p, "keywords");
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> c : clientsOf(v(p, "zp_User_ID"))) {
			if ("1".equals(v(p, "sType")) && !approved(c))
				continue;
			if (kw.isEmpty() || c.get("CustomerName").contains(kw) || c.get("CustomePhone").contains(kw))
				found.add(c);
		}
		found.sort(Comparator.comparing((Map<String, String> c) -> c.get("CreateTime"))
				.thenComparing(c -> (long) d(c.get("id"))).reversed());
		List<String> items = new ArrayList<>();
		for (Map<String, String> c : found) {
			Map<String, String> r = new LinkedHashMap<>(c);
			r.put("NewHouseName", c.get("IntentionHouseName"));
			items.add(pick(r, "id NewHouseName CustomeState ?Commission CustomerName SettlementState zp_User_ID"));
		}
		return page(items, p);
	}

	/** 报备客户：审核中（0），记下报备时间，佣金按楼盘 */
	private String addClient(Map<String, String> p) {
		String name = v(p, "CustomerName"), phone = v(p, "CustomePhone"), bid = v(p, "LouPan_ID");
		String uid = v(p, "zp_User_ID");
		if (name.isEmpty() || phone.isEmpty() || bid.isEmpty() || uid.isEmpty())
			return fail(1, "缺少参数");
		Map<String, String> agent = data.find("agents", "zp_User_ID", uid);
		if (agent == null || "3".equals(agent.get("Identity")))
			return fail(2, "只有经纪人才能报备客户");
		if (!"1".equals(agent.get("User_state")))
			return fail(3, "您的经纪人资格尚未通过审核");
		Map<String, String> b = data.find("buildings", "id", bid);
		if (b == null)
			return fail(4, "楼盘不存在");
		String come = comeTime(v(p, "ComeToTime"));
		if (come == null)
			return fail(1, "请选择到访时间");
		for (Map<String, String> c : data.all("clients", "LouPan_ID", bid))
			if (c.get("CustomePhone").equals(phone) && "023".contains(c.get("CustomeState")))
				return fail(6, "该客户已报备过此楼盘");
		data.add("clients", "id", "zp_User_ID", uid, "CustomerName", name, "CustomePhone", phone, "LouPan_ID", bid,
				"ComeToTime", come, "CreateTime", LocalDateTime.now().format(ISO), "CustomeState", "0",
				"Commission", b.get("Commission"), "SettlementState", "0", "SettlementTime", "",
				"CustomeStateInfo", "", "CustomeRemarks", v(p, "CustomeRemarks"),
				"IntentionHouseName", b.get("NewHouseName"));
		return ok("报备成功，请等待审核", obj("total", q("0")));
	}

	private static String comeTime(String s) {
		for (String f : COME_TIME) {
			try {
				if (f.equals("yyyyMMddHH"))
					return LocalDateTime.parse(s + "00", DateTimeFormatter.ofPattern("yyyyMMddHHmm")).format(ISO);
				return LocalDateTime.parse(s, DateTimeFormatter.ofPattern(f)).format(ISO);
			} catch (RuntimeException e) {
				// 试下一种格式
			}
		}
		return null;
	}

	/** 客户能被这个账号看到：本人的客户，或本公司员工的客户 */
	private boolean visible(Map<String, String> c, String uid) {
		if (uid.isEmpty() || uid.equals(c.get("zp_User_ID")))
			return true;
		Map<String, String> me = data.find("agents", "zp_User_ID", uid);
		Map<String, String> owner = data.find("agents", "zp_User_ID", c.get("zp_User_ID"));
		return me != null && owner != null && "3".equals(me.get("Identity"))
				&& me.get("CompanyID").equals(owner.get("CompanyID"));
	}

	private String client(Map<String, String> p) {
		Map<String, String> c = data.find("clients", "id", v(p, "id"));
		if (c == null || !visible(c, v(p, "zp_User_ID")))
			return fail(5, "客户不存在");
		return ok("成功", obj("total", q("1"), "item", pick(c, "id CustomerName CustomePhone IntentionHouseName"
				+ " ComeToTime CreateTime #CustomeState ?Commission #SettlementState SettlementTime ?CustomeStateInfo")));
	}

	/** 只删除不通过（1）或报备过期（4）的客户 */
	private String deleteClient(Map<String, String> p) {
		Map<String, String> c = data.find("clients", "id", v(p, "id"));
		if (c == null || !c.get("zp_User_ID").equals(v(p, "zp_User_ID")))
			return fail(1, "客户不存在");
		if (!"1".equals(c.get("CustomeState")) && !"4".equals(c.get("CustomeState")))
			return fail(2, "只能删除不通过或报备过期的客户");
		data.table("clients").remove(c);
		return ok("删除成功", obj("total", q("0")));
	}

	// ------------------------------------------------ 更多 ------------------------------------------------

	private String feedback(Map<String, String> p, Map<String, String> who) {
		if (v(p, "msg").isEmpty())
			return fail(1, "反馈内容不能为空");
		data.add("feedback", "id", "appName", v(p, "appName"), "msg", v(p, "msg"), "phone", v(p, "phone"),
				"zp_User_ID", who == null ? "" : who.get("passportId"), "time", LocalDateTime.now().format(ISO));
		return ok("提交成功，感谢您的反馈", obj("total", q("0")));
	}

	private String addCall(Map<String, String> p) {
		if (v(p, "Tel").isEmpty() || v(p, "Tel400").isEmpty())
			return fail(1, "缺少参数");
		Map<String, String> b = data.find("buildings", "NewHouse01", v(p, "NewHouseID"));
		data.add("calls", "id", "Tel", v(p, "Tel"), "Tel400", v(p, "Tel400"), "NewHouseID", v(p, "NewHouseID"),
				"NewHouseName", b == null ? "" : b.get("NewHouseName"), "time", LocalDateTime.now().format(ISO));
		return ok("记录成功", obj("total", q("0")));
	}

	/** 渠道的版本：GetVersionFxs 不带渠道时答 versions.tsv 的第一行 */
	private String version(Map<String, String> p, boolean needChannel) {
		String ch = v(p, "channel");
		List<Map<String, String>> all = data.table("versions");
		Map<String, String> r = ch.isEmpty() ? (needChannel || all.isEmpty() ? null : all.get(0))
				: data.find("versions", "channel", ch);
		if (r == null)
			return fail(1, "参数有误");
		return ok("成功", obj("total", q("1"), "item", pick(r, "channel fxsVersion fxsVersionNote path")));
	}

	// ------------------------------------------------ 图片和下载 ------------------------------------------------

	/** 非接口请求：上传的图片、版本的下载文件，或 stubs/data/img 里同名的图片；没有时为 null */
	synchronized byte[] file(String host, String path) throws IOException {
		byte[] b = pictures.get(host + path);
		if (b != null)
			return b;
		for (Map<String, String> v : data.table("versions")) {
			URI u = URI.create(v.get("path"));
			if (host.equalsIgnoreCase(u.getHost()) && path.equals(u.getPath()))
				return apk(v);
		}
		String name = path.substring(path.lastIndexOf('/') + 1).replace("_auto_200_200", "");
		File f = new File(data.dir, "img/" + name);
		return !name.isEmpty() && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** 下载的安装包：长度是 size 列，内容由渠道和版本号确定 */
	private static byte[] apk(Map<String, String> v) {
		// Length is the size column clamped to 2..50,000,000 bytes, so a missing or unparsable
		// size gives 2. The bytes are a pattern derived from the channel-plus-version hash, with a
		// PK header in front. They are not an installable package, as a real download would be.
		byte[] b = new byte[(int) Math.max(2, Math.min(50_000_000, d(v.get("size"))))];
		int seed = (v.get("channel") + v.get("fxsVersion")).hashCode();
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (seed + i * 31 + (i >> 8));
		b[0] = 'P';
		b[1] = 'K';
		return b;
	}

	// ------------------------------------------------ 工具 ------------------------------------------------

	static String v(Map<String, String> p, String k) {
		String s = p.get(k);
		return s == null ? "" : s.trim();
	}

	static double d(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String money(double m) {
		return m == Math.rint(m) ? String.valueOf((long) m) : String.valueOf(m);
	}

	private static String list(List<String> items) {
		if (items.isEmpty())
			return fail(5, "暂无数据");
		return ok("成功", obj("total", q(String.valueOf(items.size())), "item",
				items.size() == 1 ? items.get(0) : arr(items)));
	}

	/**
	 * 一页（curPage 从 1 起，PageSize 条）：解析器在 total 为 "1" 或等于本页起始序号时按单个对象读 item，
	 * 其余按数组读；没有任何结果时 ret 5。
	 */
	private static String page(List<String> items, Map<String, String> p) {
		int total = items.size();
		if (total == 0)
			return fail(5, "暂无数据");
		long cur = Math.max(1, (long) d(v(p, "curPage"))), size = (long) d(v(p, "PageSize"));
		if (size < 1)
			size = 10;
		long from = (cur - 1) * size;
		List<String> sub = from >= total ? new ArrayList<>() : items.subList((int) from, (int) Math.min(total, from + size));
		String item = sub.size() == 1 && (total == 1 || total == from + 1) ? sub.get(0) : arr(sub);
		return ok("成功", obj("total", q(String.valueOf(total)), "item", item));
	}
}
