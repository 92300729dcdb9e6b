// Replacement backend for the app's server (a stand-in): serves every /api/ path the app calls, keeps
// accounts, tokens, codes, sign-ups, questions and feedback (saved to a JSON file in DATA_DIR), reads content from
// seed.json and stores uploads. Node.js 20, built-ins only. Start: node stubs/backend/server.js
'use strict';
const http = require('node:http'), fs = require('node:fs'), path = require('node:path');
const os = require('node:os'), crypto = require('node:crypto');

const PORT = +process.env.PORT || 8089;
const DATA = process.env.DATA_DIR || path.join(os.tmpdir(), 'app-backend');
const UPLOADS = path.join(DATA, 'upload'), STATE = path.join(DATA, 'state.json');
const SEED_FILES = path.join(__dirname, 'upload'); // the files seed.json names, served beside the uploads
const MAX_BODY = 10 << 20;
fs.mkdirSync(UPLOADS, { recursive: true });
const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
let st = { users: [], tokens: {}, signups: [], questions: [], seq: 1 };
try { st = JSON.parse(fs.readFileSync(STATE, 'utf8')); } catch (e) { /* first run: empty state */ }
const save = () => fs.writeFileSync(STATE, JSON.stringify(st));
const codes = {}; // address -> {code, exp, used}; codes live in memory only
let host = ''; // Host header of the request being answered, for absolute URLs

// ---- helpers
class Fail extends Error {}
const no = msg => { throw new Fail(msg); };
const ok = (data = null, msg = '操作成功') => ({ code: 1, msg, data });
const need = (v, msg) => (v === undefined || String(v).trim() === '') ? no(msg) : String(v).trim();
const MOBILE = /^1\d{10}$/, EMAIL = /^[^\s@]+@[^\s@]+\.[^\s@]+$/;
const mobileOf = v => MOBILE.test(need(v, '请输入手机号')) ? String(v).trim() : no('手机号格式不正确');
const emailOf = v => EMAIL.test(need(v, '请输入邮箱')) ? String(v).trim() : no('邮箱格式不正确');
const pad = n => String(n).padStart(2, '0');
const fmt = d => `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())} ${pad(d.getHours())}:${pad(d.getMinutes())}`;
const day0 = new Date(); day0.setHours(0, 0, 0, 0);
const rel = n => fmt(new Date(day0.getTime() + Math.round(n * 1440) * 60e3)); // n days after today 00:00
const img = p => !p ? '' : /^https?:\/\//.test(p) ? p : `http://${host}${p}`;
const nameOf = (list, id) => (list.find(x => x.id === id) || {}).name || '';
const recent = l => [...l].sort((a, b) => b.time.localeCompare(a.time));
const pageOf = (q, size, list) => { const p = Math.max(1, parseInt(q.page) || 1); return list.slice((p - 1) * size, p * size); };
const paged = (q, list, f, size = 5) => ({ count: list.length, list: pageOf(q, size, list).map(f) });
const idIn = v => +v || 0; // "" and "0" both mean "all"

// ---- codes (the SMS / e-mail gateway is a stand-in: codes go to the console)
function sendCode(to, kind) {
    const code = String(crypto.randomInt(0, 1e6)).padStart(6, '0');
    codes[to] = { code, exp: Date.now() + 10 * 60e3, used: false };
    console.log(`[${kind}] ${to} code ${code}`);
    return ok(null, '验证码已发送');
}
function useCode(to, code) {
    const c = codes[to];
    if (!c || c.used) no('请先获取验证码');
    if (c.exp < Date.now()) no('验证码已过期，请重新获取');
    if (c.code !== need(code, '请输入验证码')) no('验证码错误');
    c.used = true;
}

// ---- accounts
const findUser = a => a ? st.users.find(u => u.mobile === a || u.email === a) : undefined;
const hash = (pw, salt = crypto.randomBytes(8).toString('hex')) => salt + ':' + crypto.scryptSync(pw, salt, 32).toString('hex');
const pwMatches = (pw, h) => hash(pw, h.split(':')[0]) === h;
function passwords(q) {
    const p = need(q.password, '请输入密码');
    if (q.confirm_password !== undefined && q.confirm_password !== q.password) no('两次输入的密码不一致');
    return p;
}
function newUser(fields, pw) {
    const u = { id: st.seq++, mobile: '', email: '', role: 1, nickname: '', realname: '', sex: 1, birthday: '',
        company_name: '', job: '', ...fields, password: hash(pw) };
    st.users.push(u); save();
    return ok(null, '注册成功');
}
function login(u) {
    const token = crypto.randomBytes(16).toString('hex'), exp = Date.now() + 30 * 864e5;
    st.tokens[token] = { id: u.id, exp }; save();
    return ok({ token, role: u.role, exp: fmt(new Date(exp)) }, '登录成功');
}
function userOf(req) {
    const m = /^Basic\s+(\S+)/.exec(req.headers.authorization || ''), t = m && st.tokens[m[1]];
    return t && t.exp > Date.now() ? st.users.find(u => u.id === t.id) || null : null;
}
// Enterprise fields: form names (snake_case) are stored under the RegisterInfo property names (camelCase).
const RI = ['username', 'phone', 'company_name', 'tysh_dm', 'logo', 'image', 'cl_time', 'zhuc_nx', 'register_address',
    'company_address', 'company_email', 'company_far', 'company_http', 'company_mobile', 'company_type', 'jiyin_ms',
    'ss_hy', 'yew_fbd', 'zhuc_zb', 'zhuy_yw'];
const camel = k => k.replace(/_(\w)/g, (_, c) => c.toUpperCase());
function regInfo(q, r) {
    for (const k of RI) if (q[k] !== undefined) r[camel(k)] = String(q[k]).trim();
    if (r.companyEmail && !EMAIL.test(r.companyEmail)) no('公司邮箱格式不正确');
    return r;
}
// Both spellings of each key, so the app's RegisterInfo reads it whichever names it declares.
const riOut = r => Object.fromEntries(RI.flatMap(k => [[k, r[camel(k)] || ''], [camel(k), r[camel(k)] || '']]));
const needEnterprise = u => u.role === 2 || no('您非企业用户');
function changeContact(u, key, value, code, label) {
    const o = findUser(value);
    if (o) no(o === u ? `新${label}与当前${label}相同` : `该${label}已被使用`);
    useCode(value, code);
    u[key] = value; save();
    return ok(null, `更换${label}成功`);
}

// ---- content shapes (keys as the app's model classes read them)
const A = seed.articles, kind = k => A.filter(a => a.kind === k), C = seed.config;
const article = a => ({ article_id: a.id, article_title: a.title, article_hits: String(a.hits),
    article_content: a.content || '', published_time: a.time, article_image: img(a.image) });
const graphic = a => ({ article_id: a.id, article_title: a.title, article_number: a.number || '',
    article_image: img(a.image), article_hits: a.hits, published_time: a.time });
const policySearch = a => ({ ...graphic(a), category_id: a.cat, article_type: a.kind === 'policy' ? 9 : 11,
    article_description: a.desc || '', articleLevel: nameOf(seed.levels, a.level), articleSupportWay: a.way || '',
    articleSupportIndustry: a.industry || '', articlePublishingUnit: a.unit || '',
    articleValidStatus: nameOf(seed.validStatus, a.valid) });
const declare = a => ({ article_id: a.id, article_title: a.title, published_time: a.time, ys_end_time: a.ys,
    zz_end_time: a.zz, category_name: nameOf(seed.declareCategories, a.cat), article_hits: a.hits });
const highTech = a => ({ article_content: a.content, article_hits: a.hits, article_id: a.id, article_title: a.title,
    published_time: a.time });
const question = x => ({ id: x.id, question: x.question, answer: x.answer || '', create_time: x.create_time });
const enterprise = e => ({ search_id: e.id, company_name: e.name, mobile: e.mobile, qlogin: img(e.logo), ep_hits: e.hits,
    zc_address: e.address, cl_time: e.cl_time, fb_time: e.fb_time });
for (const a of seed.activities) [a.signStart, a.signEnd, a.start, a.end] = a.days.map(rel);
function actStatus(a) {
    const now = fmt(new Date());
    return now < a.signStart ? '未开始' : now <= a.signEnd ? '报名中' : now <= a.end ? '进行中' : '已结束';
}
const activity = a => ({ activity_id: a.id, activity_title: a.title, activity_image: img(a.image),
    activity_hits: String(a.hits), activity_address: a.address, activity_start_time: a.start,
    activity_end_time: a.end, published_time: a.signStart.slice(0, 10), status_text: actStatus(a) });
function detail(k, id, shape) {
    const a = A.find(x => x.kind === k && x.id === +id) || no('文章不存在');
    a.hits++;
    return ok(shape(a));
}
function policyMatch(a, q) {
    const kw = (q.keyword || '').trim(), day = (q.published_time || '').trim();
    return (!kw || a.title.includes(kw) || (a.desc || '').includes(kw)) && (!idIn(q.article_level) || a.level === +q.article_level)
        && (!idIn(q.article_valid_status) || a.valid === +q.article_valid_status) && (!day || a.time.startsWith(day));
}
const PAGE_KINDS = { 9: 'policy', 11: 'news' };
const AGREEMENT = { title: '用户协议', content: '<p>注册即表示您同意按本平台规则使用政策查询、申报、咨询与活动报名服务，并对所填信息的真实性负责。</p>' };
const publicQuestions = () => [...seed.questions, ...st.questions.filter(x => x.answer)];

// ---- routes: "METHOD path under /api/" -> (params, user, req, body) => envelope
const routes = {
    'GET pc/account/sendSmsCode': q => sendCode(mobileOf(q.mobile), 'sms'),
    'GET pc/account/sendLoginSmsCode': q => {
        const m = mobileOf(q.mobile);
        return findUser(m) ? sendCode(m, 'sms') : no('该手机号未注册');
    },
    'GET pc/account/sendEmailCode': q => sendCode(emailOf(q.email), 'email'),
    'POST pc/account/ordinaryMobileRegister': q => {
        const m = mobileOf(q.mobile), pw = passwords(q);
        if (findUser(m)) no('该手机号已注册');
        useCode(m, q.code);
        return newUser({ mobile: m, nickname: m.slice(0, 3) + '****' + m.slice(7) }, pw);
    },
    'POST pc/account/ordinaryRegister': q => {
        const e = emailOf(q.email), pw = passwords(q);
        if (findUser(e)) no('该邮箱已注册');
        useCode(e, q.code);
        return newUser({ email: e, nickname: e.split('@')[0] }, pw);
    },
    'POST pc/account/businessUserRegister': q => {
        const m = mobileOf(q.mobile), pw = passwords(q);
        need(q.company_name, '请输入公司名称'); need(q.tysh_dm, '请输入统一社会信用代码');
        need(q.username, '请输入联系人'); need(q.phone, '请输入联系人手机号'); need(q.image, '请上传营业执照');
        if (findUser(m)) no('该手机号已注册');
        useCode(m, q.code);
        const reg = regInfo(q, {});
        return newUser({ mobile: m, role: 2, nickname: (q.nickname || '').trim() || reg.companyName,
            realname: reg.username, company_name: reg.companyName, reg }, pw);
    },
    'POST pc/account/login': q => {
        const u = findUser(need(q.username, '请输入账号')) || no('账号不存在');
        return pwMatches(String(q.password || ''), u.password) ? login(u) : no('密码错误');
    },
    'POST pc/account/mobileLogin': q => { // "mobile" may hold an e-mail address
        const a = need(q.mobile, '请输入手机号或邮箱'), u = findUser(a) || no('该账号未注册');
        useCode(a, q.code);
        return login(u);
    },
    'POST pc/account/resetPassword': q => {
        const a = need(q.account, '请输入手机号或邮箱'), u = findUser(a) || no('账号不存在'), pw = passwords(q);
        useCode(a, q.code);
        u.password = hash(pw);
        for (const t in st.tokens) if (st.tokens[t].id === u.id) delete st.tokens[t];
        save();
        return ok(null, '密码重置成功');
    },
    'POST pc/account/upload': (q, u, req, body) => upload(req, body),
    'GET wechat/user/getInfo': (q, u) => {
        const job = { id: u.id, company_name: u.company_name, job: u.job, mobile: u.mobile };
        return ok({ info: { nickname: u.nickname, realname: u.realname, sex: u.sex, birthday: u.birthday, jobInfo: job,
            isLogin: true, role: u.role, token: '', exp: '' }, jobInfo: job });
    },
    'POST wechat/user/saveInfo': (q, u) => {
        const sex = String(q.sex ?? u.sex), b = String(q.birthday ?? u.birthday).trim();
        if (!/^[01]$/.test(sex)) no('性别不正确');
        if (b && !/^\d{4}-\d{2}-\d{2}$/.test(b)) no('生日格式不正确');
        for (const k of ['nickname', 'realname', 'company_name', 'job']) if (q[k] !== undefined) u[k] = String(q[k]).trim();
        Object.assign(u, { sex: +sex, birthday: b }); save();
        return ok(null, '资料修改成功');
    },
    'POST wechat/user/changePassword': (q, u) => {
        u.password = hash(passwords(q)); save();
        return ok(null, '修改密码成功');
    },
    'POST wechat/user/changeMobile': (q, u) => changeContact(u, 'mobile', mobileOf(q.mobile), q.code, '手机号'),
    'POST wechat/user/changeEmail': (q, u) => changeContact(u, 'email', emailOf(q.email), q.code, '邮箱'),
    'GET pc/user/getUserInfo': (q, u) => {
        needEnterprise(u);
        const cf = u.config || {}, on = new Set([...(cf.company || []), ...(cf.needs || [])]);
        const opt = (o, pid) => ({ id: o.id, name: o.name, checked: on.has(o.id) ? 1 : 0, parent_id: pid });
        return ok({ registerInfo: riOut(u.reg || {}), needsPid: C.needsPid, pid: C.pid, remark: cf.remark || '',
            companyInfo: C.companyInfo.map(o => opt(o, C.pid)),
            needsInfo: C.needsInfo.map(g => ({ id: g.id, name: g.name, children: g.children.map(o => opt(o, g.id)) })) });
    },
    'POST pc/user/userEdit': (q, u) => { // zhuc_nx is not sent by the app: kept as it was
        needEnterprise(u);
        if (q.company_name !== undefined) need(q.company_name, '请输入公司名称');
        u.reg = regInfo(q, { ...(u.reg || {}) });
        u.company_name = u.reg.companyName || u.company_name; save();
        return ok(null, '修改成功');
    },
    'POST pc/user/saveConfigInfo': (q, u) => {
        needEnterprise(u);
        let ci, cn;
        try { ci = JSON.parse(q.company_info || '[]'); cn = JSON.parse(q.customer_needs || '[]'); } catch (e) { no('参数格式不正确'); }
        if (!Array.isArray(ci) || !Array.isArray(cn)) no('参数格式不正确');
        if (+q.pid !== C.pid || +q.needs_id !== C.needsPid) no('配置已更新，请刷新后重试');
        const company = [], needs = [];
        for (const s of ci) {
            if (!C.companyInfo.some(o => o.id === +s.id)) no('企业信息选项不存在');
            if (String(s.checked) === '1') company.push(+s.id);
        }
        for (const m of cn) {
            const g = C.needsInfo.find(x => x.id === +m.id), ids = (m.checked || []).map(Number);
            if (ids.some(id => !g || !g.children.some(o => o.id === id))) no('需求选项不存在');
            needs.push(...ids);
        }
        u.config = { company, needs, remark: String(q.remark || '').trim() }; save();
        return ok(null, '提交成功');
    },
    'POST pc/user/feedback': (q, u) => {
        let images;
        try { images = JSON.parse(q.images || '[]'); } catch (e) { no('参数格式不正确'); }
        if (!Array.isArray(images)) no('参数格式不正确');
        const x = { user: u.id, title: String(q.title || '').trim(), content: need(q.content, '请填写问题描述'),
            contact: String(q.contact || '').trim(), images, create_time: fmt(new Date()) };
        (st.feedbacks = st.feedbacks || []).push(x); save();
        return ok(null, '反馈提交成功');
    },
    'GET pc/user/getQuestionList': (q, u) => { // status: 0 all, 1 waiting for an answer, 2 answered
        const s = idIn(q.status), l = st.questions.filter(x => x.user === u.id && (!s || (s === 2) === !!x.answer));
        return ok(paged(q, l.slice().reverse(), question));
    },
    'GET pc/user/getActivityList': (q, u) => { // status: 0 all, 1 not yet over, 2 over
        const s = idIn(q.status), now = fmt(new Date());
        const l = st.signups.filter(x => x.user === u.id).reverse().map(x => ({ x, a: seed.activities.find(a => a.id === x.activity_id) }))
            .filter(({ a }) => a && (!s || (s === 2) === (a.end < now)))
            .map(({ x, a }) => ({ activity_id: a.id, activity_title: a.title, activity_image: img(a.image), activity_hits: a.hits,
                activity_address: a.address, activity_start_time: a.start, activity_end_time: a.end, status: x.status }));
        return ok({ count: l.length, list: pageOf(q, 20, l) });
    },
    'GET pc/user/getEpList': q => {
        const kw = (q.company_name || '').trim(), ad = (q.zc_address || '').trim(), cl = (q.cl_time || '').trim();
        const l = seed.enterprises.filter(e => (!kw || e.name.includes(kw) || e.capital.includes(kw))
            && (!ad || e.address.includes(ad)) && (!cl || e.cl_time.startsWith(cl))
            && ['ss_yq', 'yq_lc', 'hy_lx', 'zc_cb'].every(p => !idIn(q[p]) || e[p] === +q[p]));
        const d = paged(q, l.sort((a, b) => b.fb_time.localeCompare(a.fb_time)), enterprise);
        if ((parseInt(q.page) || 1) <= 1) d.filterList = seed.epFilters; // later pages would add duplicates
        return ok(d);
    },
    'GET pc/user/getEpDetail': q => {
        const e = seed.enterprises.find(x => x.id === +q.id) || no('企业不存在');
        e.hits++;
        return ok({ company_name: e.name, content: e.content, ep_hits: e.hits, fb_time: e.fb_time });
    },
    'GET pc/special_column/getSlideList': () => ok(seed.banners.map(b => ({ ...b, image: img(b.image), url: img(b.url) }))),
    'GET pc/index/yqNews': () => ok(recent(kind('news')).map(a => ({ article_id: a.id, article_title: a.title, published_time: a.time }))),
    'GET pc/index/yqNewsDetail': q => detail('news', q.id, article),
    'GET pc/index/latestPolicyArticleList': () => ok(recent(kind('policy')).slice(0, 5).map(a => ({ article_id: a.id,
        article_title: a.title, published_time: a.time, article_type: '9', article_number: a.number || '' }))),
    'GET pc/index/latestDeclareArticleList': () => ok(recent(kind('declare')).slice(0, 5).map(declare)),
    'GET pc/policy/getZctjArticleDetail': q => detail('graphic', q.article_id, article),
    'GET pc/policy/getZctjChildCategory': () => ok({
        list: seed.graphicCategories.map(c => ({ ...c, articleList: recent(kind('graphic').filter(a => a.cat === c.id)).map(graphic) })),
        articleLevel: seed.levels.map(l => ({ ...l, parent_id: 0 })) }),
    'GET pc/policy/getZctjSearchArticleList': q => ok(paged(q, recent(kind('graphic').filter(a => policyMatch(a, q))), graphic, 3)), // 3 a page: the seed's graphics span two
    'GET pc/search/keywords': () => ok(seed.keywords),
    'GET pc/search/getFilter': () => ok({ articleLevel: seed.levels, articleValidStatus: seed.validStatus }),
    'GET pc/search/search': q => ok(paged(q, recent(A.filter(a => (a.kind === 'policy' || a.kind === 'graphic') && policyMatch(a, q))),
        policySearch, 4)), // the app asks for more only after a page of exactly 4
    'GET pc/policy/getZchbFirst': () => ok(seed.policyCategories.map(c => ({ ...c, '-': { ...c,
        '-': seed.levels.map(l => ({ id: c.id * 10 + l.id, name: l.name + '政策', parent_id: c.id,
            articleList: recent(kind('policy').filter(a => a.cat === c.id && a.level === l.id)).map(article) }))
            .filter(l => l.articleList.length) } }))), // only the levels that have policies: the app lays out those
    'GET pc/policy/getZchbArticleDetail': q => detail('policy', q.article_id, article),
    'GET pc/policy/getServiceCategoryArticleList': q => ok(paged(q, kind('service'), article)),
    'GET pc/policy/getServiceArticleDetail': q => detail('service', q.article_id, article),
    'GET wechat/service/listAll': () => ok(publicQuestions().map(question)),
    'GET wechat/service/categoryList': () => ok(seed.serviceCategories),
    'GET wechat/service/search': q => {
        const kw = (q.keyword || '').trim(), c = idIn(q.category_id);
        return ok(paged(q, publicQuestions().filter(x => (!c || x.cat === c) && (!kw || x.question.includes(kw) || x.answer.includes(kw))), question));
    },
    'POST wechat/service/create': (q, u) => {
        const x = { id: 1000 + st.seq++, user: u.id, cat: 0, question: need(q.question, '请输入问题'),
            business_name: need(q.business_name, '请输入企业或团队名称'), username: need(q.username, '请输入联系人'),
            phone: need(q.phone, '请输入联系电话'), email: String(q.email || '').trim(), answer: '', create_time: fmt(new Date()) };
        if (x.email && !EMAIL.test(x.email)) no('邮箱格式不正确');
        st.questions.push(x); save();
        return ok(null, '问题提交成功');
    },
    'GET pc/special_column/getArticleList': () => ok(seed.columnCategories.map(c => ({ ...c, description: '',
        articleList: recent(kind('column').filter(a => a.cat === c.id)).slice(0, 3).map(article) }))),
    'GET pc/special_column/list': q => ok(paged(q, recent(kind('column').filter(a => !idIn(q.category_id) || a.cat === +q.category_id)), article)),
    'GET pc/special_column/getArticleDetail': q => detail('column', q.article_id, highTech),
    'GET pc/activity/getCategoryList': () => ok(seed.activityCategories),
    'GET pc/activity/list': q => { // statusRange: 1 signing up, 2 over, else all; orderBy 2 by hits, else latest start
        const sr = idIn(q.statusRange), l = seed.activities.filter(a => (!idIn(q.category_id) || a.cat === +q.category_id)
            && (sr !== 1 || actStatus(a) === '报名中') && (sr !== 2 || actStatus(a) === '已结束'));
        l.sort((a, b) => q.orderBy === '2' ? b.hits - a.hits : b.start.localeCompare(a.start));
        return ok(paged(q, l, activity, 20));
    },
    'GET pc/activity/detail': q => {
        const a = seed.activities.find(x => x.id === +q.activity_id) || no('活动不存在');
        a.hits++;
        return ok({ ...activity(a), activity_hits: a.hits, sign_up_start_time: a.signStart, sign_up_end_time: a.signEnd,
            activity_content: a.content });
    },
    'POST wechat/activity/signUp': (q, u) => {
        const a = seed.activities.find(x => x.id === +q.activity_id) || no('活动不存在');
        if (actStatus(a) !== '报名中') no('该活动当前不在报名时间内');
        const x = { user: u.id, activity_id: a.id, status: 1, username: need(q.username, '请输入姓名'),
            mobile: mobileOf(q.mobile), company_name: need(q.company_name, '请输入企业或团队名称'),
            job: String(q.job || '').trim(), email: String(q.email || '').trim(), remark: String(q.remark || '').trim() };
        if (x.email && !EMAIL.test(x.email)) no('邮箱格式不正确');
        if (st.signups.some(s => s.user === u.id && s.activity_id === a.id)) no('您已报名该活动');
        st.signups.push(x); save();
        return ok(null, '报名成功');
    },
    'GET pc/declare_article/getCategoryList': () => ok(seed.declareCategories),
    'GET wechat/declare_article/defaultList': q => { // orderBy: 1 newest, 2 nearest pre-review deadline, 3 most read
        const l = recent(kind('declare').filter(a => !a.perennial && (!idIn(q.category_id) || a.cat === +q.category_id)));
        if (q.orderBy === '2') l.sort((a, b) => a.ys.localeCompare(b.ys));
        if (q.orderBy === '3') l.sort((a, b) => b.hits - a.hits);
        return ok(paged(q, l, declare));
    },
    'GET pc/declare_article/detail': q => detail('declare', q.article_id, a => ({ ...declare(a), article_content: a.content,
        files: (a.files || []).map(f => ({ url: img(f.url), name: f.name })) })),
    'GET wechat/declare_article/perennialList': q => ok(paged(q, recent(kind('declare').filter(a => a.perennial)), declare)),
    'GET wechat/sw_business/getSwBusinessCategoryList': () => ok(seed.businessCategories),
    'GET wechat/sw_business/getSwBusinessList': q => ok(pageOf(q, 20, seed.business.filter(b => !idIn(q.category_id) || b.cat === +q.category_id))
        .map(b => ({ id: b.id, title: b.title, desc: b.desc, advice: b.advice, support: b.support }))),
};
const AUTH = new Set(['wechat/user/getInfo', 'wechat/user/saveInfo', 'wechat/user/changePassword', 'wechat/user/changeMobile',
    'wechat/user/changeEmail', 'pc/user/getQuestionList', 'pc/user/getActivityList', 'pc/user/getUserInfo', 'pc/user/userEdit',
    'pc/user/saveConfigInfo', 'pc/user/feedback', 'wechat/activity/signUp', 'wechat/service/create']);

// ---- uploads: multipart/form-data with one file part named "file"
const TYPES = { '.png': 'image/png', '.jpg': 'image/jpeg', '.gif': 'image/gif', '.pdf': 'application/pdf',
    '.html': 'text/html; charset=utf-8', '.bin': 'application/octet-stream' };
const MAGIC = [['89504e47', '.png'], ['ffd8ff', '.jpg'], ['47494638', '.gif'], ['25504446', '.pdf']];
function upload(req, body) {
    const m = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(req.headers['content-type'] || '') || no('请使用multipart/form-data上传');
    const b = Buffer.from('--' + (m[1] || m[2]));
    for (let i = body.indexOf(b), j; i >= 0; i = j) {
        if ((j = body.indexOf(b, i + b.length)) < 0) break;
        const part = body.subarray(i + b.length + 2, j - 2), h = part.indexOf('\r\n\r\n'), head = part.subarray(0, h).toString();
        const fn = /name="file"/i.test(head) && /filename="([^"]*)"/i.exec(head);
        if (h > 0 && fn) return store(fn[1], part.subarray(h + 4));
    }
    no('请选择要上传的文件');
}
function store(clientName, data) { // the client's name and type are not trusted: the type is read from the bytes
    if (!data.length) no('文件为空');
    const hex = data.subarray(0, 4).toString('hex'), ext = (MAGIC.find(([s]) => hex.startsWith(s)) || [0, '.bin'])[1];
    const name = Date.now().toString(36) + crypto.randomBytes(4).toString('hex') + ext;
    fs.writeFileSync(path.join(UPLOADS, name), data);
    const url = img('/upload/' + name);
    return ok({ id: name, filepath: 'upload/' + name, name: path.basename(clientName.replace(/\\/g, '/')) || name,
        preview_url: url, url, filename: name }, '上传成功');
}

// ---- server
function readBody(req) {
    return new Promise((resolve, reject) => {
        const parts = []; let n = 0;
        req.on('data', c => { n += c.length; if (n <= MAX_BODY) parts.push(c); });
        req.on('end', () => resolve(n > MAX_BODY ? null : Buffer.concat(parts)));
        req.on('error', reject);
    });
}
http.createServer(async (req, res) => {
    const send = (status, obj) => {
        res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
        res.end(JSON.stringify(obj));
    };
    try {
        const url = new URL(req.url, 'http://localhost'), p = decodeURIComponent(url.pathname);
        if (req.method === 'GET' && p.startsWith('/upload/')) {
            const name = p.slice(8), file = [UPLOADS, SEED_FILES].map(d => path.join(d, name)).find(f => fs.existsSync(f));
            if (!/^[\w.-]+$/.test(name) || !file) return send(404, { code: 0, msg: '文件不存在', data: null });
            res.writeHead(200, { 'Content-Type': TYPES[path.extname(name)] || TYPES['.bin'] });
            return fs.createReadStream(file).pipe(res);
        }
        const pd = /^\/page_detail\/(\d+)\/(\d+)$/.exec(p); // the web pages of a news item (type 11) or a policy (type 9)
        if (req.method === 'GET' && (pd || p === '/user_agreement')) {
            const a = pd ? A.find(x => x.id === +pd[1] && x.kind === PAGE_KINDS[pd[2]]) : AGREEMENT;
            if (!a) return send(404, { code: 0, msg: '页面不存在', data: null });
            res.writeHead(200, { 'Content-Type': TYPES['.html'] });
            return res.end(`<!DOCTYPE html>\n<html><head><meta charset="utf-8"><title>${a.title}</title></head>\n<body><h1>${a.title}</h1>${a.content}</body></html>\n`);
        }
        if (req.method === 'GET' && p === '/test/last-code') {
            return send(200, { code: (codes[url.searchParams.get('to')] || {}).code || null });
        }
        const api = p.startsWith('/api/') ? p.slice(5) : '', handler = routes[`${req.method} ${api}`];
        if (!handler) return send(404, { code: 0, msg: '接口不存在', data: null });
        const body = req.method === 'POST' ? await readBody(req) : Buffer.alloc(0);
        if (body === null) return send(200, { code: 0, msg: '请求内容过大', data: null });
        const q = Object.fromEntries(url.searchParams);
        if (/x-www-form-urlencoded/i.test(req.headers['content-type'] || '')) {
            Object.assign(q, Object.fromEntries(new URLSearchParams(body.toString('utf8'))));
        }
        const user = AUTH.has(api) ? userOf(req) : null;
        if (AUTH.has(api) && !user) return send(200, { code: 401, msg: '登录失效', data: null });
        host = req.headers.host || `127.0.0.1:${PORT}`;
        send(200, handler(q, user, req, body));
    } catch (e) {
        if (e instanceof Fail) return send(200, { code: 0, msg: e.message, data: null });
        console.error(e);
        send(500, { code: 0, msg: '服务器错误', data: null });
    }
}).listen(PORT, '127.0.0.1', () => console.log(`listening on ${PORT}`));
